/*
 * Converts a movie to a GIF with Videokit off the main thread. On the main thread it then hides
 * the progress layer and opens a share chooser for the GIF with request code 2.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.videokit.Videokit;

final class ShareGifTask extends AsyncTask
{
	 final VerifyActivity activity;
	 final String path;
	 ShareGifTask(VerifyActivity verifyActivity, String filePath)
	 {
	     activity = verifyActivity;
	     path = filePath;
	 }

	 @SuppressWarnings("deprecation")
	protected final Void doInBackground(Object aobj[])
	 {
	     File file = new File(path);
	     // Stored on the activity so that onPostExecute can read it; movie.mp4 becomes
	     // movie.mp4.gif in the movie folder.
	     activity.savedPath = SettingsActivity.getMovieFolder(activity.context) + "/" + file.getName() + ".gif";
	     Videokit videokit = new Videokit();
	     videokit.convertToGif(path, activity.savedPath);
	     return null;
	 }

	 protected final void onPostExecute(Object obj)
	 {
	     super.onPostExecute(obj);
	     activity.findViewById(R.id.progressBarLayer).setVisibility(View.GONE);
	     File file = new File(activity.savedPath);
	     Intent intent = new Intent();
	     intent.setAction(Intent.ACTION_SEND);
	     // The extra text is a hashtag of the app name.
	     intent.putExtra(Intent.EXTRA_TEXT, '#' + activity.getString(R.string.app_name));
	     intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	     intent.setType("image/gif");
	     activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.intent_title_share)), 2);
	 }
}
