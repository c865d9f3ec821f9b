/*
 * Starts an asynchronous request only when the device reports a network connection, passing the
 * caller's listener to the task; otherwise it shows a toast and dismisses the progress dialog
 * without ever calling the listener.
 */
package com.brameria.smartaircondition.framework.network;

import android.content.Context;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask.OnCompleteListener;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.ToastUtil;

public class NetWorkHelper {

	/**
	 * Returns true when the task is started, not when the request succeeds.
	 */
	public static boolean getNetWorkDate(
			final RequestEntity requestEntity,
			final OnCompleteListener onComleteListener,final Context ctx) {

		boolean isNetDevice = NetUtil.isNetDeviceAvailable(ctx);
		if (isNetDevice) {
			HttpRequestAsyncTask httpTask = new HttpRequestAsyncTask();
			httpTask.setOnCompleteListener(onComleteListener);
			// execute returns at once, and the listener is called later on the UI thread from
			// onPostExecute, possibly with null results.
			httpTask.execute(requestEntity);
			return true;
		} else {
			ToastUtil.showToast(ctx , R.string.network_is_not_available);
			ProgressUtil.dismissProgressDialog();
			// On this path the listener never fires, so callers must use the false return to end
			// any waiting state themselves.
			return false;
		}
	}
	/**
	 * Same contract as getNetWorkDate, but runs HttpRequestAsyncTask2.
	 */
	public static boolean getNetWorkDateTemp(
			final RequestEntity requestEntity,
			final OnCompleteListener onComleteListener,final Context ctx) {

		boolean isNetDevice = NetUtil.isNetDeviceAvailable(ctx);
		if (isNetDevice) {
			HttpRequestAsyncTask2 httpTask = new HttpRequestAsyncTask2();
			httpTask.setOnCompleteListener(onComleteListener);
			httpTask.execute(requestEntity);
			return true;
		} else {
			// Same offline handling as above, except the dialog is dismissed before the toast is
			// shown.
			ProgressUtil.dismissProgressDialog();
			ToastUtil.showToast(ctx , R.string.network_is_not_available);
			return false;
		}
	}
}
