/*
 * When a picked file is ready, passes its path to the add-music screen, which applies it as the
 * chosen music just as a list row does.
 */
package jp.co.tellelio.android.timelapse;

import java.io.File;

import jp.co.tellelio.android.timelapse.util.FileReadyListener;

final class AddMusicFileCallback implements FileReadyListener {

    final AddMusicActivity activity;

    AddMusicFileCallback(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileReady(File file) {
        String path = file.getPath();
        activity.applySelectedMusic(path);
    }
}
