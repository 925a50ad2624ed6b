package jp.co.tellelio.android.timelapse;

import java.io.File;

import jp.co.tellelio.android.timelapse.sound.CheapSoundFile;
import jp.co.tellelio.android.timelapse.util.AppLogger;

final class WaveformLoaderThread extends Thread {
    final AddMusicActivity activity;
    final File file;
    
    WaveformLoaderThread(AddMusicActivity addMusicActivity, File file1) {
        super();
        activity = addMusicActivity;
        file = file1;
    }

    public final void run()  {
        try {
            activity.frameCalculator = CheapSoundFile.create(file.getAbsolutePath());
            AppLogger.logDebugMessage((new StringBuilder()).append("CheapSoundFile.create mCheapSoundFile=").append(activity.frameCalculator.getInfo()).toString());
            CheapSoundFile f = activity.frameCalculator;
        }
        catch(Exception e) {
            e.printStackTrace();
            activity.frameCalculator = null;
        }
    }
}
