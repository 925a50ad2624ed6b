/*
 * A dialog click listener that starts a fresh EncodeTask for ImportActivity with the EncodeJob
 * stored at construction, whichever button it is attached to.
 */
package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;

import jp.co.tellelio.android.timelapse.media.EncodeJob;

final class EncodeConfirmListener implements DialogInterface.OnClickListener
{
    final ImportActivity activity;
    final EncodeJob job;

    EncodeConfirmListener(ImportActivity importActivity, EncodeJob encodeJob)
    {
        this.activity = importActivity;
        // Each click runs a new task, because an AsyncTask can execute only once.
        this.job = encodeJob;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // Runs an EncodeTask with the stored job as its single parameter.
        new EncodeTask(this.activity).execute(new EncodeJob[] {this.job});
    }
}
