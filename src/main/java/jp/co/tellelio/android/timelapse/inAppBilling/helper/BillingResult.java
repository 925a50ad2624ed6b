/*
 * Pairs a store or helper response code with a message; only code 0 counts as success.
 */
package jp.co.tellelio.android.timelapse.inAppBilling.helper;

/**
 * A store response code (0 is OK) with a message.
 */
public final class BillingResult {

	final int response;
	final String message;

	BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/**
	 * Any nonzero code is a failure, including the helper's negative codes such as -1005 for a
	 * cancelled purchase.
	 */
	public boolean isFailure() {
		return response != BillingHelper.RESULT_OK;
	}

	@Override
	public String toString() {
		// Example: "BillingResult: Setup successful. (response 0)".
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
