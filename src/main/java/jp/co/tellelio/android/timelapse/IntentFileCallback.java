/*
 * When a file becomes ready, passes its path to PreviewActivity.loadMusic, so that file is handled
 * like a music list entry.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;

import java.io.File;

import jp.co.tellelio.android.timelapse.util.FileReadyListener;

final class IntentFileCallback implements FileReadyListener {

    final PreviewActivity activity;
    final Intent intent;

    IntentFileCallback(PreviewActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onFileReady(File file) {
        String path = file.getPath();
        this.activity.loadMusic(path);
    }
}
