/*
 * Decides the app's license level from a code saved in the default SharedPreferences, together
 * with purchase and subscription flags held in the same preferences. The constructor loads
 * invitation and serial code lists from indexed preference keys, then runs check on the saved
 * code. check saves the code, writes a readable status string under the key_upgrade key, and
 * caches the result in mLicenseType. The is* queries read that cached type, while the unlimited
 * and purchase queries read the preferences again on every call. Calling check again replaces both
 * the saved code and the cached type.
 */
package jp.co.tellelio.android.timelapse.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.tellelio.android.timelapse.R;
import jp.co.tellelio.android.timelapse.inAppBilling.ProductIds;
import jp.co.tellelio.android.timelapse.util.LogWriter;

public class LicenseChecker {

	// ログタグ
	private final String TAG = LicenseChecker.class.getSimpleName();

	// 招待コード
	private ArrayList<InvitationCode> mInvitationCodeArray;

	// シリアルコード
	private ArrayList<SerialCode> mSerialCodeArray;

	private enum Response {
		/**
		 * シリアルコード認証失敗
		 */
		SERIALCODE_CHECK_UNAVAILABLE,
		/**
		 * 招待コードがトライアルとして有効
		 */
		SERIALCODE_CHECK_TRIAL_AVAILABLE,
		/**
		 * 招待コードがトライアルとして無効
		 */
		SERIALCODE_CHECK_TRIAL_EXPIRE,
		/**
		 * シリアルコードが有効
		 */
		SERIALCODE_CHECK_SERIALCODE_AVAILABLE,
		/**
		 * シリアルコードが無効
		 */
		SERIALCODE_CHECK_SERIALCODE_EXPIRE,
		/**
		 * 購入済みユーザー
		 */
		SERIALCODE_CHECK_PAYED_USER,
		/**
		 * 無制限ユーザー
		 */
		SERIALCODE_CHECK_UNLIMITED_USER,
		/**
		 * 招待コードがPROバージョンとして有効
		 */
		SERIALCODE_CHECK_PRO,
		/**
		 * デバッグ用コード
		 */
		SERIALCODE_CHECK_DEVELOPER
	}

	public enum LicenseType {
		/**
		 * 無料版
		 */
		FREE,
		/**
		 * トライアル
		 */
		TRIAL,
		/**
		 * トライアル失効
		 */
		TRIAL_EXPIRE,
		/**
		 * シリアル
		 */
		SERIAL,
		/**
		 * シリアル失効
		 */
		SERIAL_EXPIRE,
		/**
		 * 支払い
		 */
		PAYED,
		/**
		 * 無制限
		 */
		UNLIMITED,
		/**
		 * PRO版
		 */
		PRO,
		/**
		 * LITE版
		 */
		LITE,
		/**
		 * 開発
		 */
		DEVELOP
	}

	/**
	 * Holds the last result of check; the constructor always sets it, so queries made after
	 * construction never see null.
	 */
	private LicenseType mLicenseType;
	private Context mContext;
	private SharedPreferences mPref;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public LicenseChecker(Context context) {
		// 招待コード
		mInvitationCodeArray = new ArrayList<InvitationCode>();
		// シリアルコード
		mSerialCodeArray = new ArrayList<SerialCode>();

		mContext = context;

		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Entries are read from keys indexed 0 to size-1; for example, size 2 reads
		// invitation_code_0 and invitation_code_1. Missing keys load as empty strings.
		for (int i = 0; i < mPref.getInt("invitation_code_size", 0); i++) {
			InvitationCode code = new InvitationCode();
			code.code = mPref.getString("invitation_code_" + i, "");
			code.expire = mPref.getString("invitation_expire_" + i, "");
			mInvitationCodeArray.add(code);
		}

		for (int i = 0; i < mPref.getInt("serial_code_size", 0); i++) {
			SerialCode code = new SerialCode();
			code.code = mPref.getString("serial_code_" + i, "");
			code.expire = mPref.getString("serial_expire_" + i, "");
			mSerialCodeArray.add(code);
		}

		// 設定されているコードからライセンス認証を開始
		mLicenseType = check(getCode());
	}

	/**
	 * コード取得
	 *
	 * @return
	 */
	private String getCode() {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// The key is the key_upgrade string plus "_code"; an empty string is returned when nothing
		// has been saved.
		return pref.getString(mContext.getString(R.string.key_upgrade) + "_code",
				"");
	}

