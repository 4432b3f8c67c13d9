/*
 * Static helpers used across screens: a JSON file cache and a poster cache under fixed app paths,
 * toasts built from custom layouts on the application context, network checks that compare the
 * current access type with the stored one, the free-traffic dialog and popup, and cleanup of views
 * and bitmaps. The free-traffic status dialog lives in one static field, so only one is shown at a
 * time, and other code reaches it through getFreeFlowStatusDialog. The cache readers return null
 * instead of throwing, so callers must treat null as a miss.
 */
package wo.yinyuetai.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import wo.yinyuetai.CustomApplication;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.LoadModel;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.ui.InitActivity;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.widget.YinyuetaiNetDialog;

/**
 * 公用方法：JSON缓存、提示、网络状态、文件
 */
public class Helper {
	private static final String JSON_CACHE_PATH = "/data/data/wo.yinyuetai.ui/Yinyuetai/JSONCache/";
	private static final String POSTER_CACHE_PATH = "/data/data/wo.yinyuetai.ui/Yinyuetai/PosterCache/";
	private static Dialog mFreeFlowStatusDialog;// 免流量状态提示框

	/******** JSON缓存 ********/
	public static void CacheJson(String name, String json) {
		// The directory is created on demand. The file is overwritten, not appended to, and write
		// errors are only printed.
		File dir = new File(JSON_CACHE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name), false);
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存的JSON，文件名为prefix + name；没有时返回null
	 */
	public static String loadCached(String prefix, String name) {
		// readLine drops line breaks, so a multi-line file comes back joined into one line. A
		// missing or unreadable file gives null.
		File file = new File(JSON_CACHE_PATH + prefix + name);
		if (!file.exists()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}

	/**
	 * 同loadCached，但缓存超过maxAge毫秒时返回null
	 */
	public static String loadCachedJObj(String prefix, String name, long maxAge) {
		File file = new File(JSON_CACHE_PATH + prefix + name);
		// For a missing file lastModified is 0, so the age is huge and the result is null.
		// Example: with maxAge 60000 and a file written 90000 ms ago, 90000 > 60000, so the result
		// is null.
		if (System.currentTimeMillis() - file.lastModified() > maxAge) {
			return null;
		}
		return loadCached(prefix, name);
	}

	public static void delFile(String dir, String name) {
		new File(dir, name).delete();
	}

	/**
	 * 删除不在当前海报列表里的海报缓存
	 */
	public static void DelPoster(List<String> posters) {
		// A null list returns without deleting anything, but an empty list deletes every poster
		// file. A file is kept only if its name equals getImageName of some non-null url.
		File[] files = new File(POSTER_CACHE_PATH).listFiles();
		if (files == null || posters == null) {
			return;
		}
		for (File file : files) {
			boolean current = false;
			for (String url : posters) {
				if (url != null && file.getName().equals(StringUtils.getImageName(url))) {
					current = true;
					break;
				}
			}
			if (!current) {
				file.delete();
			}
		}
	}

	/**
	 * 缩略图的本地路径；还没有下载时为"DEFAULT_THUMB"
	 */
	public static String getThumbLocal(String url) {
		LoadModel model = DataManager.getInstance().getThumbPicMap().get(url);
		return model == null ? Constants.DEFAULT_THUMB : model.getUrlLocal();
	}

	/**
	 * 下载的视频是否已经存在SD卡上
	 */
	public static boolean isLoacalFile(VideoEntity video) {
		String name = StringUtils.encode(video.getTitle() + "-" + video.getArtistName());
		String id = video.getId();
		// Only a final d or u in the id selects a quality. Id "123d" looks for name + "_hd.mp4",
		// and id "123" looks for name + ".mp4".
		String type = id.endsWith("d") || id.endsWith("u") ? id.substring(id.length() - 1) : "";
		return new File(Config.VIDEO_LOAD_PATH + name + getSuffix(type) + ".mp4").exists();
	}

	/**
	 * 清晰度对应的文件名后缀：d 高清，u 超清
	 */
	public static String getSuffix(String type) {
		if ("d".equals(type)) {
			return "_hd";
		} else if ("u".equals(type)) {
			return "_uhd";
		}
		return "";
	}

	/**
	 * 清晰度对应的视频地址：d 高清，u 超清，其余标清
	 */
	public static String getUrl(String type, VideoEntity video) {
		if ("d".equals(type)) {
			return video.getHdUrl();
		} else if ("u".equals(type)) {
			return video.getUhdUrl();
		}
		return video.getUrl();
	}

	public static String getProtocol() {
		return "http://";
	}

	/**
	 * 手机号中间四位显示为*
	 */
	public static String getPhoneNum(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		// A phone shorter than 11 characters, or null, is returned as is. "12345678901" becomes
		// "123****8901".
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/******** 提示 ********/
	public static void DisplayToastAgain(String text, int yLocation, int center) {
		showToast(R.layout.alert_toast_already, R.id.alert_toast_text_already, text, yLocation, center);
	}

	public static void DisplayToastNew(String text, int yLocation, int center) {
		showToast(R.layout.alert_toast_success, R.id.alert_toast_text_new, text, yLocation, center);
	}

	/**
	 * center为1时居中显示，否则显示在yLocation处
	 */
	private static void showToast(int layout, int textId, String text, int yLocation, int center) {
		// The application context is used, so a caller can show a toast without passing in a
		// context.
		Context context = CustomApplication.getMyApplication();
		View view = LayoutInflater.from(context).inflate(layout, null);
		((TextView) view.findViewById(textId)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		if (center == 1) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yLocation);
		}
		toast.show();
	}

	public static boolean isNeedRemind() {
		// Wi-Fi costs no traffic: no reminder, and ONLYONCE is not used up
		return !Constants.NETWORK_TYPE_WIFI.equals(DeviceInfoUtils.getAs()) && Config.needRemind();
	}

	/******** 网络 ********/
	/**
	 * 接入方式是否和启动时（Config.getPastAs）不同：WAP 和非 WAP 之间换过时为true
	 */
	public static boolean isNetChange(Context context) {
		// With no stored access type there is nothing to compare, so the answer is false.
		String pastAs = Config.getPastAs();
		if (pastAs.length() == 0) {
			return false;
		}
		String as = DeviceInfoUtils.getAs();
		// On CDMA the current APN name is compared instead, and a null name gives false.
		if (Constants.NETWORK_TYPE_CDMA.equals(as)) {
			as = ApnSettingsUtils.currentAPN(context);
		}
		// Only the wap ending is compared. A stored type ending in "wap" against a current one
		// ending in "net" counts as a change, while two different names that both end in "wap" do
		// not.
		return as != null && pastAs.endsWith("wap") != as.endsWith("wap");
	}

	/**
	 * 用手机网络而当前网络不能免流量时，提示去设置接入点
	 */
	public static void showFreeDialog(final Context context) {
		String as = DeviceInfoUtils.getAs();
		// No dialog is shown on Wi-Fi, without a network, or when the current network already has
		// free traffic.
		if (Constants.NETWORK_TYPE_WIFI.equals(as) || Constants.NETWORK_TYPE_NONE.equals(as)
				|| DataManager.getInstance().isFreeTraffic()) {
			return;
		}
		// Repeated calls do not stack dialogs while the stored one is still showing.
		if (mFreeFlowStatusDialog != null && mFreeFlowStatusDialog.isShowing()) {
			return;
		}
		mFreeFlowStatusDialog = new YinyuetaiNetDialog(context, R.style.InputDialogStyle,
				context.getString(R.string.yyt_network_wap_dialog_text), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the system APN settings, then closes the dialog.
						context.startActivity(new Intent("android.settings.APN_SETTINGS"));
						mFreeFlowStatusDialog.dismiss();
					}
				}, R.drawable.dialog_nowo_btn_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mFreeFlowStatusDialog.dismiss();
					}
				}, R.drawable.no_network_setting_selector, View.VISIBLE);
		mFreeFlowStatusDialog.show();
	}

	/**
	 * 联通卡、业务已退订时播放或下载前的免流量提示框：返回、开通免流量，以及继续播放（status 1）或继续下载（status 2）；
	 * 四个按钮都交给listener
	 */
	public static PopupWindow freeFlowPopup(Context context, int status, View.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.free_dialog, null);
		((TextView) view.findViewById(R.id.freeflow_popupwindow_textview_first))
				.setText(R.string.freeflow_popupwindow_open_textview_first);
		// Status 2 shows only the download button; any other status shows only the play button.
		view.findViewById(R.id.free_dialog_play).setVisibility(status == 2 ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.free_dialog_down).setVisibility(status == 2 ? View.VISIBLE : View.GONE);
		int[] buttons = { R.id.free_dialog_back, R.id.free_dialog_free, R.id.free_dialog_play, R.id.free_dialog_down };
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(listener);
		}
		// The popup fills the screen and takes focus. It is returned without being shown, and the
		// caller tells the four buttons apart by id.
		return new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
	}

	public static Dialog getFreeFlowStatusDialog() {
		return mFreeFlowStatusDialog;
	}

	/**
	 * 回到初始页面
	 */
	public static void enterInit(Activity activity) {
		Intent intent = new Intent(activity, InitActivity.class);
		// CLEAR_TOP finishes any activities above an existing InitActivity, and the calling
		// activity is finished as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/******** 界面 ********/
	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5 +
		// 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static void recycleResource(ImageView view) {
		Drawable drawable = view.getDrawable();
		// The drawable is detached before its bitmap is recycled, so the view never draws a
		// recycled bitmap. Drawables that are not bitmaps are only detached.
		view.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * 释放界面上的图片
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Clearing the callback breaks the drawable's link back to the view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			// AdapterView throws on removeAllViews, so its children are only unbound, not removed.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/**
	 * 清空MV列表行（图片、文字和点击），占位的条目不留上一行的内容
	 */
	public static void clearMvListRow(View row) {
		ImageView pic = (ImageView) row.findViewById(R.id.mvlist_item_pic);
		pic.setImageBitmap(null);
		// Listeners are removed too, so a reused placeholder row cannot act on the previous row's
		// item.
		pic.setOnClickListener(null);
		row.findViewById(R.id.mvlist_item_add_ylist).setOnClickListener(null);
		((TextView) row.findViewById(R.id.mvlist_item_videoName)).setText("");
		((TextView) row.findViewById(R.id.mvlist_item_artistName)).setText("");
	}
}
