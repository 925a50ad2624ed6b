/*
 * Parses the chosen music file into the activity's clipper on a background thread. On failure the
 * stack trace is printed and clipper keeps its previous value, which VideoEncodeTask checks for
 * null before mixing.
 */
package jp.co.tellelio.android.timelapse;

import jp.co.tellelio.android.timelapse.sound.CheapSoundFile;
import jp.co.tellelio.android.timelapse.util.AppLogger;

final class SoundLoadThread extends Thread {

    final PreviewActivity activity;

    SoundLoadThread(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            this.activity.clipper = CheapSoundFile.create(this.activity.musicFile.getAbsolutePath());
            AppLogger.logDebugMessage("CheapSoundFile.create");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
