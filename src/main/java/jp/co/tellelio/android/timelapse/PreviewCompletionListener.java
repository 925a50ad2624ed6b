/*
 * Completion callback for the preview player with an empty body, so reaching the end of playback
 * triggers nothing further.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

final class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {
    final PreviewActivity activity;

    PreviewCompletionListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
    }
}
