/*
 * First stage of export: on a worker thread it prepares the frame sequence, then starts
 * VideoEncodeTask, which encodes whichever sequence was chosen here. Before starting it marks the
 * activity busy, disables its controls and shows the processing layer with a 0–100 arc that the
 * copy loop's percentages drive. The stage also sets the activity's frameCount.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.pro.R;

final class ImageCopyTask extends AsyncTask<Object, Integer, Integer> {

    final PreviewActivity activity;
    Context context;
    String folder;

    ImageCopyTask(PreviewActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // The folder is resolved once, on the creating thread, and serves as both source and
        // destination of the copies.
        this.folder = OutputDirectory.getDirectory(this.context);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.busy = true;
        this.activity.setControlsEnabled(false);
        this.activity.arcProgress.setProgress(0);
        this.activity.arcProgress.setMax(100);
        this.activity.arcProgress.setBottomText(this.activity.getString(R.string.encode_prepara));
        this.activity.findViewById(R.id.processingLayer).setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onPostExecute(Integer result) {
        this.activity.arcProgress.setProgress(this.activity.arcProgress.getMax());
        this.activity.busy = false;
        new VideoEncodeTask(this.activity).execute();
    }

    @Override
    protected final void onProgressUpdate(Integer... progress) {
        this.activity.arcProgress.setProgress(progress[0]);
    }

    // Copies every (seekValue / 2)-th frame, in the preview's order, into a gapless "sEL" sequence
    // when thinning or reverse is on.
    private Integer copyImages() {
        int j = 0;
        // QualitySeekListener sets seekValue to an even number from 2 to 12, so the stride is 1 to
        // 6. For example, seekValue 8 with 100 frames copies indexes 0, 4, ..., 96 to sEL000000
        // through sEL000024 and sets frameCount to 25.
        int divisor = this.activity.seekValue / 2;
        int length = this.activity.fileNames.length;
        if (divisor > 1 || this.activity.reverseMode) {
            int i = 0;
            while (i < length) {
                String target = this.folder + "/" + String.format("sEL%06d.jpg", j);
                AppInfo.copyFile(this.folder + "/" + this.activity.fileNames[i], target);
                // Percent of source frames passed, from 0 up to below 100; onPostExecute sets the
                // arc to full.
                publishProgress((i * 100) / length);
                i += divisor;
                j++;
            }
        }
        // When nothing was copied (stride 1 with forward play, or no source files), the frame
        // count comes from counting the files in the output folder.
        if (j == 0) {
            this.activity.frameCount = AppInfo.countFiles(OutputDirectory.getDirectory(this.context));
        } else {
            this.activity.frameCount = j;
        }
        AppLogger.logDebugMessage("mTargetNum=" + this.activity.frameCount);
        return 0;
    }

    @Override
    protected final Integer doInBackground(Object... params) {
        return copyImages();
    }
}
