/*
 * Builds a Volley POST request whose form body has one field, registration_id. The server's text
 * reply goes to the response listener, and a failure goes to the error listener, both given to the
 * constructor.
 */
package jp.co.tellelio.android.timelapse.api;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the device's messaging registration id to the push server, which answers with a push token.
 * The context is not needed to build the request.
 */
public final class PushTokenRequest extends StringRequest {

	final String registrationId;

	public PushTokenRequest(String url, PushTokenResponseListener listener, PushTokenErrorListener errorListener, Context context, String registrationId) {
		super(Method.POST, url, listener, errorListener);
		this.registrationId = registrationId;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Volley encodes this map as the form body. The field holds whatever id the constructor
		// received.
		params.put("registration_id", registrationId);
		return params;
	}
}
