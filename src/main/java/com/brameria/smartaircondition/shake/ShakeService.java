/*
 * Background service that responds to two shakes close together by vibrating, waiting, showing a
 * toast and then listening again. onCreate creates the Vibrator and the ShakeListener, onStart
 * attaches this service as the listener's callback, and onDestroy detaches it.
 */
package com.brameria.smartaircondition.shake;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import com.brameria.smartaircondition.util.LogUtil;

public class ShakeService extends Service implements ShakeListener.OnShakeListener {

    private ShakeListener mShakeListener = null;

    private Vibrator mVibrator;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log("-------------------SKAKE SERVICE onCreate------------------");
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        mShakeListener = new ShakeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShakeListener != null) {
            mShakeListener.setOnShakeListener(null);
            mShakeListener = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mShakeListener.setOnShakeListener(this);
    }

    // 开始震动
    public void startVibrato() {
        mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 等待500ms，震动200ms，停500ms，震动200ms，不重复
    }

    private long lastTime;

    /**
     * 相应摇起
     */
    @Override
    public void onShake() {
        long currentTime = System.currentTimeMillis();
        // lastTime starts at 0, so the first shake gives a huge interval and is ignored. A second
        // shake less than 10 s later triggers the response, e.g. two shakes 3 s apart.
        long inteval = currentTime - lastTime;
        lastTime = currentTime;
        if (inteval < (1000 * 10)) {
            // Listening is paused so that shakes during the vibration and the 2 s wait are not
            // counted.
            mShakeListener.stop();
            startVibrato();

            // 2秒后取消震动
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast mtoast = Toast.makeText(ShakeService.this, "呵呵，成功了！。\n再试一次吧！",
                            Toast.LENGTH_LONG);
                    mtoast.show();
                    mVibrator.cancel();
                    // onDestroy may clear the listener before this delayed task runs, so only a
                    // listener that still exists is restarted.
                    if (mShakeListener != null) {
                        mShakeListener.start();
                    }
                }
            }, 2000);
        }
    }
}
