/*
 * Refreshes the playback progress, then reschedules progressUpdater for the next 500 ms boundary;
 * for example, position 1320 waits 180 ms.
 */
package jp.co.tellelio.android.timelapse;

final class PositionUpdater
  implements Runnable
{
  final ImportActivity activity;
  
  PositionUpdater(ImportActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    int position = this.activity.updatePlaybackProgress();
    this.activity.handler.postDelayed(this.activity.progressUpdater, 500 - position % 500);
  }
}
