/*
 * Holds the application Context in a static field; getContext returns null until init has been
 * called. init also records the thread that calls it.
 */
package com.torletor.readdog.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 缓存Context
 */
public class AppContext {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Context context;
	private static Thread mainThread;

	public static void init(Context applicationContext) {
		context = applicationContext;
		mainThread = Thread.currentThread();
	}

	public static Context getContext() {
		return context;
	}

}
