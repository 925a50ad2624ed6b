/*
 * Drives a timed progress bar on the main screen through messages it sends to itself. Message 0
 * adds 4 to the bar and sends itself again after 150 ms, until the bar would reach 100. At that
 * point it sets 100 and sends message 1 after 400 ms. Message 1 fades the layer out over 200 and
 * hands off to ProgressFadeListener. Message 2 shows an interstitial ad.
 */
package jp.co.tellelio.android.timelapse;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AnimationHelper;

final class ProgressHandler extends Handler {
    final MainActivity activity;

    ProgressHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                MainActivity.setUiReady(this.activity, false);
                ProgressBar dummyProgress = (ProgressBar) this.activity.findViewById(R.id.dummyProgress);
                // Starting from 0, this takes 25 messages: at 96, adding 4 gives 100, which fails
                // the test, so that tick sets 100 and moves on.
                int progress = dummyProgress.getProgress() + 4;
                if (progress < 100) {
                    dummyProgress.setProgress(progress);
                    sendEmptyMessageDelayed(0, 150);
                    return;
                }
                dummyProgress.setProgress(100);
                sendEmptyMessageDelayed(1, 400);
                return;
            case 1:
                AnimationHelper.animateAlpha(this.activity.findViewById(R.id.dummyProgressLayer), 1.0f, 0.0f, 200, new ProgressFadeListener(this));
                return;
            case 2:
                this.activity.showInterstitialAd();
                return;
            default:
                return;
        }
    }
}
