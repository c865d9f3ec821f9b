/*
 * Forwards every received broadcast to one process-wide listener held in a static field; with no
 * listener set, broadcasts are dropped.
 */
package com.brameria.smartaircondition.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * Description： 微蓝的广播
 */
public class WeiLanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        if(listener!=null){
            listener.OnReceiveInOrOutWeiLan(context,intent);
        }
    }
    
    /**
     * Static, so a single listener is shared by all receiver instances and each setListener call
     * replaces the previous one.
     */
    private static OnReceiveInOrOutWeiLanListener  listener;
    /**
     * 设置当有微蓝报警触发时监听回调
     * @param l
     */
    public static void setListener(OnReceiveInOrOutWeiLanListener l){
        listener=l;
    }
    
    public interface OnReceiveInOrOutWeiLanListener{
        void OnReceiveInOrOutWeiLan(Context context, Intent intent);
    }

}
