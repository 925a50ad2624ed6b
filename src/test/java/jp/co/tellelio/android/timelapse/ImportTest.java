/*
 * Tests the video import screen from each way it can be opened: from the camera screen or the
 * library through the picker's result, from a shared video, or straight on a path. A clip from
 * LibraryTest is given a duration through a fake player prepare. The trim bar is dragged with
 * touch events, then Execute or Slow Motion runs the encoding, and the frames written to the
 * output folder are counted. The helpers chain in that order: open or followImport, prepare,
 * dragTrim, a button press, framesAfterEncoding, then followPreview. Other tests cover cancelling
 * back to the sender or the picker, copying a document to the cache and the limits on playback and
 * trimming.
 */
package jp.co.tellelio.android.timelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.Orientation;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /** What the video picker returns for a file. */
    static Intent picked(File video) {
        // A file Uri as the picker's result data, which the screens under test pass on to
        // ImportActivity.
        return new Intent().setData(Uri.fromFile(video));
    }

    /** ImportActivity opened on a path, as the library and camera screen open it. */
    static ImportActivity open(String path) {
        // The path is parsed as a Uri, so an empty string gives an intent whose data has no path.
        return Robolectric.buildActivity(ImportActivity.class, new Intent().setData(Uri.parse(path))).setup().get();
    }

    /** Builds the ImportActivity that from started for request 9005. */
    static ImportActivity followImport(Activity from) {
        // The camera screen and the library both start the import for request 9005.
        assertEquals(9005, shadowOf(from).getNextStartedActivityForResult().requestCode);
        return AppDriver.follow(from, ImportActivity.class);
    }

    /** The player has prepared the video: it reports its duration, as the device's player does. */
    static void prepare(ImportActivity imp, File video, int ms) throws Exception {
        // The shadow player only prepares a source it has media info for, so the duration is
        // registered first. A real prepared player is then handed to the video view's listener,
        // which reads it as the device would.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // The view's own duration is set too, since the trim and seek bars may read it from the
        // view and not from the player.
        shadowOf(imp.videoView).setDuration(ms);
        shadowOf(imp.videoView).getOnPreparedListener().onPrepared(player);
        AppDriver.idleFor(500);
    }

    /** Drags the trim bar's end handle to the given share of the video. */
    static void dragTrimEnd(ImportActivity imp, float share) {
        dragTrim(imp, 1f, share);
    }

    /** Drags what lies at one share of the trim bar to another. */
    static void dragTrim(ImportActivity imp, float from, float share) {
        // Both shares are fractions of the bar's width, taken at mid height. A down at from, a
        // move and an up at share drag whatever handle sits at from.
        View bar = imp.trimView.getView();
        float y = bar.getHeight() / 2f;
        float x = bar.getWidth() * share;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static View button(Activity activity, int text) {
        // Buttons are found by their visible label among the window's touchable views, and
        // contentEquals compares the text with whatever CharSequence getText returns.
        String label = activity.getString(text);
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no button " + label);
    }

    static boolean processing(ImportActivity imp) {
        return imp.findViewById(R.id.processingLayer).getVisibility() == View.VISIBLE;
    }

    /** The frames EncodeTask wrote, once it and the progress ring are done. */
    static int framesAfterEncoding(ImportActivity imp) {
        // Must be called right after the press: the processing layer shows that encoding started.
        // Once back is enabled again, 6 s of idling lets the progress ring finish.
        assertTrue(processing(imp));
        AppDriver.waitFor(() -> !imp.backDisabled);
        AppDriver.idleFor(6000);
        // Only names of the form EL plus six digits and .jpg count, so other files in the folder
        // are ignored.
        File[] frames = new File(OutputDirectory.getDirectory(imp)).listFiles((dir, name) -> name.matches("EL\\d{6}\\.jpg"));
        return frames.length;
    }

    /** Preview was started for request 9005 with these extras, and lists the frames. */
    static PreviewActivity followPreview(ImportActivity imp, int recMode, int frames) {
        ShadowActivity.IntentForResult preview = shadowOf(imp).getNextStartedActivityForResult();
        assertEquals(9005, preview.requestCode);
        // A default of -1 makes a missing recMode extra fail instead of matching 0.
        assertEquals(recMode, preview.intent.getIntExtra("recMode", -1));
        assertEquals(Orientation.PORTRAIT, preview.intent.getSerializableExtra("orientation"));
        PreviewActivity previewActivity = AppDriver.follow(imp, PreviewActivity.class);
        // The preview loads its file list off the test thread, so the length is polled until it
        // matches the frames written.
        AppDriver.waitFor(() -> previewActivity.fileNames != null && previewActivity.fileNames.length == frames);
        return previewActivity;
    }

    @Test
    public void cameraImportTrimmedToTwoSecondsMakesEveryOtherFrameThenPreviews() throws Exception {
        File video = LibraryTest.clip(temp.getRoot(), "clip.mp4", 5, 0, 10);
        MainActivity main = AppDriver.startCamera();
        button(main, R.string.main_import).performClick();
        // The import press shows the licence check first, so no picker is started here and the
        // test hands in the picker's result directly.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Behind the licence check: the picker returns the clip.
        main.onActivityResult(9004, Activity.RESULT_OK, picked(video));
        ImportActivity imp = followImport(main);
        assertEquals(video.getPath(), shadowOf(imp.videoView).getVideoPath());
        prepare(imp, video, 5000);
        dragTrimEnd(imp, 0.4f);
        // 0.4 of a 5000 ms video gives an end of 2000 ms. The 20 ms slack allows for pixel
        // rounding on the bar.
        assertEquals(2000, imp.trimEnd, 20);
        button(imp, R.string.import_execute).performClick();
        // 10 fps for 2 s, every second frame.
        assertEquals(10, framesAfterEncoding(imp));
        // Execute sends recMode 1 to the preview.
        followPreview(imp, 1, 10);
    }

    @Test
    public void libraryImportInSlowMotionKeepsEveryFrameAndTheLibraryShowsTheResult() throws Exception {
        File folder = LibraryTest.movieFolder();
        File video = LibraryTest.clip(temp.getRoot(), "clip.mp4", 5, 0, 10);
        VideoGridActivity grid = LibraryTest.openLibrary(AppDriver.startCamera());
        assertTrue(LibraryTest.noVideosShown(grid));

        grid.onActivityResult(9004, Activity.RESULT_OK, picked(video));
        ImportActivity imp = followImport(grid);
        prepare(imp, video, 5000);
        dragTrimEnd(imp, 0.4f);
        button(imp, R.string.import_slow_motion).performClick();
        // Slow motion keeps every frame: 10 fps for 2 s gives 20 frames, and it reports recMode 0.
        assertEquals(20, framesAfterEncoding(imp));
        PreviewActivity preview = followPreview(imp, 0, 20);

        // Preview, then Verify, saved a movie: Import hands the OK back and the library shows it.
        LibraryTest.clip(folder, "saved.mp4", 2, System.currentTimeMillis(), 10);
        // The preview's OK must finish Import with OK, and that OK passed to the library makes it
        // reload and list the new movie.
        shadowOf(imp).receiveResult(preview.getIntent(), Activity.RESULT_OK, null);
        assertTrue(imp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(imp).getResultCode());
        shadowOf(grid).receiveResult(imp.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("saved.mp4 00:00:02.000"), LibraryTest.tiles(grid));
        assertFalse(LibraryTest.noVideosShown(grid));
    }

    @Test
    public void sharedVideoCancelsToTheSenderAndPickedVideoCancelsToThePicker() throws Exception {
        File video = LibraryTest.clip(temp.getRoot(), "clip.mp4", 2, 0, 10);
        File other = LibraryTest.clip(temp.getRoot(), "other.mp4", 3, 0, 10);
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        // A shared video arrives as EXTRA_STREAM in an ACTION_SEND intent and not as the intent's
        // data.
        ImportActivity shared = Robolectric.buildActivity(ImportActivity.class, send).setup().get();
        assertEquals(video.getPath(), shadowOf(shared.videoView).getVideoPath());
        button(shared, R.string.common_cancel).performClick();
        assertTrue(shared.isFinishing());

        ImportActivity imp = open(video.getPath());
        // Cancel on an import opened on a path goes back to the video picker instead of closing.
        button(imp, R.string.common_cancel).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(imp).getNextStartedActivityForResult();
        assertEquals(9004, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/mp4", picker.intent.getType());

        // A Google Drive document is copied to the cache first, then played, and the document is
        // closed.
        Uri document = document(imp, "com.google.android.apps.docs.storage", "doc1");
        boolean[] closed = {false};
        // The stream is wrapped to record close(), so the test can check the document was closed
        // after copying.
        shadowOf(imp.getContentResolver()).registerInputStream(document, new FileInputStream(other) {
            @Override public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        });
        shadowOf(imp).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        // The copy runs off the test thread; the video path changing marks its end.
        AppDriver.waitFor(() -> !shadowOf(imp.videoView).getVideoPath().equals(video.getPath()));
        File copy = new File(shadowOf(imp.videoView).getVideoPath());
        assertEquals(imp.getCacheDir(), copy.getParentFile());
        // The copy's length matches the source file, so the whole stream was written into the
        // cache directory.
        assertEquals(other.length(), copy.length());
        assertFalse(imp.isFinishing());
        assertTrue(closed[0]);
    }

    /** A document of a provider the picker offers, with its provider registered on the device. */
    static Uri document(Activity activity, String authority, String id) {
        // The ResolveInfo registers the authority as a documents provider answering
        // PROVIDER_INTERFACE, so a check of the Uri against the device's providers finds it.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = authority;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        return DocumentsContract.buildDocumentUri(authority, id);
    }

    @Test
    public void documentsWithNoPathHereLeaveTheVideoAsItWas() throws Exception {
        File video = LibraryTest.clip(temp.getRoot(), "clip.mp4", 2, 0, 10);
        ImportActivity imp = open(video.getPath());
        button(imp, R.string.common_cancel).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(imp).getNextStartedActivityForResult();
        // A document on a second volume where the device lists no second folder, and a download
        // whose id has a prefix.
        Uri[] documents = {
                document(imp, "com.android.externalstorage.documents", "1234-5678:DCIM/clip.mp4"),
                document(imp, "com.android.providers.downloads.documents", "msf:12")};
        // Each document must leave the clip already loaded and the screen open, instead of loading
        // nothing or closing.
        for (Uri picked : documents) {
            shadowOf(imp).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(video.getPath(), shadowOf(imp.videoView).getVideoPath());
            assertFalse(imp.isFinishing());
        }
    }

    @Test
    public void tapPausesAndResumesAndPlaybackStopsAtTheTrimEnd() throws Exception {
        File video = LibraryTest.clip(temp.getRoot(), "clip.mp4", 5, 0, 10);
        ImportActivity imp = open(video.getPath());
        prepare(imp, video, 5000);
        dragTrimEnd(imp, 0.4f);
        // Playback is running after the trim drag, which the pause checks below depend on.
        assertTrue(imp.videoView.isPlaying());

        // The player passes the trim end: it is stopped there.
        imp.videoView.seekTo(2300);
        // Gives the position watcher time to notice that 2300 ms is past the 2000 ms trim end.
        AppDriver.idleFor(500);
        assertFalse(imp.videoView.isPlaying());
        assertEquals(imp.trimEnd, imp.videoView.getCurrentPosition());
        // A tap there plays the trimmed part again from its start; the next tap pauses.
        imp.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(imp.videoView.isPlaying());
        // Position 0 is the trim start here, since only the end handle was moved.
        assertEquals(0, imp.videoView.getCurrentPosition());
        imp.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(imp.videoView.isPlaying());
        assertEquals(View.VISIBLE, imp.playButton.getVisibility());
        // Paused, the seek bar moves the player.
        imp.seekBar.setProgress(1500);
        assertEquals(1500, imp.videoView.getCurrentPosition());
    }

    @Test
    public void nothingEncodesWithoutATrimOrAVideoAndLongTrimsAskFirst() throws Exception {
        // A 62 s clip at 1 fps is long enough to raise the caution prompt before encoding.
        File video = LibraryTest.clip(temp.getRoot(), "long.mp4", 62, 0, 1);
        ImportActivity imp = open(video.getPath());
        // Before the player is prepared the trim is empty.
        button(imp, R.string.import_execute).performClick();
        // The duration is unknown before prepare, so the trim covers nothing and Execute does
        // nothing.
        assertFalse(processing(imp));

        // Start handle dragged onto the end handle: the trim is empty again.
        ImportActivity met = open(video.getPath());
        prepare(met, video, 5000);
        // From share 0 to share 1 pulls the start handle onto the end one, making start and end
        // equal.
        dragTrim(met, 0f, 1f);
        button(met, R.string.import_execute).performClick();
        assertFalse(processing(met));
        assertNull(shadowOf(met).getNextStartedActivity());

        // The same activity is now prepared for 62 s, so its untouched trim spans the whole clip.
        prepare(imp, video, 62000);
        button(imp, R.string.import_execute).performClick();
        assertTrue(LibraryTest.dialogTexts().contains("Caution"));
        // Declining the caution dialog must leave encoding unstarted, and a second press asks
        // again.
        LibraryTest.press(AppDriver.shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(processing(imp));
        button(imp, R.string.import_execute).performClick();
        LibraryTest.press(AppDriver.shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // 1 fps for 62 s, every second frame.
        assertEquals(31, framesAfterEncoding(imp));

        // With no video path, Execute only says so.
        ImportActivity empty = open("");
        // Even with a duration set, an empty path stops Execute with a toast instead of starting
        // the encode.
        prepare(empty, video, 5000);
        button(empty, R.string.import_execute).performClick();
        assertEquals("Video is not selected.", ShadowToast.getTextOfLatestToast());
        assertFalse(processing(empty));
    }
}
