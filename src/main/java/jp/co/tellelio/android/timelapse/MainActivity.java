/*
 * Runs the camera screen. In onResume it opens the chosen camera, puts a CameraPreview into the
 * cameraPreview frame and builds the exposure, effect and white balance controls from the camera's
 * parameters; onPause stops capture and releases all of it. Frames are captured either by interval
 * through the recorder or one at a time through a preview callback. They are counted in the output
 * directory and handed to PreviewActivity. A single in-layout prompt, dialogLayer, is driven by
 * dialogState, and onCreate also starts the licence check, the config request, push registration
 * and, unless the app is ad-free, an interstitial ad.
 */
package jp.co.tellelio.android.timelapse;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.a.a.LicenseCheck;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import jp.co.tellelio.android.timelapse.billing.LicenseManager;
import jp.co.tellelio.android.timelapse.common.CommonFunction;
import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.media.VideoItem;
import jp.co.tellelio.android.timelapse.preview.CameraPreview;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.DriveDownloader;
import jp.co.tellelio.android.timelapse.util.IgnoreUpdateClickListener;
import jp.co.tellelio.android.timelapse.util.MarketUpdateClickListener;
import jp.co.tellelio.android.timelapse.util.Orientation;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;
import jp.co.tellelio.android.timelapse.util.UriPathResolver;
import jp.co.tellelio.android.timelapse.util.Utility;

