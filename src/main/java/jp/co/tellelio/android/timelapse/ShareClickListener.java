/*
 * Handles a click on VerifyActivity: it records a Click event named clickFacebookMessage under the
 * activity's TAG, then calls shareToMessenger. activity.context must be an Activity for the cast
 * to succeed.
 */
package jp.co.tellelio.android.timelapse;

import android.app.Activity;
import android.view.View;

import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;

final class ShareClickListener implements android.view.View.OnClickListener {
    final VerifyActivity activity;
    
    ShareClickListener(VerifyActivity verifyActivity) {
        activity = verifyActivity;
    }

    public final void onClick(View view)  {
        AnalyticsTracker.trackEvent((Activity) activity.context, activity.TAG, "Click", "clickFacebookMessage");
        activity.shareToMessenger();
    }
}
