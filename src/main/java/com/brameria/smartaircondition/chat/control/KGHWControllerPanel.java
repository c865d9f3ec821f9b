/*
 * Drives an air-conditioner control panel whose state is a five-slot instruction: power, mode,
 * temperature, wind speed and wind direction. Each slot is kept as a code in cmd_codes and as
 * display text in cmd_strs, at the same index. Tapping a row either flips power or opens a popup
 * that is built on first use and cached in popupWindows. A tap inside a popup goes through choose,
 * which writes one code slot, redraws through initDisplay and sends the joined codes. initDisplay
 * also takes instructions from outside, splits a six-character string into the five slots and sets
 * texts and icons. Every send goes through mCallback with the type "6", so nothing happens until
 * registCallback has been called.
 */
package com.brameria.smartaircondition.chat.control;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.aircmd.AirCmdBuilder;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.StringUtil;

public class KGHWControllerPanel extends BaseControllerPannel implements View.OnClickListener{
	@Bind(R.id.tv_switch_off) TextView tv_switch_off;
	@Bind(R.id.tv_switch_on) TextView tv_switch_on;
	@Bind(R.id.image_switch) ImageView iv_switch;
	@Bind(R.id.image_moshi) ImageView image_moshi;
	@Bind(R.id.tv_moshi) TextView tv_moshi;
	@Bind(R.id.tv_wendu) TextView tv_wendu;
	@Bind(R.id.tv_temp) TextView tv_temp;
	@Bind(R.id.image_windspeed) ImageView image_windspeed;
	@Bind(R.id.tv_windspeed) TextView tv_windspeed;
	@Bind(R.id.image_windoption) ImageView image_windoption;
	@Bind(R.id.tv_windoption) TextView tv_windoption;
	
	@Bind(R.id.chatdevice_profiles_linear) LinearLayout ll_history;
	@Bind(R.id.chatdevice_mode_linear) LinearLayout ll_mode;
	@Bind(R.id.chatdevice_temp_linear) LinearLayout ll_temp;
	@Bind(R.id.chatdevice_windoption_linear) LinearLayout ll_windoption;
	@Bind(R.id.chatdevice_windspeed_linear) LinearLayout ll_windspeed;
	
	/**
	 * The one shared panel returned by createControllerPanel; once set, it is never cleared.
	 */
	protected static BaseControllerPannel mControllerPanel = null;
	private BitmapDrawable blankDrawable;
	private String[] cmd_strs=new String[5];
	/**
	 * Code per slot: 0 power, 1 mode, 2 temperature, 3 wind speed, 4 wind direction, joined in
	 * this order by getSendInst.
	 */
	private String[] cmd_codes;
	
	/**
	 * Cached popups: 0 mode, 1 temperature, 2 wind speed, 3 wind direction. A slot stays null
	 * until its row is first tapped.
	 */
	private PopupWindow[] popupWindows;
	/**
	 * Pixel heights the popups are lifted by so they open above their rows; temp_x is the small
	 * sideways shift. All are set once, from dp values, in the constructor.
	 */
	private int temp_256;
	private int temp_136;
	private int temp_random;
	private int temp_x;
	
	/**
	 * The first context passed builds the panel. Later calls return that same instance and do not
	 * use their context.
	 */
	public static synchronized BaseControllerPannel createControllerPanel(Context context){
		if(mControllerPanel==null){
			mControllerPanel = new KGHWControllerPanel(context);
		}
		return mControllerPanel;
	}
	
