package com.torvavia.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON POST request that carries the session cookie set through setCookie.
 */
public class CookieRequest extends JsonObjectRequest {

	private String cookie;

	public CookieRequest(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		if (cookie != null) {
			headers.put("Cookie", cookie);
		}
		return headers;
	}
}
