package com.android.volley.mime;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley request queue (made on first use from the application context).
 * Requests are tagged, usually with the screen's class name, so a screen can cancel its own.
 */
public class VolleyHelper {

	private static RequestQueue requestQueue;
	private static Context queueContext;

	private static synchronized RequestQueue getRequestQueue(Context context) {
		Context appContext = context.getApplicationContext();
		// 应用对象变了（如测试中）时换一个队列
		if (requestQueue == null || queueContext != appContext) {
			if (requestQueue != null) {
				requestQueue.stop();
			}
			requestQueue = Volley.newRequestQueue(appContext);
			queueContext = appContext;
		}
		return requestQueue;
	}

	public static <T> Request<T> addRequest(Context context, Request<T> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		return getRequestQueue(context).add(request);
	}

	public static void cancelAllRequests(Context context, Object tag) {
		if (tag != null) {
			getRequestQueue(context).cancelAll(tag);
		}
	}
}
