/*
 * Dialog button listener that does nothing, for a button that needs a listener but no action
 * beyond the dialog's own behaviour.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;

final class GridNoOpClickListener implements DialogInterface.OnClickListener {

    final VideoGridActivity activity;

    GridNoOpClickListener(VideoGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
