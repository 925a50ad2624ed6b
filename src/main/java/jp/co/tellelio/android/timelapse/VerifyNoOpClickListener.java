/*
 * Dialog button listener that does nothing, for a button that needs a listener but no extra
 * action.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;

final class VerifyNoOpClickListener implements DialogInterface.OnClickListener {

    final VerifyActivity activity;

    VerifyNoOpClickListener(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
