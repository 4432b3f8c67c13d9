/*
 * Stand-in for the share component's photo share (see ShareProcess).
 */
package com.meltavex.mobile.rmsdk.component.share;

import android.content.Context;

public class SharePhotoProcess extends ShareProcess {

	public SharePhotoProcess(Context context) {
		super(context);
	}
}
