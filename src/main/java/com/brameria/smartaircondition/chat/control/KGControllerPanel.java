/*
 * Control panel for devices whose big type is "KG". It inflates a layout one fifth of the screen
 * tall, shows the on/off state, device icon and name, and turns taps into calls on mCallback.
 * createControllerPanel caches one instance in a static field, and recycle drops it. initDisplay
 * sets isOpen, and onSwitch reads it to choose the input it sends.
 */
package com.brameria.smartaircondition.chat.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.AirCmdBuilder;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

public class KGControllerPanel extends BaseControllerPannel {


    protected static BaseControllerPannel mControllerPanel = null;

    @Bind(R.id.image_switch1)
    ImageView image_switch1;

    @Bind(R.id.tv_switch_off1)
    TextView tv_switch_off1;

    @Bind(R.id.tv_switch_on1)
    TextView tv_switch_on1;

    @Bind(R.id.image_device_name1)
    ImageView image_device_name;

    @Bind(R.id.tv_device_name1)
    TextView tv_device_name1;

    @Bind(R.id.chatdevice_profiles_linear1)
    LinearLayout ll_history;

    private boolean isOpen = false;


    private KGControllerPanel(Context context) {
        super(context);

        LogUtil.log("---------------- KGControllerPanel -----------------");
    }

    /**
     * Synchronized so that concurrent first calls build only one panel. Later calls return that
     * panel even with a different Context.
     */
    public synchronized static BaseControllerPannel createControllerPanel(Context context) {
        if (mControllerPanel == null) {
            mControllerPanel = new KGControllerPanel(context);
        }
        return mControllerPanel;
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_device_kg, this, true);

        final int width = DensityUtil.getWidth(getContext());
        final int height = DensityUtil.getHeight(getContext());
        // Integer division: a height of 1920 gives 1920 * 1 / 5 = 384.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height * 1 / 5);
        view.setLayoutParams(params);
        // Binding must come after the inflate, because the required lookups search the children
        // just added.
        ButterKnife.bind(this);
    }

    @Override
    public void initDisplay(String inst, String deviceType, String bigType) {

        // Any other big type leaves both the display and isOpen unchanged.
        if (!"KG".equals(bigType)) {
            LogUtil.log("KGControllerPanel  --- bigtype error");
            return;
        }

        // A null or empty instruction is replaced by "2" so that it still reaches the
        // single-character comparison.
        if (StringUtil.isNullOrEmpty(inst)) {
            inst = "2";
        }

        // Instructions longer than one character are ignored, and the previous state stays.
        if (inst.length() == 1) {
            if (AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(inst)) {
                // 开
                tv_switch_on1.setTextColor(getResources().getColor(R.color.primary_green));
                image_switch1.setImageResource(R.drawable.new_switch_on);
                isOpen = true;
            } else {
                // 关
                tv_switch_off1.setTextColor(getResources().getColor(R.color.black));
                tv_switch_on1.setTextColor(getResources().getColor(R.color.black));
                image_switch1.setImageResource(R.drawable.new_switch_off);
                isOpen = false;
            }
        }
    }


    @Override
    public void recycle() {
        // Clearing the cache makes the next createControllerPanel call build a new panel.
        mControllerPanel = null;
    }

    @Override
    public void showIcon(String deviceType) {
        // The icon lookup always passes "A003" and "KG". The name label shows deviceType exactly
        // as given.
        int iconDid = DeviceTypeUtil.getDeviceIcon(getContext(), "A003", deviceType, "KG");
        image_device_name.setBackgroundResource(iconDid);
        tv_device_name1.setText(deviceType);
    }

    @OnClick(R.id.chatdevice_onoff_linear1)
    public void onSwitch(View view) {

        if (null != mCallback) {

            String input = "";
            String requestContent = "";

            // isOpen changes only in initDisplay, so repeated taps before the next display update
            // send the same input.
            if (isOpen) {
                // 开 -> 关
                input = "0";
                requestContent = "关";
            } else {
                input = "1";
                requestContent = "开";
            }

            mCallback.callback(input, "", requestContent);
        }
    }

    @OnClick(R.id.ll_middle1)
    public void onCenter(View view) {
        // The middle, timing and history taps each pass their own code to handleTurn with a null
        // first argument. None of them does anything while mCallback is null.
        if (null != mCallback) {
            mCallback.handleTurn(null, 8961);
        }
    }

    @OnClick(R.id.chatdevice_timing_linear1)
    public void onTime(View view) {
        if (null != mCallback) {
            mCallback.handleTurn(null, 8962);
        }
    }

    @OnClick(R.id.chatdevice_profiles_linear1)
    public void onHistory(View view) {
        if (null != mCallback) {
            mCallback.handleTurn(null, 8963);
        }
    }

    @Override
    public void setHistoryEnable(boolean enable) {
        // Only the background changes; the onHistory listener stays attached either way.
        ll_history.setBackgroundResource(enable ? R.color.transparent : R.color._bg_up);
    }

}
