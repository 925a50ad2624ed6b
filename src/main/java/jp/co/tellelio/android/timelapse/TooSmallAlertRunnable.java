package jp.co.tellelio.android.timelapse;

import jp.co.tellelio.android.timelapse.pro.R;

final class TooSmallAlertRunnable implements Runnable {

    final AddMusicActivity activity;

    TooSmallAlertRunnable(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new android.support.v7.a.n(activity.context).a(R.string.alert_title_failure)
                .b(R.string.too_small_error)
                .a(R.string.alert_ok_button, null)
                .a(false).b();
    }
}
