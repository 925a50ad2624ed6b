/*
 * Drives the arc progress of PreviewActivity with delayed messages. Messages with what 0 and 1
 * creep toward 94 percent, one step per counted frame. Message 2 ramps the bar to 100 and then
 * schedules 3, which hides the processing layer, plays the decision sound and opens VerifyActivity
 * with moviePath.
 */
package jp.co.tellelio.android.timelapse;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;

@SuppressLint("HandlerLeak")
final class PreviewHandler extends Handler {
    final PreviewActivity activity;

    PreviewHandler(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    public final void dispatchMessage(Message message) {
        switch(message.what)  {
        default:
            super.dispatchMessage(message);
            break;

        case 1:
        case 0:
            // Stops rescheduling once pendingCount reaches frameCount. Example: 25 of 50 gives 0.5
            // times 0.94, so progress is 47.
            if(activity.pendingCount < activity.frameCount) {
                activity.pendingCount = 1 + activity.pendingCount;
                float percentage = (float) activity.pendingCount / (float) activity.frameCount;
                activity.arcProgress.setProgress((int) (100F * (percentage * 0.94F)));
                sendEmptyMessageDelayed(1, activity.durationMillis);
            }
            break;

        case 3:
            removeMessages(2);
            activity.findViewById(R.id.processingLayer).setVisibility(View.INVISIBLE);
            AppInfo.playSound(activity.appContext, activity.soundPool, activity.decisionSoundId);
            activity.startVerifyActivity(activity.moviePath);
            break;

        case 2:
            // Cancels the frame-driven ticks so they stop overwriting the ramp.
            removeMessages(1);
            int pos = activity.arcProgress.getProgress();
            // Steps by 1 every 20 ms up to 97, then every 300 ms up to 100, then sends message 3
            // after 500 ms.
            if(pos < 97) {
                activity.arcProgress.setProgress(1 + pos);
                sendEmptyMessageDelayed(2, 20L);
            } else if(pos < 100) {
    			activity.arcProgress.setProgress(1 + pos);
            	sendEmptyMessageDelayed(2, 300L);
            } else {
    			activity.arcProgress.setProgress(100);
    			sendEmptyMessageDelayed(3, 500L);
            }
            break;
        }
    }
}
