/*
 * Timer callback that posts RecordToggleRunnable to the activity's mainHandler, so the record
 * toggle runs on that handler's thread.
 */
package jp.co.tellelio.android.timelapse;

import java.util.TimerTask;

final class RecordToggleTask extends TimerTask {
    final MainActivity activity;

    RecordToggleTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.mainHandler.post(new RecordToggleRunnable(this));
    }
}
