package com.brameria.smartaircondition.framework.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * HttpRequestAsyncTask for short queries (NetWorkHelper.getNetWorkDateTemp): the same request
 * and answer, but it gives up after 15 s instead of 60 s, so a lost server does not keep the
 * screen waiting.
 */
public class HttpRequestAsyncTask2 extends HttpRequestAsyncTask {

	private final static int TIME_OUT = 1000 * 15;

	@Override
	protected HttpClient buildHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
		return httpClient;
	}
}
