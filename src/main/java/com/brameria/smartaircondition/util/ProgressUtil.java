package com.brameria.smartaircondition.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One app-wide waiting dialog: showing a new one closes the one before.
 */
public class ProgressUtil {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context) {
		showProgressDialog("请稍候...", context, true);
	}

	public static void showProgressDialog(String message, Context context) {
		showProgressDialog(message, context, true);
	}

	/**
	 * Shows message in a spinning dialog; cancelable says whether the back key closes it. A
	 * context that cannot hold a dialog (no window) shows nothing.
	 */
	public static synchronized void showProgressDialog(String message, Context context, boolean cancelable) {
		dismissProgressDialog();
		if (context == null) {
			return;
		}
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.setIndeterminate(true);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			progressDialog = dialog;
		} catch (Exception e) {
			LogUtil.log("showProgressDialog: " + e);
		}
	}

	public static synchronized void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// the window that held it is already gone
				LogUtil.log("dismissProgressDialog: " + e);
			}
			progressDialog = null;
		}
	}
}
