/*
 * Loads a sound file for the add-music screen on its own thread. run parses the file with
 * CheapSoundFile and writes the result straight into the activity's soundFile field. On any
 * failure the field is left null, so a null soundFile after the thread ends means the file could
 * not be used.
 */
package jp.co.tellelio.android.timelapse;

import java.io.File;

import jp.co.tellelio.android.timelapse.sound.CheapSoundFile;
import jp.co.tellelio.android.timelapse.util.AppLogger;

final class SoundFileLoaderThread extends Thread {
    final AddMusicActivity activity;
    final File file;
    
    SoundFileLoaderThread(AddMusicActivity activity, File file) {
        super();
        this.activity = activity;
        this.file = file;
    }

    public final void run()  {
        try {
            activity.soundFile = CheapSoundFile.create(file.getAbsolutePath());
            AppLogger.logDebugMessage("CheapSoundFile.create mCheapSoundFile=" + activity.soundFile.getInfo());
        }
        catch(Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown by the log call, leaves soundFile null rather
            // than half-set.
            activity.soundFile = null;
        }
    }
}
