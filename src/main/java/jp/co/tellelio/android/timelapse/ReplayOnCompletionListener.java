/*
 * Loops the splash video: when playback completes, SplashActivity's videoView is rewound to the
 * start and played again.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

final class ReplayOnCompletionListener implements MediaPlayer.OnCompletionListener {
	 final SplashActivity activity;
	 
	 ReplayOnCompletionListener(SplashActivity splashActivity) {
		 activity = splashActivity;
	 }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        activity.videoView.seekTo(0);
        activity.videoView.start();
    }
}
