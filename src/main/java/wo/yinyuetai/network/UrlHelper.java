/*
 * Builds the request URL strings for the app's JSON API, one builder per endpoint or endpoint
 * family. Every builder follows the same order. getUrlHead picks scheme and host for a path
 * constant, then the path (each ends in "?") is appended, then the DeviceInfoUtils.getDeviceInfo()
 * text, then "&key=value" pairs. Values go through Uri.encode either directly or via addParam,
 * which drops empty values. Id lists are comma-joined, and playlist objects become JSON through
 * playlistData. The class keeps no state beyond constants, reads host settings from Config and
 * Helper on every call, and logs most results through LogUtil.
 */
package wo.yinyuetai.network;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import wo.yinyuetai.data.MyplParam;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.RegisterParam;
import wo.yinyuetai.data.RelatedEntity;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.DeviceInfoUtils;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.LogUtil;
import wo.yinyuetai.utils.StringUtils;

/**
 * Static-only helper. The path constants double as keys that getUrlHead and the getUrl overloads
 * compare with equals, so a new endpoint must be added to those chains to get a specific host or
 * its parameters.
 */
public class UrlHelper {

	/**
	 * Fixed host that getUrlHead returns only for URL_RESOURCES; every other path goes to the host
	 * from Config.getIp().
	 */
	public static final String URL_HEAD = "http://mapi.musicvideo.example";
	
	/**获取协议头http,https*/
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	
	/** 获取资源状态码 */
	public static final String URL_RESOURCES = "/common/resources.json?";
	/** 推荐接口 */
	public static final String URL_HOME_RECOMMEND = "/suggestions/front_page.json?";
	/** 获取视频地址 */
	public static final String URL_MV_DOWNLOAD = "/download/video.json?";

	/** 获取feed Url */
	public static final String URL_GET_FAV_VIDEO = "/video/favorites.json?";
	/** 创建feed url */
	public static final String URL_CREATE_FAV_VIDEO = "/video/favorites/create.json?";
	/** 删除feed url */
	public static final String URL_DEL_FAV_VIDEO = "/video/favorites/delete.json?";
	/** 批量创建视频到个人收藏 */
	public static final String URL_CREATE_FAV_VIDEO_BATCH = "/video/favorites/create_batch.json?";
	/** 批量删除个人收藏视频 */
	public static final String URL_DEL_FAV_VIDEO_BATCH = "/video/favorites/delete_batch.json?";

	/** 获取用户视频播放列表 */
	public static final String URL_GET_FAV_PLAYLIST = "/playlist/favorites.json?";
	/** 创建收藏的播放列表 */
	public static final String URL_CREATE_FAV_PLAYLIST = "/playlist/favorites/create.json?";
	/** 删除收藏的播放列表 */
	public static final String URL_DEL_FAV_PLAYLIST = "/playlist/favorites/delete.json?";
	/** 批量把视频列表添加到收藏 */
	public static final String URL_CREATE_FAV_PLAYLIST_BATCH = "/playlist/favorites/create_batch.json?";
	/** 批量把视频列表从收藏删除 */
	public static final String URL_DEL_FAV_PLAYLIST_BATCH = "/playlist/favorites/delete_batch.json?";

	/** 视频列表 */
	public static final String URL_MV_LIST = "/video/list.json?";
	/** 视频地区 */
	public static final String URL_MV_AREAS = "/video/get_mv_areas.json?";
	/** 播放列表 */
	public static final String URL_YPL_LIST = "/playlist/list.json?";
	/** 播放列表详情 */
	public static final String URL_YPL_DETAIL = "/playlist/show.json?";
	/** V榜地区 */
	public static final String URL_VRANK_AREAS = "/vchart/get_vchart_areas.json?";
	/** V榜 */
	public static final String URL_VRANK_DETAIL = "/vchart/show.json?";
	/** V榜期 */
	public static final String URL_VRANK_LIST = "/vchart/period.json?";

	/** 视频播放统计 */
	public static final String URL_MV_PLAYTIME = "/video/statistics.json?";

	/** 登录 */
	public static final String URL_OAUTH_TOKEN = "/account/login.json?";
	/** 注销 */
	public static final String URL_OAUTH_LOGOUT = "/account/logout.json?";
	/** 批量订阅列表 */
	public static final String URL_SUBSCRIBE_ME = "/box/subscribe/me.json?";
	/** 视频详情 */
	public static final String URL_VIDEO_DETAIL = "/video/show.json?";

	/** 版本更新 */
	public static final String URL_UPDATE = "/common/app_version.json?";

	public static String URL_FREE_IP = "203.0.113.67";

	/** 更换绑定邮箱 */
	public static final String URL_BIND_EMAIL = "/account/bind_email.json?";

	/** 注册 */
	public static final String URL_REGISTER = "/account/register.json?";

	/** 忘记密码 */
	public static final String URL_GET_PASSWORD = "/account/forgot/password.json?";

	/** 重设密码 */
	public static final String URL_RESET_PASSWORD = "/account/reset/password.json?";

	/** 修改密码 */
	public static final String URL_CHANGE_PASSWORD = "/account/change/password.json?";

