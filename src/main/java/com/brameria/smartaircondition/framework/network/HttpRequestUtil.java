/*
 * Sends blocking HTTP requests to the server address held in the application's AppInfo and returns
 * the answer body as a UTF-8 string. The public methods only choose the path, the body and the
 * read timeout. postInfo wraps a command as {"info": ...}, and getUrl builds prefixed query
 * strings. Every call ends in request, which opens the connection, writes and reads it, and
 * disconnects in its finally block.
 */
package com.brameria.smartaircondition.framework.network;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Synchronous calls to the business server (run them off the main thread). Each returns the
 * answer's body, or null on any failure, a status other than 200 or a timeout.
 */
public class HttpRequestUtil {

	/**
	 * The connect timeout is the same for every call; only the read timeout differs per call.
	 */
	private static final int CONNECT_TIME_OUT = 10 * 1000;
	// 普通指令
	private static final int READ_TIME_OUT = 30 * 1000;
	// 设备控制指令要等设备执行
	private static final int DEVICE_READ_TIME_OUT = 60 * 1000;
	// 用户消息查询由服务器挂起到有消息为止
	private static final int USER_READ_TIME_OUT = 90 * 1000;
	private static final String CHARSET = "UTF-8";

	/** 设备和用户查询参数值的前缀 */
	private static final String DEVICE_PREFIX = "sd";
	/**
	 * getUrl prepends this prefix to each parameter value, never to a key: {"sdid":"42"} becomes
	 * sdps?sdid=sd42.
	 */
	private static final String USER_PREFIX = "su";

	/**
	 * Read on every call, so a changed address applies to the next request. Paths are appended
	 * with no separator, so the address needs its trailing slash.
	 */
	private static String getServerAddress() {
		return SoftApplication.softApplication.getAppInfo().serverAddress;
	}

	/**
	 * 发送业务指令：POST {"info": info}
	 */
	public static String requestPost(String info) {
		return postInfo(info, READ_TIME_OUT);
	}

	/**
	 * 发送设备控制指令，与requestPost相同，但等待更久
	 */
	public static String requestPostForDeviceContro(String info) {
		return postInfo(info, DEVICE_READ_TIME_OUT);
	}

	/**
	 * 账号接口：以给定的头部POST原样的JSON请求体
	 *
	 * @param opt 接口路径（ServerInterfaceDefinition.OPT_UHOME_*.getOpt()，占位部分已替换）
	 */
	public static String requestPostForUhome(String body, Map<String, String> headers, String opt) {
		return request("POST", getServerAddress() + opt, body, headers, READ_TIME_OUT);
	}

	/**
	 * 查询设备执行结果：GET sdps?sdid=sd{设备ID}
	 */
	public static String requestGetForDevice(Map<String, String> params, Context context) {
		// A null context skips the check. When the device is offline, null is returned without
		// contacting the server, so the caller cannot tell this apart from a failed request.
		if (context != null && !NetUtil.isNetDeviceAvailable(context)) {
			return null;
		}
		return request("GET", getUrl(ServerInterfaceDefinition.OPT_COMMON_GET, params, DEVICE_PREFIX),
				null, null, DEVICE_READ_TIME_OUT);
	}

	/**
	 * 等待用户的新消息：GET sups?suid=su{账号}，有消息时返回非空内容，超时返回空内容
	 */
	public static String requestGetForUuser(Map<String, String> params) {
		return request("GET", getUrl(ServerInterfaceDefinition.OPT_USER_GET, params, USER_PREFIX),
				null, null, USER_READ_TIME_OUT);
	}

	private static String postInfo(String info, int readTimeOut) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("info", info);
		// For example, an info of abc is sent as the body {"info":"abc"}.
		return request("POST", getServerAddress() + ServerInterfaceDefinition.OPT_COMMON_POST.getOpt(),
				jsonObject.toJSONString(), null, readTimeOut);
	}

	private static String getUrl(ServerInterfaceDefinition definition, Map<String, String> params,
			String valuePrefix) {
		StringBuilder sb = new StringBuilder(getServerAddress() + definition.getOpt());
		// The first pair gets '?' and each later pair gets '&'. Pairs follow the map's iteration
		// order, and null or empty params leave the bare path.
		char separator = '?';
		if (params != null) {
			try {
				for (Entry<String, String> entry : params.entrySet()) {
					sb.append(separator).append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(valuePrefix + entry.getValue(), CHARSET));
					separator = '&';
				}
			} catch (java.io.UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch is not expected to run.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static String request(String method, String url, String body, Map<String, String> headers,
			int readTimeOut) {
		HttpURLConnection conn = null;
		try {
			LogUtil.log(method + " " + url + (body == null ? "" : " : " + body));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(readTimeOut);
			conn.setUseCaches(false);
			if (headers != null) {
				for (Entry<String, String> entry : headers.entrySet()) {
					// Entries with a null value are skipped rather than sent as empty headers.
					if (entry.getValue() != null) {
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
			}
			// Only a non-null body turns on output and the JSON content type, so GET calls, which
			// pass null, send no body.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(CHARSET));
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, yields null just like a
			// failure.
			if (code != HttpURLConnection.HTTP_OK) {
				LogUtil.log("response code " + code + " : " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			String result = new String(CommonUtil.readBytes(in), CHARSET);
			in.close();
			LogUtil.log("result : " + result);
			return result;
		} catch (Exception e) {
			LogUtil.log(method + " " + url + " failed: " + e);
			return null;
		} finally {
			// conn stays null if building the URL or opening the connection threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
