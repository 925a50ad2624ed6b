/*
 * Drives the camera screen into the preview screen with JPEG frames made by ffmpeg from a lavfi
 * source, then checks playback, thinning, reverse order, frame rate limits, the encoded movie and
 * discarding. openPreview writes frames named EL000000.jpg upward into the camera's frames folder
 * and waits until PreviewActivity is no longer busy. play, drag and click act on its views, and
 * encode presses the encode button and returns the request that starts VerifyActivity. Movies are
 * checked by running ffprobe and ffmpeg as external processes, so both must be on the path. Each
 * step waits on preview.busy or on a started screen before the next, since the preview finishes
 * its work after the click returns.
 */
package jp.co.tellelio.android.timelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class PreviewEncodeTest {

    /** Frames that grow brighter one after the other. */
    static final String GRADED = "color=s=160x120:r=30,geq=lum=20+N*15:cb=128:cr=128";

    /** Runs a command to its end and gives its output. */
    static String run(String... command) throws Exception {
        // Error output is merged into standard output so a failing command's messages end up in
        // the assertion message. The output is read fully before waitFor so the process cannot
        // stall on a full pipe. A non-zero exit code fails the test.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out.trim();
    }

    /** width,height,rate,frames of the movie's video stream. */
    static String probeVideo(String movie) throws Exception {
        // -count_frames makes ffprobe decode the stream so nb_read_frames is filled. csv=p=0:nk=1
        // prints the bare values in the order width,height,r_frame_rate,nb_read_frames, e.g.
        // "160,120,30/1,8".
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-count_frames", "-show_entries",
                "stream=nb_read_frames,r_frame_rate,width,height", "-of", "csv=p=0:nk=1", movie);
    }

    /** Encodes 20 frames of the lavfi source from the camera screen; codec,width,height,bit rate of the movie. */
    static String[] encodeAndProbe(MainActivity main, String source) throws Exception {
        // The movie path comes from the "filename" extra of the intent that starts the review
        // screen.
        String movie = encode(openPreview(main, 20, source)).intent.getStringExtra("filename");
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,width,height,bit_rate", "-of", "csv=p=0:nk=1", movie).split(",");
    }

    /** Asserts that the movie has the frames of GRADED, the last and brightest first. */
    static void assertLastFrameFirst(String movie, int frames) throws Exception {
        List<Integer> lumas = new ArrayList<Integer>();
        // signalstats measures each decoded frame's average luma, and metadata=print writes it as
        // a YAVG= line. The frames go to the null muxer, so only the log matters, and the lumas
        // are collected in playing order.
        Matcher luma = Pattern.compile("YAVG=(\\d+)").matcher(run("ffmpeg", "-i", movie, "-vf",
                "signalstats,metadata=print:key=lavfi.signalstats.YAVG", "-f", "null", "-"));
        while (luma.find()) {
            lumas.add(Integer.valueOf(luma.group(1)));
        }
        // A copy sorted from brightest to darkest must equal the playing order, so any frame out
        // of place fails. The count check catches a movie that is short or padded.
        List<Integer> brightestFirst = new ArrayList<Integer>(lumas);
        brightestFirst.sort(Collections.reverseOrder());
        assertEquals(frames, lumas.size());
        assertEquals(brightestFirst, lumas);
    }

    static PreviewActivity openPreview(MainActivity main, int frames) throws Exception {
        // testsrc gives 160x120 frames at 30 fps, the size the probes below expect.
        return openPreview(main, frames, "testsrc=size=160x120:rate=30");
    }

    /** Puts frames of the lavfi source into the frames folder of the camera screen, then presses Movie. */
    static PreviewActivity openPreview(MainActivity main, int frames, String source) throws Exception {
        // Numbering starts at 0, so 24 frames become EL000000.jpg to EL000023.jpg. The first child
        // of encodingButtonBase is the button that starts the preview screen.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", source, "-frames:v", "" + frames,
                "-start_number", "0", OutputDirectory.getDirectory(main) + "/EL%06d.jpg");
        ((ViewGroup) main.findViewById(R.id.encodingButtonBase)).getChildAt(0).performClick();
        PreviewActivity preview = AppDriver.follow(main, PreviewActivity.class);
        // Waits until preview.busy is false so callers start from a screen that has finished its
        // work on the new frames.
        AppDriver.waitFor(() -> !preview.busy);
        return preview;
    }

    /** Plays the flip-book until it has gone past a few frames. */
    static void play(PreviewActivity preview) {
        // The surface callbacks are called by hand to start and stop the drawing thread. Before
        // they are, the progress bar must pass twice seekValue; for seekValue 6 that means past
        // 12.
        preview.previewView.surfaceCreated(preview.previewView.getHolder());
        AppDriver.waitFor(() -> preview.verticalProgressBar.getProgress() > 2 * preview.seekValue);
        preview.previewView.surfaceDestroyed(preview.previewView.getHolder());
        // The length readout the drawing thread posted runs on the main thread.
        AppDriver.idleFor(0);
    }

    /** A finger drag of the seek bar to progress. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener hears the calls in a finger drag's order, with fromUser true on the
        // progress change.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** Clicks the visible button labelled text under root. */
    static void click(View root, String text) {
        // A hidden view hides its whole subtree. Every matching button is clicked, not only the
        // first, since the search does not stop on a hit.
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Encodes and waits for the review screen to be started; gives its intent. */
    static IntentForResult encode(PreviewActivity preview) {
        return clickAndAwaitScreen(preview, preview.findViewById(R.id.button_encoding));
    }

    static void forgetStarted(Activity screen) {
        // Draining the queue of started screens with an empty loop means the later peek sees only
        // a screen started by the next click.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // The screens started before.
        }
    }

    /** Clicks button, then lets time pass until screen starts another screen; gives its intent. */
    static IntentForResult clickAndAwaitScreen(Activity screen, View button) {
        forgetStarted(screen);
        button.performClick();
        // Each poll lets 100 ms of clock pass so posted work can advance. peek leaves the intent
        // queued, and the return takes it.
        AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return shadowOf(screen).peekNextStartedActivityForResult() != null;
        });
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void previewPlaysTheFramesWithThinningAndReverse() throws Exception {
        PreviewActivity preview = openPreview(AppDriver.startCamera(), 24);
        play(preview);
        assertEquals(24, preview.verticalProgressBar.getMax());
        // The output length: 24 frames at 30 fps.
        assertEquals(0.8, preview.musicDuration, 0.001);

        // Dragging to 45 makes seekValue 6. The played length then becomes 8 frames at 30 fps: 24
        // frames taken every third, as the next test's encoded movie confirms.
        drag((SeekBar) preview.findViewById(R.id.seekBar), 45);
        AppDriver.waitFor(() -> !preview.busy);
        assertEquals(6, preview.seekValue);
        play(preview);
        assertEquals(8 / 30.0, preview.musicDuration, 0.001);

        // The normal playback button switches to reverse. The reverse button then shows, and the
        // first file becomes the last frame, EL000023.jpg of 0 to 23.
        preview.findViewById(R.id.button_playback_normal).performClick();
        AppDriver.waitFor(() -> !preview.busy);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.button_playback_reverse).getVisibility());
        assertEquals("EL000023.jpg", preview.fileNames[0]);
    }

    @Test
    public void encodingWritesTheThinnedMovieAndOpensTheReview() throws Exception {
        PreviewActivity preview = openPreview(AppDriver.startCamera(), 24);
        drag((SeekBar) preview.findViewById(R.id.seekBar), 45);
        AppDriver.waitFor(() -> !preview.busy);

        IntentForResult verify = encode(preview);
        assertEquals(VerifyActivity.class.getName(), verify.intent.getComponent().getClassName());
        // The review screen is opened for a result with request code 3 and a "from" extra of 201.
        assertEquals(3, verify.requestCode);
        assertEquals(201, verify.intent.getIntExtra("from", 0));
        String movie = verify.intent.getStringExtra("filename");
        assertTrue(movie, movie.startsWith(SettingsActivity.getMovieFolder(preview) + "/EasyLapse_verify_"));
        // Every third frame, at 30 fps, landscape as shot.
        assertEquals("160,120,30/1,8", probeVideo(movie));

        String frames = OutputDirectory.getDirectory(preview);
        // Encoding leaves sEL files in the frames folder. Result 100 from the review removes them
        // and keeps the preview open, while 101 finishes it with RESULT_OK.
        assertTrue(new File(frames, "sEL000007.jpg").isFile());
        shadowOf(preview).receiveResult(verify.intent, 100, null);
        AppDriver.waitFor(() -> !preview.busy);
        assertFalse(new File(frames, "sEL000000.jpg").exists());
        assertFalse(preview.isFinishing());
        shadowOf(preview).receiveResult(verify.intent, 101, null);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    @Test
    public void customFpsIsClampedAndPortraitFramesAreTransposed() throws Exception {
        MainActivity main = AppDriver.startCamera();
        // Manual mode is what shows fps_layout. Orientation 0 after window focus is what turns the
        // encoded movie upright below.
        main.findViewById(R.id.radio_manual).performClick();
        // The device held upright.
        main.onWindowFocusChanged(true);
        ReflectionHelpers.<OrientationChangeListener>getField(main, "orientationListener").onOrientationChanged(0);
        PreviewActivity preview = openPreview(main, 24);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.fps_layout).getVisibility());

        // Dragging the fps bar to 95 opens the typing dialog. Done clamps typed values into
        // 2..120, so 1 becomes 2 and 500 becomes 120, and the clamped value is stored under
        // fpsAny.
        drag((SeekBar) preview.findViewById(R.id.seekBar_fps), 95);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.dialogEditViewLayer).getVisibility());
        EditText fps = (EditText) preview.findViewById(R.id.dialogEditView);
        fps.setText("1");
        fps.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("2", fps.getText().toString());
        fps.setText("500");
        fps.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("120", fps.getText().toString());
        assertEquals(120, PreferenceHelper.getInt(preview, "fpsAny", 0));

        // Typed, then OK without the keyboard's Done.
        fps.setText("12");
        click(preview.findViewById(R.id.dialogEditViewParts), preview.getString(R.string.common_ok));
        // OK applies the typed 12 as well. With 24 frames at 12 fps that is 2 whole seconds, plus
        // half a second, giving the 2.5 checked after play.
        assertEquals(12, preview.fpsSetting.size);
        play(preview);
        // The output length as the code counts it: whole seconds of 12 frames, plus half a second.
        assertEquals(2.5, preview.musicDuration, 0.001);

        String movie = encode(preview).intent.getStringExtra("filename");
        // All 24 frames at 12 fps, turned upright.
        assertEquals("120,160,12/1,24", probeVideo(movie));
    }

    @Test
    public void reverseReachesTheMovieWithoutThinningInBothModes() throws Exception {
        MainActivity main = AppDriver.startCamera();
        main.findViewById(R.id.radio_manual).performClick();
        // GRADED frames have a strict brightness order, so the movie's order shows whether reverse
        // reached it. All 12 frames must be there, with none thinned out.
        PreviewActivity preview = openPreview(main, 12, GRADED);
        preview.findViewById(R.id.button_playback_normal).performClick();
        AppDriver.waitFor(() -> !preview.busy);
        IntentForResult verify = encode(preview);
        assertLastFrameFirst(verify.intent.getStringExtra("filename"), 12);
        shadowOf(preview).receiveResult(verify.intent, 100, null);
        AppDriver.waitFor(() -> !preview.busy);

        // Switching to auto on the same camera screen, after a manual encode, must still play at
        // 30 fps.
        main.findViewById(R.id.radio_auto).performClick();
        PreviewActivity auto = openPreview(main, 12, GRADED);
        play(auto);
        // The length at 30 fps, though the manual movie before was made at 5.
        assertEquals(12 / 30.0, auto.musicDuration, 0.001);
        auto.findViewById(R.id.button_playback_normal).performClick();
        AppDriver.waitFor(() -> !auto.busy);
        assertLastFrameFirst(encode(auto).intent.getStringExtra("filename"), 12);
    }

    @Test
    public void discardAsksThenDeletesEveryFrame() throws Exception {
        PreviewActivity preview = openPreview(AppDriver.startCamera(), 5);
        // The first back opens dialogLayer and the second closes it, without leaving the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.dialogLayer).getVisibility());
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, preview.findViewById(R.id.dialogLayer).getVisibility());

        preview.findViewById(R.id.button_cancel).performClick();
        assertEquals(preview.getString(R.string.confirmation_delete),
                ((TextView) preview.findViewById(R.id.dialogMessage)).getText().toString());
        // OK on the delete confirmation finishes with RESULT_CANCELED and leaves the frames folder
        // empty.
        click(preview.findViewById(R.id.dialogLayerParts), preview.getString(R.string.common_ok));
        AppDriver.waitFor(preview::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        assertEquals(0, new File(OutputDirectory.getDirectory(preview)).list().length);
    }
}
