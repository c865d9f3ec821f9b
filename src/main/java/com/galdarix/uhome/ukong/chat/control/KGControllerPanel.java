/*
 * A single-switch control panel. The static factory hands out one instance kept in the base
 * class's static field. initView inflates the layout and sizes the panel to the screen width and a
 * fifth of its height. initDisplay sets the switch picture and isOpen from an instruction string,
 * and a tap on the middle area sends the opposite state through the registered callback. recycle
 * clears the views and the shared field, so the next factory call builds a new panel.
 */
package com.galdarix.uhome.ukong.chat.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.aircmd.AirCmdBuilder;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.LogUtil;

/**
 * 开关控制面板
 */
public class KGControllerPanel extends BaseControllerPannel implements View.OnClickListener {
    private boolean isOpen = false;

    /**
     * The instance slot is the single static field declared in BaseControllerPannel, which the
     * other panel factories also fill. Whichever panel was created first is returned until recycle
     * sets the field back to null.
     */
    public static synchronized BaseControllerPannel createControllerPanel(Context context) {
        if (mControllerPanel == null) {
            mControllerPanel = new KGControllerPanel(context);
        }
        return mControllerPanel;
    }

    private KGControllerPanel(Context context) {
        super(context);
        LogUtil.log("---------------- KGControllerPanel -----------------");
    }

    /**
     * These fields have no initializer, so the values initView assigns during the base constructor
     * survive. An initializer here would reset them to null once super returns.
     */
    private ImageView image_switch1;
    private TextView tv_switch_off1;
    private TextView tv_switch_on1;

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_device_kg, this, true);
        int width = DensityUtil.getWidth(getContext());
        int height = DensityUtil.getHeight(getContext());
        // Integer arithmetic: a screen 1920 pixels high gives a panel height of 1920 * 1 / 5 =
        // 384.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height * 1 / 5);
        setLayoutParams(params);

        // All four areas report to onClick, but only ll_middle1 has a case there. The others reach
        // the default branch.
        findViewById(R.id.ll_middle1).setOnClickListener(this);
        findViewById(R.id.chatdevice_onoff_linear1).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear1).setOnClickListener(this);
        findViewById(R.id.chatdevice_profiles_linear1).setOnClickListener(this);

        image_switch1 = (ImageView) findViewById(R.id.image_switch1);
        tv_switch_off1 = (TextView) findViewById(R.id.tv_switch_off1);
        tv_switch_on1 = (TextView) findViewById(R.id.tv_switch_on1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_middle1:
                if (mCallback != null) {
                    // isOpen reflects the last initDisplay. A tap while open sends actionId "0",
                    // and a tap while closed sends "1". The tap does not change isOpen or the
                    // picture; that waits for the next initDisplay.
                    if (isOpen) {
                        mCallback.callback("0","","关");
                    } else {
                        mCallback.callback("1","","开");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initDisplay(String inst, String actionId, String type) {
        // The type must be exactly "KG". Anything else, including null, is logged and the display
        // is left as it was.
        if (!"KG".equals(type)) {
            LogUtil.log("KGControllerPanel  --- bigtype error");
            return;
        }
        // Only one-character instructions update the display. A match with element 1 of
        // CMD_OPEN_OR_CLOSE_KG shows the on state, and any other single character shows off.
        if (inst.length() == 1) {
            if (AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(inst)) {
                tv_switch_on1.setTextColor(getResources().getColor(R.color.switch_on));
                image_switch1.setImageResource(R.drawable.new_switch_on);
                isOpen = true;
            } else {
                tv_switch_off1.setTextColor(getResources().getColor(R.color.black));
                tv_switch_on1.setTextColor(getResources().getColor(R.color.black));
                image_switch1.setImageResource(R.drawable.new_switch_off);
                isOpen = false;
            }
        }
    }

    @Override
    public void recycle() {
        // Clearing the shared field lets createControllerPanel build a fresh panel on its next
        // call.
        this.removeAllViews();
        mControllerPanel = null;
    }
}
