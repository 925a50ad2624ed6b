/*
 * Runnable that sets the folder drawable on thumbView and plays the thumbnail-set animation on the
 * view with id thumbnail. Because it changes views, it has to run on the main thread, for example
 * through a Handler post.
 */
package jp.co.tellelio.android.timelapse;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.tellelio.android.timelapse.pro.R;

/**
 * 保存先フォルダ用のサムネイルをViewに設定するためのクラス
 */
final class FolderThumbnailSetter implements Runnable {

    final MainActivity activity;
    final ImageView thumbView;

    FolderThumbnailSetter(MainActivity activity, ImageView thumbView) {
        this.activity = activity;
        this.thumbView = thumbView;
    }

    @Override
    public void run() {
        Animation anim = AnimationUtils.loadAnimation(activity.context, R.anim.anim_main_thumbnail_set);
        thumbView.setImageResource(R.drawable.thumbnail_folder);
        activity.findViewById(R.id.thumbnail).startAnimation(anim);
    }
}
