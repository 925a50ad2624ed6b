/*
 * Grid version of the GIF export: converts the video at sourcePath into a GIF in the movie folder,
 * then opens a share chooser for it. The worker thread stores the output path in the activity's
 * outputName, and onPostExecute reads it back. onPostExecute also hides the progress layer that
 * the menu showed.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.videokit.Videokit;

// 動画をGIFに変換して共有する
final class VideoGridExportTask extends AsyncTask {

    final VideoGridActivity activity;
    final String sourcePath;

    VideoGridExportTask(VideoGridActivity activity, String sourcePath) {
        this.activity = activity;
        this.sourcePath = sourcePath;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        File file = new File(sourcePath);

        // The output name appends .gif to the full file name, so clip.mp4 becomes clip.mp4.gif.
        activity.outputName =
                SettingsActivity.getMovieFolder(activity.context) + "/" + file.getName()
                        + ".gif";
        new Videokit().convertToGif(sourcePath, activity.outputName);
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        activity.findViewById(R.id.progressBarLayer).setVisibility(View.GONE);

        File file = new File(activity.outputName);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#" + activity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareIntent.setType("image/gif");
        // REQUEST_SHARE_GIF lets the grid activity tell this chooser's return apart from its other
        // requests.
        activity.startActivityForResult(
                Intent.createChooser(shareIntent, activity.getString(R.string.intent_title_share)),
                VideoGridActivity.REQUEST_SHARE_GIF);
    }
}
