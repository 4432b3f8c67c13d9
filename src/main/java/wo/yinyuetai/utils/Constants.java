/*
 * Shared constants: sentinel strings returned by network calls, account and update type tokens,
 * network-type tags, screen codes for client messages, action codes and download states. The plain
 * final literals are compile-time constants, so their values are inlined into callers. The five
 * carrier and network strings are computed when the class loads through StringUtils.markStr, and
 * the two size fields can be changed.
 */
package wo.yinyuetai.utils;

public class Constants {
	public static final String DEFAULT_THUMB = "DEFAULT_THUMB";
	public static final int NOTIFY_VIDEO_DOWNLOAD = 0;
	public static final int NOTIFY_APP_UPDATE = 1;
	public static final int NOTIFY_HOME_PAGE = 2;
	public static final int NOTIFY_VIDEO_RANK = 3;

	public static final String STR_EMPTY = "";
	public static final String STR_NEW = "NEW";
	public static final String STR_FULL = "FULL";
	public static final String STR_ALREADY = "ALREADY";
	/**
	 * LoadApnsThread compares the result of DataManager.getJsonStr with this value to detect a
	 * failed connection and decide whether to retry.
	 */
	public static final String STR_ERROR_CON = "ERROR_CON";
	public static final String STR_MD5 = "MD5";

	public static final String ACCOUNT_SUCCESS = "ACCOUNT_SUCCESS";
	public static final String ACCOUNT_FREETRAFFIC_FALSE = "ACCOUNT_FREETRAFFIC_FALSE";
	public static final String ACCOUNT_NO_WO = "ACCOUNT_NO_WO";
	public static final String ACCOUNT_NO_ACTIVATE = "ACCOUNT_NO_ACTIVATE";

	public static final String REMIND_TYPE_EVERYTIME = "EVERYTIME";
	public static final String REMIND_TYPE_ONLYONCE = "ONLYONCE";
	public static final String REMIND_TYPE_NEVER = "NEVER";

	public static final String UPDATE_TYPE_ENFORCE = "ENFORCE";
	public static final String UPDATE_TYPE_RECOMMEND = "RECOMMEND";
	public static final String UPDATE_TYPE_CONSTANT = "CONSTANT";

	public static final String CODE_TYPE_ACTIVATE = "activate";
	public static final String UPDATE_TYPE_RESETPWD = "resetPassword";

	/**
	 * DeviceInfoUtils.getCr uses this as the carrier value when no subscriber id is available; it
	 * goes through markStr like the other marked device fields.
	 */
	public static final String NO_CARRIER = StringUtils.markStr("00000");
	/**
	 * DeviceInfoUtils.getAs returns one of these four references directly, so its result can be
	 * compared against them.
	 */
	public static final String NETWORK_TYPE_NONE = StringUtils
			.markStr("NONE");
	public static final String NETWORK_TYPE_WIFI = StringUtils
			.markStr("WIFI");
	public static final String NETWORK_TYPE_CDMA = StringUtils
			.markStr("3G");
	public static final String NETWORK_TYPE_GPRS = StringUtils
			.markStr("GPRS");

	public static final int VRANK_NO_DATACODE = -1;

	/**
	 * Screen codes run from 0 to 31 in order with no duplicates, so a new screen can take 32 and
	 * stay distinct.
	 */
	public static final int MSG_CLIENT_CODE_ANY = 0;
	public static final int MSG_CLIENT_CODE_HOME = 1;

