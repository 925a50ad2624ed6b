/*
 * Copies the store inventory into default SharedPreferences once InventoryService's query
 * completes. Each product id becomes a boolean key set to whether the inventory holds that
 * purchase, so an item no longer owned is written as false. For the two subscriptions it also
 * stores order id, token, sku, state and time under "<id>_purchase_*" keys. Afterwards, for the
 * FREE, TRIAL_EXPIRE and SERIAL_EXPIRE license types, it switches off the shutter sound and
 * off-timer settings whose items are not owned.
 */
package jp.co.tellelio.android.timelapse.inAppBilling;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.tellelio.android.timelapse.billing.LicenseManager;
import jp.co.tellelio.android.timelapse.billing.LicenseType;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingResult;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.Inventory;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.InventoryCallback;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.Purchase;
import jp.co.tellelio.android.timelapse.pro.R;

final class InventoryQueryListener implements InventoryCallback {

	/**
	 * Used only to reach the application context for preferences, resources and LicenseManager.
	 */
	final InventoryService service;

	InventoryQueryListener(InventoryService service) {
		this.service = service;
	}

	@Override
	public final void onQueryFinished(BillingResult result, Inventory inventory) {
		// A failed query returns before any write, so stored flags keep their earlier values
		// instead of being reset to false.
		if (result.isFailure()) { return; }

		//セーブ
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
		final SharedPreferences.Editor editor = prefs.edit();

		// The key is the product id itself, for example "unlimited_pro" set to true or false.
		editor.putBoolean(ProductIds.Unlimited, inventory.hasPurchase(ProductIds.Unlimited));
		editor.putBoolean(ProductIds.Unlimited365, inventory.hasPurchase(ProductIds.Unlimited365));
		editor.putBoolean(ProductIds.Unlimited30, inventory.hasPurchase(ProductIds.Unlimited30));

		editor.putBoolean(ProductIds.RemoveAds, inventory.hasPurchase(ProductIds.RemoveAds));

		//高機能
		editor.putBoolean(ProductIds.ShutterSoundOff, inventory.hasPurchase(ProductIds.ShutterSoundOff));
		editor.putBoolean(ProductIds.OffTimer, inventory.hasPurchase(ProductIds.OffTimer));
		editor.putBoolean(ProductIds.AddMusic, inventory.hasPurchase(ProductIds.AddMusic));
		editor.putBoolean(ProductIds.RemoveWatermark, inventory.hasPurchase(ProductIds.RemoveWatermark));
		editor.putBoolean(ProductIds.VideoQuality, inventory.hasPurchase(ProductIds.VideoQuality));
		editor.putBoolean(ProductIds.ImportVideo, inventory.hasPurchase(ProductIds.ImportVideo));
		editor.putBoolean(ProductIds.VideoConncat, inventory.hasPurchase(ProductIds.VideoConncat));
		editor.putBoolean(ProductIds.ImageStabilization, inventory.hasPurchase(ProductIds.ImageStabilization));
		editor.putBoolean(ProductIds.SaveOriginalData, inventory.hasPurchase(ProductIds.SaveOriginalData));
		// Reusing the editor after apply is allowed; each later apply writes only the keys put
		// since the previous one.
		editor.apply();

		// Details are written only when a purchase is present; when it is absent, earlier
		// "_purchase_*" values stay as they were.
		Purchase info = inventory.getPurchase(ProductIds.Unlimited365);
		if (info != null) {
			editor.putString(ProductIds.Unlimited365 + "_purchase_orderId", info.orderId);
			editor.putString(ProductIds.Unlimited365 + "_purchase_Token", info.token);
			editor.putString(ProductIds.Unlimited365 + "_purchase_Sku", info.sku);
			editor.putInt(ProductIds.Unlimited365 + "_purchase_State", info.purchaseState);
			editor.putLong(ProductIds.Unlimited365 + "_purchase_Time", info.purchaseTime);
			editor.apply();
		}

		info = inventory.getPurchase(ProductIds.Unlimited30);
		if (info != null) {
			editor.putString(ProductIds.Unlimited30 + "_purchase_orderId", info.orderId);
			editor.putString(ProductIds.Unlimited30 + "_purchase_Token", info.token);
			editor.putString(ProductIds.Unlimited30 + "_purchase_Sku", info.sku);
			editor.putInt(ProductIds.Unlimited30 + "_purchase_State", info.purchaseState);
			editor.putLong(ProductIds.Unlimited30 + "_purchase_Time", info.purchaseTime);
			editor.apply();
		}

		//高機能スイッチ
		boolean licensed = false;
		// A fresh LicenseManager is built here, so its licenseType is read after the booleans
		// above were applied.
		LicenseManager licenseManager = new LicenseManager(service.getApplicationContext());
		// licensed becomes true only for these three types; every other type skips the reset
		// below.
		if (licenseManager.licenseType.equals(LicenseType.FREE) ||licenseManager.licenseType.equals(LicenseType.TRIAL_EXPIRE) || licenseManager.licenseType.equals(LicenseType.SERIAL_EXPIRE)) {
			licensed = true;
		}

		if (licensed) {
			// When the item is not owned, the preference under key_shutter_sound is set to false.
			if (!inventory.hasPurchase(ProductIds.ShutterSoundOff)) {
				final SharedPreferences  prefs2 = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
				prefs2.edit().putBoolean(service.getApplicationContext().getString(R.string.key_shutter_sound), false).apply();
			}
			// Same rule for the off timer, using the key_use_offtimer preference.
			if (!inventory.hasPurchase(ProductIds.OffTimer)) {
				final SharedPreferences  prefs2 = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
				prefs2.edit().putBoolean(service.getApplicationContext().getString(R.string.key_use_offtimer), false).apply();
			}
		}

	}
}
