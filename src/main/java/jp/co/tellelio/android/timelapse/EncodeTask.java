/*
 * Extracts JPEG frames from a video with ffmpeg on a background thread while ImportActivity shows
 * progress. onPreExecute pauses playback, locks Back and shows the processing layer.
 * doInBackground stores the EncodeJob on the activity, starts ImportHandler's ticker with message
 * 0, empties the output directory and runs ffmpeg. onPostExecute sends message 2 to finish the bar
 * and unlocks Back. The frame count shared with ImportHandler is divided here by the frame step,
 * so the ticks match the frames actually kept.
 */
package jp.co.tellelio.android.timelapse;

import android.os.AsyncTask;
import android.view.View;

import jp.co.tellelio.android.timelapse.media.EncodeJob;
import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.videokit.Videokit;

final class EncodeTask extends AsyncTask
{
    final ImportActivity activity;

    EncodeTask(ImportActivity importActivity)
    {
        this.activity = importActivity;
    }

    @Override
    protected final Object doInBackground(Object[] items)
    {
        Object result = 0;
        // Only the first job passed to execute is used.
        this.activity.encodeParams = ((EncodeJob[]) items)[0];

        AppLogger.logDebugMessage("encoding start");
        AppLogger.logDebugMessage("time " + this.activity.trimEnd + " - " + this.activity.trimStart + " mPictureNum=" + this.activity.totalFrames);

        // The message is queued to the handler, so progress ticks run on the handler's thread
        // while ffmpeg blocks this one.
        this.activity.progressHandler.sendEmptyMessage(0);

        String outputDir = this.activity.encodeParams.outputDir;
        AppInfo.clearDirectory(outputDir);
        AppInfo.createDirectory(outputDir);

        // The six-digit zero-padded pattern makes ffmpeg number the frames EL000001.jpg,
        // EL000002.jpg and so on.
        String outputFile = OutputDirectory.getDirectory(this.activity.appContext) + "/EL%06d.jpg";
        
        Videokit videokit = new Videokit();
        // framestep keeps one frame in every decimate frames. Mode 1 keeps every frame and slows
        // the ticker to 120 ms, and any other mode keeps every second frame. For example, 300
        // frames with step 2 give 150 ticks.
        int decimate = 2;
        if (this.activity.encodeParams.encodeMode == 1)
        {
            decimate = 1;
            this.activity.progressHandler.intervalMs = 120;
        }

        this.activity.totalFrames /= decimate;

        AppLogger.logDebugMessage("mPictureNum=" + this.activity.totalFrames);
        if (this.activity.encodeParams.orientation == 0)
        {
            // 縦長
            String[] args =
            {
                "ffmpeg", "-ss", this.activity.encodeParams.startTime, "-i", this.activity.encodeParams.sourcePath,
                "-t", this.activity.encodeParams.duration,
                "-vf", "transpose=2,framestep=" + decimate + ",scale=-1:720",
                "-an",
                "-vsync", "0",
                outputFile
            };
            videokit.ffmpeg(args);
        }
        else
        {
            String[] args =
            {
                "ffmpeg", "-ss", this.activity.encodeParams.startTime, "-i", this.activity.encodeParams.sourcePath,
                "-t", this.activity.encodeParams.duration,
                "-vf", "framestep=" + decimate + ",scale=-1:720",
                "-an",
                "-vsync", "0",
                outputFile
            };
            videokit.ffmpeg(args);
            AppLogger.logDebugMessage("encoding end");
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        this.activity.progressHandler.sendEmptyMessage(2);
        this.activity.backDisabled = false;
    }

    @Override
    protected final void onPreExecute()
    {
        ImportActivity.pausePlayback(this.activity);
        // backDisabled is true only while the task runs.
        this.activity.backDisabled = true;
        this.activity.encodeProgress.setProgress(0);
        this.activity.findViewById(R.id.processingLayer).setVisibility(View.VISIBLE);
    }
}
