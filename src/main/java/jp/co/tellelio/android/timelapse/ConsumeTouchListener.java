/*
 * Swallows every touch on the view it is attached to: returning true marks each event as handled,
 * so the view does no further touch handling.
 */
package jp.co.tellelio.android.timelapse;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    ConsumeTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
