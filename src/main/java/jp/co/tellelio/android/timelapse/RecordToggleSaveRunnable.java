/*
 * Toggles recording as if the record button were tapped with no view, then saves the recording, in
 * that order.
 */
package jp.co.tellelio.android.timelapse;

final class RecordToggleSaveRunnable implements Runnable {
    final RecordToggleSaveTask task;

    RecordToggleSaveRunnable(RecordToggleSaveTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.activity.onClickRecButton(null);
        MainActivity.saveRecording(this.task.activity);
    }
}
