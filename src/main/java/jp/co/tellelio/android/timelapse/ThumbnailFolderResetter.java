/*
 * Runnable that resets the save-location thumbnail to the folder drawable and animates the view
 * with id thumbnail. It changes views, so it has to run on the main thread, for example through a
 * Handler post.
 */
package jp.co.tellelio.android.timelapse;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.tellelio.android.timelapse.pro.R;

/**
 * 保存先ボタンのサムネイルをフォルダにリセットするRunnnable
 */
final class ThumbnailFolderResetter implements Runnable {

    final MainActivity activity;
    final ImageView thumbView;

    ThumbnailFolderResetter(MainActivity activity, ImageView thumbView) {
        this.activity = activity;
        this.thumbView = thumbView;
    }

    @Override
    public void run() {
        final Animation anim = AnimationUtils.loadAnimation(activity.context, R.anim.anim_main_thumbnail_set);
        // The folder image is set before the animation starts, so the animation plays on the reset
        // image.
        thumbView.setImageResource(R.drawable.thumbnail_folder);
        activity.findViewById(R.id.thumbnail).startAnimation(anim);
    }
}
