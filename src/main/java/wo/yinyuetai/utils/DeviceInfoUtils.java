/*
 * Collects device, system, carrier, network and user identifiers and joins them into the
 * URL-encoded deviceinfo parameter. The values live in static fields. getDeviceInfo(String) builds
 * one instance whose constructor fetches the system services and fills rn, uid, cr and clid, while
 * the static getters fill empty fields lazily. getDeviceInfo() calls every getter and concatenates
 * the results into JSON text.
 */
package wo.yinyuetai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import wo.yinyuetai.CustomApplication;

public class DeviceInfoUtils {
	private static DeviceInfoUtils mDeviceInfoUtils;
	private static TelephonyManager tm;
	private static ConnectivityManager cm;

	private final static String TAG = "DeviceInfo";

	private static String aid = "10202007";
	private static String os = StringUtils.markStr("Android");
	private static String ov = StringUtils.markStr(Build.VERSION.RELEASE);
	private static String rn;
	private static String dn = StringUtils.markStr(Build.MODEL);
	private static String cr;
	private static String as;
	private static String uid;
	private static String clid;

	private static final String HEAD = "deviceinfo=";

	/**
	 * Only the first call to getDeviceInfo(String) runs this, so the resolution passed then is
	 * kept and later arguments are ignored.
	 */
	private DeviceInfoUtils(String rn) {
		Context mContext = CustomApplication.getMyApplication();
		tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		DeviceInfoUtils.rn = StringUtils.markStr(rn);
		uid = getUid();
		cr = getCr();
		try {
            ApplicationInfo appInfo = mContext.getPackageManager()
            .getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Keeps the last underscore-separated part of the UMENG_CHANNEL meta-data, so
            // "store_105" gives "105"; missing meta-data throws inside the try and leaves clid
            // empty, which selects the default below.
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            String[] contentTmp = channel.split("_");
            clid = contentTmp[contentTmp.length - 1];
    } catch (Exception e) {
            e.printStackTrace();
    }
	if(StringUtils.isEmpty(clid)){
        // 获取渠道号失败时使用默认渠道号
        clid = "221";
	}
	}

	public static DeviceInfoUtils getDeviceInfo(String rn) {
		if (mDeviceInfoUtils == null) {
			mDeviceInfoUtils = new DeviceInfoUtils(rn);
		}
		return mDeviceInfoUtils;
	}

	public static String getAid() {
		return aid;
	}

	public static String getOs() {
		return os;
	}

	public static String getOv() {
		return ov;
	}

	public static String getRn() {
		if (StringUtils.isEmpty(rn)) {
			// 默认分辨率
			rn = StringUtils.markStr("480*800");
		}
		return rn;
	}

	public static String getDn() {
		return dn;
	}

	public static String getCr() {
		if (StringUtils.isEmpty(cr)) {
			cr = Constants.NO_CARRIER;
			// tm is fetched here when null because the static getters can run before the
			// constructor.
			if (tm == null) {
				tm = (TelephonyManager) CustomApplication.getMyApplication()
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if (!StringUtils.isEmpty(tm.getSubscriberId())) {
				// Keeps the first five characters of the subscriber id; the result is cached in
				// cr, so the phone is queried only while cr is empty.
				cr = StringUtils.markStr(tm.getSubscriberId().substring(0, 5));// 46000
			}
		}
		return cr;
	}

	/**
	 * Unlike the other getters this recomputes on every call, and Wi-Fi is checked first, so a
	 * connected Wi-Fi wins over a connected mobile link.
	 */
	public static String getAs() {
        as = Constants.NETWORK_TYPE_NONE;
        if (cm == null) {
			cm = (ConnectivityManager) CustomApplication.getMyApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (tm == null) {
			tm = (TelephonyManager) CustomApplication.getMyApplication()
					.getSystemService(Context.TELEPHONY_SERVICE);
		}

		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
			as = Constants.NETWORK_TYPE_WIFI;
		} else {
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null
					&& mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
				int asCode = tm.getNetworkType();
				// Mobile types above NETWORK_TYPE_EDGE, such as UMTS, map to the 3G tag; GPRS,
				// EDGE and unknown all map to the GPRS tag.
				if (asCode != TelephonyManager.NETWORK_TYPE_UNKNOWN
						&& asCode > TelephonyManager.NETWORK_TYPE_EDGE) {
					as = Constants.NETWORK_TYPE_CDMA;
				} else {
					as = Constants.NETWORK_TYPE_GPRS;
				}
			}
		}
		return as;
	}

	public static String getUid() {
		uid = Config.getUid();
		// A stored uid that is empty or starts with a double quote is rebuilt from the device id,
		// or from the Wi-Fi MAC address when that is empty, then hashed with MD5 and saved back to
		// Config.
		if (StringUtils.isEmpty(uid) || uid.startsWith("\"")) {
			if (tm == null) {
				tm = (TelephonyManager) CustomApplication.getMyApplication()
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
			String uidTmp = tm.getDeviceId();
			if (StringUtils.isEmpty(uidTmp)) {
				WifiManager wifi = (WifiManager) CustomApplication
						.getMyApplication().getSystemService(
								Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				uidTmp = info.getMacAddress();
				uid = StringUtils.getMD5(uidTmp);
			} else {
				uid = StringUtils.getMD5(uidTmp);
			}
            Config.setUid(uid);
		}
		return uid;
	}
	
	public static String getClid(){
		return clid;
	}

	/**
	 * 拼接DeviceInfo参数
	 * 
	 * @return
	 */
	public static String getDeviceInfo() {

		String aid = getAid();
		// aid and uid are marked here because their fields hold unmarked values; os, ov, rn, dn,
		// cr and as were marked when set.
		aid = StringUtils.markStr(aid);

		String os = getOs();

		String ov = getOv();

		String rn = getRn();

		String dn = getDn();

		String cr = getCr();

		String as = getAs();

		String uid = getUid();
		uid = StringUtils.markStr(uid);

		String clid = getClid();

		String jsonValue = "{\"aid\":" + aid + ",\"os\":" + os + ",\"ov\":"
				+ ov + ",\"rn\":" + rn + ",\"dn\":" + dn + ",\"cr\":" + cr
				+ ",\"as\":" + as + ",\"uid\":" + uid + ",\"clid\":" + clid
				+ "}";

		// Uri.encode percent-encodes the JSON, so the deviceinfo= result can go into a query
		// string.
		return HEAD + Uri.encode(jsonValue);
	}

	public static boolean getNetWorkStatus() {
		// cm is set only by the constructor or getAs, so one of them must have run first.
		NetworkInfo[] nis = cm.getAllNetworkInfo();
		if (nis != null) {
			for (NetworkInfo ni : nis) {
				if (ni != null && ni.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

}