	private KGHWControllerPanel(Context context) {
		super(context);
		// The starting state is the first entry of each table, except temperature, which starts at
		// index 8.
		cmd_strs[0]=AirCmdBuilder.STR_CMD_OPEN_OR_CLOSE[0];
		cmd_strs[1]=AirCmdBuilder.STR_CMD_MODEL[0];
		cmd_strs[2]=AirCmdBuilder.STR_CMD_TEMP[8];
		cmd_strs[3]=AirCmdBuilder.STR_CMD_WIND[0];
		cmd_strs[4]=AirCmdBuilder.STR_CMD_WIND_OREN[0];
		
		cmd_codes=new String[5];
		cmd_codes[0]=AirCmdBuilder.CMD_OPEN_OR_CLOSE[0];
		cmd_codes[1]=AirCmdBuilder.CMD_MODEL[0];
		cmd_codes[2]=AirCmdBuilder.CMD_TEMP[8];
		cmd_codes[3]=AirCmdBuilder.CMD_WIND[0];
		cmd_codes[4]=AirCmdBuilder.CMD_WIND_OREN[0];
		// A PopupWindow needs a background drawable for outside touches to dismiss it on older
		// Android versions, so all four popups share this empty one.
		blankDrawable=new BitmapDrawable();
		temp_256=DensityUtil.dip2px(context, 252);
		temp_136=DensityUtil.dip2px(context, 138);
		temp_random=DensityUtil.dip2px(context, 208);
		temp_x=DensityUtil.dip2px(context, 3);
		popupWindows=new PopupWindow[4];
	}
	
	@Override
	protected void initView() {	
		// With attachToRoot true, inflate returns this panel itself, so the params below size the
		// panel: full screen width and 9/40 of screen height. For example, a 1920 px tall screen
		// gives 1920*9/40 = 432 px; multiplying before dividing keeps 9/40 from truncating to 0.
		View view=mLayoutInflater.inflate(R.layout.layout_device_kghw, this, true);
		int  bottom_height=DensityUtil.getWidth(getContext());
    	int screenHeight=DensityUtil.getHeight(getContext());
    	RelativeLayout.LayoutParams float_params=new RelativeLayout.LayoutParams(bottom_height, screenHeight*9/40);
		view.setLayoutParams(float_params);
		// Binding must follow inflation, because it looks the annotated fields up among the views
		// just added.
		ButterKnife.bind(this);
		findViewById(R.id.chatdevice_onoff_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_mode_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_temp_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windspeed_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windoption_linear).setOnClickListener(this);
        // The timing row and ll_middle get this listener too, but onClick has no case for them, so
        // their taps do nothing.
        findViewById(R.id.chatdevice_timing_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_profiles_linear).setOnClickListener(this);
        findViewById(R.id.ll_middle).setOnClickListener(this);
	}

	@Override
	public void showIcon(String icon) {
		
	}

	@Override
	public void recycle() {
		
	}
	
	@Override
	public void setHistoryEnable(boolean enable) {
		// Only the background changes: enabled shows transparent, disabled shows the _bg_up
		// colour. The row stays clickable either way.
		ll_history.setBackgroundResource(enable?R.color.transparent:R.color._bg_up);
	}