	public static final int MSG_CLIENT_CODE_MVLIST = 2;
	public static final int MSG_CLIENT_CODE_VRANK = 3;
	public static final int MSG_CLIENT_CODE_YPLLIST = 4;
	public static final int MSG_CLIENT_CODE_MVDETAIL = 5;
	public static final int MSG_CLIENT_CODE_YPLDETAIL = 6;
	public static final int MSG_CLIENT_CODE_SEARCHRS = 7;
	public static final int MSG_CLIENT_CODE_MYYPL = 8;
	public static final int MSG_CLIENT_CODE_MVC = 9;
	public static final int MSG_CLIENT_CODE_MVD = 10;
	public static final int MSG_CLIENT_CODE_YLISTC = 11;
	public static final int MSG_CLIENT_CODE_PLAYHIS = 12;
	public static final int MSG_CLIENT_CODE_MYYPLDETAIL = 13;
	public static final int MSG_CLIENT_CODE_PLAYER = 14;
	public static final int MSG_CLIENT_CODE_SEARCH = 15;
	public static final int MSG_CLIENT_CODE_REGISTER = 16;
	public static final int MSG_CLIENT_CODE_ACCOUNT = 17;
	public static final int MSG_CLIENT_CODE_ACCOUNTSET = 18;
	public static final int MSG_CLIENT_CODE_FORGET = 19;
	public static final int MSG_CLIENT_CODE_MERGE = 20;
	public static final int MSG_CLIENT_CODE_UNBIND = 21;
	public static final int MSG_CLIENT_CODE_SUBSCRIBE = 22;
	public static final int MSG_CLIENT_CODE_RELATIVE = 23;
	public static final int MSG_CLIENT_CODE_PSWBYPHONE = 24;
	public static final int MSG_CLIENT_CODE_FREEFLOW = 25;
	public static final int MSG_CLIENT_CODE_SUBSCRIBE_ADD = 26;
	public static final int MSG_CLIENT_CODE_SUBSCRIBE_MV = 27;
	public static final int MSG_CLIENT_CODE_SUBSCRIBE_ARTIST = 28;
	public static final int MSG_CLIENT_CODE_SUBSCRIBE_RECOMMEND = 29;
	public static final int MSG_CLIENT_CODE_ARTIST_DETAIL = 30;
	public static final int MSG_CLIENT_CODE_MORE = 31;

	public static final int REQUEST_CODE_INTENT_FORM_HOME = 1;
	public static final int REQUEST_CODE_INTENT_FORM_MVDETAIL = 2;

	/**
	 * Action codes are grouped by tens, and each group shares a name suffix; 24 is unused and 200
	 * stands apart, so keeping a new code inside its group's range avoids collisions.
	 */
	public static final int ACTION_ADD_MVCT = 10;
	public static final int ACTION_DEL_MVCT = 11;

	public static final int ACTION_ADD_MVD = 20;
	public static final int ACTION_DEL_MVD = 21;
	public static final int ACTION_PAUSE_MVD = 22;
	public static final int ACTION_START_MVD = 23;
	public static final int ACTION_UPDATE_MVD = 25;

	public static final int ACTION_ADD_YLISTCT = 30;
	public static final int ACTION_DEL_YLISTCT = 31;

	public static final int ACTION_ADD_PLAYHIS = 40;
	public static final int ACTION_DEL_PLAYHIS = 41;
	public static final int ACTION_DELALL_PLAYHIS = 42;

	public static final int ACTION_NEW_MYPL = 50;
	public static final int ACTION_DEL_MYPL = 51;
	public static final int ACTION_ADDTO_MYPL = 52;
	public static final int ACTION_EDIT_MYPLDETAIL = 60;
	public static final int ACTION_DEL_MYPLDETAIL = 61;
	public static final int ACTION_ADD_SUBSCRIBE = 70;
	public static final int ACTION_DEL_SUBSCRIBE = 71;
	public static final int ACTION_REDOWN_MVDT = 200;

	/**
	 * The retry loops in LoadApnsThread test ++tryNum <= RETRY_NUM after each failed call, so 2
	 * allows three attempts in all: failures one and two raise tryNum to 1 and 2 and loop again,
	 * and failure three raises it to 3 and stops.
	 */
	public static final int RETRY_NUM = 2;
	public static final int VIDEO_LOADING = 1;
	public static final int VIDEO_PAUSE = 2;
	public static final int VIDEO_FINISH = 3;

	/**
	 * These sizes are not final, so any code can reassign them at runtime and every later reader
	 * in the process sees the new value.
	 */
	public static int PEER_SIZE = 4096;
	public static int BUFFER_SIZE = 4096;
}
