/*
 * Downloads a music archive into the app's private files as "music.zip", while a cancelable
 * horizontal progress dialog shows percent done, then hands over to MusicUnzipTask. The worker
 * returns 0 on success and -1 on any exception. onPostExecute dismisses the dialog and then either
 * shows a failure alert or starts the unzip. Canceling the dialog cancels the task, which ends the
 * copy loop and leads to onCancelled instead of onPostExecute.
 */
package jp.co.tellelio.android.timelapse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;

final class MusicDownloadTask extends AsyncTask<Object, Integer, Integer> implements DialogInterface.OnCancelListener {

    final PreviewActivity activity;
    Context context;
    final String url;
    ProgressDialog progressDialog;

    MusicDownloadTask(PreviewActivity activity, Context context) {
        this.activity = activity;
        this.url = AppInfo.toServerUrl("http://music-host.example/files/music.zip");
        this.context = context;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setTitle(this.activity.getString(R.string.music_download_title));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(this);
        this.progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Integer... progress) {
        this.progressDialog.setProgress(progress[0]);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        this.progressDialog.dismiss();
    }

    @Override
    protected final void onPostExecute(Integer result) {
        this.progressDialog.dismiss();
        if (result == -1) {
            new AlertDialog.Builder(this.context).setTitle(R.string.alert_title_failure).setMessage(R.string.dialog_message_download_from_googldrive_fail).setPositiveButton(R.string.common_ok, null).show();
            return;
        }
        new MusicUnzipTask(this.activity, this.context).execute();
    }

    private Integer downloadMusic() {
        try {
            URL url = new URL(this.url);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            // getContentLength returns -1 when the server sends no length. In that case no
            // progress is published and the bar stays at zero.
            int fileLength = urlConnection.getContentLength();
            InputStream input = new BufferedInputStream(url.openStream());
            FileOutputStream output = this.activity.openFileOutput("music.zip", Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            long total = 0;
            while (true) {
                int read = input.read(buffer);
                // Checked after every 1024-byte read, so a cancel stops the loop within one chunk.
                // AsyncTask then calls onCancelled instead of onPostExecute.
                if (read < 0 || isCancelled()) {
                    break;
                }
                total += read;
                output.write(buffer, 0, read);
                if (fileLength > 0) {
                    // Percent is computed from bytes so far: 512000 of 1024000 gives 50. total is
                    // a long, so 100 * total does not overflow on large files.
                    publishProgress((int) (100 * total / fileLength));
                }
            }
            output.close();
            input.close();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    @Override
    protected final Integer doInBackground(Object... params) {
        return downloadMusic();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Passing true allows a blocked read on the worker thread to be interrupted as well.
        cancel(true);
    }
}
