/*
 * Handles the verify screen's popup menu for the one video it shows: add music, share, GIF export
 * or delete. When ad-free, add music finishes the screen with the video's position. Otherwise it
 * points a free-version user to the pro version and others to a purchase. GIF export must set
 * savedPath before starting ExportGifTask, which writes and shares that path.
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

final class VerifyMenuListener implements PopupMenu.OnMenuItemClickListener {

    final VerifyActivity activity;

    VerifyMenuListener(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == R.id.gird_item_menu_01) {

            if (activity.isAdFree()) {
                activity.finishWithPosition(activity.position);

            } else {

                // 機能が使えない場合は購入を案内する
                if (activity.purchaseState.isFreeVersion()) {
                    CommonFunction.showGoToProVersionDialog(activity.context, R.string.menu_add_music);

                } else {
                    CommonFunction.showPurchaseInductionDialog(activity.context,
                            R.string.menu_add_music);
                }
            }

        } else if (item.getItemId() == R.id.gird_item_menu_03) {
            File file = new File(activity.fileName);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, "#" + activity.getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            share.setType("video/mp4");
            activity.startActivity(
                    Intent.createChooser(share, activity.getString(R.string.intent_title_share)));

        } else if (item.getItemId() == R.id.gird_item_menu_04) {
            String path = activity.fileName;
            File file = new File(path);
            // The GIF goes in the movie folder with .gif appended to the full file name, so
            // clip.mp4 becomes clip.mp4.gif.
            activity.savedPath =
                    SettingsActivity.getMovieFolder(activity.context) + "/" + file.getName()
                            + ".gif";
            // ExportGifTask hides this progress layer when it finishes.
            activity.findViewById(R.id.progressBarLayer).setVisibility(View.VISIBLE);
            new ExportGifTask(activity, path).execute(new Void[0]);

        } else if (item.getItemId() == R.id.gird_item_menu_02) {
            // Delete asks for confirmation first.
            activity.showDeleteDialog(activity.position);
        }

        // Every item, matched or not, is reported as handled.
        return true;
    }
}
