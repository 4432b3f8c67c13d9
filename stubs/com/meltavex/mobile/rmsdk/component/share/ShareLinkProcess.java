/*
 * Stand-in for the share component's link share (see ShareProcess).
 */
package com.meltavex.mobile.rmsdk.component.share;

import android.content.Context;

public class ShareLinkProcess extends ShareProcess {

	public ShareLinkProcess(Context context) {
		super(context);
	}
}
