/*
 * Volley POST request that sends the given map as form parameters and delivers the response body
 * parsed as a JSON object. It differs from ArrayPostRequest only in the parsed type.
 */
package com.torvavia.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectPostRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> mListener;

	private Map<String, String> mMap;

	/**
	 * 
	 * @param url
	 * @param listener
	 * @param errorListener
	 * @param map
	 *            根据实际情况填充参数
	 */
	public ObjectPostRequest(String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Returned as given, so whatever the caller put in the map becomes the form-encoded POST
		// body.
		return mMap;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Runs on Volley's delivery thread after a successful parse; a null listener drops the
		// object.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The cache entry comes from the response headers. A body that is not a JSON object,
			// including an array, fails with a ParseError.
			result = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}
}
