/*
 * Receives the tapped view and the row's adapter position from MovieViewHolder.
 */
package jp.co.tellelio.android.timelapse.adapter;

import android.view.View;

public abstract interface OnItemClickListener
{
  public abstract void onItemClick(View view, int position);
}
