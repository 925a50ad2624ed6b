/*
 * The set-up callback. BillingHelper calls it with the result of binding and of the billing
 * support check.
 */
package jp.co.tellelio.android.timelapse.inAppBilling.helper;

/**
 * Receives the result of the billing set-up.
 */
public interface BillingCallback {
	void onResult(BillingResult result);
}
