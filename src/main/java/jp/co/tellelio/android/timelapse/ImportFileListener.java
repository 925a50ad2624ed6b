/*
 * Once a file is ready locally, opens ImportActivity with the file's path as the intent data and
 * asks for a result under request code 9005.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jp.co.tellelio.android.timelapse.util.FileReadyListener;

final class ImportFileListener implements FileReadyListener {
    final MainActivity activity;

    ImportFileListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFileReady(File localFile) {
        Intent intent = new Intent(this.activity.getApplication(), ImportActivity.class);
        // The path is parsed as it stands, with no file scheme added.
        intent.setData(Uri.parse(localFile.getPath()));
        this.activity.startActivityForResult(intent, 9005);
    }
}
