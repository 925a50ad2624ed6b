/*
 * Handles the popup menu of one grid video: add music, share the MP4, export a GIF or delete. The
 * position fixed at construction selects the entry in the activity's videoList. Add music opens
 * only when the activity is ad-free. Otherwise a free-version user sees the pro-version dialog and
 * others see the purchase dialog.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;

import jp.co.tellelio.android.timelapse.common.CommonFunction;
import jp.co.tellelio.android.timelapse.pro.R;

final class GridItemMenuListener implements PopupMenu.OnMenuItemClickListener {

    final VideoGridItemClickListener gridListener;
    final int position;

    GridItemMenuListener(VideoGridItemClickListener gridListener, int position) {
        this.gridListener = gridListener;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // 音楽追加
        if (item.getItemId() == R.id.gird_item_menu_01) {

            if (gridListener.activity.isAdFree()) {
                gridListener.activity.openAddMusic(position);
            } else {
                // 機能が使えない場合は購入を案内する
                if (gridListener.activity.captureState.isFreeVersion()) {
                    CommonFunction.showGoToProVersionDialog(gridListener.activity.context, R.string.menu_add_music);

                } else {
                    CommonFunction.showPurchaseInductionDialog(gridListener.activity.context,
                            R.string.menu_add_music);
                }
            }
            // 共有
        } else if (item.getItemId() == R.id.gird_item_menu_03) {
            VideoGridActivity activity = gridListener.activity;
            // Share sends the video file as a file URI with an app-name hashtag, and uses
            // startActivity because no result is needed.
            String path = activity.videoList.get(position).path;
            File file = new File(path);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, "#" + activity.getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            share.setType("video/mp4");
            activity.startActivity(
                    Intent.createChooser(share, activity.getString(R.string.intent_title_share)));
            // GIF出力
        } else if (item.getItemId() == R.id.gird_item_menu_04) {
            VideoGridActivity activity = gridListener.activity;
            String path = activity.videoList.get(position).path;
            // VideoGridExportTask hides this progress layer when the conversion ends, so the two
            // steps must stay paired.
            activity.findViewById(R.id.progressBarLayer).setVisibility(View.VISIBLE);
            new VideoGridExportTask(activity, path).execute(new Void[0]);
            // 削除
        } else if (item.getItemId() == R.id.gird_item_menu_02) {
            // Delete goes through a confirmation dialog instead of deleting at once.
            gridListener.activity.showDeleteDialog(position);
        }
        // Every item, including an unmatched one, is reported as handled.
        return true;
    }
}
