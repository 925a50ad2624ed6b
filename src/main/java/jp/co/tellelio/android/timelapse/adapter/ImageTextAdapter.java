/*
 * Binds a list of ImageTextItem objects to rows inflated from one layout resource. It fills the
 * child tagged "image" with the item's drawable and the child tagged "text" with its label. A row
 * passed in for reuse is filled again rather than inflated anew.
 */
package jp.co.tellelio.android.timelapse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class ImageTextAdapter
  extends ArrayAdapter
{
  private int layoutResId;
  private List items;
  private LayoutInflater layoutInflater;
  
  public ImageTextAdapter(Context context, int layoutResId, List items)
  {
    super(context, layoutResId, items);
    this.layoutResId = layoutResId;
    this.items = items;
    this.layoutInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      // Inflated without a parent, so the layout root's layout parameters are not applied.
      convertView = this.layoutInflater.inflate(this.layoutResId, null);
    }
    ImageTextItem item = (ImageTextItem)this.items.get(position);
    ((ImageView)convertView.findViewWithTag("image")).setImageResource(item.imageResId);
    ((TextView)convertView.findViewWithTag("text")).setText(item.text);
    return convertView;
  }
}
