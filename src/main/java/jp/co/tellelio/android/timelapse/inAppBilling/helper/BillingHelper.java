/*
 * Wraps the store's in-app billing service at API version 3. connect binds the service and reports
 * the set-up result to the listener; checkSetup and launchPurchaseFlow work only after a
 * successful set-up. Only one async operation runs at a time. launchPurchaseFlow opens one, and
 * handleActivityResult, which must be fed the activity's results, closes it and calls the
 * PurchaseCallback. InventoryRunnable closes the operation around queryInventory. A purchase,
 * whether just bought or listed, is accepted only when its signature verifies against the base64
 * RSA key, and dispose unbinds the service and drops all callbacks.
 */
package jp.co.tellelio.android.timelapse.inAppBilling.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.a.a.a.a;
import com.a.a.a.b;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import jp.co.tellelio.android.timelapse.util.AppLogger;

/**
 * Talks to the store's in-app billing service (API 3): set-up, purchases and the inventory. Every
 * purchase is checked against the store's signature with the given public key.
 */
public final class BillingHelper {

	/**
	 * Codes 0 to 6 come from the store. The negative codes are this helper's own codes for local
	 * failures, so they never clash with store codes.
	 */
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ERROR = 6;
	static final int RESULT_REMOTE_EXCEPTION = -1001;
	static final int RESULT_BAD_RESPONSE = -1002;
	static final int RESULT_VERIFICATION_FAILED = -1003;
	static final int RESULT_SEND_INTENT_FAILED = -1004;
	static final int RESULT_USER_CANCELLED = -1005;
	static final int RESULT_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

	/**
	 * The request code passed to startIntentSenderForResult. handleActivityResult ignores any
	 * result that carries another code.
	 */
	private static final int PURCHASE_REQUEST = 10001;

	private final Context context;
	private final String publicKey;
	private a service;
	private ServiceConnection connection;
	/**
	 * True only after the service is bound and in-app billing has answered RESULT_OK; dispose
	 * resets it.
	 */
	private boolean setupDone;
	private BillingCallback listener;
	/**
	 * Cached so that a listener set after set-up has finished still receives the result.
	 */
	private BillingResult setupResult;
	/**
	 * The name of the running async operation, or null when none is running.
	 */
	private String asyncOperation;
	/**
	 * A non-null value marks a purchase flow that is still waiting for handleActivityResult.
	 */
	private PurchaseCallback purchaseCallback;

	/**
	 * True only when "subs" answered RESULT_OK during set-up. launchPurchaseFlow and
	 * queryInventory both read it.
	 */
	public boolean subscriptionsSupported;

