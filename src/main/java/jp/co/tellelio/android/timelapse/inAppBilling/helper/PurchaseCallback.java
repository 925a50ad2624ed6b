/*
 * A callback for the end of a purchase flow. BillingHelper calls it at most once per
 * launchPurchaseFlow, either from an early exit or from handleActivityResult.
 */
package jp.co.tellelio.android.timelapse.inAppBilling.helper;

/**
 * Receives the outcome of a purchase flow; info is null unless the purchase succeeded.
 */
public interface PurchaseCallback {
	void onPurchaseFinished(BillingResult result, Purchase info);
}
