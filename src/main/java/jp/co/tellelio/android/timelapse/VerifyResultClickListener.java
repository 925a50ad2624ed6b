/*
 * On a dialog button press, finishes the verify screen with result code 101 and the video's
 * position in the position extra, so the caller learns which entry was chosen.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;
import android.content.Intent;

final class VerifyResultClickListener implements DialogInterface.OnClickListener {

    final VerifyActivity activity;
    final int position;

    VerifyResultClickListener(VerifyActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent result = new Intent();
        result.putExtra("position", position);
        activity.setResult(101, result);
        activity.finish();
    }
}
