/*
 * Wraps Android logging so debug and error lines appear only in debug builds. It also installs a
 * process-wide handler that logs uncaught exceptions in every build before passing them on.
 */
package wo.yinyuetai.utils;

import android.util.Log;

import wo.yinyuetai.ui.BuildConfig;

/**
 * 日志工具，只在调试版本输出
 */
public class LogUtil {
	private static final String TAG = "Yinyuetai";

	public static void LogMessage(String tag, String message) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into "null" before it reaches Log.
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void e(String message) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, String.valueOf(message));
		}
	}

	/**
	 * 记录未捕获的异常，再交给原来的处理者
	 */
	public static void catchError() {
		final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(TAG, "uncaught in " + thread.getName(), ex);
				// Passing the exception on to the earlier handler keeps that handler's behavior.
				// Each call of catchError adds one more wrapping layer.
				if (old != null) {
					old.uncaughtException(thread, ex);
				}
			}
		});
	}
}
