/*
 * Dispatches taps on BillingActivity's buy buttons by view id. A one-time item button calls
 * purchaseProduct only when ProductIds marks the item one-time and LicenseManager has no flag for
 * it. The subscription buttons call purchaseSubscription only when no matching monthly or yearly
 * purchase is recorded. Ids not listed fall through to default and are ignored.
 */
package jp.co.tellelio.android.timelapse.inAppBilling;

import android.view.View;

import jp.co.tellelio.android.timelapse.pro.R;

final class PurchaseClickListener implements View.OnClickListener {

	final BillingActivity activity;

	PurchaseClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_add_music:
				// The owned-flag test matches the one inside purchaseProduct, so an owned item
				// never reaches it.
				if (ProductIds.isOneTimeProduct(ProductIds.AddMusic) && !activity.purchaseStore.getFlag(ProductIds.AddMusic)) {
					activity.purchaseProduct(ProductIds.AddMusic);
				}
				break;

			case R.id.button_pro_version:
				if (ProductIds.isOneTimeProduct(ProductIds.Unlimited) && !activity.purchaseStore.getFlag(ProductIds.Unlimited)) {
					// The pro item is bought only when countPurchases is exactly zero, so any
					// earlier counted purchase blocks it; onResume shows the pro row as purchased
					// in that case.
					if (activity.purchaseStore.countPurchases() == 0) {
						activity.purchaseProduct(ProductIds.Unlimited);
					}
				}
				break;

			case R.id.button_remove_ads:
				if (ProductIds.isOneTimeProduct(ProductIds.RemoveAds) && !activity.purchaseStore.getFlag(ProductIds.RemoveAds)) {
					activity.purchaseProduct(ProductIds.RemoveAds);
				}
				break;

			case R.id.button_shutter_sound_off:
				if (ProductIds.isOneTimeProduct(ProductIds.ShutterSoundOff) && !activity.purchaseStore.getFlag(ProductIds.ShutterSoundOff)) {
					activity.purchaseProduct(ProductIds.ShutterSoundOff);
				}
				break;

			case R.id.button_off_timer:
				if (ProductIds.isOneTimeProduct(ProductIds.OffTimer) && !activity.purchaseStore.getFlag(ProductIds.OffTimer)) {
					activity.purchaseProduct(ProductIds.OffTimer);
				}
				break;

			case R.id.button_import_video:
				if (ProductIds.isOneTimeProduct(ProductIds.ImportVideo) && !activity.purchaseStore.getFlag(ProductIds.ImportVideo)) {
					activity.purchaseProduct(ProductIds.ImportVideo);
				}
				break;

			case R.id.button_video_quality:
				if (ProductIds.isOneTimeProduct(ProductIds.VideoQuality) && !activity.purchaseStore.getFlag(ProductIds.VideoQuality)) {
					activity.purchaseProduct(ProductIds.VideoQuality);
				}
				break;

			// VideoConncat, SaveOriginalData, ImageStabilization and RemoveWatermark are not
			// one-time in ProductIds, so these four branches never call purchaseProduct.
			case R.id.button_video_conncat:
				if (ProductIds.isOneTimeProduct(ProductIds.VideoConncat) && !activity.purchaseStore.getFlag(ProductIds.VideoConncat)) {
					activity.purchaseProduct(ProductIds.VideoConncat);
				}
				break;

			case R.id.button_save_original_data:
				if (ProductIds.isOneTimeProduct(ProductIds.SaveOriginalData) && !activity.purchaseStore.getFlag(ProductIds.SaveOriginalData)) {
					activity.purchaseProduct(ProductIds.SaveOriginalData);
				}
				break;

			case R.id.button_image_stabilization:
				if (ProductIds.isOneTimeProduct(ProductIds.ImageStabilization) && !activity.purchaseStore.getFlag(ProductIds.ImageStabilization)) {
					activity.purchaseProduct(ProductIds.ImageStabilization);
				}
				break;

			case R.id.button_remove_watermark:
				if (ProductIds.isOneTimeProduct(ProductIds.RemoveWatermark) && !activity.purchaseStore.getFlag(ProductIds.RemoveWatermark)) {
					activity.purchaseProduct(ProductIds.RemoveWatermark);
				}
				break;

			case R.id.button_subscription30:
				// Subscriptions skip the one-time test and are gated only by LicenseManager's
				// monthly or yearly check.
				if (!activity.purchaseStore.hasMonthlyPurchase()) {
					activity.purchaseSubscription(ProductIds.Unlimited30);
				}
				break;

			case R.id.button_subscription365:
				if (!activity.purchaseStore.hasYearlyPurchase()) {
					activity.purchaseSubscription(ProductIds.Unlimited365);
				}
				break;

			default:

				break;
		}
	}
}
