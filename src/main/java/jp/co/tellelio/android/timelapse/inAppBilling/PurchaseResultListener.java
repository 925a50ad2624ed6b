/*
 * Receives the setup result of BillingActivity's helper. On success, and only while the helper
 * still exists, it enables purchases and starts InventoryService to refresh stored ownership. On
 * failure it does nothing.
 */
package jp.co.tellelio.android.timelapse.inAppBilling;

import android.content.Intent;

import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingCallback;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingResult;

final class PurchaseResultListener implements BillingCallback {

	final BillingActivity activity;

	PurchaseResultListener(BillingActivity BillingActivity) {
		this.activity = BillingActivity;
	}

	@Override
	public final void onResult(BillingResult result) {
		if (result.isFailure()) {
			// Setup failed: purchases stay disabled.
		}
		else {
			if (activity.billingHelper != null) {
				activity.billingReady = true;
				final Intent intent = new Intent(activity.context, InventoryService.class);
				activity.context.startService(intent);
			}
		}
	}

}
