/*
 * Stand-in for the WeChat SDK's factory. WeChat is another app, not rebuilt here: the handle it
 * makes answers as a phone without WeChat, so registering fails.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			// Always false here; WeChat's SDK returns true on successful registration.
			public boolean registerApp(String id) {
				return false;
			}
		};
	}
}
