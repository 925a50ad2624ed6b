/*
 * Calls the activity's record-button handler with a null view, as if the button had been tapped.
 */
package jp.co.tellelio.android.timelapse;

final class RecordToggleRunnable implements Runnable {
    final RecordToggleTask task;

    RecordToggleRunnable(RecordToggleTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.activity.onClickRecButton(null);
    }
}
