/*
 * Lets the user set an air conditioner's scheduled start and stop times and, for some device
 * types, the mode, temperature, wind speed and wind direction, then saves them as a timer record.
 * dealLogicBeforeInitView reads the edit extras into the *_update fields, and
 * dealLogicAfterInitView and onClickEvent later read them. Each picker dialog posts its result to
 * mHandler as a message. The handler updates a label and the matching code_ field. The finish
 * button joins the code_ fields into a six-character command and passes it, with the label texts,
 * to appDataBaseHelper.saveChatDeviceTiming.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.app.TimePickerDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.AirCmdBuilder;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.DialogUtil;
import com.brameria.smartaircondition.util.SimpleUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.NoticeDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 页面:定时
 */
public class TimingActivity extends BaseActivity {
	/**
	 * These four codes are joined after a leading "1" into the saved command. They start from
	 * these defaults and are overwritten from the last stored command, from an edited timer's
	 * code, or by picks in the dialogs.
	 */
	private String code_mode="0";//默认0模式
	private String code_temperature="08";//默认温度编码08
	private String code_windspeed="0";//默认风速编码0
	private String code_winddirection="0";//默认风向编码0
	
	/**
	 * The labels' text is saved as the readable values, and it also picks which dialog row starts
	 * selected.
	 */
	private TextView timingxml_time_tv,timingxml_mode_tv,timingxml_temperature_tv,
	timingxml_windspeed_tv,timingxml_winddirection_tv,timingxml_sustain_tv;

	/**
	 * These are the message codes mHandler switches on. Each picker result arrives as one message
	 * whose obj is a String.
	 */
	protected static final int GETTIME = 3000;
	private static final int GETTYPEMODE = 3001;
	private static final int GETTEMPER = 3002;
	private static final int GETWINDSPEED = 3003;
	private static final int GETWINDDIRECTION = 3004;
	private static final int GETSUSTAIN = 3005;
	/**
	 * A value of "2" means an existing timer is being edited; its values arrive in the *_update
	 * fields below.
	 */
	private String jumppage_updata;
	private String  t_id_update;
	private String  time1_update,time2_update,code_update,mode_update,
	tem_update,wind_direction_update,wind_speed_update;
	private String code;
	private String t_id;
	private NoticeDialog noticeDialog;
	private TextView tv_notice;
	/**
	 * "1" and "2" choose the two save paths in onClickEvent. With any other value the finish
	 * button saves nothing.
	 */
	private String devicetype_jump="";
	@Override
	public void setContentLayout() {
		setContentView(R.layout.timingxml);
	}
	@Override
	public void dealLogicBeforeInitView() {
		jumppage_updata = getIntent().getStringExtra("jumppage_updata");
		//修改定时跳转过来的
		if("2".equals(jumppage_updata)){
			// Extras are read only in edit mode. Otherwise every *_update field stays null, so the
			// later checks on time2_update and code_update are skipped.
			Bundle ex = this.getIntent().getExtras();
			t_id_update = ex.getString("t_id");
			time1_update = ex.getString("time1");
			time2_update = ex.getString("time2");
			code_update = ex.getString("code");
			mode_update = ex.getString("mode");
			tem_update =ex.getString("tem") ;
			wind_direction_update =ex.getString("wind_direction") ;
			wind_speed_update =ex.getString("wind_speed") ;
		}
		
		devicetype_jump = softApplication.getDevicetype_jump();
	}
	
	@Override
	public void initView() {
		((TextView) findViewById(R.id.main_title_title)).setText("定时设置");
		TextView main_title_next_tv = (TextView) findViewById(R.id.main_title_next_tv);
		main_title_next_tv.setText("完成");
		main_title_next_tv.setPadding(20, 10, 20, 10);
		main_title_next_tv.setVisibility(View.VISIBLE);
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.main_title_back_linear3).setOnClickListener(this);
		
