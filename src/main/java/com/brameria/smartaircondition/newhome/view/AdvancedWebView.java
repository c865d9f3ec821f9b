package com.brameria.smartaircondition.newhome.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * WebView with JavaScript on that reports its page events to one Listener: page start, finish and
 * error, download requests, and links of a scheme other than http(s), which it does not open
 * itself.
 */
public class AdvancedWebView extends WebView {

	/** Page events of the view. */
	public interface Listener {
		void onPageStarted(String url, Bitmap favicon);

		void onPageFinished(String url);

		void onPageError(int errorCode, String description, String failingUrl);

		void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength);

		void onExternalPageRequest(String url);
	}

	private WeakReference<Activity> mActivity;
	private Listener mListener;

	public AdvancedWebView(Context context) {
		super(context);
		init();
	}

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdvancedWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** The activity hosting the view, and the listener for its events. */
	public void setListener(Activity activity, Listener listener) {
		mActivity = activity == null ? null : new WeakReference<Activity>(activity);
		mListener = listener;
	}


	private void init() {
		if (isInEditMode()) {
			return;
		}
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(false);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mListener != null) {
					mListener.onPageStarted(url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mListener != null) {
					mListener.onPageFinished(url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mListener != null) {
					mListener.onPageError(errorCode, description, failingUrl);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String scheme = Uri.parse(url).getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					return false;
				}
				// mailto:, tel: and the like are left to the listener.
				if (mListener != null) {
					mListener.onExternalPageRequest(url);
				}
				return true;
			}
		});
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				if (mListener != null) {
					mListener.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
				}
			}
		});
	}
}
