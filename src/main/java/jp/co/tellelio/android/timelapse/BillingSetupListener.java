package jp.co.tellelio.android.timelapse;

import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingCallback;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingResult;

final class BillingSetupListener implements BillingCallback {
	 final SplashActivity owner;
	 
	 BillingSetupListener(SplashActivity splashActivity) {
		 owner = splashActivity;
	 }

	 @Override
	 public final void onBillingResult(BillingResult billingResult) {
		 if(billingResult.isFailure())
             SplashActivity.access$500();
	 	else {
	 		SplashActivity.access$500();
	 		SplashActivity.access$200(owner);
	 	}
	 }
}
