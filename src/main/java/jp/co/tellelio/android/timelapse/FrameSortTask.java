/*
 * Rebuilds PreviewActivity's frame lists in the background: fileNames gets every file in the
 * output directory and entries a thinned subset. The two are then sorted with opposite comparator
 * signs, chosen by the single Boolean argument. After the work, verticalProgressBar is sized to
 * the new file count.
 */
package jp.co.tellelio.android.timelapse;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.Collections;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.Utility;

final class FrameSortTask extends AsyncTask<Boolean, Integer, Void> {

    final PreviewActivity activity;

    FrameSortTask(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        this.activity.busy = true;
        this.activity.displayDialog(PreviewDialogState.PROGRESS);
    }

    @Override
    protected final Void doInBackground(Boolean... isAscending) {
        int i = 0;
        this.activity.entries.clear();
        if (this.activity.fileNames != null) {
            while (i < this.activity.fileNames.length) {
                // The old names are nulled in place before the array is replaced, so any other
                // holder of the old array sees nulls.
                this.activity.fileNames[i] = null;
                i++;
            }
        }
        this.activity.fileNames = AppInfo.listFiles(OutputDirectory.getDirectory(this.activity.appContext));
        // Keeps only every (seekValue / 2)-th frame for the preview.
        for (i = 0; i < this.activity.fileNames.length; i += this.activity.seekValue / 2) {
            // With seekValue 10, for example, the step is 5, so indexes 0, 5, 10 and so on of the
            // unsorted listing go into entries.
            this.activity.entries.add(this.activity.fileNames[i]);
        }
        // true sorts entries with sign 1 and fileNames with -1; false swaps the two.
        if (isAscending[0]) {
            Collections.sort(this.activity.entries, new Utility.StringComparator(1));
            Arrays.sort(this.activity.fileNames, new Utility.StringComparator(-1));
        } else {
            Collections.sort(this.activity.entries, new Utility.StringComparator(-1));
            Arrays.sort(this.activity.fileNames, new Utility.StringComparator(1));
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.activity.hideDialogs();
        this.activity.busy = false;
        this.activity.verticalProgressBar.setMax(this.activity.fileNames.length);
        this.activity.verticalProgressBar.setProgress(0);
    }
}
