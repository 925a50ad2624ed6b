/*
 * Skip button of the start guide: logs the skip to analytics except in demo builds, sends a
 * first-boot user on to the splash screen, and then closes the guide.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;
import android.view.View;

import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

final class GuideSkipClickListener implements View.OnClickListener {

    final WebViewActivity activity;

    GuideSkipClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        if (!AppInfo.getVersionName(activity).contains("demo")) {
            AnalyticsTracker.trackEvent(activity, WebViewActivity.LOG_TAG, "Click",
                    "start_guide_skip");
        }

        // The flag defaults to true when unset, so a fresh install counts as a first boot.
        // Clearing it means later visits only close the guide.
        if (PreferenceHelper.getBoolean(activity, "first_boot", true)) {
            PreferenceHelper.putBoolean(activity, "first_boot", false);
            Intent intent = new Intent();
            intent.setClass(activity, SplashActivity.class);
            activity.startActivity(intent);
        }

        // Both branches reach finish, so the guide always closes.
        activity.finish();
    }
}
