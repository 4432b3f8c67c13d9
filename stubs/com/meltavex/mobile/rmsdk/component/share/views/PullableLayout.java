/*
 * Stand-in for the share component's pull-to-refresh layout: a vertical layout that tells its
 * listener when the user asks for a refresh.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import android.content.Context;
import android.widget.LinearLayout;

public class PullableLayout extends LinearLayout {
	protected PullRefreshListener pullRefreshListener;

	public interface PullRefreshListener {
		void onRequestRefresh();
	}

	public PullableLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		pullRefreshListener = listener;
	}
}
