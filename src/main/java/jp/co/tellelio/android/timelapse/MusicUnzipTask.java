/*
 * Unpacks music.zip from the app's private files in the background behind a horizontal progress
 * dialog. It then deletes the archive and shows either the music list dialog or a failure alert.
 * onPreExecute creates the dialog that the progress and post-execute callbacks later use.
 * unzipMusic reports progress through publishProgress, and its result of 0 or -1 picks the
 * outcome.
 */
package jp.co.tellelio.android.timelapse;

import android.app.ProgressDialog;
import android.content.Context;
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

final class MusicUnzipTask extends AsyncTask {
    final PreviewActivity activity;
	Context context;
	ProgressDialog progressDialog;
    MusicUnzipTask(PreviewActivity previewActivity, Context c) {
        super();
        activity = previewActivity;
        context = c;
    }

    private Integer unzipMusic()  {
        try  {
            FileInputStream fileInputStream = activity.openFileInput("music.zip");
            // On a fresh file stream, available() gives the archive's byte size. Later calls give
            // the unread remainder, so the difference shows how far the archive has been consumed.
            long totalSize = fileInputStream.available();
            long pos = 0;
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            byte data[] = new byte[1024];
            int count;
            ZipEntry zipEntry;
            while((zipEntry = zipInputStream.getNextEntry()) != null) {
                String zipName = zipEntry.getName();
                pos = totalSize - fileInputStream.available();
                // Example: 2000 bytes in total with 1500 still available gives pos 500 and 25
                // percent. The buffered reader reads ahead, so this tracks bytes taken from the
                // file, not bytes extracted.
                publishProgress(new Integer[] {
                    Integer.valueOf((int)(100L * pos / totalSize)) });
                if(zipEntry.isDirectory()) {
                    File file = new File(activity.getFilesDir(), zipName);
                    checkInsideWorkingFolder(activity.getFilesDir(), file, zipName);
                    file.mkdirs();
                } else {
                    // Drops everything up to the first slash, so "music/track1.mp3" becomes
                    // "track1.mp3". With no slash, indexOf gives -1 and the whole name is kept.
                    String fileName = zipName.substring(zipName.indexOf("/") + 1);
                    FileOutputStream fileOutputStream = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
                    while((count = zipInputStream.read(data)) != -1) 
                    	fileOutputStream.write(data, 0, count);
                    fileOutputStream.close();
                    zipInputStream.closeEntry();
                }
            }
            zipInputStream.close();
        } catch(IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    private static void checkInsideWorkingFolder(File folder, File file, String name) throws IOException {
        String basePath = folder.getCanonicalPath();
        String targetPath = file.getCanonicalPath();
        // The trailing separator stops a sibling folder such as files2 from passing as inside
        // files.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if(!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
            throw new IOException("Zip entry outside target folder: " + name);
    }

    protected final Object doInBackground(Object[] params)  {
        return unzipMusic();
    }

    protected final void onPostExecute(Object result)  {
        progressDialog.dismiss();
        activity.deleteFile("music.zip");
        // music.zip is already deleted on both paths. Any IOException, including a failed folder
        // check, arrives here as -1.
        if(Integer.valueOf(-1).equals(result)) {
            new AlertDialog.Builder(context).setTitle(R.string.alert_title_failure).setMessage(R.string.music_unzip_title).setPositiveButton(R.string.common_ok, null).show();
            return;
        }
        activity.displayDialog(PreviewDialogState.MUSIC_LIST);
    }

    protected final void onPreExecute()  {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.music_unzip_title);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected final void onProgressUpdate(Object[] values)  {
        // The cast holds because publishProgress is handed an Integer[] array, which arrives as
        // the varargs array itself.
        Integer[] pos = (Integer[])values;
        progressDialog.setProgress(pos[0].intValue());
    }
}
