/*
 * Holds the views of one movie row and passes taps to the adapter's listeners. A tap on the
 * thumbnail or the menu button calls listener.onItemClick with that view, and a long press on the
 * thumbnail calls longClickListener. The holder also carries the row's load state: the queued
 * task, its future and the bitmap. MovieListAdapter and the thumbnail classes read and reset
 * these.
 */
package jp.co.tellelio.android.timelapse.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Future;

import jp.co.tellelio.android.timelapse.pro.R;

public final class MovieViewHolder
  extends RecyclerView.ViewHolder
  implements View.OnClickListener, View.OnLongClickListener
{
  final MovieListAdapter adapter;
  ImageView blankView;
  private ImageView checkMarkView;
  /**
   * This is the handle from the adapter's executor, used to cancel the load when the row is
   * recycled.
   */
  Future future;
  LinearLayout informationBar;
  TextView nameView;
  private View rootView;
  TextView shotDateView;
  TextView durationView;
  Bitmap thumbnail;
  ImageView thumbnailView;
  /**
   * Set when a load is queued; it is null again once the load finishes or the row is recycled.
   */
  Runnable task;
  
  public MovieViewHolder(MovieListAdapter adapter, View itemView)
  {
    super(itemView);
    this.adapter = adapter;
    this.rootView = itemView;
    this.thumbnailView = ((ImageView)itemView.findViewById(R.id.imageView));
    this.nameView = ((TextView)itemView.findViewById(R.id.textView));
    this.shotDateView = ((TextView)itemView.findViewById(R.id.item_shotDate));
    this.durationView = ((TextView)itemView.findViewById(R.id.item_duration));
    this.informationBar = ((LinearLayout)itemView.findViewById(R.id.informationBar));
    this.blankView = ((ImageView)itemView.findViewById(R.id.blanck));
    this.checkMarkView = ((ImageView)itemView.findViewById(R.id.checkMark));
    this.thumbnailView.setOnClickListener(this);
    this.thumbnailView.setOnLongClickListener(this);
    ImageButton menuButton = (ImageButton)itemView.findViewById(R.id.item_menu);
    menuButton.setOnClickListener(this);
  }
  
  @Override
  public final void onClick(View view)
  {
    if (this.adapter.listener != null) {
      // The view tells the listener whether the thumbnail or the menu button was tapped, and
      // where the item is.
      this.adapter.listener.onItemClick(view, getAdapterPosition());
    }
  }
  
  @Override
  public final boolean onLongClick(View view)
  {
    if (this.adapter.longClickListener != null) {
      this.adapter.longClickListener.onItemLongClick(getAdapterPosition());
      // Consumed, so the click does not fire as well when the touch ends.
      return true;
    }
    return false;
  }
}
