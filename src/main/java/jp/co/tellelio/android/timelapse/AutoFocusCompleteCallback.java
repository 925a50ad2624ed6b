package jp.co.tellelio.android.timelapse;

import android.hardware.Camera;

import jp.co.tellelio.android.timelapse.util.AppLogger;

/**
 * Auto Focusの終了時に呼び出されるリスナー
 *
 */
final class AutoFocusCompleteCallback implements Camera.AutoFocusCallback {

    final MainActivity activity;

    /**
     * Receives the camera's autofocus result, logs whether focusing succeeded, and then notifies
     * the activity.
     */
    AutoFocusCompleteCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        AppLogger.logDebugMessage("onAutoFocus " + success);

        // Called whether success is true or false.
        activity.onFocusComplete();
    }
}
