/*
 * Runs on the activity's handler. It hides the dialogs, reports RESULT_CANCELED to the caller and
 * then finishes, so no dialog is left showing over the finishing activity.
 */
package jp.co.tellelio.android.timelapse;

import android.app.Activity;

final class FinishRunnable implements Runnable {

    final FinishCallback callback;

    FinishRunnable(FinishCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.activity.hideDialogs();
        this.callback.activity.setResult(Activity.RESULT_CANCELED);
        this.callback.activity.finish();
    }
}
