/*
 * Dialog button listener that does nothing, for a button that needs a listener but no action
 * beyond the dialog's own behaviour.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;

final class AddMusicNoOpClickListener implements DialogInterface.OnClickListener {

    final AddMusicActivity activity;

    AddMusicNoOpClickListener(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
