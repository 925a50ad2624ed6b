/*
 * Camera callback for a finished takePicture: it hands the image bytes to a PreviewFrameSaveTask,
 * tells the activity a picture was captured, and restarts the preview. The restart is needed
 * because the camera stops the preview when it takes a picture.
 */
package jp.co.tellelio.android.timelapse;

import android.hardware.Camera;

import jp.co.tellelio.android.timelapse.util.AppLogger;

/**
 * 画像の保存操作リスナー
 *
 */
final class PictureTakenCallback implements Camera.PictureCallback {

    final MainActivity activity;

    PictureTakenCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        AppLogger.logDebugMessage("onPictureTaken");
        PreviewFrameSaveTask task = new PreviewFrameSaveTask(activity);
        // The save runs on the AsyncTask's background thread, so this callback returns without
        // waiting for the file write.
        task.execute(bytes);
        activity.onPictureCaptured();
        // Without this call the preview would stay frozen after the shot.
        activity.camera.startPreview();
    }
}
