/*
 * Runs one HTTP request per task off the UI thread, built from the first RequestEntity. GET sends
 * URL-encoded query parameters and discards the response. POST sends a JSON body, or the raw
 * user_kk value, with optional headers, and parses a 200 response with the entity's parser.
 * onPostExecute then hands the parsed object and raw text to the listener. Any failure yields
 * null.
 */
package com.brameria.smartaircondition.framework.network;

import android.os.AsyncTask;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.network.ServerInterfaceDefinition.RequestMethod;
import com.brameria.smartaircondition.util.LogUtil;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequestAsyncTask extends
		AsyncTask<RequestEntity, Void, Object> {
	/**
	 * Both values are 1000 * 60 = 60000 ms, which is 60 seconds. They set the connect timeout and
	 * the socket read timeout.
	 */
	private final static int REQUEST_TIME_OUT = 1000 * 60;
	private final static int RESPONSE_TIME_OUT = 1000 * 60;

	private OnCompleteListener onCompleteListener;
	/**
	 * Written in doInBackground on success and read in onPostExecute, which AsyncTask runs after
	 * the background work finishes.
	 */
	private String resultString;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * A new client is built for each call, and doInBackground shuts its connection manager down in
	 * finally.
	 */
	protected HttpClient buildHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIME_OUT);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIME_OUT);
		return httpClient;
	}

	@Override
	protected Object doInBackground(RequestEntity... params) {
		Object result = null;
		HttpClient httpClient = null;
		try {
			// 构造HTTPClient的实例
			httpClient = buildHttpClient();
			// Only the first entity is used. An empty array throws, is caught below, and gives a
			// null result.
			RequestEntity requestEntity = params[0];
			// The operation path is appended straight after this prefix with no separator added.
			String serverSite = SoftApplication.softApplication.getAppInfo().serverAddress;
			LogUtil.log(serverSite);
			if (RequestMethod.GET.equals(
					requestEntity.getServerInterfaceDefinition()
							.getRequestMethod())) {// 如果是用GET方式 
				StringBuffer urlStringBuffer = new StringBuffer(serverSite
						+ requestEntity.getServerInterfaceDefinition()
								.getOpt() + "?");
				
				// Keys go in as they are and values are URL-encoded as UTF-8. For example, a=1 and
				// b="x y" give "?a=1&b=x+y&".
				for (Iterator<Entry<String, String>> iterator = requestEntity
						.getParamsMap().entrySet().iterator(); iterator
						.hasNext();) {
					Entry<String, String> item = iterator.next();
					urlStringBuffer.append(item.getKey());
					urlStringBuffer.append('=');
					urlStringBuffer.append(URLEncoder.encode(item.getValue(),
							HTTP.UTF_8));
					urlStringBuffer.append('&');
					LogUtil.log("参数：" + item.getKey() + "值：" + item.getValue());
				}
				// Drops the trailing '&'. With no parameters it drops the '?' instead, so
				// "site/opt?" becomes "site/opt".
				urlStringBuffer.deleteCharAt(urlStringBuffer.length() - 1);
				LogUtil.log("GET:" + urlStringBuffer.toString());
				HttpGet get = new HttpGet(urlStringBuffer.toString());
				// GET请求的响应不做解析
				HttpResponse getResponse = httpClient.execute(get);
				if (getResponse.getEntity() != null) {
					getResponse.getEntity().consumeContent();
				}
			} else {
				HttpPost httpPost = null;
				// 构造HttpPost的实例
				// 1、设置HttpPost请求的URL
				// 2、将参数设置到HttpPost对象中
				if (requestEntity.getHeaders() != null) {
					httpPost = new HttpPost(serverSite
							+ requestEntity.getServerInterfaceDefinition()
									.getOpt());
					for (Iterator<Entry<String, String>> iterator = requestEntity
							.getHeaders().entrySet().iterator(); iterator
							.hasNext();) {
						Entry<String, String> item = iterator.next();
						httpPost.addHeader(item.getKey(), item.getValue());
						LogUtil.log("header：" + item.getKey() + "   value："
								+ item.getValue());
						
					}
				} else {
					httpPost = new HttpPost(serverSite
							+ requestEntity.getServerInterfaceDefinition()
									.getOpt());
				}

				// 组装json值对格式；含有user_kk参数时直接以其值作为请求体
				JSONObject jsonObject = new JSONObject();
				for (Iterator<Entry<String, String>> iterator = requestEntity
						.getParamsMap().entrySet().iterator(); iterator
						.hasNext();) {
					Entry<String, String> item = iterator.next();
					// When user_kk appears, the JSON object is discarded along with any parameters
					// already put, and the loop stops.
					if (item.getKey().equals("user_kk")) {
						jsonObject = null;
						break;
					}
					LogUtil.log("参数：" + item.getKey() + "值：" + item.getValue());
					jsonObject.put(item.getKey(), item.getValue());
					
				}
				LogUtil.log("url :" + httpPost.getURI().toString());
				// 设置请求的数据格式
				StringEntity stringEntity = null;
				if (jsonObject != null) {
					stringEntity = new StringEntity(jsonObject.toString(),
							HTTP.UTF_8);
					LogUtil.log("params :" + jsonObject.toString());
				} else {
					stringEntity = new StringEntity(requestEntity
							.getParamsMap().get("user_kk"), HTTP.UTF_8);
					LogUtil.log("params :"+requestEntity.getParamsMap().get("user_kk"));
				}
				// Both branches are sent as JSON, including the raw user_kk body.
				stringEntity.setContentType("application/json");
				httpPost.setEntity(stringEntity);
				/*
				 * 发送请求，并返回请求响应
				 */
				HttpResponse httpReponse = httpClient.execute(httpPost);
				// Only status 200 is read and parsed. Any other status aborts the request and
				// leaves the result null.
				if (httpReponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					resultString = EntityUtils.toString(
							httpReponse.getEntity(), HTTP.UTF_8);
					LogUtil.log("返回result="+resultString);
					// If parsing throws, resultString is already set but the result stays null.
					result = requestEntity.getJsonParser().parse(resultString);
				} else {
					LogUtil.log("返回getStatusCode="+httpReponse.getStatusLine().getStatusCode());
					if (httpPost != null) {
						httpPost.abort();
					}
				}
			}
		} catch (Exception ex) {
			// Exceptions are swallowed here and the task returns null.
			ex.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (onCompleteListener != null) {
			// A null result always sends a null string, even if a body was read before parsing
			// failed.
			if (result == null) {
				onCompleteListener.onComplete(null, null);
			} else {
				onCompleteListener.onComplete(result, resultString);
			}
		}
	}

	/**
	 * The task stores a raw listener, so T is unchecked and depends on what the entity's parser
	 * returns.
	 */
	public interface OnCompleteListener<T> {
		public void onComplete(T result, String resultString);
	}

	public OnCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

}
