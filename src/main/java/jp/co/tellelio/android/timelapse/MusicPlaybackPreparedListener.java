/*
 * Once a chosen track is prepared, shows its seek area, sizes the seek bar to the track and resets
 * the start point to zero. It then starts music and video together and changes the button label to
 * changing music.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import jp.co.tellelio.android.timelapse.pro.R;

final class MusicPlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

    final AddMusicActivity activity;

    MusicPlaybackPreparedListener(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        activity.findViewById(R.id.bgmSeekArea).setVisibility(View.VISIBLE);
        // MediaPlayer durations are in milliseconds, so seek bar progress uses the same unit.
        activity.musicSeekBar.setMax(activity.musicPlayer.getDuration());
        activity.musicSeekBar.setProgress(0);
        // The start point and the seek bar are both reset, so playback begins at zero.
        activity.startSeconds = 0.0d;

        activity.musicPlayer.start();
        activity.videoView.start();
        activity.positionText.setText(activity.timeFormat.format(0));

        Button button = (Button) activity.findViewById(R.id.button_add_music);
        button.setText(R.string.music_change);
    }
}
