/*
 * Shows the settings screen built from R.xml.settings and, on every resume, enables the
 * purchasable options according to the licence. Its static getters read the same default shared
 * preferences from any context, so other screens can read a setting without opening this one.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.co.tellelio.android.timelapse.billing.LicenseManager;
import jp.co.tellelio.android.timelapse.billing.LicenseType;
import jp.co.tellelio.android.timelapse.inAppBilling.ProductIds;
import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;

/**
 * Settings: the movie folder, the video quality, the purchased silent shutter and off timer, and
 * the serial or invitation code.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Silent shutter and the off timer are purchased items: without a licence they can only be
        // used once bought.
        LicenseManager licenseManager = new LicenseManager(this);
        // Example: with licence FREE and OffTimer not bought, the off-timer switch is disabled.
        // Any licence type other than these three enables both items whether or not they were
        // bought.
        boolean unlicensed = licenseManager.licenseType.equals(LicenseType.FREE)
                || licenseManager.licenseType.equals(LicenseType.TRIAL_EXPIRE)
                || licenseManager.licenseType.equals(LicenseType.SERIAL_EXPIRE);
        findPreference(getString(R.string.key_shutter_sound)).setEnabled(!unlicensed || licenseManager.getFlag(ProductIds.ShutterSoundOff));
        findPreference(getString(R.string.key_use_offtimer)).setEnabled(!unlicensed || licenseManager.getFlag(ProductIds.OffTimer));
        // This runs after the off-timer switch has been set, so it copies the switch's new state.
        // The time can be used only when the switch can.
        findPreference(getString(R.string.key_offtimer_time)).setEnabled(findPreference(getString(R.string.key_use_offtimer)).isEnabled());
    }

    /**
     * The folder the movies are saved in, created when missing.
     */
    public static String getMovieFolder(Context context) {
        // DEFAULT_MOVIE_FOLDER is used when no folder was chosen. createDirectory is called on
        // every read, not only when the setting changes.
        String folder = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_movie_folder), OutputDirectory.DEFAULT_MOVIE_FOLDER);
        AppInfo.createDirectory(folder);
        return folder;
    }

    /**
     * The encoder's quality scale (ffmpeg -qscale): lower is better.
     */
    public static String getVideoQualityScale(Context context) {
        // The value is stored as text and returned unparsed; it is "5" when unset.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_video_quality), "5");
    }

    /**
     * True when the shutter and the done sound stay silent.
     */
    public static boolean getSilentShutterSound(Context context) {
        // The default is false, so the shutter sounds until the user turns this on.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_shutter_sound), false);
    }
}
