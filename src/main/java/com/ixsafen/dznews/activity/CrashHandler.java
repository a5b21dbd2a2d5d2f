/*
 * Logs each uncaught exception with the package and thread name, then passes it on to the default
 * handler that was set before init; init must run first, because the log line reads the stored
 * context.
 */
package com.ixsafen.dznews.activity;

import android.content.Context;
import android.util.Log;

/**
 * The default uncaught-exception handler: logs the crash, then hands it to the handler that was
 * there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// A second init must not capture this handler as previous, or the hand-off would call
		// itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
