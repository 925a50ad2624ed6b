/*
 * Maps the frame-rate seek bar onto six fixed steps. While the user drags, each position is
 * snapped to a step value in the activity's shared progressValue, and a new TimingBuffer is built
 * for that step's fps. On release the bar jumps to the snapped step. The top step also saves the
 * current fps as the custom value and opens the fps editor dialog.
 */
package jp.co.tellelio.android.timelapse;

import android.widget.SeekBar;

import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;
import jp.co.tellelio.android.timelapse.util.TimingBuffer;

final class FpsSeekListener implements SeekBar.OnSeekBarChangeListener {

    final PreviewActivity activity;
    final SeekBar seekBar;

    FpsSeekListener(PreviewActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int fps;
            // Thresholds sit midway between steps of 20. Progress 75 snaps to 80 and 20 fps;
            // progress 95 snaps to 100 and the saved custom rate, which defaults to 25.
            if (progress > 90) {
                this.activity.progressValue = 100;
                fps = PreferenceHelper.getInt(this.activity.appContext, "fpsAny", 25);
            } else if (progress > 70) {
                this.activity.progressValue = 80;
                fps = 20;
            } else if (progress > 50) {
                this.activity.progressValue = 60;
                fps = 15;
            } else if (progress > 30) {
                this.activity.progressValue = 40;
                fps = 10;
            } else if (progress > 10) {
                this.activity.progressValue = 20;
                fps = 5;
            } else {
                this.activity.progressValue = 0;
                fps = 2;
            }
            AppLogger.logDebugMessage("fps=" + fps);
            this.activity.fpsSetting = new TimingBuffer(fps);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (progress > 90) {
            // Stores fpsSetting.size back under "fpsAny", the same key the top step reads while
            // dragging.
            PreferenceHelper.putInt(this.activity.appContext, "fpsAny", this.activity.fpsSetting.size);
            this.activity.progressValue = 100;
        } else if (progress > 70) {
            this.activity.progressValue = 80;
        } else if (progress > 50) {
            this.activity.progressValue = 60;
        } else if (progress > 30) {
            this.activity.progressValue = 40;
        } else if (progress > 10) {
            this.activity.progressValue = 20;
        } else {
            this.activity.progressValue = 0;
        }
        // The step is recomputed from the final position rather than taken from the drag callback.
        // The bar is then moved onto that step, so it never rests between steps.
        this.seekBar.setProgress(this.activity.progressValue);
        // The top step lets the user enter a custom frame rate.
        if (this.activity.progressValue == 100) {
            this.activity.displayDialog(PreviewDialogState.EDIT_FPS_INFO);
        }
    }
}
