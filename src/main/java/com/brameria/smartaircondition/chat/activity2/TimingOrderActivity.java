/*
 * Lists the scheduled commands of one device, named by the intent's "fid" and "devtype" extras,
 * and lets the user cancel them. Once the views are found, dealLogicAfterInitView builds the
 * adapter and sends the list request. Its callback fills the adapter and shows the stop-all button
 * only when the list has entries. Pressing stop-all sorts the adapter's chosen entries and sends a
 * cancel request bounded by the first and last entries' execution times; on success the list is
 * emptied. Both requests show the shared progress dialog, which each callback dismisses and
 * onDestroy also closes.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.adapter.TimingOrderAdapter;
import com.brameria.smartaircondition.chat.bean.InstBean;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.login.parser.TimingOrderParser;
import com.brameria.smartaircondition.login.response.TimingOrderResponse;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 定时任务
 */
public class TimingOrderActivity extends BaseActivity {

	private ListView mListView;
	private TimingOrderAdapter mAdapter;
	/**
	 * Device identifier sent as "devID" in both the list request and the cancel request.
	 */
	private String fid;
	private String devtype;
	private TextView tv_handle;
	private TextView tv_stopall;
	/**
	 * 打开动画
	 */
	private Animation animationIn;
	/**
	 * 关闭动画
	 */
	private Animation animationOut;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_timing_order);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		devtype = intent.getStringExtra("devtype");
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		tv_handle = (TextView) findViewById(R.id.tv_common_comp);
		tv_stopall = (TextView) findViewById(R.id.stopAll);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void dealLogicAfterInitView() {
		mAdapter = new TimingOrderAdapter(getApplicationContext());
		mAdapter.setDevType(devtype);
		mListView.setAdapter(mAdapter);
		tv_handle.setOnClickListener(this);
		tv_stopall.setOnClickListener(this);
		// The list is fetched only here; a later cancel clears the adapter locally instead of
		// fetching again.
		getTimeOrderList();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.tv_common_back:
				finish();
				break;
			case R.id.stopAll:
				// Sorting by InstBean's natural order puts the range ends at index 0 and at the
				// last index, which cancleTimingOrder reads.
				ArrayList<InstBean> selectedOrder = mAdapter.getStartAndEnd();
				Collections.sort(selectedOrder);
				cancleTimingOrder(selectedOrder);
				break;
			default:
				break;
		}
	}

	/**
	 * 获取定时任务列表
	 */
	private void getTimeOrderList() {
		// Builds the list request; "sender" and "userID" both carry the logged-in user's id, and
		// the reply is parsed by TimingOrderParser.
		JSONObject jb = new JSONObject();
		jb.put("CMD", "D8A0");
		jb.put("devID", fid);
		jb.put("return", "CMDList");
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("userID", softApplication.getUserInfo().user_id);
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("IMGroup", "");
		ProgressUtil.showProgressDialog("获取定时任务列表", TimingOrderActivity.this);
		RequestEntity request = RequestMaker.getInstance().queryFamily(jb.toJSONString(), new TimingOrderParser());
		NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<TimingOrderResponse>() {

			@Override
			public void onComplete(TimingOrderResponse result, String resultString) {
				// A null result counts as failure; the dialog is dismissed on both branches so it
				// never stays open after a reply.
				if (result != null) {
					if (result.CMDList.size() > 0) {
						tv_stopall.setVisibility(View.VISIBLE);
					} else {
						tv_stopall.setVisibility(View.GONE);
					}
					mAdapter.setDataList(result.CMDList);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				ProgressUtil.dismissProgressDialog();
			}
		}, getApplicationContext());
	}

	/**
	 * 取消所有指令
	 *
	 * @param selectedOrder 选中要取消的命令
	 */
	private void cancleTimingOrder(ArrayList<InstBean> selectedOrder) {
		ProgressUtil.showProgressDialog("取消中...", TimingOrderActivity.this);
		JSONObject jb = new JSONObject();
		jb.put("CMD", "ABA0");
		jb.put("devID", fid);
		// The last sorted entry's execution time goes out as "beforeTime" and the first entry's as
		// "afterTime", so one request covers the whole span between them.
		jb.put("beforeTime", selectedOrder.get(selectedOrder.size() - 1).getExeTime());
		jb.put("afterTime", selectedOrder.get(0).getExeTime());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("userID", softApplication.getUserInfo().user_id);
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("IMGroup", "");
		RequestEntity request = RequestMaker.getInstance().queryFamily(jb.toJSONString(), new TimingOrderParser());
		NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<TimingOrderResponse>() {

			@Override
			public void onComplete(TimingOrderResponse result, String resultString) {
				if (result != null) {
					// A successful cancel drops every row and hides stop-all, without checking
					// which commands the server actually removed.
					mAdapter.setDataList(null);
					mAdapter.notifyDataSetChanged();
					tv_stopall.setVisibility(View.GONE);
					ToastUtil.showToast(getApplicationContext(), "取消成功");
				} else {
					ToastUtil.showToast(getApplicationContext(), "取消失败");
				}
				ProgressUtil.dismissProgressDialog();
			}
		}, getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request may still be pending when the activity closes, so its dialog is dismissed here
		// as well.
		ProgressUtil.dismissProgressDialog();
	}
}
