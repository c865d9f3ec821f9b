/*
 * A panel inflated from XML. After inflation it wires seven buttons for power, input switching,
 * channel and volume. Each click maps to an instruction code and a label sent with actionId "6"
 * through the registered callback. It also declares InstCallback, the callback type the other
 * panels here accept.
 */
package com.galdarix.uhome.ukong.chat.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galdarix.uhome.ukong.R;

/**
 * 电视控制面板
 */
public class KGTVControllerPanel extends RelativeLayout implements View.OnClickListener {

    private InstCallback mCallback;

    public KGTVControllerPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KGTVControllerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTVControllerPanel(Context context) {
        super(context);
    }

    /**
     * initView must wait for inflation, because the buttons it looks up by id only exist after it.
     */
    @Override
    protected void onFinishInflate() {//View布局加载完成之后调用
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_kgtv_power).setOnClickListener(this);
        findViewById(R.id.ll_kgtv_translate).setOnClickListener(this);
        findViewById(R.id.ll_kgtv_channel_minus).setOnClickListener(this);
        findViewById(R.id.ll_kgtv_channel_plus).setOnClickListener(this);
        findViewById(R.id.ll_kgtv_silence).setOnClickListener(this);
        findViewById(R.id.ll_kgtv_voice_minus).setOnClickListener(this);
        findViewById(R.id.ll_kgtv_voice_plus).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            String inst = null;
            String show = null;
            // Example: the channel-plus button calls callback("6", "T_P+", "频道+").
            switch (v.getId()) {
                case R.id.ll_kgtv_power:
                    inst = "T_ONOFF";
                    show = "开关";
                    break;
                case R.id.ll_kgtv_translate:
                    inst = "T_AVTV";
                    show = "AV/TV切换";
                    break;
                case R.id.ll_kgtv_channel_plus:
                    inst = "T_P+";
                    show = "频道+";
                    break;
                case R.id.ll_kgtv_channel_minus:
                    inst = "T_P-";
                    show = "频道-";
                    break;
                case R.id.ll_kgtv_silence:
                    inst = "T_MUTE";
                    show = "静音";
                    break;
                case R.id.ll_kgtv_voice_plus:
                    inst = "T_V+";
                    show = "声音+";
                    break;
                case R.id.ll_kgtv_voice_minus:
                    inst = "T_V-";
                    show = "声音-";
                    break;
                // An unlisted id still triggers the callback below, with inst and show both null.
                default:
                    break;
            }
            mCallback.callback("6", inst, show);
        }
    }

    /**
     * Replaces any earlier callback. Passing null makes every click do nothing.
     */
    public void registCallback(InstCallback callback) {
        mCallback = callback;
    }

    /**
     * callback receives the action id, the inner instruction and the label to show. handleTurn
     * takes a notice title and an instruction.
     */
    public interface InstCallback {
        void callback(String actionId, String innerInst, String show);

        void handleTurn(String noticeTitle, String inst);
    }
}
