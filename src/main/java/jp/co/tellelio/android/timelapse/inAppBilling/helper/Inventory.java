/*
 * Maps each product id to its verified Purchase; BillingHelper fills the map when it reads what
 * the user owns.
 */
package jp.co.tellelio.android.timelapse.inAppBilling.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the store reported, by product id.
 */
public final class Inventory {

	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	/**
	 * Returns null when sku is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
