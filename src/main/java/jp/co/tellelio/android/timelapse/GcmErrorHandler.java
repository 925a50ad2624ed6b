/*
 * Logs the error code and message from a JSON error response string. If the body is not JSON or
 * lacks either key, only the stack trace is printed; nothing is returned or retried.
 */
package jp.co.tellelio.android.timelapse;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.tellelio.android.timelapse.api.StringResultCallback;
import jp.co.tellelio.android.timelapse.util.AppLogger;

final class GcmErrorHandler implements StringResultCallback {
    final MainActivity activity;

    GcmErrorHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(String response) {
        try {
            // Both keys are read before either is logged, so a missing message also keeps the
            // error code out of the log.
            JSONObject jsonErrorInfo = new JSONObject(response);
            String errorCode = jsonErrorInfo.getString("error_code");
            String message = jsonErrorInfo.getString("message");
            AppLogger.logDebugMessage("GCM error_code : " + errorCode);
            AppLogger.logDebugMessage("GCM message    : " + message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
