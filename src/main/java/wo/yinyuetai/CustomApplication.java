/*
 * Application subclass that stores itself in a static field, turns on a StrictMode wrapper only
 * for debuggable builds, and sets up config and error logging at startup. The availability flag is
 * set once by the static block, so it is ready before onCreate starts strictRun. exit releases
 * notifications and bitmap caches before ending the process.
 */
package wo.yinyuetai;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import wo.yinyuetai.data.manager.BitmapManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.utils.StrictModeWrapper;

public class CustomApplication extends Application {
	public static final String TAG = "CustomApplication";
	private static boolean strictModeAvailable;
	private Handler currentHandler;
	private static CustomApplication myApplication;

	public CustomApplication() {
		super();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static CustomApplication getMyApplication() {
		return myApplication;
	}

	/**
	 * 初始化StrictMode
	 */
	Runnable strictRun = new Runnable() {
		@Override
		public void run() {
			if (strictModeAvailable) {
				final int mInfoFlags = getApplicationInfo().flags;
				// The bitwise test of FLAG_DEBUGGABLE keeps StrictMode off in release builds even
				// when the wrapper is available.
				if ((mInfoFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					StrictModeWrapper.init();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = this;
		// The StrictMode check runs on its own thread, in parallel with the config and logging
		// setup below.
		new Thread(strictRun).start();
		Config.initConfig(this);
		LogUtil.catchError();
	}

	/**
	 * 退出
	 */
	public void exit() {
		// Notifications and caches are released, and the home screen is requested, before the
		// process is ended.
		YinyuetaiService.cancelNotification();
		YinyuetaiService.cancelUpdateNotification();
		BitmapManager.releaseAllCache();
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public Handler getCurrentHandler() {
		return currentHandler;
	}

	public void setCurrentHandler(Handler currentHandler) {
		this.currentHandler = currentHandler;
	}

	static {
		// Catching Throwable also covers errors raised while loading the wrapper class, which
		// leaves the flag false.
		try {
			StrictModeWrapper.checkAvailable();
			strictModeAvailable = true;
		} catch (Throwable ignore) {
			strictModeAvailable = false;
		}
	}
}
