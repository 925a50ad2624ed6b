/*
 * Shows a just-recorded or received time-lapse video, lets the user play or pause it by touch,
 * save it to the chosen movie folder, and send it to sharing apps. onCreate reads the "from" and
 * "filename" extras or an ACTION_SEND stream, checks which SNS_PACKAGES apps can receive
 * video/mp4, and picks the starting button set through updateButtons. currentState, assigned only
 * by updateButtons, decides what Back does, and dialogType, set by displayDialog and cleared by
 * hideDialogs, decides what the dialog OK button does. Saving copies the temporary file; once the
 * user confirms, fileName is pointed at the saved copy so later shares send it. Ads are created
 * only when isAdFree returns false.
 */
package jp.co.tellelio.android.timelapse;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.tellelio.android.timelapse.billing.LicenseManager;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.util.AnimationHelper;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;

/**
 * The activity is also the touch listener for the video layer, so onTouch below handles taps on
 * the video.
 */
public class VerifyActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Used as the screen name for analytics and as the category of every tracked click event.
     */
    public final String TAG = VerifyActivity.class.getSimpleName();
    /**
     * The order here must match the INDEX_ constants and the mActivityNames slots.
     */
    private static final String [] SNS_PACKAGES = {
            // パッケージ名
            "com.instagram.android",
            "com.facebook.katana",
            "com.google.android.youtube",
            "com.google.android.apps.plus"
    };
    /**
     * Slots into SNS_PACKAGES and mActivityNames. The switch statements in onCreate can use them
     * as case labels because a final int with a constant initializer is a compile-time constant,
     * even as an instance field.
     */
    private final int INDEX_INSTAGRAM = 0;
    private final int INDEX_FACEBOOK = 1;
    private final int INDEX_YOUTUBE = 2;
    private final int INDEX_GOOGLE_PLUS = 3;

    VideoView videoView;
    private FrameLayout videoLayer;
    /**
     * Receiving activity class for each package, filled in onCreate. A slot stays null when the
     * package has no activity accepting a video/mp4 ACTION_SEND, and its button is then disabled.
     */
    private String[]   mActivityNames = new String[SNS_PACKAGES.length];
    private View mMessengerButton;
    private AdView adView;
    private InterstitialAd interstitialAd;

    /** 動画ファイルのURI **/
    Uri mUri;

    /** スレッドハンドラ **/
    Handler handler = new Handler();

    /** フラグ：再生中か否か **/
    boolean isPlaying   = false;

    /** 前画面の位置 **/
    int      position;

    /** 起動元 **/
    private int fromMode;

    /** コンテキスト **/
    Context  context;

    /** 表示中のファイル名 **/
    String   fileName;
    /**
     * Path of the copy written by onClickSave. It is set even when the copy fails, and it becomes
     * fileName when the save confirmation is accepted.
     */
    String   savedPath;

    /**
     * Holds the videoView layout width and height as they are in onCreate, before any resizing, so
     * onClickNormalScreen can put them back. These may be the MATCH_PARENT or WRAP_CONTENT
     * constants rather than pixel sizes.
     */
    private Point previewSize = new Point();  // プレビュー画像の幅の取得用

    /** 利用権情報 */
    LicenseManager purchaseState;

    /** フラグ：フルスクリーンか否か **/
    private boolean isFullScreen;

    /*
     * Intentインテントの遷移パターン.
     */
    private static final int FROM_VERIFY      = 200;
    /**
     * Read from the "from" extra. FROM_VERIFY and FROM_VERIFY_SNS both start in VERIFY state, but
     * only FROM_VERIFY_SNS shows the close button in PREVIEW state.
     */
    private static final int FROM_VERIFY_SNS  = 201;

    static final int FROM_GRID                = 202;
    private static final int FROM_OTHER_APP   = 203;

    /**
     * Activity result
     */
    private static final int INSTAGRAM_RESULT   = 4;
    /**
     * Request codes passed to startActivityForResult by the share methods. onActivityResult
     * ignores the code and returns to the share buttons for all of them.
     */
    private static final int FACEBOOK_RESULT    = 3;
    private static final int YOUTUBE_RESULT     = 5;
    private static final int GOOGLE_PLUS_RESULT = 6;

    /**
     * Replaced on each updateButtons call. onKeyDown treats VERIFY as "discard and leave" and
     * every other state as "leave with result 101".
     */
    private ActionType currentState = ActionType.VERIFY;

    // ダイアログの種類
    private int      dialogType = DialogType.NONE;

    /** メディアスキャン完了の通知先 */
    private MediaScannerConnection.OnScanCompletedListener scanListener = new MediaScanListener(this);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 全画面表示、画面を消さない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context      = this;

        // -1 when the caller passed no position.
        position = getIntent().getIntExtra("position", -1);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // 課金状態取得
        purchaseState = new LicenseManager(this);

        // 全画面広告
        if (!isAdFree()) {
            // Loaded up front so it can be ready when Back is pressed outside VERIFY state. It
            // stays null for ad-free users, and onKeyDown checks isAdFree before touching it.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id_verify));
            interstitialAd.setAdListener(new InterstitialAdListener(this));
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Begin loading your interstitial.
            interstitialAd.loadAd(adRequest);
        }

        // 画面
        setContentView(R.layout.activity_verify);
        
        if (AppInfo.getVersionName(this).indexOf("demo") > 0) {
            findViewById(R.id.sample_image).setVisibility(View.VISIBLE);
        }
        
        // Liteはマーケット起動ボタンを表示
        if (purchaseState.isLite()) {
            findViewById(R.id.sns_other).setVisibility(View.VISIBLE);
        }

        // 動画レイヤーのタッチで再生/一時停止を切り替える
        videoLayer = (FrameLayout)findViewById(R.id.videoViewLayer);
        // Touches go to the layer rather than the VideoView, and onTouch toggles playback for each
        // event it receives.
        videoLayer.setOnTouchListener(this);
        
        // メッセージ送信
        mMessengerButton = findViewById(R.id.messenger_send_button);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // KitKat 未満ではメッセンジャーボタンを隠す
            mMessengerButton.setVisibility(View.GONE);
        }
        else {
            mMessengerButton.setOnClickListener(new ShareClickListener(this));
        }

        /** SNSアプリのインストール状態を確認 **/
        final int length = SNS_PACKAGES.length;
        final PackageManager packageManager = getPackageManager();
        // Only activities that accept ACTION_SEND with type video/mp4 and the default category are
        // counted. An installed app that cannot take such a video is therefore treated as absent.
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("video/mp4");
        final List<ResolveInfo> targets =
                packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // For each package slot, the first matching ResolveInfo wins, and its activity class name
        // is kept so the share methods can target it directly. Example: if only index 2 resolves,
        // slots 0, 1 and 3 stay null, and those three buttons are disabled and given their _d
        // backgrounds.
        for(int i=0; i<length; i++) {
            for (ResolveInfo ri : targets) {
                final ActivityInfo app = ri.activityInfo;
                if (app.packageName.equals(SNS_PACKAGES[i])) {
                    mActivityNames[i] = app.name;
                    break;
                }
            }
            if (mActivityNames[i] == null) {
                switch (i) {
                case INDEX_INSTAGRAM:
                    findViewById(R.id.sns_instagram).setEnabled(false);
                    findViewById(R.id.sns_instagram).setBackgroundResource(R.drawable.sns_instagram_d);
                    break;
                case INDEX_FACEBOOK:
                    findViewById(R.id.sns_facebook).setEnabled(false);
                    findViewById(R.id.sns_facebook).setBackgroundResource(R.drawable.sns_facebook_d);
                    break;
                case INDEX_YOUTUBE:
                    findViewById(R.id.sns_youtube).setEnabled(false);
                    findViewById(R.id.sns_youtube).setBackgroundResource(R.drawable.sns_youtube_d);
                    break;
                case INDEX_GOOGLE_PLUS:
                    findViewById(R.id.sns_googleplus).setEnabled(false);
                    findViewById(R.id.sns_googleplus).setBackgroundResource(R.drawable.sns_googleplus_d);
                    break;
                }
            }
            else {
                switch (i) {
                case INDEX_INSTAGRAM:
                    findViewById(R.id.sns_instagram).setEnabled(true);
                    break;
                case INDEX_FACEBOOK:
                    findViewById(R.id.sns_facebook).setEnabled(true);
                    break;
                case INDEX_YOUTUBE:
                    findViewById(R.id.sns_youtube).setEnabled(true);
                    break;
                case INDEX_GOOGLE_PLUS:
                    findViewById(R.id.sns_googleplus).setEnabled(true);
                    break;
                }
            }
        }
        
        // Only the first three buttons are checked. When all three are disabled the share message
        // is replaced, whatever the state of the fourth.
        if (!findViewById(R.id.sns_instagram).isEnabled()
         && !findViewById(R.id.sns_facebook).isEnabled()
         && !findViewById(R.id.sns_youtube).isEnabled())
        {
            ((TextView)findViewById(R.id.share_message)).setText(getString(R.string.verify_no_application));
        }
        for (int i = 0; i < length; ++i) {
            AppLogger.logDebugMessage("mActivityName[" + i + "]=" + mActivityNames[i]);
        }

        // インテントから動画ファイル名と起動元を取得
        fileName = getIntent().getStringExtra("filename");
        // A missing extra defaults to FROM_OTHER_APP, which shows neither button layer.
        fromMode = getIntent().getIntExtra("from", FROM_OTHER_APP);
        AppLogger.logDebugMessage("mFrom=" + fromMode);

        switch (fromMode) {
        case FROM_VERIFY:
            updateButtons(ActionType.VERIFY);
            break;
        case FROM_VERIFY_SNS:
            updateButtons(ActionType.VERIFY);
            break;
        case FROM_GRID:
        {
            // Opened from the grid, the screen starts on the share buttons and also shows the item
            // menu button.
            updateButtons(ActionType.SHARE);
            findViewById(R.id.button_menu).setVisibility(View.VISIBLE);
            break;
        }
        case FROM_OTHER_APP:
        {
            updateButtons(ActionType.OTHER);
            break;
        }
        default:
            break;
        }

        Intent intent = getIntent();

        videoView = (VideoView)findViewById(R.id.videoView);

        // プレビュー画像の大きさを設定
        previewSize.x = videoView.getLayoutParams().width;
        previewSize.y = videoView.getLayoutParams().height;

        /** 別アプリから「共有」の場合 **/
        AppLogger.logDebugMessage("intent.getAction() = " + intent.getAction());
        AppLogger.logDebugMessage("intent.getData()   = " + intent.getData());
        // An ACTION_SEND intent overrides the mode chosen above. Both button layers are hidden,
        // and the video plays from the EXTRA_STREAM URI, which also becomes mUri.
        if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())) {
            updateButtons(ActionType.OTHER);
            mUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
            videoView.setVideoURI(mUri);
        }
        else {
            videoView.setVideoPath(fileName);
        }

        // For a file path, mUri is derived as a content URI through AppInfo.getContentUri;
        // shareToMessenger sends this value. An empty fileName leaves mUri null.
        if (mUri == null && !fileName.isEmpty()) {
            mUri = AppInfo.getContentUri(this, Uri.parse(fileName));
        }
        AppLogger.logDebugMessage("mUri      = " + mUri);
        AppLogger.logDebugMessage("mFileName = " + fileName);

        // Completion and prepared events are handled by separate listener classes that each
        // receive this activity.
        videoView.setOnCompletionListener(new VerifyCompletionListener(this));
        videoView.setOnPreparedListener(new VerifyPreparedListener(this));

        // SNSボタンレイヤーのタッチ処理
        findViewById(R.id.socialButtonLayer).setOnTouchListener(new VerifyTouchListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 映像の縦横情報の取得
        int w = videoView.getWidth();
        int h = videoView.getHeight();
        boolean isSquare;         // 正方形
        boolean isPortraitOfVideo;// 縦長映像
        if (w == h) {
            isSquare  = true;
            isPortraitOfVideo = false;
        }
        else if (w < h) {
            isSquare  = false;
            isPortraitOfVideo = true;
        }
        else {
            isSquare  = false;
            isPortraitOfVideo = false;
        }

        // 画面サイズの取得
        Point point = new Point();
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getSize(point);
        // ディスプレイの向きのチェック
        boolean isPortrait;
        // Display rotation is measured from the device's natural orientation. Rotations 0 and 180
        // are taken as portrait, and 90 and 270 as landscape.
        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
            isPortrait = true;
        }
        else if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
            isPortrait = false;
        }
        else {
            isPortrait = false;
        }
        // On those devices, rotation 0 is therefore read as landscape.
        if (AppInfo.isTablet(this)) {
            // タブレットでは向きを反転する
            isPortrait = !isPortrait;
        }
        int previewWidth  = point.x;
        int previewHeight = point.y;
        AppLogger.logInfoMessage("isPortrait=" + isPortrait + " DisplaySize=" + point.x + "x" + point.y + " isPortraitOfVideo=" + isPortraitOfVideo);

        // 映像を切り取らずにプレビュー画像いっぱいに表示させるための拡大率の計算
        float ratio2 = 1f;
        float scaledWidth, scaledHeight;
        // First fit: a tall view is scaled to the display height, and any other view to the
        // display width, in either orientation. Example: a 640x480 view on a 1080x1920 portrait
        // display gets ratio 1080/640 = 1.6875, giving 1080x810.
        if (isPortrait) {
            if (isPortraitOfVideo) {
                ratio2 = (float) previewHeight / h;
            }
            else {
                ratio2 = (float) previewWidth / w;
            }
        }
        else {
            if (isPortraitOfVideo) {
                ratio2 = (float) previewHeight / h;
            }
            else {
                ratio2 = (float) previewWidth / w;
            }
        }
        scaledWidth  = w * ratio2;
        scaledHeight = h * ratio2;
        // A square view is fitted to the display width in portrait and to the height in landscape.
        // For example, 480x480 on a 1920x1080 landscape display becomes 1080x1080.
        if (isSquare) {
            if (isPortrait) {
                ratio2 = (float) previewWidth / w;
                scaledWidth  = previewWidth;
                scaledHeight = h * ratio2;
            }
            else {
                ratio2 = (float) previewHeight / h;
                scaledWidth  = w * ratio2;
                scaledHeight = previewHeight;
            }
        }
        // Final clamp on width in portrait and on height in landscape; the other side is rescaled
        // with the same ratio so the shape is kept. Example: a 480x640 view on a 1080x1920
        // portrait display first becomes 1440x1920 at ratio 3, then is clamped to 1080x1440 at
        // ratio 2.25.
        if (isPortrait) {
            if (scaledWidth >= previewWidth) {
                scaledWidth  = previewWidth;
                ratio2 = (float) previewWidth / w;
                scaledHeight = h * ratio2;
            }
        }
        else {
            if (scaledHeight >= previewHeight) {
                scaledHeight = previewHeight;
                ratio2 = (float) previewHeight / h;
                scaledWidth  = w * ratio2;
            }
        }
        AppLogger.logInfoMessage("ratio=" + ratio2 + " isSquare=" + isSquare);
        AppLogger.logInfoMessage("previewWidth=" + previewWidth + " scaledWidth=" + scaledWidth);
        AppLogger.logInfoMessage("previewHeight=" + previewHeight + " scaledHeight=" + scaledHeight);

        // 再スケーリング
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        // The int cast truncates, so 810.9 becomes 810.
        params.width  = (int)scaledWidth;
        params.height = (int)scaledHeight;
        videoView.setLayoutParams(params);
    }

    @Override protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenView(this, TAG);
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        // Clearing dialogs on every resume removes any confirmation or progress layer left open
        // before a pause. It also resets dialogType to NONE, so a later OK press does nothing.
        hideDialogs();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In VERIFY state, Back discards the recording through onClickRetry. Otherwise result 101
        // is set: ad-free users finish at once, and other users see the interstitial if it has
        // loaded. super.onKeyDown runs after either path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (currentState == ActionType.VERIFY) {
                onClickRetry(null);
            }
            else {
                setResult(101);
                if (!isAdFree()) {
                    if (isAdFree() == false && interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                    }
                }
                else {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 広告非表示か否か */
    final boolean isAdFree() {
        // Any single license check is enough to drop the ads, isLite included.
        return purchaseState.isLite() || purchaseState.isPro() || (purchaseState.hasAnyLicense() || purchaseState.isLicensed() || purchaseState.countPurchases() > 0);
    }

    /** 位置を返して画面を閉じる */
    void finishWithPosition(int position) {
        // Result code 100 with the item's position. onClickRetry uses the same code without
        // extras.
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(100, intent);
        finish();
    }

    /** Messengerで動画を共有 */
    void shareToMessenger() {
        AppLogger.logDebugMessage("shareMessengerButtonClicked mUri=" + mUri);
        // Shares mUri as derived in onCreate, with fixed metadata set directly on the builder
        // field.
        ShareToMessengerParamsBuilder paramsBuilder = ShareToMessengerParams.newBuilder(mUri, "video/mp4");
        paramsBuilder.mMetaData = "{ \"video\" : \"EasyLapse\" }";
        ShareToMessengerParams params = new ShareToMessengerParams(paramsBuilder);
        // Three outcomes: with no Messenger app the store page opens; with the checked protocol
        // version the video is sent directly; with any other version the store page also opens.
        if (!MessengerUtils.hasMessengerInstalled(this)) {
            MessengerUtils.openMessengerInPlayStore(this);
        }
        else if (MessengerUtils.getAllAvailableProtocolVersions(this).contains(20150314)) {
            try {
                // Targets the Messenger package directly and grants read access to the URI. The
                // extras identifying this app are added only when the SDK has an application id.
                // Request code 1 later leads onActivityResult back to the share buttons.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage("com.facebook.orca");
                intent.putExtra(Intent.EXTRA_STREAM, params.uri);
                intent.setType(params.mimeType);
                String applicationId = FacebookSdk.getApplicationId();
                if (applicationId != null) {
                    intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
                    intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", applicationId);
                    intent.putExtra("com.facebook.orca.extra.METADATA", params.metaData);
                    intent.putExtra("com.facebook.orca.extra.EXTERNAL_URI", params.externalUri);
                }
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                // If that package has no activity for this send, its launch intent is started
                // instead.
                startActivity(getPackageManager().getLaunchIntentForPackage("com.facebook.orca"));
            }
        }
        else {
            MessengerUtils.openMessengerInPlayStore(this);
        }
    }

    /** 削除確認ダイアログ */
    void showDeleteDialog(int position) {
        // position is passed on to the OK button's listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.delete_confirm));
        builder.setNegativeButton(getString(R.string.common_no), new VerifyNoOpClickListener(this));
        builder.setPositiveButton(getString(R.string.common_ok), new VerifyResultClickListener(this, position));
        AlertDialog dialog = builder.create();
        builder.setCancelable(true);
        dialog.show();
    }

    /** 撮り直し **/
    public void onClickRetry(View view) {
        // view is unused, which is why onKeyDown can pass null. Temporary recordings are deleted
        // and result 100 is returned; a video that came from another app is left alone and no
        // result is set.
        if (fromMode != FROM_OTHER_APP) {
            AppInfo.deleteFile(fileName);
            setResult(100);
        }

        finish();
      AnalyticsTracker.trackEvent(this, TAG,
        "Click", "clickCancel");
    }
    public void onClickSave(View view) {
        // The confirmation layer appears before the copy starts. Its OK handler in onDialogOk
        // relies on savedPath, which is set below.
        displayDialog(DialogType.CONFIRM);
        // ファイルの保存
        long current = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String strDate = sdf.format(current);

          // ユーザーが選択したフォルダで保存
        String folder = SettingsActivity.getMovieFolder(context);
        // Example: a folder "/x" gives "/x/EasyLapse_" followed by the yyyyMMdd_HHmmss stamp and
        // ".mp4".
        String newPath = folder + "/EasyLapse_" + strDate + ".mp4";

        // savedPath and the media scan go ahead whatever the copy result. Only deleting the
        // temporary file waits for a successful copy, so a failed copy keeps the original.
        boolean copied = AppInfo.copyFile(fileName, newPath);
        savedPath = newPath;

        // ファイルの保存完了をライブラリに通知
        AppInfo.scanFile(this, newPath, "video/mp4", scanListener);

        // テンポラリ削除
        if (copied) {
            AppInfo.deleteFile(fileName);
        }

      AnalyticsTracker.trackEvent(this, TAG,
        "Click", "clickSave");
    }

    /** ダイアログ表示 */
    void displayDialog(int id) {
        // Hiding first keeps only one layer visible at a time. dialogType is then recorded so
        // onDialogOk knows which dialog was confirmed.
        hideDialogs();
        dialogType = id;
        LinearLayout innerLayer = null;
        // CONFIRM fills the confirmation texts and PROGRESS shows the progress layer.
        switch (id) {
        case DialogType.CONFIRM:
            innerLayer = (LinearLayout)findViewById(R.id.dialogLayerParts);
            String title = getString(R.string.common_confirmation);
            String message = getString(R.string.confirmation_saved) + "\n" + getString(R.string.confirmation_picture_delete);
            TextView titleText   = (TextView)innerLayer.findViewById(R.id.dialogTitle);
            TextView messageText = (TextView)innerLayer.findViewById(R.id.dialogMessage);
            titleText.setText(title);
            messageText.setText(message);
            break;
        case DialogType.PROGRESS:
            findViewById(R.id.progressBarLayer).setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

        // Only CONFIRM sets innerLayer, so only the confirmation gets the 200 ms fade-in and the
        // touch listener on its parent frame.
        if (innerLayer != null) {
            final FrameLayout layer = (FrameLayout)innerLayer.getParent();
            layer.setVisibility(View.VISIBLE);
            layer.setOnTouchListener(new VerifyTouchListener(this));
            AnimationHelper.animateAlpha(layer, 0.0f, 1.0f, 200L);
        }
    }

    /** 全ダイアログを消す */
    final void hideDialogs() {
        // Because dialogType is reset here, onDialogOk must copy it before calling this method.
        dialogType = DialogType.NONE;

        int[] dialogIds = new int[] {
            R.id.dialogLayer
           ,R.id.progressBarLayer
        };

        for (int i = 0; i < dialogIds.length; ++i) {
            findViewById(dialogIds[i]).setVisibility(View.GONE);
        }
    }

    /** 確認ダイアログのOKボタンをクリック **/
    public void onDialogOk(View view) {
        // Read before hideDialogs, which resets dialogType to NONE.
        final int currentMode = dialogType;

        hideDialogs();
        switch (currentMode) {
        case DialogType.CONFIRM:
            displayDialog(DialogType.PROGRESS);
            // The shares that follow send the saved movie; the temporary file is gone.
            fileName = savedPath;
            // Deletes the files in the output directory and hands VerifyShareCallback to that
            // step. When the directory is null, both the deletion and the callback are skipped.
            String directory = OutputDirectory.getDirectory(context);
            if (directory != null) {
                AppInfo.deleteDirectoryFiles(directory, new VerifyShareCallback(this));
            }
            break;
        default:
            break;
        }
    }

    /** 確認ダイアログ キャンセルボタンタッチ **/
    public void onDialogCancel(View view) {
        hideDialogs();
    }

    /** 状態に応じたボタンの表示切替 **/
    void updateButtons(ActionType buttonsType) {
        // Each state shows a fixed set of layers. currentState is assigned at the end for any
        // argument, even one that matches no branch.
        if (buttonsType.equals(ActionType.VERIFY)) {
            findViewById(R.id.socialButtonLayer).setVisibility(View.INVISIBLE);
            findViewById(R.id.verifyButtonLayer).setVisibility(View.VISIBLE);
        }
        else if (buttonsType.equals(ActionType.SHARE)) {
            findViewById(R.id.verifyButtonLayer).setVisibility(View.GONE);
            findViewById(R.id.socialButtonLayer).setVisibility(View.VISIBLE);

            // アドビュー置き場の表示と設定
            // The banner is made once; later returns from a share keep it.
            if(!isAdFree() && adView == null) {
                RelativeLayout adsBase = (RelativeLayout) findViewById(R.id.adsBanner);
                adsBase.setVisibility(View.VISIBLE);

                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_ad_unit_id_verify_lower));
                adView.setAdSize(AdSize.BANNER);

                adsBase.addView(adView);

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
        }
        else if (buttonsType.equals(ActionType.PREVIEW)) {
            // The close button is shown only in FROM_VERIFY_SNS mode, and no branch here hides it
            // again.
            if (this.fromMode == FROM_VERIFY_SNS)
                findViewById(R.id.closeButtonLayer).setVisibility(View.VISIBLE);
            findViewById(R.id.verifyButtonLayer).setVisibility(View.INVISIBLE);
            findViewById(R.id.socialButtonLayer).setVisibility(View.INVISIBLE);
        }
        else if (buttonsType.equals(ActionType.OTHER)) {
            findViewById(R.id.socialButtonLayer).setVisibility(View.INVISIBLE);
            findViewById(R.id.verifyButtonLayer).setVisibility(View.INVISIBLE);
        }

        currentState = buttonsType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever requestCode or resultCode, brings back the share buttons,
        // including Messenger's request code 1.
        updateButtons(ActionType.SHARE);
    }

    /** フルスクリーン表示 **/
    public void onClickFullScreen(View view) {
        // The display size is read in the current orientation. In portrait the sides are swapped
        // because landscape is requested just below, so the view is sized for the rotated screen.
        AppInfo.onScreenModeChanged();

        isFullScreen = true;

        View normalButton = findViewById(R.id.button_normal_screen);
        View fullButton   = findViewById(R.id.button_full_screen);
        normalButton.setVisibility(View.VISIBLE);
        fullButton.setVisibility(View.INVISIBLE);

        /** 画面サイズの取得 **/
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        Configuration configuration = this.getResources().getConfiguration();
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppLogger.logDebugMessage("ORIENTATION_LANDSCAPE " + point.x + " x " + point.y);
            videoView.getLayoutParams().width = point.x;
            videoView.getLayoutParams().height = point.y;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppLogger.logDebugMessage("ORIENTATION_PORTRAIT " + point.x + " x " + point.y);
            videoView.getLayoutParams().width = point.y;
            videoView.getLayoutParams().height = point.x;
        }

        videoView.requestLayout(); // this makes layout fire up
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // API level 19 
            // On KitKat and later the system bars are hidden in sticky immersive mode, so a swipe
            // shows them only for a moment.
            this.videoView.setSystemUiVisibility (
                 View.SYSTEM_UI_FLAG_LAYOUT_STABLE
               | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
               | View.SYSTEM_UI_FLAG_FULLSCREEN      
               | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** オプションメニュー **/
    public void onClickMenu(View view) {
        // Item taps are handled by VerifyMenuListener, which is attached after the menu is shown.
        PopupMenu menu = new PopupMenu(this, view);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.grid_item_menu, menu.getMenu());
        menu.show();
        menu.setOnMenuItemClickListener(new VerifyMenuListener(this));
    }

    public void onClickTakeMore(View view) {
        // Calls onBackPressed directly, so the Back handling in onKeyDown, including result 101
        // and the interstitial, is skipped.
        onBackPressed();
    }

    /** フルスクリーン解除 **/
    public void onClickNormalScreen(View view) {
        AppInfo.onScreenModeChanged();

        isFullScreen = false;

        View normalButton = findViewById(R.id.button_normal_screen);
        View fullButton   = findViewById(R.id.button_full_screen);
        normalButton.setVisibility(View.INVISIBLE);
        fullButton.setVisibility(View.VISIBLE);

        // Restores the sizes saved in onCreate and then returns orientation control to the user's
        // setting.
        videoView.getLayoutParams().width = previewSize.x;
        videoView.getLayoutParams().height = previewSize.y;
        videoView.requestLayout(); // this makes layout fire up
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // API level 19 
            // This call replaces the earlier flags, which clears SYSTEM_UI_FLAG_FULLSCREEN and
            // immersive mode while the layout flags stay.
            videoView.setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
               | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
               | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Share to Instagram
     */
    public void onClickShareInstagram(View v) {
      String filePath = "file://" + fileName;
      Intent intent = new Intent(Intent.ACTION_SEND)
               .setComponent(new ComponentName(SNS_PACKAGES[INDEX_INSTAGRAM], mActivityNames[INDEX_INSTAGRAM]))
               .setAction(Intent.ACTION_SEND)
               .setType("video/mp4")
               .putExtra(Intent.EXTRA_TEXT, "#" + getString(R.string.app_name))
               .putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));

      startActivityForResult(intent, INSTAGRAM_RESULT);

      AnalyticsTracker.trackEvent(this, TAG,
          "Click", "shareInstagram");
    }

    public void onClickShareFacebook(View v) {
      // Same as the Instagram share but without text.
      String filePath = "file://" + fileName;
      Intent intent = new Intent(Intent.ACTION_SEND)
              .setComponent(new ComponentName(SNS_PACKAGES[INDEX_FACEBOOK], mActivityNames[INDEX_FACEBOOK]))
              .setAction(Intent.ACTION_SEND)
              .setType("video/mp4")
              .putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
      startActivityForResult(intent, FACEBOOK_RESULT);

      AnalyticsTracker.trackEvent(this, TAG,
          "Click", "shareFacebook");
    }

    public void onClickShareYoutube(View v) {
      String filePath = "file://" + this.fileName;
      Uri uri = AppInfo.getContentUri(this, Uri.parse(filePath));
      AppLogger.logDebugMessage("fileName＝" + filePath + " uri=" + mUri);

      Intent intent = new Intent(Intent.ACTION_SEND)
              .setComponent(new ComponentName(SNS_PACKAGES[INDEX_YOUTUBE], mActivityNames[INDEX_YOUTUBE]));

      intent.setType("video/mp4");
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      startActivityForResult(intent, YOUTUBE_RESULT);

      AnalyticsTracker.trackEvent(this, TAG,
          "Click", "shareYoutube");
    }

    public void onClickShareGooglePlus(View v) {
      String filePath = "file://" + this.fileName;
      Uri uri = AppInfo.getContentUri(this, Uri.parse(filePath));
      AppLogger.logDebugMessage("shareGooglePlus fileName＝" + filePath + " uri=" + mUri);
      Intent intent = new Intent(Intent.ACTION_SEND)
              .setComponent(new ComponentName(SNS_PACKAGES[INDEX_GOOGLE_PLUS], mActivityNames[INDEX_GOOGLE_PLUS]));

      // Uses a wildcard video type and grants read access to the content URI.
      intent.setType("video/*");
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
              | Intent.FLAG_ACTIVITY_NO_ANIMATION
              | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
              | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      startActivityForResult(intent, GOOGLE_PLUS_RESULT);

      AnalyticsTracker.trackEvent(this, TAG,
          "Click", "shareGooglePlus");
    }

    public void onClickSnsCancel(View v) {
      // Hides both button layers, leaving only the video. In FROM_VERIFY_SNS mode the close button
      // appears.
      updateButtons(ActionType.PREVIEW);
    AnalyticsTracker.trackEvent(this, TAG,
      "Click", "clickSnsCancel");
    }

    public void onClickShareOther(View v) {
        String filePath = "file://" + this.fileName;
        findViewById(R.id.progressBarLayer).setVisibility(View.VISIBLE);
        new ShareGifTask(this, filePath).execute();
    AnalyticsTracker.trackEvent(this, TAG,
      "Click", "shareOther");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // isPlaying records what this method last did, not the player's own state. Returning false
        // leaves the event unconsumed.
        if (isPlaying) {
            isPlaying   = false;
            videoView.pause();
        }
        else { // 一時停止中
            isPlaying = true;
            videoView.start();
        }
        return false;
    }
}
