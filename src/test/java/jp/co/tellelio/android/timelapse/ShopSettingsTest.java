/*
 * Drives the settings and shop screens from the camera screen by tapping as a user would, and
 * checks what the taps leave behind: values in the default SharedPreferences, dialogs, toasts, and
 * the activities, store requests and services started. Helpers find buttons by their text, tap
 * preference rows through the list's adapter, and open the shop from the upgrade dialog's purchase
 * button, with AppDriver.follow picking up the activity each tap starts. Offers and purchases are
 * set up through b before the camera starts. Where a purchase result can't be reached by tapping,
 * field and create use reflection to call the shop's handler with built results.
 */
package jp.co.tellelio.android.timelapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.a.a.a.b;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import jp.co.tellelio.android.timelapse.inAppBilling.BillingActivity;
import jp.co.tellelio.android.timelapse.inAppBilling.InventoryService;
import jp.co.tellelio.android.timelapse.inAppBilling.ProductIds;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingResult;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.Purchase;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.PurchaseCallback;
import jp.co.tellelio.android.timelapse.pro.R;

@RunWith(RobolectricTestRunner.class)
public class ShopSettingsTest {

    /**
     * The status label of every shop item; the store-unavailable test checks that none of them
     * reads as purchased.
     */
    private static final int[] LABELS = {R.id.purchased_pro_verstion, R.id.purchased_unlimited365,
            R.id.purchased_unlimited30, R.id.purchased_remove_ads, R.id.purchased_shutter_sound_off,
            R.id.purchased_off_timer, R.id.purchased_add_music, R.id.purchased_import_video,
            R.id.purchased_video_quality, R.id.purchased_video_conncat, R.id.purchased_save_original_data,
            R.id.purchased_image_stabilization, R.id.purchased_remove_watermark};

