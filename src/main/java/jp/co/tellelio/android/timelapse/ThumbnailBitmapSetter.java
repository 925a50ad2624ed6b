/*
 * Runnable that puts a loader's finished video thumbnail into its ImageView and plays the
 * thumbnail-set animation. VideoThumbnailLoader posts it to the main handler, so the view changes
 * happen on the main thread.
 */
package jp.co.tellelio.android.timelapse;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.tellelio.android.timelapse.pro.R;

/**
 *
 * 作成されたビットマップをメインスレッドでViewに設定するためのクラス
 */
final class ThumbnailBitmapSetter implements Runnable {

    final VideoThumbnailLoader loader;
    final Bitmap bitmap;

    ThumbnailBitmapSetter(VideoThumbnailLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        final Animation anim = AnimationUtils.loadAnimation(loader.activity.context, R.anim.anim_main_thumbnail_set);

        // createVideoThumbnail returns null when it cannot make a thumbnail; setImageBitmap(null)
        // then clears the image.
        loader.thumbView.setImageBitmap(bitmap);
        // The animation runs on the thumbnail view found by id, which may differ from
        // loader.thumbView.
        loader.activity.findViewById(R.id.thumbnail).startAnimation(anim);

    }
}
