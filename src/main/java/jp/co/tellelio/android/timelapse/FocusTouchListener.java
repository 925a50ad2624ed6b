/*
 * Touch listener for the preview that records every touch position in activity.touchPoint and,
 * when the finger lifts, closes the interval panel if it is open and runs autofocus at that point.
 * Autofocus is skipped while focus is locked. The stored point is shared with the focus-lock
 * long-click handler.
 */
package jp.co.tellelio.android.timelapse;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;

/**
 * フォーカス用タッチリスナー
 */
final class FocusTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    FocusTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        int rawX = (int) motionEvent.getX();
        int rawY = (int) motionEvent.getY();
        // Stored on every event, including down and move, so the point is current even if no
        // ACTION_UP follows.
        activity.touchPoint.set(rawX, rawY);

        // タッチ終了時にフォーカス
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            // インターバル設定表示中の場合、キャンセル。
            if (this.activity.findViewById(R.id.interval_layout).getVisibility() == View.VISIBLE) {
                this.activity.toggleIntervalLayer();
            }

            // フォーカスロックが有効になっていない場合のみフォーカス合わせを実施
            if (!activity.focusLocked) {
                // Skipped while focusLocked is set, so a locked focus is not replaced by autofocus.
                activity.applyFocus(
                        activity.camera,
                        Camera.Parameters.FOCUS_MODE_AUTO,
                        motionEvent.getX(),
                        motionEvent.getY()
                );
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling, such as
        // click and long-click detection, still runs.
        return false;
    }
}
