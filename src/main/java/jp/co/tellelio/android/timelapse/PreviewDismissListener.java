/*
 * Dialog click listener for the preview screen with an empty body, so a click does nothing beyond
 * what the dialog itself does.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;

final class PreviewDismissListener implements DialogInterface.OnClickListener {
    final PreviewActivity activity;

    PreviewDismissListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
