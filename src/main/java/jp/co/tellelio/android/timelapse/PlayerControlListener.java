/*
 * Turns trim-bar events into ImportActivity playback actions. Dragging the playhead seeks there
 * and saves the position. Moving a trim handle seeks and stores the new trimStart and trimEnd.
 * Finishing a trim restarts playback from trimStart. Releasing the bar hides the thumbnail and
 * pauses playback.
 */
package jp.co.tellelio.android.timelapse;

import android.view.View;

import jp.co.tellelio.android.timelapse.widget.TrimBarListener;

final class PlayerControlListener
  implements TrimBarListener
{
  final ImportActivity activity;
  
  PlayerControlListener(ImportActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onTrackingStopped()
  {
    this.activity.thumbnailView.setVisibility(View.GONE);
    ImportActivity.pausePlayback(this.activity);
  }
  
  @Override
  public final void onPositionChanged(int position)
  {
    this.activity.videoView.seekTo(position);
    ImportActivity.saveCurrentPosition(this.activity);
    this.activity.updatePlaybackProgress();
  }
  
  @Override
  public final void onTrimChanged(int position, int trimStart, int trimEnd)
  {
    this.activity.videoView.seekTo(position);
    this.activity.trimStart = trimStart;
    this.activity.trimEnd = trimEnd;
    this.activity.updatePlaybackProgress();
  }
  
  @Override
  public final void onTrimFinished()
  {
    this.activity.videoView.seekTo(this.activity.trimStart);
    ImportActivity.startPlayback(this.activity);
  }
}
