package jp.co.tellelio.android.timelapse;

import android.content.Intent;

import java.io.File;

import jp.co.tellelio.android.timelapse.util.FileReadyListener;

final class AddMusicFileCallback implements FileReadyListener {

    final AddMusicActivity activity;
    final Intent intent;

    AddMusicFileCallback(AddMusicActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onFileReady(File file) {
        String path = file.getPath();
        intent.getFlags();
        activity.applySelectedMusic(path);
    }
}
