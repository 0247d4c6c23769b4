/*
 * Sends the text fields of a MultipartRequestParams as a multipart/form-data body. Each entry
 * becomes one part, with a Content-Disposition name header and its value in UTF-8. Parts are
 * separated by a boundary made once per request, and the content type names that same boundary.
 */
package com.torvavia.request;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Volley POST of multipart/form-data fields whose response body must be a JSON object.
 */
public class MultipartRequest extends ObjectPostRequest {

	private final String boundary = UUID.randomUUID().toString();
	private final MultipartRequestParams params;

	public MultipartRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, MultipartRequestParams params) {
		super(url, listener, errorListener, params);
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter ends the body; with no fields the body is this line alone.
		out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
