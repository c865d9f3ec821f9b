/*
 * Shows power statistics for one device and lets the user change its overload threshold. On setup
 * it requests a history range that covers the x-axis day labels up to today. The response fills
 * the history chart, today's and yesterday's usage with a percent change, and the threshold label.
 * After the first result that carries history, a 5-second timer polls live power into a second
 * chart. Each request runs on a fresh thread pool, and its result comes back as a message to
 * SubInterfaceHandler, which updates the views. onResume reports scene "power" and onDestroy
 * reports "run" after stopping the timer.
 */
package com.galdarix.uhome.ukong.chat.activity2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.parser.HistoryPowerParser;
import com.galdarix.uhome.ukong.chat.response.HistoryPowerResponse;
import com.galdarix.uhome.ukong.chat.util.LineChartSetting;
import com.galdarix.uhome.ukong.chat.view.HistoryShowPowerView;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.activity.SubDeviceStatuesActivity;
import com.galdarix.uhome.ukong.framework.bean.SubBaseResponse;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.framework.parser.SubBaseParser;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/*-
 * 历史电量统计显示
 */
public class HistoryPowerDisplayActivity extends SubDeviceStatuesActivity  {

	/**
	 * Device id taken from the "fid" intent extra; it is sent as devID in history, threshold and
	 * live-power requests.
	 */
	private String fid;
	/**
	 * Looked up by fid; sendScence reads its friendId and isHW reads its big type.
	 */
	private FriendInfo friendInfo;
	
	private LineChart mChart;
	private LineChartSetting mChartSetting;

	private LineChart mChartPower;
	private LineChartSetting mChartSettingPower;

	/**
	 * 用量
	 */
	private TextView tv_used;
	/**
	 * 现在
	 */
	private TextView tv_now;

	/**
	 * 阀值
	 */
	private TextView tv_threhold;
	
	/**
	 * 昨日
	 */
	private HistoryShowPowerView hsp_yestday;
	/**
	 * 今日
	 */
	private HistoryShowPowerView hsp_today;
	/**
	 * 上涨或下降
	 */
	private TextView tv_up_down;
	/**
	 * 下降或上涨
	 */
	private TextView tv_down_up;

	/**
	 * lastUptime and uptimeCount count how many polls in a row returned the same upTime; addPower
	 * uses the count to choose the zero flag for the live chart.
	 */
	private String lastUptime = "";
	private int uptimeCount = 0;
	
	/**
	 * The three message codes must stay distinct, because SubInterfaceHandler switches on them.
	 */
	private static final int HANDLE_SUCC_USER_POWER = 8211;
	private static final int HANDLE_SUCC_RESET = 8210;
	private static final int HANDLE_SUCC_RESULT = 8449;
	
	/**
	 * Gate for live-power polls: it is set before a request and cleared only on an empty response
	 * or when HANDLE_SUCC_USER_POWER is handled, so timer ticks during an open request send
	 * nothing.
	 */
	private boolean isRequesting = false;

	/**
	 * In milliseconds; used both as the first delay and as the repeat period.
	 */
	private static final int TASK_PERIOD = 5000;
	/**
	 * timer and timerTask are both null while no polling runs; startTimeTask and stopTimeTask keep
	 * them set or cleared together.
	 */
	private Timer timer;
	private TimerTask timerTask;
	
	/**
	 * 过载保护数据初始化
	 */
	private String currentThreHold = "";
	/**
	 * Preselected row of the threshold dialog, set by getShow.
	 */
	private int currentThreHoldIndex = 0;
	/**
	 * 过载保护阀值可选项
	 */
	private String[] currentItems;
	/**
	 * 曲线图上显示几个值
	 */
	public static final int POWER_NUM = 9;
	/**
	 * 曲线图上点集合
	 */
	private List<Float> yValuePower;
	/**
	 * 坐标轴上坐标值(X轴)
	 */
	private ArrayList<String> xValues;
	/**
	 * 曲线图X轴显示值
	 */
	private ArrayList<String> xValuesPower;

