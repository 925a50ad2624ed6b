/*
 * Captures a single preview frame: it unregisters itself, stops the preview, saves the frame bytes
 * with a PreviewFrameSaveTask, restarts the preview and then tells the activity. Setting the
 * callback to null first means only this one frame is delivered for each time the callback is
 * registered.
 */
package jp.co.tellelio.android.timelapse;

import android.hardware.Camera;

import jp.co.tellelio.android.timelapse.util.AppLogger;

/**
 * フレーム保存操作リスナー
 *
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {

    final MainActivity activity;

    PreviewFrameCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        AppLogger.logDebugMessage("onPreviewTaken");

        // byte[] data配列yuv writing
        activity.camera.setPreviewCallback(null);
        activity.camera.stopPreview();

        PreviewFrameSaveTask task = new PreviewFrameSaveTask(activity);
        // Saving runs in the background task, and the preview restarts right after it is started.
        task.execute(bytes);

        activity.camera.startPreview();
        // Unlike the takePicture path, the activity is told after the preview has restarted.
        activity.onPictureCaptured();
    }
}