	@Override
	public void onClick(View view) {
		// Without a registered callback every tap is ignored, popups included.
		if(mCallback!=null){
			switch(view.getId()){
			case R.id.chatdevice_onoff_linear:
				// Power flips between entries 1 and 0 of the power table. Switching to entry 0
				// sends the fixed label 关 instead of the joined display text. Neither branch calls
				// initDisplay.
				if(AirCmdBuilder.CMD_OPEN_OR_CLOSE[1].equals(cmd_codes[0])){
					cmd_codes[0]=AirCmdBuilder.CMD_OPEN_OR_CLOSE[0];
					cmd_strs[0]=AirCmdBuilder.STR_CMD_OPEN_OR_CLOSE[0];
					mCallback.callback("6", getSendInst(), "关");
				}else{
					cmd_codes[0]=AirCmdBuilder.CMD_OPEN_OR_CLOSE[1];
					cmd_strs[0]=AirCmdBuilder.STR_CMD_OPEN_OR_CLOSE[1];
					mCallback.callback("6", getSendInst(), getSendShow());
				}
				break;
			case R.id.chatdevice_mode_linear:
				ActionHelper.buttonAction("device_model");
				int index=0;
				// Built once: the popup's rows get this listener, then showPopWindow stores the
				// popup at this index, and later taps reuse it.
				if(popupWindows[index]==null){
					View pop_cha_modle=mLayoutInflater.inflate(R.layout.pop_chat_modle, null);
					pop_cha_modle.findViewById(R.id.ll_chat_modle_01).setOnClickListener(this);
					pop_cha_modle.findViewById(R.id.ll_chat_modle_02).setOnClickListener(this);
					pop_cha_modle.findViewById(R.id.ll_chat_modle_03).setOnClickListener(this);
					pop_cha_modle.findViewById(R.id.ll_chat_modle_04).setOnClickListener(this);
					pop_cha_modle.findViewById(R.id.ll_chat_modle_05).setOnClickListener(this);
					showPopWindow(pop_cha_modle, index);
				}
				// A negative y offset moves the popup up from its default place just below the
				// anchor, by a pixel height fixed in the constructor.
				popupWindows[index].showAsDropDown(ll_mode, temp_x, -temp_256);
				break;
			case R.id.chatdevice_temp_linear:
				ActionHelper.buttonAction("device_temp");
				index=1;
				if(popupWindows[index]==null){
					View pop_cha_temp=mLayoutInflater.inflate(R.layout.pop_chat_temp, null);
					pop_cha_temp.findViewById(R.id.ll_temp_add).setOnClickListener(this);
					pop_cha_temp.findViewById(R.id.ll_temp_cut).setOnClickListener(this);
					showPopWindow(pop_cha_temp, index);
				}
				popupWindows[index].showAsDropDown(ll_temp, temp_x, -temp_136);
				break;
			case R.id.chatdevice_windspeed_linear:
				ActionHelper.buttonAction("device_windspeed");
				index=2;
				if(popupWindows[index]==null){
					View pop_cha_windspeed = mLayoutInflater.inflate(R.layout.pop_chat_windspeed, null);
					pop_cha_windspeed.findViewById(R.id.ll_wind_auto).setOnClickListener(this);
					pop_cha_windspeed.findViewById(R.id.ll_wind_big).setOnClickListener(this);
					pop_cha_windspeed.findViewById(R.id.ll_wind_middle).setOnClickListener(this);
					pop_cha_windspeed.findViewById(R.id.ll_wind_small).setOnClickListener(this);
					showPopWindow(pop_cha_windspeed, index);
				}
				popupWindows[index].showAsDropDown(ll_windspeed, temp_x, -temp_random);
				break;
			case R.id.chatdevice_windoption_linear:
				ActionHelper.buttonAction("device_windoption");
				index=3;
				if(popupWindows[index]==null){
					View pop_cha_windoption = mLayoutInflater.inflate(R.layout.pop_chat_windoption, null);
					pop_cha_windoption.findViewById(R.id.ll_windoption_auto).setOnClickListener(this);
					pop_cha_windoption.findViewById(R.id.ll_windoption_high).setOnClickListener(this);
					pop_cha_windoption.findViewById(R.id.ll_windoption_middle).setOnClickListener(this);
					pop_cha_windoption.findViewById(R.id.ll_windoption_low).setOnClickListener(this);
					showPopWindow(pop_cha_windoption, index);
				}
				popupWindows[index].showAsDropDown(ll_windoption, temp_x, -temp_random);
				break;
			// Mode picks close popup 0 and write slot 1; the five rows map in order to mode
			// entries 0 to 4.
			case R.id.ll_chat_modle_01:
				choose(0, 1, AirCmdBuilder.CMD_MODEL[0]);
				break;
			case R.id.ll_chat_modle_02:
				choose(0, 1, AirCmdBuilder.CMD_MODEL[1]);
				break;
			case R.id.ll_chat_modle_03:
				choose(0, 1, AirCmdBuilder.CMD_MODEL[2]);
				break;
			case R.id.ll_chat_modle_04:
				choose(0, 1, AirCmdBuilder.CMD_MODEL[3]);
				break;
			case R.id.ll_chat_modle_05:
				choose(0, 1, AirCmdBuilder.CMD_MODEL[4]);
				break;
			case R.id.ll_temp_add:
			case R.id.ll_temp_cut:
				// One step up or down, kept within the temperature table.
				int temp=Arrays.asList(AirCmdBuilder.CMD_TEMP).indexOf(cmd_codes[2])+(view.getId()==R.id.ll_temp_add?1:-1);
				// For example, from index 8, add sends entry 9. At the last entry, add is clamped
				// back to that same entry and resends it. A code not in the table gives indexOf
				// -1, so add yields 0 and cut yields -2, which is clamped to 0.
				choose(1, 2, AirCmdBuilder.CMD_TEMP[Math.max(0, Math.min(AirCmdBuilder.CMD_TEMP.length-1, temp))]);
				break;
			// Wind speed picks close popup 2 and write slot 3, mapping auto, small, middle and big
			// to entries 0 to 3.
			case R.id.ll_wind_auto:
				choose(2, 3, AirCmdBuilder.CMD_WIND[0]);
				break;
			case R.id.ll_wind_small:
				choose(2, 3, AirCmdBuilder.CMD_WIND[1]);
				break;
			case R.id.ll_wind_middle:
				choose(2, 3, AirCmdBuilder.CMD_WIND[2]);
				break;
			case R.id.ll_wind_big:
				choose(2, 3, AirCmdBuilder.CMD_WIND[3]);
				break;
			// Wind direction picks close popup 3 and write slot 4, mapping auto, low, middle and
			// high to entries 0 to 3.
			case R.id.ll_windoption_auto:
				choose(3, 4, AirCmdBuilder.CMD_WIND_OREN[0]);
				break;
			case R.id.ll_windoption_low:
				choose(3, 4, AirCmdBuilder.CMD_WIND_OREN[1]);
				break;
			case R.id.ll_windoption_middle:
				choose(3, 4, AirCmdBuilder.CMD_WIND_OREN[2]);
				break;
			case R.id.ll_windoption_high:
				choose(3, 4, AirCmdBuilder.CMD_WIND_OREN[3]);
				break;
			}
		}
	}