	/** 关注艺人 */
	public static final String URL_ARTIST_SUBSCRIBE_ME = "/artist/subscribe/me.json?";
	/** 关注艺人(单条) */
	public static final String URL_ARTIST_CREATE = "/artist/subscribe/create.json?";
	/** 关注艺人(批量) */
	public static final String URL_ARTIST_CREATE_BATCH = "/artist/subscribe/create_batch.json?";
	/** 取消艺人(单条) */
	public static final String URL_ARTIST_DELETE = "/artist/subscribe/delete.json?";
	/** 取消艺人（批量） */
	public static final String URL_ARTIST_DELETE_BATCH = "/artist/subscribe/delete_batch.json?";

	/** 搜索歌星 */
	public static final String URL_SEARCH_ARTIST = "/search/artist.json?";

	
	/** 艺人详情 */
	public static final String URL_ARTIST_SHOW = "/artist/show.json?";

	
	/** 艺人视频列表 */
	public static final String URL_ARTIST_VIDEO = "/video/list_by_artist.json?";
	
	/** 搜索MV */
	public static final String URL_SEARCH_RS = "/search/video.json?";
	
	/** 根据标签推荐歌手 */
	public static final String URL_SUGGESTIONS_SUBARTIST = "/suggestions/sug_artist.json?";
	
	/** 搜索热词 */
	public static final String URL_SEARCH_KEYWORD = "/search/top_keyword.json?";
	
	/** 添加MV到播放列表 */
	public static final String URL_ADD_MV_PLAYLIST = "/playlist/add_video.json?";
	
	/** 反馈、联系我们 */
	public static final String URL_FEEDBACK = "/common/feedback.json?";
	
	/** 获取视频列表 */
	public static final String URL_VIDEO_LIST_BYARTIST = "/video/list_by_artist.json?";
	
	/** 创建播放列表(单条) */
	public static final String URL_CREATE_MY_PLAYLIST = "/playlist/create.json?";

	/** 创建播放列表(批量) */
	public static final String URL_CREATE_MY_PLAYLIST_BATCH = "/playlist/create_batch.json?";
	
	/** 获取APNS服务器地址 **/
	public static final String URL_APNS_SERVER = "/apns/apn_server.json?";
	
	/** 绑定设备与access_token **/
	public static final String URL_APNS_BIND = "/apns/bind.json?";
	
	/** 验证email的唯一性 **/
	public static final String URL_VERIFY_EMAIL = "/account/verify_email.json?";

	/** 获取我的播放列表 */
	public static final String URL_GET_MY_PLAYLIST = "/playlist/me.json?";
	
	/** 更新播放列表 */
	public static final String URL_UPDATE_MY_PLAYLIST = "/playlist/update.json?";
	
	/** 删除用户的播放列表(单条)**/
	public static final String URL_DEL_MY_PLAYLIST = "/playlist/delete.json?";
	
	/** 删除用户的播放列表(批量)**/
	public static final String URL_DEL_MY_PLAYLIST_BATCH = "/playlist/delete_batch.json?";
	

	/** 获取产品订购渠道**/
	public static final String URL_PRO_WAPINFO = "/operators/network.json?";
	/** 获取订购验证码**/
	public static final String URL_PRO_SEND_CREATE_CODE = "/product/subscribe/send_create_code.json?";
	/** 获取用户订阅状态 **/
	public static final String URL_PRO_STATUS = "/product/status.json?";
	/** 获取验证码 **/
	public static final String URL_PRO_SEND_CODE = "/product/send_code.json?";
	/** 用户订阅 **/
	public static final String URL_PRO_CREATE = "/product/subscribe/create.json?";
	/**获取退订验证码**/
	public static final String URL_PRO_UN_CODE = "/product/subscribe/send_un_code.json?";
	/**退订产品 **/
	public static final String URL_PRO_UN = "/product/subscribe/un.json?";
	/**用户自主激活设备**/
	public static final String URL_PRO_ACTIVATE = "/product/device/activate.json?";

	
	
	public static String getUrlHead(String atitle){
		if(URL_RESOURCES.equals(atitle)){
			// The resource status call ignores the configured IP and always goes to URL_HEAD.
			return URL_HEAD;
		}else if(URL_HOME_RECOMMEND.equals(atitle)
				||URL_MV_AREAS.equals(atitle)
				||URL_MV_LIST.equals(atitle)
				||URL_YPL_LIST.equals(atitle)
				||URL_YPL_DETAIL.equals(atitle)
				||URL_VRANK_AREAS.equals(atitle)
				||URL_VIDEO_DETAIL.equals(atitle)
				||URL_VRANK_LIST.equals(atitle)
				||URL_VRANK_DETAIL.equals(atitle)
				||URL_SEARCH_KEYWORD.equals(atitle)
				||URL_SEARCH_RS.equals(atitle)
				||URL_FEEDBACK.equals(atitle)
				||URL_MV_DOWNLOAD.equals(atitle)
				||URL_VERIFY_EMAIL.equals(atitle)
				||URL_PRO_WAPINFO.equals(atitle)
				||URL_UPDATE.equals(atitle)){
				// Browsing, search, feedback, download, email check, operator info and update
				// checks always use plain http, whatever Helper.getProtocol() returns.
				return HTTP+Config.getIp();
		}else if(URL_OAUTH_TOKEN.equals(atitle) 
				||URL_OAUTH_LOGOUT.equals(atitle)){
				// Login and logout return the same expression as the default branch, so today they
				// behave exactly like any unlisted path.
				return Helper.getProtocol()+Config.getIp();
				
		}else{
			return Helper.getProtocol()+Config.getIp();
		}
	}
	
