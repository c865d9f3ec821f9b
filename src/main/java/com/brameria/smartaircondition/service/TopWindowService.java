/*
 * Shows a draggable overlay window above other apps and fills it with log lines. onCreate builds
 * and adds the window. It then sets the shared "need log show" flag and starts a single worker
 * thread. The worker takes strings from LogUtil.logQueue and posts them to a main-thread handler,
 * which appends each one and re-adds the window if it was closed. The worker keeps looping while
 * the flag is true, but it only rechecks the flag after a take returns. Bound clients share one
 * TopWindowBind, which can show arbitrary text, hide the window, or turn log display on and off.
 */
package com.brameria.smartaircondition.service;

import android.app.Service;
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
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TopWindowService extends Service {
	
	/**
	 * Static and set only inside createLogView; show, hiden and the drag listener all read them,
	 * so createLogView has to run before any of those.
	 */
	private static WindowManager wm;
	private static WindowManager.LayoutParams params;
	private  View view;
	private  TextView tv_show,btn_cancel;
	/**
	 * Tracks whether the view is currently attached, so repeated show or hiden calls never add the
	 * same view twice or remove a view that is not there.
	 */
	private boolean isAdded = false;
	private TopWindowBind mBind;
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.log("top service onBind");
		if(mBind == null){
			mBind = new TopWindowBind();//第一次绑定调用，以后绑定共享同一个实例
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
		// The order matters: show and setText use wm, view and tv_show, which exist only after
		// createLogView.
		createLogView();
		show();
		tv_show.setText("开启日志显示模式");
		SharedPrefHelper.getInstance().setNeedLogShow(true);
		// The flag is set first because the worker's loop condition reads it; with the flag false
		// the task would exit at once and just clear the queue.
		startLogThread();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A started service also gets its binder here, so a later bind returns the same instance.
		if(mBind == null){
			mBind = new TopWindowBind();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// shutdownNow interrupts the worker blocked in take(), which ends its loop. Removing
		// pending messages stops handleMessage from re-adding the window after it is removed.
		logReader.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		hiden();
		super.onDestroy();
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread constructing the
	 * service, normally the main one, where the views may be touched. Each message adds a blank
	 * line before the text and calls show(), which reopens a window the user closed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tv_show.append("\n\n" + msg.obj);
			show();
		}
	};

	public class TopWindowBind extends Binder{
		public void showContent(String content){
			// Creates the view only if it does not exist yet, then replaces all current text with
			// the given content.
			createLogView();
			show();
			tv_show.setText(content);
		}
		public void hidenContent(){
			hiden();
		}
		public void startLogShow(){
			// Sets the flag before submitting; the new task starts only once any running loop has
			// ended.
			SharedPrefHelper.getInstance().setNeedLogShow(true);
			startLogThread();
		}
		public void stopLogShow(){
			// Only clears the flag; the worker stops after its current blocking take() returns one
			// more line.
			SharedPrefHelper.getInstance().setNeedLogShow(false);
		}
	}
	
	public void createLogView() {
		// tv_show doubles as the "already built" marker, so the window and its listeners are
		// created once per service instance.
		if (tv_show == null) {
			wm = (WindowManager) getApplicationContext().getSystemService(
					"window");
			params = new WindowManager.LayoutParams();
			//置顶窗口
			params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;
			// NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL lets
			// touches outside the window pass through to it.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// The window is sized to the screen minus 60 dp across and 100 dp down, leaving a
			// margin around it.
			params.width = DensityUtil.getWidth(getApplicationContext()) - DensityUtil.dip2px(getApplicationContext(), 60);
			params.height = DensityUtil.getHeight(getApplicationContext()) - DensityUtil.dip2px(getApplicationContext(), 100);
			view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.app_log_dialog, null,false);
			tv_show = (TextView) view.findViewById(R.id.tv_show_update);
			btn_cancel = (TextView) view.findViewById(R.id.btn_upgrade_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hiden();
				}
			});
			/* 如果对窗口交互使用移动事件可以现这样 */
			view.setOnTouchListener(new View.OnTouchListener() {

				int lastX, lastY;
				private int paramX, paramY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Raw screen coordinates are used because the view moves with the window, so
					// view-relative positions would shift during the drag. Example: press at
					// (200,300) with the window at (0,0), then move to (250,280), and the window
					// goes to (50,-20).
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
						// 手动更新绘制view
						wm.updateViewLayout(view, params);
						break;
					}
					// The root view consumes every touch it receives, so a drag never falls
					// through to anything below it.
					return true;
				}
			});
		}
	}

	/** the one reader of LogUtil's queue: a second start waits behind the running one */
	private final ExecutorService logReader = Executors.newSingleThreadExecutor();

	/**
	 * Hands the lines LogUtil queues to the window while the log is shown.
	 */
	public void startLogThread() {
		logReader.execute(new Runnable() {

			@Override
			public void run() {
				while (SharedPrefHelper.getInstance().isNeedLogShow()) {
					try {
						// Blocks until LogUtil queues a line; null or empty strings are dropped.
						String logStr = LogUtil.logQueue.take();
						if (StringUtil.isNotNull(logStr)) {
							handler.obtainMessage(0, logStr).sendToTarget();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Leaves the loop on interrupt, which is how shutdownNow in onDestroy ends
						// the worker.
						break;
					}
				}
				// Runs whenever the loop ends, whether the flag was cleared or the thread was
				// interrupted, and drops lines left in the queue.
				LogUtil.logQueue.clear();
			}
		});
	}

	public void show() {
		if (!isAdded) {
			wm.addView(view, params);
			isAdded = true;
		}
	}

	public void hiden() {
		if (isAdded) {
			wm.removeView(view);
			isAdded = false;
		}
	}

}
