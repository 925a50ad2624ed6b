package jp.co.tellelio.android.timelapse.adapter;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppLogger;

/**
 * Runs on the adapter's executor. It builds one row's thumbnail and posts it to the handler
 * thread.
 */
final class ThumbnailLoader
  implements Runnable
{
  final MovieListAdapter adapter;
  final File file;
  final MovieViewHolder holder;
  final int position;
  final ContentResolver resolver;
  /**
   * This row's duration in ms as the retriever reports it, read here because the next row's load
   * resets the shared retriever before ThumbnailApplier runs.
   */
  String metadataDuration;
  
  ThumbnailLoader(MovieListAdapter adapter, MovieViewHolder holder, int position, File file, ContentResolver resolver)
  {
    this.adapter = adapter;
    this.holder = holder;
    this.position = position;
    this.file = file;
    this.resolver = resolver;
  }
  
  @Override
  public final void run()
  {
    MovieViewHolder targetHolder = this.holder;
    int targetPos = this.position;
    String name = this.file.getName();
    AppLogger.logDebugMessage("targetPos=" + targetPos);
    Bitmap bitmap;
    // The first row is the "add video" button
    if (targetPos == 0)
    {
      bitmap = BitmapFactory.decodeResource(this.adapter.context.getResources(), R.drawable.button_video_add);
    }
    else if (this.adapter.thumbnails[targetPos] == null)
    {
      // The result may be null, and then nothing is cached.
      bitmap = ThumbnailUtils.createVideoThumbnail(this.adapter.items.get(targetPos).path, MediaStore.Video.Thumbnails.MICRO_KIND);
      if (bitmap != null) {
        // The cache keeps its own RGB_565 copy. Later binds get a new copy each time, never the
        // cached bitmap itself.
        this.adapter.thumbnails[targetPos] = bitmap.copy(Bitmap.Config.RGB_565, false);
      }
    }
    else
    {
      bitmap = this.adapter.thumbnails[targetPos].copy(Bitmap.Config.RGB_565, false);
    }
    if (targetPos > 0)
    {
      // The duration is ThumbnailApplier's fallback when the media store has no row.
      this.adapter.retriever.setDataSource(this.adapter.items.get(targetPos).path);
      this.metadataDuration = this.adapter.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }
    this.adapter.handler.post(new ThumbnailApplier(this, name, targetPos, targetHolder, bitmap));
    // Clearing task lets the next bind of this holder start a new load.
    this.holder.task = null;
  }
}