	/** 获取Url */
	public static String getUrl(ParamModel param) {
		// The category in param selects both the host and which ParamModel fields get appended.
		// The keyword field is reused as area, id, search text, access token or email, depending
		// on the path.
		String url = "";
		String atitle = param.getCategory();

		// Base for every branch below; later branches only append "&" pairs after the device info
		// text.
		url = getUrlHead(atitle) + atitle + DeviceInfoUtils.getDeviceInfo();
		// These paths need nothing beyond the device info, so the base URL is returned as is.
		if (URL_HOME_RECOMMEND.equals(atitle)
				||URL_MV_AREAS.equals(atitle)
				||URL_VRANK_AREAS.equals(atitle)
				||URL_UPDATE.equals(atitle)
				||URL_MV_AREAS.equals(atitle)
				||URL_RESOURCES.equals(atitle)) {
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		} else if (URL_MV_LIST.equals(atitle)) {
			// Example: keyword "ML", offset 0, size 20 yields base + "&area=ML&offset=0&size=20".
			// The area value is not encoded here.
			url += "&area=" + param.getKeyword()
					+ "&offset=" + param.getOffset() 
					+ "&size=" + param.getSize();
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		} else if (URL_VIDEO_DETAIL.equals(atitle)
				||URL_YPL_DETAIL.equals(atitle)) {
			url += "&id=" + param.getKeyword();
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		} else if (URL_VRANK_LIST.equals(atitle)) {
			// A datecode of -1 means no period was chosen, so only the area is sent. Any other
			// value, e.g. 201305, adds "&datecode=201305".
			if (param.getDatecode() == -1) {
				url += "&area=" + param.getKeyword();
				LogUtil.LogMessage("UrlHelper", "url=" + url);
			} else {
				url += "&area=" + param.getKeyword() 
						+ "&datecode=" + param.getDatecode();
				LogUtil.LogMessage("UrlHelper", "url=" + url);
			}
		} else if (URL_VRANK_DETAIL.equals(atitle)) {
			// Same datecode rule as the period list above, applied to the chart detail path.
			if (param.getDatecode() == -1) {
				url += "&area=" + param.getKeyword();
				LogUtil.LogMessage("UrlHelper", "url=" + url);
			} else {
				url += "&area=" + param.getKeyword() 
						+ "&datecode=" + param.getDatecode();
				LogUtil.LogMessage("UrlHelper", "url=" + url);
			}
		} else if (URL_YPL_LIST.equals(atitle)) {
			url += "&offset=" + param.getOffset() 
					+ "&size=" + param.getSize();
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		}  else if (URL_SEARCH_KEYWORD.equals(atitle)) {
			url += "&count=" + param.getCount();
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		}  else if (URL_SEARCH_RS.equals(atitle)) {
			// Only the search keyword is encoded; offset and size are numbers and go in as their
			// decimal text.
			url += "&keyword=" + Uri.encode(param.getKeyword()) 
					+ "&offset=" + param.getOffset() 
					+ "&size=" + param.getSize();
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		} else if (URL_GET_FAV_VIDEO.equals(atitle) 
				|| URL_GET_FAV_PLAYLIST.equals(atitle)
				|| URL_GET_MY_PLAYLIST.equals(atitle)
				|| URL_SUBSCRIBE_ME.equals(atitle)
				|| URL_ARTIST_SUBSCRIBE_ME.equals(atitle)
				|| URL_SUGGESTIONS_SUBARTIST.equals(atitle)) {
			// For these user-scoped lists the keyword field carries the access token, which is
			// encoded before paging values are added.
			url += "&access_token=" + Uri.encode(param.getKeyword()) 
					+ "&offset=" + param.getOffset() 
					+ "&size=" + param.getSize();
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		} else if (URL_VERIFY_EMAIL.equals(atitle)) {
			// The email is encoded so characters such as "@" and "+" survive in the query.
			url += "&email=" + Uri.encode(param.getKeyword());
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		} else if(URL_PRO_WAPINFO.equals(atitle)){
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		}else {
			// Any other category, e.g. URL_REGISTER, returns null without logging, so callers must
			// check for null.
			return null;
		}
		return url;
	}
	
	/** 获取APNS相关URL */
	public static String getApnsUrl(String atitle, String access_token, String device_token) {
		// Both tokens pass through addParam, so an empty token leaves out its key entirely. The
		// apns paths are not listed in getUrlHead and therefore use Helper.getProtocol().
		StringBuilder url = new StringBuilder("");
		url.append(getUrlHead(atitle)).append(atitle).append(DeviceInfoUtils.getDeviceInfo());
		url = addParam(url, "&access_token=", access_token);
		url = addParam(url, "&device_token=", device_token);
		LogUtil.LogMessage("UrlHelper", "url=" + url);
		return url.toString();
	}
	
	/** 注册 */
	public static String getUrl(RegisterParam param) {
		// The username is sent under the "email" key; all three user values are encoded.
		String params = getUrlHead(URL_REGISTER) + URL_REGISTER
				+ DeviceInfoUtils.getDeviceInfo() 
				+ "&email=" + Uri.encode(param.getUsername()) 
				+ "&nickname=" + Uri.encode(param.getNickname()) 
				+ "&password=" + Uri.encode(param.getPassword());
		// Only head and path are logged, so the password and the other values stay out of the log.
		LogUtil.LogMessage("UrlHelper", "url=" + getUrlHead(URL_REGISTER) + URL_REGISTER);
		return params;
	}

