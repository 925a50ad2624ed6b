/*
 * Logs "onReceive" with the class's simple name as tag for every broadcast it gets, whatever the
 * action; the context and intent are not used.
 */
package jp.co.tellelio.android.timelapse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.tellelio.android.timelapse.util.LogWriter;

/**
 * Only logs each broadcast it receives and takes no other action.
 */
public class HomeButtonReceiver extends BroadcastReceiver {

    private final String TAG = HomeButtonReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent data) {
        LogWriter.d(TAG, "onReceive");
    }

}
