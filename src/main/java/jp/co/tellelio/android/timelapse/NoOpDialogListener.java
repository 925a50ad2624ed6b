/*
 * Dialog button handler that does nothing; pressing an AlertDialog button still dismisses the
 * dialog.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
{
    final ImportActivity activity;

    NoOpDialogListener(ImportActivity importActivity)
    {
        this.activity = importActivity;
    }

    @Override public final void onClick(DialogInterface dialog, int whichButton)
    {
        // 何もしない
    }
}
