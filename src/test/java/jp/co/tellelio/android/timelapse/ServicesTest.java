/*
 * Drives the camera screen through its start-up against a local config server and checks what each
 * outside service leaves behind: the dialog on top, the activity started or finished, and the
 * values stored through PreferenceHelper. Tests that need a config write it to a temporary file,
 * serve it with a StandInServer and point the system property timelapse.server at that server
 * before starting the camera. saveServer and restoreServer bracket every test so the property is
 * put back and the last server stopped. Stored values appear only once the app's requests have
 * been answered, so the tests wait on a key with AppDriver.waitFor before reading the rest.
 */
package jp.co.tellelio.android.timelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;
import standin.StandInServer;

/**
 * The camera screen's outside services, from the app's start: licence check, remote config, push
 * registration, start-up progress and leaving with Back.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Version code the app under test reports: a config whose version_code_pro equals it brings no
     * update dialog, one above it does, and push registration stores this value as
     * gcm_regist_versionCode.
     */
    private static final int VERSION = 15061500;
    /**
     * One ad network choice per region, reused for all four ad network keys of the config.
     */
    private static final String NETS = "{\"local_default\":\"admob\",\"local_japan\":\"nend\"}";
    /**
     * Tail placed after welcome_site; it starts with a comma because config closes the object
     * right after it, and its flag "1,0" is expected to become sale_flag_count 2 with sale_flag_0
     * true.
     */
    private static final String SALE = ",\"sale\":{\"flag\":\"1,0\"},\"supporters\":{\"url\":\"https://supporters.example/\"}";

    /**
     * Holds the config files; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Null when the property was unset before the test, which tells restoreServer to clear it
     * rather than set it.
     */
    private String savedServer;
    /**
     * Server of the latest startWithConfig call; it stays null in tests that start the camera with
     * no config server.
     */
    private StandInServer server;

    @Before
    public void saveServer() {
        savedServer = System.getProperty("timelapse.server");
    }

    @After
    public void restoreServer() {
        // System.setProperty throws on a null value, so an unset property has to be cleared
        // instead.
        if (savedServer == null) {
            System.clearProperty("timelapse.server");
        } else {
            System.setProperty("timelapse.server", savedServer);
        }
        // Only the last server is stopped here; a test that starts a second one stops the first
        // itself before the field is replaced.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void licenceRefusalShowsTheDialogWhoseButtonsOpenTheStoreOrExit() {
        MainActivity main = AppDriver.startCamera();
        assertEquals(main.getString(R.string.main_dialog_title_license), dialogTitle());
        // With no store app registered, Store has nothing to open: no activity starts, yet the
        // screen still finishes.
        click(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());

        // With a store app on the device, Store opens this app's page there.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        // The activity alone is not enough; the filter for VIEW intents with a market scheme in
        // the default category is what lets a market URI resolve to it.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, filter);
        main = AppDriver.startCamera();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=jp.co.tellelio.android.timelapse", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());

        // Third start: the negative button finishes the screen without opening anything, even with
        // the store present.
        main = AppDriver.startCamera();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerConfigVersionBringsTheUpdateDialogAndStoresTheCodes() throws Exception {
        // One above VERSION makes the config's version newer than the running app.
        MainActivity main = startWithConfig(config(VERSION + 1, SALE));
        // The asserts below rely on the other keys having been stored by the time the version code
        // is.
        AppDriver.waitFor(() -> PreferenceHelper.getInt(main, "app_version_code_pro", 0) == VERSION + 1);
        // Lists are stored as one key per entry plus a size key: one invitation gives
        // invitation_code_0 and size 1, two serials give serial_code_0, serial_code_1 and size 2.
        assertEquals("INV-A", PreferenceHelper.getString(main, "invitation_code_0", null));
        assertEquals(1, PreferenceHelper.getInt(main, "invitation_code_size", 0));
        assertEquals("SER-B", PreferenceHelper.getString(main, "serial_code_1", null));
        assertEquals(2, PreferenceHelper.getInt(main, "serial_code_size", 0));
        assertEquals(2, PreferenceHelper.getInt(main, "sale_flag_count", 0));
        assertTrue(PreferenceHelper.getBoolean(main, "sale_flag_0", false));
        assertEquals("https://supporters.example/", PreferenceHelper.getString(main, "supporters_site", null));
        // The update dialog is now on top, in place of the licence dialog.
        assertEquals(main.getString(R.string.main_dialog_title_update), dialogTitle());

        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sameConfigVersionBringsNoUpdateAndAMalformedOneStopsWhereItBreaks() throws Exception {
        // An equal version code brings no update, so the licence dialog stays on top.
        MainActivity main = startWithConfig(config(VERSION, SALE));
        // sale_flag_count comes from the sale block, the last block of the full config, so waiting
        // on it covers the whole parse.
        AppDriver.waitFor(() -> PreferenceHelper.getInt(main, "sale_flag_count", 0) == 2);
        assertEquals(main.getString(R.string.main_dialog_title_license), dialogTitle());
        // Stopped here because startWithConfig replaces the field and restoreServer stops only the
        // last server.
        server.stop();

        // No "sale" block: parsing stops there, the later keys keep their old values, and the
        // update check still runs.
        MainActivity next = startWithConfig(config(VERSION + 1, ""));
        // The keys before the missing block are still written: the new version code and
        // welcome_site.
        AppDriver.waitFor(() -> PreferenceHelper.getInt(next, "app_version_code_pro", 0) == VERSION + 1);
        assertEquals("https://welcome.example/", PreferenceHelper.getString(next, "welcome_site", null));
        // Still 2 from the first run, since the parse never reached a sale block this time.
        assertEquals(2, PreferenceHelper.getInt(next, "sale_flag_count", 0));
        assertEquals(next.getString(R.string.main_dialog_title_update), dialogTitle());
        // Kept before the click because the dialog on top may change once it is dismissed.
        Dialog update = AppDriver.shownDialog();
        click(AlertDialog.BUTTON_NEGATIVE);
        // Unlike the licence dialog's negative button, this one only dismisses and the camera
        // stays open.
        assertFalse(update.isShowing());
        assertFalse(next.isFinishing());
    }

    @Test
    public void pushRegistrationStoresTheTokenTheServerMadeFromTheId() throws Exception {
        MainActivity main = startWithConfig(config(VERSION, SALE));
        // The token is stored only after the id has been sent and answered, so it is the one to
        // wait on.
        AppDriver.waitFor(() -> PreferenceHelper.getString(main, "push_token", null) != null);
        String id = PreferenceHelper.getString(main, "gcm_id", null);
        // The messaging stand-in is unavailable, so its error text is the id that is sent.
        assertEquals("GCM Error :SERVICE_NOT_AVAILABLE", id);
        // The stored token must be exactly what StandInServer.tokenFor gives for the id that was
        // sent.
        assertEquals(StandInServer.tokenFor(id), PreferenceHelper.getString(main, "push_token", null));
        assertEquals(VERSION, PreferenceHelper.getInt(main, "gcm_regist_versionCode", 0));
    }

    @Test
    public void backIsIgnoredDuringTheStartUpProgressThenFinishesWithNoAd() {
        MainActivity main = AppDriver.startCamera();
        AppDriver.shownDialog().dismiss(); // behind the licence check
        View layer = main.findViewById(R.id.dummyProgressLayer);
        ProgressBar progress = (ProgressBar) main.findViewById(R.id.dummyProgress);
        // Mid-way: start-up has begun but not finished.
        assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);
        // true means the layer handles the touch itself while the progress runs.
        assertTrue(layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        main.onBackPressed();
        // A short idle, so a finish posted by Back would already have run.
        AppDriver.idleFor(100);
        assertFalse(main.isFinishing());

        // Long enough for the progress to reach 100 and the layer to be hidden.
        AppDriver.idleFor(5000);
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, layer.getVisibility());
        main.onBackPressed();
        AppDriver.idleFor(100);
        // This time Back is handled: backPressed is set and the screen finishes.
        assertTrue(main.backPressed);
        assertTrue(main.isFinishing());
    }

    /**
     * Writes the config as UTF-8 to a fresh temp file and serves it; the property must be set
     * before startCamera, because start-up is when the config is fetched.
     */
    private MainActivity startWithConfig(String config) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(0, file, null);
        System.setProperty("timelapse.server", server.url());
        return AppDriver.startCamera();
    }

    /**
     * Builds the config with its blocks in a fixed order, app_version and welcome_site before the
     * tail; a missing block cuts parsing short, so this order decides which keys still get
     * written.
     */
    private static String config(int versionPro, String tail) {
        return "{\"invitation\":[{\"code\":\"INV-A\",\"expire\":\"2030/01/01 00:00\"}],"
                + "\"serial\":[{\"code\":\"SER-A\",\"expire\":\"2030/01/01 00:00\"},{\"code\":\"SER-B\",\"expire\":\"2031/01/01 00:00\"}],"
                + "\"use_ad_network\":" + NETS + ",\"use_ad_network_verify\":" + NETS
                + ",\"use_ad_network_interstitial\":" + NETS + ",\"use_ad_network_interstitial_verify\":" + NETS
                + ",\"app_version\":{\"version_code\":1,\"version_code_pro\":" + versionPro + ",\"version_code_lite\":2,\"update\":\"2015/06/15\"}"
                + ",\"welcome_site\":{\"url\":\"https://welcome.example/\"}" + tail + "}";
    }

    /**
     * Reads the title from the appcompat alertTitle view, since AlertDialog has no getter for its
     * title.
     */
    private static String dialogTitle() {
        AlertDialog dialog = (AlertDialog) AppDriver.shownDialog();
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Taps a button of the dialog on top; the dialog hands the tap on through the main looper. */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Lets the queued click handling run before the caller asserts on its effects.
        AppDriver.idleFor(0);
    }
}
