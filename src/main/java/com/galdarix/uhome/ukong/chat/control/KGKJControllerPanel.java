/*
 * A control panel built from XML. Once inflation finishes, it wires seven click areas and tags the
 * switch image as off. Each click maps to an instruction string and a display label, sent with
 * actionId "6" through the registered callback. The power area flips the image and its tag between
 * two state constants, so the tag holds the on/off state between clicks.
 */
package com.galdarix.uhome.ukong.chat.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdarix.uhome.ukong.R;

/**
 *  空净面板控制
 */
public class KGKJControllerPanel extends RelativeLayout implements View.OnClickListener {
    private KGTVControllerPanel.InstCallback mCallback;

    public KGKJControllerPanel(Context context,AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);
    }

    public KGKJControllerPanel(Context context,AttributeSet attrs) {
        super(context,attrs);
    }


    public KGKJControllerPanel(Context context) {
        super(context);
    }

    /**
     * Child views can be looked up by id only after inflation has finished. initPanelStatues must
     * follow initView because it uses the iv_switch that initView assigns.
     */
    @Override
    protected void onFinishInflate() {//View布局加载完成之后调用
        super.onFinishInflate();
          initView();
          initPanelStatues();
    }

    private ImageView iv_switch;
    /**
     * Tag values stored on iv_switch. The tag is the only place the power state is kept.
     */
    private static final int STATUE_ON = 0X1101;
    private static final int STATUE_OFF = 0X1102;

    public void initView() {
        findViewById(R.id.ll_kgkj_power).setOnClickListener(this);
        findViewById(R.id.ll_kgkj_speed).setOnClickListener(this);
        findViewById(R.id.ll_kgkj_auto).setOnClickListener(this);
        findViewById(R.id.ll_kgkj_sleep).setOnClickListener(this);
        findViewById(R.id.ll_kgkj_uv).setOnClickListener(this);
        findViewById(R.id.ll_kgkj_ions).setOnClickListener(this);
        findViewById(R.id.ll_kgkj_onoff).setOnClickListener(this);
        iv_switch = (ImageView) findViewById(R.id.image_switch);
    }

    @Override
    public void onClick(View v) {
        // Without a registered callback a click does nothing, including the power toggle, so the
        // image and tag stay unchanged.
        if (mCallback != null) {
            String inst = null;
            String show = null;
            switch (v.getId()) {
                case R.id.ll_kgkj_power:
                    // The boxed tag is unboxed for the int comparisons. Example: a tag of
                    // STATUE_OFF sends T_ON and switches the tag to STATUE_ON, so the next tap
                    // sends T_OFF.
                    Integer statues = (Integer) iv_switch.getTag();
                    if(statues==STATUE_OFF){
                        inst = "T_ON";
                        show = "开";
                        iv_switch.setTag(STATUE_ON);
                        iv_switch.setImageResource(R.drawable.new_switch_on);
                    }else if(statues == STATUE_ON) {
                        inst = "T_OFF";
                        show = "关";
                        iv_switch.setTag(STATUE_OFF);
                        iv_switch.setImageResource(R.drawable.new_switch_off);
                    }
                    break;
                case R.id.ll_kgkj_onoff:
                    inst = "T_ONOFF";
                    show = "启/停";
                    break;
                case R.id.ll_kgkj_auto:
                    inst = "T_AUTO";
                    show = "自动";
                    break;
                case R.id.ll_kgkj_speed:
                    inst = "T_FANSPEED";
                    show = "风速";
                    break;
                case R.id.ll_kgkj_sleep:
                    inst = "T_SLEEP";
                    show = "睡眠";
                    break;
                case R.id.ll_kgkj_uv:
                    inst = "T_UV";
                    show = "紫外线";
                    break;
                case R.id.ll_kgkj_ions:
                    inst = "T_ION";
                    show = "负离子";
                    break;
                // An id not listed leaves inst and show null, and the callback below is still
                // invoked with those nulls.
                default:
                    break;
            }
            mCallback.callback("6", inst, show);
        }
    }

    /**
     * Only restores clickability. It does not touch the switch tag or image.
     */
    public void resetClickable() {
        setClickable(true);
    }
    /**
     * Resets the tag to the off state only. The image keeps whatever was last set, so calling this
     * later can leave the picture and the tag disagreeing.
     */
    public void initPanelStatues() {

        iv_switch.setTag(STATUE_OFF);
    }

    public void registCallback(KGTVControllerPanel.InstCallback callback){
        mCallback = callback;
    }
}
