/*
 * Drives ImportActivity's encode progress bar through a chain of delayed messages and then opens
 * the preview. Message 0 or 1 advances one frame per tick up to 94 percent. Message 2 stops that
 * chain and creeps up to 100. Message 3 hides the processing layer, plays the decision sound and
 * starts PreviewActivity for a result.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.Orientation;

final class ImportHandler extends Handler
{
    final ImportActivity activity;
    /**
     * Delay between frame ticks; EncodeTask raises it to 120 ms for mode 1.
     */
    int intervalMs = 80;

    ImportHandler(ImportActivity importActivity)
    {
        this.activity = importActivity;
    }

    @Override
    public final void dispatchMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
            case 1:
                if (this.activity.progressFrames < this.activity.totalFrames)
                {
                    activity.progressFrames++;
                    // For example, 50 of 100 frames gives 0.5 × 0.94 × 100 = 47, and the last 6
                    // percent is left to message 2. Once progressFrames reaches totalFrames, the
                    // chain stops rescheduling.
                    float progress = (float) activity.progressFrames / activity.totalFrames;
                    activity.encodeProgress.setProgress((int) (progress * 0.94f * 100.0f));
                    sendEmptyMessageDelayed(1, this.intervalMs);
                }
                break;

            case 2:
                removeMessages(1);
                int current = activity.encodeProgress.getProgress();
                // Below 97 the bar gains a point every 20 ms, and from 97 to 100 every 300 ms. At
                // 100, message 3 follows 500 ms later.
                if (current < 97)
                {
                    activity.encodeProgress.setProgress(current + 1);
                    sendEmptyMessageDelayed(2, 20);
                }
                else if (current < 100)
                {
                    activity.encodeProgress.setProgress(current + 1);
                    sendEmptyMessageDelayed(2, 300);
                }
                else
                {
                    activity.encodeProgress.setProgress(100);
                    sendEmptyMessageDelayed(3, 500);
                }
                break;

            case 3:
                removeMessages(2);
                activity.findViewById(R.id.processingLayer).setVisibility(View.INVISIBLE);
                AppInfo.playSound(activity.appContext, activity.soundPool, activity.decisionSoundId);
                Orientation orientation = activity.encodeParams.orientation == 1 ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
                int recMode = activity.encodeMode != 0 ? 0 : 1;
                Intent previewIntent = new Intent().putExtra("orientation", orientation)
                    .putExtra("recMode", recMode)
                    .setClass(activity.appContext, PreviewActivity.class);
                activity.startActivityForResult(previewIntent, ImportActivity.REQUEST_PREVIEW);
                break;

            default:
                super.dispatchMessage(msg);
                break;
        }
    }
}
