/*
 * Runs BillingHelper.queryInventory, closes the helper's async operation, then posts the result
 * and inventory to the handler's thread. Because run always ends the operation, the caller must
 * have opened one with beginAsyncOperation before scheduling this.
 */
package jp.co.tellelio.android.timelapse.inAppBilling.helper;

import android.os.Handler;

/**
 * Queries the inventory on a worker thread and hands the result to the listener through the
 * handler's thread.
 */
public final class InventoryRunnable implements Runnable {

	final BillingHelper helper;
	final InventoryCallback listener;
	final Handler handler;

	public InventoryRunnable(BillingHelper helper, InventoryCallback listener, Handler handler) {
		this.helper = helper;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		Inventory queried = null;
		BillingResult queryResult;
		try {
			queried = helper.queryInventory();
			queryResult = new BillingResult(BillingHelper.RESULT_OK, "Inventory refresh successful.");
		} catch (Exception e) {
			queryResult = new BillingResult(BillingHelper.RESULT_ERROR, "Error refreshing inventory: " + e);
		}
		// The operation is closed before posting, so the listener can start the next one.
		helper.endAsyncOperation();
		final BillingResult result = queryResult;
		final Inventory inventory = queried;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryFinished(result, inventory);
			}
		});
	}
}
