/*
 * Turns the quality seek bar into the frame stride used for preview and export. Dragging only
 * records the snapped step in the shared progressValue. On release the bar moves to that step,
 * seekValue is set from it, the preview restarts from its first frame, and the reverse setting is
 * reapplied so the new stride takes effect.
 */
package jp.co.tellelio.android.timelapse;

import android.widget.SeekBar;

final class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {

    final PreviewActivity activity;
    final SeekBar seekBar;

    QualitySeekListener(PreviewActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    // Snaps the user's position to steps of 20.
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (progress > 90) {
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
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.seekBar.setProgress(this.activity.progressValue);
        // Each step of 20 adds 2 to seekValue, from 2 at 0 up to 12 at 100. ImageCopyTask and
        // VideoEncodeTask use half of it as the stride, so 100 keeps every sixth frame.
        switch (this.activity.progressValue) {
            case 0:
                this.activity.seekValue = 2;
                break;
            case 20:
                this.activity.seekValue = 4;
                break;
            case 40:
                this.activity.seekValue = 6;
                break;
            case 60:
                this.activity.seekValue = 8;
                break;
            case 80:
                this.activity.seekValue = 10;
                break;
            case 100:
                this.activity.seekValue = 12;
                break;
            // Any value off the steps falls back to 2, which keeps every frame.
            default:
                this.activity.seekValue = 2;
                break;
        }
        if (this.activity.previewView != null) {
            this.activity.previewView.frameIndex = 0;
        }
        this.activity.applyReversePlayback(this.activity.reverseMode);
    }
}