	/**
	 * コードを認証処理
	 *
	 * @param code
	 * @return
	 */
	public LicenseType check(String code) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = pref.edit();
		// The code is saved before any rule is tested, so getExpireDate, which looks the code up
		// again through getCode, sees this value. code must be non-null because the comparisons
		// below call code.equals.
		editor.putString(mContext.getString(R.string.key_upgrade) + "_code", code).commit();

		// 開発チェック
		if (code.equals("19850401")) {
			// Three fixed codes are tested first and win over every other rule; all three write
			// the same dev status string but produce DEVELOP, PRO or LITE.
			editor.putString(mContext.getString(R.string.key_upgrade), mContext
					.getString(R.string.pro_version_status_dev)).commit();
			mLicenseType = LicenseType.DEVELOP;
			return mLicenseType;
		} else if (code.equals("20110818")) {
			editor.putString(mContext.getString(R.string.key_upgrade), mContext
					.getString(R.string.pro_version_status_dev)).commit();
			mLicenseType = LicenseType.PRO;
			return mLicenseType;
		} else if (code.equals("19720315")) {
			editor.putString(mContext.getString(R.string.key_upgrade), mContext
					.getString(R.string.pro_version_status_dev)).commit();
			mLicenseType = LicenseType.LITE;
			return mLicenseType;
		}

		// 無制限ユーザー確認
		if (isUnlimited365User() || isUnlimited30User()) {
			// Subscriptions outrank one-time purchases and any entered code. For example, a valid
			// serial code combined with an active unlimited30 flag still gives UNLIMITED.
			editor.putString(mContext.getString(R.string.key_upgrade), mContext
					.getString(R.string.pro_version_status_pro)).commit();
			mLicenseType = LicenseType.UNLIMITED;
			return mLicenseType;
		}
		
		// 購入の有無のチェック
		if (hasPurchase() > 0) {
			// The status template is formatted with the number of owned one-time products, so two
			// purchases format it with 2.
			String status = mContext.getString(R.string.pro_version_status_has_licence);
			status = String.format(status, hasPurchase());
			editor.putString(mContext.getString(R.string.key_upgrade), status).commit();
			mLicenseType = LicenseType.PAYED;
			return mLicenseType;
		}

