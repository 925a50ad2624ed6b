/*
 * Returning true consumes every touch, so the view it is set on never handles touches itself.
 */
package jp.co.tellelio.android.timelapse;

import android.view.MotionEvent;
import android.view.View;

final class PreviewTouchBlocker implements View.OnTouchListener {
    final PreviewActivity activity;

    PreviewTouchBlocker(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
