/*
 * Screen for creating or editing a timed open/close schedule for the current device.
 * dealLogicBeforeInitView reads the edit extras and device type, initView binds the views and
 * fills default start/end times, and dealLogicAfterInitView fills the mode fields from the
 * device's last stored command or from the edit extras. Picker and list dialogs post their results
 * to mHandler, which updates both the labels and the code_* fields. The done button then reads
 * startTime, endTime and those fields and passes them to saveChatDeviceTiming.
 * dealLogicAfterInitView uses views bound in initView and extras read in dealLogicBeforeInitView,
 * so it must run after both.
 */
package com.galdarix.uhome.ukong.chat.activity2;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.aircmd.AirCmdBuilder;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.DialogUtil;
import com.galdarix.uhome.ukong.util.SimpleUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.widget.NoticeDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 定时设置页面 */
@SuppressLint("SimpleDateFormat")
public class TimingActivity extends BaseActivity {

	/**
	 * Message what for the start-time picker result; it must differ from the 3001-3005 values so
	 * the handler switch can tell the results apart.
	 */
	protected static final int GETTIME = 3000;

	/** 保存定时操作时，其他信息需依赖于本地数据库 */
	private String	t_id;
	/**
	 * On save the code pieces are concatenated as "1"+mode+temperature+speed+direction; with these
	 * defaults the command is "1"+"0"+"08"+"0"+"0" = "100800", six characters.
	 */
	private String	code, code_mode = "0", code_temperature = "08", code_windspeed = "0", code_winddirection = "0";

	/**
	 * Filled only when jumppage_updata is "2"; otherwise they stay null and the edit branches
	 * below are skipped.
	 */
	private String	jumppage_updata, t_id_update, time1_update, time2_update, code_update, mode_update, tem_update,
			wind_speed_update, wind_direction_update;

	/**
	 * On the done button only "1" and "2" reach a save; any other value leaves the click without
	 * effect.
	 */
	private String	devicetype_jump				= "";	// 设备类型(1:空气净化器;2:空调)

	/**
	 * Plain "HH:mm" text without the day prefix shown in the label; the save step compares it with
	 * endTime and stores it.
	 */
	private String	startTime					= "";

	private String	endTime						= "";

	/** 更新控件的flag值 */
	private static final int	GETTYPEMODE		= 3001,
			GETTEMPER = 3002,
			GETWINDSPEED = 3003,
			GETWINDDIRECTION = 3004,
			GETSUSTAIN = 3005;

	/**
	 * Label text is read back on save and used by getIndexFromList to preselect dialog items, so
	 * it should match entries of the AirCmdBuilder string lists.
	 */
	private TextView timingxml_time_tv, timingxml_sustain_tv, timingxml_mode_tv, timingxml_temperature_tv,
			timingxml_windspeed_tv, timingxml_winddirection_tv;

