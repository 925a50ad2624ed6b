/*
 * Links a SeekBar to ImportActivity's video. While the video is not playing, each progress change
 * seeks there and refreshes the progress display. Starting a touch hides the thumbnail, and
 * releasing it pauses playback.
 */
package jp.co.tellelio.android.timelapse;

import android.view.View;
import android.widget.SeekBar;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final ImportActivity activity;
  
  SeekBarListener(ImportActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (!this.activity.videoView.isPlaying())
    {
      this.activity.videoView.seekTo(progress);
      this.activity.updatePlaybackProgress();
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
    // Hides the thumbnail so the video frame shows while dragging.
    this.activity.thumbnailView.setVisibility(View.GONE);
  }
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
    ImportActivity.pausePlayback(this.activity);
  }
}
