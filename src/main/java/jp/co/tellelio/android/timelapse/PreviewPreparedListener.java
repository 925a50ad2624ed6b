/*
 * Starts preview playback once the media player is prepared. It resets the frame index and start
 * time to zero, sets playbackState to 1, sizes the seek bar to the duration, shows position 0 and
 * relabels the add-music button.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;
import android.widget.Button;

import jp.co.tellelio.android.timelapse.pro.R;

final class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
    final PreviewActivity activity;

    PreviewPreparedListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.activity.previewView.frameIndex = 0;
        this.activity.playbackState = 1;
        // The duration is in milliseconds, so seek bar progress and the later seekTo use the same
        // unit.
        this.activity.musicSeekBar.setMax(this.activity.mediaPlayer.getDuration());
        this.activity.musicSeekBar.setProgress(0);
        this.activity.mediaPlayer.start();
        this.activity.startTime = 0.0;
        this.activity.musicPositionView.setText(this.activity.timeFormat.format(Integer.valueOf(0)));
        ((Button) this.activity.findViewById(R.id.button_add_music)).setText(R.string.music_change);
    }
}
