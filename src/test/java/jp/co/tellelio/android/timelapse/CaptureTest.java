/*
 * Drives the camera screen through AppDriver and feeds frames to the camera's preview callback by
 * hand, then checks the saved frames on disk, the on-screen counters and the stored settings.
 * Frame timing comes from real sleeps in feed, so the tests that check intervals or the off timer
 * take real seconds to run. The helpers at the bottom press the layout's own buttons, fake a
 * user's seek bar drag and read back the folder named by OutputDirectory. Several tests start the
 * camera a second time to check what survives a restart.
 */
package jp.co.tellelio.android.timelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

/**
 * Auto (interval) and manual shots and the off timer on the camera screen of a landscape phone, with
 * frames fed to the camera's preview callback. The licence dialog shows at every start; the jobs
 * run behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CaptureTest {

    @Test
    public void autoModeSavesOneFramePerIntervalAndStopEndsIt() throws Exception {
        // The interval starts at the 1 sec preset, so feeds at 0, 1200 and 2400 ms save frames and
        // those at 500 and 1700 are skipped: 3 frames.
        MainActivity main = AppDriver.startCamera();
        assertEquals("1 sec", text(main, R.id.button_interval));
        main.findViewById(R.id.button_rec).performClick();
        feed(main, 0, 500, 1200, 1700, 2400);
        assertEquals(3, frames(main).length);
        assertEquals("3", text(main, R.id.pictureTakenCount));
        // Once stopped, later preview frames must not be saved, so the count stays at 3.
        main.findViewById(R.id.button_rec).performClick();
        feed(main, 0, 1200);
        assertEquals(3, frames(main).length);

        main.findViewById(R.id.button_interval).performClick();
        SeekBar bar = (SeekBar) main.findViewById(R.id.intervalSeekBar);
        // A drag to 20 lands on progress 14, the 2 sec stop, so the bar snaps to fixed stops
        // instead of keeping the raw position.
        drag(bar, 20);
        assertEquals(14, bar.getProgress());
        assertEquals("2 sec", text(main, R.id.button_interval));
        main.findViewById(R.id.button_rec).performClick();
        // At 2 s only the frames at 0 and 2400 ms are due, which brings the total to 5. The names
        // run on from the first session, EL000003 and EL000004, so numbering is not reset by a
        // stop.
        feed(main, 0, 500, 1200, 1700, 2400);
        main.findViewById(R.id.button_rec).performClick();
        assertEquals(Arrays.asList("EL000000.jpg", "EL000001.jpg", "EL000002.jpg", "EL000003.jpg", "EL000004.jpg"),
                Arrays.asList(frames(main)));
        assertEquals("5", text(main, R.id.pictureTakenCount));
        BufferedImage saved = jpeg(main, "EL000004.jpg");
        // The low byte of getRGB is the blue channel: bright in the upper half and dark in the
        // lower half shows the frame was not flipped or shifted when it was saved.
        assertTrue((saved.getRGB(320, 100) & 0xff) > 192);
        assertTrue((saved.getRGB(320, 380) & 0xff) < 64);
    }

    @Test
    public void thirtyFramesReadAsOneSecondOfMovie() {
        // startCameraReady is used here, so no feed timing is needed and every frame comes from a
        // direct callback.
        MainActivity main = AppDriver.startCameraReady();
        View rec = main.findViewById(R.id.button_rec);
        CameraControlsTest.show(rec);
        for (int frame = 1; frame <= 30; frame++) {
            // A press records the next frame at once when a frame came while stopped.
            AppDriver.tap(rec);
            // This callback is saved at once. The one after the second tap arrives while stopped,
            // which arms the next press.
            shadowOf(main.camera).invokePreviewCallback(frame());
            AppDriver.tap(rec);
            shadowOf(main.camera).invokePreviewCallback(frame());
            // The recording time stays blank until the 30th frame and then reads 1.0sec, so 30
            // saved frames are counted as one second of movie.
            assertEquals(frame < 30 ? "" : "1.0sec", text(main, R.id.recordingTime));
        }
    }

    @Test
    public void savedFramesAreClosedAndAFrameThatCannotBeSavedIsNotCounted() throws Exception {
        MainActivity main = AppDriver.startCamera();
        main.findViewById(R.id.button_rec).performClick();
        // Frames at 0 and 1100 ms at the 1 sec interval give two saved files, and none of them may
        // still be held open once written.
        feed(main, 0, 1100);
        assertEquals(Arrays.asList(), openFrames(main));

        // The folder goes away while recording: the next frame has nowhere to go.
        File folder = new File(OutputDirectory.getDirectory(main));
        // File.delete only removes an empty directory, so the files go first.
        for (File file : folder.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(folder.delete());
        // Sleeps 1.1 s so that this frame is due under the interval. The save fails and the
        // counter must stay at 2.
        feed(main, 1100);
        assertEquals("2", text(main, R.id.pictureTakenCount));
    }

    @Test
    public void manualModeSavesOneFramePerPressAndClearRemovesThem() throws Exception {
        MainActivity main = AppDriver.startCamera();
        main.findViewById(R.id.radio_manual).performClick();
        // Gives the switch to manual time to hide the auto controls before their visibility is
        // checked.
        AppDriver.idleFor(300);
        assertEquals(View.GONE, main.findViewById(R.id.autoLayer).getVisibility());

        for (int press = 1; press <= 2; press++) {
            main.findViewById(R.id.button_takenPic).performClick();
            shadowOf(main.camera).invokePreviewCallback(frame());
            // The second frame after one press must not be saved. The exact count of press frames
            // proves each press takes exactly one frame.
            shadowOf(main.camera).invokePreviewCallback(frame());
            String count = String.valueOf(press);
            // Saving runs off the test thread, so the counter is polled instead of read once.
            AppDriver.waitFor(() -> count.equals(text(main, R.id.pictureTakenCount)));
            assertEquals(press, frames(main).length);
        }
        jpeg(main, "EL000001.jpg");

        main.findViewById(R.id.button_clearManualPicture).performClick();
        // Clearing shows a progress layer while it deletes, and the folder is only checked once
        // that layer is gone.
        AppDriver.waitFor(() -> main.findViewById(R.id.progressBarLayer).getVisibility() == View.GONE);
        assertEquals(0, frames(main).length);
        assertEquals("0", text(main, R.id.pictureTakenCount));
    }

    @Test
    public void leftoverFramesArePromptedAndAutoModeCarriesOnAfterManualShots() {
        MainActivity main = AppDriver.startCamera();
        main.findViewById(R.id.radio_manual).performClick();
        main.findViewById(R.id.button_takenPic).performClick();
        shadowOf(main.camera).invokePreviewCallback(frame());
        AppDriver.waitFor(() -> frames(main).length == 1);

        // Back to auto with a frame taken: the prompt, and the preview feeds the recorder again.
        main.findViewById(R.id.radio_auto).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dialogLayer).getVisibility());
        assertEquals(main.getString(R.string.main_dialog_message_auto_with_pictures), text(main, R.id.dialogMessage));
        dialogOk(main);
        main.findViewById(R.id.button_rec).performClick();
        shadowOf(main.camera).invokePreviewCallback(frame());
        main.findViewById(R.id.button_rec).performClick();
        // The auto frame becomes EL000001 after the manual EL000000, so auto numbering carries on
        // from the frames already there.
        assertEquals(Arrays.asList("EL000000.jpg", "EL000001.jpg"), Arrays.asList(frames(main)));

        MainActivity again = AppDriver.startCamera();
        AppDriver.waitFor(() -> again.findViewById(R.id.dialogLayer).getVisibility() == View.VISIBLE);
        // On restart the ready prompt reports the two frames left over, and the mode is still
        // auto.
        assertEquals(again.getString(R.string.main_dialog_message_ready, 2), text(again, R.id.dialogMessage));
        assertTrue(((RadioButton) again.findViewById(R.id.radio_auto)).isChecked());
        again.findViewById(R.id.dialogCancel).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.dialogLayer).getVisibility());
    }

    @Test
    public void intervalBarSnapsToThePresetsAndTheChoiceIsKept() {
        MainActivity main = AppDriver.startCamera();
        View panel = main.findViewById(R.id.interval_layout);
        main.findViewById(R.id.button_interval).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        SeekBar bar = (SeekBar) main.findViewById(R.id.intervalSeekBar);
        // Each drag position is paired with the preset label it must snap to, in order from 1 sec
        // to 60 sec.
        int[] drags = {5, 10, 30, 40, 60, 70, 90};
        String[] labels = {"1 sec", "2 sec", "3 sec", "5 sec", "10 sec", "30 sec", "60 sec"};
        for (int i = 0; i < drags.length; i++) {
            drag(bar, drags[i]);
            assertEquals(labels[i], text(main, R.id.button_interval));
        }
        main.findViewById(R.id.button_interval).performClick();
        // Lets the panel's closing finish before its visibility is checked.
        AppDriver.idleFor(300);
        assertEquals(View.GONE, panel.getVisibility());
        MainActivity again = AppDriver.startCamera();
        assertEquals("60 sec", text(again, R.id.button_interval));
        // After a restart the bar shows 86, the snapped stop for 60 sec, and not the 90 that was
        // dragged.
        assertEquals(86, ((SeekBar) again.findViewById(R.id.intervalSeekBar)).getProgress());
    }

    @Test
    public void customIntervalFallsBackWhenEmptyAndIsClampedToOneSecond() {
        MainActivity main = AppDriver.startCamera();
        main.findViewById(R.id.button_interval).performClick();
        SeekBar bar = (SeekBar) main.findViewById(R.id.intervalSeekBar);
        TextView edit = (TextView) main.findViewById(R.id.intervalEdit);
        // The top of the bar, from 95 up, is the custom position that reveals the text field.
        drag(bar, 95);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("");
        dialogOk(main);
        // An empty entry falls back to 30 seconds and is still marked custom.
        assertEquals("30 sec (custom)", text(main, R.id.button_interval));

        drag(bar, 100);
        edit.setText("0");
        dialogOk(main);
        // An entry of 0 is raised to the 1 second minimum, and that value is kept across a
        // restart.
        assertEquals("1 sec (custom)", text(main, R.id.button_interval));
        MainActivity again = AppDriver.startCamera();
        assertEquals("1 sec (custom)", text(again, R.id.button_interval));
    }

    @Test
    public void theOffTimerStopsAutoRecordingAfterItsDurationAndOpensThePreview() throws Exception {
        // Turns the off timer on for 2 s before the camera starts, so the screen reads the setting
        // at startup.
        offTimer(true, "2");
        MainActivity main = AppDriver.startCamera();
        long start = System.currentTimeMillis();
        main.findViewById(R.id.button_rec).performClick();
        feed(main, 0, 1200);
        // The rec button's label going back to REC shows recording stopped, and the elapsed time
        // proves it was not sooner than 2 s.
        AppDriver.waitFor(() -> "REC".equals(text(main, R.id.button_rec)));
        assertTrue(System.currentTimeMillis() - start >= 2000);
        // Frames fed after the timer fired are not saved, so only the two frames from 0 and 1200
        // ms remain.
        feed(main, 0, 1100);
        assertEquals(2, frames(main).length);
        AppDriver.follow(main, PreviewActivity.class);
    }

    @Test
    public void aStopByHandOrTheOffTimerOffLeavesNothingToFireLater() throws Exception {
        // A 1 s timer is armed by the first start and must be cancelled by the stop by hand.
        offTimer(true, "1");
        MainActivity main = AppDriver.startCamera();
        View rec = main.findViewById(R.id.button_rec);
        rec.performClick();
        feed(main, 0);
        rec.performClick();
        // With the timer now off, the second start must arm no timer at all.
        offTimer(false, "1");
        rec.performClick();
        long end = System.currentTimeMillis() + 1500;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
        // After 1.5 s, longer than the timer, the button still reads STOP and no preview was
        // started, so neither the old timer nor a new one fired.
        assertEquals("STOP", text(main, R.id.button_rec));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The off timer's settings, as the shop and the settings screen leave them. */
    static void offTimer(boolean on, String seconds) {
        // The duration is stored as a string of seconds under the string resource keys, through
        // the app's PreferenceHelper.
        Context app = RuntimeEnvironment.getApplication();
        PreferenceHelper.putBoolean(app, app.getString(R.string.key_use_offtimer), on);
        PreferenceHelper.putString(app, app.getString(R.string.key_offtimer_time), seconds);
    }

    /** The in-layout dialog's OK button, next to its Cancel button. */
    static void dialogOk(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.dialogCancel).getParent()).getChildAt(1).performClick();
    }

    /** A user's drag of the bar to progress, as the framework reports it. */
    static void drag(SeekBar bar, int progress) {
        // Start and stop tracking bracket the change, so the listener sees the same call order as
        // a real touch.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // The hidden ProgressBar.setProgressInternal is called with fromUser true and no
        // animation, so onProgressChanged treats it as a user drag rather than a setProgress call
        // from code.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        listener.onStopTrackingTouch(bar);
    }

    /** Hands the camera's preview callback a frame at each of the times, in ms from now. */
    static void feed(MainActivity main, long... times) throws InterruptedException {
        // Every time is measured from this one start, so the values are offsets and not gaps. A
        // late callback does not push the later ones back, and Math.max skips the sleep when
        // already behind.
        long start = System.currentTimeMillis();
        for (long time : times) {
            Thread.sleep(Math.max(0, start + time - System.currentTimeMillis()));
            shadowOf(main.camera).invokePreviewCallback(frame());
        }
    }

    /** A 640x480 NV21 frame, white above and black below. */
    static byte[] frame() {
        // NV21 size is a full 640x480 luma plane plus interleaved chroma at a quarter resolution,
        // half as many bytes again. The first 240 rows of luma are 255 and the rest stay 0. All
        // chroma is 128, which is neutral, so the halves are white and black.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 240, (byte) 255);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        return frame;
    }

    static String[] frames(MainActivity main) {
        // Directory listings come in no set order, so the names are sorted to compare them as
        // EL000000, EL000001 and so on.
        String[] names = new File(OutputDirectory.getDirectory(main)).list();
        Arrays.sort(names);
        return names;
    }

    /** The files in the frames folder that this process still holds open. */
    static List<String> openFrames(MainActivity main) throws IOException {
        // The descriptor links under /proc/self/fd resolve to real paths, so the folder is made
        // canonical before it is matched.
        String folder = new File(OutputDirectory.getDirectory(main)).getCanonicalPath();
        List<String> open = new ArrayList<String>();
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    String target = Files.readSymbolicLink(descriptor).toString();
                    // The separator is part of the prefix, so a sibling folder whose name only
                    // starts the same is not counted.
                    if (target.startsWith(folder + File.separator)) {
                        open.add(target);
                    }
                } catch (IOException e) {
                    // closed since it was listed
                }
            }
        }
        return open;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The saved frame, which must decode as a 640x480 image. */
    static BufferedImage jpeg(MainActivity main, String name) throws IOException {
        // ImageIO.read gives null for data it cannot decode, so a bad JPEG fails at the size
        // checks.
        BufferedImage image = ImageIO.read(new File(OutputDirectory.getDirectory(main), name));
        assertEquals(640, image.getWidth());
        assertEquals(480, image.getHeight());
        return image;
    }
}
