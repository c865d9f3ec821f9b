/*
 * Shows a web page whose url arrives in the web_url intent extra. After the views are bound,
 * initWebView installs a chrome client and an AdvancedWebView listener, then loads the url. The
 * listener shows the progress bar when a page starts, and on finish hides it and copies the page
 * title into the screen title. Both the hardware back key and the back view step back through web
 * history first. The screen closes only when there is no page to return to.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.newhome.view.AdvancedWebView;
import com.brameria.smartaircondition.util.StringUtil;

public class WebActivity extends BaseActivity {
	public static final String EXTRA_URL = "web_url";

	@Bind(R.id.webview)
	AdvancedWebView mWebView;

	@Bind(R.id.progressbar)
	ProgressBar mProgressBar;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_web);
		ButterKnife.bind(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		setTitle("详细信息");
	}

	/**
	 * Returning true consumes the back press, so the activity stays open. Other keys, and back
	 * with no history left, fall through to the default handling.
	 */
	public boolean onKeyDown(int code, KeyEvent event) {
		if ((code == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}

		return super.onKeyDown(code, event);
	}

	@Override
	public void dealLogicAfterInitView() {
		String url = getIntent().getStringExtra(EXTRA_URL);
		initWebView(url);
	}

	private void initWebView(String url) {
		final WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The screen title can change twice per page: here when a title arrives, and again
				// in onPageFinished.
				setTitle(title);
			}
		};
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setListener(this, new AdvancedWebView.Listener() {
			@Override
			public void onPageStarted(String url, Bitmap favicon) {
				showProgress();
			}

			@Override
			public void onPageFinished(String url) {
				String title = mWebView.getTitle();
				// A null or empty page title becomes an empty string before it is set.
				setTitle(StringUtil.isNullOrEmpty(title) ? "" : title);
				dissmissProgress();
			}

			@Override
			public void onPageError(int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
			}

			@Override
			public void onExternalPageRequest(String url) {
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	public void onClickEvent(View view) {

	}

	@OnClick(R.id.tv_common_back)
	public void turnBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void showProgress() {
		// The null check covers calls made before binding or after unbind has cleared the field.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void dissmissProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
