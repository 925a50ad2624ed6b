/*
 * Runs on the timer's thread and only posts RecordToggleSaveRunnable to the activity's
 * mainHandler, which does the work.
 */
package jp.co.tellelio.android.timelapse;

import java.util.TimerTask;

final class RecordToggleSaveTask extends TimerTask {
    final MainActivity activity;

    RecordToggleSaveTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.mainHandler.post(new RecordToggleSaveRunnable(this));
    }
}
