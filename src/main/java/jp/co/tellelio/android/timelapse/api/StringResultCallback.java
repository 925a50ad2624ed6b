/*
 * A single-method callback for a reply kept as raw text.
 */
package jp.co.tellelio.android.timelapse.api;

/**
 * Receives a server's reply as text.
 */
public interface StringResultCallback {
	void onResult(String response);
}