	private TextView						tv_notice;
	/**
	 * Created on the first tap of tv_notice and reused afterwards.
	 */
	private NoticeDialog					noticeDialog;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.timingxml);
	}

	@Override
	public void dealLogicBeforeInitView() {

		/**
		 * 编辑状态传递页面
		 */
		jumppage_updata = getIntent().getStringExtra("jumppage_updata");
		// "2" marks edit mode; only then are the stored schedule values copied from the extras.
		if ("2".equals(jumppage_updata)) {
			Bundle ex = getIntent().getExtras();
			t_id_update = ex.getString("t_id");
			time1_update = ex.getString("time1");
			time2_update = ex.getString("time2");
			code_update = ex.getString("code");
			mode_update = ex.getString("mode");
			tem_update = ex.getString("tem");
			wind_direction_update = ex.getString("wind_direction");
			wind_speed_update = ex.getString("wind_speed");
		}

		// The device type comes from application-wide state, not from the intent.
		devicetype_jump = softApplication.getDevicetype_jump();
	}

	/**
	 * 初始化页面
	 */
	@Override
	public void initView() {
		TextView tv_title = (TextView) findViewById(R.id.main_title_title);
		tv_title.setText("定时设置");

		TextView main_title_next_tv = (TextView) findViewById(R.id.main_title_next_tv);
		main_title_next_tv.setText("完成");
		main_title_next_tv.setPadding(20, 10, 20, 10);
		main_title_next_tv.setBackgroundResource(R.color.text_color_blue);
		main_title_next_tv.setVisibility(View.VISIBLE);

		findViewById(R.id.main_title_back_linear).setOnClickListener(this); // 左边键
		findViewById(R.id.main_title_back_linear3).setOnClickListener(this);// 完成键
		findViewById(R.id.timingxml_time_linear).setOnClickListener(this); // 打开时间
		findViewById(R.id.timingxml_sustain_linear).setOnClickListener(this); // 关闭
		findViewById(R.id.timingxml_mode_linear).setOnClickListener(this); // 设置模式
		findViewById(R.id.timingxml_temperature_linear).setOnClickListener(this); // 设置温度
		findViewById(R.id.timingxml_windspeed_linear).setOnClickListener(this); // 设置风量
		findViewById(R.id.timingxml_winddirection_linear).setOnClickListener(this); // 设置风向

		// INVISIBLE keeps the layout space while hiding the mode, temperature and wind rows for
		// type "1".
		if ("1".equals(devicetype_jump)) {
			findViewById(R.id.timing_linear).setVisibility(View.INVISIBLE);
		}

		timingxml_time_tv = (TextView) findViewById(R.id.timingxml_time_tv);
		timingxml_mode_tv = (TextView) findViewById(R.id.timingxml_mode_tv);
		timingxml_temperature_tv = (TextView) findViewById(R.id.timingxml_temperature_tv);
		timingxml_windspeed_tv = (TextView) findViewById(R.id.timingxml_windspeed_tv);
		timingxml_winddirection_tv = (TextView) findViewById(R.id.timingxml_winddirection_tv);
		timingxml_sustain_tv = (TextView) findViewById(R.id.timingxml_sustain_tv);

		/** 1默认时间点,以当前系统的时分为准 */
		Calendar instance = Calendar.getInstance();
		// The default start is the current hour and minute.
		int i = instance.get(Calendar.MINUTE);
		int j = instance.get(Calendar.HOUR_OF_DAY);
		String time = StringUtil.addZreoIfLessThanTen(j) + ":" + StringUtil.addZreoIfLessThanTen(i);
		timingxml_time_tv.setText("今日 " + time);
		startTime = time;

		/**
		 * 2默认时间点，在打开时间基础上+30分钟
		 */
		instance.add(Calendar.MINUTE, 30);
		i = instance.get(Calendar.MINUTE);
		j = instance.get(Calendar.HOUR_OF_DAY);
		time = StringUtil.addZreoIfLessThanTen(j) + ":" + StringUtil.addZreoIfLessThanTen(i);
		timingxml_sustain_tv.setText("今日 " + time);
		endTime = time;

		tv_notice = (TextView) findViewById(R.id.tv_notice);
		// Underlines the notice link, which opens noticeDialog when tapped.
		tv_notice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_notice.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		/** 设置默认模式 */
		if (!"1".equals(devicetype_jump)) {
			// Non-"1" devices preload their settings from the last command stored for this device;
			// only fields[0] is used.
			String[] fields = appDataBaseHelper.getFieldByUserId(db, null, null,
					softApplication.getModelactivity_devID());
			if ((fields != null) && (fields.length > 0)) {
				String last_cmd = fields[0];
				// 开关(1位) 模式(1位) 温度(2位) 风量(1位) 风向(1位)
				if (StringUtil.isNotNull(last_cmd) && last_cmd.length() == 6) {
					String tempCode = last_cmd.substring(0, 1);
					if (AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode)) {
					} else if (AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)) {
					}

					tempCode = last_cmd.substring(1, 2); // 模式
					code_mode = tempCode;
					// The first argument to getStrCode follows the position in the command: 2
					// mode, 3 temperature, 4 speed, 5 direction.
					String mode_str = AirCmdBuilder.getStrCode(2, tempCode);
					timingxml_mode_tv.setText(mode_str);

					tempCode = last_cmd.substring(2, 4); // 温度
					code_temperature = tempCode;
					// This source appends ℃, whereas the handler appends 度; the temperature click
					// strips either suffix before matching.
					mode_str = AirCmdBuilder.getStrCode(3, tempCode) + "℃";
					timingxml_temperature_tv.setText(mode_str);

					tempCode = last_cmd.substring(4, 5); // 风量
					code_windspeed = tempCode;
					mode_str = AirCmdBuilder.getStrCode(4, tempCode);
					timingxml_windspeed_tv.setText(mode_str);

					tempCode = last_cmd.substring(5, 6); // 风向
					code_winddirection = tempCode;
					mode_str = AirCmdBuilder.getStrCode(5, tempCode);
					timingxml_winddirection_tv.setText(mode_str);
				}
			}
		}
		/**
		 * 持续时间点基于打开的时间点，延时以分钟为单位
		 */
		if (StringUtil.isNotNull(time2_update) && !time2_update.contains(":")) {
			String hoursandmin = time1_update;// 8:40
			int hourss = 0;
			int seconds = 0;
			if (null != hoursandmin && !"".equals(hoursandmin)) {
				String[] ss = hoursandmin.split(":");
				hourss = Integer.parseInt(ss[0]);
				seconds = Integer.parseInt(ss[1]) + Integer.parseInt(time2_update);
				if (seconds > 59) {
					hourss = hourss + seconds / 60;
					seconds = seconds % 60;
				}
			}
			time2_update = StringUtil.addZreoIfLessThanTen(hourss % 24) + ":" + StringUtil.addZreoIfLessThanTen(seconds);
		}
		/**
		 * 空调编辑状态
		 */
		if ("2".equals(devicetype_jump)) {
			if ("2".equals(jumppage_updata)) {
				startTime = time1_update;
				endTime = time2_update;
				timingxml_time_tv.setText(time1_update);
				timingxml_sustain_tv.setText(time2_update);
				timingxml_mode_tv.setText(mode_update);
				timingxml_temperature_tv.setText(tem_update);
				timingxml_windspeed_tv.setText(wind_speed_update);
				timingxml_winddirection_tv.setText(wind_direction_update);
				if (null != code_update && !"".equals(code_update)) {
					code_mode = code_update.substring(1, 2);
					code_temperature = code_update.substring(2, 4);
					code_windspeed = code_update.substring(4, 5);
					code_winddirection = code_update.substring(5, 6);
				}
			}
		} else if ("1".equals(devicetype_jump)) { // 其他
			if ("2".equals(jumppage_updata)) {
				startTime = time1_update;
				endTime = time2_update;
				timingxml_time_tv.setText(time1_update);
				timingxml_sustain_tv.setText(time2_update);
				timingxml_mode_tv.setText(mode_update);
				timingxml_temperature_tv.setText(tem_update);
				timingxml_windspeed_tv.setText(wind_speed_update);
				timingxml_winddirection_tv.setText(wind_direction_update);
			}
		}

	}

	/**
	 * A Handler built with no arguments binds to the looper of the creating thread, here the
	 * thread that constructs the activity. Picker callbacks and DialogUtil post results here, so
	 * every label and code update runs in one place.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GETTIME:
					startTime = (String) msg.obj;
					// checkExetimeNew supplies the today/tomorrow prefix; the label shows prefix
					// plus time, while startTime keeps the bare time.
					timingxml_time_tv.setText(checkExetimeNew(startTime) + startTime);
					break;
				case GETTYPEMODE: // 模式
					String typemode = (String) msg.obj;
					if (null != typemode) {
						// List results arrive as "label_index"; sp[0] goes to the label and sp[1]
						// selects the code. Mode indexes 0-4 map to themselves and anything else
						// gives "5".
						String[] sp = typemode.split("_");
						timingxml_mode_tv.setText(sp[0]);
						if ("0".equals(sp[1])) {
							code_mode = "0";
						} else if ("1".equals(sp[1])) {
							code_mode = "1";
						} else if ("2".equals(sp[1])) {
							code_mode = "2";
						} else if ("3".equals(sp[1])) {
							code_mode = "3";
						} else if ("4".equals(sp[1])) {
							code_mode = "4";
						} else {
							code_mode = "5";
						}
					}
					break;
				case GETTEMPER:
					String temperature = (String) msg.obj;
					if (null != temperature) {
						String[] sp = temperature.split("_");
						timingxml_temperature_tv.setText(sp[0] + "度");

						// Indexes 0-16 map to two-digit hexadecimal codes, for example 10 to "0A"
						// and 16 to "10". Index 8 gives "08", the default code; any other index
						// gives "99".
						if ("0".equals(sp[1])) {
							code_temperature = "00";
						} else if ("1".equals(sp[1])) {
							code_temperature = "01";
						} else if ("2".equals(sp[1])) {
							code_temperature = "02";
						} else if ("3".equals(sp[1])) {
							code_temperature = "03";
						} else if ("4".equals(sp[1])) {
							code_temperature = "04";
						} else if ("5".equals(sp[1])) {
							code_temperature = "05";
						} else if ("6".equals(sp[1])) {
							code_temperature = "06";
						} else if ("7".equals(sp[1])) {
							code_temperature = "07";
						} else if ("8".equals(sp[1])) {
							code_temperature = "08";
						} else if ("9".equals(sp[1])) {
							code_temperature = "09";
						} else if ("10".equals(sp[1])) {
							code_temperature = "0A";
						} else if ("11".equals(sp[1])) {
							code_temperature = "0B";
						} else if ("12".equals(sp[1])) {
							code_temperature = "0C";
						} else if ("13".equals(sp[1])) {
							code_temperature = "0D";
						} else if ("14".equals(sp[1])) {
							code_temperature = "0E";
						} else if ("15".equals(sp[1])) {
							code_temperature = "0F";
						} else if ("16".equals(sp[1])) {
							code_temperature = "10";
						} else {
							code_temperature = "99";
						}
					}
					break;
				case GETWINDSPEED:
					String windspeed = (String) msg.obj;
					if (null != windspeed) {
						String[] sp = windspeed.split("_");
						timingxml_windspeed_tv.setText(sp[0]);
						// Speeds 0-3 map to themselves and anything else gives "9".
						if ("0".equals(sp[1])) {
							code_windspeed = "0";
						} else if ("1".equals(sp[1])) {
							code_windspeed = "1";
						} else if ("2".equals(sp[1])) {
							code_windspeed = "2";
						} else if ("3".equals(sp[1])) {
							code_windspeed = "3";
						} else {
							code_windspeed = "9";
						}
					}
					break;
				case GETWINDDIRECTION:
					String winddirection = (String) msg.obj;
					if (null != winddirection) {
						String[] sp = winddirection.split("_");
						timingxml_winddirection_tv.setText(sp[0]);

						// Directions 0-3 map to themselves and anything else falls back to "0",
						// the default direction.
						if ("0".equals(sp[1])) {
							code_winddirection = "0";
						} else if ("1".equals(sp[1])) {
							code_winddirection = "1";
						} else if ("2".equals(sp[1])) {
							code_winddirection = "2";
						} else if ("3".equals(sp[1])) {
							code_winddirection = "3";
						} else {
							code_winddirection = "0";
						}
					}
					break;
				case GETSUSTAIN:// 持续时间
					endTime = (String) msg.obj;
					// endTime is assigned before this check, so a null result still clears the
					// stored end time while the label keeps its old text.
					if (null != endTime) {
						timingxml_sustain_tv
								.setText(checkExetimeNew(endTime) + endTime);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.main_title_back_linear:
				finish();
				break;
			// This view sits inside the notice dialog layout; tapping it dismisses the dialog.
			case R.id.ll_timing:
				if (null != noticeDialog) {
					noticeDialog.dismiss();
				}
				break;
			case R.id.tv_notice:
				// The click listener is attached only on first creation, because the dialog
				// instance is reused.
				if (null == noticeDialog) {
					noticeDialog = new NoticeDialog(TimingActivity.this,
							LayoutParams.MATCH_PARENT,
							DensityUtil.getHeight(getApplicationContext()),
							R.layout.layout_notice_timing, R.style.dialog, true);
					noticeDialog.findViewById(R.id.ll_timing).setOnClickListener(
							this);
				}
				noticeDialog.show();
				break;
			case R.id.timingxml_time_linear: // 打开时间
			{
				// The picker opens at the current time, not at the chosen startTime; the result is
				// posted to mHandler rather than applied directly. The final true selects 24-hour
				// mode.
				Calendar instance = Calendar.getInstance();
				int i = instance.get(Calendar.MINUTE);
				int j = instance.get(Calendar.HOUR_OF_DAY);
				TimePickerDialog dialog = new TimePickerDialog(TimingActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
						                          int minute) {
								String time = StringUtil.addZreoIfLessThanTen(hourOfDay) + ":"
										+ StringUtil.addZreoIfLessThanTen(minute);
								mHandler.obtainMessage(GETTIME, time).sendToTarget();
							}
						}, j, i, true);
				dialog.setTitle("打开时间");
				dialog.show();
				break;
			}
			case R.id.timingxml_sustain_linear: // 关闭时间
			{
				// The closing picker opens at the current time plus 30 minutes, matching the
				// default set in initView.
				Calendar instance = Calendar.getInstance();
				instance.add(Calendar.MINUTE, 30);
				int i = instance.get(Calendar.MINUTE);
				int j = instance.get(Calendar.HOUR_OF_DAY);
				TimePickerDialog dialog = new TimePickerDialog(TimingActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
						                          int minute) {
								String time = StringUtil.addZreoIfLessThanTen(hourOfDay) + ":"
										+ StringUtil.addZreoIfLessThanTen(minute);
								mHandler.obtainMessage(GETSUSTAIN, time).sendToTarget();
							}
						}, j, i, true);
				dialog.setTitle("关闭时间");
				dialog.show();
				break;
			}
			case R.id.timingxml_mode_linear: // 模式
			{
				// Preselects the item whose text equals the current label, or index 0 if none
				// matches; DialogUtil reports the choice to mHandler under GETTYPEMODE.
				int index = getIndexFromList(AirCmdBuilder.STR_CMD_MODEL,
						timingxml_mode_tv.getText().toString(), 0);
				DialogUtil.showAlertDialog(TimingActivity.this,
						AirCmdBuilder.STR_CMD_MODEL, "请选择模式", index, mHandler,
						GETTYPEMODE);
				break;
			}
			case R.id.timingxml_temperature_linear: // 温度
			{
				String tempLabel = timingxml_temperature_tv.getText().toString();
				// Only one trailing suffix is removed, so "26度" matches the list entry "26". If
				// nothing matches, index 8 is used, which the handler maps to the default code
				// "08".
				if (tempLabel.endsWith("度") || tempLabel.endsWith("℃")) {
					tempLabel = tempLabel.substring(0, tempLabel.length() - 1);
				}
				int index = getIndexFromList(AirCmdBuilder.STR_CMD_TEMP, tempLabel, 8);
				DialogUtil.showAlertDialog(TimingActivity.this,
						AirCmdBuilder.STR_CMD_TEMP, "请选择温度", index, mHandler,
						GETTEMPER);
				break;
			}
			case R.id.timingxml_windspeed_linear:// 风量
			{
				int index = getIndexFromList(AirCmdBuilder.STR_CMD_WIND,
						timingxml_windspeed_tv.getText().toString(), 0);
				DialogUtil.showAlertDialog(TimingActivity.this,
						AirCmdBuilder.STR_CMD_WIND, "请选择风量", index, mHandler,
						GETWINDSPEED);
				break;
			}
			case R.id.timingxml_winddirection_linear:// 风向
			{
				int index = getIndexFromList(AirCmdBuilder.STR_CMD_WIND_OREN,
						timingxml_winddirection_tv.getText().toString(), 0);
				DialogUtil.showAlertDialog(TimingActivity.this,
						AirCmdBuilder.STR_CMD_WIND_OREN, "请选择风向", index,
						mHandler, GETWINDDIRECTION);
				break;
			}
			case R.id.main_title_back_linear3:// 完成键
				// Type "1" saves only times: code is fixed to "2" and the mode fields are empty.
				if ("1".equals(devicetype_jump)) {
					/** 编辑时使用原有的定时时间段,反之则新生成一个时间 */
					if ("2".equals(jumppage_updata)) {
						t_id = t_id_update;
					} else {
						// Edit keeps the original id so the save updates that schedule; a new
						// schedule takes its id from getnowtime3.
						t_id = SimpleUtil.getnowtime3();
					}
					code = "2";
					String time = startTime;
					String sustain = endTime;
					String typemode = "";
					String temperature = "";
					String windspeed = "";
					String winddirection = "";
					String devtype = softApplication.getDeviceBeen().devType; // 设备类型
					String bigtype = softApplication.getDeviceBeen().bigType; // 设备大类
					// The check compares the "HH:mm" strings only and stops before any database
					// write.
					if (time.equals(sustain)) {
						ToastUtil.showToast(softApplication, "打开和关闭时间不能相同");
						return;
					}
					Boolean savesucess = appDataBaseHelper.saveChatDeviceTiming(db, t_id, time,
							typemode, temperature, windspeed, winddirection, sustain, code,
							devtype, bigtype); // 保存数据
					if (savesucess) {
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.showToast(softApplication, "保存定时失败");
					}

				} else if ("2".equals(devicetype_jump)) { // 空调
					String time = startTime;
					String sustain = endTime;
					// 定时修改过来的，可以使用以前模式的数据
					if ("2".equals(jumppage_updata)) { // 修改/编辑定时
						// Example: mode 2, temperature "0A", speed 1, direction 3 give "120A13".
						code = "1" + code_mode + code_temperature + code_windspeed + code_winddirection;
						String t_id = t_id_update; // 定时主键id
						String typemode = timingxml_mode_tv.getText().toString().trim();
						String temperature = timingxml_temperature_tv.getText().toString().trim();
						String windspeed = timingxml_windspeed_tv.getText().toString().trim();
						String winddirection = timingxml_winddirection_tv.getText().toString().trim();
						String devtype = softApplication.getDeviceBeen().devType; // 设备类型
						String bigtype = softApplication.getDeviceBeen().bigType; // 设备大类
						if (time.equals(sustain)) {
							ToastUtil.showToast(softApplication, "打开和关闭时间不能相同");
							return;
						}
						Boolean savesucess = appDataBaseHelper.saveChatDeviceTiming(db, t_id, time,
								typemode, temperature, windspeed, winddirection, sustain, code,
								devtype, bigtype);
						if (savesucess) {
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showToast(softApplication, "修改失败");
						}
					} else {
						code = "1" + code_mode + code_temperature + code_windspeed + code_winddirection;
						// This local t_id hides the field of the same name.
						String t_id = SimpleUtil.getnowtime3(); // 定时主键id
						String typemode = timingxml_mode_tv.getText().toString().trim();
						String temperature = timingxml_temperature_tv.getText().toString().trim();
						String windspeed = timingxml_windspeed_tv.getText().toString().trim();
						String winddirection = timingxml_winddirection_tv.getText().toString().trim();
						String devtype = softApplication.getDeviceBeen().devType; // 设备类型
						String bigtype = softApplication.getDeviceBeen().bigType; // 设备大类
						if (time.equals(sustain)) {
							ToastUtil.showToast(softApplication, "打开和关闭时间不能相同");
							return;
						}
						Boolean savesucess = appDataBaseHelper.saveChatDeviceTiming(db, t_id, time,
								typemode, temperature, windspeed, winddirection, sustain, code,
								devtype, bigtype);
						if (savesucess) {
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showToast(softApplication, "保存定时失败");
						}
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 返回指定字符串在列表中的位置，找不到时返回默认位置
	 */
	private int getIndexFromList(String[] list, String item, int defaultIndex) {
		int index = defaultIndex;
		for (int i = 0; i < list.length; i++) {
			if (item.equals(list[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/** 检测定时时间,处理明天 */
	public String checkExetimeNew(String stime) {
		// Returns only the prefix; callers append the time themselves.
		String time = "";
		String prefix = "今日 ";
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int momth = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		long currentTimeStamp = c.getTime().getTime();
		try {
			// The chosen time is placed on today's date with zero seconds, then parsed for
			// comparison with the current time.
			time = year + "-" + momth + "-" + day + " " + stime + ":00";
			SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = sDateFormat1.parse(time);
			long sendTimeStamp = date1.getTime();
			// "Tomorrow" when now is at least one minute past that time. At 14:30:20, "14:29" is
			// 80 seconds behind and gives 明日, while "14:30" is 20 seconds behind and stays 今日; a
			// future time also stays 今日.
			if (currentTimeStamp - sendTimeStamp >= 1 * 60 * 1000) {
				prefix = "明日 ";
				return prefix;
			}
		} catch (Exception e) {
			// A parse failure falls back to the today prefix.
			return prefix;
		}
		return prefix;
	}
}
