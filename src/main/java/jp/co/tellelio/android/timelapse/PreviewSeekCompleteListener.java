/*
 * Resumes the preview after a seek. The frame index goes back to 0, playbackState to 1 and
 * startTime to the player's position converted by AppInfo.toSeconds, all before start is called.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

import jp.co.tellelio.android.timelapse.util.AppInfo;

final class PreviewSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final PreviewActivity activity;

    PreviewSeekCompleteListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        this.activity.previewView.frameIndex = 0;
        this.activity.playbackState = 1;
        this.activity.startTime = AppInfo.toSeconds(this.activity.mediaPlayer.getCurrentPosition());
        this.activity.mediaPlayer.start();
    }
}
