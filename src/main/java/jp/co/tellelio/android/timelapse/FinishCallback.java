/*
 * Carries a completion signal, which may come from another thread, onto the activity's handler,
 * where FinishRunnable closes the dialogs and ends the activity.
 */
package jp.co.tellelio.android.timelapse;

import jp.co.tellelio.android.timelapse.util.CompletionCallback;

final class FinishCallback implements CompletionCallback {

    final PreviewActivity activity;

    FinishCallback(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        this.activity.handler.post(new FinishRunnable(this));
    }
}
