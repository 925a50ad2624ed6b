/*
 * Shows the COUNTING state while a background pass runs over the output directory. Afterwards it
 * hides dialogs and shows READY only when the directory holds at least one file. onPostExecute
 * decides this from a fresh count taken on the UI thread.
 */
package jp.co.tellelio.android.timelapse;

import android.os.AsyncTask;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.util.AppInfo;

final class PictureCountTask extends AsyncTask<Void, Void, Integer> {
    final MainActivity activity;

    PictureCountTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        this.activity.showProgressState(ProgressState.COUNTING);
    }

    @Override
    protected final void onPostExecute(Integer result) {
        this.activity.hideDialogs();
        // With an empty directory, dialogs end up hidden and no new progress state is shown.
        if (AppInfo.countFiles(OutputDirectory.getDirectory(this.activity.context)) > 0) {
            this.activity.showProgressState(ProgressState.READY);
        }
    }

    @Override
    protected final Integer doInBackground(Void... params) {
        int max = AppInfo.countFiles(OutputDirectory.getDirectory(this.activity.context));
        String root = OutputDirectory.getDirectory(this.activity.context);
        int markCount = 0;
        for (int i = 0; i < max; i++) {
            String fileName = root + "/" + String.format("sEL%06d.jpg", markCount);
            if (AppInfo.fileExists(fileName)) {
                markCount++;
            }
        }
        return 0;
    }
}
