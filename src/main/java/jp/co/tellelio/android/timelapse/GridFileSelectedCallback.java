/*
 * When a picked video file is ready, opens the import screen with the file's path as its data and
 * waits for its result under REQUEST_IMPORT.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jp.co.tellelio.android.timelapse.util.FileReadyListener;

final class GridFileSelectedCallback implements FileReadyListener {

    final VideoGridActivity activity;

    GridFileSelectedCallback(VideoGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileReady(File file) {
        Intent importIntent = new Intent(activity.getApplication(), ImportActivity.class);
        // The plain path is parsed as a URI, so it has no scheme.
        importIntent.setData(Uri.parse(file.getPath()));

        activity.startActivityForResult(importIntent, VideoGridActivity.REQUEST_IMPORT);
    }
}
