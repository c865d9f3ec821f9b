package com.brameria.smartaircondition.chat.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class BaseControllerPannel extends RelativeLayout {
    protected KGTVControllerPanel.InstCallback mCallback;
    /**
     * One static slot is shared by all subclasses; each subclass factory returns whatever panel
     * already sits here.
     */
    protected static BaseControllerPannel mControllerPanel = null;
    /** set before initView, which inflates the panel with it */
    protected LayoutInflater mLayoutInflater;

    public BaseControllerPannel(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
        // initView runs from this constructor, before subclass field initializers, so any field
        // set in initView must not have an initializer of its own or it is overwritten.
        initView();
    }

    protected abstract void initView();

    public void registCallback(KGTVControllerPanel.InstCallback callback){
        mCallback = callback;
    }

    public abstract void initDisplay(String inst,String actionId, String type);
    public abstract void recycle();

    /** Shows the device's icon and type name (deviceType). */
    public abstract void showIcon(String deviceType);

    /** Greys the history button while the device has no power readings. */
    public abstract void setHistoryEnable(boolean enable);
}