		findViewById(R.id.timingxml_time_linear).setOnClickListener(this);
		findViewById(R.id.timingxml_sustain_linear).setOnClickListener(this);
		findViewById(R.id.timingxml_mode_linear).setOnClickListener(this);
		findViewById(R.id.timingxml_temperature_linear).setOnClickListener(this);
		findViewById(R.id.timingxml_windspeed_linear).setOnClickListener(this);
		findViewById(R.id.timingxml_winddirection_linear).setOnClickListener(this);
		
		// The type "1" path hides this block, and its save stores empty mode, temperature, wind
		// speed and direction values.
		if("1".equals(devicetype_jump)){
			findViewById(R.id.timing_linear).setVisibility(View.INVISIBLE);
		}
		
		timingxml_time_tv = (TextView) findViewById(R.id.timingxml_time_tv);//时间
		
		timingxml_mode_tv = (TextView) findViewById(R.id.timingxml_mode_tv);//模式
		timingxml_temperature_tv = (TextView) findViewById(R.id.timingxml_temperature_tv);//温度
		timingxml_windspeed_tv = (TextView) findViewById(R.id.timingxml_windspeed_tv);//风速
		timingxml_winddirection_tv = (TextView) findViewById(R.id.timingxml_winddirection_tv);//风向
		timingxml_sustain_tv = (TextView) findViewById(R.id.timingxml_sustain_tv);//关闭时间
		
		
		// The default start time is now plus 6 minutes, zero-padded as HH:mm. At 14:57 it shows
		// "15:03".
		Calendar instance = Calendar.getInstance();
		instance.add(Calendar.MINUTE, 6);
		int i = instance.get(Calendar.MINUTE);
		int j = instance.get(Calendar.HOUR_OF_DAY);
		String time = StringUtil.addZreoIfLessThanTen(j) + ":" + StringUtil.addZreoIfLessThanTen(i);
		timingxml_time_tv.setText(time);
		
