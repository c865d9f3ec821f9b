/*
 * Keeps a list of BinderListener callbacks and, when a subclass reports a successful bind through
 * dispatchSucced, calls each listener in order with the binder and that listener's own param.
 * Registering a listener that is already present moves it to the end instead of adding it twice.
 */
package com.brameria.smartaircondition.service.util;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseServiceHandler {
	private List<BinderListener> mBinderListeners;
	
	protected BaseServiceHandler() {
		mBinderListeners = new ArrayList<BinderListener>();
	}

	protected void dispatchSucced(IBinder binder) {
		if(!mBinderListeners.isEmpty()){
			for (int j=0 ; j<mBinderListeners.size() ; j++){
				BinderListener binderListener = mBinderListeners.get(j);
				// The stored param comes from the listener itself, so each caller gets back the
				// value it registered with.
				binderListener.bindSucced(binder,binderListener.param);
			}
		}
	}
	
	public void registCallBack(BinderListener mBinderListener){
		if (mBinderListeners.contains(mBinderListener)) {// avoid registering the same listener twice
			mBinderListeners.remove(mBinderListener);
		}
		mBinderListeners.add(mBinderListener);
	}
	
	public void unregistCallBack(BinderListener mBinderListener){
		mBinderListeners.remove(mBinderListener);
	}
}
