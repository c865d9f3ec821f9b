package com.brameria.smartaircondition.groupchat.util;

import android.content.Context;

import com.brameria.smartaircondition.application.SoftApplication;

/**
 * Context for the group helpers that run outside any screen (broadcasts and toasts from the
 * packet reader thread).
 */
public class Util {

	/** The application; read when this class is first used, after the application has started. */
	public static Context context = SoftApplication.softApplication;
}
