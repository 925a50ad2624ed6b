/*
 * Starts VerifyActivity's videoView once the media player is prepared, so playback begins without
 * any user action.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

final class VerifyPreparedListener implements MediaPlayer.OnPreparedListener {
	 final VerifyActivity activity;

	 VerifyPreparedListener(VerifyActivity verifyActivity) {
		 activity = verifyActivity;
	 }

    public final void onPrepared(MediaPlayer mediaPlayer)  {
        activity.videoView.start();
    }
}
