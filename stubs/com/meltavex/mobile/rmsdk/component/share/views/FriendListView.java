/*
 * Stand-in for the share component's friend list: a list of names to tick.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import android.content.Context;
import android.widget.ListView;

public class FriendListView extends ListView {

	public static class FriendItemData {
		public String name;
		public String headUrl;
		public long uid;
		public char index;
		public String initials;
		public boolean isFirst;
	}

	public FriendListView(Context context) {
		super(context);
		setChoiceMode(CHOICE_MODE_MULTIPLE);
	}
}
