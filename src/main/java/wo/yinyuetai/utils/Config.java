/*
 * Holds app settings as static accessors over the "config" preference file, along with constants
 * and a few values that live only while the process runs. initConfig must be called before any
 * preference getter or setter, since sp and posterSp stay null until then. Account getters never
 * touch preferences: they read the login token held by DataManager, so they return null, or 0,
 * while no token is held. Setters write through put, which commits each change at once.
 */
package wo.yinyuetai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import wo.yinyuetai.data.NetStatusEntity;
import wo.yinyuetai.data.TokenEntity;
import wo.yinyuetai.data.UserEntity;
import wo.yinyuetai.data.manager.DataManager;

import com.google.gson.Gson;

/**
 * 应用设置：保存在SharedPreferences里的设置，以及各处用到的常量。
 * 账号信息取自登录令牌（token.json）。
 */
public class Config {
	public static final String OAUTH_BASE64_HEADER = "Basic d29feWlueXVldGFpOmFuZHJvaWQ=";
	public static final int PAGE_VIEW_SIZE = 20;
	public static final int THUMB_LOADING_NUMBER = 10;
	public static final int PLAYHISTORY_MAX_SIZE = 20;
	public static final float ARTIST_IMAGE_CORNER = 8f;
	public static final String VIDEO_LOAD_PATH = Environment.getExternalStorageDirectory()
			+ "/Yinyuetai/video/";
	public static final String APK_LOAD_PATH = Environment.getExternalStorageDirectory()
			+ "/Yinyuetai/apk/";

	public static String FREEFLOW_COME_ACTIVITY;// 进入免流量页面的来源
	public static String FREEFLOW_OPEN_PHONE;// 订购时输入的手机号
	public static String RESETPSW_FIRST_PHONE;// 重置密码的手机号
	public static boolean newVersionFlag;// 是否有新版本

	private static SharedPreferences sp;
	private static SharedPreferences posterSp;
	private static String xmppHost;// 推送服务器，本次运行有效
	private static int xmppPort;
	/**
	 * Read and set only by needRemind. setConfigRemind clears it, so a newly chosen once-only mode
	 * reminds again.
	 */
	private static boolean remindShown;// 只提醒一次时，本次运行是否已经提醒

