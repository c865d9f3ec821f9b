package com.brameria.smartaircondition.share.mvp.impl;

import android.view.View;

import com.galdarix.uhome.ukong.R;

/**
 * The QR code area of the share page (layout activity_share): the code image (iv_qrcode) or, after
 * a failure, the error view (error_view, holding the reload button iv_reload). getStatues tells
 * the page what the reload button should do.
 */
public class QrcodeViewSelleryImpl {

	/** The code is shown or on its way. */
	public static final int STATUES_NORMAL = 4352;
	/** The share secret could not be had: reload makes a new one. */
	public static final int STATUES_ERROR = 4353;
	/** The server could not be reached: reload starts over. */
	public static final int STATUES_ERROR_NET = 4354;

	private final View qrcodeView;
	private final View errorView;
	private int statues = STATUES_NORMAL;

	public QrcodeViewSelleryImpl(View rootView) {
		qrcodeView = rootView.findViewById(R.id.iv_qrcode);
		errorView = rootView.findViewById(R.id.error_view);
	}

	public int getStatues() {
		return statues;
	}

	/** Shows the code area while the code loads or once it is there. */
	public void showProgress() {
		statues = STATUES_NORMAL;
		qrcodeView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	/** Shows the error view after the secret could not be had. */
	public void showError() {
		statues = STATUES_ERROR;
		show(errorView);
	}

	/** Shows the error view after a network failure. */
	public void showErrorNet() {
		statues = STATUES_ERROR_NET;
		show(errorView);
	}

	private void show(View view) {
		qrcodeView.setVisibility(view == qrcodeView ? View.VISIBLE : View.INVISIBLE);
		errorView.setVisibility(view == errorView ? View.VISIBLE : View.GONE);
	}
}
