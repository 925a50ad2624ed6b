/*
 * Posted to the activity's handler after each frame outside recMode 1; it sets the chronometer and
 * musicDuration from the file count.
 */
package jp.co.tellelio.android.timelapse;

import android.os.SystemClock;

final class IntervalProgressTask implements Runnable {
    final PreviewSurface owner;

    IntervalProgressTask(PreviewSurface previewSurface) {
        owner = previewSurface;
    }

    public final void run()  {
        if(owner.activity.fileNames != null) {
            // Integer division: 90 files with size 30 give 3 seconds, a base 3000 ms back, and
            // musicDuration 3.5.
            int seconds = owner.activity.fileNames.length / owner.activity.fpsSetting.size;
            owner.activity.movieLengthChronometer.setBase(SystemClock.elapsedRealtime() - (seconds * 1000));
            owner.activity.musicDuration = seconds + 0.5;
        }
    }
}
