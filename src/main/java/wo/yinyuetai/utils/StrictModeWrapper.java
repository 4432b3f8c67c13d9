/*
 * Lets callers first probe for android.os.StrictMode with checkAvailable, which throws
 * ClassNotFoundException when the class is missing, and only then call init.
 */
package wo.yinyuetai.utils;

import android.os.StrictMode;

/**
 * StrictMode只在系统有这个类时使用
 */
public class StrictModeWrapper {

	/**
	 * 没有StrictMode时抛出异常
	 */
	public static void checkAvailable() throws ClassNotFoundException {
		Class.forName("android.os.StrictMode");
	}

	public static void init() {
		// Both policies detect every kind of violation but only log them, so a violation never
		// crashes or stops the app.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
	}
}
