/*
 * Animates AddMusicActivity's encode progress bar through timed, self-posted messages and then
 * ends the encode screen. It reads and writes the activity's encodeProgressValue, progressStep and
 * encodeProgress, so it must run on the UI thread that owns those views. Ticks raise the bar every
 * 180 ms; message 2 cancels the ticks and counts up to 100, and message 3 finishes.
 */
package jp.co.tellelio.android.timelapse;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;

/**
 * Drives the encode progress bar and the end of the encode on the Handler's thread. The messages
 * are 0/1 tick, 2 finish, 3 done.
 */
final class EncodeProgressHandler
  extends Handler
{
  final AddMusicActivity activity;
  
  EncodeProgressHandler(AddMusicActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Overriding dispatchMessage rather than handleMessage means that any Runnable or Callback set
   * on messages 0 to 3 is ignored.
   */
  @Override
  public final void dispatchMessage(Message message)
  {
    // Anything other than 0 to 3 goes to the normal Handler dispatch.
    switch (message.what)
    {
    default: 
      super.dispatchMessage(message);
      return;
    case 0: 
    case 1: 
      // Ticking stops on its own at 97. The last steps are left to message 2.
      if (this.activity.encodeProgressValue < 97.0D)
      {
        this.activity.encodeProgressValue += this.activity.progressStep;
        // The bar takes the truncated value. With progressStep 2.5, for example, it shows 2, 5, 7
        // and so on, and ticking stops after the 39th tick at 97.5.
        this.activity.encodeProgress.setProgress((int)this.activity.encodeProgressValue);
        sendEmptyMessageDelayed(1, 180L);
      }
      return;
    case 2: 
      // Removing pending ticks stops message 1 from moving the bar while it counts up.
      removeMessages(1);
      int progress = this.activity.encodeProgress.getProgress();
      // Fast at first, 1 per 5 ms up to 97, then 1 per 300 ms to 100. Done is posted 500 ms after
      // 100.
      if (progress < 97)
      {
        this.activity.encodeProgress.setProgress(progress + 1);
        sendEmptyMessageDelayed(2, 5L);
        return;
      }
      if (progress < 100)
      {
        this.activity.encodeProgress.setProgress(progress + 1);
        sendEmptyMessageDelayed(2, 300L);
        return;
      }
      // Starting from 60, message 2 takes 37 steps of 5 ms to reach 97, then 3 steps of 300 ms to
      // reach 100, and done follows 500 ms later.
      this.activity.encodeProgress.setProgress(100);
      sendEmptyMessageDelayed(3, 500L);
      return;
    case 3: 
      // Hides the overlay, re-enables the screen, plays the decision sound and passes on the
      // output path.
      removeMessages(2);
      this.activity.findViewById(R.id.processingLayer).setVisibility(View.GONE);
      this.activity.setControlsEnabled(true);
      AppInfo.playSound(this.activity.context, this.activity.soundPool, this.activity.decisionSoundId);
      AddMusicActivity.startVerifyActivity(this.activity, this.activity.encodedMoviePath);
      return;
    }
  }
}
