/*
 * A single-method callback for a reply already parsed into a JSONObject.
 */
package jp.co.tellelio.android.timelapse.api;

import org.json.JSONObject;

/**
 * Receives a server's reply as JSON.
 */
public interface JsonResultCallback {
	void onResult(JSONObject json);
}
