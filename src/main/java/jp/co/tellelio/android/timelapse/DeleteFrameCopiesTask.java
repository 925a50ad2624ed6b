/*
 * Deletes numbered frame copies from PreviewActivity's output directory in the background and
 * refreshes activity.fileNames. busy and the progress dialog are set before the work and cleared
 * after it, both on the UI thread.
 */
package jp.co.tellelio.android.timelapse;

import android.os.AsyncTask;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.util.AppInfo;

final class DeleteFrameCopiesTask extends AsyncTask<Integer, Integer, Integer> {

    final PreviewActivity activity;

    DeleteFrameCopiesTask(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        this.activity.busy = true;
        this.activity.displayDialog(PreviewDialogState.PROGRESS);
    }

    @Override
    protected final Integer doInBackground(Integer... params) {
        this.activity.fileNames = AppInfo.listFiles(OutputDirectory.getDirectory(this.activity.appContext));
        String prefix = OutputDirectory.getDirectory(this.activity.appContext);
        int num = 0;
        int i;
        // Removes leftover frame copies from a previous encoding.
        for (i = 0; i < this.activity.fileNames.length; i++) {
            // num advances only after a delete succeeds, so names are tried from sEL000000.jpg
            // upward in an unbroken run, with one try per listed file.
            if (AppInfo.deleteFile(prefix + "/" + String.format("sEL%06d.jpg", num))) {
                num++;
            }
        }
        // i always ends equal to the file count, so the list is read again whenever the directory
        // had files.
        if (i > 0) {
            this.activity.fileNames = AppInfo.listFiles(OutputDirectory.getDirectory(this.activity.appContext));
        }
        return 0;
    }

    @Override
    protected final void onPostExecute(Integer result) {
        this.activity.hideDialogs();
        this.activity.busy = false;
    }
}
