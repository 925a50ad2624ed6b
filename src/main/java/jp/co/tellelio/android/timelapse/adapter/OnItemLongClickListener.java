/*
 * Receives the adapter position of a long-pressed movie row.
 */
package jp.co.tellelio.android.timelapse.adapter;

public abstract interface OnItemLongClickListener
{
  public abstract void onItemLongClick(int position);
}
