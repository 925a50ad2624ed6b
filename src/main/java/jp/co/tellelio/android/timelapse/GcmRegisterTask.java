/*
 * Background task that registers the device with GCM, stores the id in preferences whenever it
 * differs from the stored one, records the current app version code, and then always posts the id
 * to the push server through Volley. The server's reply is passed to GcmTokenResponseHandler
 * through PushTokenResponseListener. doInBackground returns the id, and onPostExecute does nothing
 * with it.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.toolbox.Volley;

import java.io.IOException;

import jp.co.tellelio.android.timelapse.api.PushTokenErrorListener;
import jp.co.tellelio.android.timelapse.api.PushTokenRequest;
import jp.co.tellelio.android.timelapse.api.PushTokenResponseListener;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

/**
 * Google Cloud Messageの登録処理を行うタスク
 */
final class GcmRegisterTask extends AsyncTask {

    final MainActivity activity;

    GcmRegisterTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Google Cloud Messageの登録処理
     *
     * @return 登録ID、またはエラーメッセージ
     */
    private String registerGcm() {
        String regid = "";
        try {
            /**
             * GoogleのメッセージサービスAPIプロジェクトのIDを指定。
             */
            final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

            // gcm.register blocks on network I/O, which is why this runs inside doInBackground and
            // not on the main thread.
            regid = activity.gcm.register(PROJECT_NUMBER);

            if (regid == null) {
                regid = "";
            }

            AppLogger.logDebugMessage("GCM Device registered");

        } catch (IOException e) {
            // On failure the id becomes this error text, which then goes through the same compare,
            // save and send steps below as a real id.
            regid = "GCM Error :" + e.getMessage();
        }

        // 前回の端末登録IDを取得
        String gcmId = PreferenceHelper.getString(activity.context, "gcm_id", "");

        // The stored default is "", so a first run with a non-empty id always counts as changed
        // and is saved.
        if (!gcmId.equals(regid)) {
            // 初回、またはGCMIDが変わった場合はIDを保存
            AppLogger.logInfoMessage("GCM 初回登録か、もしくは、GCMIDが変わった");
            PreferenceHelper.putString(activity.context , "gcm_id", regid);

        } else {
            AppLogger.logInfoMessage("GCM IDは前回と同じ");
        }

        // Written on every run, whether or not the id changed, so the stored value tracks the
        // version that last registered.
        PreferenceHelper.putInt(
                activity.context ,
                "gcm_regist_versionCode",
                AppInfo.getVersionCode(activity.context)
        );

        // 常時Server側へデバイスIDを送信
        Context context = activity.context;
        String url =  AppInfo.toServerUrl("https://push-server.example/pushuser/add");

        GcmTokenResponseHandler handler = new GcmTokenResponseHandler(this);

        PushTokenRequest stringRequest = new PushTokenRequest(
                url,
                new PushTokenResponseListener(handler),
                new PushTokenErrorListener(),
                context,
                regid
        );

        // Volley.newRequestQueue builds and starts a new queue for each call; the request goes out
        // asynchronously and this method returns without waiting for the reply.
        Volley.newRequestQueue(context).add(stringRequest);

        return regid;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return registerGcm();
    }

    /**
     * Left empty: the result is not used once the task finishes.
     */
    @Override
    protected void onPostExecute(Object result) {
    }
}
