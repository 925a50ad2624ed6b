package jp.co.tellelio.android.timelapse;

import jp.co.tellelio.android.timelapse.pro.R;

final class ErrorAlertRunnable implements Runnable {

    final PreviewActivity activity;

    ErrorAlertRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        android.support.v7.a.n builder = new android.support.v7.a.n(this.activity.appContext);
        builder.a(R.string.alert_title_failure);
        builder.b(R.string.too_small_error);
        builder.a(R.string.alert_ok_button, null);
        builder.a(false);
        builder.b();
    }
}
