/*
 * Downloads a music archive into the app's private file music.zip while a cancelable horizontal
 * progress dialog is shown. On success it starts UnzipTask to unpack the archive. onPreExecute
 * creates the dialog that every later callback updates or dismisses, so the task must be started
 * with execute. downloadMusic returns 0 when the copy loop ends and -1 on any exception.
 * onPostExecute shows -1 as a failure alert instead of unzipping.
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

// 音楽ファイルのzipをダウンロードする
final class MusicZipDownloadTask extends AsyncTask
        implements DialogInterface.OnCancelListener {

    final AddMusicActivity activity;
    private final String url;
    ProgressDialog progressDialog;
    Context context;

    MusicZipDownloadTask(AddMusicActivity activity, Context context) {
        this.activity = activity;
        this.url = AppInfo.toServerUrl("http://downloads.example/music/music.zip");
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return this.downloadMusic();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog cancels the task and interrupts the worker. AsyncTask then calls
        // onCancelled instead of onPostExecute.
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Object o) {
        progressDialog.dismiss();
        if (Integer.valueOf(-1).equals(o)) {
            new AlertDialog.Builder(context).setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.dialog_message_download_from_googldrive_fail)
                    .setPositiveButton(R.string.common_ok, null).show();
            return;
        }
        // ダウンロード後に解凍
        new UnzipTask(activity, context).execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(activity.getString(R.string.music_download_title));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] o) {
        // Progress arrives as a one-element Integer array holding a percentage from 0 to 100.
        Integer[] progress = (Integer[]) o;
        progressDialog.setProgress(progress[0]);
    }

    private Integer downloadMusic() {

        int length;

        try {
            URL mUrl = new URL(url);

            URLConnection connection = mUrl.openConnection();
            connection.connect();

            // getContentLength returns -1 when the length is unknown, and progress is then never
            // published.
            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(mUrl.openStream());

            FileOutputStream output = activity.openFileOutput("music.zip", Context.MODE_PRIVATE);

            byte[] data = new byte[1024];
            long total = 0;
            // read returns -1 at end of stream, which ends the loop; a read of 0 bytes keeps it
            // going.
            while ((length = input.read(data)) >= 0) {
                // キャンセルチェック
                if (isCancelled()) {
                    // Cancellation is checked once per chunk, so the copy stops within one
                    // 1024-byte read.
                    break;
                }

                total += length;
                output.write(data, 0, length);
                if (fileLength > 0) {
                    // total is a long, so total * 100 cannot overflow before the division. For
                    // example, 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
                    publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
                }
            }

            output.close();
            input.close();

        } catch (Exception e) {
            // Any failure, whether network or file, is reported only as -1.
            return -1;
        }
        return 0;
    }
}
