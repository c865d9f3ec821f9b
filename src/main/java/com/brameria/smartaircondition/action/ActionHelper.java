package com.brameria.smartaircondition.action;

import android.content.Context;

import com.brameria.smartaircondition.action.bean.ActionBean;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records what the user does, for the action upload (AGA0): each button tap and each page start
 * and stop is stored with its time. Nothing is recorded before AirActionStatistical is set up.
 */
public class ActionHelper {

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	private static ActionDao sActionDao;

	/** Records a tap on the named button, e.g. "device_model_cold". */
	public static void buttonAction(String action) {
		ActionBean bean = newBean();
		if (bean == null) {
			return;
		}
		bean.setButtonAction(action);
		save(bean);
	}

	/** Records a page event: statues is "onStart" or "onStop", page the screen's class name. */
	public static void pagestatuesAction(String statues, String page) {
		ActionBean bean = newBean();
		if (bean == null) {
			return;
		}
		bean.setPageAction(page);
		bean.setPageStatues(statues);
		save(bean);
	}

	private static ActionBean newBean() {
		if (AirActionStatistical.getContext() == null) {
			return null;
		}
		ActionBean bean = new ActionBean();
		bean.setExecTime(String.valueOf(System.currentTimeMillis()));
		bean.setStartTime(AirActionStatistical.getStartTime());
		bean.setpImei(AirActionStatistical.getImei());
		return bean;
	}

	private static void save(final ActionBean bean) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					bean.setUserId(SharedPrefHelper.getInstance().getUserId());
					getDao(AirActionStatistical.getContext()).saveAction(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static synchronized ActionDao getDao(Context context) {
		if (sActionDao == null) {
			sActionDao = new ActionDao(context);
		}
		return sActionDao;
	}
}