		// The default stop time is 30 minutes after the start. Calendar carries into the next hour
		// or day, so a 23:46 start gives "00:16".
		instance.add(Calendar.MINUTE, 30);
		i = instance.get(Calendar.MINUTE);
		j = instance.get(Calendar.HOUR_OF_DAY);
		time = StringUtil.addZreoIfLessThanTen(j) + ":" + StringUtil.addZreoIfLessThanTen(i);
		timingxml_sustain_tv.setText(time);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		tv_notice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_notice.setOnClickListener(this);
	}
	
	
	@Override
	public void dealLogicAfterInitView() {
		// For device types other than "1", the labels are prefilled from the first field stored
		// for the current device, which is read as the last command sent.
		if(!"1".equals(devicetype_jump)){
		String[] fields = appDataBaseHelper.getFieldByUserId(db, null , null,softApplication.getModelactivity_devID());
		if(fields!=null && fields.length >0){
            String last_cmd = fields[0];
            
            // The command layout is: position 0 is power, which is read and discarded; 1 is mode;
            // 2 and 3 are temperature; 4 is wind speed; 5 is direction. For example, "110820"
            // gives mode "1", temperature "08", speed "2" and direction "0". The labels come from
            // AirCmdBuilder.getStrCode with categories 2 to 5.
            if(StringUtil.isNotNull(last_cmd) && last_cmd.length() == 6){
                //第一位为开关机状态
                String tempCode = last_cmd.substring(0, 1);
                
                //模式
                tempCode = last_cmd.substring(1, 2);
                code_mode = tempCode;
                String str_code = AirCmdBuilder.getStrCode(2, tempCode);
                timingxml_mode_tv.setText(str_code);
                //温度
                tempCode = last_cmd.substring(2, 4);
                code_temperature = tempCode;
                str_code = AirCmdBuilder.getStrCode(3, tempCode)+"℃";
                timingxml_temperature_tv.setText(str_code);
                //风速
                tempCode = last_cmd.substring(4, 5);
                code_windspeed = tempCode;
                str_code = AirCmdBuilder.getStrCode(4, tempCode);
                timingxml_windspeed_tv.setText(str_code);
                //风向
                tempCode = last_cmd.substring(5, 6);
                code_winddirection = tempCode;
                str_code = AirCmdBuilder.getStrCode(5, tempCode);
                timingxml_winddirection_tv.setText(str_code);
            }
        }
		}
		
		//修改时关闭时间若只给出分钟数，则关闭时间为打开时间加上该分钟数
		if (StringUtil.isNotNull(time2_update) && !time2_update.contains(":")) {
			
			// The variable named seconds holds minutes here. With "08:50" and "75" it becomes 125,
			// which is 10 hours and 5 minutes, so the result is "10:05". time1_update must be in
			// H:mm form and time2_update a decimal integer, or parseInt throws.
			String hoursandmin = time1_update;
			int hourss = 0;
			int seconds = 0;
			if(hoursandmin!=null&&!"".equals(hoursandmin)){
				String[] ss = hoursandmin.split(":");
				hourss = Integer.parseInt(ss[0]);
				seconds = Integer.parseInt(ss[1]);
				seconds+=Integer.parseInt(time2_update);
				if(seconds>59) {
					hourss+=seconds/60;
					seconds=seconds%60;
				}
			}
			// Hours wrap past 23 and both parts are zero-padded. With open time
			// "23:50" and "30" the result is "00:20". With "08:00" and "5" it is "08:05". If
			// time1_update is empty, the result is "00:00" and the minute count is ignored.
			hourss = hourss % 24;
			time2_update=StringUtil.addZreoIfLessThanTen(hourss)+":"+StringUtil.addZreoIfLessThanTen(seconds);
		}
		
		//修改定时
		if("2".equals(devicetype_jump)){
			if("2".equals(jumppage_updata)){
				
				timingxml_time_tv.setText(time1_update);
				timingxml_sustain_tv.setText(time2_update);
				timingxml_mode_tv.setText(mode_update);
				timingxml_temperature_tv.setText(tem_update);
				timingxml_windspeed_tv.setText(wind_speed_update);
				timingxml_winddirection_tv.setText(wind_direction_update);
				if(code_update!=null&&!"".equals(code_update)){
					code_mode = code_update.substring(1, 2);
					code_temperature = code_update.substring(2, 4);
					code_windspeed = code_update.substring(4, 5);
					code_winddirection = code_update.substring(5, 6);
				}
			}
		}
		
		//设备自带定时的修改
		if("1".equals(devicetype_jump)){
			if("2".equals(jumppage_updata)){
				timingxml_time_tv.setText(time1_update);
				timingxml_sustain_tv.setText(time2_update);
				timingxml_mode_tv.setText(mode_update);
				timingxml_temperature_tv.setText(tem_update);
				timingxml_windspeed_tv.setText(wind_speed_update);
				timingxml_winddirection_tv.setText(wind_direction_update);
			}
		}
		
		
	}
	
	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
		case R.id.main_title_back_linear:
			finish();
			break;
		//添加说明
		case R.id.ll_timing:
			// ll_timing sits inside the notice dialog, so tapping it closes the dialog.
			if (noticeDialog != null) {
			    noticeDialog.dismiss();
			}
			break;
		case R.id.tv_notice:
			// The dialog is built once and reused. Its close listener is registered only when it
			// is created.
			if (noticeDialog == null) {
			    noticeDialog = new NoticeDialog(this, -1,
			            DensityUtil.getHeight(getApplicationContext()),
			            R.layout.layout_notice_timing, R.style.dialog, true);
			    noticeDialog.findViewById(R.id.ll_timing).setOnClickListener(this);
			}
			noticeDialog.show();
			break;
		case R.id.timingxml_time_linear:
			// The picker opens at now plus 2 minutes, not at the current label, and uses 24-hour
			// mode. The chosen time is posted as GETTIME rather than written to the label
			// directly.
			Calendar instance=Calendar.getInstance();
			instance.add(Calendar.MINUTE, 2);
			int i=instance.get(Calendar.MINUTE);
			int j = instance.get(Calendar.HOUR_OF_DAY);
			TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					String time = StringUtil.addZreoIfLessThanTen(hourOfDay) + ":" + StringUtil.addZreoIfLessThanTen(minute);
					mHandler.obtainMessage(GETTIME, time).sendToTarget();
				}
			}, j,i,true);
			dialog.setTitle("打开时间");
			dialog.show();
			break;
		case R.id.timingxml_sustain_linear:
			// The stop picker opens at now plus 30 minutes, and its result is posted as
			// GETSUSTAIN.
			instance=Calendar.getInstance();
			instance.add(Calendar.MINUTE, 30);
			i=instance.get(Calendar.MINUTE);
			j = instance.get(Calendar.HOUR_OF_DAY);
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					String time = StringUtil.addZreoIfLessThanTen(hourOfDay) + ":" + StringUtil.addZreoIfLessThanTen(minute);
					mHandler.obtainMessage(GETSUSTAIN, time).sendToTarget();
				}
			}, j,i,true);
			dialog.setTitle("关闭时间");
			dialog.show();
			break;
		case R.id.timingxml_mode_linear:
			// The row matching the current label is preselected, with row 0 as the fallback when
			// the label is not in the list.
			int index = getIndexFromList(AirCmdBuilder.STR_CMD_MODEL, timingxml_mode_tv.getText().toString(), 0);
			DialogUtil.showAlertDialog(this, AirCmdBuilder.STR_CMD_MODEL, "请选择模式", index,mHandler,GETTYPEMODE);
			break;
		case R.id.timingxml_temperature_linear:
			// The label may end in "度", as set by the handler, or "℃", as set from the stored
			// command. One unit character is stripped so the lookup can match, so "26℃" becomes
			// "26". Row 8 is the fallback.
			String tempLabel = timingxml_temperature_tv.getText().toString();
			if (tempLabel.endsWith("度") || tempLabel.endsWith("℃")) {
				tempLabel = tempLabel.substring(0, tempLabel.length() - 1);
			}
			index = getIndexFromList(AirCmdBuilder.STR_CMD_TEMP, tempLabel, 8);
			DialogUtil.showAlertDialog(this, AirCmdBuilder.STR_CMD_TEMP, "请选择温度", index,mHandler,GETTEMPER);
			break;
		case R.id.timingxml_windspeed_linear:
			index = getIndexFromList(AirCmdBuilder.STR_CMD_WIND, timingxml_windspeed_tv.getText().toString(), 0);
			DialogUtil.showAlertDialog(this, AirCmdBuilder.STR_CMD_WIND, "请选择风量", index,mHandler,GETWINDSPEED);
			break;
		case R.id.timingxml_winddirection_linear:
			index = getIndexFromList(AirCmdBuilder.STR_CMD_WIND_OREN, timingxml_winddirection_tv.getText().toString(), 0);
			DialogUtil.showAlertDialog(this, AirCmdBuilder.STR_CMD_WIND_OREN, "请选择风向", index,mHandler,GETWINDDIRECTION);
			break;
		//完成
		case R.id.main_title_back_linear3:
			// A type "1" save keeps the edited timer's id or creates a new one with
			// SimpleUtil.getnowtime3. It marks the record with code "2" and stores empty mode and
			// wind fields.
			if("1".equals(devicetype_jump)){
				if("2".equals(jumppage_updata)){
					t_id = t_id_update;
				}else{
					t_id = SimpleUtil.getnowtime3();
				}
				code = "2";//设备自带定时，标识为2；列表标识为1
				String time = timingxml_time_tv.getText().toString().trim();
				String sustain = timingxml_sustain_tv.getText().toString().trim();
				String typemode = "";
				String temperature = "";
				String windspeed = "";
				String winddirection = "";
				String devtype=softApplication.getDeviceBeen().devType;
				String bigtype=softApplication.getDeviceBeen().bigType;
				// This check compares only the two HH:mm texts. It rejects equal times before
				// anything is written.
				if (time.equals(sustain)) {
					ToastUtil.showToast(softApplication, "打开和关闭时间不能相同");
					return;
				}
				Boolean savesucess = appDataBaseHelper.saveChatDeviceTiming(db, t_id, time,
						typemode, temperature, windspeed, winddirection, sustain, code, devtype, bigtype);
				// RESULT_OK is returned only after a successful save. On failure the page stays
				// open with a toast.
				if (savesucess) {
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showToast(softApplication, "保存定时失败");
				}
			}else if("2".equals(devicetype_jump)){
				//修改定时的
				if("2".equals(jumppage_updata)){
					//拼凑数据修改数据库
					code = "1"+code_mode+code_temperature+code_windspeed+code_winddirection;
					
					// This local t_id hides the field of the same name, so the field is not
					// changed here.
					String t_id = t_id_update;
					String time = timingxml_time_tv.getText().toString().trim();
					String typemode = timingxml_mode_tv.getText().toString().trim();
					String temperature =timingxml_temperature_tv.getText().toString().trim();
					String windspeed = timingxml_windspeed_tv.getText().toString().trim();
					String winddirection = timingxml_winddirection_tv.getText().toString().trim();
					String sustain = timingxml_sustain_tv.getText().toString().trim();
					String devtype=softApplication.getDeviceBeen().devType;
					String bigtype=softApplication.getDeviceBeen().bigType;
					if (time.equals(sustain)) {
						ToastUtil.showToast(softApplication, "打开和关闭时间不能相同");
						return;
					}
					Boolean savesucess = appDataBaseHelper.saveChatDeviceTiming(db, t_id, time,
							typemode, temperature, windspeed, winddirection, sustain, code, devtype, bigtype);
					if (savesucess) {
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.showToast(softApplication, "修改失败");
					}
				}else{
					code = "1"+code_mode+code_temperature+code_windspeed+code_winddirection;
					
					// A new timer gets a fresh id from SimpleUtil.getnowtime3.
					String t_id = SimpleUtil.getnowtime3();
					String time = timingxml_time_tv.getText().toString().trim();
					String typemode = timingxml_mode_tv.getText().toString().trim();
					String temperature =timingxml_temperature_tv.getText().toString().trim();
					String windspeed = timingxml_windspeed_tv.getText().toString().trim();
					String winddirection = timingxml_winddirection_tv.getText().toString().trim();
					String sustain = timingxml_sustain_tv.getText().toString().trim();
					String devtype=softApplication.getDeviceBeen().devType;
					String bigtype=softApplication.getDeviceBeen().bigType;
					if (time.equals(sustain)) {
						ToastUtil.showToast(softApplication, "打开和关闭时间不能相同");
						return;
					}
					Boolean savesucess = appDataBaseHelper.saveChatDeviceTiming(db, t_id, time,
							typemode, temperature, windspeed, winddirection, sustain, code, devtype, bigtype);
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
	 * The search returns the first exact match in order. It returns defaultIndex when nothing
	 * matches or the list is empty. item must not be null, because equals is called on it.
	 */
	private int getIndexFromList(String[] list, String item, int defaultIndex){
		int index = defaultIndex;
		for (int i = 0; i < list.length; i++) {
			if (item.equals(list[i])) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * All picker results pass through here, so each label and code update happens on this
	 * handler's thread in the order the messages were posted.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case GETTIME:
					String time = (String) msg.obj;
					timingxml_time_tv.setText(time);
					break;
				// obj is split as "label_index". Indices 0 to 4 map to the same mode code, and any
				// other index gives "5". An obj without "_" makes sp[1] throw.
				case GETTYPEMODE:
					String typemode = (String) msg.obj;
					if(typemode!=null){
					String[] sp = typemode.split("_");
					timingxml_mode_tv.setText(sp[0]);
					if("0".equals(sp[1])){
						code_mode="0";
					}else if("1".equals(sp[1])){
						code_mode="1";
					}else if("2".equals(sp[1])){
						code_mode="2";
					}else if("3".equals(sp[1])){
						code_mode="3";
					}else if("4".equals(sp[1])){
						code_mode="4";
					}else{
						code_mode="5";
					}
					}
					break;
				case GETTEMPER:
					// Indices 0 to 16 become two-digit hex codes: "10" gives "0A" and "16" gives
					// "10". Any other index gives "99". The label gets "度" appended, which the
					// temperature click case strips again.
					String temperature = (String) msg.obj;
					if(temperature!=null){
					String[] sp = temperature.split("_");
					timingxml_temperature_tv.setText(sp[0]+"度");
					if("0".equals(sp[1])){
						code_temperature="00";
					}else if("1".equals(sp[1])){
						code_temperature="01";
					}else if("2".equals(sp[1])){
						code_temperature="02";
					}else if("3".equals(sp[1])){
						code_temperature="03";
					}else if("4".equals(sp[1])){
						code_temperature="04";
					}else if("5".equals(sp[1])){
						code_temperature="05";
					}else if("6".equals(sp[1])){
						code_temperature="06";
					}else if("7".equals(sp[1])){
						code_temperature="07";
					}else if("8".equals(sp[1])){
						code_temperature="08";
					}else if("9".equals(sp[1])){
						code_temperature="09";
					}else if("10".equals(sp[1])){
						code_temperature="0A";
					}else if("11".equals(sp[1])){
						code_temperature="0B";
					}else if("12".equals(sp[1])){
						code_temperature="0C";
					}else if("13".equals(sp[1])){
						code_temperature="0D";
					}else if("14".equals(sp[1])){
						code_temperature="0E";
					}else if("15".equals(sp[1])){
						code_temperature="0F";
					}else if("16".equals(sp[1])){
						code_temperature="10";
					}else{
						code_temperature="99";
					}
						
					}
					break;
				case GETWINDSPEED:
					// Indices 0 to 3 map directly to speed codes. Any other index gives "9".
					String windspeed = (String) msg.obj;
					if(windspeed!=null){
					String[] sp = windspeed.split("_");
					timingxml_windspeed_tv.setText(sp[0]);
					if("0".equals(sp[1])){
						code_windspeed="0";
					}else if("1".equals(sp[1])){
						code_windspeed="1";
					}else if("2".equals(sp[1])){
						code_windspeed="2";
					}else if("3".equals(sp[1])){
						code_windspeed="3";
					}else{
						code_windspeed="9";
					}
					}
					break;
				case GETWINDDIRECTION:
					// Indices 0 to 3 map directly, and any other index falls back to direction
					// "0".
					String winddirection = (String) msg.obj;
					if(winddirection!=null){
					String[] sp = winddirection.split("_");
					timingxml_winddirection_tv.setText(sp[0]);
					if("0".equals(sp[1])){
						code_winddirection="0";
					}else if("1".equals(sp[1])){
						code_winddirection="1";
					}else if("2".equals(sp[1])){
						code_winddirection="2";
					}else if("3".equals(sp[1])){
						code_winddirection="3";
					}else{
						code_winddirection="0";
					}
					}
					break;
				// The stop time is null-checked here. GETTIME writes its obj without a check.
				case GETSUSTAIN:
					String sustain = (String) msg.obj;
					if(sustain!=null){
						timingxml_sustain_tv.setText(sustain);
					}
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 判断今天的该时间是否比当前时间早10分钟以上或晚2分钟以上
	 * @param stime 时间，格式HH:mm
	 * @return 是则返回true，解析失败返回false
	 */
	public boolean checkExetime(String stime) {
		// The target is today's date at stime with seconds 00, and diff is now minus target. At
		// 14:00:30 the time "14:05" gives -270000 ms, which is at or below -120000, so the result
		// is true. The time "13:55" gives 330000 ms, which is neither at least 600000 nor at most
		// -120000, so the result is false.
		boolean isexe = false;
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int momth = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		long currentTimeStamp = c.getTime().getTime();
		try {
			String time = year + "-" + momth + "-" + day + " " + stime
					+ ":00";
			// Month and day are not zero-padded, for example "3", and this parse accepts them as
			// numbers. Any parse error is caught, and the method then returns false.
			SimpleDateFormat sDateFormat = DateUtil.yyyy_MM_dd_HHmmss;
			Date date1 = sDateFormat.parse(time);
			long sendTimeStamp = date1.getTime();
			long diff = currentTimeStamp - sendTimeStamp;
			if (diff >= 10 * 60 * 1000 || diff <= -2*60*1000) {
				isexe = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isexe;
	}
}