	/** 获取资源状态 Url */
	public static String getUrl() {
		// Resource status needs no parameters; the result is URL_HEAD + path + device info.
		String params = getUrlHead(URL_RESOURCES) + URL_RESOURCES
				+ DeviceInfoUtils.getDeviceInfo();
		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params;
	}

	/** 歌星搜索 */
	public static String getSearchArtistUrl(String access_token, String offset, String size,
			String keyword, String area, String singerType, String initial) {
		// Only keyword is encoded. The token, paging, area, singerType and initial values are
		// placed verbatim, so they must already be URL-safe text.
		String params = getUrlHead(URL_SEARCH_ARTIST) + URL_SEARCH_ARTIST
				+ DeviceInfoUtils.getDeviceInfo() 
				+ "&access_token=" + access_token 
				+ "&offset=" + offset 
				+ "&size=" + size 
				+ "&keyword=" + Uri.encode(keyword) 
				+ "&area=" + area 
				+ "&singerType=" + singerType
				+ "&initial=" + initial;
		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params;
	}

	/**
	 * Three-value builder whose param1..param3 meanings depend on atitle, as each branch shows.
	 * Paths not handled here return null.
	 */
	public static String getUrl(String atitle, String param1, String param2, String param3) {
		String url = "";
		url = getUrlHead(atitle) + atitle + DeviceInfoUtils.getDeviceInfo();
		if (URL_RESET_PASSWORD.equals(atitle)) {
			// For a password reset the values are phone, new password and verification code, in
			// that order.
			url += "&phone=" + Uri.encode(param1) 
					+ "&password=" + Uri.encode(param2)
					+ "&code=" + Uri.encode(param3);
			// Logs head and path only, keeping the phone, password and code out of the log.
			LogUtil.LogMessage("UrlHelper", "url=" + getUrlHead(atitle) + atitle);
		} else if (URL_CHANGE_PASSWORD.equals(atitle)) {
			// For a password change the values are access token, old password and new password.
			url += "&access_token=" + Uri.encode(param1) 
					+ "&password=" + Uri.encode(param2) 
					+ "&newPassword=" + Uri.encode(param3);
			LogUtil.LogMessage("UrlHelper", "url=" + getUrlHead(atitle) + atitle);
		}else if(URL_PRO_SEND_CODE.equals(atitle)){
			// Sends phone, type and productId; unlike the four-value overload, there is no access
			// token.
			url += "&phone=" + Uri.encode(param1)
					+"&type="+Uri.encode(param2)
					+"&productId="+Uri.encode(param3);
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		}else if(URL_PRO_SEND_CREATE_CODE.equals(atitle)){
			// The token goes through addParam and is omitted when empty, while phone and productId
			// are always present even if empty.
			url = addParam(new StringBuilder(url), "&access_token=", param1).toString();
			url += "&phone=" + Uri.encode(param2) 
					+"&productId=" + Uri.encode(param3);
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		}else if(URL_PRO_UN_CODE.equals(atitle)){
			// Unsubscribe code request: param1 is the token, param2 the product id, and param3 is
			// not used in this branch.
			url += "&access_token=" + Uri.encode(param1) 
					+"&productId=" + Uri.encode(param2);
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		}else if(URL_PRO_ACTIVATE.equals(atitle)){
			// The productId value is appended without encoding, unlike the token and code.
			url += "&access_token=" + Uri.encode(param1) 
					+"&code=" + Uri.encode(param2)
					+"&productId="+param3;
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		}else  {
			return null;
		}

		return url;
	}
	
	/**
	 * Four-value builder; paths other than the two handled here return null.
	 */
	public static String getUrl(String atitle, String param1, String param2, String param3, String param4) {
		String url = "";
		url = getUrlHead(atitle) + atitle + DeviceInfoUtils.getDeviceInfo();
		 if(URL_PRO_SEND_CODE.equals(atitle)){
			// Same as the three-value send-code request, plus the access token as the last
			// parameter.
			url += "&phone=" + Uri.encode(param1)
					+"&type="+Uri.encode(param2)
					+"&productId="+Uri.encode(param3)
					+"&access_token="+Uri.encode(param4);
			LogUtil.LogMessage("UrlHelper", "url=" + url);
		}else if (URL_BIND_EMAIL.equals(atitle)) {
			// Rebinds the account email. The token, email and password are encoded, but productId
			// is not.
			url += "&access_token=" + Uri.encode(param1) 
					+"&email=" + Uri.encode(param2)
					+ "&password=" + Uri.encode(param3)
					+"&productId="+param4;
			// Only head and path are logged because the query carries the password.
			LogUtil.LogMessage("UrlHelper", "url=" + getUrlHead(atitle) + atitle);
		}  else  {
			return null;
		}

		return url;
	}
	
