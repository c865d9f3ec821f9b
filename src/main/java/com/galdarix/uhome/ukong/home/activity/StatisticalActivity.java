/*
 * Shows power usage per device: a list with a seven-day line chart and a second list of bar charts
 * comparing yesterday and today, switched by a radio group. dealLogicAfterInitView reads the
 * current user's devices from the database and, through getElectricity, starts one HTTP request
 * per device on a background thread. Each result comes back as a message to SubInterfaceHandler,
 * which appends line items to used7Adapter and bar items to predictAdapter. The progress dialog
 * and pendingRequests are shared between the request loop and the handler.
 */
package com.galdarix.uhome.ukong.home.activity;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.parser.HistoryPowerParser;
import com.galdarix.uhome.ukong.chat.response.HistoryPowerResponse;
import com.galdarix.uhome.ukong.chat.util.LineChartSetting;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.home.adapter.UsedChartAdapter;
import com.galdarix.uhome.ukong.home.chart.BarChartItem;
import com.galdarix.uhome.ukong.home.chart.LineChartItem;
import com.galdarix.uhome.ukong.home.chart.MultiLineChartItem;
import com.galdarix.uhome.ukong.login.bean.FamilyInfoDevice;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 用电统计
 */
public class StatisticalActivity extends BaseActivity {

	private RadioGroup titleRadioGroup;
	
	/** 近7天数据 */
	private UsedChartAdapter used7Adapter;  
	private XListView usedListView;
	
	/** 月预测 ,年预测*/
	private UsedChartAdapter predictAdapter;
	private XListView predictListView;
	
	/** X轴上的数据 */
	private ArrayList<String> xValues;
	
	/** 年 */
	private int year;
	
	/**
	 * End date of the request window, taken from CommonUtil.getToday() and sent as the end
	 * parameter.
	 */
	private String today;
	
	/**
	 * Message codes posted by the request thread and dispatched in SubInterfaceHandler.
	 */
	private static final int HANDLE_SUCC_RESULT = 0x2101;
	private static final int HANDLE_SUCC_BAR_RESULT = 0x2102;
	private static final int HANDLE_FAIL_RESULT = 0x2103;
	
	/** Requests that may still end in failure before the dialog is dismissed */
	private int pendingRequests;
	
	@Override
	public void setContentLayout() {
		
		setContentView(R.layout.layout_statistical);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
		// The handler is created here, before any request can post to it.
		mInterfaceHandler = new SubInterfaceHandler(this);
		
		// These labels serve both as the chart's x axis and, through the first label, as the start
		// date of each request.
		xValues = CommonUtil.initXSevenDay();
		year = CommonUtil.getYear();
		today = CommonUtil.getToday();
	}

	@Override
	public void initView() {
		
		setTitle("用电统计");
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		
		usedListView = (XListView) findViewById(R.id.statistical_7_listview);
		predictListView = (XListView) findViewById(R.id.statistical_y_listview);
		
		titleRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		
	}

	@Override
	public void dealLogicAfterInitView() {
		
		// 近七天数据
		usedListView.setPullLoadEnable(false);
		usedListView.setPullRefreshEnable(false);
		used7Adapter = new UsedChartAdapter(softApplication);
		usedListView.setAdapter(used7Adapter);
		
		// 月，年预测
		predictListView.setPullLoadEnable(false);
		predictListView.setPullRefreshEnable(false);
		predictAdapter = new UsedChartAdapter(softApplication);
		predictListView.setAdapter(predictAdapter);
		
		// Only the seven-day button shows the seven-day list; any other checked button shows the
		// bar chart list.
		titleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (checkedId == R.id.rb_left_7) {
					
					usedListView.setVisibility(View.VISIBLE);
					predictListView.setVisibility(View.GONE);
				} else {
					
					usedListView.setVisibility(View.GONE);
					predictListView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// 查询数据库中的所有插座
		ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper.getFamilyInfoDevices(db, null, SharedPrefHelper.getInstance().getUserId());
		// With no devices, no dialog is shown and no request starts.
		if (familyInfoDevices == null || familyInfoDevices.size() <=0) {
			return;
		}
		// One dialog serves every device; the first successful line result, or the failure of
		// every request, dismisses it.
		pendingRequests = familyInfoDevices.size();
		showProgress("加载中");
		for (FamilyInfoDevice mFamilyInfoDevice: familyInfoDevices){
			
			// A FriendInfo is built for each device, but only its friendId and name are passed on
			// to getElectricity.
			FriendInfo temp = new FriendInfo();
			temp.type = 4354;
			temp.name = mFamilyInfoDevice.devName;
			temp.nickname = mFamilyInfoDevice.devName;
			temp.friendId = mFamilyInfoDevice.devID;
			temp.brand = mFamilyInfoDevice.brand;
			temp.mood ="1101";
			temp.devStatusID = mFamilyInfoDevice.DevStatus;
			temp.bigType = mFamilyInfoDevice.bigType;
			temp.devType = mFamilyInfoDevice.devType;
			
			// 绘制近7天数据
			int startYear = Integer.parseInt(xValues.get(0).split("/")[0]) > Integer.parseInt(xValues.get(xValues.size() - 1).split("/")[0]) ? year - 1 : year;
			getElectricity(startYear + xValues.get(0).replace("/", ""), today, temp.friendId, temp.name);
		}
	}

	@Override
	public void onClickEvent(View view) {
		
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		}
	}