	public BillingHelper(Context context, String base64PublicKey) {
		// The application context is kept so that the binding does not hold on to a caller's
		// activity.
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	/**
	 * Binds the store's billing service; the set-up result goes to the listener, even one set
	 * afterwards.
	 */
	public void connect() {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = b.a(binder);
				String packageName = context.getPackageName();
				try {
					// "inapp" must be supported at version 3. Any other answer ends set-up with
					// that store code, and setupDone stays false.
					int response = service.isBillingSupported(3, packageName, "inapp");
					if (response != RESULT_OK) {
						setupFinished(new BillingResult(response, "Error checking for billing v3 support."));
						return;
					}
					// Subscriptions are optional: a non-OK answer only leaves
					// subscriptionsSupported false.
					subscriptionsSupported = service.isBillingSupported(3, packageName, "subs") == RESULT_OK;
				} catch (RemoteException e) {
					setupFinished(new BillingResult(RESULT_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				setupDone = true;
				setupFinished(new BillingResult(RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service reference is dropped; setupDone and the cached result are kept.
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// If the store app cannot be bound, set-up fails at once with RESULT_BILLING_UNAVAILABLE,
		// so connect may report before any listener is set.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			setupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void setListener(BillingCallback listener) {
		this.listener = listener;
		// A result that arrived earlier is replayed here, and a later one reaches the listener
		// through setupFinished. Either order of calls therefore delivers the result.
		if (setupResult != null) {
			listener.onResult(setupResult);
		}
	}

	private void setupFinished(BillingResult result) {
		setupResult = result;
		logDebug(result.toString());
		if (listener != null) {
			listener.onResult(result);
		}
	}

	public void checkSetup() {
		if (!setupDone) {
			throw new IllegalStateException("Billing helper is not set up.");
		}
	}

	public void beginAsyncOperation(String operation) {
		// A second operation started before endAsyncOperation throws, and the message names both
		// operations.
		if (asyncOperation != null) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	/**
	 * Package-private so that InventoryRunnable can close the operation its caller opened.
	 */
	void endAsyncOperation() {
		logDebug("Ending async operation: " + asyncOperation);
		asyncOperation = null;
	}

	public void logDebug(String message) {
		AppLogger.logDebugMessage(message);
	}

	/**
	 * Starts the store's purchase screen for sku; its answer comes back through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, PurchaseCallback callback, String extraData) {
		checkSetup();
		beginAsyncOperation("launchPurchaseFlow");
		// A subscription on a device without subscription support fails with -1009 before any
		// store call, and the operation is closed.
		if (itemType.equals("subs") && !subscriptionsSupported) {
			endAsyncOperation();
			callback.onPurchaseFinished(new BillingResult(RESULT_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
			// Every early exit below closes the async operation before calling back, so that a new
			// operation can start.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != RESULT_OK) {
				endAsyncOperation();
				callback.onPurchaseFinished(new BillingResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The callback is stored before launching so that handleActivityResult can find it. On
			// success the operation stays open until that result arrives.
			purchaseCallback = callback;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			endAsyncOperation();
			callback.onPurchaseFinished(new BillingResult(RESULT_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			endAsyncOperation();
			callback.onPurchaseFinished(new BillingResult(RESULT_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the store's answer to the purchase screen. Returns false for other requests.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the activity handle results that belong to something else or arrive
		// with no flow pending.
		if (requestCode != PURCHASE_REQUEST || purchaseCallback == null) {
			return false;
		}
		PurchaseCallback callback = purchaseCallback;
		// The callback is cleared and the operation closed before any callback runs, so the
		// callback may start another flow.
		purchaseCallback = null;
		endAsyncOperation();
		if (data == null) {
			callback.onPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as OK.
		int response = data.getIntExtra("RESPONSE_CODE", RESULT_OK);
		// A cancelled screen reports RESULT_USER_CANCELLED, whatever response code the data
		// carries.
		if (resultCode != Activity.RESULT_OK) {
			callback.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELLED, "Purchase canceled."), null);
			return true;
		}
		if (response != RESULT_OK) {
			callback.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try {
			// Missing purchase data becomes "", which JSONObject rejects, so the result is
			// RESULT_BAD_RESPONSE; JSON without a productId fails the same way. Parsing comes
			// before verify so that the verification message can name the sku.
			Purchase purchase = new Purchase(purchaseData == null ? "" : purchaseData);
			if (!verify(purchaseData, signature)) {
				callback.onPurchaseFinished(new BillingResult(RESULT_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.sku), null);
				return true;
			}
			callback.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), purchase);
		} catch (JSONException e) {
			callback.onPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * Reads the owned items and subscriptions; purchases whose signature does not verify are left
	 * out.
	 */
	Inventory queryInventory() throws RemoteException, JSONException {
		// Owned items are read first, and subscriptions only when set-up found them supported. Any
		// failure throws, so no partial inventory is returned.
		Inventory inventory = new Inventory();
		queryPurchases(inventory, "inapp");
		if (subscriptionsSupported) {
			queryPurchases(inventory, "subs");
		}
		return inventory;
	}

	private void queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
		// The first page is requested with no token. Each INAPP_CONTINUATION_TOKEN asks for the
		// next page, and a null or empty token ends the loop.
		String continuationToken = null;
		do {
			Bundle owned = service.getPurchases(3, context.getPackageName(), itemType, continuationToken);
			int response = owned.getInt("RESPONSE_CODE");
			// A non-OK page aborts the whole query with a RemoteException that carries the code.
			if (response != RESULT_OK) {
				throw new RemoteException("getPurchases response " + response);
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are parallel: entry i of the signature list signs entry i of the data
			// list.
			for (int i = 0; i < dataList.size(); i++) {
				if (verify(dataList.get(i), signatureList.get(i))) {
					Purchase purchase = new Purchase(dataList.get(i));
					// Entries are keyed by product id, so a later purchase of the same sku
					// replaces an earlier one.
					inventory.purchases.put(purchase.sku, purchase);
				} else {
					logDebug("Purchase signature verification failed. Not adding item.");
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null && !continuationToken.isEmpty());
	}

	private boolean verify(String purchaseData, String signature) {
		// A missing key, missing data or missing signature never verifies. Empty purchase data
		// still goes on to the signature check.
		if (publicKey == null || publicKey.isEmpty() || purchaseData == null || signature == null || signature.isEmpty()) {
			return false;
		}
		try {
			// The key is decoded from base64 X.509 form on every call. A malformed key or
			// signature raises IllegalArgumentException or GeneralSecurityException, and both give
			// false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public void dispose() {
		// After dispose, checkSetup throws and no pending callback is called. The service is
		// unbound only if connect bound it.
		setupDone = false;
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
		}
		service = null;
		listener = null;
		purchaseCallback = null;
	}
}
