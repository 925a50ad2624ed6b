/*
 * Started-only background service that connects a new BillingHelper each time it is started and
 * passes setup completion to ServiceSetupListener, which runs the inventory query. It is never
 * bound, so onBind returns null.
 */
package jp.co.tellelio.android.timelapse.inAppBilling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.co.tellelio.android.timelapse.inAppBilling.helper.BillingHelper;
import jp.co.tellelio.android.timelapse.videokit.Videokit;

public class InventoryService extends Service {

	private static final String TAG = InventoryService.class.getSimpleName();

	BillingHelper billingHelper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		billingHelper = new BillingHelper(getApplicationContext(), (new Videokit()).getOriginalFreeKey());
		billingHelper.connect();
		billingHelper.setListener(new ServiceSetupListener(this));
		// The start mode comes from the superclass default.
		return super.onStartCommand(intent, flags, startId);
	}

}
