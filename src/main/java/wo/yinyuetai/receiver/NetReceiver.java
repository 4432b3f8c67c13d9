/*
 * Handles connectivity-change broadcasts. When the network is lost, it only logs. Otherwise it
 * compares the current access type with the stored past one. If exactly one of them ends in "wap",
 * it clears subscription data in the DataManager singleton, cancels the service notification and
 * restarts the app from SplashActivity in a new task.
 */
package wo.yinyuetai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.ui.SplashActivity;
import wo.yinyuetai.utils.ApnSettingsUtils;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.utils.DeviceInfoUtils;

/**
 * 
 * 网络变化广播接收者.
 *
 */
public class NetReceiver extends BroadcastReceiver {

	private static final String TAG = "NetReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 如果状态为未连接
			boolean isNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (isNoConnectivity) {
				Log.e(TAG, "netWork has lost");
			} else {
				// 接入方式在 wap 与非 wap 之间切换时重新启动
				String currentAs = DeviceInfoUtils.getAs();
				// On CDMA the generic type is replaced by the current APN name, so the wap test
				// below checks the APN itself.
				if (currentAs.equals(Constants.NETWORK_TYPE_CDMA)) {
					currentAs = ApnSettingsUtils.currentAPN(context);
				}
				String pastAs = Config.getPastAs();
				// Restarts only when the two values differ in their "wap" suffix. For example,
				// past "xwap" and current "net" triggers a restart, while "xwap" to "ywap" does
				// not.
				if ((pastAs.endsWith("wap") && !currentAs
						.endsWith("wap"))
						|| (!pastAs.endsWith("wap") && currentAs
								.endsWith("wap"))) {
					DataManager.getInstance().clearSub();
					// 取消通知
					YinyuetaiService.cancelNotification();
					// 重新进入启动页
					Intent mIntent = new Intent();
					mIntent.setClass(context, SplashActivity.class);
					// Starting an activity from a receiver context may require
					// FLAG_ACTIVITY_NEW_TASK, which this intent sets.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}
			}
		}
	}

}
