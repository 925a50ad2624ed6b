/*
 * Copies a server configuration object into preferences, then tells MainActivity that the config
 * step is done. onResult reads in a fixed order: the invitation and serial arrays, four ad-network
 * objects that each hold a default and a Japan value, the app version numbers, two site URLs and a
 * comma-separated sale flag string. Each value is written under its own key and logged. A missing
 * key or a wrong type throws JSONException, which skips every read after it. Keys already written
 * stay stored, and onConfigLoaded is still called.
 */
package jp.co.tellelio.android.timelapse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.tellelio.android.timelapse.api.JsonResultCallback;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

final class ConfigResponseHandler implements JsonResultCallback {
    final MainActivity activity;

    ConfigResponseHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(JSONObject json) {
        try {
            // i is declared outside the loops so that, once a loop ends, it holds the number of
            // entries written. All three loops reuse the same variable.
            int i;
            String invitationCode;
            String invitationExpire;
            // getJSONArray throws if "invitation" is absent or is not an array, so in that case
            // nothing at all is stored.
            JSONArray jsonInvitation = json.getJSONArray("invitation");
            for (i = 0; i < jsonInvitation.length(); i++) {
                JSONObject invitation = jsonInvitation.getJSONObject(i);
                invitationCode = invitation.getString("code");
                invitationExpire = invitation.getString("expire");
                // Entries go under indexed keys, e.g. the third entry is stored as
                // invitation_code_2 and invitation_expire_2. An entry without "code" or "expire"
                // ends the whole parse there, and the earlier entries stay written.
                PreferenceHelper.putString(activity.context, "invitation_code_" + i, invitationCode);
                PreferenceHelper.putString(activity.context, "invitation_expire_" + i, invitationExpire);
                // The code itself is not written to the log.
                AppLogger.logDebugMessage("invitationCode   : [" + i + "] ");
                AppLogger.logDebugMessage("invitationExpire : [" + i + "] " + invitationExpire);
            }
            // The count tells readers to iterate from invitation_code_0 up to size minus one; with
            // 3 entries, i is 3. Keys with higher indexes left by an earlier, longer list are not
            // removed here, so readers must go by this count.
            PreferenceHelper.putInt(activity.context, "invitation_code_size", i);
            // Serial codes follow the same indexed-key and count scheme as invitations, and the
            // same rules apply when an entry is incomplete.
            JSONArray jsonSerial = json.getJSONArray("serial");
            for (i = 0; i < jsonSerial.length(); i++) {
                JSONObject serial = jsonSerial.getJSONObject(i);
                String serialCode = serial.getString("code");
                String serialExpire = serial.getString("expire");
                PreferenceHelper.putString(activity.context, "serial_code_" + i, serialCode);
                PreferenceHelper.putString(activity.context, "serial_expire_" + i, serialExpire);
                // The code itself is not written to the log.
                AppLogger.logDebugMessage("serialCode   : [" + i + "] ");
                AppLogger.logDebugMessage("serialExpire : [" + i + "] " + serialExpire);
            }
            PreferenceHelper.putInt(activity.context, "serial_code_size", i);
            // Each of the four ad-network objects must carry both local_default and local_japan.
            // Each pair is stored under the object's name plus that suffix.
            JSONObject jsonUseAdNetwork = json.getJSONObject("use_ad_network");
            String useAdNetworkLocalDefault = jsonUseAdNetwork.getString("local_default");
            String useAdNetworkLocalJapan = jsonUseAdNetwork.getString("local_japan");
            PreferenceHelper.putString(activity.context, "use_ad_network_local_default", useAdNetworkLocalDefault);
            PreferenceHelper.putString(activity.context, "use_ad_network_local_japan", useAdNetworkLocalJapan);
            AppLogger.logDebugMessage("use_ad_network_local_default : " + useAdNetworkLocalDefault);
            AppLogger.logDebugMessage("use_ad_network_local_japan   : " + useAdNetworkLocalJapan);
            JSONObject jsonUseAdNetworkVerify = json.getJSONObject("use_ad_network_verify");
            String useAdNetworkVerifyLocalDefault = jsonUseAdNetworkVerify.getString("local_default");
            String useAdNetworkVerifyLocalJapan = jsonUseAdNetworkVerify.getString("local_japan");
            PreferenceHelper.putString(activity.context, "use_ad_network_verify_local_default", useAdNetworkVerifyLocalDefault);
            PreferenceHelper.putString(activity.context, "use_ad_network_verify_local_japan", useAdNetworkVerifyLocalJapan);
            AppLogger.logDebugMessage("use_ad_network_verify_local_default : " + useAdNetworkVerifyLocalDefault);
            AppLogger.logDebugMessage("use_ad_network_verify_local_japan   : " + useAdNetworkVerifyLocalJapan);
            JSONObject jsonUseAdNetworkInterstitial = json.getJSONObject("use_ad_network_interstitial");
            String useAdNetworkInterstitialLocalDefault = jsonUseAdNetworkInterstitial.getString("local_default");
            String useAdNetworkInterstitialLocalJapan = jsonUseAdNetworkInterstitial.getString("local_japan");
            PreferenceHelper.putString(activity.context, "use_ad_network_interstitial_local_default", useAdNetworkInterstitialLocalDefault);
            PreferenceHelper.putString(activity.context, "use_ad_network_interstitial_local_japan", useAdNetworkInterstitialLocalJapan);
            AppLogger.logDebugMessage("use_ad_network_interstitial_local_default : " + useAdNetworkInterstitialLocalDefault);
            AppLogger.logDebugMessage("use_ad_network_interstitial_local_japan   : " + useAdNetworkInterstitialLocalJapan);
            JSONObject jsonUseAdNetworkInterstitialVerify = json.getJSONObject("use_ad_network_interstitial_verify");
            String useAdNetworkInterstitialVerifyLocalDefault = jsonUseAdNetworkInterstitialVerify.getString("local_default");
            String useAdNetworkInterstitialVerifyLocalJapan = jsonUseAdNetworkInterstitialVerify.getString("local_japan");
            PreferenceHelper.putString(activity.context, "use_ad_network_interstitial_verify_local_default", useAdNetworkInterstitialVerifyLocalDefault);
            PreferenceHelper.putString(activity.context, "use_ad_network_interstitial_verify_local_japan", useAdNetworkInterstitialVerifyLocalJapan);
            AppLogger.logDebugMessage("use_ad_network_interstitial_verify_local_default : " + useAdNetworkInterstitialVerifyLocalDefault);
            AppLogger.logDebugMessage("use_ad_network_interstitial_verify_local_japan   : " + useAdNetworkInterstitialVerifyLocalJapan);
            JSONObject jsonAppVersion = json.getJSONObject("app_version");
            // The three version numbers are stored as ints and the update value as a string. A
            // missing field here leaves the ad-network keys written but the site URLs and sale
            // flags untouched.
            int appVersionCode = jsonAppVersion.getInt("version_code");
            int appVersionCodePro = jsonAppVersion.getInt("version_code_pro");
            int appVersionCodeLite = jsonAppVersion.getInt("version_code_lite");
            String appVersionDate = jsonAppVersion.getString("update");
            PreferenceHelper.putInt(activity.context, "app_version_code", appVersionCode);
            PreferenceHelper.putInt(activity.context, "app_version_code_pro", appVersionCodePro);
            PreferenceHelper.putInt(activity.context, "app_version_code_lite", appVersionCodeLite);
            PreferenceHelper.putString(activity.context, "app_version_date", appVersionDate);
            AppLogger.logDebugMessage("app_version_code      : " + appVersionCode);
            AppLogger.logDebugMessage("app_version_code_pro  : " + appVersionCodePro);
            AppLogger.logDebugMessage("app_version_code_lite : " + appVersionCodeLite);
            AppLogger.logDebugMessage("app_version_date      : " + appVersionDate);
            String welcomeSiteUrl = json.getJSONObject("welcome_site").getString("url");
            PreferenceHelper.putString(activity.context, "welcome_site", welcomeSiteUrl);
            AppLogger.logDebugMessage("welcome_site : " + welcomeSiteUrl);
            JSONObject jsonSale = json.getJSONObject("sale");
            String saleFlag = jsonSale.getString("flag");
            // split drops trailing empty parts, so "1,0,1" gives three flags but "1,0," gives two.
            // The stored count is the array length after that.
            String[] saleFlags = saleFlag.split(",");
            PreferenceHelper.putInt(activity.context, "sale_flag_count", saleFlags.length);
            AppLogger.logDebugMessage("sale flag count=" + saleFlags.length);
            for (i = 0; i < saleFlags.length; i++) {
                // Only an exact "1" counts as on: "1,0,1" stores true, false, true under
                // sale_flag_0 to sale_flag_2, and " 1" with a space stores false.
                PreferenceHelper.putBoolean(activity.context, "sale_flag_" + i, saleFlags[i].equals("1"));
                AppLogger.logDebugMessage("sale flag[" + i + "] " + saleFlags[i]);
            }
            String supportersUrl = json.getJSONObject("supporters").getString("url");
            PreferenceHelper.putString(activity.context, "supporters_site", supportersUrl);
            AppLogger.logDebugMessage("supporters_site : " + supportersUrl);
            AppLogger.logDebugMessage("sale supporters_site=" + supportersUrl);
        } catch (JSONException e) {
            // The failure is only printed. The activity gets no error and cannot tell a full load
            // from a partial one through this call.
            e.printStackTrace();
        }
        // This call sits after the try block, so it runs whether parsing succeeded or not.
        MainActivity.onConfigLoaded(activity);
    }
}