	/**
	 * 获取用电数据
	 */
	private void getElectricity(final String startDay, final String endDay, final String devid, final String devName){
		
		// Offline, each call dismisses the dialog and shows a toast, and sends no request and no
		// fail message.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			 dismissProgress();
			ToastUtil.showToast(softApplication,
					R.string.network_is_not_available);
			return;
		}

		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
					
				// Request body for the history power command; sender and userID both carry the
				// logged-in user's id.
				JSONObject jb = new JSONObject();
				jb.put("CMD", "D8A0");
				jb.put("devID", devid);
				jb.put("return", "historyPower");
				jb.put("start", startDay);
				jb.put("end", endDay);
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("userID", softApplication.getUserInfo().user_id);
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("IMGroup", "");
				
				// Blocking POST on the pool thread; results reach the views only through
				// mInterfaceHandler messages.
				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				
				// A null response, or a null historyPower, posts only a failure message for this device.
				if (response != null) {
					
					HistoryPowerParser historyPowerParser = new HistoryPowerParser();
					HistoryPowerResponse result = historyPowerParser.parse(response);
					
					if (result.historyPower != null) {
						
						// The line chart plots the history values over the same labels used for
						// the x axis.
						LineChartItem lineChartItem = new LineChartItem(devName, xValues, result.historyPower, LineChartSetting.colors[2], LineChartSetting.colors[1], softApplication);
						mInterfaceHandler.obtainMessage(HANDLE_SUCC_RESULT, lineChartItem).sendToTarget();
						
						// 绘制今日 昨天数据
						String w = result.socketOut_W;
						String y = result.socketOutY_W;
						// Yesterday's value: empty text becomes 0.00, and longer text is cut to
						// four characters, so 12.345 becomes 12.3.
						if (StringUtil.isNullOrEmpty(y)) {
							y = "0.00";
						} else {
							if (y.length() > 4) {
								y = y.substring(0, 4);
							}
						}
						ArrayList<String> xVals = new ArrayList<String>();
						xVals.add("昨日");
						xVals.add("今日");
						
						ArrayList<Float> yVals = new ArrayList<Float>();
						yVals.add(0.0f);
						yVals.add(Float.parseFloat(y));
						
						if (StringUtil.isNullOrEmpty(w)) {
							w = "0.00";
						}
						// Element 0 of this array feeds the up/down comparison, and element 1 is
						// plotted.
						float[] todayPowerByNow = CommonUtil.getTodayPowerByNow(w);
						
						// 昨日 电量比较：比昨日耗电【少、多】
						int powerUpOrDown = CommonUtil.getPowerUpOrDown(todayPowerByNow[0]+"", y);
						
						// Bar values end up in the order 0, yesterday, todayPowerByNow[1], then
						// today's raw w.
						yVals.add(todayPowerByNow[1]);
						// Like y, w falls back to "0.00" when empty; Float.parseFloat still throws
						// on non-numeric text.
						yVals.add(Float.parseFloat(w));
						
						BarChartItem barChartItem = new BarChartItem(devName, xVals, yVals, powerUpOrDown, softApplication);
						mInterfaceHandler.obtainMessage(HANDLE_SUCC_BAR_RESULT, barChartItem).sendToTarget();
						// Returning here skips the failure message, so a success never changes
						// pendingRequests.
						return;
					}
					
				}
				mInterfaceHandler.obtainMessage(HANDLE_FAIL_RESULT).sendToTarget();
			}
		});
	}
	
	private class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			
			// Messages are handled only when canGoNext() allows; otherwise nothing happens.
			if (this.canGoNext()) {
				super.handleMessage(msg);

				switch (msg.what) {
				case HANDLE_SUCC_RESULT:
					
					// Any line result dismisses the dialog, even while other devices are still
					// loading.
					dismissProgress();
					
					// The first line result also creates the combined multi-line item, so every
					// later device's history is added to that same chart.
					if (used7Adapter.getCount() == 0) {
						
						MultiLineChartItem multiLineChartItem = new MultiLineChartItem(xValues, softApplication);
						used7Adapter.addMultiItem(multiLineChartItem);
					}
					
					LineChartItem mLineChartItem = (LineChartItem) msg.obj;
					
					MultiLineChartItem multiItem = (MultiLineChartItem) used7Adapter.getMultiItem();
					
					if (multiItem != null) {
						
						multiItem.addData(mLineChartItem.getHistoryPower());
					}

					used7Adapter.addItem(mLineChartItem);
					break;
					
				case HANDLE_FAIL_RESULT:
					
					// Counts down from the device count; the dialog closes once as many failures
					// have arrived as there were requests.
					if (--pendingRequests <= 0) {
						dismissProgress();
					}
					break;
					
				case HANDLE_SUCC_BAR_RESULT:
					
					// Bar items are only appended; they neither dismiss the dialog nor change
					// pendingRequests.
					predictAdapter.addItem((BarChartItem)msg.obj);
					break;
				}
			}

		}

	}
}
