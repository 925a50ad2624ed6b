/*
 * Posted by BillingServiceConnection once billingService is set. It passes the ITEM_ID_LIST bundle
 * to billingService.a and, when RESPONSE_CODE is 0, parses each DETAILS_LIST entry as JSON. It
 * then hands productId, title, description and price to SplashActivity.saveProductDetails.
 */
package jp.co.tellelio.android.timelapse;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductDetailsLoader implements Runnable {
    final BillingServiceConnection connection;
    final Bundle bundle;

    ProductDetailsLoader(BillingServiceConnection connection, Bundle bundle) {
        this.connection = connection;
        this.bundle = bundle;
    }

    public final void run() {
        try {
            Bundle dataBundle = connection.activity.billingService.a(3, connection.activity.getPackageName(), "inapp", bundle);
            // Any nonzero code saves nothing.
            if(dataBundle.getInt("RESPONSE_CODE") == 0) {
                List<String> detailsList = dataBundle.getStringArrayList("DETAILS_LIST");
                Iterator<String> iterator = detailsList.iterator();
                while(iterator.hasNext()) {
                    // The try wraps each entry, so one malformed or incomplete JSON string is
                    // skipped and the rest are still saved.
                    try {
                        JSONObject jsonObject = new JSONObject(iterator.next());
                        String productId = jsonObject.getString("productId");
                        String price = jsonObject.getString("price");
                        String title = jsonObject.getString("title");
                        String description = jsonObject.getString("description");
                        connection.activity.saveProductDetails(productId, title, description, price);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }
}
