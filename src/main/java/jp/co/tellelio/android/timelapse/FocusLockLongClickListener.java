/*
 * Long-pressing the focus-lock label toggles activity.focusLocked and swaps the label's colour and
 * background to match. Locking fixes focus at activity.touchPoint, the last position recorded by
 * the preview touch listener. Unlocking changes only the flag and the look; the focus mode is left
 * as it is until the next tap applies autofocus.
 */
package jp.co.tellelio.android.timelapse;

import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import jp.co.tellelio.android.timelapse.pro.R;

/**
 * フォーカスロックボタンのLongClickリスナー
 * フォーカスロックボタンを長押しすると発火する。
 */
final class FocusLockLongClickListener implements View.OnLongClickListener {

    final MainActivity activity;

    FocusLockLongClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onLongClick(View view) {
        final TextView fb = (TextView) activity.findViewById(R.id.focusLock);
        if (activity.focusLocked) {
            activity.focusLocked = false;
            fb.setTextColor(Color.parseColor("#88ffffff"));
            fb.setBackgroundResource(R.drawable.focus_lock_text_bg_off);
        } else {
            activity.focusLocked = true;
            // Uses the stored touch point, not this view's position, because a long press on the
            // label carries no preview coordinates.
            activity.applyFocus(
                    activity.camera,
                    Camera.Parameters.FOCUS_MODE_FIXED,
                    activity.touchPoint.x,
                    activity.touchPoint.y
            );
            fb.setTextColor(Color.parseColor("#000000"));
            fb.setBackgroundResource(R.drawable.focus_lock_text_bg_on);
        }
        // Returning true consumes the long click, so no ordinary click is delivered after it.
        return true;
    }
}