/**
 * The camera screen: live preview, auto (interval) and manual shooting, camera controls, and the
 * ways on to the preview, the library, import and settings.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The simple class name, also sent as the screen name to analytics in onStart.
     */
    static final String TAG = MainActivity.class.getSimpleName();

    /** Where the remote config is fetched from. */
    static final String CONFIG_URL = "https://config-server.example/app/config.json";

    /**
     * The request code for PreviewActivity; the import picker uses 9003 and 9004 instead.
     */
    static final int REQUEST_PREVIEW = 9006;

    /** Interval presets in milliseconds for the snap positions 0, 14, 29, 43, 57, 71 and 86. */
    private static final int[] INTERVAL_POSITIONS = {0, 14, 29, 43, 57, 71, 86};
    /**
     * Parallel to INTERVAL_POSITIONS: a seek bar value picks the entry of the last position it
     * reaches, as worked in intervalMillisFor.
     */
    private static final int[] INTERVAL_MILLIS = {1000, 2000, 3000, 5000, 10000, 30000, 60000};

    /**
     * Set to this activity in onCreate and used wherever the helpers below need a Context.
     */
    Context context;
    Handler mainHandler;

    /**
     * Null whenever no camera is held; openCamera and releaseCamera set and clear camera and
     * recorder together.
     */
    Camera camera;
    /**
     * The index passed to Camera.open; onClickSwitchCamera cycles it through the device's cameras.
     */
    int cameraId = 0;
    CameraPreview recorder;
    /** The off timer: ends auto recording after its duration and opens the preview. */
    Timer offTimer;

    int pictureCount;
    /**
     * 1 means auto (interval) shooting and any other value manual. It is restored from preferences
     * with 1 as the default and saved by updateRecordingUi.
     */
    int recMode;

    /** The focus lock: while set, a tap does not focus. */
    boolean focusLocked;
    /** The last touch point on the preview. */
    final Point touchPoint = new Point();

    TextView evValueText;

    /**
     * The seek bar progress for the interval; 100 selects the custom interval, held in intervalAny
     * as seconds in text form.
     */
    int intervalSetting;
    String intervalAny;
    EditText intervalEdit;

    /**
     * Passed to the recorder when it is created and to PreviewActivity as an extra.
     */
    Orientation orientation = Orientation.LANDSCAPE;
    boolean windowFocused;

    /** Colour effects. */
    ListView fxList;
    /**
     * The last chosen row in fxList, updated by ColorEffectItemClickListener.
     */
    int fxPosition;
    /** White balance modes. */
    ListView wbList;
    int wbPosition;

    /**
     * Set by onBackPressed so that showInterstitialAd finishes the activity when no ad is loaded.
     */
    boolean backPressed;

    /** Cloud messaging, for push registration. */
    GoogleCloudMessaging gcm;

    /**
     * False until setUiReady sets it; until then, back presses are ignored.
     */
    private boolean uiReady;
    /**
     * The prompt currently shown by showProgressState, or null after hideDialogs.
     */
    private ProgressState dialogState;
    private ProgressHandler progressHandler;
    private OrientationChangeListener orientationListener;
    private InterstitialAd interstitialAd;
    private MediaActionSound shutterSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mainHandler = new Handler();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_main);

        // The defaults are auto mode, interval setting 0 (1 s) and a custom interval of 30 s.
        recMode = PreferenceHelper.getInt(this, "recMode", 1);
        intervalSetting = PreferenceHelper.getInt(this, "intervalSetting", 0);
        intervalAny = PreferenceHelper.getString(this, "intervalAny", "30");

        // Start-up progress over the whole screen.
        findViewById(R.id.dummyProgressLayer).setOnTouchListener(new TouchBlocker(this));
        findViewById(R.id.dialogLayer).setOnTouchListener(new ConsumeTouchListener(this));
        findViewById(R.id.progressBarLayer).setOnTouchListener(new ConsumeTouchListener(this));
        progressHandler = new ProgressHandler(this);
        progressHandler.sendEmptyMessage(0);

        // Mode and interval.
        SeekBar intervalSeekBar = (SeekBar) findViewById(R.id.intervalSeekBar);
        // The listener is attached before setProgress, so it is told of the restored value
        // whenever that value is not 0.
        intervalSeekBar.setOnSeekBarChangeListener(new IntervalSeekBarListener(this, intervalSeekBar));
        intervalSeekBar.setProgress(intervalSetting);
        ((Button) findViewById(R.id.button_interval)).setText(getIntervalLabel(intervalSetting));
        intervalEdit = (EditText) findViewById(R.id.intervalEdit);
        intervalEdit.setText(intervalAny);
        intervalEdit.setOnEditorActionListener(new IntervalEditorActionListener(this));
        ((RadioButton) findViewById(recMode == 1 ? R.id.radio_auto : R.id.radio_manual)).setChecked(true);
        // The radio button is checked before its group listener is attached, so restoring the mode
        // does not call ModeCheckedChangeListener. Of each pair, the other mode's control is
        // hidden; recMode 1, for example, hides manualLayer and button_takenPic.
        findViewById(recMode == 1 ? R.id.manualLayer : R.id.autoLayer).setVisibility(View.GONE);
        findViewById(recMode == 1 ? R.id.button_takenPic : R.id.button_rec).setVisibility(View.GONE);
        ((RadioGroup) findViewById(R.id.modeGroup)).setOnCheckedChangeListener(new ModeCheckedChangeListener(this));

        // Focus, exposure, zoom, effect and white balance.
        findViewById(R.id.cameraPreview).setOnTouchListener(new FocusTouchListener(this));
        findViewById(R.id.focusLock).setOnLongClickListener(new FocusLockLongClickListener(this));
        evValueText = (TextView) findViewById(R.id.evValueText);
        ((SeekBar) findViewById(R.id.zoomSeekBar)).setOnSeekBarChangeListener(new ZoomSeekBarListener(this));
        fxList = (ListView) findViewById(R.id.fxList);
        fxList.setOnItemClickListener(new ColorEffectItemClickListener(this));
        wbList = (ListView) findViewById(R.id.wbList);
        wbList.setOnItemClickListener(new WhiteBalanceItemClickListener(this));

        // Enabled in onResume and disabled in onPause.
        orientationListener = new OrientationChangeListener(this, this);
        shutterSound = new MediaActionSound();

        new PictureCountTask(this).execute();

        // Outside services: licence, config, push registration and the interstitial.
        new LicenseCheck(this).checkAccess(new StopOnErrorListener(this, (byte) 0));
        requestConfig();
        gcm = GoogleCloudMessaging.getInstance(this);
        new GcmRegisterTask(this).execute();
        // Only users who are not ad-free get an interstitial, so interstitialAd otherwise stays
        // null and showInterstitialAd checks for that.
        if (!isAdFree()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id_main));
            interstitialAd.setAdListener(new AdCloseListener(this));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenView(this, TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera released in onPause is opened again here, and the shown picture count is read
        // afresh from the output directory.
        openCamera();
        orientationListener.enable();
        loadThumbnail();
        ((TextView) findViewById(R.id.pictureTakenCount)).setText(String.valueOf(AppInfo.countFiles(OutputDirectory.getDirectory(context))));
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        // A running interval capture is stopped first, through the same path as the record button,
        // so the off timer is cancelled before the camera is released.
        if (recorder != null && recorder.capturing) {
            onClickRecButton(null);
        }
        releaseCamera();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
    }

    @Override
    public void onBackPressed() {
        // Ignored while the start-up progress still covers the screen.
        if (!uiReady) {
            return;
        }
        backPressed = true;
        progressHandler.sendEmptyMessage(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9003 and 9004 both come from onClickImportVideo and are handled alike; a cancelled or
        // empty result does nothing.
        if ((requestCode == 9003 || requestCode == 9004) && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String path = UriPathResolver.getPathFromUri(this, uri);
            // A path equal to GoogleDrive, ignoring case, means the file is first downloaded as
            // mp4. Any other non-null path is imported directly, and null is ignored.
            if ("GoogleDrive".equalsIgnoreCase(path)) {
                new DriveDownloader(this, uri, "mp4", new ImportFileListener(this)).start();
            } else if (path != null) {
                new ImportFileListener(this).onFileReady(new java.io.File(path));
            }
        }
    }

    // ---- camera

    private void openCamera() {
        // When Camera.open throws, the error is logged and camera stays null, so neither the
        // recorder nor the controls are built.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            AppLogger.logError("camera unavailable", e);
            return;
        }
        // The recorder is configured before setCamera and startPreview. Its interval comes from
        // the current setting, and 720 is passed as the resolution.
        recorder = new CameraPreview(this, getIntervalMillis());
        recorder.setOnStateListener(new RecordingStateListener(this));
        recorder.setOrientation(orientation);
        recorder.setResolution(720);
        recorder.setCamera(camera, cameraId);
        ((FrameLayout) findViewById(R.id.cameraPreview)).addView(recorder, 0);
        // The preview was added at child index 0, so it draws beneath the frame's other children.
        recorder.startPreview();
        // Reads the parameters of the camera just opened, so it can run only after a successful
        // open.
        setupCameraControls();
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        // The preview callback is cleared before stopping, and release comes last; nulling camera
        // lets openCamera open a camera again.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        ((FrameLayout) findViewById(R.id.cameraPreview)).removeView(recorder);
        recorder = null;
    }

    /**
     * Fills the exposure bar and the effect and white balance lists from the open camera.
     */
    private void setupCameraControls() {
        Camera.Parameters parameters = camera.getParameters();
        int maxEv = parameters.getMaxExposureCompensation();
        int minEv = parameters.getMinExposureCompensation();
        SeekBar evSeekBar = (SeekBar) findViewById(R.id.evSeekBar);
        evSeekBar.setOnSeekBarChangeListener(new ExposureSeekBarListener(this, maxEv, minEv));
        // The bar runs reversed. For compensation -3 to 3, the max is 6 and progress is maxEv
        // minus the current value, so compensation 0 shows as 3 and compensation 3 shows as 0.
        evSeekBar.setMax(maxEv - minEv);
        evSeekBar.setProgress(maxEv - parameters.getExposureCompensation());

        fxList.setAdapter(namedValues(parameters.getSupportedColorEffects(), true));
        wbList.setAdapter(namedValues(parameters.getSupportedWhiteBalance(), false));
    }

    private ArrayAdapter<String> namedValues(List<String> values, boolean effects) {
        // A null list from the camera becomes an empty one, so an adapter is always built. The
        // Utility naming call gets a copy, not the camera's own list.
        List<String> names = values == null ? new ArrayList<String>() : new ArrayList<String>(values);
        if (effects) {
            Utility.getFxName(names);
        } else {
            Utility.getWbName(names);
        }
        return new ArrayAdapter<String>(this, R.layout.list_item_function, names);
    }

    /** Applies a colour effect. */
    static void setColorEffect(Camera camera, String value) {
        // Reads, changes and writes back the parameters; camera must be non-null.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setColorEffect(value);
        camera.setParameters(parameters);
    }

    /** Applies a white balance. */
    static void setWhiteBalance(Camera camera, String value) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setWhiteBalance(value);
        camera.setParameters(parameters);
    }

    /**
     * Sets focusMode when the camera has it and, for a tap, a focus area around the view point
     * x, y; then focuses.
     */
    void applyFocus(Camera camera, String focusMode, float x, float y) {
        // Returns without any change when there is no camera or when it does not support
        // focusMode.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null || !modes.contains(focusMode)) {
            return;
        }
        parameters.setFocusMode(focusMode);
        if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) && parameters.getMaxNumFocusAreas() > 0) {
            View preview = findViewById(R.id.cameraPreview);
            // Width and height are kept at 1 or more so the division below never divides by zero
            // before layout.
            int width = Math.max(preview.getWidth(), 1);
            int height = Math.max(preview.getHeight(), 1);
            // View coordinates map to the camera's -1000 to 1000 space. For a width of 1080, x 540
            // gives 0, while x 10 gives -981, which is clamped to -900 so the 200-wide box stays
            // within -1000.
            int centerX = clamp((int) (x / width * 2000 - 1000), -900, 900);
            int centerY = clamp((int) (y / height * 2000 - 1000), -900, 900);
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // A single area with weight 1000; metering uses the same box when the camera supports
            // metering areas.
            areas.add(new Camera.Area(new Rect(centerX - 100, centerY - 100, centerX + 100, centerY + 100), 1000));
            parameters.setFocusAreas(areas);
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            View indicator = findViewById(R.id.focusIndicator);
            // The indicator is centred on the tap point, and onFocusComplete hides it again.
            indicator.setX(x - indicator.getWidth() / 2f);
            indicator.setY(y - indicator.getHeight() / 2f);
            indicator.setVisibility(View.VISIBLE);
        }
        // autoFocus runs for every supported mode, after the parameters are written.
        camera.setParameters(parameters);
        camera.autoFocus(new AutoFocusCompleteCallback(this));
    }

    private static int clamp(int value, int min, int max) {
        // For example, clamp(-981, -900, 900) returns -900.
        return Math.max(min, Math.min(max, value));
    }

    void onFocusComplete() {
        findViewById(R.id.focusIndicator).setVisibility(View.GONE);
    }

    public void onClickSwitchCamera(View view) {
        int cameras = Camera.getNumberOfCameras();
        if (cameras < 2) {
            return;
        }
        // Capture is stopped and the current camera released before switching.
        if (recorder != null && recorder.capturing) {
            onClickRecButton(null);
        }
        releaseCamera();
        // With 2 cameras, the id goes 0, 1, 0.
        cameraId = (cameraId + 1) % cameras;
        openCamera();
    }

    public void onClickFunction(View view) {
        View layer = findViewById(R.id.functionSelectLayer);
        if (layer.getVisibility() == View.VISIBLE) {
            // Closing fades the layer over 200 ms and leaves the end of the fade to
            // AnimationEndHider; opening shows the layer at once, without a fade.
            Animation hide = new AlphaAnimation(1.0f, 0.0f);
            hide.setDuration(200);
            hide.setAnimationListener(new AnimationEndHider(this));
            layer.startAnimation(hide);
        } else {
            layer.setVisibility(View.VISIBLE);
        }
    }

    // ---- interval

    CharSequence getIntervalLabel(int setting) {
        // 100 is the custom setting and is labelled with intervalAny; setting 35, for example, is
        // labelled 3 seconds.
        if (setting == 100) {
            return getString(R.string.interval_seconds_any, intervalAny);
        }
        return getString(R.string.interval_seconds, intervalMillisFor(setting) / 1000);
    }

    int getIntervalMillis() {
        if (intervalSetting == 100) {
            // intervalAny must hold a whole number of seconds, because parseInt throws otherwise;
            // "30" gives 30000.
            return Integer.parseInt(intervalAny) * 1000;
        }
        return intervalMillisFor(intervalSetting);
    }

    private static int intervalMillisFor(int setting) {
        // Takes the last position not above setting. For 35, positions 0, 14 and 29 pass, giving
        // 3000 ms; anything below 14 gives 1000 ms, and 86 to 99 gives 60000.
        int millis = INTERVAL_MILLIS[0];
        for (int i = 0; i < INTERVAL_POSITIONS.length; i++) {
            if (setting >= INTERVAL_POSITIONS[i]) {
                millis = INTERVAL_MILLIS[i];
            }
        }
        return millis;
    }

    public void onClickInterval(View view) {
        toggleIntervalLayer();
    }

    void toggleIntervalLayer() {
        View layer = findViewById(R.id.interval_layout);
        boolean open = layer.getVisibility() != View.VISIBLE;
        if (open) {
            // Alpha is set to 0 before the layer is shown, so an opening layer does not appear at
            // full opacity. The listener is told which visibility to end on.
            layer.setAlpha(0.0f);
            layer.setVisibility(View.VISIBLE);
        }
        Animator animator = ObjectAnimator.ofFloat(layer, "alpha", open ? 0.0f : 1.0f, open ? 1.0f : 0.0f);
        animator.setDuration(200);
        animator.addListener(new AnimatorVisibilityListener(this, open ? View.VISIBLE : View.GONE));
        animator.start();
    }

    // ---- shooting

    /**
     * Starts or stops auto (interval) capture. The view may be null.
     */
    public void onClickRecButton(View view) {
        // With no camera open there is no recorder, and the button does nothing.
        if (recorder == null) {
            return;
        }
        Button recButton = (Button) findViewById(R.id.button_rec);
        if (recorder.capturing) {
            // Stopping clears capturing and cancels any off timer. A cancelled Timer cannot
            // schedule again, so each start makes a new one.
            recorder.capturing = false;
            if (offTimer != null) {
                offTimer.cancel();
            }
            recButton.setSelected(false);
            recButton.setText(R.string.main_record);
        } else {
            // The interval is read again on every start, so a change made while stopped takes
            // effect.
            recorder.setInterval(getIntervalMillis());
            recorder.start();
            recButton.setSelected(true);
            recButton.setText(R.string.main_stop);
            if (PreferenceHelper.getBoolean(this, getString(R.string.key_use_offtimer), false)) {
                offTimer = new Timer();
                // RecordToggleSaveTask runs on the Timer's own thread after the stored number of
                // seconds; the default of 3600 gives 3,600,000 ms. The stored value must parse as
                // a long.
                offTimer.schedule(new RecordToggleSaveTask(this),
                        Long.parseLong(PreferenceHelper.getString(this, getString(R.string.key_offtimer_time), "3600")) * 1000);
            }
        }
    }

    /**
     * Takes one manual shot from the next preview frame.
     */
    public void onClickTakenPic(View view) {
        if (camera != null) {
            // A callback is installed for each shot; releaseCamera clears it.
            camera.setPreviewCallback(new PreviewFrameCallback(this));
        }
    }

    void onPictureCaptured() {
        // The shutter sound is skipped when the silent-shutter setting is on.
        if (!SettingsActivity.getSilentShutterSound(this)) {
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    /**
     * Deletes the frames taken so far.
     */
    public void onClickClearManualPicture(View view) {
        // The count shows 0 and the progress layer appears before the deletion runs;
        // RefreshCallback is handed to the deletion.
        findViewById(R.id.progressBarLayer).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.pictureTakenCount)).setText("0");
        AppInfo.deleteDirectoryFiles(OutputDirectory.getDirectory(context), new RefreshCallback(this));
    }

    boolean hasPictures() {
        // Counts the files in the output directory on every call.
        return AppInfo.countFiles(OutputDirectory.getDirectory(context)) > 0;
    }

    /**
     * Opens the preview, where the frames are made into a movie.
     */
    public void onClickEncoding(View view) {
        saveRecording(this);
    }

    static void saveRecording(MainActivity activity) {
        // Capture is stopped first, so no frame is added after the preview opens; with no
        // pictures, nothing opens.
        if (activity.recorder != null && activity.recorder.capturing) {
            activity.onClickRecButton(null);
        }
        if (!activity.hasPictures()) {
            return;
        }
        Intent intent = new Intent(activity.getApplication(), PreviewActivity.class);
        // The orientation and the mode go along as extras, and the result comes back under
        // REQUEST_PREVIEW.
        intent.putExtra("orientation", activity.orientation);
        intent.putExtra("recMode", activity.recMode);
        activity.startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * Shows the controls of recMode (1 auto, 0 manual) and keeps the mode.
     */
    void updateRecordingUi(int recMode) {
        // The mode is saved before the layers change, so onCreate restores it next time.
        PreferenceHelper.putInt(context, "recMode", recMode);
        boolean auto = recMode == 1;
        View shown = findViewById(auto ? R.id.autoLayer : R.id.manualLayer);
        // Alpha is reset to 1 because an earlier fade-out leaves a layer at 0.
        shown.setAlpha(1.0f);
        shown.setVisibility(View.VISIBLE);
        findViewById(auto ? R.id.button_rec : R.id.button_takenPic).setVisibility(View.VISIBLE);
        View hidden = findViewById(auto ? R.id.manualLayer : R.id.autoLayer);
        if (hidden.getVisibility() == View.VISIBLE) {
            // The listener hides the layer once it has faded out.
            Animator animator = ObjectAnimator.ofFloat(hidden, "alpha", 1.0f, 0.0f);
            animator.setDuration(200);
            // Switching to auto fades the manual layer with ManualLayerAnimListener; switching to
            // manual fades the auto layer with AutoLayerAnimListener.
            animator.addListener(auto ? new ManualLayerAnimListener(this) : new AutoLayerAnimListener(this));
            animator.start();
        }
    }

    // ---- prompts

    void showProgressState(ProgressState state) {
        // hideDialogs resets everything, dialogState included, before the new state is stored.
        hideDialogs();
        dialogState = state;
        TextView title = (TextView) findViewById(R.id.dialogTitle);
        TextView message = (TextView) findViewById(R.id.dialogMessage);
        View cancel = findViewById(R.id.dialogCancel);
        switch (state) {
            case COUNTING:
                // COUNTING shows only the progress layer, not dialogLayer, although dialogState
                // still records it.
                findViewById(R.id.progressBarLayer).setVisibility(View.VISIBLE);
                return;
            case READY:
                title.setText(R.string.main_dialog_title_ready);
                message.setText(getString(R.string.main_dialog_message_ready, AppInfo.countFiles(OutputDirectory.getDirectory(context))));
                cancel.setVisibility(View.VISIBLE);
                break;
            case AUTO_MODE_WITH_PICTURES:
                title.setText(R.string.main_dialog_title_ready);
                message.setText(R.string.main_dialog_message_auto_with_pictures);
                cancel.setVisibility(View.GONE);
                break;
            case INTERVAL_ANY:
                title.setText(R.string.main_dialog_title_interval);
                message.setText(R.string.main_dialog_message_interval);
                intervalEdit.setText(intervalAny);
                intervalEdit.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                break;
            // Any other state leaves everything hidden, while dialogState keeps that state.
            default:
                return;
        }
        findViewById(R.id.dialogLayer).setVisibility(View.VISIBLE);
    }

    void hideDialogs() {
        // Returns the prompt to none; it runs before any new state is shown and after either
        // button.
        dialogState = null;
        findViewById(R.id.dialogLayer).setVisibility(View.GONE);
        findViewById(R.id.intervalEdit).setVisibility(View.GONE);
        findViewById(R.id.progressBarLayer).setVisibility(View.GONE);
    }

    public void onDialogOk(View view) {
        // The state is captured before hideDialogs clears dialogState, because the READY check
        // below needs it.
        ProgressState state = dialogState;
        if (state == ProgressState.INTERVAL_ANY) {
            // The edit box is applied through its own editor listener with action 0 and no event,
            // and then the button label is refreshed.
            new IntervalEditorActionListener(this).onEditorAction(intervalEdit, 0, null);
            ((Button) findViewById(R.id.button_interval)).setText(getIntervalLabel(intervalSetting));
        }
        hideDialogs();
        if (state == ProgressState.READY) {
            // OK on READY goes on to the preview; every other state just closes.
            saveRecording(this);
        }
    }

    public void onDialogCancel(View view) {
        hideDialogs();
    }

    static void setUiReady(MainActivity activity, boolean ready) {
        // Called from outside this class; until ready is true, onBackPressed returns at once.
        activity.uiReady = ready;
    }

    // ---- library, import, settings

    private void loadThumbnail() {
        ImageView thumbView = (ImageView) findViewById(R.id.thumbnail);
        // Videos are looked for in the movie folder, not in the frame output directory.
        List<VideoItem> videos = AppInfo.listVideos(SettingsActivity.getMovieFolder(this));
        if (videos.isEmpty()) {
            // With no videos, a folder image is posted to the UI handler: FolderThumbnailSetter
            // when no drawable is shown yet, ThumbnailFolderResetter otherwise.
            mainHandler.post(thumbView.getDrawable() == null ? new FolderThumbnailSetter(this, thumbView) : new ThumbnailFolderResetter(this, thumbView));
        } else {
            // The thumbnail of the first listed video is loaded on a new thread.
            new Thread(new VideoThumbnailLoader(this, videos.get(0).path, thumbView)).start();
        }
    }

    public void onClickThumbnail(View view) {
        startActivity(new Intent(this, VideoGridActivity.class));
    }

    public void onClickImportVideo(View view) {
        // Import is only for ad-free users; other users get the purchase dialog.
        if (!isAdFree()) {
            CommonFunction.showPurchaseInductionDialog(this, R.string.verify_import_title);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/mp4");
        // Before API 19, a plain GET_CONTENT is sent under 9003. From 19 on, CATEGORY_OPENABLE
        // limits the picker to openable files, under 9004.
        if (Build.VERSION.SDK_INT < 19) {
            startActivityForResult(intent, 9003);
        } else {
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 9004);
        }
    }

    public void onClickSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    // ---- licence, config, ads

    /**
     * Any licence or any purchase makes the app ad-free.
     */
    boolean isAdFree() {
        // A new LicenseManager is built on every call, and the checks stop at the first true one.
        LicenseManager licenseManager = new LicenseManager(this);
        return licenseManager.isLite() || licenseManager.isPro() || licenseManager.hasAnyLicense()
                || licenseManager.isLicensed() || licenseManager.countPurchases() > 0;
    }

    /**
     * The licence check refused the app: offer the store, or leave.
     */
    static void stopRecording(MainActivity activity) {
        // The dialog cannot be cancelled, so the user must choose either the store or exit.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.main_dialog_title_license)
                .setMessage(R.string.main_dialog_message_license)
                .setPositiveButton(R.string.main_dialog_button_store, new MarketDialogClickListener(activity))
                .setNegativeButton(R.string.main_dialog_button_exit, new ExitDialogListener(activity))
                .setCancelable(false)
                .show();
    }

    private void requestConfig() {
        final ConfigResponseHandler configHandler = new ConfigResponseHandler(this);
        // The URL is passed through AppInfo.toServerUrl. Volley delivers a response to
        // ConfigResponseHandler on the main thread, while failures are only logged.
        JsonObjectRequest request = new JsonObjectRequest(AppInfo.toServerUrl(CONFIG_URL), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        configHandler.onResult(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.logError("config request failed", error);
                    }
                });
        // A new request queue is created for this single request.
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Offers the update when the config names a newer version than this one.
     */
    static void onConfigLoaded(MainActivity activity) {
        // The stored latest version defaults to 0, so no update is offered until that preference
        // holds a value. For example, 42 stored against an installed 40 brings up the prompt.
        int latest = PreferenceHelper.getInt(activity.context, "app_version_code_pro", 0);
        if (latest > AppInfo.getVersionCode(activity.context)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.main_dialog_title_update)
                    .setMessage(R.string.main_dialog_message_update)
                    .setPositiveButton(R.string.common_ok, new MarketUpdateClickListener(activity))
                    .setNegativeButton(R.string.common_cancel, new IgnoreUpdateClickListener(activity))
                    .show();
        }
    }

    /**
     * Shows the interstitial when one is loaded; otherwise leaving ends the screen at once.
     */
    void showInterstitialAd() {
        // When no ad is loaded and no back press is recorded, nothing happens here.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (backPressed) {
            finish();
        }
    }
}
