package jp.co.tellelio.android.timelapse;

import android.content.DialogInterface;

import jp.co.tellelio.android.timelapse.media.EncodeJob;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
    final ImportActivity activity;
    final EncodeJob item;

    ConfirmDeleteListener(ImportActivity importActivity, EncodeJob encodeJob)
    {
        this.activity = importActivity;
        this.item = encodeJob;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // Runs an EncodeTask with the stored job as its single parameter.
        EncodeTask encodeTask = new EncodeTask(this.activity);
        EncodeJob[] initializePattern = new EncodeJob[1];
        initializePattern[0] = this.item;
        encodeTask.execute(initializePattern);
    }
}
