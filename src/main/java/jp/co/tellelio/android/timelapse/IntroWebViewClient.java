/*
 * Web client for IntroduceActivity. Every finished page hides the progress layer, and when the
 * activity's pageLoaded flag is set it also shows the unconnected layer. Load errors are passed
 * back to the activity, and each URL the page navigates to is logged and left to the WebView.
 */
package jp.co.tellelio.android.timelapse;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppLogger;

final class IntroWebViewClient extends WebViewClient
{
    final IntroduceActivity activity;

    public IntroWebViewClient(IntroduceActivity introduceActivity)
    {
        this.activity = introduceActivity;
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        activity.findViewById(R.id.progressBarLayer).setVisibility(View.GONE);
        if (this.activity.pageLoaded)
        {
            activity.findViewById(R.id.unconnectedLayer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl)
    {
        IntroduceActivity.access$100(activity);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        AppLogger.logDebugMessage("Youtube " + url);
        // Returning false lets the WebView load the URL itself instead of handing it to another
        // app.
        return false;
    }
}