	/** 用户订阅 */
	public static String getSubscribeUrl(String access_token, int productId, String phone, String code) {
		// Parameters are appended in the order token, productId, phone, code. Any empty value is
		// skipped by addParam, and productId is first turned into its decimal text.
		StringBuilder url = new StringBuilder("");
		url.append(getUrlHead(URL_PRO_CREATE)).append(URL_PRO_CREATE)
				.append(DeviceInfoUtils.getDeviceInfo());
		url = addParam(url, "&access_token=", access_token);
		url = addParam(url, "&productId=", String.valueOf(productId));
		url = addParam(url, "&phone=", phone);
		url = addParam(url, "&code=", code);
		LogUtil.LogMessage("UrlHelper", "url=" + url);
		return url.toString();
	}
	
	/** 播放时长 **/
	public static String getStatisticsUrl(String id, float progress, String s) {
		// The progress float becomes text via String.valueOf, e.g. 0.5f gives "0.5". An empty id
		// or s is left out by addParam.
		StringBuilder url = new StringBuilder("");
		url.append(getUrlHead(URL_MV_PLAYTIME)).append(URL_MV_PLAYTIME)
				.append(DeviceInfoUtils.getDeviceInfo());
		url = addParam(url, "&id=", id);
		url = addParam(url, "&progress=", String.valueOf(progress));
		url = addParam(url, "&s=", s);
		
		LogUtil.LogMessage("UrlHelper", "url=" + url);
		return url.toString();
	}

	public static String getUrl(String atitle, String param1, String param2, int param3) {
		// The caller picks the path and host through atitle; the keys are always token, code and
		// productId, and int productId is always non-empty text.
		StringBuilder url = new StringBuilder("");
		url.append(getUrlHead(atitle)).append(atitle).append(DeviceInfoUtils.getDeviceInfo());
		url = addParam(url, "&access_token=", param1);
		url = addParam(url, "&code=", param2);
		url = addParam(url, "&productId=", String.valueOf(param3));
		LogUtil.LogMessage("UrlHelper", "url=" + url);
		return url.toString();
	}

	public static String getUrl(String atitle, String param1, String param2,
			String param3, int param4, String param5) {
		// Five-value builder with the fixed key order token, password, code, productId, cause;
		// empty strings are skipped.
		StringBuilder url = new StringBuilder("");
		url.append(getUrlHead(atitle)).append(atitle).append(DeviceInfoUtils.getDeviceInfo());
		url = addParam(url, "&access_token=", param1);
		url = addParam(url, "&password=", param2);
		url = addParam(url, "&code=", param3);
		url = addParam(url, "&productId=", String.valueOf(param4));
		url = addParam(url, "&cause=", param5);
		// Logs only head and path because the query can carry a password.
		LogUtil.LogMessage("UrlHelper", "url=" + getUrlHead(atitle) + atitle);
		return url.toString();
	}

	/**
	 * 登录
	 * 
	 * @param username 账号
	 * @param password 密码
	 */
	public static String getUrl(String grant_type, String username, String password) {
		// grant_type does not affect the output, so this produces the same URL as getLoginUrl. The
		// username goes in unencoded and the password encoded.
		String params = getUrlHead(URL_OAUTH_TOKEN) + URL_OAUTH_TOKEN
				+ DeviceInfoUtils.getDeviceInfo() 
				+ "&username=" + username 
				+ "&password=" + Uri.encode(password);
		// As with the other credential builders, the log stops at the path.
		LogUtil.LogMessage("UrlHelper", "url=" + getUrlHead(URL_OAUTH_TOKEN) + URL_OAUTH_TOKEN);
		return params;
	}

	public static String getLoginUrl(String account, String password) {
		// The account is appended without encoding, so characters such as "&" or "+" in it would
		// change the query; only the password is encoded.
		String params = getUrlHead(URL_OAUTH_TOKEN) + URL_OAUTH_TOKEN
				+ DeviceInfoUtils.getDeviceInfo() 
				+ "&username=" + account 
				+ "&password=" + Uri.encode(password);
		LogUtil.LogMessage("UrlHelper", "url=" + getUrlHead(URL_OAUTH_TOKEN) + URL_OAUTH_TOKEN);
		return params;
	}

	/**
	 * 找回密码
	 * 
	 * @param email 邮箱
	 */
	public static String getUrl(String email) {
		// The email is appended without encoding.
		String params = getUrlHead(URL_GET_PASSWORD) + URL_GET_PASSWORD
				+ DeviceInfoUtils.getDeviceInfo() + "&email=" + email;
		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params;
	}

	/**
	 * 用户自动登陆 / 用户退出 access_token的url
	 * 
	 * @param access_token 令牌
	 */
	public static String getUrl(String access_token, String type) {
		String params = "";
		// type must not be null, because equals is called on it. When type is the logout path, the
		// first branch appends that same text, so both branches give head + type + device info +
		// raw access token.
		if (type.equals(URL_OAUTH_LOGOUT)) {
			params = getUrlHead(type) + URL_OAUTH_LOGOUT
					+ DeviceInfoUtils.getDeviceInfo() 
					+ "&access_token=" + access_token;
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		} else {
			params = getUrlHead(type) + type + DeviceInfoUtils.getDeviceInfo() 
					+ "&access_token=" + access_token;
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		}
		return params;
	}

