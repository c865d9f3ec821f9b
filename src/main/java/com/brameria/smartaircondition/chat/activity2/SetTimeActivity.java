/*
 * Screen for choosing when a device command runs (immediately, after a delay, or at a set clock
 * time) together with the command's settings, and saving it as a timing record. The device type
 * picks which settings panel is shown and kept in rl_time. When the intent marks an edit, the
 * stored values are loaded into the checkboxes, time labels and panel, and the record id is kept
 * so saving reuses it. The three checkboxes act as one choice through setTimeSelect. The delay and
 * time pickers are created on first use and released in onDestroy.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.view.BaseSetTime;
import com.brameria.smartaircondition.chat.view.SetTimeKG;
import com.brameria.smartaircondition.chat.view.SetTimeKGHW;
import com.brameria.smartaircondition.chat.view.SetTimeKGKJ;
import com.brameria.smartaircondition.chat.wheeldialog.LateTimeDialog;
import com.brameria.smartaircondition.chat.wheeldialog.MomentDailog;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.SimpleUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class SetTimeActivity extends BaseActivity{

	@Bind(R.id.cb_quickly)
	CheckBox cb_quickly;
	@Bind(R.id.tv_time_quickly)
	TextView tv_time_quickly;
	
	@Bind(R.id.cb_late)
	CheckBox cb_late;
	@Bind(R.id.tv_time_late)
	TextView tv_time_late;
	
	@Bind(R.id.cb_onetime)
	CheckBox cb_onetime;
	@Bind(R.id.tv_time_onetime)
	TextView tv_time_onetime;
	
	@Bind(R.id.rl_quickly)
	RelativeLayout rl_quickly;
	@Bind(R.id.rl_late)
	RelativeLayout rl_late;
	@Bind(R.id.rl_onetime)
	RelativeLayout rl_onetime;
	
	
	@Bind(R.id.rl_kg)
	SetTimeKG rl_kg;
	@Bind(R.id.rl_kghw)
	SetTimeKGHW rl_kghw;
	@Bind(R.id.rl_kgkj)
	SetTimeKGKJ rl_kgkj;
	

	/**
	 * Holds the "jumppage_updata" extra; the value "2" means an existing record is being edited.
	 */
	private String jump;//2 updata 
	
	/**
	 * The visible settings panel, either rl_kg or rl_kghw; saveTime reads the command values from
	 * it.
	 */
	private BaseSetTime rl_time;
	
	/**
	 * Id of the edited record; stays null for a new one, so saveTime then makes a fresh id.
	 */
	private String update_id;
	
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_setting_time);
        // Binding must follow setContentView, since the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);
	}
	
	
	@Override
	protected void onNewIntent(final Intent newIntent) {
		super.onNewIntent(newIntent);
		LogUtil.log("SetTimeActivity onNewIntent ------- ");
	}
	
	@Override
	public void dealLogicBeforeInitView() {
		// Read here because dealLogicAfterInitView checks jump to decide whether to load an
		// existing record.
		jump = getIntent().getStringExtra("jumppage_updata");
	}

	@Override
	public void initView() {
		((TextView)findViewById(R.id.main_title_title)).setText("定时设置");
		TextView main_title_next_tv = ((TextView)findViewById(R.id.main_title_next_tv));
		main_title_next_tv.setText("完成");
		main_title_next_tv.setPadding(20, 10, 20, 10);
		main_title_next_tv.setVisibility(View.VISIBLE);
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		findViewById(R.id.main_title_back_linear3).setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {
		rl_quickly.setOnClickListener(this);
		tv_time_quickly.setOnClickListener(this);
		rl_late.setOnClickListener(this);
		tv_time_late.setOnClickListener(this);
		rl_onetime.setOnClickListener(this);
		tv_time_onetime.setOnClickListener(this);
		
        // The fixed-time label starts at the current HH:mm; an edit replaces it further down.
        String strDate = DateUtil.HHmm.format(new Date());  
        tv_time_onetime.setText(strDate);
        FriendInfo deviceBeen = softApplication.getDeviceBeen();
        // All three panels are hidden first, then one is shown. A "KGHW" big type gets rl_kghw and
        // any other type gets rl_kg, so rl_kgkj is never shown here.
        rl_kg.setVisibility(View.GONE);
        rl_kghw.setVisibility(View.GONE);
        rl_kgkj.setVisibility(View.GONE);
        if("KGHW".equals(deviceBeen.bigType)){
        	rl_kghw.setVisibility(View.VISIBLE);
        	rl_kghw.setContext(this);
        	rl_time = rl_kghw;
        }else{
        	rl_kg.setVisibility(View.VISIBLE);
        	rl_time = rl_kg;
        }
        
		if("2".equals(jump)){
			Bundle ex = getIntent().getExtras();
			// The five slots are filled from the extras "mode", "tem", "wind_speed",
			// "wind_direction" and "code" in that order before being passed to the panel.
			String[] strValues = new String[5];
			update_id = ex.getString("t_id");
			
			String mode = ex.getString("time2");
			String value = ex.getString("time1");
			// "time2" carries the stored timing type and "time1" its value. If the type is not one
			// of the three, the checkboxes are left as they are.
			if("CERT".equals(mode)){
				setTimeSelect(2);
				tv_time_onetime.setText(value);
			}else if("DELAY".equals(mode)){
				setTimeSelect(1);
				tv_time_late.setText(value);
			}else if("IMME".equals(mode)){
				setTimeSelect(0);
			}
			
			strValues[0] = ex.getString("mode");
			strValues[1] = ex.getString("tem");
			strValues[2] = ex.getString("wind_speed");
			strValues[3] = ex.getString("wind_direction");
			strValues[4] = ex.getString("code");
			rl_time.initShow(strValues);
		}
		
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.main_title_back_linear:
			finish();
			break;
		case R.id.rl_quickly:
			setTimeSelect(0);
			break;
		case R.id.tv_time_quickly:
			setTimeSelect(0);
			break;
		case R.id.rl_late:
			setTimeSelect(1);
			break;
		// Tapping a time label opens its picker and also selects that option; tapping the row only
		// selects it.
		case R.id.tv_time_late:
			showTimeLate();
			setTimeSelect(1);
			break;
		case R.id.rl_onetime:
			setTimeSelect(2);
			break;
		case R.id.tv_time_onetime:
			showTimeMoment();
			setTimeSelect(2);
			break;
		case R.id.main_title_back_linear3:
			saveTime();
			break;

		default:
			break;
		}
	}

	private MomentDailog momentDailog;
	private LateTimeDialog lateTimeDialog;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(lateTimeDialog != null) {
			lateTimeDialog.dismiss();
			lateTimeDialog.destory();
			lateTimeDialog = null;
		}
		if(momentDailog != null) {
			momentDailog.dismiss();
			momentDailog.destory();
			momentDailog = null;
		}
		// rl_kghw is bound whether or not it was shown, so it is released here in every case.
		rl_kghw.destory();
		rl_kghw = null;
	}
	
	/**
	 * 保存定时
	 */
	public void saveTime(){
		// If no box is checked, type1 stays null. time1 also stays null for IMME, since only DELAY
		// and CERT carry a time.
		String type1 = null;//CERT DELAY IMME
		String time1 = null;
		if(cb_quickly.isChecked()){
			type1 = "IMME";//立即
		}else if(cb_late.isChecked()){
			type1 = "DELAY";//递延
			time1 = tv_time_late.getText().toString();
		}else if(cb_onetime.isChecked()){
			type1 = "CERT";//具体
			time1 = tv_time_onetime.getText().toString();
		}
		
		// Example: with the delay box checked and the label "10分钟", type1 is "DELAY" and time1 is
		// "10分钟". The id is a new one unless update_id is set.
		String t_id = SimpleUtil.getnowtime3();
		String[] data = rl_time.getResult();
		FriendInfo deviceBeen = softApplication.getDeviceBeen();
		
		// A null result from the panel means nothing is saved and the screen stays open.
		if(data != null){
			
			if(StringUtil.isNotNull(update_id)){
				t_id = update_id;
			}
			appDataBaseHelper.saveChatDeviceTiming(db, t_id, time1, data[0], data[1], data[2],
					data[3], type1, data[4], deviceBeen.devType, deviceBeen.bigType);
			// -1 is the value of Activity.RESULT_OK, so the caller learns that a record was
			// written.
			setResult(-1);
			finish();
		}else{
			LogUtil.log("返回结果为空");
		}
	}
	
	/**
	 * 
	 * @param which
	 * 0立即
	 * 1递延
	 * 2具体
	 */
	public void setTimeSelect(int which){
		// Checking one box always unchecks the other two. Values other than 0, 1 and 2 change
		// nothing.
		if(which == 0){
			cb_quickly.setChecked(true);
			cb_late.setChecked(false);
			cb_onetime.setChecked(false);
		}else if(1 == which){
			cb_quickly.setChecked(false);
			cb_late.setChecked(true);
			cb_onetime.setChecked(false);
		}else if(2 == which){
			cb_quickly.setChecked(false);
			cb_late.setChecked(false);
			cb_onetime.setChecked(true);
		}
	}
	
	/**
	 * 设置具体时间
	 */
	private void showTimeMoment() {
		// The dialog is built once and reused; its confirm button copies the chosen time into the
		// fixed-time label.
		if (momentDailog == null) {
			momentDailog = new MomentDailog(this);
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			momentDailog.setCurrentShow(hour, minute);// 设置当前时间
			momentDailog.setOnConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_time_onetime.setText(momentDailog.getShow());
					momentDailog.dismiss();
				}
			});
		}
		momentDailog.setCurrentShow(-1, -1);
		momentDailog.show();
	}

	/**
	 * 递延时间
	 */
	private void showTimeLate() {
		// Built once, with 34 labels: 5 to 60 minutes in 5-minute steps, then half-hour steps up
		// to twelve hours. Confirming writes the chosen label into the delay label.
		if (lateTimeDialog == null) {
			String[] showTime = new String[] { "5分钟", "10分钟", "15分钟", "20分钟",
					"25分钟", "30分钟", "35分钟", "40分钟", "45分钟", "50分钟", "55分钟",
					"60分钟", "一个半小时", "两个小时", "两个半小时", "三个小时", "三个半小时",
					"四个小时", "四个半小时", "五个小时", "五个半小时", "六个小时", "六个半小时",
					"七个小时", "七个半小时", "八个小时", "八个半小时", "九个小时", "九个半小时",
					"十个小时", "十个半小时", "十一个小时", "十一个半小时", "十二个小时" };
			lateTimeDialog = new LateTimeDialog(this,
					showTime, getString(R.string.dialog_title_late));
			lateTimeDialog.setOnConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CharSequence shotTime = lateTimeDialog.getCurrentItem();
					tv_time_late.setText(shotTime);
					lateTimeDialog.dismiss();
				}
			});
		}
		// The picker opens on the label shown now, so reopening it starts from the last choice.
		lateTimeDialog.setCurrentShow(tv_time_late.getText().toString().trim());
		lateTimeDialog.show();
	}
	

}
