/*
 * Once the video is prepared, removes the thumbnail shown in its place, starts playback and resets
 * the music seek bar to zero.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;
import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;

final class AddMusicPreparedListener implements MediaPlayer.OnPreparedListener {

    final AddMusicActivity activity;

    AddMusicPreparedListener(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // GONE rather than INVISIBLE also frees the thumbnail's layout space.
        activity.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        activity.videoView.start();
        activity.musicSeekBar.setProgress(0);
    }
}
