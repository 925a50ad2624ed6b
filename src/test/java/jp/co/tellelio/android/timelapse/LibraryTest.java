/*
 * Robolectric tests of the video library that opens from the camera screen's thumbnail. Each test
 * first empties the movie folder and registers Gallery as the media store, then writes real MP4
 * clips with ffmpeg and gives the shadow retriever matching durations, sizes and frames. After
 * that it drives the grid as a user would and checks tile order, durations, deletes, GIF export,
 * the results sent back by the verify and add-music screens, and the end of the loader thread.
 * Tile 0 is the grid's extra first tile, so video tiles are read from position 1 on, and
 * Gallery.deleted is static state that the delete test reads back.
 */
package jp.co.tellelio.android.timelapse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import jp.co.tellelio.android.timelapse.adapter.VideoThumbnailAdapter;
import jp.co.tellelio.android.timelapse.pro.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Makes an 80x60 test-pattern MP4 with ffmpeg. The device's retriever reports its size and
     * duration, and its middle frame, which stands in as a bitmap as many pixels wide as the clip
     * has seconds.
     */
    static File clip(File dir, String name, int seconds, long modified, int fps) throws Exception {
        File file = new File(dir, name);
        // The lavfi test source yields seconds × fps frames. -y overwrites a file left from an
        // earlier run, -nostdin keeps ffmpeg from reading the test's input, and inheritIO sends
        // ffmpeg's errors to the test output.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=size=80x60:rate=" + fps, "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                file.getPath()).inheritIO().start();
        // A nonzero exit fails the test before any metadata is registered for a file that may be
        // broken.
        assertEquals(0, p.waitFor());
        // The library sorts tiles by this time. For example, the first test's clips made at now,
        // now − 1 h and now − 2 h are expected in that order.
        file.setLastModified(modified);
        String path = file.getPath();
        // The duration is given in milliseconds as text. A 5 s clip gives "5000", which the grid
        // shows as 00:00:05.000.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
        // The frame time is in microseconds and falls halfway through the clip: 5 s gives
        // 2,500,000 µs. The bitmap's width equals the clip's seconds, so a thumbnail's width tells
        // which clip it came from.
        ShadowMediaMetadataRetriever.addFrame(path, seconds * 500000L, Bitmap.createBitmap(seconds, 1, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** The movie folder, emptied; the media store knows none of its files. */
    static File movieFolder() {
        // Registers Gallery under the media store's authority so that the app's deletes reach it
        // and Gallery.deleted records them.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        File folder = new File(SettingsActivity.getMovieFolder(RuntimeEnvironment.getApplication()));
        // The folder must already exist, because listFiles returns null otherwise. Only plain
        // files are removed here.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        return folder;
    }

    /** Opens the library from the camera screen's thumbnail, as the user does. */
    static VideoGridActivity openLibrary(MainActivity main) {
        main.findViewById(R.id.thumbnailArea).performClick();
        VideoGridActivity grid = AppDriver.follow(main, VideoGridActivity.class);
        // Robolectric does not hand focus to windows by itself, so the focus callback is called
        // directly.
        grid.onWindowFocusChanged(true);
        return grid;
    }

    static View tile(VideoGridActivity grid, int position, int id) {
        RecyclerView list = grid.findViewById(R.id.my_recycler_view);
        // The 100 ms idle lets the RecyclerView lay out. findViewHolderForAdapterPosition returns
        // null for a position that is not laid out, and the chained call would then throw.
        AppDriver.idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Name and duration of each tile after its details came in from the loader. */
    static List<String> tiles(VideoGridActivity grid) {
        RecyclerView list = grid.findViewById(R.id.my_recycler_view);
        AppDriver.idleFor(100);
        List<String> tiles = new ArrayList<String>();
        // Starts at 1 to skip tile 0, which is present even in an empty library, as
        // emptyLibraryShowsNoVideosAndTileZeroAsksForTheLicence shows.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            // A tile's information bar becomes visible only once its details have arrived, so each
            // tile is waited for before its text is read.
            AppDriver.waitFor(() -> tile(grid, position, R.id.informationBar).getVisibility() == View.VISIBLE);
            tiles.add(((TextView) tile(grid, i, R.id.textView)).getText() + " "
                    + ((TextView) tile(grid, i, R.id.item_duration)).getText());
        }
        return tiles;
    }

    static boolean noVideosShown(VideoGridActivity grid) {
        // The grid signals an empty library by showing this layer.
        return grid.findViewById(R.id.unconnectedLayer).getVisibility() == View.VISIBLE;
    }

    /** Picks an item from a tile's menu. */
    static void menu(VideoGridActivity grid, int position, int item) {
        tile(grid, position, R.id.item_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never really shown. The click is handed straight to the menu's listener, so
        // the app's handler runs as if the item had been tapped.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    static String dialogTexts() {
        return AppDriver.visibleTexts(AppDriver.shownDialog().getWindow().getDecorView()).toString();
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        AppDriver.idleFor(100);
    }

    /**
     * The device's media store, knowing none of the clips; it notes what it is told to delete
     * (Robolectric's own media store refuses deletes by path).
     */
    public static final class Gallery extends ContentProvider {
        /**
         * Holds the selection arguments of the most recent delete, and stays null until a delete
         * arrives. longPressAndMenuDeleteTheFileAndTheTile expects exactly the deleted file's path
         * here.
         */
        static String[] deleted;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Returns 0 rows, so the app is told that no record was removed. The file's own deletion
         * is checked separately, through File.exists.
         */
        @Override public int delete(Uri uri, String selection, String[] args) {
            deleted = args;
            return 0;
        }
    }

    static BitmapDrawable thumbnail(MainActivity main) {
        return (BitmapDrawable) ((ImageView) main.findViewById(R.id.thumbnail)).getDrawable();
    }

    @Test
    public void cameraThumbnailOpensTheLibraryNewestFirstWithDurations() throws Exception {
        File folder = movieFolder();
        long now = System.currentTimeMillis();
        clip(folder, "old.mp4", 3, now - 7200000, 10);
        clip(folder, "new.mp4", 5, now, 10);
        clip(folder, "mid.mp4", 4, now - 3600000, 10);
        // A one-byte GIF beside new.mp4 is absent from the expected tiles, which shows that files
        // other than the MP4s are not listed.
        Files.write(new File(folder, "new.mp4.gif").toPath(), new byte[]{1});
        MainActivity main = AppDriver.startCamera();
        // The newest video's middle frame (5 px wide, see clip).
        AppDriver.waitFor(() -> thumbnail(main) != null);
        // A width of 5 matches the 5 s clip, so the camera screen picked new.mp4, the newest clip,
        // for its thumbnail.
        assertEquals(5, thumbnail(main).getBitmap().getWidth());

        VideoGridActivity grid = openLibrary(main);
        assertEquals(Arrays.asList("new.mp4 00:00:05.000", "mid.mp4 00:00:04.000", "old.mp4 00:00:03.000"), tiles(grid));
        assertFalse(noVideosShown(grid));
    }

    @Test
    public void emptyLibraryShowsNoVideosAndTileZeroAsksForTheLicence() {
        movieFolder();
        MainActivity main = AppDriver.startCamera();
        // With no clips, the thumbnail is built from the folder drawable resource instead of a
        // video frame.
        assertEquals(R.drawable.thumbnail_folder, shadowOf(thumbnail(main)).getCreatedFromResId());
        VideoGridActivity grid = openLibrary(main);
        assertTrue(noVideosShown(grid));

        // The free version gets the purchase prompt, not the player on the placeholder.
        tile(grid, 0, R.id.imageView).performClick();
        // Nothing is started, so tapping the tile led to the dialog checked next instead.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertTrue(dialogTexts().contains("Import a video"));
    }

    @Test
    public void thumbnailListShowsAnUnreadableVideoTheMediaStoreDoesNotKnow() throws Exception {
        File bad = new File(movieFolder(), "bad.mp4");
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is tested on its own in a bare activity. Its list holds an empty string for
        // position 0 and an unreadable three-byte file at position 1.
        VideoThumbnailAdapter adapter = new VideoThumbnailAdapter(activity, Arrays.asList("", bad.getPath()));
        // An empty long-click listener is set so that the long click is handled and
        // performLongClick returns true.
        adapter.SetOnItemLongClickListener((view, position) -> { });
        list.setAdapter(adapter);
        activity.setContentView(list);

        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.informationBar).getVisibility() == View.VISIBLE);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The retriever has no metadata for bad.mp4, so its duration stays empty, yet the
        // information bar is still shown.
        assertEquals("", ((TextView) row.findViewById(R.id.item_duration)).getText().toString());
        assertTrue(row.findViewById(R.id.imageView).performLongClick());
    }

    @Test
    public void longPressAndMenuDeleteTheFileAndTheTile() throws Exception {
        File folder = movieFolder();
        long now = System.currentTimeMillis();
        File a = clip(folder, "a.mp4", 2, now - 1000, 10);
        File b = clip(folder, "b.mp4", 3, now, 10);
        MainActivity main = AppDriver.startCamera();
        VideoGridActivity grid = openLibrary(main);
        tiles(grid);

        // A long press on the newest tile (b.mp4) must vibrate for 30 ms and open a confirmation
        // whose positive button deletes the file.
        assertTrue(tile(grid, 1, R.id.imageView).performLongClick());
        Vibrator vibrator = (Vibrator) grid.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        press(AppDriver.shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(b.exists());
        // The media store delete receives the file's path as its only selection argument.
        assertArrayEquals(new String[]{b.getPath()}, Gallery.deleted);
        assertEquals(Arrays.asList("a.mp4 00:00:02.000"), tiles(grid));

        // This menu item opens the same delete confirmation. The negative button leaves the file
        // in place, and the positive button removes it.
        menu(grid, 1, R.id.gird_item_menu_02);
        press(AppDriver.shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        menu(grid, 1, R.id.gird_item_menu_02);
        press(AppDriver.shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        // Only the extra first tile remains in videoList, which is why the grid shows its
        // no-videos layer.
        assertEquals(1, grid.videoList.size());
        assertTrue(noVideosShown(grid));
        assertNull(shadowOf(grid).getNextStartedActivity());

        // Back on the camera screen the thumbnail turns into the folder again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppDriver.idleFor(100);
        assertEquals(R.drawable.thumbnail_folder, shadowOf(thumbnail(main)).getCreatedFromResId());
    }

    /** Executor threads started since before that are still alive. */
    static long newPoolThreads(Set<Thread> before) {
        // Executors' default thread factory names its threads with a "pool-" prefix. Threads
        // present in the snapshot are excluded, so only threads started later are counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("pool-")).count();
    }

    @Test
    public void closingTheLibraryEndsItsLoaderThread() throws Exception {
        clip(movieFolder(), "a.mp4", 2, System.currentTimeMillis(), 10);
        MainActivity main = AppDriver.startCamera();
        // The snapshot is taken after the camera screen has started, so that screen's threads are
        // left out of the count.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        main.findViewById(R.id.thumbnailArea).performClick();
        // The grid is built with an ActivityController instead of AppDriver.follow so that the
        // test can later move it through pause, stop and destroy.
        ActivityController<VideoGridActivity> library =
                Robolectric.buildActivity(VideoGridActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        library.get().onWindowFocusChanged(true);
        assertEquals(Arrays.asList("a.mp4 00:00:02.000"), tiles(library.get()));
        // Opening the grid starts exactly one new pool thread.
        assertEquals(1, newPoolThreads(before));

        library.pause().stop().destroy();
        // The thread ends some time after destroy returns, so the test polls instead of asserting
        // at once.
        AppDriver.waitFor(() -> newPoolThreads(before) == 0);
    }

    @Test
    public void menuExportsARealGifAndSharesIt() throws Exception {
        File folder = movieFolder();
        clip(folder, "a.mp4", 2, System.currentTimeMillis(), 10);
        VideoGridActivity grid = openLibrary(AppDriver.startCamera());
        tiles(grid);
        // This menu item starts the GIF export, and the progress layer stays visible until the
        // export finishes.
        menu(grid, 1, R.id.gird_item_menu_04);
        View progress = grid.findViewById(R.id.progressBarLayer);
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppDriver.waitFor(() -> progress.getVisibility() == View.GONE);

        File gif = new File(folder, "a.mp4.gif");
        // The first six bytes of the output file must be the GIF89a header, so a real GIF was
        // written next to the clip.
        assertArrayEquals("GIF89a".getBytes(), Arrays.copyOf(Files.readAllBytes(gif.toPath()), 6));
        ShadowActivity.IntentForResult share = shadowOf(grid).getNextStartedActivityForResult();
        // The share goes out with request code 9002 through a chooser. The actual share intent
        // travels inside the chooser as EXTRA_INTENT.
        assertEquals(9002, share.requestCode);
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", sent.getType());
        assertEquals(Uri.fromFile(gif), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void verifyResultsAddMusicOrDeleteAndAddMusicRefreshes() throws Exception {
        File folder = movieFolder();
        long now = System.currentTimeMillis();
        File a = clip(folder, "a.mp4", 2, now - 1000, 10);
        File b = clip(folder, "b.mp4", 3, now, 10);
        VideoGridActivity grid = openLibrary(AppDriver.startCamera());
        tiles(grid);

        // Tile 2 is a.mp4, because the newer b.mp4 takes tile 1.
        tile(grid, 2, R.id.imageView).performClick();
        ShadowActivity.IntentForResult verify = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(9000, verify.requestCode);
        assertEquals(VerifyActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals(a.getPath(), verify.intent.getStringExtra("filename"));
        assertEquals(2, verify.intent.getIntExtra("position", -1));
        // Here the verify screen gets 202 in "from" when started from the grid, while the
        // add-music screen passes 200 in the test of that screen.
        assertEquals(202, verify.intent.getIntExtra("from", 0));

        // Verify's menu: 100 with the position opens AddMusic on that video.
        shadowOf(grid).receiveResult(verify.intent, 100, new Intent().putExtra("position", 2));
        ShadowActivity.IntentForResult addMusic = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(9001, addMusic.requestCode);
        assertEquals(AddMusicActivity.class.getName(), addMusic.intent.getComponent().getClassName());
        assertEquals(a.getPath(), addMusic.intent.getStringExtra("filename"));

        // AddMusic saved a new movie: the library puts it first.
        clip(folder, "music.mp4", 4, now + 1000, 10);
        shadowOf(grid).receiveResult(addMusic.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("music.mp4 00:00:04.000", "b.mp4 00:00:03.000", "a.mp4 00:00:02.000"), tiles(grid));

        // 101 with the position deletes that video.
        shadowOf(grid).receiveResult(verify.intent, 101, new Intent().putExtra("position", 3));
        assertFalse(a.exists());
        assertEquals(Arrays.asList("music.mp4 00:00:04.000", "b.mp4 00:00:03.000"), tiles(grid));

        // The free version's menu offers the Pro version instead of adding music.
        shadowOf(grid).clearNextStartedActivities();
        // The first menu item leads to the Pro prompt here, and no activity is started.
        menu(grid, 1, R.id.gird_item_menu_01);
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertTrue(dialogTexts().contains("Add music"));
    }
}
