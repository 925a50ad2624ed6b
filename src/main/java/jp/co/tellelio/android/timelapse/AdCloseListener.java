package jp.co.tellelio.android.timelapse;

import com.google.android.gms.ads.AdListener;

final class AdCloseListener extends AdListener {
    final MainActivity activity;

    AdCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }

    /**
     * onAdLeftApplication and onAdClosed finish the activity only when backPressed is set.
     * onAdLoaded and onAdOpened only call the superclass.
     */
    @Override
    public final void onAdLeftApplication() {
        super.onAdLeftApplication();
        if (this.activity.backPressed) {
            this.activity.finish();
        }
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        if (this.activity.backPressed) {
            this.activity.finish();
        }
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
    }
}
