/*
 * Runnable that decodes a micro-size thumbnail from the video at videoPath and sends it to the
 * main thread as a ThumbnailBitmapSetter. Decoding video can be slow, so it is run off the main
 * thread, and the view is updated only by the posted setter.
 */
package jp.co.tellelio.android.timelapse;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * サムネイル取得用タスク
 */
final class VideoThumbnailLoader implements Runnable {

    final MainActivity activity;
    final String videoPath;
    final ImageView thumbView;

    VideoThumbnailLoader(MainActivity activity, String videoPath, ImageView thumbView) {
        this.activity = activity;
        this.videoPath = videoPath;
        this.thumbView = thumbView;
    }

    @Override
    public void run() {
        // Returns null if the file cannot be read as video; the null is passed on to the setter
        // unchanged.
        Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(
                videoPath,
                MediaStore.Images.Thumbnails.MICRO_KIND
        );

        // Views must be changed on the main thread, so the bitmap is handed over through
        // activity.mainHandler.
        activity.mainHandler.post(new ThumbnailBitmapSetter(this, thumbBitmap));
    }
}