		Date date = new Date();
		// The pattern must match the stored expiry strings; if parsing fails, the error is printed
		// and the loop continues to the next entry whose code matches.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		// トライアルコードチェック
		for (int i = 0; i < mInvitationCodeArray.size(); i++) {
			if (mInvitationCodeArray.get(i).code.equals(code)) {
				try {
					Date expireDate = sdf1.parse(mInvitationCodeArray.get(i).expire);
					// The comparison is strict, so a code whose expiry time equals the current
					// time already counts as expired. The first matching invitation entry decides
					// the result, and the serial list is consulted only if no invitation entry
					// returned.
					if (date.getTime() < expireDate.getTime()) {
						LogWriter.d(TAG, "有効な招待コードです");
						String status = mContext.getString(R.string.pro_version_status_trial);
						// getExpireDate formats the expiry for the current locale, reusing the
						// code that was saved at the top of check.
						status = String.format(status, getExpireDate());
						editor.putString(mContext.getString(R.string.key_upgrade), status).commit();
						mLicenseType = LicenseType.TRIAL;
						return mLicenseType;
					} else {
						LogWriter.d(TAG, "有効期限切れです");
						editor.putString(mContext.getString(R.string.key_upgrade),
								mContext.getString(R.string.pro_version_status_free)).commit();
						mLicenseType = LicenseType.TRIAL_EXPIRE;
						return mLicenseType;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		// シリアルコードチェック
		for (int i = 0; i < mSerialCodeArray.size(); i++) {
			if (mSerialCodeArray.get(i).code.equals(code)) {
				try {
					Date expireDate = sdf1.parse(mSerialCodeArray.get(i).expire);
					if (date.getTime() < expireDate.getTime()) {
						LogWriter.d(TAG, "有効なシリアルキーです");
						String status = mContext.getString(R.string.pro_version_status_serial);
						status = String.format(status, getExpireDate());
						editor.putString(mContext.getString(R.string.key_upgrade), status).commit();
						mLicenseType = LicenseType.SERIAL;
						return mLicenseType;
					} else {
						LogWriter.d(TAG, "有効期限切れです");
						editor.putString(mContext.getString(R.string.key_upgrade),
								mContext.getString(R.string.pro_version_status_free)).commit();
						mLicenseType = LicenseType.SERIAL_EXPIRE;
						return mLicenseType;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		LogWriter.d(TAG, "有効なライセンスは保持していません");

		// This is reached when no fixed code, subscription, purchase, or matching list entry
		// applied.
		editor.putString(mContext.getString(R.string.key_upgrade), mContext
				.getString(R.string.pro_version_status_free)).commit();
		mLicenseType = LicenseType.FREE;
		return mLicenseType;
	}

	/*
	 * @comment コードが正しいかを返す
	 *
	 * @return true：正しい、false：正しくない
	 */
	public boolean isValidCode() {
		LogWriter.d(TAG, "isValidCode code=" + getCode() + " mLicenseType="
				+ mLicenseType.toString());
		// Only TRIAL, SERIAL and DEVELOP count as valid here; PRO, LITE, PAYED and UNLIMITED all
		// return false.
		return mLicenseType.equals(LicenseType.TRIAL)
				|| mLicenseType.equals(LicenseType.SERIAL)
				|| mLicenseType.equals(LicenseType.DEVELOP);
	}

	/*
	 * @comment 有効期限切れかどうかの判定
	 *
	 * @return true：有効期限切れ、false：有効期限内
	 */
	private boolean isExpire() {
		boolean ret = false;

		if (mLicenseType.equals(LicenseType.TRIAL_EXPIRE)
				|| mLicenseType.equals(LicenseType.SERIAL_EXPIRE)) {
			// Shows a toast on every call that finds an expired type, in addition to returning
			// true.
			Toast.makeText(mContext,
					mContext.getString(R.string.pro_version_check_expire),
					Toast.LENGTH_SHORT).show();
			ret = true;
		}

		return ret;
	}

	/**
	 * PRO版かどうか
	 *
	 * @return true：PRO版
	 */
	public boolean isProVersion() {
		return mLicenseType.equals(LicenseType.PRO);
	}

	/**
	 * LITE版かどうか
	 *
	 * @return true：LITE版
	 */
	public boolean isLiteVersion() {
		return mLicenseType.equals(LicenseType.LITE);
	}

	/**
	 * 無料版かどうか
	 *
	 * @return true：無料版、false：有料版
	 */
	public boolean isFreeVersion() {
		// Expired trial and serial codes count as free, just like having no code at all.
		return mLicenseType.equals(LicenseType.FREE)
				|| mLicenseType.equals(LicenseType.TRIAL_EXPIRE)
				|| mLicenseType.equals(LicenseType.SERIAL_EXPIRE);
	}

	/**
	 * 開発コードか
	 *
	 * @return
	 */
	public boolean isDeveloper() {
		return mLicenseType.equals(LicenseType.DEVELOP);
	}

	/**
	 * シリアルユーザーかどうか
	 *
	 * @return true：シリアルユーザー
	 */
	public boolean isSerialUser() {
		return mLicenseType.equals(LicenseType.SERIAL);
	}

	/**
	 * トライアルユーザーかどうか
	 *
	 * @return true：トライアルユーザー
	 */
	public boolean isTrialUser() {
		return mLicenseType.equals(LicenseType.TRIAL);
	}

	/**
	 * 無制限ユーザーかどうか
	 *
	 * @return
	 */
	public boolean isUnlimited365User() {
		String preference = "unlimited365_";

		// Both conditions must hold: the flag must be set and the stored state must be 0. Because
		// a missing state defaults to -1, the flag alone returns false.
		return mPref.getBoolean("unlimited365", false)
				&& mPref.getInt(preference + "purchase_State", -1) == 0;
	}

	/**
	 * 無制限ユーザーかどうか
	 *
	 * @return
	 */
	public boolean isUnlimited30User() {
		String preference = "unlimited30_";

		return mPref.getBoolean("unlimited30", false)
				&& mPref.getInt(preference + "purchase_State", -1) == 0;
	}

	/**
	 * 無制限ユーザーかどうか
	 *
	 * @return
	 */
	public boolean isUnlimitedUser() {
		// This is broader than the UNLIMITED branch in check, because it also counts serial, trial
		// and developer users.
		return isUnlimited365User() || isUnlimited30User() || isSerialUser()
				|| isTrialUser() || isDeveloper();
	}

	/**
	 * 有効期限取得
	 */
	public String getExpireDate() {

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// Month names and the AM/PM marker follow the default locale.
		SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d, yyyy h:mm a");

		for (int i = 0; i < mInvitationCodeArray.size(); i++) {
			if (mInvitationCodeArray.get(i).code.equals(getCode())) {
				try {
					String expire = mInvitationCodeArray.get(i).expire;
					// Under the Japan locale the stored yyyy/MM/dd HH:mm string is returned
					// unchanged; under any other locale it is reformatted with sdf2. If parsing
					// fails, that entry is skipped.
					if (!Locale.JAPAN.equals(Locale.getDefault())) {
						Date date = sdf1.parse(expire);
						if (date != null) {
							expire = sdf2.format(date);
						}
					}
					return expire;
				} catch (ParseException e) {

				}
			}
		}

		for (int i = 0; i < mSerialCodeArray.size(); i++) {
			if (mSerialCodeArray.get(i).code.equals(getCode())) {
				try {
					String expire = mSerialCodeArray.get(i).expire;
					if (!Locale.JAPAN.equals(Locale.getDefault())) {
						Date date = sdf1.parse(expire);
						if (date != null) {
							expire = sdf2.format(date);
						}
					}
					return expire;
				} catch (ParseException e) {

				}
			}
		}

		// Returned when the saved code matches no entry in either list.
		return null;
	}

	/**
	 * ライセンスタイプ
	 *
	 * @return
	 */
	public LicenseType getLicenseType() {

		// Checks run in this order: trial, serial, purchases, then unlimited. DEVELOP reaches
		// UNLIMITED through isUnlimitedUser, while PRO, LITE and the expired types give FREE
		// unless a purchase or subscription flag is set.
		LicenseType type = LicenseType.FREE;

		if (isTrialUser()) {
			type = LicenseType.TRIAL;
		} else if (isSerialUser()) {
			type = LicenseType.SERIAL;
		} else if (hasPurchase() > 0) {
			type = LicenseType.PAYED;
		} else if (isUnlimitedUser()) {
			type = LicenseType.UNLIMITED;
		}

		return type;
	}

	/**
	 * 購入の有無
     *
	 * @return
	 */
	public int hasPurchase() {
		int hasPurchase = 0;
		// Only one-time products are counted; for example, two flagged one-time SKUs return 2.
		List<String> skuList = ProductIds.getProductIds();

		for (String sku : skuList) {
			if (ProductIds.isOneTimeProduct(sku)) {
				if (hasPurchase(sku)) {
					LogWriter.d(TAG, "hasPurchase=" + sku);
					hasPurchase += 1;
				}
			}
		}

		return hasPurchase;
	}

	/**
	 * 購入したかどうか
	 *
	 * @return
	 */
	public boolean hasPurchase(String sku) {
		// The SKU string itself is the preference key; false is returned when the key is absent.
		return mPref.getBoolean(sku, false);
	}

	/**
	 * 購入の有無をセット
     * 
	 * @param purchaseBanner
	 */
	public void setPurchase(String purchaseBanner) {
		// This only ever sets true, and commit writes the change synchronously.
		mPref.edit().putBoolean(purchaseBanner, true).commit();
	}

	/**
	 * 広告を表示するかどうか
	 *
	 * @return true 表示、false 非表示
	 */
	public boolean availableAds() {
		// Ads show only when no paid state applies; the "remove_ads" purchase flag is tested
		// separately from the purchase count.
		return !isSerialUser() &&
				!isUnlimitedUser() &&
				!isDeveloper() &&
				!isProVersion() &&
				!isLiteVersion() &&
				!hasPurchase("remove_ads");
	}

	/**
	 * コード（親）
	 *
	 */
	private class Code {
		/**
		 * expire is parsed with the yyyy/MM/dd HH:mm pattern in check and getExpireDate.
		 */
		String code;
		String expire;
	}

	/**
	 * 招待コード
	 *
	 *
	 */
	private class InvitationCode extends Code {
	}

	/**
	 * シリアルコード
	 *
	 *
	 */
	private class SerialCode extends Code {
	}
}
