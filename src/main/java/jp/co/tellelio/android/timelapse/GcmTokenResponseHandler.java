/*
 * Callback for the push server's reply to the registration request sent by GcmRegisterTask. It
 * parses the JSON, saves the token field under "push_token" in preferences, and logs error_code
 * and message. All three keys must be present; if any is missing, or the text is not JSON, nothing
 * is saved.
 */
package jp.co.tellelio.android.timelapse;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.tellelio.android.timelapse.api.StringResultCallback;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

/**
 * GCMへのID送信のレスポンスを受け取るハンドラクラス
 * 実際のAPI通信後に呼ばれる。
 *
 */
final class GcmTokenResponseHandler implements StringResultCallback {

    final GcmRegisterTask task;

    GcmTokenResponseHandler(GcmRegisterTask task) {
        this.task = task;
    }

    @Override
    public void onResult(String response) {
        try {
            JSONObject resultJson = new JSONObject(response);
            String error_code = resultJson.getString("error_code");
            String message = resultJson.getString("message");
            String push_token = resultJson.getString("token");

            // Saved only after all three getString calls succeed, so a reply lacking error_code or
            // message also leaves the stored token unchanged.
            PreferenceHelper.putString(task.activity.context, "push_token", push_token);

            AppLogger.logDebugMessage("GCM error_code : " + error_code);
            AppLogger.logDebugMessage("GCM message    : " + message);
            AppLogger.logDebugMessage("GCM push_token received");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
