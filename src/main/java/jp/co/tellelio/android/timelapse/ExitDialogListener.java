/*
 * Finishes the main activity when the dialog button it is set on is clicked; which button was
 * pressed is not checked.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
