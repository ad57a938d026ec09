package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash reporter, which would send to its crash server. An uncaught exception
 * is logged with the app id, then handed on to the handler that was there before.
 */
public class CrashReport {
	/**
	 * debug is ignored here; Bugly uses it to turn on its debug logging.
	 */
	public static void initCrashReport(Context context, final String appId, boolean debug) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e("CrashReport", "crash in " + appId + " on " + thread.getName(), e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
