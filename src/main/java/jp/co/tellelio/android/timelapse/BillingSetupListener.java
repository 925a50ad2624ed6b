/*
 * Receives the billing setup result for SplashActivity and logs it in either case; only when the
 * result is not a failure does it ask the activity to refresh its inventory.
 */
package jp.co.tellelio.android.timelapse;

import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingCallback;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingResult;
import jp.co.tellelio.android.timelapse.util.AppLogger;

final class BillingSetupListener implements BillingCallback {
	 final SplashActivity owner;
	 
	 BillingSetupListener(SplashActivity splashActivity) {
		 owner = splashActivity;
	 }

	 @Override
	 public final void onResult(BillingResult billingResult) {
		 // A failure stops here after logging.
		 if(billingResult.isFailure())
             AppLogger.logDebugMessage(SplashActivity.TAG + " " + billingResult);
	 	else {
	 		AppLogger.logDebugMessage(SplashActivity.TAG + " " + billingResult);
	 		owner.refreshInventory();
	 	}
	 }
}
