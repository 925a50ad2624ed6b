package jp.co.tellelio.android.timelapse;

import android.os.SystemClock;

final class IntervalProgressTask implements Runnable {
    final PreviewSurface owner;

    IntervalProgressTask(PreviewSurface previewSurface) {
        owner = previewSurface;
    }

    public final void run()  {
        if(owner.activity.fileNames != null) {
            int i = owner.activity.fileNames.length / owner.activity.fpsSetting.size;
            owner.activity.movieLengthChronometer.setBase(SystemClock.elapsedRealtime() - (i * 1000));
            owner.activity.musicDuration = (double)i + 0.5D;
        }
    }
}
