/*
 * Converts a video to an animated GIF off the main thread, then offers it for sharing. The caller
 * must set the activity's savedPath before execute, because doInBackground writes the GIF there
 * and onPostExecute shares that same file. onPostExecute also hides the progress layer that the
 * caller showed.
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
final class ExportGifTask extends AsyncTask {

    final VerifyActivity activity;
    final String sourcePath;

    ExportGifTask(VerifyActivity activity, String sourcePath) {
        this.activity = activity;
        this.sourcePath = sourcePath;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        new Videokit().convertToGif(sourcePath, activity.savedPath);

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        activity.findViewById(R.id.progressBarLayer).setVisibility(View.GONE);
        File file = new File(activity.savedPath);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The share text is a hashtag made from the app name.
        share.putExtra(Intent.EXTRA_TEXT, "#" + activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        share.setType("image/gif");
        // The chooser is started for a result, so the activity is called back with request code 2
        // when it closes.
        activity.startActivityForResult(
                Intent.createChooser(share, activity.getString(R.string.intent_title_share)),
                2);
    }
}
