/*
 * A panel type that shares the same single-instance factory slot as the other BaseControllerPannel
 * subclasses. initView registers click listeners on power, mode, temperature, wind, timing and
 * profile areas and keeps the switch image. onClick, initDisplay and recycle take no action.
 */
package com.galdarix.uhome.ukong.chat.control;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galdarix.uhome.ukong.R;

public class KGHWControllerPanel extends BaseControllerPannel implements View.OnClickListener {
    private ImageView iv_switch;


    /**
     * Returns whatever instance sits in the base class's static field. It creates this panel only
     * when that field is empty.
     */
    public static synchronized BaseControllerPannel createControllerPanel(Context context) {
        if(mControllerPanel==null){
            mControllerPanel = new KGHWControllerPanel(context);
        }
        return mControllerPanel;
    }

    private KGHWControllerPanel(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        findViewById(R.id.chatdevice_onoff_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_mode_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_temp_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windspeed_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windoption_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_profiles_linear).setOnClickListener(this);
        findViewById(R.id.ll_middle).setOnClickListener(this);

        iv_switch = (ImageView) findViewById(R.id.image_switch);
    }

    /**
     * Every click falls to the default branch, so no instruction is sent through mCallback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Stores the callback exactly as the inherited method does, replacing any earlier one.
     */
    @Override
    public void registCallback(KGTVControllerPanel.InstCallback callback){
        mCallback = callback;
    }

    @Override
    public void initDisplay(String inst, String actionId, String type) {

    }

    @Override
    public void recycle() {

    }
}
