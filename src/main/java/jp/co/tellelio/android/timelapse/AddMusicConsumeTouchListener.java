/*
 * Consumes every touch on the view it is attached to, so no touch reaches anything behind it.
 */
package jp.co.tellelio.android.timelapse;

import android.view.MotionEvent;
import android.view.View;

final class AddMusicConsumeTouchListener implements View.OnTouchListener {

    final AddMusicActivity activity;

    AddMusicConsumeTouchListener(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returning true marks the event as handled.
        return true;
    }
}