	/**
	 * A choice in popup `popup`: slot `slot` takes `code`, the panel shows it and the whole
	 * instruction is sent, as the power switch sends it.
	 */
	private void choose(int popup, int slot, String code){
		// The popup closes before the redraw and send. The redraw rebuilds cmd_strs from the
		// joined codes before getSendShow reads them, but only when the joined codes are six
		// characters long.
		popupWindows[popup].dismiss();
		cmd_codes[slot]=code;
		initDisplay(getSendInst(), null, "KGHW");
		mCallback.callback("6", getSendInst(), getSendShow());
	}
	
	private void showPopWindow(View view,int index){
		// Wrap-content size. Focusable lets it take touches and the back key. It is stored in
		// popupWindows before the caller shows it.
		PopupWindow popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(blankDrawable);
		popupWindows[index]=popupWindow;
	}
	
	public String getSendInst() {
		// Joins the five codes with no separator. Four one-character codes plus the two-character
		// temperature give the six characters initDisplay expects.
		StringBuilder sbr=new StringBuilder();
		for(int i=0;i<cmd_codes.length;i++){
			sbr.append(cmd_codes[i]);
		}
		return sbr.toString();
	}
	
	public String getSendShow() {
		StringBuilder sbr=new StringBuilder();
		for(int i=0;i<cmd_strs.length;i++){
			sbr.append(cmd_strs[i]);
		}
		return sbr.toString();
	}

	@Override
	public void registCallback(KGTVControllerPanel.InstCallback mCallback) {
		this.mCallback=mCallback;
	}

