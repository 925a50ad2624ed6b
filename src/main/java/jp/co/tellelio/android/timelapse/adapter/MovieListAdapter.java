/*
 * Feeds a RecyclerView of video files. Each bound row shows its file name at once. A
 * ThumbnailLoader then runs on a single background thread to make or reuse the row's thumbnail and
 * read its duration, and posts the result through handler. The thumbnails array, indexed by
 * position, keeps copies across rebinds, and one MediaMetadataRetriever is shared by all loads.
 * Recycling a row cancels its pending load and clears its views.
 */
package jp.co.tellelio.android.timelapse.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.tellelio.android.timelapse.media.VideoItem;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppLogger;

public class MovieListAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private static final String TAG = MovieListAdapter.class.getSimpleName();
  public OnItemClickListener listener;
  public OnItemLongClickListener longClickListener;
  /**
   * Bound to the looper of the thread that builds the adapter, so ThumbnailApplier runs there, on
   * the main thread when the adapter is built on it.
   */
  Handler handler = new Handler();
  List<VideoItem> items;
  private LayoutInflater layoutInflater;
  MediaMetadataRetriever retriever;
  /**
   * With one thread, loads run one at a time, so the shared retriever is never used by two loads
   * at once.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  Context context;
  /**
   * Cached thumbnails by position, sized to the item count at construction.
   */
  public Bitmap[] thumbnails;
  /**
   * Formats a duration in ms as a clock time; the constructor sets UTC so that zero prints as
   * 00:00:00.000, and 83500 gives 00:01:23.500.
   */
  final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
  private int timeZoneOffset;
  
  public MovieListAdapter(Context context, List<VideoItem> items)
  {
    this.context = context;
    this.items = items;
    this.thumbnails = new Bitmap[items.size()];
    this.layoutInflater = LayoutInflater.from(context);
    this.retriever = new MediaMetadataRetriever();
    this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    this.timeZoneOffset = new GregorianCalendar().getTimeZone().getRawOffset();
    AppLogger.logDebugMessage("timeZone=" + this.timeZoneOffset);
  }
  
  /**
   * Shows an epoch time in ms as a local date and minute; the format-then-parse in UTC only
   * truncates it to the whole minute, so 12:34:56.789 UTC becomes 12:34:00.000 before the local
   * format.
   */
  static String formatShotDate(long time)
  {
    SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date date = null;
    try
    {
      date = utcFormat.parse(utcFormat.format(Long.valueOf(time)));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    SimpleDateFormat localFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    localFormat.setTimeZone(TimeZone.getDefault());
    return localFormat.format(date);
  }
  
  /**
   * Ends the loader thread once the loads already queued are done, then frees the retriever on it.
   * The screen calls this when it is destroyed.
   */
  public final void release()
  {
    this.executor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          MovieListAdapter.this.retriever.release();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    });
    // shutdown lets queued tasks finish but rejects new ones, so release has to come after the
    // last bind.
    this.executor.shutdown();
  }
  
  @Override
  public final int getItemCount()
  {
    return this.items.size();
  }
  
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = this.layoutInflater.inflate(R.layout.list_item_movie, parent, false);
    return new MovieViewHolder(this, view);
  }
  
  @Override
  public final void onViewRecycled(RecyclerView.ViewHolder viewHolder)
  {
    MovieViewHolder holder = (MovieViewHolder)viewHolder;
    super.onViewRecycled(holder);
    // cancel(true) drops a load still queued and interrupts a running one; a ThumbnailApplier
    // already posted to handler still runs.
    if (holder.future != null) {
      holder.future.cancel(true);
    }
    if (holder.task != null) {
      // Clearing task lets the next bind queue a fresh load for this holder.
      holder.task = null;
    }
    if (holder.thumbnail != null)
    {
      holder.thumbnail.recycle();
      holder.thumbnail = null;
    }
    holder.thumbnailView.setImageBitmap(null);
    holder.blankView.setVisibility(View.VISIBLE);
    holder.shotDateView.setText("");
    holder.durationView.setText("");
  }
  
  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    MovieViewHolder holder = (MovieViewHolder)viewHolder;
    File file = new File(this.items.get(position).path);
    holder.nameView.setText(file.getName());
    holder.thumbnail = null;
    holder.thumbnailView.setImageBitmap(null);
    holder.blankView.setVisibility(View.VISIBLE);
    // Stays hidden until ThumbnailApplier fills in the date and duration.
    holder.informationBar.setVisibility(View.GONE);
    ContentResolver resolver = this.context.getContentResolver();
    // Only one load per holder is queued at a time; ThumbnailLoader resets task to null when it
    // finishes, and onViewRecycled does the same.
    if (holder.task == null)
    {
      holder.task = new ThumbnailLoader(this, holder, position, file, resolver);
      holder.future = this.executor.submit(holder.task);
    }
  }
}
