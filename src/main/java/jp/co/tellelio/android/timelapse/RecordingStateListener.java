/*
 * Shows the recorder's state on the camera screen. Readiness enables the record and taken-pictures
 * buttons, the frame count appears as a plain decimal number, and the elapsed time is formatted by
 * Utility.convertLong2TimeString. Each view is looked up again on every call. The callbacks touch
 * views, so they must arrive on the main thread.
 */
package jp.co.tellelio.android.timelapse;

import android.widget.TextView;

import jp.co.tellelio.android.timelapse.preview.StateListener;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.Utility;

/**
 * Shows on the camera screen whether the preview is ready, how many frames are saved and how long
 * the movie made from them will run.
 */
final class RecordingStateListener implements StateListener {

    final MainActivity activity;

    RecordingStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReadyChanged(boolean isReady) {
        // Both buttons follow the same flag, so neither can be pressed before the preview is
        // ready.
        activity.findViewById(R.id.button_rec).setEnabled(isReady);
        activity.findViewById(R.id.button_takenPic).setEnabled(isReady);
    }

    @Override
    public void onFrameCountChanged(int frameCount) {
        ((TextView) activity.findViewById(R.id.pictureTakenCount)).setText(String.valueOf(frameCount));
    }

    @Override
    public void onElapsedChanged(long elapsedTime) {
        ((TextView) activity.findViewById(R.id.recordingTime)).setText(Utility.convertLong2TimeString(elapsedTime));
    }
}
