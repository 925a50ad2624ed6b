/*
 * Loops VerifyActivity's video by seeking back to the start and playing again whenever playback
 * completes.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

final class VerifyCompletionListener implements MediaPlayer.OnCompletionListener {
	 final VerifyActivity activity;
	 
	 VerifyCompletionListener(VerifyActivity verifyActivity) {
		 activity = verifyActivity;
	 }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        activity.videoView.seekTo(0);
        activity.videoView.start();
    }
}
