/*
 * List of timed tasks with loading, error and empty overlays. The constructor inflates the layout
 * and adds an empty placeholder beside the list. setAdapter builds a new adapter from each
 * response, and the show methods toggle the overlays. The reload button calls back into the
 * registered ModelActivity to fetch the list again. setAdapter must run before getSelectSection or
 * cancleSucc, which both use mAdapter.
 */
package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.activity2.ModelActivity;
import com.brameria.smartaircondition.chat.adapter.TimingOrderAdapter;
import com.brameria.smartaircondition.chat.bean.InstBean;
import com.brameria.smartaircondition.login.response.TimingOrderResponse;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 定时任务列表视图
 */
public class TimingOrderView extends LinearLayout implements OnClickListener {

	private ListView mListView;

	private TimingOrderAdapter mAdapter;

	private View loadingView;
	private View errorView;
	private TextView tv_stopall;
	private ModelActivity modelActivity;

	public TimingOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		final LayoutInflater mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.model_scence_fragment, this, true);

		mListView = (ListView) findViewById(R.id.model2xml_lv);
		tv_stopall = (TextView) findViewById(R.id.stopAll);

		final RelativeLayout emptyLayout = (RelativeLayout) mInflater.inflate(R.layout.view_empty, null);
		((TextView) emptyLayout.getChildAt(0)).setText("您还没有定时任务");
		emptyLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		((ViewGroup) mListView.getParent()).addView(emptyLayout);
		mListView.setEmptyView(emptyLayout);

		loadingView = findViewById(R.id.progressbar);
		errorView = findViewById(R.id.error_view);

		findViewById(R.id.iv_reload).setOnClickListener(this);
	}

	public void setAdapter(TimingOrderResponse result, String devType) {
		// Stop-all is offered only when the response holds at least one command. CMDList must not
		// be null.
		if (result.CMDList.size() > 0) {
			tv_stopall.setVisibility(View.VISIBLE);
		} else {
			tv_stopall.setVisibility(View.GONE);
		}

		// A fresh adapter is built for every response rather than refreshing the old one.
		mAdapter = new TimingOrderAdapter(getContext());
		mAdapter.setDataList(result.CMDList);
		mAdapter.setDevType(devType);
		mListView.setAdapter(mAdapter);
	}

	public ArrayList<InstBean> getSelectSection() {
		ArrayList<InstBean> InstructListBeans = mAdapter.getStartAndEnd();
		// Sorts the adapter's returned list in place using InstBean's own ordering.
		Collections.sort(InstructListBeans);
		return InstructListBeans;
	}

	public void cancleSucc() {
		mAdapter.setDataList(null);
		mAdapter.notifyDataSetChanged();
		// Once every task is cancelled there is nothing left to stop, so the button is hidden.
		tv_stopall.setVisibility(View.GONE);
	}

	public void showLoading() {
		// The placeholder is hidden first so it does not show through the loading or error
		// overlay.
		hideEmptyView();
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	public void showError() {
		hideEmptyView();
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	public void hideEmptyView() {
		View empty = mListView.getEmptyView();
		if (empty != null) {
			empty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The reload tap does nothing until registReloadListener has supplied an activity.
		if (modelActivity != null) {
			modelActivity.getTimeOrderList();
		}
	}

	public void registReloadListener(ModelActivity modelActivity) {
		this.modelActivity = modelActivity;
	}
}
