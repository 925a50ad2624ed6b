/*
 * Extracts music.zip from the app's private files into its files directory on a background thread,
 * behind a cancellable horizontal progress dialog. onPreExecute builds the dialog, and
 * doInBackground runs unzipFiles, which publishes a percentage for each entry. onPostExecute
 * dismisses the dialog and deletes the zip, then either shows a failure alert or switches
 * AddMusicActivity to the music list. Cancelling the dialog cancels the task, and onCancelled then
 * dismisses the dialog in place of onPostExecute.
 */
package jp.co.tellelio.android.timelapse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.tellelio.android.timelapse.pro.R;

final class UnzipTask
  extends AsyncTask
  implements DialogInterface.OnCancelListener
{
  final AddMusicActivity activity;
  Context context;
  ProgressDialog progressDialog;
  
  UnzipTask(AddMusicActivity activity, Context context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  /**
   * Returns 0 when the entries run out or the task is cancelled between entries, and -1 on any
   * IOException.
   */
  private Integer unzipFiles()
  {
    try
    {
      FileInputStream fileStream = this.activity.openFileInput("music.zip");
      // This is the byte count available on opening and the denominator of the percentage; an
      // empty file gives no entry, so the division is never reached with zero.
      long totalSize = fileStream.available();
      ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));
      byte[] buffer = new byte[1024];
      long extractedSize = 0L;
      for (;;)
      {
        ZipEntry entry = zipStream.getNextEntry();
        // Cancellation is only checked here, between entries, so a cancel takes effect after the
        // current file is written.
        if ((entry == null) || (isCancelled())) {
          break;
        }
        String name = entry.getName();
        // The compressed bytes read so far, as totalSize counts them.
        extractedSize = totalSize - fileStream.available();
        // Example: totalSize 2000 with 500 bytes still available gives extractedSize 1500, which
        // publishes 75.
        publishProgress(new Integer[] { Integer.valueOf((int)(100L * extractedSize / totalSize)) });
        if (entry.isDirectory())
        {
          // Directory entries keep their full name under the files directory, while file entries
          // below lose their first folder.
          File directory = new File(this.activity.getFilesDir(), name);
          directory.mkdirs();
        }
        else
        {
          // Drop the leading folder; files go into the app's private storage
          name = name.substring(name.indexOf("/") + 1);
          // A name with no '/' is kept whole, because indexOf returns -1. MODE_PRIVATE replaces any
          // existing file.
          FileOutputStream outputStream = this.activity.openFileOutput(name, Context.MODE_PRIVATE);
          for (;;)
          {
            // A return of -1 marks the end of the current entry, not of the archive.
            int read = zipStream.read(buffer);
            if (read == -1) {
              break;
            }
            outputStream.write(buffer, 0, read);
          }
          outputStream.close();
          zipStream.closeEntry();
        }
      }
      zipStream.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // The -1 result makes onPostExecute show the failure alert.
      return Integer.valueOf(-1);
    }
    return Integer.valueOf(0);
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    return unzipFiles();
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // cancel(true) also interrupts the background thread; afterwards onCancelled runs and
    // onPostExecute does not.
    cancel(true);
  }
  
  @Override
  protected final void onCancelled()
  {
    super.onCancelled();
    this.progressDialog.dismiss();
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    this.progressDialog.dismiss();
    // The zip is deleted before the result is checked, so it goes on failure too; a cancelled run
    // never reaches here and leaves it in place.
    this.activity.deleteFile("music.zip");
    if (Integer.valueOf(-1).equals(result))
    {
      new AlertDialog.Builder(this.context).setTitle(R.string.alert_title_failure)
        .setMessage(R.string.music_unzip_title)
        .setPositiveButton(R.string.common_ok, null).show();
      return;
    }
    this.activity.showDialogState(MusicMode.MUSIC_LIST);
  }
  
  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog = new ProgressDialog(this.context);
    // The default maximum is 100, which matches the percentages published.
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    this.progressDialog.setTitle(R.string.music_unzip_title);
    this.progressDialog.setCancelable(true);
    this.progressDialog.setOnCancelListener(this);
    this.progressDialog.show();
  }
  
  @Override
  protected final void onProgressUpdate(Object[] values)
  {
    // The values are the single-element Integer arrays that unzipFiles publishes.
    Integer[] progressValues = (Integer[])values;
    this.progressDialog.setProgress(progressValues[0].intValue());
  }
}
