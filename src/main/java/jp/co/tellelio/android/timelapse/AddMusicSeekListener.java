package jp.co.tellelio.android.timelapse;

import android.widget.SeekBar;

final class AddMusicSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AddMusicActivity activity;

    AddMusicSeekListener(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label, so programmatic setProgress calls leave it alone.
        if (fromUser) {
            this.activity.positionText.post(new ProgressTextRunnable(this, progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (this.activity.musicPlayer != null) {
            this.activity.musicPlayer.pause();
        }
    }

    /**
     * The offset is saved even without a player. With a player, MusicSeekCompleteListener sets
     * startSeconds once the seek has finished. Playback is not resumed here.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.activity.selectedOffset = seekBar.getProgress();
        if (this.activity.musicPlayer != null) {
            this.activity.musicPlayer.seekTo(this.activity.selectedOffset);
        }
    }
}
