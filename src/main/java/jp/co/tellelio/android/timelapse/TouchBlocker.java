/*
 * Returns true for every touch, so the view it is attached to handles no touches itself.
 */
package jp.co.tellelio.android.timelapse;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {
    final MainActivity activity;

    TouchBlocker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
