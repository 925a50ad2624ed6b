package jp.co.tellelio.android.timelapse;

import jp.co.tellelio.android.timelapse.util.AppLogger;

final class InterstitialAdListener extends com.google.android.gms.a.a_2 {
    final VerifyActivity activity;
    
    InterstitialAdListener(VerifyActivity verifyActivity) {
        super();
        activity = verifyActivity;
    }

    @Override
    public final void a()  {
        super.a();
        AppLogger.logDebugMessage("onAdLoaded AD_INTERSTITIAL_ADMOB_LOADED");
    }

    @Override
    public final void c()  {
        super.c();
        activity.finish();
    }
}
