/*
 * Shows MusicItem rows with a title, a description and a picture. Row 0 gets a mute icon, the last
 * row a storage icon, and any other row the artwork decoded from its imagePath. Rows are reused
 * when the list supplies them, so every branch sets the picture.
 */
package jp.co.tellelio.android.timelapse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.tellelio.android.timelapse.media.MusicItem;
import jp.co.tellelio.android.timelapse.pro.R;

public class MusicListAdapter
  extends ArrayAdapter
{
  private final String TAG = MusicListAdapter.class.getSimpleName();
  private Context context;
  private List items;
  private LayoutInflater mInflater;
  
  public MusicListAdapter(Context context, List items)
  {
    super(context, R.layout.list_item_music, items);
    this.context = context;
    this.items = items;
    this.mInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    MusicItem item = (MusicItem)this.items.get(position);
    if (convertView == null) {
      // Inflated without a parent, so the layout root's layout parameters are ignored.
      convertView = this.mInflater.inflate(R.layout.list_item_music, null);
    }
    ((TextView)convertView.findViewById(R.id.musicTitle)).setText(item.title);
    ((TextView)convertView.findViewById(R.id.musicArtist)).setText(item.description);
    ImageView thumbnailView = (ImageView)convertView.findViewById(R.id.musicThumbnail);
    // The first row is the mute entry, the last one picks music from storage
    if (position == 0)
    {
      thumbnailView.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.music_mute));
    }
    else if (position == this.items.size() - 1)
    {
      thumbnailView.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.music_strage));
    }
    else
    {
      // decodeFile returns null when the file is missing or cannot be decoded.
      Bitmap artwork = BitmapFactory.decodeFile(item.imagePath);
      if (artwork != null) {
        thumbnailView.setImageBitmap(artwork);
      } else {
        // A recycled row must not keep the artwork of the track it showed before.
        thumbnailView.setImageDrawable(null);
      }
    }
    return convertView;
  }
}
