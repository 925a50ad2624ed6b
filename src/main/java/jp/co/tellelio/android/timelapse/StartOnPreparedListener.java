/*
 * Starts SplashActivity's videoView as soon as the media player reports it is prepared.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

final class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {
	 final SplashActivity activity;
	 
	 StartOnPreparedListener(SplashActivity splashActivity) {
		 activity = splashActivity;
	 }

    public final void onPrepared(MediaPlayer mediaPlayer) {
        activity.videoView.start();
    }
}
