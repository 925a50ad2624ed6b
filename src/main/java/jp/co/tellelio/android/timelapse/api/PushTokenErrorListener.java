/*
 * A Volley error listener that only logs the failure together with the VolleyError. Nothing is
 * retried or passed back to the caller.
 */
package jp.co.tellelio.android.timelapse.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.tellelio.android.timelapse.util.AppLogger;

/**
 * Logs a failed push registration request.
 */
public final class PushTokenErrorListener implements Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError error) {
		AppLogger.logError("push token request failed", error);
	}
}
