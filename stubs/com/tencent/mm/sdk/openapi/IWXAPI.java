/*
 * Stand-in for the WeChat SDK's API handle: this device has no WeChat installed.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/**
	 * The only call declared here; WeChat's IWXAPI also has sendReq and others.
	 */
	boolean registerApp(String appId);
}
