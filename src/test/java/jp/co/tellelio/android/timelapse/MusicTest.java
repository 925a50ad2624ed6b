/*
 * Tests the music features of the preview and add-music screens with real audio. Before any test
 * runs, ffmpeg builds a small pack of tracks, one artwork image and an AAC file in a temporary
 * folder, a local server serves the pack, and the "timelapse.server" property points the app at
 * it. After all tests the property is restored and the folder is removed. The tests download and
 * unpack the pack, pick a track, drag its start point, then encode and measure the result's
 * streams and loudness with ffprobe and ffmpeg. Others take the failure paths: no network, a host
 * that does not answer, a half archive and unreadable tracks.
 */
package jp.co.tellelio.android.timelapse;

import static jp.co.tellelio.android.timelapse.PreviewEncodeTest.drag;
import static jp.co.tellelio.android.timelapse.PreviewEncodeTest.encode;
import static jp.co.tellelio.android.timelapse.PreviewEncodeTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import jp.co.tellelio.android.timelapse.media.MusicItem;
import jp.co.tellelio.android.timelapse.pro.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * These static fields are shared by every test in the class. savedServer holds the property's
     * earlier value, or null if it was unset, so stopServer can restore it.
     */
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
        // The expression gives a 440 Hz tone only while t is between 3 and 4 seconds over a 10 s
        // track. The filter syntax needs its commas escaped, which the Java string writes as a
        // backslash before each comma.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "aevalsrc=between(t\\,3\\,4)*sin(2*PI*440*t):s=44100:d=10",
                "-b:a", "128k", pack + "/bossanova.mp3");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=5", pack + "/brazilsamba.mp3");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x64", "-frames:v", "1", pack + "/bossanova.jpg");
        aacTrack = new File(folder, "tune.m4a");
        // The .m4a name makes ffmpeg write AAC audio.
        // noNetworkOrAnUnreadableTrackShowTheErrorPaths uses this as a track the player can play
        // but that holds no MP3 frames.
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

    /** Presses OK on the download question while the pack host does not answer, and returns the failure shown. */
    static String downloadFromDeadHost(Activity screen) {
        // The property is restored right after the click, so only the request made during that
        // click goes to the host that does not answer.
        System.setProperty("timelapse.server", "http://127.0.0.1:9");
        PreviewEncodeTest.click(screen.findViewById(R.id.dialogLayerParts), screen.getString(R.string.common_ok));
        System.setProperty("timelapse.server", server.url());
        return failure();
    }

    /** Leaves the first half of the pack's archive, as a download cut short does. */
    static void halfPack(Activity screen) throws Exception {
        // The whole archive is fetched from the server, and only its first half is written into
        // the app's files folder under the name the unpack step reads. For example, 1000 bytes
        // leave 500.
        byte[] zip = new URL(server.url() + "/music.zip").openStream().readAllBytes();
        try (OutputStream out = screen.openFileOutput("music.zip", 0)) {
            out.write(zip, 0, zip.length / 2);
        }
    }

    /** Waits until no progress dialog shows, then returns the message of the dialog showing. */
    static String failure() {
        // While the download or unpack runs, a progress dialog shows. The next dialog is taken to
        // be the failure, and its message can still be read after it is dismissed.
        AppDriver.waitFor(() -> !(AppDriver.shownDialog() instanceof ProgressDialog));
        Dialog shown = AppDriver.shownDialog();
        assertNotNull("no failure shown", shown);
        shown.dismiss();
        return message(shown);
    }

    /** Picks the device row of the music list and answers the picker with file. */
    static void pickFromDevice(AddMusicActivity addMusic, File file) {
        ListView list = (ListView) addMusic.findViewById(R.id.music_itemList);
        // The device row is the last one in the list, which is row 7 of 8 with the pack installed.
        list.performItemClick(null, list.getCount() - 1, 0);
        IntentForResult picker = shadowOf(addMusic).getNextStartedActivityForResult();
        assertEquals("audio/*", picker.intent.getType());
        shadowOf(addMusic).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps row of the music list; the track is one the device's player can play for millis. */
    static void pick(ListView list, int row, int millis) {
        String path = ((MusicItem) list.getItemAtPosition(row)).path;
        // The shadow player can prepare only sources registered with it, so the track is given the
        // length in millis before it is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        // getView builds the row's view so that the click carries a real view, as a tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The streams' lengths, and whether the sound is loud or silent in the parts 0–0.8 s and 1.2–2 s. */
    static String sound(String movie) throws Exception {
        StringBuilder streams = new StringBuilder();
        // Each CSV line has the form "codec_type,duration", and "audio,2.000000" becomes "audio
        // 2.0 s, ". Streams appear in ffprobe's order.
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration", "-of", "csv=p=0",
                movie).split("\n")) {
            String[] fields = line.split(",");
            streams.append(fields[0]).append(String.format(" %.1f s, ", Double.parseDouble(fields[1])));
        }
        return streams + meanVolume(movie, "0") + " " + meanVolume(movie, "1.2");
    }

    static String meanVolume(String movie, String from) throws Exception {
        // Measures 0.8 s starting at from. -vn drops the video, and the null muxer discards the
        // output, so only volumedetect's report is kept.
        String out = run("ffmpeg", "-ss", from, "-t", "0.8", "-i", movie, "-af", "volumedetect", "-vn", "-f", "null", "-");
        // The regex keeps only the number on the mean_volume line. If that line is missing, the
        // whole output reaches parseDouble and the parse throws.
        double db = Double.parseDouble(out.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
        // A mean above −20 dB counts as loud and one below −60 dB as silent. Anything between is
        // returned as its number, for example "-35.2 dB".
        return db > -20 ? "loud" : db < -60 ? "silent" : db + " dB";
    }

    /** Opens the add-music screen on a saved 2 s movie with its own sound, as the library does. */
    static AddMusicActivity openAddMusic() throws Exception {
        MainActivity main = AppDriver.startCamera();
        // The saved movie is 2 s long, with a 1000 Hz tone as its own sound. Its time lies a
        // minute ahead, so it is the newest video and takes tile 1.
        File saved = new File(SettingsActivity.getMovieFolder(main), "EasyLapse_saved.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30", "-f", "lavfi", "-i",
                "sine=frequency=1000", "-t", "2", "-pix_fmt", "yuv420p", saved.getPath());
        saved.setLastModified(System.currentTimeMillis() + 60000);
        main.findViewById(R.id.thumbnailArea).performClick();
        VideoGridActivity grid = AppDriver.follow(main, VideoGridActivity.class);
        // What the item menu's "add music" does once the licence check has passed.
        grid.openAddMusic(1);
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
        // Without the licence, the button opens the purchase prompt and leaves the music dialog
        // layer hidden.
        assertNotNull("purchase prompt", AppDriver.shownDialog());
        assertEquals(View.GONE, preview.findViewById(R.id.dialogLayer).getVisibility());

        // What follows a passed licence check while the pack is missing. A failed download or
        // unpacking shows the failure instead of an empty list.
        preview.displayDialog(PreviewDialogState.MUSIC_DOWNLOAD);
        assertEquals(preview.getString(R.string.dialog_message_download_from_googldrive_fail), downloadFromDeadHost(preview));
        halfPack(preview);
        // Unpacking the half archive must fail and show the unpack failure, and the music list
        // must stay hidden.
        new MusicUnzipTask(preview, preview).execute();
        assertEquals(preview.getString(R.string.music_unzip_title), failure());
        assertEquals(View.GONE, preview.findViewById(R.id.dialogMusicLayer).getVisibility());

        preview.displayDialog(PreviewDialogState.MUSIC_DOWNLOAD);
        ListView list = download(preview);
        assertTrue(new File(preview.getFilesDir(), "bossanova.mp3").isFile());
        assertTrue(new File(preview.getFilesDir(), "brazilsamba.mp3").isFile());
        // None, the six tracks of the pack's names, the device.
        assertEquals(8, list.getCount());
        // Row 1 is the first track, which has the red JPEG beside it as artwork, so its thumbnail
        // gets a drawable.
        View first = list.getAdapter().getView(1, null, list);
        assertTrue(AppDriver.visibleTexts(first).toString().contains("The Elevator Bossa Nova"));
        assertNotNull(((ImageView) first.findViewById(R.id.musicThumbnail)).getDrawable());
        // A row recycled for a track without artwork shows none; as on a device, a missing file decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // first is passed back as the recycled view, so the row must clear the artwork left from
        // the first track.
        View second = list.getAdapter().getView(2, first, list);
        assertTrue(AppDriver.visibleTexts(second).toString().contains("Brazil Samba"));
        assertNull(((ImageView) second.findViewById(R.id.musicThumbnail)).getDrawable());
    }

    @Test
    public void aTrackCutFromItsStartPointBecomesTheMoviesSound() throws Exception {
        PreviewActivity preview = PreviewEncodeTest.openPreview(AppDriver.startCamera(), 60);
        preview.displayDialog(PreviewDialogState.MUSIC_DOWNLOAD);
        pick(download(preview), 1, 10000);
        // Calling the prepared listener by hand stands for the player finishing preparation, after
        // which the clipper is created on another thread.
        shadowOf(preview.mediaPlayer).invokePreparedListener();
        AppDriver.waitFor(() -> preview.clipper != null);
        // Dragging to 3000 sets the start to 3.0 s, and the label shows 00:00:03.000.
        drag((SeekBar) preview.findViewById(R.id.musicSeekBar), 3000);
        AppDriver.idleFor(10);
        assertEquals(3.0, preview.startTime, 0.001);
        assertEquals("00:00:03.000", preview.musicPositionView.getText().toString());
        // Leaving the screen stops the music, and coming back plays it again.
        assertTrue(preview.mediaPlayer.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(preview);
        assertFalse(preview.mediaPlayer.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(preview);
        assertTrue(preview.mediaPlayer.isPlaying());
        PreviewEncodeTest.click(preview.findViewById(R.id.musicDecideArea), preview.getString(R.string.common_ok));
        PreviewEncodeTest.play(preview);

        String movie = encode(preview).intent.getStringExtra("filename");
        // The track is cut from 3 s to fit the 2 s movie. The movie's 0–0.8 s holds track time
        // 3–3.8 s, inside the tone, so it is loud. Its 1.2–2 s holds 4.2–5 s, past the tone, so it
        // is silent.
        assertEquals("video 2.0 s, audio 2.0 s, loud silent", sound(movie));
    }

    @Test
    public void addMusicGivesTheSavedMovieTheTrack() throws Exception {
        AddMusicActivity addMusic = openAddMusic();
        pick(download(addMusic), 1, 10000);
        shadowOf(addMusic.musicPlayer).invokePreparedListener();
        AppDriver.waitFor(() -> addMusic.soundFile != null);
        drag(addMusic.musicSeekBar, 3000);
        AppDriver.idleFor(10);
        assertEquals(3.0, addMusic.startSeconds, 0.001);
        assertEquals("00:00:03.000", addMusic.positionText.getText().toString());
        // Leaving the screen stops the music, and coming back plays it again.
        assertTrue(addMusic.musicPlayer.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(addMusic);
        assertFalse(addMusic.musicPlayer.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(addMusic);
        assertTrue(addMusic.musicPlayer.isPlaying());

        IntentForResult verify = PreviewEncodeTest.clickAndAwaitScreen(addMusic, addMusic.findViewById(R.id.button_music_decide));
        // Here the add-music screen passes 200 in "from", where the grid passes 202 in
        // LibraryTest.
        assertEquals(200, verify.intent.getIntExtra("from", 0));
        String movie = verify.intent.getStringExtra("filename");
        // The new movie is saved in the movie folder, under the same name prefix as the saved one.
        assertTrue(movie, movie.startsWith(SettingsActivity.getMovieFolder(addMusic) + "/EasyLapse_"));
        assertEquals("video 2.0 s, audio 2.0 s, loud silent", sound(movie));
        // The progress ring stepped by the movie's length.
        assertTrue(Double.isFinite(addMusic.encodeProgressValue));
    }

    @Test
    public void noNetworkOrAnUnreadableTrackShowTheErrorPaths() throws Exception {
        AddMusicActivity addMusic = openAddMusic();
        ConnectivityManager network = (ConnectivityManager) addMusic.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network's info is kept so that it can be put back after the offline check.
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network info, the app finds no network and shows its network error
        // instead of downloading.
        shadowOf(network).setActiveNetworkInfo(null);
        PreviewEncodeTest.click(addMusic.findViewById(R.id.dialogLayerParts), addMusic.getString(R.string.common_ok));
        assertEquals(addMusic.getString(R.string.caution_error_network_fail), message(AppDriver.shownDialog()));
        AppDriver.shownDialog().dismiss();

        // Back online: a host that does not answer, or an archive cut short, shows the failure.
        shadowOf(network).setActiveNetworkInfo(connected);
        addMusic.findViewById(R.id.button_add_music).performClick();
        assertEquals(addMusic.getString(R.string.dialog_message_download_from_googldrive_fail), downloadFromDeadHost(addMusic));
        halfPack(addMusic);
        // The half archive left by halfPack must make this unpack fail as well.
        new UnzipTask(addMusic, addMusic).execute();
        assertEquals(addMusic.getString(R.string.music_unzip_title), failure());
        assertEquals(View.GONE, addMusic.findViewById(R.id.dialogMusicLayer).getVisibility());

        // A track from the device that the player plays but that holds no MP3 frames.
        addMusic.findViewById(R.id.button_add_music).performClick();
        download(addMusic);
        // The AAC file is registered with the shadow player for 5 s so that the player can open
        // it, while the app still finds no MP3 frames in it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(aacTrack.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        pickFromDevice(addMusic, aacTrack);
        AppDriver.waitFor(() -> addMusic.soundFile != null);

        addMusic.findViewById(R.id.button_music_decide).performClick();
        AppDriver.waitFor(() -> !addMusic.processing);
        // Clearing processing is followed by a 5 s idle, so the error dialog posted after
        // processing ends has appeared before the assertions.
        AppDriver.idleFor(5000);
        assertEquals(addMusic.getString(R.string.too_small_error), message(AppDriver.shownDialog()));
        // No verify screen starts, the processing layer is hidden and the decide button is enabled
        // again, so the user can choose another track.
        assertNull(shadowOf(addMusic).getNextStartedActivityForResult());
        assertEquals(View.GONE, addMusic.findViewById(R.id.processingLayer).getVisibility());
        assertTrue(addMusic.findViewById(R.id.button_music_decide).isEnabled());

        // A track the player plays but that cannot be read is not cut from the track before it.
        AppDriver.shownDialog().dismiss();
        File gone = new File(folder, "gone.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gone.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        addMusic.findViewById(R.id.button_add_music).performClick();
        download(addMusic);
        pickFromDevice(addMusic, gone);
        // Picking the missing file must clear the sound file left from the AAC track, so that a
        // decide does not cut the earlier track.
        AppDriver.waitFor(() -> addMusic.soundFile == null);
        addMusic.findViewById(R.id.button_music_decide).performClick();
        AppDriver.waitFor(() -> !addMusic.processing);
        AppDriver.idleFor(5000);
        assertEquals(addMusic.getString(R.string.too_small_error), message(AppDriver.shownDialog()));

        // A track the player cannot open leaves no music, so OK makes nothing.
        AppDriver.shownDialog().dismiss();
        File broken = new File(folder, "broken.mp3");
        // The shadow player throws on this source, so opening it fails and the screen keeps no
        // music player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        addMusic.findViewById(R.id.button_add_music).performClick();
        download(addMusic);
        pickFromDevice(addMusic, broken);
        assertNull(addMusic.musicPlayer);
        addMusic.findViewById(R.id.button_music_decide).performClick();
        // With no player, the decide button starts no processing at all.
        assertFalse(addMusic.processing);
    }

    /**
     * Reads the standard message view, which both alert and progress dialogs use. A null dialog
     * makes this throw.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
