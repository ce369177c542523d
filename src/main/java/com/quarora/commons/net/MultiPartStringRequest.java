/*
 * Volley request that uploads files and string fields as multipart form data and hands the parsed
 * JSON reply to a listener. Parts are kept in two maps, either passed to the convenience
 * constructor or added one by one, and are exposed through the MultiPartRequest getters. Requests
 * are sent as POST. The reply body is decoded with the charset from its headers and parsed as a
 * JSON object, and a decoding or parsing failure becomes a Volley ParseError.
 */
package com.quarora.commons.net;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPartStringRequest extends ApiRequest implements MultiPartRequest {


	private final OnResponseListener<JSONObject> mListener;
	private Map<String, Object> fileUploads = new HashMap<String, Object>();
	private Map<String, Object> stringUploads = new HashMap<String, Object>();


	public MultiPartStringRequest(int method, String url, OnResponseListener<JSONObject> listener) {
		super(Request.Method.POST, url, null, listener);
		mListener = listener;
	}

	/**
	 * filecMap replaces the file map outright and must not be null, because it is logged with
	 * toString. A null stringMap keeps the empty default, so addStringUpload always has a map to
	 * write into.
	 */
	public MultiPartStringRequest(Map<String, Object> filecMap, Map<String, Object> stringMap, String url, OnResponseListener<JSONObject> MapListener) {
		this(Request.Method.POST, "http://api.test.example" + url, MapListener);
		fileUploads = filecMap;
		stringUploads = stringMap == null ? stringUploads : stringMap;
		Log.i("info", "====" + url + filecMap.toString());
		// Volley's retry hook gives up by throwing, so rethrowing the error means a failed upload
		// is never retried. Each attempt may run for up to 60 seconds.
		setRetryPolicy(new RetryPolicy() {

			@Override
			public void retry(VolleyError arg0) throws VolleyError {
				throw arg0;
			}

			@Override
			public int getCurrentTimeout() {
				return 60 * 1000;
			}

			@Override
			public int getCurrentRetryCount() {
				return 0;
			}

		});
	}


	// 上传文件
	public void addFileUpload(String param, File rawName) {
		// Parts are keyed by parameter name, so adding the same name again replaces the earlier
		// part.
		fileUploads.put(param, rawName);
	}

	// 上传字符串
	public void addStringUpload(String param, String content) {
		stringUploads.put(param, content);
	}

	/**
	 * Returns the live maps rather than copies, so changes made through them affect this request.
	 */
	public Map<String, Object> getFileUploads() {
		return fileUploads;
	}

	public Map<String, Object> getStringUploads() {
		return stringUploads;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

		Response<JSONObject> errorinfo;
		try {
			// Falls back to the charset chosen by HttpHeaderParser when the response names none,
			// and keeps the response's cache headers for Volley's cache.
			String jsonString =
					new String(response.data,
							HttpHeaderParser.parseCharset(response.headers));
			errorinfo = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			errorinfo = Response.error(new ParseError(e));
		} catch (JSONException je) {
			errorinfo = Response.error(new ParseError(je));
		}
		return errorinfo;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		Log.i("upload", response.toString());
		// Passes the request URL along with the reply, so one listener can tell several requests
		// apart.
		if (mListener != null) {
			mListener.onResponse(getUrl(), response);
		}
	}

	@Override
	public String getBodyContentType() {
		String type = "multipart/form-data";
		return type;
	}

}
