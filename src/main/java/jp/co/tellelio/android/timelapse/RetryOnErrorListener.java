/*
 * On any splash video error, reschedules nextScreenTask 100 ms ahead after removing any pending
 * copy, so only one is queued. Returning true keeps the completion listener from firing.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

final class RetryOnErrorListener implements MediaPlayer.OnErrorListener {
	 final SplashActivity activity;
	 
	 RetryOnErrorListener(SplashActivity splashActivity) {
		 activity = splashActivity;
	 }

    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        activity.handler.removeCallbacks(activity.nextScreenTask);
        activity.handler.postDelayed(activity.nextScreenTask, 100L);
        return true;
    }
}
