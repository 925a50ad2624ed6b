/*
 * Shows a failure alert with a single OK button, built on the activity's appContext; being a
 * Runnable, it can be posted to the UI thread from elsewhere.
 */
package jp.co.tellelio.android.timelapse;

import android.support.v7.app.AlertDialog;

import jp.co.tellelio.android.timelapse.pro.R;

final class ErrorAlertRunnable implements Runnable {

    final PreviewActivity activity;

    ErrorAlertRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.appContext);
        builder.setTitle(R.string.alert_title_failure);
        builder.setMessage(R.string.too_small_error);
        builder.setPositiveButton(R.string.alert_ok_button, null);
        // Not cancelable, so back and outside taps do nothing and only OK closes it.
        builder.setCancelable(false);
        builder.show();
    }
}
