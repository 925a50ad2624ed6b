/*
 * Receives the server's response to a GCM log send, reads error_code and message from the JSON and
 * writes both to the debug log. Any parse failure or absent key is caught as JSONException and
 * only its stack trace is printed.
 */
package jp.co.tellelio.android.timelapse;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.tellelio.android.timelapse.api.StringResultCallback;
import jp.co.tellelio.android.timelapse.util.AppLogger;

/**
 * GCMへのログ送信のレスポンスを受け取るハンドラクラス
 */
final class GcmLogResponseHandler implements StringResultCallback {

    final MainActivity activity;

    GcmLogResponseHandler(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResult(String response) {
        try {
            JSONObject resultJson = new JSONObject(response);
            String error_code = resultJson.getString("error_code");
            String message = resultJson.getString("message");

            AppLogger.logDebugMessage("GCM error_code : " + error_code);
            AppLogger.logDebugMessage("GCM message    : " + message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