    /**
     * The same store the preference screens write to, so values set by taps can be read back here
     * and values put here are seen by the screens.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void emptyStore() {
        // Called after every test, failing ones too, because each test sets up b afresh with offer
        // and recordPurchase.
        b.reset();
    }

    @Test
    public void settingsChangeTheMovieFolderAndQualityTheEncoderUses() throws Exception {
        MainActivity main = AppDriver.startCamera();
        SettingsActivity settings = openSettings(main);
        // The folder does not exist yet; the directory assert below shows that choosing it creates
        // it.
        String folder = new File(settings.getFilesDir(), "MyMovies").getPath();
        // The dialog shows the preference's own EditText, so the text set on it is what OK stores.
        AlertDialog dialog = clickPreference(settings, R.string.key_movie_folder);
        ((EditTextPreference) settings.findPreference(settings.getString(R.string.key_movie_folder))).getEditText().setText(folder);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 0 of the quality list is stored as scale "2"; row 2, picked further down, is Low.
        clickPreference(settings, R.string.key_video_quality).getListView().performItemClick(null, 0, 0);
        AppDriver.idleFor(0);

        assertEquals(folder, SettingsActivity.getMovieFolder(settings));
        assertTrue(new File(folder).isDirectory());
        assertEquals("2", SettingsActivity.getVideoQualityScale(settings));

        // High, then Low, on 9:16 frames as an import scales them: 405 px wide.
        String[] high = PreviewEncodeTest.encodeAndProbe(main, "testsrc=size=405x720:rate=30");
        clickPreference(openSettings(main), R.string.key_video_quality).getListView().performItemClick(null, 2, 0);
        String[] low = PreviewEncodeTest.encodeAndProbe(main, "testsrc=size=405x720:rate=30");
        assertEquals("mpeg4,405,720", String.join(",", low[0], low[1], low[2]));
        assertTrue(high[3] + " vs " + low[3], Long.parseLong(high[3]) > Long.parseLong(low[3]));
    }

    @Test
    public void anUnknownSerialCodeIsRefusedAndKeptForTheNextEntry() {
        SettingsActivity settings = openSettings(AppDriver.startCamera());
        AlertDialog dialog = clickPreference(settings, R.string.key_upgrade);
        ((EditText) dialog.findViewById(R.id.serial_inputView)).setText("NOT-A-CODE");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(0);

        // The refusal is reported in a toast, and the upgrade status stays at the free text.
        assertEquals(settings.getString(R.string.pro_version_check_unavilable), ShadowToast.getTextOfLatestToast());
        assertEquals(settings.getString(R.string.pro_version_status_free), prefs.getString(settings.getString(R.string.key_upgrade), ""));
        dialog = clickPreference(settings, R.string.key_upgrade);
        // Reopening the dialog shows the refused code again, so the user can correct it instead of
        // retyping it.
        assertEquals("NOT-A-CODE", ((EditText) dialog.findViewById(R.id.serial_inputView)).getText().toString());
    }

    @Test
    public void withTheStoreUnavailableTheShopShowsAllUnboughtAndSellsNothing() {
        SettingsActivity settings = openSettings(AppDriver.startCamera());
        // With nothing owned, the settings that need a purchase are shown disabled.
        assertFalse(settings.findPreference(settings.getString(R.string.key_shutter_sound)).isEnabled());
        assertFalse(settings.findPreference(settings.getString(R.string.key_use_offtimer)).isEnabled());
        assertFalse(settings.findPreference(settings.getString(R.string.key_offtimer_time)).isEnabled());
        BillingActivity shop = openShop(settings);

        for (int label : LABELS) {
            TextView text = (TextView) shop.findViewById(label);
            assertNotEquals(shop.getString(R.string.pro_version_purchased), text.getText().toString());
        }
        // All item buttons share one parent, so tapping every child tries to buy each item.
        ViewGroup items = (ViewGroup) shop.findViewById(R.id.button_pro_version).getParent();
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).performClick();
        }
        // Neither a store request was sent nor InventoryService started.
        assertNull(shadowOf(shop).getLastIntentSenderRequest());
        assertNull(startedService(InventoryService.class));
    }

    @Test
    public void pricesFetchedAtStartShowInTheShopOpenedFromAPurchasePrompt() {
        // Offers are set up before the camera starts, because the prices are fetched at start-up.
        b.offer(ProductIds.ShutterSoundOff, "inapp", "Silent shutter", "$1.99");
        b.offer(ProductIds.OffTimer, "inapp", "Off timer", "$0.99");
        MainActivity main = AppDriver.startCamera();
        // The import button brings the purchase prompt, whose purchase button leads to the shop.
        findByText(main.getWindow().getDecorView(), main.getString(R.string.main_import)).performClick();
        AppDriver.shownDialog().findViewById(R.id.button_purchase).performClick();
        BillingActivity shop = AppDriver.follow(main, BillingActivity.class);

        assertEquals("$1.99", label(shop, R.id.purchased_shutter_sound_off));
        assertEquals("$0.99", label(shop, R.id.purchased_off_timer));
        // An item with no offer set up has its row hidden.
        assertEquals(View.GONE, shop.findViewById(R.id.purchased_add_music).getVisibility());
    }

    @Test
    public void aRecordedPurchaseIsRefusedWithoutAVerifyingKeyAndRestoreKeepsTheSwitchesOff() {
        // Both switches start on, so that restore turning them off can be seen.
        prefs.edit().putBoolean(key(R.string.key_shutter_sound), true).putBoolean(key(R.string.key_use_offtimer), true).apply();
        b.offer(ProductIds.ShutterSoundOff, "inapp", "Silent shutter", "$1.99");
        b.recordPurchase(ProductIds.ShutterSoundOff, "{\"orderId\":\"1\",\"productId\":\"shutter_sound_off\",\"purchaseState\":0}", "c2lnbmF0dXJl");
        b.offer(ProductIds.OffTimer, "inapp", "Off timer", "$0.99");
        b.recordPurchase(ProductIds.OffTimer, "{\"orderId\":\"2\",\"productId\":\"off_timer\",\"purchaseState\":0}", "c2lnbmF0dXJl");
        BillingActivity shop = openShop(openSettings(AppDriver.startCamera()));

        // Taps Silent shutter and keeps the store request that tap sent.
        ShadowActivity.IntentSenderRequest request = buy(shop);
        Intent storeScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, storeScreen.getIntExtra("RESPONSE_CODE", -1));
        // The store screen's answer is fed back with response code 0, yet the purchase is refused:
        // the label keeps the price and no owned flag is stored.
        shadowOf(shop).callOnActivityResult(request.requestCode, Activity.RESULT_OK, storeScreen);
        assertEquals("$1.99", label(shop, R.id.purchased_shutter_sound_off));
        assertFalse(prefs.getBoolean(ProductIds.ShutterSoundOff, false));
        // The next purchase screen answers with its own item's purchase.
        shop.findViewById(R.id.button_off_timer).performClick();
        // A new request, distinct from the first, for the second item.
        assertNotEquals(request, shadowOf(shop).getLastIntentSenderRequest());
        storeScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(storeScreen.getStringExtra("INAPP_PURCHASE_DATA").contains("\"productId\":\"off_timer\""));

        // Runs InventoryService from the intent the app started it with, with start flags 0 and
        // start id 1.
        Robolectric.buildService(InventoryService.class, startedService(InventoryService.class)).create().startCommand(0, 1);
        // Restore writes the item's key when it is done, so its presence is what to wait on.
        AppDriver.waitFor(() -> prefs.contains(ProductIds.ShutterSoundOff));
        assertFalse(prefs.getBoolean(ProductIds.ShutterSoundOff, true));
        // Restore turns the switches off: silent shutter is reported off and the off-timer
        // preference is stored false.
        assertFalse(SettingsActivity.getSilentShutterSound(shop));
        assertFalse(prefs.getBoolean(key(R.string.key_use_offtimer), true));
    }

    @Test
    public void aVerifiedPurchaseMarksTheItemOwnedAndSwitchesItsSettingOn() throws Exception {
        b.offer(ProductIds.OffTimer, "inapp", "Off timer", "$0.99");
        MainActivity main = AppDriver.startCamera();
        BillingActivity shop = openShop(openSettings(main));

        ((PurchaseCallback) field(shop, "purchaseFinishedHandler")).onPurchaseFinished(
                create(BillingResult.class, int.class, String.class, 0, "Success"),
                create(Purchase.class, String.class, "{\"orderId\":\"2\",\"productId\":\"off_timer\",\"purchaseState\":0}"));
        assertEquals(shop.getString(R.string.pro_version_purchased), label(shop, R.id.purchased_off_timer));
        assertTrue(prefs.getBoolean(ProductIds.OffTimer, false));
        // The thank-you toast names the item by the title it was offered under.
        assertEquals("Thank you for buying Off timer", ShadowToast.getTextOfLatestToast());

        // The settings are opened anew so they read the owned flag: the off timer is now enabled
        // and switched on.
        SettingsActivity settings = openSettings(main);
        CheckBoxPreference offTimer = (CheckBoxPreference) settings.findPreference(key(R.string.key_use_offtimer));
        assertTrue(offTimer.isEnabled());
        assertTrue(offTimer.isChecked());
        assertTrue(settings.findPreference(key(R.string.key_offtimer_time)).isEnabled());
    }

    // ---- helpers

    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Finds the settings button by its text and follows the activity the tap starts.
     */
    private static SettingsActivity openSettings(MainActivity main) {
        View button = findByText(main.getWindow().getDecorView(), main.getString(R.string.main_settings));
        button.performClick();
        return AppDriver.follow(main, SettingsActivity.class);
    }