	/**
	 * 单条/批量订阅、取消订阅艺人
	 */
	public static String getSubArtistUrl(String category, String token,
			List<String> artists) {
		// A list of zero or one artist uses the single-item path with artistId taken from index 0,
		// so an empty list throws IndexOutOfBoundsException. Two or more use the batch path with
		// comma-joined artistIds.
		StringBuilder sb = new StringBuilder("");
		String params = "";
		String type = "";
		if (artists.size() <= 1) {
			// If category is neither "CREATE" nor "DELETE", type stays "" and the URL has no path.
			// getUrlHead("") then falls to its default branch.
			if (category.equals("CREATE")) {
				type = "/artist/subscribe/create.json?";
				
			}
			if (category.equals("DELETE")) {
				type = "/artist/subscribe/delete.json?";
			}
			params = getUrlHead(type) + type + DeviceInfoUtils.getDeviceInfo()
					+ "&access_token=" + Uri.encode(token) 
					+ "&artistId=" + Uri.encode(artists.get(0));
			
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		} else {
			if (category.equals("CREATE")) {
				type = "/artist/subscribe/create_batch.json?";
				
			}
			if (category.equals("DELETE")) {
				type = "/artist/subscribe/delete_batch.json?";
			}

			// Example: ["12","34"] builds "12,34,", the substring drops the trailing comma to give
			// "12,34", and Uri.encode turns that into "12%2C34".
			for (String str : artists) {
				sb.append(str).append(",");
			}

			params = getUrlHead(type) +type+DeviceInfoUtils.getDeviceInfo()
					+ "&access_token=" + Uri.encode(token)
					+"&artistIds=" + Uri.encode(sb.substring(0, sb.length() - 1));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		}
		return params;
	}

	/**
	 * 按类型批量操作的url
	 */
	public static String getListUrl(String type, String token, List<String> id) {
		// The caller supplies the path. Ids are comma-joined with the last comma trimmed, so an
		// empty list leaves an empty builder and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		StringBuilder sbu = new StringBuilder("");

		String params = "";
		for (String str : id) {
			sbu.append(str).append(",");
		}
		params = getUrlHead(type) + type + DeviceInfoUtils.getDeviceInfo()
				+ "&access_token=" + Uri.encode(token) 
				+ "&ids=" + Uri.encode(sbu.substring(0, sbu.length() - 1));
		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params;

	}

	/**
	 * 获得mv删除url
	 */
	public static String getDelListUrl(String type, String token, List<String> id) {
		// Builds the same shape as getListUrl: caller-chosen path, token, then comma-joined
		// encoded ids. It has the same exception on an empty list.
		StringBuilder sbu = new StringBuilder("");

		String params = "";
		for (String str : id) {
			sbu.append(str).append(",");
		}
		params = getUrlHead(type) + type + DeviceInfoUtils.getDeviceInfo()
				+ "&access_token=" + Uri.encode(token) 
				+ "&ids=" + Uri.encode(sbu.substring(0, sbu.length() - 1));
		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params;

	}

	/**
	 * 用户收藏单条/批量操作添加
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static String getMvcUrl(String token, List<String> id) {
		// One id uses the single create path with "id"; more ids use the batch path with
		// comma-joined "ids". An empty list still takes the first branch and fails at get(0).
		String params = "";
		if (id.size() <= 1) {
			params = getUrlHead(URL_CREATE_FAV_VIDEO) + URL_CREATE_FAV_VIDEO
					+ DeviceInfoUtils.getDeviceInfo() 
					+ "&access_token=" + Uri.encode(token) 
					+ "&id=" + Uri.encode(id.get(0));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		} else {
			StringBuilder sbu = new StringBuilder("");
			for (String str : id) {
				sbu.append(str).append(",");

			}

			// The batch key is "ids" rather than "id", and its value is the encoded comma-joined
			// list.
			params = getUrlHead(URL_CREATE_FAV_VIDEO_BATCH)
					+ URL_CREATE_FAV_VIDEO_BATCH
					+ DeviceInfoUtils.getDeviceInfo() 
					+ "&access_token=" + Uri.encode(token)
					+ "&ids=" + Uri.encode(sbu.substring(0, sbu.length() - 1));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		}

		return params;
	}

	/**
	 *  获得收藏mv删除url
	 * @param token
	 * @param id
	 * @return
	 */
	public static String getDelMvcUrl(String token, List<String> id) {
		// Mirrors getMvcUrl with the delete paths, choosing single or batch by list size in the
		// same way.
		String params = "";
		if (id.size() <= 1) {
			params = getUrlHead(URL_DEL_FAV_VIDEO) + URL_DEL_FAV_VIDEO
					+ DeviceInfoUtils.getDeviceInfo() 
					+ "&access_token=" + Uri.encode(token) 
					+ "&id=" + Uri.encode(id.get(0));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		} else {
			StringBuilder sbu = new StringBuilder("");
			for (String str : id) {
				sbu.append(str).append(",");
			}
			params = getUrlHead(URL_DEL_FAV_VIDEO_BATCH) + URL_DEL_FAV_VIDEO_BATCH
					+ DeviceInfoUtils.getDeviceInfo()
					+ "&access_token=" + Uri.encode(token)
					+ "&ids=" + Uri.encode(sbu.substring(0, sbu.length() - 1));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		}

		return params;
	}

