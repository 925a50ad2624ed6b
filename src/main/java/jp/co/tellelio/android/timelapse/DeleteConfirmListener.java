/*
 * Confirms a deletion: pressing the dialog button deletes the grid video at the position captured
 * when the dialog was built.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final VideoGridActivity activity;
    final int position;

    DeleteConfirmListener(VideoGridActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The position is fixed at construction, so the list must not change order before the
        // click.
        activity.deleteVideo(position);
    }
}
