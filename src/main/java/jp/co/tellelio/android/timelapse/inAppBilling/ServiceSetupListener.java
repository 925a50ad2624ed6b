/*
 * Once InventoryService's helper finishes setup, starts an inventory query on a new thread whose
 * result goes to InventoryQueryListener. A failed setup ends here with nothing queried.
 */
package jp.co.tellelio.android.timelapse.inAppBilling;

import android.os.Handler;

import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingCallback;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingHelper;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingResult;
import jp.co.tellelio.android.timelapse.inAppBilling.helper.InventoryRunnable;

final class ServiceSetupListener implements BillingCallback {

	final InventoryService service;

	ServiceSetupListener(InventoryService service) {
		this.service = service;
	}

	@Override
	public final void onResult(BillingResult result) {
		if (result.isFailure()) {
			// Setup failed: the inventory is not refreshed.
		}
		else {
			final BillingHelper helper = service.billingHelper;
			final InventoryQueryListener listener = new InventoryQueryListener(service);
			// A no-argument Handler binds to the looper of the thread running this callback, so
			// results posted through it reach the listener on that thread rather than on the
			// worker.
			final Handler handler = new Handler();
			helper.checkSetup();
			// The helper is marked busy with "queryInventory" before the worker thread starts.
			helper.beginAsyncOperation("queryInventory");
			helper.logDebug("refresh inventory");
			// Query the inventory on a worker thread; results are posted through the handler.
			new Thread(new InventoryRunnable(helper, listener, handler)).start();
		}
	}

}
