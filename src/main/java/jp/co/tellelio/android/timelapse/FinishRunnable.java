package jp.co.tellelio.android.timelapse;

final class FinishRunnable implements Runnable {

    final FinishCallback callback;

    FinishRunnable(FinishCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.activity.hideDialogs();
        this.callback.activity.setResult(0);
        this.callback.activity.finish();
    }
}
