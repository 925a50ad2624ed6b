/*
 * Consumes every touch on its view by returning true, so the view's own touch handling and clicks
 * never run.
 */
package jp.co.tellelio.android.timelapse;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlockListener
  implements View.OnTouchListener
{
  final ImportActivity activity;
  
  TouchBlockListener(ImportActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    return true;
  }
}