	/**
	 * 用户收藏单条/批量操作播放列表
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static String getPlcUrl(String token, List<String> id) {
		// Same single/batch rule as getMvcUrl, applied to favourite playlists.
		String params = "";
		if (id.size() <= 1) {
			params = getUrlHead(URL_CREATE_FAV_PLAYLIST) + URL_CREATE_FAV_PLAYLIST
					+ DeviceInfoUtils.getDeviceInfo() 
					+ "&access_token=" + Uri.encode(token) 
					+ "&id=" + Uri.encode(id.get(0));
			
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		} else {
			StringBuilder sbu = new StringBuilder("");
			for (String str : id) {
				sbu.append(str).append(",");

			}
			params = getUrlHead(URL_CREATE_FAV_PLAYLIST_BATCH) + URL_CREATE_FAV_PLAYLIST_BATCH
					+ DeviceInfoUtils.getDeviceInfo() 
					+ "&access_token=" + Uri.encode(token)
					+ "&ids=" + Uri.encode(sbu.substring(0, sbu.length() - 1));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		}

		return params;
	}

	
	public static String getDelPlcUrl(String token, List<String> id) {
		// Same single/batch rule for removing favourite playlists; an empty list fails at get(0).
		String params = "";
		if (id.size() <= 1) {
			params = getUrlHead(URL_DEL_FAV_PLAYLIST) + URL_DEL_FAV_PLAYLIST
					+ DeviceInfoUtils.getDeviceInfo()
					+ "&access_token=" + Uri.encode(token)
					+ "&id=" + Uri.encode(id.get(0));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		} else {
			StringBuilder sbu = new StringBuilder("");
			for (String str : id) {
				sbu.append(str).append(",");

			}
			params = getUrlHead(URL_DEL_FAV_PLAYLIST_BATCH) + URL_DEL_FAV_PLAYLIST_BATCH
					+ DeviceInfoUtils.getDeviceInfo()
					+ "&access_token=" + Uri.encode(token)
					+ "&ids=" + Uri.encode(sbu.substring(0, sbu.length() - 1));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		}

		return params;
	}

	
	/**
	 * 创建播放列表url
	 */
	public static String getUrl(String token, MyplParam model) {
		// Category, title and tags go through addParam, so empty values are left out instead of
		// being sent as empty keys.
		StringBuilder params = new StringBuilder("");
		String category = model.getCategory();
		String title = model.getTitle();
		String tags = model.getTags();
		List<String> vid = model.getVids();
		params.append(getUrlHead(URL_CREATE_MY_PLAYLIST)).append(URL_CREATE_MY_PLAYLIST)
				.append(DeviceInfoUtils.getDeviceInfo());
		params = addParam(params, "&access_token=", token);
		params = addParam(params, "&category=", category);
		params = addParam(params, "&title=", title);
		params = addParam(params, "&tags=", tags);

		// vids is sent only when at least one id exists. Example: ["a","b"] gives "a,b", which
		// addParam encodes to "a%2Cb".
		StringBuilder sbu = new StringBuilder("");
		for (String str : vid) {
			sbu.append(str).append(",");
		}
		if (sbu.length() > 0) {
			params = addParam(params, "&vids=", sbu.substring(0, sbu.length() - 1));
		}

		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params.toString();
	}

	/**
	 * 获得删除我的播放列表url
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static String getDelMyplUrl(String token, List<String> id) {
		// Unlike the other single/batch pairs, the token and id go through addParam here, so empty
		// values are left out. An empty list still fails at get(0).
		StringBuilder params = new StringBuilder("");

		if (id.size() <= 1) {
			params.append(getUrlHead(URL_DEL_MY_PLAYLIST)).append(URL_DEL_MY_PLAYLIST)
					.append(DeviceInfoUtils.getDeviceInfo());
			params = addParam(params, "&access_token=", token);
			params = addParam(params, "&id=", id.get(0));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		} else {
			params.append(getUrlHead(URL_DEL_MY_PLAYLIST_BATCH)).append(URL_DEL_MY_PLAYLIST_BATCH)
					.append(DeviceInfoUtils.getDeviceInfo());
			params = addParam(params, "&access_token=", token);
			StringBuilder sbu = new StringBuilder("");
			for (String str : id) {
				sbu.append(str).append(",");

			}
			// The joined ids are trimmed of their trailing comma and then encoded by addParam.
			params = addParam(params, "&ids=", sbu.substring(0, sbu.length() - 1));
			LogUtil.LogMessage("UrlHelper", "url=" + params);
		}

		return params.toString();
	}

	/**
	 * 添加mv到我的播放列表
	 * 
	 * @param token
	 * @param model
	 * @return
	 */
	public static String getAddUrl(String token, MyplParam model) {
		// Takes the playlist id and the single video id from the model; either one is omitted when
		// empty.
		StringBuilder params = new StringBuilder("");
		String id = model.getId();
		String vid = model.getVid();
		params.append(getUrlHead(URL_ADD_MV_PLAYLIST)).append(URL_ADD_MV_PLAYLIST)
				.append(DeviceInfoUtils.getDeviceInfo());
		params = addParam(params, "&access_token=", token);
		params = addParam(params, "&id=", id);
		params = addParam(params, "&vid=", vid);
		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params.toString();
	}

