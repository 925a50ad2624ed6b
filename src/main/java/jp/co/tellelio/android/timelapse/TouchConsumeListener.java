/*
 * Reports every touch as handled, so the view it is attached to keeps touches from passing on to
 * views beneath it.
 */
package jp.co.tellelio.android.timelapse;

import android.view.MotionEvent;
import android.view.View;

final class TouchConsumeListener implements View.OnTouchListener {

    final PreviewActivity activity;

    TouchConsumeListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
