/*
 * Parses a JSON error reply and logs its error_code and message fields; if the text is not JSON or
 * a key is missing, the JSONException is caught and only its stack trace is printed.
 */
package jp.co.tellelio.android.timelapse;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.tellelio.android.timelapse.api.StringResultCallback;
import jp.co.tellelio.android.timelapse.util.AppLogger;

final class GcmErrorCallback implements StringResultCallback
{
    final MainActivity activity;

    GcmErrorCallback(MainActivity mainActivity)
    {
        this.activity = mainActivity;
    }

    @Override
    public final void onResult(String result)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when the key is absent, so a reply without error_code logs nothing.
            String error_code = jsonObject.getString("error_code");
            String errorMessage = jsonObject.getString("message");
            AppLogger.logDebugMessage("GCM error_code : " + error_code);
            AppLogger.logDebugMessage("GCM message    : " + errorMessage);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
