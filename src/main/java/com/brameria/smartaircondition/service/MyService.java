/*
 * Background service that starts geofence monitoring when created and stops it when destroyed. The
 * inner Geofence listener turns enter and exit callbacks into messages for mmHandler, which shows
 * a toast and sends a broadcast naming the fence ID and whether the user entered or left. Binding
 * is not supported, so the service runs only when started.
 */
package com.brameria.smartaircondition.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.baidu.location.GeofenceClient;
import com.brameria.smartaircondition.application.SoftApplication;

public class MyService extends Service {
    public GeofenceClient mGeofenceClient;
    private Geofence fence;


    /**
     * Message codes for mmHandler; each message carries the fence ID String as msg.obj.
     */
    public static final int GETIN =  1202;// 进入
    public static final int GETOUT = 1203;// 超出
    /** 智能联动应当发送的广播 */
    Handler mmHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Both branches send the same action; the weilantype extra is "1" for entering and "0"
            // for leaving, and geofenceId is the ID handed over by the listener.
            switch (msg.what) {
            case GETIN:
                String id = (String) msg.obj; // 进入家庭范围
                Toast.makeText(SoftApplication.softApplication, "进入家庭范围", Toast.LENGTH_LONG)
                        .show();
                Intent intent = new Intent();
                intent.setAction("com.broadcast.inoroutweilan");
                intent.putExtra("geofenceId", id);
                intent.putExtra("weilantype", "1");
                SoftApplication.softApplication.sendBroadcast(intent);
                break;
            case GETOUT:
                String id1 = (String) msg.obj;
                Toast.makeText(SoftApplication.softApplication, "超出家庭范围", Toast.LENGTH_LONG).show();
                intent = new Intent();
                intent.setAction("com.broadcast.inoroutweilan");
                intent.putExtra("geofenceId", id1);
                intent.putExtra("weilantype", "0");
                SoftApplication.softApplication.sendBroadcast(intent);
                break;
            default:
                break;
            }
            super.handleMessage(msg);

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        baiduweilan();

    }

    /** 微蓝 */
    private void baiduweilan() {

        mGeofenceClient = new GeofenceClient(SoftApplication.softApplication.getApplicationContext());
        fence = new Geofence();
        // 在创建客户端后，需要注册围栏触发的监听，并设置接收围栏报警触发的处理
        mGeofenceClient.registerGeofenceTriggerListener(fence);
        // 在设置完成监听及围栏后，启动服务即可开始定位并判断围栏触发情况
        try {
            mGeofenceClient.start();
        } catch (Exception e) {
            // A failed start is only logged; the client stays non-null, so onDestroy still calls
            // stop().
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mGeofenceClient != null) {
            try {
                mGeofenceClient.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 围栏监听回调类，接收所有围栏状态，并根据返回的geofenceID进行处理
     */
    public class Geofence implements GeofenceClient.OnGeofenceTriggerListener {

        // 进入围栏时调用，返回围栏ID
        @Override
        public void onGeofenceTrigger(String geofenceID) {
            // Hands the fence ID to mmHandler instead of acting here, so the toast and broadcast
            // run on the handler's thread.
            mmHandler.obtainMessage(GETIN, geofenceID).sendToTarget();

        }

        @Override
        public void onGeofenceExit(String arg0) {
            mmHandler.obtainMessage(GETOUT, arg0).sendToTarget();
        }

    }

}
