/*
 * Lets the user scrub the preview music. Touching pauses the player and sets playbackState to 0,
 * dragging posts label updates, and release seeks to the chosen millisecond.
 */
package jp.co.tellelio.android.timelapse;

import android.widget.SeekBar;

final class PreviewSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PreviewActivity activity;

    PreviewSeekBarListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls are skipped, so only the user's drags change the label.
        if (fromUser) {
            this.activity.musicPositionView.post(new SeekTimeUpdater(this, progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.playbackState = 0;
        if (this.activity.mediaPlayer != null) {
            this.activity.mediaPlayer.pause();
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (this.activity.mediaPlayer != null) {
            // Playback is not restarted here; PreviewSeekCompleteListener.onSeekComplete calls
            // start.
            this.activity.mediaPlayer.seekTo(seekBar.getProgress());
        }
    }
}
