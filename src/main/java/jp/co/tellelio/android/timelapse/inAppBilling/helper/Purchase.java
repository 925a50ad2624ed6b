/*
 * Reads the fields of the store's purchase JSON into immutable public fields.
 */
package jp.co.tellelio.android.timelapse.inAppBilling.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the purchase data the store signed.
 */
public final class Purchase {

	public final String orderId;
	public final String token;
	public final String sku;
	public final int purchaseState;
	public final long purchaseTime;

	Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		orderId = json.optString("orderId");
		token = json.optString("purchaseToken");
		// productId is required: without it the constructor throws JSONException. The other fields
		// default to empty text or 0.
		sku = json.getString("productId");
		purchaseState = json.optInt("purchaseState");
		purchaseTime = json.optLong("purchaseTime");
	}
}
