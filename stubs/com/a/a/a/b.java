/*
 * Stand-in for the store's billing service (the billing AIDL's Stub, shortened name). No store app is
 * here, so every binding is answered by this offline store: it reports billing unavailable
 * (RESPONSE_CODE 3) and holds no items and no purchases until a test's own call offers an item or
 * records a purchase. Nothing in the app calls offer or recordPurchase. Buying an offered item that
 * has a recorded purchase opens the store's purchase screen, which answers with that purchase.
 */
package com.a.a.a;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class b extends Binder implements a {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;

    private static final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();

    /** asInterface: a local service is used as it is; anything else reaches the offline store. */
    public static a a(IBinder binder) {
        IInterface local = binder == null ? null : binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
        if (local instanceof a) {
            return (a) local;
        }
        return new b() {};
    }

    /** A test offers an item for sale: the store becomes available. */
    public static void offer(String sku, String type, String title, String price) {
        try {
            items.put(sku, new JSONObject().put("productId", sku).put("type", type).put("title", title)
                    .put("description", title).put("price", price));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A test records an owned item, as the store would return it: purchase data and its signature. */
    public static void recordPurchase(String sku, String purchaseData, String signature) {
        purchases.put(sku, new String[]{purchaseData, signature});
    }

    /** Empties the store again. */
    public static void reset() {
        items.clear();
        purchases.clear();
    }

    private static boolean available() {
        return !items.isEmpty() || !purchases.isEmpty();
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return available() ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle a(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle reply = new Bundle();
        if (!available()) {
            reply.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return reply;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject item = items.get(sku);
            if (item != null && type.equals(item.optString("type"))) {
                details.add(item.toString());
            }
        }
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        String[] purchase = items.containsKey(sku) ? purchases.get(sku) : null;
        reply.putInt("RESPONSE_CODE", !available() ? BILLING_UNAVAILABLE : purchase == null ? ITEM_UNAVAILABLE : OK);
        if (purchase != null) {
            // The store's purchase screen: it finishes with the purchase the test recorded.
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        if (!available()) {
            reply.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return reply;
        }
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> purchase : purchases.entrySet()) {
            JSONObject item = items.get(purchase.getKey());
            if (item == null || type.equals(item.optString("type"))) {
                skus.add(purchase.getKey());
                data.add(purchase.getValue()[0]);
                signatures.add(purchase.getValue()[1]);
            }
        }
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }
}
