/*
 * When the music finishes, rewinds the video to its start and sets the music seek bar back to the
 * selected offset, ready for the next play.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

final class MusicPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final AddMusicActivity activity;

    MusicPlaybackCompletionListener(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.videoView.seekTo(0);
        activity.musicSeekBar.setProgress(activity.selectedOffset);
    }
}