    /** From the serial code dialog's purchase button to the shop, with the billing set-up done. */
    private static BillingActivity openShop(SettingsActivity settings) {
        // idleFor(100) gives the shop's start-up work time to run before the shop is returned.
        clickPreference(settings, R.string.key_upgrade).findViewById(R.id.button_purchase).performClick();
        BillingActivity shop = AppDriver.follow(settings, BillingActivity.class);
        AppDriver.idleFor(100);
        return shop;
    }

    /** Taps the row of the preference, as the user does, and returns the dialog it opens. */
    private static AlertDialog clickPreference(SettingsActivity settings, int keyId) {
        // Searches the adapter's rows for the key; every row is cast to Preference, and a missing
        // key fails the test here.
        ListAdapter rows = settings.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key(keyId).equals(((Preference) rows.getItem(i)).getKey())) {
                // Tapping through the list runs the same path as a user's tap, and the idle lets
                // the dialog appear before it is fetched.
                settings.getListView().performItemClick(null, i, 0);
                AppDriver.idleFor(0);
                return (AlertDialog) AppDriver.shownDialog();
            }
        }
        throw new AssertionError("no preference " + key(keyId));
    }

    /**
     * Taps Silent shutter and returns the store request the tap left on the shop, or null when
     * none was sent.
     */
    private static ShadowActivity.IntentSenderRequest buy(BillingActivity shop) {
        shop.findViewById(R.id.button_shutter_sound_off).performClick();
        return shadowOf(shop).getLastIntentSenderRequest();
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops started-service intents until one names the class; the intents popped before it are
     * lost, so a later call sees only services started since then, and null means none matched.
     */
    private static Intent startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Depth-first, so the first match in child order wins; contentEquals compares the text's
     * characters, ignoring any styling.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findByText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks only at fields declared by the object's own runtime class, not inherited ones, and
     * opens private ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * All parameter types come first, then all values in the same order: (int.class, String.class,
     * 0, "Success") gives n = 2, types {int, String} and values {0, "Success"}. Private
     * constructors are opened too.
     */
    private static <T> T create(Class<T> type, Object... typesThenValues) throws Exception {
        int n = typesThenValues.length / 2;
        Class<?>[] types = new Class<?>[n];
        Object[] values = new Object[n];
        for (int i = 0; i < n; i++) {
            types[i] = (Class<?>) typesThenValues[i];
            values[i] = typesThenValues[n + i];
        }
        Constructor<T> constructor = type.getDeclaredConstructor(types);
        constructor.setAccessible(true);
        return constructor.newInstance(values);
    }
}
