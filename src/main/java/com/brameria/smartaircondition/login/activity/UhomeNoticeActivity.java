/*
 * Shows the U控 user agreement, loaded from the bundled uhome_notice.html asset into a WebView.
 * When the agree button is pressed, it returns RESULT_OK with the launching intent, and
 * UHomeRegist uses that result to tick its agreement box.
 */
package com.brameria.smartaircondition.login.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.util.CommonUtil;

public class UhomeNoticeActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_layout_uhome_notice);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		findViewById(R.id.btn_agree).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		String html = CommonUtil.getStringFromAsset("uhome_notice.html", softApplication);
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_agree:
			// Leaving by the back button returns no OK result, so the caller's agreement box stays
			// as it was.
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

}
