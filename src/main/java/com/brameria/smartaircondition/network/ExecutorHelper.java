package com.brameria.smartaircondition.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread pool for the app's background work (network calls, database writes), so each
 * task does not start a pool of its own.
 */
public class ExecutorHelper {

	private static ExecutorService executor;

	public static synchronized ExecutorService getExecutor() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}
}
