/*
 * Listens to an interstitial ad for VerifyActivity. Loading is only logged, and closing the ad
 * finishes the activity, so dismissing the ad also leaves that screen.
 */
package jp.co.tellelio.android.timelapse;

import com.google.android.gms.ads.AdListener;

import jp.co.tellelio.android.timelapse.util.AppLogger;

final class InterstitialAdListener extends AdListener {
    final VerifyActivity activity;
    
    InterstitialAdListener(VerifyActivity verifyActivity) {
        super();
        activity = verifyActivity;
    }

    @Override
    public final void onAdLoaded()  {
        super.onAdLoaded();
        AppLogger.logDebugMessage("onAdLoaded AD_INTERSTITIAL_ADMOB_LOADED");
    }

    @Override
    public final void onAdClosed()  {
        super.onAdClosed();
        activity.finish();
    }
}
