/*
 * Shows a failure alert with the too-small error message that cannot be dismissed by back or an
 * outside tap. As a Runnable, it can be posted to run on the UI thread.
 */
package jp.co.tellelio.android.timelapse;

import android.support.v7.app.AlertDialog;

import jp.co.tellelio.android.timelapse.pro.R;

final class TooSmallAlertRunnable implements Runnable {

    final AddMusicActivity activity;

    TooSmallAlertRunnable(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity.context).setTitle(R.string.alert_title_failure)
                .setMessage(R.string.too_small_error)
                .setPositiveButton(R.string.alert_ok_button, null)
                .setCancelable(false).show();
    }
}
