/*
 * Prepares a fresh environment before each run. start replaces the ApiServer and clears its
 * subscriptions, routes HTTP through it with proxy properties, and gives the device a subscriber
 * id, phone-state permission and mounted storage. It then waits out leftover background work,
 * deletes cached files and resets static fields so singletons rebuild. subscribedUser, called
 * after start, takes a phone number through the app's own subscribe calls.
 */
package wo.yinyuetai;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;

import standin.ApiServer;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;

/**
 * What the start and the tests share: the API stand-in on this machine, the proxy setting that
 * points the app at it, and the stand-in device (a phone on mobile data with the carrier's SIM and an SD card).
 */
public final class StandIn {
	private static ApiServer server;

	private StandIn() {
	}

	public static synchronized ApiServer start() throws Exception {
		// each test meets a stand-in with only its catalogue
		if (server != null) {
			server.stop();
		}
		server = new ApiServer();
		ApiServer.clearSubscriptions();
		// The http.proxy properties send plain HTTP connections to the ApiServer's loopback port,
		// whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("460010123456789");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// what an earlier test's app still had queued runs out first
		final CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				drained.countDown();
			}
		});
		// The wait is capped at 20 s; if it times out, setup carries on anyway.
		drained.await(20, TimeUnit.SECONDS);
		// the app keeps its caches under this fixed path; each run starts without them
		delete(new File("/data/data/wo.yinyuetai.ui"));
		// Config keeps the first test's storage path; its videos go too
		delete(new File(Config.VIDEO_LOAD_PATH));
		// a new process: the app's static state starts empty
		clear(DataManager.class, "mInstance", "mDatabaseManager", "mContext");
		clear(Config.class, "xmppHost", "xmppPort", "remindShown");
		clear(Helper.class, "mFreeFlowStatusDialog");
		// the phone and network managers of this test's device, not the first one's
		clear(DeviceInfoUtils.class, "mDeviceInfoUtils", "tm", "cm", "rn", "cr", "as", "uid", "clid");
		return server;
	}

	/**
	 * Behind the purchase gate: the stand-in's own test call marks the phone as having paid, and
	 * the phone orders the product on this device as the app does, which logs it in.
	 */
	public static String subscribedUser() {
		String phone = "18600001111";
		ApiServer.markSubscribed(phone);
		// Config's IP is set before any DataManager call, so those requests address the
		// ApiServer's host.
		Config.setIp(server.getHost());
		DataManager dm = DataManager.getInstance();
		// as the splash screen does: the network's eligibility
		dm.getIntenetData(new ParamModel("/operators/network.json?"));
		dm.getCode(UrlHelper.getUrl("/product/subscribe/send_create_code.json?", "", phone, "1"));
		// codeSentTo reads the code the ApiServer recorded at getCode, so this call must follow
		// getCode; a null order result aborts setup.
		if (dm.subscribe(UrlHelper.getSubscribeUrl("", 1, phone, server.codeSentTo(phone))) == null) {
			throw new IllegalStateException("ordering failed");
		}
		return phone;
	}

	private static void clear(Class<?> type, String... names) throws Exception {
		for (String name : names) {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// Static fields get their type's default: 0 for int, false for boolean, and null
			// otherwise; a field of another primitive type would make set throw.
			field.set(null, field.getType() == int.class ? (Object) 0 : field.getType() == boolean.class ? (Object) false : null);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first, since a directory must be empty to be deleted; a missing
		// path is passed over, because listFiles gives null and delete just returns false.
		file.delete();
	}
}
