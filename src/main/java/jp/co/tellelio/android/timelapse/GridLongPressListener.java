/*
 * On a long press of a grid item, vibrates briefly and asks to delete that video. Position 0 is
 * skipped because it is the import entry.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.os.Vibrator;

import jp.co.tellelio.android.timelapse.adapter.OnItemLongClickListener;

final class GridLongPressListener implements OnItemLongClickListener {

    final VideoGridActivity activity;

    GridLongPressListener(VideoGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemLongClick(int position) {

        // 先頭の項目は対象外
        if (position > 0) {
            Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 30 milliseconds as feedback before the dialog opens.
            vib.vibrate(30);

            activity.showDeleteDialog(position);
        }
    }
}
