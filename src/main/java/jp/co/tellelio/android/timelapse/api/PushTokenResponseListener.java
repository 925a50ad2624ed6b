/*
 * A Volley success listener that passes the raw reply text unchanged to its StringResultCallback,
 * which must not be null.
 */
package jp.co.tellelio.android.timelapse.api;

import com.android.volley.Response;

/**
 * Hands the push server's reply to the callback.
 */
public final class PushTokenResponseListener implements Response.Listener<String> {

	final StringResultCallback callback;

	public PushTokenResponseListener(StringResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(String response) {
		callback.onResult(response);
	}
}
