/*
 * Opens the review screen, VerifyActivity, either after the preview encodes ffmpeg-made frames or
 * by tapping a movie in the library grid. It then checks playback, saving, frame deletion,
 * sharing, GIF export, movie deletion, and the result codes 100 and 101 that the opening screen
 * acts on. reviewFromPreview or reviewFromLibrary must run first in each test: through open they
 * set opener and openIntent, and reviewFromPreview also sets frames. Robolectric shadows stand in
 * for the video view, media scanner, package manager and popup menus, while the two providers at
 * the end answer for the messenger package and the media store. Saved movies are found through the
 * paths the scanner shadow was given.
 */
package jp.co.tellelio.android.timelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /**
     * Package names in the order of the share buttons in sharesSendTheSavedMovieAndDoneReturns101,
     * where index i pairs SNS[i] with buttons[i] and streams[i].
     */
    private static final String[] SNS = {
            "com.instagram.android", "com.facebook.katana", "com.google.android.youtube", "com.google.android.apps.plus"};

    /**
     * The screen that started the review and the intent it used. Results are handed back to opener
     * with openIntent as the request.
     */
    private Activity opener;
    private Intent openIntent;
    /**
     * The camera's frames folder. Only reviewFromPreview sets it, so it stays null in the library
     * tests.
     */
    private String frames;

    @Test
    public void playsTheEncodedMovieInALoopAndTogglesFullScreen() {
        VerifyActivity verify = reviewFromPreview();
        VideoView video = verify.videoView;
        assertEquals(openIntent.getStringExtra("filename"), shadowOf(video).getVideoPath());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verifyButtonLayer).getVisibility());

        // onPrepared starts playback, and the two taps on the video layer leave it paused.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        touch(verify.findViewById(R.id.videoViewLayer));
        touch(verify.findViewById(R.id.videoViewLayer));
        assertFalse(video.isPlaying());
        // After a seek to 1500 ms, completion rewinds to 0 and plays again, which makes the loop.
        video.seekTo(1500);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(0, video.getCurrentPosition());
        assertTrue(video.isPlaying());

        // Full screen forces landscape. Normal screen returns to the user's orientation with the
        // video stretched back to the parent width.
        verify.findViewById(R.id.button_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, verify.getRequestedOrientation());
        verify.findViewById(R.id.button_normal_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, verify.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
    }

    @Test
    public void saveStoresAPlayableMovieAndConfirmingEmptiesTheFrames() throws IOException {
        VerifyActivity verify = reviewFromPreview();
        String temp = openIntent.getStringExtra("filename");
        // Save puts the movie into the movie folder under EasyLapse_ plus eight and six digits. It
        // hands the movie to the media scanner as video/mp4 and removes the temporary file.
        click(verify, R.string.verify_save);

        String saved = savedMovie();
        assertEquals(SettingsActivity.getMovieFolder(verify), new File(saved).getParent());
        assertTrue(new File(saved).getName().matches("EasyLapse_\\d{8}_\\d{6}\\.mp4"));
        // ffprobe's format_name list must contain mp4, so the file has to be a readable movie and
        // not only named .mp4.
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", saved).contains("mp4"));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("video/mp4"));
        assertFalse(new File(temp).exists());
        assertTrue(AppDriver.visibleTexts(verify.findViewById(R.id.dialogLayer)).toString()
                .contains(verify.getString(R.string.confirmation_picture_delete)));

        // The frames stay until OK on the confirmation. Then the social layer appears, the folder
        // empties and the progress layer is hidden again.
        assertTrue(new File(frames).list().length > 0);
        click(verify, R.string.common_ok);
        AppDriver.waitFor(() -> verify.findViewById(R.id.socialButtonLayer).getVisibility() == View.VISIBLE);
        assertEquals(0, new File(frames).list().length);
        assertEquals(View.GONE, verify.findViewById(R.id.progressBarLayer).getVisibility());
    }

    @Test
    public void decliningKeepsTheFramesAndBackThenKeepsTheSavedMovie() {
        VerifyActivity verify = reviewFromPreview();
        int count = new File(frames).list().length;
        click(verify, R.string.verify_save);
        // No closes the confirmation and leaves every frame in place.
        click(verify, R.string.common_no);
        assertEquals(View.GONE, verify.findViewById(R.id.dialogLayer).getVisibility());
        assertEquals(count, new File(frames).list().length);

        // Back after a save returns 100, and the saved copy is not removed.
        pressBack(verify);
        assertEquals(100, shadowOf(verify).getResultCode());
        assertTrue(new File(savedMovie()).exists());
    }

    @Test
    public void retryDeletesTheMovieAndTheFramesStayInThePreview() {
        VerifyActivity verify = reviewFromPreview();
        // Retry finishes with 100 and deletes the encoded movie. The preview, getting 100, stays
        // open with its frames.
        click(verify, R.string.verify_retry);
        assertTrue(verify.isFinishing());
        assertEquals(100, shadowOf(verify).getResultCode());
        assertFalse(new File(openIntent.getStringExtra("filename")).exists());

        shadowOf(opener).receiveResult(openIntent, 100, null);
        assertFalse(opener.isFinishing());
        assertTrue(new File(frames).list().length > 0);
    }

    @Test
    public void sharesSendTheSavedMovieAndDoneReturns101() throws Exception {
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : SNS) {
            ComponentName app = new ComponentName(pkg, pkg + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("video/*");
            apps.addActivityIfNotPresent(app);
            apps.addIntentFilterForActivity(app, filter);
        }
        // The messenger package is installed, and its provider is registered under that authority,
        // answering any query with one version row.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        apps.installPackage(messenger);
        Robolectric.buildContentProvider(MessengerProvider.class).create("com.facebook.orca.provider.MessengerPlatformProvider");

        VerifyActivity verify = reviewFromPreview();
        // A fresh media store provider for this screen; its ids count from 1 in insert order.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        click(verify, R.string.verify_save);
        click(verify, R.string.common_ok);
        AppDriver.waitFor(() -> verify.findViewById(R.id.socialButtonLayer).getVisibility() == View.VISIBLE);
        String saved = savedMovie();
        // The media scanner reports the saved movie back as a row of the media store.
        Uri row = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1");
        ((MediaScannerConnection.OnScanCompletedListener) ReflectionHelpers.getField(verify, "scanListener"))
                .onScanCompleted(saved, row);

        Uri file = Uri.parse("file://" + saved);
        int[] buttons = {R.id.sns_instagram, R.id.sns_facebook, R.id.sns_youtube, R.id.sns_googleplus};
        Object[] streams = {file, file, row, row};
        for (int i = 0; i < buttons.length; i++) {
            verify.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(verify).getNextStartedActivity();
            assertEquals(SNS[i], share.getComponent().getPackageName());
            assertEquals(streams[i], share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        verify.findViewById(R.id.messenger_send_button).performClick();
        Intent share = shadowOf(verify).getNextStartedActivity();
        assertEquals("com.facebook.orca", share.getPackage());
        assertEquals(row, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // "Other" is shown for Lite (the licence check in onCreate); this begins behind that check.
        verify.findViewById(R.id.sns_other).setVisibility(View.VISIBLE);
        verify.findViewById(R.id.sns_other).performClick();
        // The GIF is made in the background and shared through a chooser. Its file is the saved
        // movie's name with .gif added and must start with a GIF header.
        Intent gif = chosenShare(verify);
        assertEquals("image/gif", gif.getType());
        File gifFile = new File(((Uri) gif.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(saved).getName() + ".gif", gifFile.getName());
        assertTrue(isGif(gifFile));

        // Not ad-free: the banner shows; no interstitial ever loads, so back just ends the screen.
        assertTrue(((ViewGroup) verify.findViewById(R.id.adsBanner)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // Back finishes with 101, and the preview, getting 101, finishes too.
        pressBack(verify);
        assertTrue(verify.isFinishing());
        assertEquals(101, shadowOf(verify).getResultCode());
        shadowOf(opener).receiveResult(openIntent, 101, null);
        assertTrue(opener.isFinishing());
    }

    @Test
    public void aMovieThatCannotBeCopiedKeepsItsTemporaryFile() throws IOException {
        VerifyActivity verify = reviewFromPreview();
        // A plain file stands where the movie folder's parent should be, so the folder cannot be
        // created and the copy fails.
        File blocker = new File(verify.getCacheDir(), "not-a-folder");
        assertTrue(blocker.createNewFile());
        PreferenceManager.getDefaultSharedPreferences(verify).edit()
                .putString(verify.getString(R.string.key_movie_folder), blocker + "/movies").commit();
        click(verify, R.string.verify_save);
        // The path handed to the scanner holds no file, and the temporary movie is kept.
        assertFalse(new File(savedMovie()).exists());
        assertTrue(new File(openIntent.getStringExtra("filename")).exists());
    }

    @Test
    public void aSavedMovieTheScannerCannotReadStillGoesIntoTheMediaStore() {
        VerifyActivity verify = reviewFromPreview();
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        click(verify, R.string.verify_save);
        String saved = savedMovie();
        // The scan fails: the retriever cannot open the file and no row comes back.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(saved), new IllegalArgumentException());
        ((MediaScannerConnection.OnScanCompletedListener) ReflectionHelpers.getField(verify, "scanListener"))
                .onScanCompleted(saved, null);
        // getContentUri still finds row 1 although the scan failed. MediaProvider learns paths
        // only through insert, so the saved movie was inserted as its first row.
        assertEquals(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"),
                AppInfo.getContentUri(verify, Uri.parse("file://" + saved)));
    }

    @Test
    public void libraryMenuExportsAGifPromptsForPurchaseAndDeletes() throws Exception {
        VerifyActivity verify = reviewFromLibrary();
        String movie = openIntent.getStringExtra("filename");
        assertEquals(View.VISIBLE, verify.findViewById(R.id.button_menu).getVisibility());

        // Menu item 04 writes a GIF next to the movie, named movie + ".gif", and shares it through
        // a chooser.
        menu(verify, R.id.gird_item_menu_04);
        Intent gif = chosenShare(verify);
        assertEquals("image/gif", gif.getType());
        assertTrue(isGif(new File(movie + ".gif")));

        // Item 01 shows an AlertDialog whose positive button reads common_confirmation, and the
        // screen stays open.
        menu(verify, R.id.gird_item_menu_01);
        Dialog prompt = AppDriver.shownDialog();
        assertEquals(verify.getString(R.string.common_confirmation),
                ((android.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(verify.isFinishing());

        // Item 02 asks for confirmation in a support AlertDialog. Confirming finishes with 101 and
        // a "position" extra of 1, the grid child that was tapped.
        menu(verify, R.id.gird_item_menu_02);
        ((android.support.v7.app.AlertDialog) AppDriver.shownDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(100);
        assertTrue(verify.isFinishing());
        assertEquals(101, shadowOf(verify).getResultCode());
        assertEquals(1, shadowOf(verify).getResultIntent().getIntExtra("position", -1));
        // After the grid gets 101 with that position, the movie file is gone. A media store
        // provider is registered before the result is passed on.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        shadowOf(opener).receiveResult(openIntent, 101, shadowOf(verify).getResultIntent());
        assertFalse(new File(movie).exists());
    }

    @Test
    public void withoutTheAppsTheirButtonsAreOffAndMessengerOpensTheStore() {
        VerifyActivity verify = reviewFromLibrary();
        // No share apps are registered in this test, so all four buttons are disabled and the
        // no-application text shows.
        for (int id : new int[]{R.id.sns_instagram, R.id.sns_facebook, R.id.sns_youtube, R.id.sns_googleplus}) {
            assertFalse(verify.findViewById(id).isEnabled());
        }
        assertTrue(AppDriver.visibleTexts(verify.findViewById(R.id.socialButtonLayer)).toString()
                .contains(verify.getString(R.string.verify_no_application)));
        // With the messenger package absent, its button opens the market details page of that
        // package instead of sharing.
        verify.findViewById(R.id.messenger_send_button).performClick();
        assertEquals(Uri.parse("market://details?id=com.facebook.orca"), shadowOf(verify).getNextStartedActivity().getData());
    }

    /** The camera's frames (made with ffmpeg), encoded by the preview, shown on the review screen. */
    private VerifyActivity reviewFromPreview() {
        MainActivity main = AppDriver.startCamera();
        frames = OutputDirectory.getDirectory(main);
        // Two seconds of testsrc at 10 fps make 20 frames. -y overwrites, and -nostdin keeps
        // ffmpeg from reading the test's input.
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "2", frames + "/EL%06d.jpg");
        ((ViewGroup) main.findViewById(R.id.encodingButtonBase)).getChildAt(0).performClick();
        PreviewActivity preview = AppDriver.follow(main, PreviewActivity.class);
        // A fixed 500 ms idle lets the preview settle before encode is pressed. Then the clock
        // advances 100 ms per poll until a screen is started.
        AppDriver.idleFor(500);
        preview.findViewById(R.id.button_encoding).performClick();
        AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return shadowOf(preview).peekNextStartedActivity() != null;
        });
        return open(preview);
    }

    /** A movie in the library, opened by tapping its thumbnail. */
    private VerifyActivity reviewFromLibrary() {
        MainActivity main = AppDriver.startCamera();
        // A 2-second clip made straight into the movie folder, so the grid has a movie to show.
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "2",
                SettingsActivity.getMovieFolder(main) + "/clip.mp4");
        main.findViewById(R.id.thumbnailArea).performClick();
        VideoGridActivity grid = AppDriver.follow(main, VideoGridActivity.class);
        grid.onWindowFocusChanged(true);
        AppDriver.idleFor(500);
        ((RecyclerView) grid.findViewById(R.id.my_recycler_view)).getChildAt(1).findViewById(R.id.imageView).performClick();
        return open(grid);
    }

    private VerifyActivity open(Activity from) {
        opener = from;
        // Peeks rather than takes, so the started intent stays in the queue. Both fields are
        // needed later to pass results back to opener.
        openIntent = shadowOf(from).peekNextStartedActivity();
        return AppDriver.follow(from, VerifyActivity.class);
    }

    private static String savedMovie() {
        // Gives the first path the scanner shadow was handed, and fails the test if nothing was
        // scanned.
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            return path;
        }
        throw new AssertionError("nothing was scanned");
    }

    private static void click(Activity activity, int text) {
        // Searches the whole window from the decor view, so buttons in dialog layers count too. A
        // missing button fails with its label as the message.
        View button = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(activity.getString(text), button);
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares with the button's CharSequence text without converting it. Hidden
        // views and their subtrees never match, and the first hit in depth-first order wins.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(View view) {
        // A tap: down and up at the same time and point, 10,10 inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void pressBack(Activity activity) {
        // Both halves of the key press go through dispatchKeyEvent, so the screen's own back
        // handling runs as for a real key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void menu(VerifyActivity verify, int item) {
        verify.findViewById(R.id.button_menu).performClick();
        // The popup opened by the menu button is taken from the shadow, and the item is run as if
        // chosen.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(item, 0);
    }

    /** The share inside the chooser the screen opens once its background conversion is done. */
    private static Intent chosenShare(Activity activity) {
        // Waits because the chooser starts only after the background conversion. The share itself
        // is the chooser's EXTRA_INTENT.
        AppDriver.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static boolean isGif(File file) throws IOException {
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(file)) {
            // A GIF file begins with the ASCII signature GIF87a or GIF89a, so the first six bytes
            // must be read and start with GIF8. A shorter read counts as not a GIF.
            return in.read(head) == 6 && new String(head, "US-ASCII").startsWith("GIF8");
        }
    }

    private static String run(String... command) {
        try {
            // Output is merged and read before waitFor, and left untrimmed. Checked exceptions
            // become AssertionError so callers need no throws clause.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes());
            assertEquals(out, 0, process.waitFor());
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Messenger's provider: the share protocol versions it offers. */
    public static final class MessengerProvider extends TestProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"version"});
            // Any query gets the one version row, whatever the uri or selection.
            cursor.addRow(new Object[]{20150314});
            return cursor;
        }
    }

    /** The media store: rows are the files inserted, found by their path. */
    public static final class MediaProvider extends TestProvider {
        /**
         * Paths in insert order. A path's id is its index plus 1, so the first insert is row 1.
         */
        private final List<String> paths = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID});
            // Only args[0] is matched, so the query must pass the path as its first selection
            // argument. An unknown path gives an empty cursor, and a repeated path keeps the id of
            // its first insert.
            if (args != null && paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The given uri is returned unchanged, not a row uri.
            paths.add(values.getAsString(MediaStore.Video.Media.DATA));
            return uri;
        }
    }

    /**
     * Defaults shared by the test providers: onCreate reports success so the provider loads, and
     * the writes do nothing.
     */
    public abstract static class TestProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
