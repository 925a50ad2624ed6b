/*
 * A callback for the end of the inventory query; inventory is null when the result is a failure.
 */
package jp.co.tellelio.android.timelapse.inAppBilling.helper;

/**
 * Receives the owned items once the inventory query has finished.
 */
public interface InventoryCallback {
	void onQueryFinished(BillingResult result, Inventory inventory);
}
