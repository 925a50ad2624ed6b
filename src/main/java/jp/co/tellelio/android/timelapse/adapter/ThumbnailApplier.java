/*
 * Runs on the adapter's handler thread after a ThumbnailLoader finishes, and fills one
 * MovieViewHolder. It looks up the video by display name in the media store to get its duration
 * and date added. It then shows a shot date, a duration and the loaded thumbnail, and for every
 * row except 0 it shows the information bar.
 */
package jp.co.tellelio.android.timelapse.adapter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import jp.co.tellelio.android.timelapse.util.AppLogger;

final class ThumbnailApplier
  implements Runnable
{
  final ThumbnailLoader loader;
  final String name;
  final int position;
  final MovieViewHolder holder;
  final Bitmap thumbnail;
  
  ThumbnailApplier(ThumbnailLoader loader, String name, int position, MovieViewHolder holder, Bitmap thumbnail)
  {
    this.loader = loader;
    this.name = name;
    this.position = position;
    this.holder = holder;
    this.thumbnail = thumbnail;
  }
  
  @Override
  public final void run()
  {
    String[] projection = { "_id", "_data", "duration", "date_added" };
    String[] selectionArgs = { this.name };
    // The match is on display name only, so videos sharing a file name take the first row
    // returned.
    Cursor cursor = this.loader.resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_display_name=?", selectionArgs, null);
    long duration;
    long dateAdded;
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      duration = cursor.getLong(cursor.getColumnIndex("duration"));
      // date_added is in seconds, so multiplying by 1000 gives ms: 1500000000 becomes
      // 1500000000000.
      dateAdded = cursor.getLong(cursor.getColumnIndex("date_added")) * 1000L;
      cursor.close();
    }
    else
    {
      if (cursor != null) {
        cursor.close();
      }
      // Zero makes both fallbacks below apply.
      dateAdded = 0L;
      duration = 0L;
    }
    // Fall back to the file's modification time when the media store has no date
    long shotDate = dateAdded <= 0L ? new File(this.loader.adapter.items.get(this.position).path).lastModified() : dateAdded;
    this.holder.shotDateView.setText(MovieListAdapter.formatShotDate(shotDate));
    if (duration > 0L)
    {
      this.holder.durationView.setText(this.loader.adapter.timeFormat.format(Long.valueOf(duration)));
    }
    else
    {
      // A retriever string such as "83500" formats as 00:01:23.500; when it is null as well, the
      // duration view keeps its text.
      String metadataDuration = this.loader.metadataDuration;
      if (metadataDuration != null) {
        this.holder.durationView.setText(this.loader.adapter.timeFormat.format(Long.valueOf(Long.parseLong(metadataDuration))));
      }
    }
    this.holder.thumbnail = null;
    this.holder.thumbnailView.setImageBitmap(this.thumbnail);
    AppLogger.logDebugMessage("targetPos=" + this.position);
    if (this.position == 0)
    {
      // Row 0 keeps blankView visible and shows no information bar.
      this.holder.informationBar.setVisibility(View.GONE);
    }
    else
    {
      // INVISIBLE, so the placeholder keeps its space in the layout.
      this.holder.blankView.setVisibility(View.INVISIBLE);
      this.holder.informationBar.setVisibility(View.VISIBLE);
    }
  }
}
