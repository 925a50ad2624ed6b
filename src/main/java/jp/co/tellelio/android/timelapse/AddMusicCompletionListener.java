/*
 * Loops the add-music preview when playback completes: any chosen music is rewound to the selected
 * start offset, then the video restarts from its beginning.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

final class AddMusicCompletionListener implements MediaPlayer.OnCompletionListener {

    final AddMusicActivity activity;

    AddMusicCompletionListener(AddMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Music is optional, so with none chosen only the video loops.
        if (activity.musicPlayer != null) {
            activity.musicPlayer.seekTo(activity.selectedOffset);
        }
        activity.videoView.seekTo(0);
        activity.videoView.start();
    }
}
