/*
 * Turns a list of icon-and-text items into list rows. Each row is inflated from the layout passed
 * to the constructor, or reused when the list hands one back. Its two child views are found by tag
 * and filled from the item at that position.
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

public class IconTextArrayAdapter extends ArrayAdapter<IconTextArrayItem> {
    private int viewLayoutResourceId;
    private List<IconTextArrayItem> items;

    private LayoutInflater inflater;

    public IconTextArrayAdapter(Context context, 
                                  int viewLayoutResourceId, 
                                  List<IconTextArrayItem> items){
        super(context, viewLayoutResourceId, items);
        this.viewLayoutResourceId = viewLayoutResourceId;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row the list offers back is reused as it is. Otherwise the layout is inflated with no
        // parent, so its root layout parameters are not resolved against the list.
        final View view = (convertView != null) ? convertView : inflater.inflate(viewLayoutResourceId, null);
        final IconTextArrayItem item = items.get(position);

        // The row layout must contain an ImageView tagged "image" and a TextView tagged "text". If
        // a tag is missing, the lookup gives null and the following call throws.
        final ImageView image = (ImageView) view.findViewWithTag("image");
        image.setImageResource(item.getIconResource());

        final TextView text = (TextView) view.findViewWithTag("text");
        text.setText(item.getText());

        return view;
    }
}
