/*
 * Once the MediaPlayer is prepared, its duration in milliseconds becomes ImportActivity's trim end
 * and the seek bar's range, and the bar is enabled at position zero.
 */
package jp.co.tellelio.android.timelapse;

import android.media.MediaPlayer;

final class DurationPreparedListener implements MediaPlayer.OnPreparedListener
{
    final ImportActivity activity;

    DurationPreparedListener(ImportActivity importActivity)
    {
        this.activity = importActivity;
    }

    @Override public final void onPrepared(MediaPlayer mp)
    {
        int duration = mp.getDuration();
        this.activity.trimEnd = duration;
        this.activity.seekBar.setMax(duration);
        this.activity.seekBar.setEnabled(true);
        this.activity.seekBar.setProgress(0);
    }
}
