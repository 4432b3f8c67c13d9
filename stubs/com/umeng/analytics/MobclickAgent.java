/*
 * Stand-in for the Umeng analytics SDK: an ad/analytics service that is not rebuilt here.
 * The app's calls are accepted and nothing is reported anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Every body is empty here; Umeng's agent records sessions and events.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
