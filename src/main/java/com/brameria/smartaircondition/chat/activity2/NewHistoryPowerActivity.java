/*
 * Shows power statistics for the device whose id arrives as the "fid" intent extra. On startup one
 * Volley request fetches history from the first of seven day labels through today. A successful
 * reply fills two text values and two progress bars, adds a point to the line chart and starts a 5
 * second timer. Each timer tick polls the current power on a worker thread and passes the reply
 * through the handler to the same chart. State shared across these steps: a rolling list of at
 * most nine readings, a counter of repeated upTime values, and the isRequesting flag between the
 * poll thread and the handler.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.parser.HistoryPowerParser;
import com.brameria.smartaircondition.chat.response.HistoryPowerResponse;
import com.brameria.smartaircondition.chat.util.LineChartSetting;
import com.brameria.smartaircondition.chat.view.PowerProgressView;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.network.JsonObjectRequest;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class NewHistoryPowerActivity extends BaseActivity {

	private String fid;
	private FriendInfo friendInfo;
	@Bind(R.id.tv_title_t)
	TextView tvTitleT;
	@Bind(R.id.tv_title_y)
	TextView tvTitleY;
	@Bind(R.id.tv_used)
	TextView tvUsed;
	@Bind(R.id.tv_now)
	TextView tvNow;
	@Bind(R.id.progress_t)
	PowerProgressView progressT;
	@Bind(R.id.progress_y)
	PowerProgressView progressY;
	@Bind(R.id.chart_power)
	LineChart mChartPower;
	private LineChartSetting mChartSettingPower;
	private ArrayList<String> xValues;
	private ArrayList<String> xValuesPower;
	/**
	 * Rolling window of readings, capped at nine in addPower; the whole list goes to the chart on
	 * each addition.
	 */
	private List<Float> yValuePower;

	private int year;
	private String today;

	private static final int HANDLE_SUCC_USER_POWER = 0x2013;
	/**
	 * Set before a poll thread starts and cleared on an empty reply or when the handler processes
	 * the reply; while it is set, timer ticks skip polling.
	 */
	private boolean isRequesting;
	private Timer timer;
	private TimerTask timerTask;
	private HistoryPowerParser historyPowerParser;
	private static final int TASK_PERIOD = 5000;

	/**
	 * Tag under which Volley requests are queued, so onDestroy can cancel them all.
	 */
	private String requestTag = NewHistoryPowerActivity.class
			.getSimpleName();
	/**
	 * Number of blank x labels, which equals the nine-reading cap used in addPower.
	 */
	public static final int POWER_NUM = 9;
	/**
	 * Together with uptimeCount, tracks how many consecutive readings carried the same non-blank
	 * upTime.
	 */
	private String lastUptime = "";
	private int uptimeCount = 0;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_history_display_new);
		ButterKnife.bind(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		fid = getIntent().getStringExtra("fid");
		friendInfo = appDataBaseHelper.getFriendInfoById(db,
				softApplication.getOpenFireUid(), fid);
		xValues = CommonUtil.initXSevenDay();
		year = CommonUtil.getYear();
		today = CommonUtil.getToday();
		// Must be created here because getUserPowerInfo posts its replies to mInterfaceHandler.
		mInterfaceHandler = new SubInterfaceHandler(NewHistoryPowerActivity.this);
	}

	@Override
	public void initView() {
		setTitle("电量统计");
	}

	@Override
	public void dealLogicAfterInitView() {
		yValuePower = new ArrayList<Float>();
		xValuesPower = new ArrayList<String>();
		// Nine empty labels give the chart one x slot per reading in the window.
		for (int i = 0; i < POWER_NUM; i++) {
			xValuesPower.add("");
		}
		progressY.showStyle(4354);
		historyPowerParser = new HistoryPowerParser();
		mChartSettingPower = new LineChartSetting(softApplication, mChartPower);
		mChartSettingPower.initShowStyle("0.0");
		mChartSettingPower.setData(xValuesPower, null,
				LineChartSetting.colors[0], LineChartSetting.colors[1], false);
		// Requests history from the first of the seven day labels, with slashes removed and the
		// year prefixed (last year's when the seven days cross New Year), through today.
		int startYear = Integer.parseInt(xValues.get(0).split("/")[0])
				> Integer.parseInt(xValues.get(xValues.size() - 1).split("/")[0]) ? year - 1 : year;
		getElectricity(startYear + xValues.get(0).replace("/", ""), today);
	}

	@Override
	public void onClickEvent(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posts scene "power" on every resume; onDestroy posts "run".
		sendScence("power");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped first so no new poll starts; queued Volley requests are then
		// cancelled by tag.
		stopTimeTask();
		sendScence("run");
		VolleyHelper.cancelAllRequests(softApplication, requestTag);
	}

	private void sendScence(final String scence) {
		// The HTTP post blocks, so it runs on a pool thread rather than the main thread.
		Executors.newCachedThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				SoftApplication softApplication = (SoftApplication) getApplicationContext();
				String uid = SharedPrefHelper.getInstance().getUserId();
				JSONObject jb = new JSONObject();
				jb.put("CMD", "A8A0");
				jb.put("wifiMAC", softApplication.getWifimac());
				jb.put("sender", uid);
				jb.put("IMGroup", "");
				jb.put("lng", "0.0");
				jb.put("lat", "0.0");
				jb.put("city", "");
				jb.put("area", "");
				jb.put("scene", scence);
				// friendInfo must have been loaded in dealLogicBeforeInitView, or this line throws
				// on the worker thread.
				jb.put("devID", friendInfo.friendId);
				String requestPost = HttpRequestUtil.requestPost(jb
						.toJSONString());
				// An empty reply only shows a toast through the handler; nothing else happens.
				if (StringUtil.isNullOrEmpty(requestPost)) {
					showToastHandle("网络异常,请检查网络后重新进入");
					return;
				} else {
					JSONObject jsonObject = JSONObject.parseObject(requestPost);
					String rtn = jsonObject.getString("RTN");
					if ("A8B0".equals(rtn)) {

					}

				}
			}
		});
	}

	@OnClick(R.id.tv_common_back)
	public void turnToBack() {
		finish();
	}

	private void addPower(String p, String upTime) {
		// A null or empty reading is recorded as 0.0.
		p = StringUtil.isNullOrEmpty(p) ? "0.0" : p;
		yValuePower.add(Float.parseFloat(p));
		// When a tenth reading is added, the size becomes 10 and index 0 is removed, leaving nine.
		if (yValuePower.size() > 9) {
			yValuePower.remove(0);
		}
		boolean append = true;
		// A blank upTime leaves the counter unchanged. Example with upTime "A" four times in a
		// row: "A" differs from the initial "", so count is 0, then 1, then 2, then 3. From the
		// fourth reading on, addEntry gets append false.
		if (StringUtil.isNotNull(upTime)) {
			if (lastUptime.equals(upTime)) {
				uptimeCount++;
			} else {
				lastUptime = upTime;
				uptimeCount = 0;
			}
		}
		if (uptimeCount > 2) {
			append = false;
		}
		mChartSettingPower.addEntry(yValuePower, append);
	}

	/**
	 * With no network it only shows a toast, so polling is never started.
	 */
	private void getElectricity(String startDay, String endDay) {
		// 检查网络是否可用
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(softApplication, R.string.network_is_not_available);
		} else {
			JSONObject jb = CommonUtil.getCommonRequest("D8A0",
					sharedp.getUserId(), fid);
			jb.put("return", "historyPower");
			jb.put("start", startDay);
			jb.put("end", endDay);
			String body = jb.toJSONString();
			String url = CommonUtil.getServerAddr();
			Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					HistoryPowerParser historyPowerParser = new HistoryPowerParser();
					HistoryPowerResponse mHistoryPowerResponse = historyPowerParser
							.parse(response.toJSONString());
					// Without historyPower in the reply, no view is updated and no timer starts.
					if (mHistoryPowerResponse.historyPower != null) {
						// socketOut_W and lastDay must both be numeric strings, or the parsing
						// below throws. Each is formatted to two decimals, and the values shown
						// are those strings.
						String t_d = mHistoryPowerResponse.socketOut_W;
						String y_d = String.format(Locale.CHINA, "%.2f",
								Float.valueOf(mHistoryPowerResponse.lastDay));
						t_d = String.format(Locale.CHINA, "%.2f",
								Float.parseFloat(t_d));
						y_d = String.format(Locale.CHINA, "%.2f",
								Float.parseFloat(y_d));
						tvUsed.setText(t_d);
						tvNow.setText(y_d);
						// Element 0 drives progressT and element 1 drives progressY.
						float[] powerShowProgress = CommonUtil
								.getPowerShowProgress(t_d, y_d);
						progressT.setProgress(powerShowProgress[0]);
						progressY.setProgress(powerShowProgress[1]);
						addPower(mHistoryPowerResponse.socketOut_P,
								mHistoryPowerResponse.upTime);
						// Safe to call on every success, because startTimeTask creates a timer
						// only when none exists.
						startTimeTask();
					}

				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Any Volley error, not only a timeout, shows this message.
					showToastHandle("请求超时");
				}
			};
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
					body, response, errorListener);
			VolleyHelper.addRequest(softApplication, jsonObjectRequest,
					requestTag);
		}
	}

	/**
	 * The first tick runs 5000 ms after start, then one every 5000 ms, on the Timer's own thread.
	 */
	private void startTimeTask() {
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
		if (timer != null) {
			// timer and timerTask are set and cleared together, so timerTask is non-null whenever
			// timer is.
			timerTask.cancel();
			timerTask = null;
			timer.cancel();
			timer = null;
		}
	}

	// 获取用户实时电量功率
	private void getUserPowerInfo() {
		// 检查网络是否可用
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			// Runs on the Timer thread, so the toast goes through showToastHandle.
			showToastHandle(R.string.network_is_not_available);
		} else {
			// A tick is dropped while the previous poll has not finished.
			if (!isRequesting) {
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
						String response = HttpRequestUtil.requestPost(jb
								.toJSONString());
						// Clearing the flag lets the next tick retry; a non-empty reply is posted
						// as a raw string, and the handler clears the flag on the main thread.
						if (StringUtil.isNullOrEmpty(response)) {
							isRequesting = false;
						} else {
							Message msg = mInterfaceHandler
									.obtainMessage(HANDLE_SUCC_USER_POWER);
							msg.obj = response;
							msg.sendToTarget();
						}
					}
				});
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (canGoNext()) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HANDLE_SUCC_USER_POWER:
					isRequesting = false;
					String resultUserPower = (String) msg.obj;
					// Runs on the handler's thread and reuses the parser field; getElectricity
					// makes its own parser.
					HistoryPowerResponse mHistoryPowerResponse = historyPowerParser
							.parse(resultUserPower);
					String p = mHistoryPowerResponse.socketOut_P;
					addPower(p, mHistoryPowerResponse.upTime);
					break;
				}
			}
		}
	}
}
