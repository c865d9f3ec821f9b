/*
 * Holds a single binding to SmartConditionCoreService, caches its CoreBind and hands it to
 * listeners through dispatchSucced. bindCoreBinder redispatches a cached binder, leaves a pending
 * bind alone, and otherwise creates a new connection and binds. removeBind unbinds and drops the
 * connection and binder, so the next bindCoreBinder call binds again.
 */
package com.brameria.smartaircondition.service.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.util.LogUtil;

public class CoreServiceHanlder extends BaseServiceHandler {
	private static CoreServiceHanlder mCoreServiceHanlder = null;
	private Context context;
	private SmartConditionCoreService.CoreBind mCoreBind;
	private ServiceConnection coreServiceConnect;
	private boolean bindService = false;

	private CoreServiceHanlder() {
		super();
	}

	public static synchronized CoreServiceHanlder getInstance() {
		if (mCoreServiceHanlder == null) {
			mCoreServiceHanlder = new CoreServiceHanlder();
		}
		return mCoreServiceHanlder;
	}

	public SmartConditionCoreService.CoreBind getCoreBind() {
		bindCoreBinder(context);
		return mCoreBind;
	}

	public void bindCoreBinder(Context context) {
		this.context = context;
		if (bindService && mCoreBind != null) {
			// Already bound: the registered listeners get the binder at once
			dispatchSucced(mCoreBind);
		} else if (!bindService || coreServiceConnect == null) {
			coreServiceConnect = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					LogUtil.log("Core服务绑定成功");
					mCoreBind = (SmartConditionCoreService.CoreBind) service;
					dispatchSucced(service);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					mCoreBind = null;
				}
			};
			Intent intent = new Intent(context, SmartConditionCoreService.class);
			bindService = context.bindService(intent, coreServiceConnect,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void removeBind() {
		if (coreServiceConnect != null) {
			context.unbindService(coreServiceConnect);
			mCoreBind = null;
			coreServiceConnect = null;
		}
	}

}
