/*
 * Handles taps on grid items. Position 0 is the import tile: ad-free users get a system picker for
 * an MP4 and others get a purchase dialog, and the tap is logged either way. At other positions, a
 * tap on the thumbnail opens the video for verification. A tap on the menu button opens a popup
 * menu that GridItemMenuListener handles.
 */
package jp.co.tellelio.android.timelapse;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import jp.co.tellelio.android.timelapse.adapter.OnItemClickListener;
import jp.co.tellelio.android.timelapse.common.CommonFunction;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.util.AppLogger;

final class VideoGridItemClickListener implements OnItemClickListener {

    final VideoGridActivity activity;

    VideoGridItemClickListener(VideoGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {

        AppLogger.logDebugMessage("pos=" + position);

        // 先頭は動画の取り込み
        if (position == 0) {

            if (activity.isAdFree()) {
                // 取り込むmp4動画を選択
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("video/mp4");
                // Before KitKat the plain GET_CONTENT request is used. From KitKat on,
                // CATEGORY_OPENABLE limits results to content that can be opened as a stream, and
                // a separate request code tells the two cases apart.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    activity.startActivityForResult(intent, VideoGridActivity.REQUEST_PICK_VIDEO);
                } else {
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    activity.startActivityForResult(intent, VideoGridActivity.REQUEST_PICK_VIDEO_OPENABLE);
                }
            } else {
                CommonFunction
                        .showPurchaseInductionDialog(this.activity.context,
                                R.string.verify_import_title);
            }

            // The import tap is logged whether or not the picker opened.
            AnalyticsTracker
                    .trackEvent((Activity) activity.context, VideoGridActivity.LOG_TAG, "Click",
                            "verify_import");
        } else {
            // サムネイルタップ
            if (view.getId() == R.id.imageView) {
                activity.executeVerify(position);
                // メニューボタンタップ
            } else if (view.getId() == R.id.item_menu) {
                // The popup is anchored on the tapped menu button so it appears beside it.
                PopupMenu popup = new PopupMenu(activity.context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.grid_item_menu, popup.getMenu());
                popup.show();
                // Setting the listener after show still works, because no item can be chosen
                // before this line runs on the UI thread.
                popup.setOnMenuItemClickListener(new GridItemMenuListener(this, position));
            }
        }
    }
}
