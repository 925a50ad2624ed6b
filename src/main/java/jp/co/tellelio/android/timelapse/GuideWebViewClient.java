/*
 * Drives the start-guide web page. It hides the progress layer when a page finishes and shows the
 * offline layer if the activity's loadFailed is set. Load errors go to the activity's
 * handleLoadError. A custom end link repeats the skip button's flow: analytics outside demo
 * builds, the first-boot flag and splash screen, then finish.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

final class GuideWebViewClient extends WebViewClient {

    final WebViewActivity activity;

    public GuideWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppLogger.logDebug();
        activity.findViewById(R.id.progressBarLayer).setVisibility(View.GONE);
        // This check runs only after the page ends, so the offline layer appears once the progress
        // layer is gone.
        if (activity.loadFailed) {
            activity.findViewById(R.id.unconnectedLayer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AppLogger.logDebug();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppLogger.logDebug();
        activity.handleLoadError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLogger.logDebugMessage("url= " + url);

        if (url.contains("easylapse://") && url.contains("action=") && url
                .contains("press_start_guide_end")) {

            if (!AppInfo.getVersionName(activity).contains("demo")) {
                AnalyticsTracker
                        .trackEvent(activity, WebViewActivity.LOG_TAG, "Click",
                                "press_start_guide_end");
            }

            if (PreferenceHelper.getBoolean(activity, "first_boot", true)) {
                PreferenceHelper.putBoolean(activity, "first_boot", false);
                Intent intent = new Intent();
                intent.setClass(activity, SplashActivity.class);
                activity.startActivity(intent);
            }

            activity.finish();
        }
        // Returns false for every URL, the end link included, so the WebView goes on loading it
        // itself.
        return false;
    }
}
