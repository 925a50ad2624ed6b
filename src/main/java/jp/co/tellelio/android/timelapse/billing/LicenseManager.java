/*
 * Decides which license tier the app runs under and records that decision in the default
 * SharedPreferences. The constructor loads invitation and serial codes with their expiry strings
 * from preferences, then runs activateCode on the last stored code, so both lists must be filled
 * before that call. activateCode tries, in a fixed priority, built-in codes, subscription flags,
 * one-time purchase flags, invitation entries and serial entries, and falls back to FREE. Each
 * branch sets licenseType and writes a display status under the key_upgrade preference. The is...
 * queries only read the cached licenseType, while hasYearlyPurchase, hasMonthlyPurchase and
 * countPurchases read the purchase flags directly.
 */
package jp.co.tellelio.android.timelapse.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.tellelio.android.timelapse.inAppBilling.ProductIds;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppLogger;

public class LicenseManager
{

    private final String     tag             = LicenseManager.class.getSimpleName();
    public SharedPreferences prefs;
    /**
     * Result of the latest activateCode call; every is... query reads this, so it reflects
     * purchase changes only after activateCode runs again.
     */
    public LicenseType       licenseType;
    /**
     * Raw lists: invitationEntries holds only InvitationEntry and serialEntries only SerialEntry
     * objects, which the casts in getExpiryText rely on.
     */
    private ArrayList        invitationEntries = new ArrayList();
    private ArrayList        serialEntries   = new ArrayList();
    private Context          context;

    /**
     * ライセンス周りの処理をこのクラスに集約している
     */
    public LicenseManager(Context ctx)
    {
        this.context = ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // 招待コード
        int invitationCodeSize = prefs.getInt("invitation_code_size", 0);
        for (int i = 0; i < invitationCodeSize; i++)
        {
            InvitationEntry entry = new InvitationEntry(this);
            entry.code = prefs.getString("invitation_code_" + i, "");
            entry.expiry = prefs.getString("invitation_expire_" + i, "");
            invitationEntries.add(entry);
        }

        // シリアルコード
        int serialCodeSize = prefs.getInt("serial_code_size", 0);
        for (int i = 0; i < serialCodeSize; i++)
        {
            SerialEntry entry = new SerialEntry(this);
            entry.code = prefs.getString("serial_code_" + i, "");
            entry.expiry = prefs.getString("serial_expire_" + i, "");
            serialEntries.add(entry);
        }
        // Must come after both loops because activateCode searches the entry lists; it also
        // rewrites the stored code and the status preference on every construction.
        licenseType = activateCode(getStoredCode());
    }

    /**
     * Reads the code saved under the key_upgrade resource string plus "_code", as written by
     * activateCode.
     */
    private String getStoredCode()
    {
        return PreferenceManager.getDefaultSharedPreferences(this.context)
                .getString(context.getString(R.string.key_upgrade) + "_code", "");
    }

    /**
     * Returns the tier for activationCode, trying each source in a fixed order and stopping at the
     * first match. A null code throws NullPointerException at the first comparison, after the null
     * has already been written.
     */
    public final LicenseType activateCode(String activationCode)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // The code is saved before any check, even if it proves invalid, because getExpiryText
        // finds the entry through getStoredCode; moving this below the checks would make the trial
        // and serial status text use the expiry of whatever code was stored before.
        edit.putString(context.getString(R.string.key_upgrade) + "_code", activationCode).apply();

        // Fixed built-in codes are matched first, so they override every purchase and entry check.
        if (activationCode.equals("19850401"))
        {
            edit.putString(context.getString(R.string.key_upgrade), //
                    context.getString(R.string.pro_version_status_dev)).apply();
            licenseType = LicenseType.DEVELOP;
            return licenseType;
        }
        else if (activationCode.equals("g2eqWEpGfuXV"))
        {
            edit.putString(context.getString(R.string.key_upgrade), //
                    context.getString(R.string.pro_version_status_dev)).apply();
            licenseType = LicenseType.PRO;
            return licenseType;
        }
        else if (activationCode.equals("Q9FLhuET8BiU"))
        {
            edit.putString(context.getString(R.string.key_upgrade), //
                    context.getString(R.string.pro_version_status_dev)).apply();
            licenseType = LicenseType.LITE;
            return licenseType;
        }

        // Either subscription flag is enough, because the condition reduces to yearly OR monthly.
        boolean isunlimited365 = hasYearlyPurchase();
        boolean isunlimited30 = hasMonthlyPurchase();
        boolean isPay = (!(isunlimited365 == false && isunlimited30 == false));
        if (isPay)
        {
            edit.putString(context.getString(R.string.key_upgrade), //
                    context.getString(R.string.pro_version_status_pro)).apply();
            licenseType = LicenseType.UNLIMITED;
            return licenseType;
        }

