/*
 * Volley POST request that sends the given map as form parameters and hands the response body,
 * parsed as a JSON array, to the listener.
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

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayPostRequest extends Request<JSONArray> {
	private Response.Listener<JSONArray> mListener;
	private Map<String, String> mMap;

	/**
	 * 
	 * @param url
	 * @param listener
	 * @param errorListener
	 * @param map
	 *            根据实际情况填充参数
	 */
	public ArrayPostRequest(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the POST body; a null or empty map sends no body.
		return mMap;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		Response<JSONArray> result;
		try {
			// Decodes the bytes with the charset named in the response Content-Type header.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// A body that is not a JSON array, such as an object, throws JSONException and becomes
			// a ParseError for the error listener.
			result = Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		// A null listener drops the parsed result.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

}
