package jp.co.tellelio.android.timelapse;

import static jp.co.tellelio.android.timelapse.PreviewEncodeTest.drag;
import static jp.co.tellelio.android.timelapse.PreviewEncodeTest.encode;
import static jp.co.tellelio.android.timelapse.PreviewEncodeTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import jp.co.tellelio.android.timelapse.media.MusicItem;
import jp.co.tellelio.android.timelapse.pro.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    static File folder;
    static File pack;
    static File aacTrack;
    static StandInServer server;
    static String savedServer;

    /** The pack's first track is silent but for a tone from 3 s to 4 s; an AAC track lies beside the pack. */
    @BeforeClass
    public static void servePack() throws Exception {
        folder = Files.createTempDirectory("music").toFile();
        pack = new File(folder, "pack");
        pack.mkdir();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "aevalsrc=between(t\\,3\\,4)*sin(2*PI*440*t):s=44100:d=10",
                "-b:a", "128k", pack + "/bossanova.mp3");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=5", pack + "/brazilsamba.mp3");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x64", "-frames:v", "1", pack + "/bossanova.jpg");
        aacTrack = new File(folder, "tune.m4a");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=5", aacTrack.getPath());
        server = new StandInServer(0, null, pack);
        savedServer = System.setProperty("timelapse.server", server.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        if (savedServer == null) {
            System.clearProperty("timelapse.server");
        } else {
            System.setProperty("timelapse.server", savedServer);
        }
        run("rm", "-r", folder.getPath());
    }

    /** Presses OK on the dialog layer, then waits for the music list the pack download opens. */
    static ListView download(Activity screen) {
        PreviewEncodeTest.click(screen.findViewById(R.id.dialogLayerParts), screen.getString(R.string.common_ok));
        AppDriver.waitFor(() -> screen.findViewById(R.id.dialogMusicLayer).getVisibility() == View.VISIBLE);
        return (ListView) screen.findViewById(R.id.music_itemList);
    }

    /** Taps row of the music list; the track is one the device's player can play for millis. */
    static void pick(ListView list, int row, int millis) {
        String path = ((MusicItem) list.getItemAtPosition(row)).path;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The streams' lengths, and whether the sound is loud or silent in the parts 0–0.8 s and 1.2–2 s. */
    static String sound(String movie) throws Exception {
        StringBuilder streams = new StringBuilder();
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration", "-of", "csv=p=0",
                movie).split("\n")) {
            String[] fields = line.split(",");
            streams.append(fields[0]).append(String.format(" %.1f s, ", Double.parseDouble(fields[1])));
        }
        return streams + meanVolume(movie, "0") + " " + meanVolume(movie, "1.2");
    }

    static String meanVolume(String movie, String from) throws Exception {
        String out = run("ffmpeg", "-ss", from, "-t", "0.8", "-i", movie, "-af", "volumedetect", "-vn", "-f", "null", "-");
        double db = Double.parseDouble(out.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
        return db > -20 ? "loud" : db < -60 ? "silent" : db + " dB";
    }

    /** Opens the add-music screen on a saved 2 s movie with its own sound, as the library does. */
    static AddMusicActivity openAddMusic() throws Exception {
        MainActivity main = AppDriver.startCamera();
        File saved = new File(SettingsActivity.getMovieFolder(main), "EasyLapse_saved.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30", "-f", "lavfi", "-i",
                "sine=frequency=1000", "-t", "2", "-pix_fmt", "yuv420p", saved.getPath());
        saved.setLastModified(System.currentTimeMillis() + 60000);
        main.findViewById(R.id.thumbnailArea).performClick();
        VideoGridActivity grid = AppDriver.follow(main, VideoGridActivity.class);
        // What the item menu's "add music" does once the licence check has passed.
        grid.addAudio(1);
        assertEquals(9001, shadowOf(grid).peekNextStartedActivityForResult().requestCode);
        AddMusicActivity addMusic = AppDriver.follow(grid, AddMusicActivity.class);
        PreviewEncodeTest.forgetStarted(grid);
        assertEquals(saved.getPath(), addMusic.sourceFilename);
        AppDriver.waitFor(() -> addMusic.findViewById(R.id.dialogLayer).getVisibility() == View.VISIBLE);
        // The device's player reports the muted movie's length.
        shadowOf(addMusic.videoView).setDuration(2000);
        return addMusic;
    }

    @Test
    public void thePackDownloadsAndTheListShowsItsTracks() throws Exception {
        PreviewActivity preview = PreviewEncodeTest.openPreview(AppDriver.startCamera(), 5);
        preview.findViewById(R.id.button_add_music).performClick();
        assertNotNull("purchase prompt", AppDriver.shownDialog());
        assertEquals(View.GONE, preview.findViewById(R.id.dialogLayer).getVisibility());

        // What follows a passed licence check while the pack is missing.
        preview.displayDialog(ExportStage.MUSIC_DOWNLOAD);
        ListView list = download(preview);
        assertTrue(new File(preview.getFilesDir(), "bossanova.mp3").isFile());
        assertTrue(new File(preview.getFilesDir(), "brazilsamba.mp3").isFile());
        // None, the six tracks of the pack's names, the device.
        assertEquals(8, list.getCount());
        View first = list.getAdapter().getView(1, null, list);
        assertTrue(AppDriver.visibleTexts(first).toString().contains("The Elevator Bossa Nova"));
        assertNotNull(((ImageView) first.findViewById(R.id.musicThumbnail)).getDrawable());
        assertTrue(AppDriver.visibleTexts(list.getAdapter().getView(2, null, list)).toString().contains("Brazil Samba"));
    }

    @Test
    public void aTrackCutFromItsStartPointBecomesTheMoviesSound() throws Exception {
        PreviewActivity preview = PreviewEncodeTest.openPreview(AppDriver.startCamera(), 60);
        preview.displayDialog(ExportStage.MUSIC_DOWNLOAD);
        pick(download(preview), 1, 10000);
        shadowOf(preview.mediaPlayer).invokePreparedListener();
        AppDriver.waitFor(() -> preview.clipper != null);
        drag((SeekBar) preview.findViewById(R.id.musicSeekBar), 3000);
        AppDriver.idleFor(10);
        assertEquals(3.0, preview.startTime, 0.001);
        assertEquals("00:00:03.000", preview.musicPositionView.getText().toString());
        PreviewEncodeTest.click(preview.findViewById(R.id.musicDecideArea), preview.getString(R.string.common_ok));
        PreviewEncodeTest.play(preview);

        String movie = encode(preview).intent.getStringExtra("filename");
        assertEquals("video 2.0 s, audio 2.0 s, loud silent", sound(movie));
    }

    @Test
    public void addMusicGivesTheSavedMovieTheTrack() throws Exception {
        AddMusicActivity addMusic = openAddMusic();
        pick(download(addMusic), 1, 10000);
        shadowOf(addMusic.musicPlayer).invokePreparedListener();
        AppDriver.waitFor(() -> addMusic.frameCalculator != null);
        drag(addMusic.musicSeekBar, 3000);
        AppDriver.idleFor(10);
        assertEquals(3.0, addMusic.startSeconds, 0.001);
        assertEquals("00:00:03.000", addMusic.positionText.getText().toString());

        IntentForResult verify = PreviewEncodeTest.clickAndAwaitScreen(addMusic, addMusic.findViewById(R.id.button_music_decide));
        assertEquals(200, verify.intent.getIntExtra("from", 0));
        String movie = verify.intent.getStringExtra("filename");
        assertTrue(movie, movie.startsWith(SettingsActivity.getMovieFolder(addMusic) + "/EasyLapse_"));
        assertEquals("video 2.0 s, audio 2.0 s, loud silent", sound(movie));
        // The progress ring stepped by the movie's length.
        assertTrue(Double.isFinite(addMusic.pendingOffset));
    }

    @Test
    public void noNetworkOrAnUnreadableTrackShowTheErrorPaths() throws Exception {
        AddMusicActivity addMusic = openAddMusic();
        ConnectivityManager network = (ConnectivityManager) addMusic.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        PreviewEncodeTest.click(addMusic.findViewById(R.id.dialogLayerParts), addMusic.getString(R.string.common_ok));
        assertEquals(addMusic.getString(R.string.caution_error_network_fail), message(AppDriver.shownDialog()));
        AppDriver.shownDialog().dismiss();

        // Back online: a track from the device that the player plays but that holds no MP3 frames.
        shadowOf(network).setActiveNetworkInfo(connected);
        addMusic.findViewById(R.id.button_add_music).performClick();
        ListView list = download(addMusic);
        list.performItemClick(null, list.getCount() - 1, 0);
        IntentForResult picker = shadowOf(addMusic).getNextStartedActivityForResult();
        assertEquals("audio/*", picker.intent.getType());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(aacTrack.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        shadowOf(addMusic).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(aacTrack)));
        AppDriver.waitFor(() -> addMusic.frameCalculator != null);

        addMusic.findViewById(R.id.button_music_decide).performClick();
        AppDriver.waitFor(() -> !addMusic.processing);
        AppDriver.idleFor(5000);
        assertEquals(addMusic.getString(R.string.too_small_error), message(AppDriver.shownDialog()));
        assertNull(shadowOf(addMusic).getNextStartedActivityForResult());
        assertEquals(View.GONE, addMusic.findViewById(R.id.processingLayer).getVisibility());
        assertTrue(addMusic.findViewById(R.id.button_music_decide).isEnabled());
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
