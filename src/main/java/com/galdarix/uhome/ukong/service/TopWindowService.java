/*
 * Shows a draggable overlay window above other apps that prints the app's log lines. onCreate
 * builds the view, adds it, sets the shared log-show preference and starts a single-thread reader
 * that takes strings from LogUtil.logQueue. The reader posts them to a main-thread Handler, which
 * appends them to the text view and re-adds the window if it is hidden. Bound clients use
 * TopWindowBind to show a message, hide the window or switch the reader on and off.
 */
package com.galdarix.uhome.ukong.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TopWindowService extends Service {

	private static WindowManager wm;
	private static WindowManager.LayoutParams params;
	private TextView tv_show;
	private TextView btn_cancel;
	private View view;
	private TopWindowBind mBind;
	private boolean isAdded = false;// 是否已增加悬浮窗
	private ExecutorService logExecutor;

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.log("top service onBind");
		if (mBind == null) {
			mBind = new TopWindowBind();
		}
		return mBind;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogUtil.log("top service onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.log("top service onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createLogView();
		show();
		tv_show.setText("开启日志显示模式");
		SharedPrefHelper.getInstance().setNeedLogShow(true);
		startLogThread();// 可选择开启
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mBind == null) {
			mBind = new TopWindowBind();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopLogThread();
		handler.removeCallbacksAndMessages(null);
		hiden();
		super.onDestroy();
	}

	public class TopWindowBind extends Binder {
		public void showContent(String commdStr) {
			createLogView();
			show();
			tv_show.setText(commdStr);
		}

		public void hidenContent() {
			hiden();
		}

		public void startLogShow() {
			SharedPrefHelper.getInstance().setNeedLogShow(true);
			startLogThread();
		}

		public void stopLogShow() {
			SharedPrefHelper.getInstance().setNeedLogShow(false);
			stopLogThread();
		}
	}

	/**
	 * 创建悬浮窗
	 */
	public void createLogView() {
		if (tv_show == null) {
			wm = (WindowManager) getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			params = new WindowManager.LayoutParams();
			// Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older
			// releases use TYPE_SYSTEM_ALERT.
			params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
			// 设置Window flag
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// The window is 60 dp narrower and 100 dp shorter than the screen size DensityUtil
			// reports.
			params.width = DensityUtil.getWidth(getApplicationContext())
					- DensityUtil.dip2px(getApplicationContext(), 60);
			params.height = DensityUtil.getHeight(getApplicationContext())
					- DensityUtil.dip2px(getApplicationContext(), 100);
			view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.app_log_dialog, null, false);
			tv_show = (TextView) view.findViewById(R.id.tv_show_update);
			btn_cancel = (TextView) view.findViewById(R.id.btn_upgrade_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hiden();
				}
			});
			// On a press, the listener records the finger's raw screen position and the window
			// offset. Each move sets the offset to the start offset plus the finger's travel:
			// pressing at (100, 200) with the window at (0, 0) and moving to (130, 180) puts it at
			// (30, -20). Returning true consumes every event.
			view.setOnTouchListener(new View.OnTouchListener() {
				int lastX, lastY;
				int paramX, paramY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						paramX = params.x;
						paramY = params.y;
						break;
					case MotionEvent.ACTION_MOVE:
						int dx = (int) event.getRawX() - lastX;
						int dy = (int) event.getRawY() - lastY;
						params.x = paramX + dx;
						params.y = paramY + dy;
						// 更新悬浮窗位置
						wm.updateViewLayout(view, params);
						break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * 显示；
	 */
	public void show() {
		// WindowManager rejects adding a view that is already attached, so isAdded guards addView;
		// hiden clears the flag after removeView.
		if (!isAdded) {
			wm.addView(view, params);
			isAdded = true;
		}
	}

	/**
	 * 隐藏；
	 */
	public void hiden() {
		if (isAdded) {
			wm.removeView(view);
			isAdded = false;
		}
	}

	private void stopLogThread() {
		if (logExecutor != null) {
			logExecutor.shutdownNow();
			logExecutor = null;
		}
	}

	/**
	 * Stops any earlier reader first, so at most one thread drains the queue.
	 */
	public void startLogThread() {
		stopLogThread();
		logExecutor = Executors.newSingleThreadExecutor();
		logExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// take blocks until a line arrives. shutdownNow interrupts it, the catch breaks
				// out, and the queue is cleared so stale lines are not shown on restart. Clearing
				// the preference alone ends the loop only after the next line is taken.
				while (SharedPrefHelper.getInstance().isNeedLogShow()) {
					try {
						String logStr = LogUtil.logQueue.take();
						if (StringUtil.isNotNull(logStr)) {
							handler.obtainMessage(0, logStr).sendToTarget();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				LogUtil.logQueue.clear();
			}
		});
	}

	/**
	 * Created along with the service, so it runs on the main looper. Because it also calls show, a
	 * window closed with the cancel button reappears on the next log line.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tv_show.append("\n" + "\n" + msg.obj);
			show();
		}
	};

}
