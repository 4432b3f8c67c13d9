/*
 * Stand-in for the share component's usage logging, an analytics service not rebuilt here:
 * the calls are accepted and nothing is reported.
 */
package com.meltavex.mobile.rmsdk.component.share.utils;

import android.content.Context;

public class LogUtils {

	public static void setProjectID(Context context) {
	}

	public static void actionLog(String actionId, Context context) {
	}
}
