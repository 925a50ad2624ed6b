/*
 * Builds a full-screen-kind thumbnail from AddMusicActivity's source video and shows it in the
 * thumbnail view.
 */
package jp.co.tellelio.android.timelapse;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import jp.co.tellelio.android.timelapse.pro.R;

// 動画からサムネイルを作成する
final class ThumbnailLoader implements Runnable
{
    final AddMusicActivity activity;

    ThumbnailLoader(AddMusicActivity addMusicActivity)
    {
        this.activity = addMusicActivity;
    }

    @Override public final void run()
    {
        // createVideoThumbnail returns null when the video cannot be decoded, which leaves the
        // view empty. Setting the image requires the main thread.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(this.activity.sourceFilename, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        ImageView imageView = (ImageView) this.activity.findViewById(R.id.thumbnail);
        imageView.setImageBitmap(thumbnail);
    }
}