	/**
	 * Captured once at creation; dealLogicAfterInitView uses year to build the history start
	 * string and today as the end.
	 */
	private int year;
	private String today;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_history_display);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// The handler is created here, before any request can post to it.
		fid = getIntent().getStringExtra("fid");
		friendInfo = appDataBaseHelper.getFriendInfoById(db, softApplication.getOpenFireUid(), fid);
		xValues = CommonUtil.initXSevenDay();
		year = CommonUtil.getYear();
		today = CommonUtil.getToday();
		mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		tv_used = (TextView) findViewById(R.id.tv_used);
		tv_now = (TextView) findViewById(R.id.tv_now);
		mChart = (LineChart) findViewById(R.id.chart1);
		mChartPower = (LineChart) findViewById(R.id.chart_power);
		tv_threhold = (TextView) findViewById(R.id.tv_threhold);
		hsp_today = (HistoryShowPowerView) findViewById(R.id.hsp_today);
		hsp_yestday = (HistoryShowPowerView) findViewById(R.id.hsp_yestday);
		tv_up_down = (TextView) findViewById(R.id.tv_up_down);
		tv_down_up = (TextView) findViewById(R.id.tv_down_up);
	}

	@Override
	public void dealLogicAfterInitView() {
		tv_threhold.setOnClickListener(this);
		
		//历史电量统计设置
		mChartSetting = new LineChartSetting(softApplication, mChart);
		mChartSetting.initShowStyle("0.00");
		mChartSetting.setDefaultData(xValues, LineChartSetting.colors[2], LineChartSetting.colors[1]);
		
		//实时功率曲线图显示设置
		yValuePower = new ArrayList<Float>();
		xValuesPower = new ArrayList<String>();
		// Fills POWER_NUM blank labels so the live chart has 9 x slots with no visible text.
		for (int i = 0; i < POWER_NUM; i++) {
			xValuesPower.add("");
		}
		mChartSettingPower = new LineChartSetting(softApplication, mChartPower);
		mChartSettingPower.initShowStyle("0.0");
		// The live chart starts with null y data until addPower supplies points.
		mChartSettingPower.setData(xValuesPower, null, LineChartSetting.colors[0], LineChartSetting.colors[1], false);
		
		//获取历史电量统计
		int startYear = Integer.parseInt(xValues.get(0).split("/")[0])
				> Integer.parseInt(xValues.get(xValues.size() - 1).split("/")[0]) ? year - 1 : year;
		// Start year: if the first label's leading number is larger than the last label's (say 12
		// against 1), the labels cross into a new year and the previous year is used. The start
		// string is that year followed by the first label with "/" removed.
		getElectricity(startYear + xValues.get(0).replace("/", ""), today);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.tv_common_back:
				finish();
				break;
			case R.id.tv_threhold:
				showThreholdDialog();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendScence("power");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped before the scene report, so no live poll starts after leaving.
		stopTimeTask();
		sendScence("run");
	}
	
	/**
	 * 弹出过载保护阀值dialog
	 */
	private void showThreholdDialog() {
		// The dialog appears only after a history result has built currentItems, and only when
		// there is more than one option to choose from.
		if (currentItems!=null&&currentItems.length!=1) {
			android.app.AlertDialog mAlertDialog = new AlertDialog.Builder(this).setTitle("选择阀值")
					.setSingleChoiceItems(currentItems, currentThreHoldIndex, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen text, still ending in "瓦", goes to setThrehold; the
							// dialog closes at once, before the save result arrives.
							setThrehold(currentItems[which]);
							dialog.dismiss();
						}
					}).setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();

			mAlertDialog.show();
		}
	}
	
	/**
	 * 获取历史耗电量统计
	 */
	private void getElectricity(final String startDay, final String endDay) {
		// When offline, a toast is shown and no request is made.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}

		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				showProgress("获取电量,请等待···");

				com.alibaba.fastjson.JSONObject jb = new com.alibaba.fastjson.JSONObject();
				jb.put("CMD", "D8A0");
				jb.put("devID", fid);
				jb.put("return", "historyPower");
				jb.put("start", startDay);
				jb.put("end", endDay);
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("userID", softApplication.getUserInfo().user_id);
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("IMGroup", "");

				// A null response is reported as a timeout. Otherwise the raw text is handed to
				// the handler, which parses it and updates the views.
				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				dismissProgress();
				if (response == null) {
					showToastHandle("请求超时");
				} else {
					mInterfaceHandler.obtainMessage(HANDLE_SUCC_RESULT, response).sendToTarget();
				}
			}
		});

	}
	
	/**
	 * 保存阀值
	 */
	private void setThrehold(final String value) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
			return;
		}

		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				showProgress("保存数据,请等待···");
				
				com.alibaba.fastjson.JSONObject jb = new com.alibaba.fastjson.JSONObject();
				jb.put("CMD", "AIA0");
				jb.put("devID", fid);
				jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
				jb.put("userID", softApplication.getUserInfo().user_id);
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("IMGroup", "");
				// The unit is stripped, so "2000瓦" is sent as "2000".
				jb.put("threshold", value.replace("瓦", ""));

				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				dismissProgress();
				if (response == null) {
					showToastHandle("请求超时");
				} else {
					SubBaseParser subBaseParser = new SubBaseParser();
					SubBaseResponse subBaseResponse = (SubBaseResponse) subBaseParser.parse(response);
					// Only an RTN of "AIB0" counts as saved. currentThreHold is set here on the
					// worker thread, and HANDLE_SUCC_RESET then maps it back to a display item.
					if ("AIB0".equals(subBaseResponse.RTN)) {
						currentThreHold = value.replace("瓦", "");
						mInterfaceHandler.obtainMessage(HANDLE_SUCC_RESET).sendToTarget();
					} else {
						showToastHandle("修改失败");
					}
				}
			}
		});
	}
	
	/**
	 * 进入界面之后 设置场景
	 * @param scence 当前场景
	 */
	private void sendScence(final String scence) {
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				SoftApplication softApplication = (SoftApplication) getApplicationContext();
				final String uid = SharedPrefHelper.getInstance().getUserId();
				com.alibaba.fastjson.JSONObject jb = new com.alibaba.fastjson.JSONObject();
				jb.put("CMD", "A8A0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", uid);
				jb.put("IMGroup","");
				jb.put("lng","0.0");
				jb.put("lat","0.0");
				jb.put("city","");
				jb.put("area","");
				jb.put("scene",scence);

				// devID here comes from friendInfo.friendId, not from fid.
				jb.put("devID",friendInfo.friendId);
				String response = HttpRequestUtil.requestPost(jb.toJSONString());
				// Only an empty response is reported; otherwise the RTN is read.
				if (StringUtil.isNullOrEmpty(response)) {
					showToastHandle("网络异常,请检查网络后重新进入");
				} else {
					JSONObject jo = JSONObject.parseObject(response);
					String RTN = jo.getString("RTN");
					if ("A8B0".equals(RTN)) {

					}
				}

			}
		});
	}
	
	/**
	 * 每5s轮询，刷新实时功率
	 */
	private void getUserPowerInfo() {
		// Runs on the Timer thread, so the offline notice goes through showToastHandle.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToastHandle(R.string.network_is_not_available);
		} else {
			if (!isRequesting) {//此参数是控制http请求阀门，防止http重复多次请求
				isRequesting = true;
				Executors.newCachedThreadPool().execute(new Runnable() {

					@Override
					public void run() {
						JSONObject jb = new JSONObject();
						jb.put("CMD", "D8A0");
						jb.put("wifiMAC", softApplication.getWifimac());
						jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
						jb.put("IMGroup", "");
						jb.put("devID", fid);
						jb.put("return", "power");
						String response = HttpRequestUtil.requestPost(jb.toJSONString());
						
						if (StringUtil.isNullOrEmpty(response)) {
							isRequesting = false;
						} else {
							// On success isRequesting stays true until the handler clears it.
							mInterfaceHandler.obtainMessage(HANDLE_SUCC_USER_POWER, response).sendToTarget();
						}
					}
				});
			}

		}

	}
	
	/**
	 * 设置textview两个字体大小
	 * @param textView 
	 * @param strString 
	 * @param firstIndex 第一个和第二个文字大小的开始
	 * @param secondIndex 第二个和第三个文字大小的开始
	 */
	private void initTextViewShow(TextView textView, String strString, int firstIndex, int secondIndex, int color) {
		// Three spans are applied: 14dp for [0, firstIndex), 18dp plus the given color for
		// [firstIndex, secondIndex), and 14dp for [secondIndex, end). With "过载保护\n" firstIndex is
		// 5, and since secondIndex is the full length the last span is empty.
		SpannableStringBuilder style = new SpannableStringBuilder(strString);
		AbsoluteSizeSpan fontSizeSpan1 = new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 14));
		style.setSpan(fontSizeSpan1, 0, firstIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan fontSizeSpan2 = new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 18));
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		style.setSpan(fontSizeSpan2, firstIndex, secondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(span, firstIndex, secondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan fontSizeSpan3 = new AbsoluteSizeSpan(DensityUtil.dip2px(getApplicationContext(), 14));
		style.setSpan(fontSizeSpan3, secondIndex, strString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(style);
	}
	
	/**
	 * 设备大类不是"KG"时返回true
	 * 
	 * @return
	 */
	public boolean isHW() {
		// A null friendInfo gives false.
		if (friendInfo != null && !"KG".equals(friendInfo.getBigtype())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据阀值找到对应的显示项，并记录其下标；找不到时取最后一项
	 * 
	 * @return
	 */
	public  String getShow(String s) {
		// An empty value falls back to "2500". currentItems must already be set, which happens
		// only after a history result. The value is compared with each item minus "瓦"; with no
		// match, both the index and the result fall to the last item.
		if (StringUtil.isNullOrEmpty(s)) {
			s = "2500";
		}
		currentThreHoldIndex = currentItems.length - 1;
		for (int i = 0; i < currentItems.length; i++) {
			if (s.equals(currentItems[i].replace("瓦", ""))) {
				currentThreHoldIndex = i;
				return currentItems[i];
			}
		}
		return currentItems[currentThreHoldIndex];

	}
	
	private void startTimeTask() {
		// Creating the timer only when none exists keeps repeated history results from stacking
		// timers. The task runs at a fixed rate on the Timer's own thread, first after 5000 ms.
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					getUserPowerInfo();
				}
			};
			timer = new Timer();
			timer.scheduleAtFixedRate(timerTask, TASK_PERIOD, TASK_PERIOD);
		}
	}

	private void stopTimeTask() {
		// Both references are cleared, so startTimeTask can create a new timer later.
		if (timer != null) {
			timerTask.cancel();
			timerTask = null;
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void refreshDeviceInfo(int what,  String...p) {
		switch (what) {
			case 4354://控制设备状态回调
				// For code 4354, p needs at least four entries, and slevel must parse as a float
				// when the status is "A005".
				String swstatus = p[2];
				String slevel = p[3];
				if ("A005".equals(swstatus)) {
					if (Float.parseFloat(slevel) > 0) {

					}
				}
				break;

			default:
				break;
		}

	}
	private class SubInterfaceHandler extends BaseActivity.InterfaceHandler {
		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// A message is handled only when canGoNext returns true, and the base handler sees it
			// first.
			if (canGoNext()) {
				super.handleMessage(msg);
				switch (msg.what) {
					case HANDLE_SUCC_RESULT://历史电量统计结果
						String response = (String) msg.obj;
						HistoryPowerParser historyPowerParser = new HistoryPowerParser();
						HistoryPowerResponse result = historyPowerParser.parse(response);
						// Without historyPower nothing is updated and polling is not started.
						if (result.historyPower!=null) {
							mChartSetting.setData(xValues, result.historyPower, LineChartSetting.colors[2], LineChartSetting.colors[1]);

							String w = result.socketOut_W;
							String p = result.socketOut_P;
							// The history response also supplies the first live-power point.
							addPower(p, result.upTime);

							// The current threshold and the maximum both default to "2500"; the
							// maximum is parsed as an int to build the dialog options.
							currentThreHold = StringUtil.isNullOrEmpty(result.threhold) ? "2500" : result.threhold;
							if (StringUtil.isNullOrEmpty(result.maxThreshold)) {//过载保护，最高阀值
								result.maxThreshold = "2500";
							}
							int maxThreshold = Integer.parseInt(result.maxThreshold);
							currentItems = CommonUtil.getShowItems(maxThreshold);
							DecimalFormat df = new DecimalFormat("0.00");
							tv_used.setText(df.format(Float.parseFloat(w))); // 用量
							tv_now.setText(df.format(Float.parseFloat(result.socketOutY_W))); //现在

							// Element 0 drives the today view and element 1 the yesterday view.
							float[] float2 = CommonUtil.getPowerShowProgress(w, result.socketOutY_W);
							hsp_today.setProgress(float2[0]);
							hsp_yestday.setProgress(float2[1]);

							// The comparison uses the values formatted to two decimals. A positive
							// result shows tv_down_up; a negative one shows tv_up_down with the
							// absolute value, so -12 shows "12%". A result of 0 or -1 leaves both
							// views as they were.
							int powerUpOrDown = CommonUtil.getPowerUpOrDown(df.format(Float.parseFloat(w)), df.format(Float.parseFloat(result.socketOutY_W)));
							if (powerUpOrDown != -1) {
								if (powerUpOrDown > 0) {
									tv_down_up.setText(powerUpOrDown + "%");
									tv_down_up.setVisibility(View.VISIBLE);
									tv_up_down.setVisibility(View.GONE);
								} else if (powerUpOrDown < 0) {
									tv_up_down.setText(Math.abs(powerUpOrDown) + "%");
									tv_down_up.setVisibility(View.GONE);
									tv_up_down.setVisibility(View.VISIBLE);
								}

							}

							// currentThreHold now holds the display text with "瓦", and
							// currentThreHoldIndex points at it for the dialog.
							currentThreHold = getShow(currentThreHold);
							initTextViewShow(tv_threhold, "过载保护\n" + currentThreHold, "过载保护\n".length(), ("过载保护\n" + currentThreHold).length(), Color.WHITE);
							threholdAnimation();

							// Polling starts only here, after a result that carries history.
							startTimeTask();
						}


						break;
					case HANDLE_SUCC_USER_POWER://实时功率
						// The gate is cleared before parsing, so the next tick may send a request.
						isRequesting = false;
						String resultUserPower = (String) msg.obj;
						HistoryPowerParser historyPowerParser1 = new HistoryPowerParser();
						HistoryPowerResponse result1 = historyPowerParser1.parse(resultUserPower);
						String p = result1.socketOut_P;
						addPower(p, result1.upTime);
						break;
					case HANDLE_SUCC_RESET:
						currentThreHold = getShow(currentThreHold);
						threholdAnimation();
						initTextViewShow(tv_threhold, "过载保护\n" + currentThreHold, "过载保护\n".length(), ("过载保护\n" + currentThreHold).length(), Color.WHITE);
						break;
				}
			}
		}

		/**
		 * Keeps a sliding window of POWER_NUM points: a 10th value drops the oldest, leaving 9. An
		 * empty p counts as 0.0. A non-empty upTime equal to the last one raises the count; a new
		 * one resets it to 0, and an empty one leaves it unchanged. After the first "t" has been
		 * seen, three more polls with "t" bring the count to 3, which is above 2, so zero turns
		 * false.
		 */
		private void addPower(String p, String uptime) {
			p = StringUtil.isNullOrEmpty(p) ? "0.0" : p;
			yValuePower.add(Float.parseFloat(p));
			if (yValuePower.size() > POWER_NUM) {
				yValuePower.remove(0);
			}
			boolean zero = true;
			if (StringUtil.isNotNull(uptime)) {
				if (lastUptime.equals(uptime)) {
					uptimeCount++;
				} else {
					lastUptime = uptime;
					uptimeCount = 0;
				}
			}
			if (uptimeCount > 2) {
				zero = false;
			}
			mChartSettingPower.addEntry(yValuePower, zero);
		}

		private void threholdAnimation() {
			// The threshold label grows vertically from zero to full height over 1000 ms each time
			// it is refreshed.
			ObjectAnimator animator = ObjectAnimator.ofFloat(tv_threhold, "scaleY", 0, 1);
			animator.setDuration(1000);
			animator.start();
		}
	}
}
