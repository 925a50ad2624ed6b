/*
 * Holds one row's drawable resource id and label for ImageTextAdapter.
 */
package jp.co.tellelio.android.timelapse.adapter;

public final class ImageTextItem
{
  int imageResId;
  String text;
  
  public ImageTextItem(int imageResId, String text)
  {
    this.imageResId = imageResId;
    this.text = text;
  }
}