	public static void initConfig(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		posterSp = context.getSharedPreferences("poster", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getPosterSp() {
		return posterSp;
	}

	/**
	 * Picks the typed setter from the value's runtime class. Any other non-null type, such as a
	 * Float, fails the String cast with a ClassCastException. commit writes synchronously.
	 */
	private static void put(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	/******** 账号，来自登录令牌 ********/
	private static TokenEntity token() {
		// Every account value comes from this token. While DataManager holds none, the getters
		// below return null, or 0 for the status.
		return DataManager.getInstance().getTokenEntity();
	}

	private static UserEntity user() {
		TokenEntity token = token();
		return token == null ? null : token.getUser();
	}

	public static String getAccess_token() {
		TokenEntity token = token();
		return token == null ? null : token.getAccess_token();
	}

	/**
	 * 登录名：邮箱，没有邮箱时用手机号
	 */
	public static String getUsername() {
		UserEntity user = user();
		if (user == null) {
			return null;
		}
		// The email is used when it is non-empty. Otherwise the phone is returned even if it is
		// null or empty too, and the collect button treats that result as not logged in.
		return StringUtils.isEmpty(user.getEmail()) ? user.getPhone() : user.getEmail();
	}

	public static String getNickName() {
		UserEntity user = user();
		return user == null ? null : user.getNickname();
	}

	public static String getPhone() {
		UserEntity user = user();
		return user == null ? null : user.getPhone();
	}

	public static int getAccountStatus() {
		TokenEntity token = token();
		return token == null ? 0 : token.getAccountStatus();
	}

	/**
	 * 退出登录时清除和账号有关的设置
	 */
	public static void clearSharedOauth(Context context) {
		// Opens the same "config" file as sp and removes only these two keys; all other settings
		// stay.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.remove("activateStatus").remove("homeDialogFlag").commit();
	}

	public static void setActivateStatus(boolean activated) {
		put("activateStatus", activated);
	}

	/**
	 * 产品ID：当前网络可以WAP免流量时为"1"，否则为"2"（来自缓存的network.json）
	 */
	public static String getProductId() {
		// A missing cache, a parse failure or a network without WAP free traffic all give "2".
		// Only a parsed status with WAP free traffic gives "1".
		String json = Helper.loadCached("", "network.json");
		if (!StringUtils.isEmpty(json)) {
			try {
				NetStatusEntity status = new Gson().fromJson(json, NetStatusEntity.class);
				if (status != null && status.isWapFreeTraffic()) {
					return "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "2";
	}

	/******** 设备和网络 ********/
	public static String getIp() {
		return sp.getString("ip", null);
	}

	public static void setIp(String ip) {
		put("ip", ip);
	}

	public static String getPastAs() {
		return sp.getString("pastAs", "");
	}

	public static void setPastAs(String as) {
		put("pastAs", as);
	}

	public static String getUid() {
		return sp.getString("uid", null);
	}

	public static void setUid(String uid) {
		put("uid", uid);
	}

	/**
	 * 推送服务器用设备的uid识别设备
	 */
	public static String getDevice_token() {
		// The device token is the stored uid, so it stays null until setUid has run.
		return getUid();
	}

	public static void setShareImageUrl(String url) {
		put("shareImageUrl", url);
	}

	public static void setXmppHost(String host) {
		xmppHost = host;
	}

	public static void setXmppPort(int port) {
		xmppPort = port;
	}

	public static boolean isXmppCon() {
		// Counts as connected only when a host was set and the port is positive. Neither value is
		// saved, so both reset when the process restarts.
		return xmppHost != null && xmppPort > 0;
	}

	/******** 流量 ********/
	public static String getConfigRemind() {
		return sp.getString("configRemind", Constants.REMIND_TYPE_EVERYTIME);
	}

	public static void setConfigRemind(String remind) {
		put("configRemind", remind);
		remindShown = false;
	}

	/**
	 * 是否需要流量提醒；只提醒一次时，第一次询问后不再提醒
	 */
	static boolean needRemind() {
		// In once-only mode the first call returns true and marks the reminder as shown, and later
		// calls return false until setConfigRemind runs. In any other mode the result is true
		// unless the mode is never, so unknown values count as remind.
		String remind = getConfigRemind();
		if (Constants.REMIND_TYPE_ONLYONCE.equals(remind)) {
			boolean need = !remindShown;
			remindShown = true;
			return need;
		}
		return !Constants.REMIND_TYPE_NEVER.equals(remind);
	}

	public static void addStatistics(long bytes) {
		// Zero or negative counts are ignored. Otherwise the total is read and written back: a
		// stored 1000 plus 500 stores 1500.
		if (bytes > 0) {
			put("statistics", getStatistics() + bytes);
		}
	}

	public static long getStatistics() {
		return sp.getLong("statistics", 0);
	}

	/******** 播放 ********/
	public static String getDefinitionStatus() {
		return sp.getString("definitionStatus", "");
	}

	/**
	 * 播放和下载的清晰度：""标清，"d"高清
	 */
	public static void setDefinitionStatus(String definition) {
		put("definitionStatus", definition);
	}

	public static boolean isNeedSysMedia() {
		return sp.getBoolean("needSysMedia", false);
	}

	/******** 推送 ********/
	public static String getPush_Time() {
		return sp.getString("push_Time", "8:00-22:00");
	}

	public static void setPush_Time(String time) {
		put("push_Time", time);
	}

	public static boolean isPushHome() {
		return sp.getBoolean("pushHome", true);
	}

	public static void setPushHome(boolean push) {
		put("pushHome", push);
	}

	public static boolean isPushVRank() {
		return sp.getBoolean("pushVRank", true);
	}

	public static void setPushVRank(boolean push) {
		put("pushVRank", push);
	}

	public static boolean isPushMV() {
		return sp.getBoolean("pushMV", true);
	}

	public static void setPushMV(boolean push) {
		put("pushMV", push);
	}

	public static boolean isPushYlist() {
		return sp.getBoolean("pushYlist", true);
	}

	public static void setPushYlist(boolean push) {
		put("pushYlist", push);
	}

	/******** 界面 ********/
	public static boolean isNeedGuide() {
		return sp.getBoolean("needGuide", true);
	}

	public static void setNeedGuide(boolean need) {
		put("needGuide", need);
	}

	public static boolean isHomeDialogFlag() {
		return sp.getBoolean("homeDialogFlag", false);
	}

	public static void setHomeDialogFlag(boolean flag) {
		put("homeDialogFlag", flag);
	}

	public static int getMvMenuCount() {
		return sp.getInt("mvMenuCount", 0);
	}

	public static void setMvMenuCount(int count) {
		put("mvMenuCount", count);
	}

	public static int getRankAreaCount() {
		return sp.getInt("rankAreaCount", 0);
	}

	public static void setRankAreaCount(int count) {
		put("rankAreaCount", count);
	}
}
