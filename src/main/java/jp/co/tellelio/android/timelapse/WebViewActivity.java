/*
 * Shows a web page for the start guide or for a URL given in the intent. onCreate picks the URL
 * from the create_mode extra and sets up the action bar from the invoker extra. It then shows one
 * of three layers: unconnected when offline, preparing when there is no URL, and otherwise a
 * progress layer over a WebView that loads the URL with GuideWebViewClient. The webView field
 * stays null in the first two cases.
 */
package jp.co.tellelio.android.timelapse;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;

public class WebViewActivity extends AppCompatActivity
{
    static final String LOG_TAG = WebViewActivity.class.getSimpleName();

    private WebView webView;
    boolean loadFailed = false;

    // 読み込みエラーを記録する
    boolean handleLoadError()
    {
        loadFailed = true;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLogger.logDebug();

        String url;

        // A missing or zero create_mode loads the start guide from resources. Any other value
        // shows the intent's data URI, which is null when the intent carries none.
        if (getIntent().getIntExtra("create_mode", 0) == 0)
        {
            // 新規インストールの場合は startguide をロードする
            url = getString(R.string.startguide_url);

            // Android 4.4 KitKat 未満なら URL を置き換える
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // String.replace swaps every occurrence, so each "startguide" in the URL becomes
                // "startguide/legacy" on devices below API 19.
                url = url.replace("startguide", "startguide/legacy");
                AppLogger.logDebugMessage("replace=" + url);
            }
        }
        else
        {
            // インテントで渡された URL を表示する
            url = getIntent().getDataString();
        }

        // A missing or zero invoker gets a skip button as a custom action-bar view with the title
        // hidden. Any other value gets a plain close title. Both keep the Up arrow, which
        // onOptionsItemSelected handles by finishing.
        if (getIntent().getIntExtra("invoker", 0) == 0) {
            // 新規インストールの場合はスキップボタンをアクションバーに表示する
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(R.layout.actionbar_skip);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.getCustomView().findViewById(R.id.button_skip).setOnClickListener(new GuideSkipClickListener(this));
            }
        }
        else
        {
            // スキップボタンは表示しない
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null)
            {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setTitle(getString(R.string.common_close));
            }
        }

        // The layout is set after the action bar setup, and every findViewById below depends on
        // it.
        setContentView(R.layout.activity_webview);

        // インターネットが接続されていない
        if (!AppInfo.isNetworkAvailable(this))
        {
            // Offline takes precedence, so the WebView is never set up and the URL is never
            // loaded.
            findViewById(R.id.unconnectedLayer).setVisibility(View.VISIBLE);
        }
        else
        {
            // インターネット接続が有効な場合は、表示するコンテンツがあるかどうかを確認する
            if (url == null || url.isEmpty())
            {
                // コンテンツがない場合
                findViewById(R.id.preparingLayer).setVisibility(View.VISIBLE);
            }
            else
            {
                // Reached only with a non-empty URL; the layer is shown before loading starts, and
                // nothing in this class hides it again.
                findViewById(R.id.progressBarLayer).setVisibility(View.VISIBLE);

                /**
                 * WebView の初期化
                 */
                this.webView = (WebView) findViewById(R.id.webView);

                WebSettings webSettings = this.webView.getSettings();

                //JavaScriptの有効設定
                webSettings.setSaveFormData(true);
                webSettings.setJavaScriptEnabled(true);

                // WebView Client の設定
                this.webView.setWebViewClient(new GuideWebViewClient(this));

                // WebChromeClient の設定
                this.webView.setWebChromeClient(new WebChromeClient());

                if (url != null && !url.isEmpty())
                {
                    webView.loadUrl(url);
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean exit = false;
        // The Up arrow finishes the activity and reports the item as handled; anything else goes
        // to the superclass.
        if (item.getItemId() == android.R.id.home)
        {
            // 画面を閉じる
            exit = true;
            finish();
        }
        else
        {
            exit = super.onOptionsItemSelected(item);
        }
        return exit;
    }

    @Override protected void onPause()
    {
        super.onPause();
    }

    @Override protected void onResume()
    {
        super.onResume();
    }

    @Override protected void onStart()
    {
        super.onStart();
        // LOG_TAG, the simple class name, is reported as the screen name each time the activity
        // starts.
        AnalyticsTracker.trackScreenView(this, LOG_TAG);
    }
}
