/*
 * Bridges the bound service into SplashActivity. On connect it stores the value wrapped from the
 * binder in activity.billingService, packs the known product ids into a Bundle under ITEM_ID_LIST
 * and posts a ProductDetailsLoader to the activity's handler, which reads that field later. On
 * disconnect it clears the field.
 */
package jp.co.tellelio.android.timelapse;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.a.a.a.b;

import java.util.ArrayList;
import java.util.List;

import jp.co.tellelio.android.timelapse.inAppBilling.ProductIds;
import jp.co.tellelio.android.timelapse.util.AppLogger;

final class BillingServiceConnection implements ServiceConnection {
    final SplashActivity activity;

    BillingServiceConnection(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        AppLogger.logDebugMessage("onServiceConnected");
        activity.billingService = b.a(service);
        // Copied into an ArrayList because Bundle.putStringArrayList only accepts that type.
        ArrayList<String> productIds = new ArrayList<String>();
        List<String> productIdList = ProductIds.getProductIds();
        for(String productId : productIdList) {
            productIds.add(productId);
        }
        Bundle productBundle = new Bundle();
        productBundle.putStringArrayList("ITEM_ID_LIST", productIds);
        activity.handler.post(new ProductDetailsLoader(this, productBundle));
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.billingService = null;
    }
}
