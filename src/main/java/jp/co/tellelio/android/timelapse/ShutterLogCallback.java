/*
 * Shutter callback that only writes a debug log line when the camera fires the shutter during
 * takePicture.
 */
package jp.co.tellelio.android.timelapse;

import android.hardware.Camera;

import jp.co.tellelio.android.timelapse.util.AppLogger;

/**
 * シャッター音のログ出力用リスナー
 *
 */
final class ShutterLogCallback implements Camera.ShutterCallback {

    final MainActivity activity;
    ShutterLogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShutter() {
        AppLogger.logDebugMessage("onShutter");
    }
}
