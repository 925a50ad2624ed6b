/*
 * Runs on the activity's handler after each frame drawn in recMode 1. It turns the file count into
 * movie seconds for the chronometer base and for musicDuration.
 */
package jp.co.tellelio.android.timelapse;

import android.os.SystemClock;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;

final class FrameProgressTask implements Runnable {
    final PreviewSurface owner;

    FrameProgressTask(PreviewSurface previewSurface) {
        owner = previewSurface;
    }

    public final void run()  {
        if(owner.activity.fileNames != null) {
            // Example: 240 files, seekValue 4 and frame rate 30 give 120 frames, a base 4000 ms
            // back, and musicDuration 4.0.
            int frames = owner.activity.fileNames.length / (owner.activity.seekValue / 2);
            owner.activity.movieLengthChronometer.setBase(SystemClock.elapsedRealtime() - (frames * 1000) / OutputDirectory.getFrameRate());
            owner.activity.musicDuration = frames * 1000.0 / OutputDirectory.getFrameRate() / 1000.0;
        }
    }
}
