/*
 * Volley request that sends a string body, parses the reply into a fastjson JSONObject and hands
 * it to a listener; the shorter constructors default to POST and NORMAL priority. Its cache key is
 * the URL plus an MD5 of the body. setCacheTime fixes the expiry that getCacheEntry writes into
 * the cache entry. setDescription only labels the log lines written when the body is sent and when
 * the reply is delivered.
 */
package com.brameria.smartaircondition.network;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Cache.Entry;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

/**
 * 自定义请求
 */
public class JsonObjectRequest extends Request<JSONObject> {
	private Listener<JSONObject> listener;
	private String body;
	private Priority priority;
	private String desc;
	private long cacheTime;

	public JsonObjectRequest(String url, String body,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		this(Method.POST, url, body, listener, errorListener, Priority.NORMAL);
	}

	public JsonObjectRequest(int method, String url, String body,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		this(method, url, body, listener, errorListener, Priority.NORMAL);
	}

	public JsonObjectRequest(String url, String body,
			Listener<JSONObject> listener, ErrorListener errorListener,
			Priority priority) {
		this(Method.POST, url, body, listener, errorListener, priority);
	}

	public JsonObjectRequest(int method, String url, String body,
			Listener<JSONObject> listener, ErrorListener errorListener,
			Priority priority) {
		super(method, url, errorListener);

		this.listener = listener;
		this.body = body;
		this.priority = priority;
	}
	/**响应解析*/
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			// The charset comes from the Content-Type header, or Volley's default when none is
			// given; any decoding or JSON failure becomes a ParseError passed to the error
			// listener.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			JSONObject mJsonObject = JSONObject.parseObject(json);
			result = Response.success(mJsonObject,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The fallback label is stored in desc, so if getBody ran first, the later response log
		// also shows this label instead of its own default.
		if (StringUtil.isNullOrEmpty(desc)) {
			desc = "Volley Request";
		}
		LogUtil.log(String.format("【%s】: %s", desc, body));
		// getBytes encodes the body with the platform default charset.
		return body == null ? null : body.getBytes();
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (StringUtil.isNullOrEmpty(desc)) {
			desc = "Volley Response";
		}
		LogUtil.log(String.format("【%s】返回: %s", desc, response.toJSONString()));
		listener.onResponse(response);
	}

	@Override
	public String getCacheKey() {
		// The key combines the URL with the body's hash, so only equal URLs with equal bodies
		// share one cache entry; a null body adds nothing to the URL.
		return getUrl() + (body == null ? "" : ":" + CrcUtil.MD5(body));
	}

	@Override
	public Entry getCacheEntry() {
		Entry cacheEntry = super.getCacheEntry();
		if (shouldCache()) {
			if (cacheEntry == null) {
				cacheEntry = new Entry();
			}
			// Whenever caching is on, the entry's ttl is replaced by the value set through
			// setCacheTime; if that was never called, cacheTime is 0, which Volley treats as
			// already expired.
			cacheEntry.ttl = cacheTime;
		}
		return cacheEntry;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	/**
	 * 设置缓存有效时间（秒），缓存项的ttl为到期的时刻
	 */
	public void setCacheTime(int cacheTime) {
		// cacheTime holds an absolute time in milliseconds: setCacheTime(60) at current time T
		// gives T+60000, and the 1000L keeps the product in long arithmetic.
		this.cacheTime = System.currentTimeMillis() + cacheTime * 1000L;
	}

	/**
	 * 设置描述（Log用）
	 */
	public void setDescription(String desc) {
		this.desc = desc;
	}
}
