/*
 * Handles the store's answer to a purchase flow started by BillingActivity. It always re-enables
 * purchases, then stops if the activity's helper was disposed or the result failed. On success it
 * switches on the shutter sound or off-timer setting for those items and repaints the item's label
 * as purchased. It then records the sku as owned in LicenseManager's preferences and shows a toast
 * built from the stored "<sku>_title".
 */
package jp.co.tellelio.android.timelapse.inAppBilling;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingResult;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.Purchase;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.PurchaseCallback;
import jp.co.tellelio.android.timelapse.pro.R;

final class PurchaseFinishedHandler implements PurchaseCallback {

	final BillingActivity activity;

	PurchaseFinishedHandler(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPurchaseFinished(BillingResult result, Purchase info) {
		// Runs before any early return, so a cancelled or failed flow does not leave every buy
		// button blocked.
		activity.canPurchase = true;
		
		// A null helper means onDestroy has run, so neither views nor preferences are updated.
		if (activity.billingHelper == null) {
			return;
		}
		else {
			if (result.isFailure()) { 
				return; 
			}
		}

		//共通処理
		if (info.sku.equals(ProductIds.ShutterSoundOff)) {
			final SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(activity.context);
			prefs.edit().putBoolean(activity.context.getString(R.string.key_shutter_sound), true).apply();
		}
		else if (info.sku.equals(ProductIds.OffTimer)) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.context);
			prefs.edit().putBoolean(activity.context.getString(R.string.key_use_offtimer), true).apply();
		}

		int resultId = 0;
		//商品ごとの処理
		switch (info.sku) {
			case ProductIds.Unlimited:
				resultId = R.id.purchased_pro_verstion;
				break;

			case ProductIds.RemoveAds:
				resultId = R.id.purchased_remove_ads;
				break;

			case ProductIds.ShutterSoundOff:
				resultId = R.id.purchased_shutter_sound_off;
				break;

			case ProductIds.OffTimer:
				resultId = R.id.purchased_off_timer;
				break;

			case ProductIds.AddMusic:
				resultId = R.id.purchased_add_music;
				break;

			case ProductIds.ImportVideo:
				resultId = R.id.purchased_import_video;
				break;

			case ProductIds.VideoQuality:
				resultId = R.id.purchased_video_quality;
				break;

			case ProductIds.VideoConncat:
				resultId = R.id.purchased_video_conncat;
				break;

			case ProductIds.SaveOriginalData:
				resultId = R.id.purchased_save_original_data;
				break;

			case ProductIds.ImageStabilization:
				resultId = R.id.purchased_image_stabilization;
				break;

			case ProductIds.RemoveWatermark:
				resultId = R.id.purchased_remove_watermark;
				break;

				// Item for monthly subscriptions.
			case ProductIds.Unlimited30:
				resultId = R.id.purchased_unlimited30;
				break;

				// Item for yearly subscriptions.
			case ProductIds.Unlimited365:
				resultId = R.id.purchased_unlimited365;
				break;
		}

		//画面表示把握
		final TextView txtPrice = (TextView) activity.findViewById(resultId);
		txtPrice.setText(activity.getString(R.string.pro_version_purchased));

		if (Build.VERSION.SDK_INT >= 16) {
			txtPrice.setBackground(activity.getResources().getDrawable(R.drawable.purchased_bg));
		}
		else {
			txtPrice.setBackgroundColor(Color.parseColor("#fffd55"));
		}
		txtPrice.setTextColor(Color.parseColor(activity.getString(R.string.purchased_text_color)));

		//内部ストレージ保存
		activity.purchaseStore.prefs.edit().putBoolean(info.sku, true).apply();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.context);
		// The title comes from default preferences under "<sku>_title"; when it is missing, the
		// toast shows the message alone.
		final String strTitle = prefs.getString(info.sku + "_title", "");

		// Locale.equals matches only exactly ja_JP. That locale gets the title in corner brackets
		// before the message; any other locale, such as en_US, gets the message followed by the
		// title.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			Toast.makeText(activity.context, "「" + strTitle + "」を\n" + activity.getString(R.string.billing_purchased), Toast.LENGTH_LONG).show();

		}
		else {
			Toast.makeText(activity.context, activity.getString(R.string.billing_purchased) + strTitle, Toast.LENGTH_LONG).show();
		}
	}

}
