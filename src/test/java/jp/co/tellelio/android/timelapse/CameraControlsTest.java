/*
 * Launches the app through AppDriver and checks MainActivity's camera controls against the
 * parameters, callbacks and opened ids that Robolectric's ShadowCamera records. Each test prepares
 * cameras before launch: camera() writes supported parameters and addCameras() registers a back
 * and a front camera, and forgetCameras clears both afterwards. Orientation is driven by
 * accelerometer events sent through the shadow SensorManager. Layout is read in rotation-aware
 * window coordinates through shownBounds and AppDriver.middle. columnWorks combines these,
 * checking the right-hand column's fit, separation and turn, then each control's effect in Auto
 * and Manual.
 */
package jp.co.tellelio.android.timelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.Orientation;

/**
 * Focus, exposure, zoom, colour effect, white balance, camera switch, rotation and the right-hand
 * column on the camera screen of a landscape phone, touched through the screen's window. The
 * camera's supported values are its parameters, set before the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CameraControlsTest {

    /**
     * Controls the upright test expects turned by -90 degrees; back on its side, only
     * recordButtonBase is checked.
     */
    private static final int[] ROTATED = {R.id.button_clearManualPicture, R.id.cameraButtonBase,
            R.id.encodingButtonBase, R.id.intervalButtonBase, R.id.zoomMinusArea, R.id.zoomPlusArea,
            R.id.evMinusArea, R.id.evPlusArea, R.id.evValueArea, R.id.evLockArea, R.id.thumbnailArea,
            R.id.importVideoButtonBase, R.id.importPhotoButtonBase, R.id.recordButtonBase};

    /**
     * Runs after every test, so that parameters from camera() and cameras from addCameras() do not
     * reach the next one.
     */
    @After
    public void forgetCameras() {
        // The camera stand-in keeps each camera's parameters and the camera list from test to test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
        // Removes the cameras that addCameras registered.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void tapSetsFocusAreaAndFocusCompletes() {
        MainActivity main = AppDriver.startCameraReady();
        tap(main);
        Camera.Parameters parameters = main.camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        // The middle of the preview is the middle of the camera's -1000..1000 area space.
        assertEquals(Arrays.asList(new Rect(-100, -100, 100, 100)), rects(parameters.getFocusAreas()));
        // Metering uses the same 200 by 200 box as focus.
        assertEquals(Arrays.asList(new Rect(-100, -100, 100, 100)), rects(parameters.getMeteringAreas()));
        // The indicator stays up from the tap until the focus result arrives.
        assertEquals(View.VISIBLE, main.findViewById(R.id.focusIndicator).getVisibility());
        assertTrue(shadowOf(main.camera).hasRequestedAutoFocus());

        // Reporting a successful focus through the recorded callback is what hides the indicator.
        shadowOf(main.camera).invokeAutoFocusCallback(true, main.camera);
        assertEquals(View.GONE, main.findViewById(R.id.focusIndicator).getVisibility());
    }

    @Test
    public void focusLockSkipsTapsUntilUnlocked() {
        // Offering fixed focus lets the lock switch the focus mode;
        // lockOnACameraWithoutFixedFocusLeavesFocusAlone covers a camera without it.
        camera("focus-mode-values", "auto,fixed");
        MainActivity main = AppDriver.startCameraReady();
        // The lock toggles on a long press, not a click.
        main.findViewById(R.id.focusLock).performLongClick();
        assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, main.camera.getParameters().getFocusMode());
        // Any pending focus is completed here, so the check after the tap sees only what the tap
        // itself would request.
        shadowOf(main.camera).invokeAutoFocusCallback(true, main.camera);
        tap(main);
        assertFalse(shadowOf(main.camera).hasRequestedAutoFocus());

        main.findViewById(R.id.focusLock).performLongClick();
        tap(main);
        assertTrue(shadowOf(main.camera).hasRequestedAutoFocus());
        // Unlocking returns the mode to auto, and taps focus again.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, main.camera.getParameters().getFocusMode());
    }

    @Test
    public void lockOnACameraWithoutFixedFocusLeavesFocusAlone() {
        MainActivity main = AppDriver.startCameraReady();
        main.findViewById(R.id.focusLock).performLongClick();
        // Without fixed among the supported modes the mode stays auto, yet the lock still stops
        // taps from focusing.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, main.camera.getParameters().getFocusMode());
        assertFalse(shadowOf(main.camera).hasRequestedAutoFocus());
        tap(main);
        assertFalse(shadowOf(main.camera).hasRequestedAutoFocus());
    }

    @Test
    public void exposureBarSetsCompensationAndShowsIt() {
        MainActivity main = AppDriver.startCameraReady();
        SeekBar bar = (SeekBar) main.findViewById(R.id.evSeekBar);
        assertEquals(12, bar.getMax());
        // A fresh camera puts the bar at 6, the middle of its 0..12 range.
        assertEquals(6, bar.getProgress());
        CaptureTest.drag(bar, 2);
        assertEquals(4, main.camera.getParameters().getExposureCompensation());
        // The label shows a different number from the camera's compensation index: index 4 reads
        // 2.0.
        assertEquals("2.0", CaptureTest.text(main, R.id.evValueText));
        // Dragged toward the "+" label: the camera's highest compensation.
        AppDriver.swipe(bar, main.findViewById(R.id.evPlusArea));
        Camera.Parameters parameters = main.camera.getParameters();
        // A drag past the bar's end stops at its maximum, which must land exactly on the camera's
        // largest compensation.
        assertEquals(parameters.getMaxExposureCompensation(), parameters.getExposureCompensation());
    }

    @Test
    public void zoomBarSetsZoom() {
        // The app sees these values because they are written before startCamera opens the camera.
        camera("zoom-supported", "true", "max-zoom", "60");
        MainActivity main = AppDriver.startCamera();
        CaptureTest.drag((SeekBar) main.findViewById(R.id.zoomSeekBar), 50);
        // 50 on the bar gives zoom 30 out of 60, so the bar value is not passed to the camera
        // unchanged.
        assertEquals(30, main.camera.getParameters().getZoom());
    }

    @Test
    public void effectAndWhiteBalanceRowsApplyTheirValues() {
        // The effect and white balance lists are built from these supported values.
        camera("effect-values", "none,mono,sepia", "whitebalance-values", "auto,daylight");
        MainActivity main = AppDriver.startCamera();
        main.findViewById(R.id.functionButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.functionSelectLayer).getVisibility());

        ListView fx = (ListView) main.findViewById(R.id.fxList);
        // Rows show the values upper-cased in the camera's order, so row 2 is sepia.
        assertEquals("SEPIA", fx.getAdapter().getItem(2));
        // Clicking a row applies its value at once.
        shadowOf(fx).performItemClick(2);
        assertEquals(Camera.Parameters.EFFECT_SEPIA, main.camera.getParameters().getColorEffect());
        ListView wb = (ListView) main.findViewById(R.id.wbList);
        assertEquals("DAYLIGHT", wb.getAdapter().getItem(1));
        shadowOf(wb).performItemClick(1);
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, main.camera.getParameters().getWhiteBalance());

        main.findViewById(R.id.functionButton).performClick();
        // Hiding the layer may animate, so 500 ms of app time is allowed for it to finish.
        AppDriver.idleFor(500);
        assertEquals(View.GONE, main.findViewById(R.id.functionSelectLayer).getVisibility());
    }

    @Test
    public void switchReopensTheOtherCameraAndEndsTheRecording() throws Exception {
        // Two cameras must exist for the switch to have somewhere to go.
        addCameras();
        MainActivity main = AppDriver.startCameraReady();
        Camera back = main.camera;
        Button rec = (Button) main.findViewById(R.id.button_rec);
        // Recording starts before the switch, so the test can see the switch end it.
        tapShown(rec);
        switchCamera(main);
        assertEquals("REC", rec.getText().toString());
        assertFalse(rec.isSelected());
        tapShown(rec);
        // A frame fed to the new camera is captured, so a recording started after the switch runs
        // on the reopened camera.
        shadowOf(main.camera).invokePreviewCallback(CaptureTest.frame());
        assertEquals(1, CaptureTest.frames(main).length);
        // The back camera is released before the front one is used.
        assertTrue(shadowOf(back).isReleased());
        assertNotSame(back, main.camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(main.camera).isPreviewing());
        // After the reopen, the recorder is again the first child of the preview container.
        assertEquals(main.recorder, child(main, R.id.cameraPreview));

        switchCamera(main);
        // A second switch returns to camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void turningThePhoneRotatesControlsAndTheFramesOrientation() throws Exception {
        MainActivity main = startTurnable();
        // The switch comes first, so the frame recorded below comes from the front camera.
        switchCamera(main);

        // Upright: gravity along the phone's long side.
        gravity(0f, 9.8f);
        assertEquals(Orientation.PORTRAIT, main.orientation);
        for (int id : ROTATED) {
            assertEquals(-90f, main.findViewById(id).getRotation(), 0f);
        }
        // Front camera in portrait: the frame is turned before it is saved.
        main.findViewById(R.id.button_rec).performClick();
        shadowOf(main.camera).invokePreviewCallback(CaptureTest.frame());
        main.findViewById(R.id.button_rec).performClick();
        // The fed frame is white above; turned, its top is dark. (The host's bitmaps keep no pixels
        // through the turn, so only the top is checked.)
        assertTrue((CaptureTest.jpeg(main, "EL000000.jpg").getRGB(320, 100) & 0xff) < 64);
        child(main, R.id.encodingButtonBase).performClick();
        // The encoding button passes the orientation to the next screen as an extra.
        assertEquals(Orientation.PORTRAIT, shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("orientation"));

        // On its side again.
        gravity(9.8f, 0f);
        assertEquals(Orientation.LANDSCAPE, main.orientation);
        // Back on its side, the controls lose their turn.
        assertEquals(0f, main.findViewById(R.id.recordButtonBase).getRotation(), 0f);
    }

    @Test
    public void previewKeepsTheCameraAspectCentredOnTheWiderScreen() {
        MainActivity main = AppDriver.startCameraReady();
        Camera.Size size = main.camera.getParameters().getPreviewSize();
        int width = main.recorder.getWidth();
        // For example, a 640 by 480 preview in a container 360 high scales to 480 wide; a 640-wide
        // container then leaves 80 on each side, so the surface spans 80 to 560.
        int scaled = size.width * main.recorder.getHeight() / size.height;
        // The centring checks below need spare width on both sides, so the screen must be wider
        // than the scaled preview.
        assertTrue(width > scaled);
        View surface = main.recorder.getChildAt(0);
        assertEquals((width - scaled) / 2, surface.getLeft());
        assertEquals((width + scaled) / 2, surface.getRight());
    }

    @Test
    public void rightColumnFitsTheScreenAndEachControlWorks() throws Exception {
        MainActivity main = startTurnable();
        // Held upright, the column's controls are turned; then on its side again.
        gravity(0f, 9.8f);
        // The argument alternates: startTurnable opens camera 0, so the upright pass switches to 1
        // and the pass on its side switches back to 0.
        columnWorks(main, 1, -90f);
        gravity(9.8f, 0f);
        columnWorks(main, 0, 0f);
    }

    /**
     * Taps each control of the right-hand column, scrolled to, and checks that it does its own job,
     * in Auto and in Manual with the column's controls apart and turned by turn.
     */
    private static void columnWorks(MainActivity main, int cameraAfterSwitch, float turn) throws Exception {
        // The column is the parent of the thumbnail area and sits inside a ScrollView, which
        // unscrolledInSight scrolls.
        ViewGroup column = (ViewGroup) main.findViewById(R.id.thumbnailArea).getParent();
        // In Auto, rec must show without any scrolling.
        unscrolledInSight(column, main.findViewById(R.id.button_rec));
        onScreen(column);
        apart(main, column, turn);
        tapShown(main.findViewById(R.id.thumbnailArea));
        // Reading the started activity also clears it, so later checks see only newer starts.
        assertEquals(VideoGridActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The import button counts as working when a dialog other than the earlier one is showing.
        Dialog shown = AppDriver.shownDialog();
        tapShown(child(main, R.id.importVideoButtonBase));
        assertNotSame(shown, AppDriver.shownDialog());
        // Before the switch, the camera the previous pass left open is still the last one opened.
        assertEquals(1 - cameraAfterSwitch, ShadowCamera.getLastOpenedCameraId());
        switchCamera(main);
        assertEquals(cameraAfterSwitch, ShadowCamera.getLastOpenedCameraId());
        tapShown(main.findViewById(R.id.button_interval));
        assertEquals(View.VISIBLE, main.findViewById(R.id.interval_layout).getVisibility());
        tapShown(main.findViewById(R.id.button_interval));
        AppDriver.idleFor(500);
        assertEquals(View.GONE, main.findViewById(R.id.interval_layout).getVisibility());
        tapShown(main.findViewById(R.id.button_rec));
        assertEquals("STOP", CaptureTest.text(main, R.id.button_rec));
        tapShown(main.findViewById(R.id.button_rec));
        assertEquals("REC", CaptureTest.text(main, R.id.button_rec));

        // Manual mode brings its own controls into the column, so the layout checks run again.
        tapShown(main.findViewById(R.id.radio_manual));
        assertEquals(View.VISIBLE, main.findViewById(R.id.manualLayer).getVisibility());
        unscrolledInSight(column, main.findViewById(R.id.button_takenPic));
        onScreen(column);
        apart(main, column, turn);
        tapShown(main.findViewById(R.id.button_takenPic));
        shadowOf(main.camera).invokePreviewCallback(CaptureTest.frame());
        // The frame is saved by background work that posts back, so waitFor polls for it.
        AppDriver.waitFor(() -> CaptureTest.frames(main).length == 1);
        tapShown(child(main, R.id.encodingButtonBase));
        assertEquals(PreviewActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        tapShown(main.findViewById(R.id.button_clearManualPicture));
        // Clearing runs with a progress layer shown; once that layer is GONE, no frames may
        // remain.
        AppDriver.waitFor(() -> main.findViewById(R.id.progressBarLayer).getVisibility() == View.GONE);
        assertEquals(0, CaptureTest.frames(main).length);
        // The column's last child is the settings control.
        tapShown(column.getChildAt(column.getChildCount() - 1));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapShown(main.findViewById(R.id.radio_auto));
        assertEquals(View.VISIBLE, main.findViewById(R.id.autoLayer).getVisibility());
    }

    /** Scrolls view into sight as a user would before touching it. */
    static void show(View view) {
        // With immediate true, ancestor scroll views jump without animating; 100 ms of app time
        // then lets layout settle.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppDriver.idleFor(100);
    }

    private static void tapShown(View view) {
        show(view);
        AppDriver.tap(view);
    }

    /** With the column at its top, as the screen opens, view shows whole within the window. */
    private static void unscrolledInSight(ViewGroup column, View view) {
        ((ScrollView) column.getParent()).scrollTo(0, 0);
        AppDriver.idleFor(100);
        Rect bounds = shownBounds(view);
        View window = view.getRootView();
        // On failure the message shows the bounds that broke the check.
        assertTrue(bounds.toString(), bounds.left >= 0 && bounds.top >= 0
                && bounds.right <= window.getWidth() && bounds.bottom <= window.getHeight());
    }

    /**
     * Every shown control under view keeps its own height inside its parent and, scrolled to,
     * shows its middle within the screen.
     */
    private static void onScreen(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable()) {
            int height = view.getHeight();
            // Measured with no limit, the view reports the height it needs; a laid-out height
            // below that means its parent squeezed it.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The view must also lie within its parent's height, so a control cannot be pushed out
            // of a parent that is too short.
            assertTrue(height > 0 && height >= view.getMeasuredHeight()
                    && view.getTop() >= 0 && view.getBottom() <= ((View) view.getParent()).getHeight());
            show(view);
            int[] at = AppDriver.middle(view);
            View screen = view.getRootView();
            // After scrolling, the middle must land inside the window, so a tap there reaches the
            // view.
            assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] < screen.getWidth() && at[1] < screen.getHeight());
        }
        // Children are checked even under clickable views, and an INVISIBLE or GONE view ends the
        // walk for its subtree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            onScreen(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * The column's shown controls, as the screen shows them, overlap none of the others and lie
     * within the window's width; each turnable one shows the whole turn, its own and its parents'.
     */
    private static void apart(MainActivity main, ViewGroup column, float turn) {
        View[] controls = {main.findViewById(R.id.thumbnailArea), child(main, R.id.importVideoButtonBase),
                child(main, R.id.cameraButtonBase), main.findViewById(R.id.button_interval),
                main.findViewById(R.id.button_rec), main.findViewById(R.id.button_takenPic),
                main.findViewById(R.id.button_clearManualPicture), child(main, R.id.encodingButtonBase),
                main.findViewById(R.id.radio_manual), main.findViewById(R.id.radio_auto),
                main.findViewById(R.id.pictureTakenCount), column.getChildAt(column.getChildCount() - 1)};
        // Bounds of the controls already checked, for the pairwise overlap test.
        List<Rect> shown = new ArrayList<Rect>();
        for (int i = 0; i < controls.length; i++) {
            // isShown is also false when an ancestor is hidden, such as a layer of the mode not
            // selected.
            if (!controls[i].isShown()) {
                continue;
            }
            View view = controls[i];
            float whole = view.getRotation();
            // The rotations of the control and all its ancestors add up to the turn the screen
            // shows.
            while (view.getParent() instanceof View) {
                view = (View) view.getParent();
                whole += view.getRotation();
            }
            // The radios, the picture count and Settings are not turned.
            assertEquals(i < 8 ? turn : 0f, whole, 0.01f);
            Rect bounds = shownBounds(controls[i]);
            // Only the width is bounded, because the column scrolls vertically.
            assertTrue(bounds.left >= 0 && bounds.right <= main.getWindow().getDecorView().getWidth());
            for (Rect other : shown) {
                // Rect.intersects needs a strict overlap, so controls that only share an edge
                // pass.
                assertFalse(bounds + " " + other, Rect.intersects(bounds, other));
            }
            shown.add(bounds);
        }
    }

    /** The bounds of view in its window as the screen shows it, through its and its parents' turns. */
    private static Rect shownBounds(View view) {
        // Turned by a multiple of 90 degrees, two opposite corners span the shown bounds.
        int[] a = {0, 0};
        int[] b = {view.getWidth(), view.getHeight()};
        view.transformFromViewToWindowSpace(a);
        view.transformFromViewToWindowSpace(b);
        // At -90 degrees the top-left corner lands at the shown bottom-left, so min and max are
        // needed to order the corners.
        return new Rect(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    /** The control that a base or container of the camera screen holds. */
    private static View child(MainActivity main, int base) {
        return ((ViewGroup) main.findViewById(base)).getChildAt(0);
    }

    /** The camera screen of a phone with two cameras and an accelerometer, its window focused. */
    private static MainActivity startTurnable() throws Exception {
        addCameras();
        // The accelerometer is registered before the screen starts, so it already exists when the
        // screen looks for one.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity main = AppDriver.startCameraReady();
        // The system gives the screen's window focus; Robolectric's start does not.
        main.onWindowFocusChanged(true);
        return main;
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static void gravity(float x, float y) {
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, 0f}).build());
        // 500 ms of app time lets the screen finish turning its controls before the next check.
        AppDriver.idleFor(500);
    }

    /** A tap in the middle of the preview. */
    private static void tap(MainActivity main) {
        AppDriver.tap(main.findViewById(R.id.cameraPreview));
    }

    private static List<Rect> rects(List<Camera.Area> areas) {
        List<Rect> rects = new ArrayList<Rect>();
        for (Camera.Area area : areas) {
            // Only each area's rect is kept, so the comparisons ignore the weights.
            rects.add(area.rect);
        }
        return rects;
    }

    private static void switchCamera(MainActivity main) {
        tapShown(child(main, R.id.cameraButtonBase));
    }

    /** Gives the back camera the values the device's camera reports. */
    private static void camera(String... keysAndValues) {
        // Camera 0 is opened and released before the app starts; its parameters stay with that
        // camera id, so the app's own open reads them.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // The arguments alternate key then value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.set(keysAndValues[i], keysAndValues[i + 1]);
        }
        camera.setParameters(parameters);
        camera.release();
    }

    /** A back camera (0) and a front camera (1). */
    private static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera.CameraInfo uses 0 for back-facing and 1 for front-facing, so each id doubles
            // as its facing.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }
}