	@Override
	public void initDisplay(String inst, String lastActionId,String bigType) {
		// An instruction for any type other than KGHW is ignored and leaves the panel unchanged.
		if(!"KGHW".equals(bigType)){
			return;
		}
		// A null or empty instruction falls back to the default KGHW instruction from
		// AirCmdBuilder.
		if(StringUtil.isNullOrEmpty(inst)){
			inst=AirCmdBuilder.getDefaultKGHW();
		}
		// inst: power(1) mode(1) temperature(2) wind speed(1) wind direction(1)
		if(inst.length()!=6){
			return;
		}
		String tempCode=inst.substring(0, 1);
		// Entries 0 and 2 of the power table show as off, and any other code shows as on. Only the
		// code is stored for this slot; cmd_strs[0] is not updated here.
		if(AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode)||AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)){
			tv_switch_on.setTextColor(getResources().getColor(R.color.black));
			tv_switch_off.setTextColor(getResources().getColor(R.color.primary_green));
			iv_switch.setImageResource(R.drawable.new_switch_off);
		}else{
			tv_switch_on.setTextColor(getResources().getColor(R.color.primary_green));
			tv_switch_off.setTextColor(getResources().getColor(R.color.black));
			iv_switch.setImageResource(R.drawable.new_switch_on);
		}
		cmd_codes[0]=tempCode;
		tempCode=inst.substring(1, 2);
		cmd_codes[1]=tempCode;
		// getStrCode turns a code into display text. Its first argument differs per slot: 2 for
		// mode, 3 for temperature, 4 for wind speed and 5 for wind direction.
		cmd_strs[1]=AirCmdBuilder.getStrCode(2, tempCode);
		tv_moshi.setText(cmd_strs[1]);
		// Mode entries 0 and 4 both use the auto icon. A code matching no entry keeps the previous
		// icon, and the same holds for the wind icons below.
		if(AirCmdBuilder.CMD_MODEL[0].equals(tempCode)){ 
			image_moshi.setBackgroundResource(R.drawable.new_auto);
		}else if(AirCmdBuilder.CMD_MODEL[1].equals(tempCode)){
			image_moshi.setBackgroundResource(R.drawable.new_cold);
		}else if(AirCmdBuilder.CMD_MODEL[2].equals(tempCode)){
			image_moshi.setBackgroundResource(R.drawable.new_hot);
		}else if(AirCmdBuilder.CMD_MODEL[3].equals(tempCode)){
			image_moshi.setBackgroundResource(R.drawable.new_delete_wet);
		}else if(AirCmdBuilder.CMD_MODEL[4].equals(tempCode)){
			image_moshi.setBackgroundResource(R.drawable.new_auto);
		}
		// Temperature is the only two-character slot, made of characters 2 and 3.
		tempCode=inst.substring(2, 4);
		cmd_codes[2]=tempCode;
		cmd_strs[2]=AirCmdBuilder.getStrCode(3, tempCode);
		tv_temp.setText(cmd_strs[2]+"℃");
		tempCode=inst.substring(4, 5);
		cmd_codes[3]=tempCode;
		cmd_strs[3]=AirCmdBuilder.getStrCode(4, tempCode);
		tv_windspeed.setText(cmd_strs[3]);
		if(AirCmdBuilder.CMD_WIND[0].equals(tempCode)){
			image_windspeed.setBackgroundResource(R.drawable.new_auto);
		}else if(AirCmdBuilder.CMD_WIND[1].equals(tempCode)){
			image_windspeed.setBackgroundResource(R.drawable.new_smallwind);
		}else if(AirCmdBuilder.CMD_WIND[2].equals(tempCode)){
			image_windspeed.setBackgroundResource(R.drawable.new_middlewind);
		}else if(AirCmdBuilder.CMD_WIND[3].equals(tempCode)){
			image_windspeed.setBackgroundResource(R.drawable.new_bigwind);
		}
		tempCode=inst.substring(5, 6);
		cmd_codes[4]=tempCode;
		cmd_strs[4]=AirCmdBuilder.getStrCode(5, tempCode);
		tv_windoption.setText(cmd_strs[4]);
		if(AirCmdBuilder.CMD_WIND_OREN[0].equals(tempCode)){
			image_windoption.setBackgroundResource(R.drawable.new_auto);
		}else if(AirCmdBuilder.CMD_WIND_OREN[1].equals(tempCode)){
			image_windoption.setBackgroundResource(R.drawable.new_wind_low);
		}else if(AirCmdBuilder.CMD_WIND_OREN[2].equals(tempCode)){
			image_windoption.setBackgroundResource(R.drawable.new_wind_middle);
		}else if(AirCmdBuilder.CMD_WIND_OREN[3].equals(tempCode)){
			image_windoption.setBackgroundResource(R.drawable.new_wind_high);
		}
	}
}