        // One-time purchases are checked after subscriptions, so a user holding both is reported
        // as UNLIMITED.
        boolean hasPurchase = (countPurchases() > 0);
        if (hasPurchase)
        {
            edit.putString(context.getString(R.string.key_upgrade), //
                    context.getString(R.string.pro_version_status_pro)).apply();
            licenseType = LicenseType.PRO;
            return licenseType;
        }

        // SimpleDateFormat without a Locale uses the device default, and its pattern must match
        // the expiry strings stored with each entry.
        Date now = new Date();
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        for (int i = 0; i < invitationEntries.size(); i++)
        {
            LicenseEntry entry = (LicenseEntry) invitationEntries.get(i);
            // Only an exact code match counts, and the first matching entry that parses decides
            // the result, whether it is valid or expired.
            if (entry.code.equals(activationCode))
            {
                try
                {
                    Date expiry = apiFormat.parse(entry.expiry);
                    // A code is valid strictly before its expiry minute and is expired from that
                    // minute on.
                    boolean isInvitationCodeValid = (now.getTime() < expiry.getTime());
                    if (isInvitationCodeValid)
                    {
                        AppLogger.logDebugMessage("有効な招待コードです");
                        edit.putString(context.getString(R.string.key_upgrade), //
                                String.format(context.getString(R.string.pro_version_status_trial), getExpiryText()))
                                .apply();
                        licenseType = LicenseType.TRIAL;
                    }
                    else
                    {
                        AppLogger.logDebugMessage("有効期限切れです");
                        edit.putString(context.getString(R.string.key_upgrade), //
                                context.getString(R.string.pro_version_status_free)).apply();
                        licenseType = LicenseType.TRIAL_EXPIRE;
                    }
                    return licenseType;
                }
                catch (ParseException e)
                {
                    // An unparsable expiry is only logged, and the search moves on to later
                    // invitation entries and then to serials, so such a code can end as FREE.
                    e.printStackTrace();
                }
            }
        }
        // Serial codes are consulted only when no invitation entry with the same code parsed
        // successfully.
        for (int j = 0; j < this.serialEntries.size(); j++)
        {
            if (((LicenseEntry) this.serialEntries.get(j)).code.equals(activationCode))
            {
                try
                {
                    Date expiry = apiFormat.parse(((LicenseEntry) serialEntries.get(j)).expiry);
                    boolean isSerialCodeValid = (now.getTime() < expiry.getTime());
                    if (isSerialCodeValid)
                    {
                        AppLogger.logDebugMessage("有効なシリアルキーです");
                        edit.putString(context.getString(R.string.key_upgrade), //
                                String.format(context.getString(R.string.pro_version_status_serial), getExpiryText()))
                                .apply();
                        licenseType = LicenseType.SERIAL;
                    }
                    else
                    {
                        AppLogger.logDebugMessage("有効期限切れです");
                        edit.putString(context.getString(R.string.key_upgrade), //
                                context.getString(R.string.pro_version_status_free)).apply();
                        licenseType = LicenseType.SERIAL_EXPIRE;
                    }
                    return licenseType;
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no source matched or every matching entry had an unparsable expiry.
        AppLogger.logDebugMessage("有効なライセンスは保持していません");
        edit.putString(context.getString(R.string.key_upgrade), context.getString(R.string.pro_version_status_free))
                .apply();
        licenseType = LicenseType.FREE;
        return licenseType;
    }

    /**
     * True only for TRIAL, SERIAL and DEVELOP; PRO, LITE and UNLIMITED return false here.
     */
    public final boolean isLicensed()
    {
        AppLogger.logDebugMessage("code=" + getStoredCode() + " mLicenseType=" + licenseType.toString());

        boolean isAllowHiddenMenu = false;
        if (licenseType.equals(LicenseType.TRIAL))
        {
            isAllowHiddenMenu = true;
        }
        else if (licenseType.equals(LicenseType.SERIAL))
        {
            isAllowHiddenMenu = true;
        }
        else if (licenseType.equals(LicenseType.DEVELOP))
        {
            isAllowHiddenMenu = true;
        }
        return isAllowHiddenMenu;
    }

    /**
     * Counts expired trial and serial codes as free, alongside FREE itself.
     */
    public final boolean isFreeVersion()
    {
        return licenseType.equals(LicenseType.FREE) || licenseType.equals(LicenseType.TRIAL_EXPIRE)
                || licenseType.equals(LicenseType.SERIAL_EXPIRE);
    }

    public final boolean isPro()
    {
        return licenseType.equals(LicenseType.PRO);
    }

    // Preferences
    public final boolean getFlag(String key)
    {
        // A missing key reads as false; countPurchases calls this with product ids as keys.
        return prefs.getBoolean(key, false);
    }

    public final boolean isLite()
    {
        return licenseType.equals(LicenseType.LITE);
    }

    public final boolean isDevelop()
    {
        return licenseType.equals(LicenseType.DEVELOP);
    }

    public final boolean isSerial()
    {
        return licenseType.equals(LicenseType.SERIAL);
    }

    public final boolean isTrial()
    {
        return licenseType.equals(LicenseType.TRIAL);
    }

    /**
     * Needs two preferences: the boolean unlimited365 must be true and the int
     * unlimited365_purchase_State must equal 0. A missing state reads as -1, so the boolean flag
     * alone gives false.
     */
    public final boolean hasYearlyPurchase()
    {
        boolean isUnlimitedPurchased = this.prefs.getBoolean("unlimited365", false);
        boolean result = false;
        if (isUnlimitedPurchased != false)
        {
            isUnlimitedPurchased = (this.prefs.getInt("unlimited365_" + "purchase_State", -1) == 0 ? true : false);
            if (isUnlimitedPurchased != false)
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same two-step check as hasYearlyPurchase, using the unlimited30 keys.
     */
    public final boolean hasMonthlyPurchase()
    {
        boolean isUnlimitedPurchased = this.prefs.getBoolean("unlimited30", false);
        boolean result = false;
        if (isUnlimitedPurchased != false)
        {
            isUnlimitedPurchased = (this.prefs.getInt("unlimited30_" + "purchase_State", -1) == 0 ? true : false);
            if (isUnlimitedPurchased != false)
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Combines live preference checks for the two subscriptions with the cached licenseType for
     * serial, trial and develop; one-time purchases, PRO and LITE are not part of this test.
     */
    public final boolean hasAnyLicense()
    {
        return (hasYearlyPurchase() || hasMonthlyPurchase() || isSerial() || isTrial() || isDevelop()) ? true
                : false;
    }

    /**
     * Finds the entry whose code equals the stored code, checking invitations before serials, and
     * returns its expiry text, or null if nothing matches. Under a Japan default locale the stored
     * yyyy/MM/dd HH:mm text is returned unchanged; otherwise it is reparsed and written as "MMM d,
     * yyyy h:mm a", with month names in the default locale.
     */
    public final String getExpiryText()
    {
        SimpleDateFormat yyyymmddFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat mediumFormat = new SimpleDateFormat("MMM d, yyyy h:mm a");
        for (int i = 0; i < this.invitationEntries.size(); i++)
        {
            if (((InvitationEntry) this.invitationEntries.get(i)).code.equals(getStoredCode()))
            {
                try
                {
                    String str = ((InvitationEntry) this.invitationEntries.get(i)).expiry;
                    // Locale.JAPAN is ja_JP, so a ja locale with no country still takes the
                    // reformatting path.
                    if (!Locale.JAPAN.equals(Locale.getDefault()))
                    {
                        Date date = yyyymmddFormat.parse(str);
                        if (date != null)
                        {
                            str = mediumFormat.format(date);
                        }
                    }
                    return str;
                }
                // 日付が読めないエントリは飛ばして次を探す
                catch (ParseException e)
                {
                }
            }
        }
        for (int i = 0; i < this.serialEntries.size(); i++)
        {
            if (((SerialEntry) this.serialEntries.get(i)).code.equals(getStoredCode()))
            {
                try
                {
                    String str = ((SerialEntry) this.serialEntries.get(i)).expiry;
                    if (!Locale.JAPAN.equals(Locale.getDefault()))
                    {
                        Date date = yyyymmddFormat.parse(str);
                        if (date != null)
                        {
                            str = mediumFormat.format(date);
                        }
                    }
                    return str;
                }
                catch (ParseException e)
                {
                }
            }
        }
        return null;
    }

    /**
     * Counts product ids that ProductIds marks as one-time and whose boolean preference, keyed by
     * the id itself, is true; subscription ids never add to the count.
     */
    public final int countPurchases()
    {
        int count = 0;
        for (String sku : (List<String>) ProductIds.getProductIds())
        {
            boolean hasPurchase = (ProductIds.isOneTimeProduct(sku) && this.getFlag(sku));
            if (hasPurchase)
            {
                AppLogger.logDebugMessage("hasPurchase=" + sku);
                count++;
            }
        }
        return count;
    }
}