	/**
	 * 创建/同步播放列表
	 * 
	 * @param token
	 * @param model
	 * @return
	 */
	public static String getUrl(String token, List<MyplParam> model) {
		 String params = "";
		
		 // Exactly one model delegates to the single create builder. Zero or several models use
		 // the batch path, where an empty list is sent as the JSON "[]".
		 if (model.size() == 1) {
			 // The single URL is built twice, once for this log line, and the single builder logs
			 // on its own as well.
			 LogUtil.LogMessage("UrlHelper", "url=" + getUrl(token, model.get(0)));
			 params = getUrl(token, model.get(0));
		 }else {
			 StringBuilder sbu = new StringBuilder("");
			 sbu.append(getUrlHead(URL_CREATE_MY_PLAYLIST_BATCH)).append(URL_CREATE_MY_PLAYLIST_BATCH)
					 .append(DeviceInfoUtils.getDeviceInfo());
			 sbu = addParam(sbu, "&access_token=", token);
			 // The whole list is sent as one JSON value that addParam encodes.
			 sbu = addParam(sbu, "&playlistData=", playlistData(model));
			 LogUtil.LogMessage("UrlHelper", "url=" + sbu);
			 params = sbu.toString();
		 }
		return params;
	}

	/**
	 * 编辑播放列表
	 * 
	 * @param token
	 * @param model
	 * @return
	 */
	public static String getUrl(String token, RelatedEntity model) {
		StringBuilder params = new StringBuilder("");
		// The numeric id is turned into text, and the video list is sent as encoded JSON under
		// "videoData".
		params.append(getUrlHead(URL_UPDATE_MY_PLAYLIST)).append(URL_UPDATE_MY_PLAYLIST)
				.append(DeviceInfoUtils.getDeviceInfo());
		params = addParam(params, "&access_token=", token);
		params = addParam(params, "&id=", String.valueOf(model.getId()));
		params = addParam(params, "&title=", model.getTitle());
		params = addParam(params, "&videoData=", playlistData(model.getVideoData()));
		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params.toString();
	}

	/**
	 * 反馈、联系我们
	 */
	public static String getFeedUrl(String content, String qq, String email) {
		StringBuilder params = new StringBuilder("");

		// Each feedback field is optional; empty ones are skipped by addParam.
		params.append(getUrlHead(URL_FEEDBACK)).append(URL_FEEDBACK)
				.append(DeviceInfoUtils.getDeviceInfo());
		params = addParam(params, "&content=", content);
		params = addParam(params, "&qq=", qq);
		params = addParam(params, "&email=", email);
		LogUtil.LogMessage("UrlHelper", "url=" + params);

		return params.toString();
	}

	/**
	 * 艺人详情
	 * 
	 * @param access_token
	 * @param artist_id
	 * @param size
	 * @return
	 */
	public static String getArtistUrl(String access_token, String artist_id, int size) {
		StringBuilder params = new StringBuilder("");
		// The size is always sent, since its decimal text is never empty.
		params.append(getUrlHead(URL_ARTIST_SHOW)).append(URL_ARTIST_SHOW)
				.append(DeviceInfoUtils.getDeviceInfo());
		params = addParam(params, "&access_token=", access_token);
		params = addParam(params, "&artistId=", artist_id);
		params = addParam(params, "&size=", String.valueOf(size));
		LogUtil.LogMessage("UrlHelper", "url=" + params);

		return params.toString();
	}

	/**
	 * 艺人视频
	 * 
	 * @param artist_id
	 * @param size
	 * @param offset
	 * @return
	 */
	public static String getArtistVideoUrl(String artist_id, int size, int offset) {
		StringBuilder params = new StringBuilder("");
		// Parameters are added in the order artistId, size, offset.
		params.append(getUrlHead(URL_ARTIST_VIDEO)).append(URL_ARTIST_VIDEO)
				.append(DeviceInfoUtils.getDeviceInfo());
		params = addParam(params, "&artistId=", artist_id);
		params = addParam(params, "&size=", String.valueOf(size));
		params = addParam(params, "&offset=", String.valueOf(offset));
		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params.toString();
	}

	/**
	 * 视频详情、播放列表详情
	 * 
	 * @param videoId
	 * @param type
	 * @return
	 */
	public static String getVideoUrl(String videoId, String type) {
		StringBuilder params = new StringBuilder("");
		// type selects both path and host. URL_VIDEO_DETAIL and URL_YPL_DETAIL, for example, are
		// both listed in getUrlHead and so use plain http.
		params.append(getUrlHead(type)).append(type)
				.append(DeviceInfoUtils.getDeviceInfo()); 
		
		params = addParam(params, "&id=", videoId);
		LogUtil.LogMessage("UrlHelper", "url=" + params);
		return params.toString();
	}

	/**
	 * 值不为空时追加编码后的参数
	 * @param s
	 * @param type
	 * @param paramString
	 * @return
	 */
	private static StringBuilder addParam(StringBuilder s,String type,String paramString){
		
		// Appends the key and the encoded value only when StringUtils.isEmpty reports the value
		// non-empty. It changes and returns the same builder, so callers reassigning the result
		// still hold that builder.
		if(!StringUtils.isEmpty(paramString)){
			s.append(type).append(Uri.encode(paramString));
		}
		return s;
	}
	
	/**
	 * 将playlist:序列数据化
	 * @param videoData
	 * @return
	 */
	private static <T> String playlistData(List<T> videoData) {
		// Gson writes the list as JSON array text; URL encoding is left to the caller, which
		// passes the text through addParam.
		Gson gson = new Gson();
		Type type = new TypeToken<List<T>>() {}.getType();
		
		return gson.toJson(videoData, type).toString();
	}
}
