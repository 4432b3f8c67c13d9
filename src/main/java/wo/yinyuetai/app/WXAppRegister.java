/*
 * Broadcast receiver that, on any broadcast it gets, creates a WeChat SDK API object for an app id
 * and registers that app with WeChat.
 */
package wo.yinyuetai.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 收到广播时将应用注册到微信
 *
 */
public class WXAppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				"YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
	}

}
