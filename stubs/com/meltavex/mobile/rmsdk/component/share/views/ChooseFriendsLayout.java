/*
 * Stand-in for the share component's friend picker: back and done buttons, the time of the last
 * update, a refresh button and the friends to tick; the ticked ones become "@name " text.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChooseFriendsLayout extends PullableLayout {
	private final Button back, done, refresh;
	private final TextView lastUpdate, atCount;
	private final FriendListView list;
	private FriendListView.FriendItemData[] data;

	public ChooseFriendsLayout(Context context) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		back = button(bar, "返回");
		done = button(bar, "完成");
		refresh = button(bar, "刷新");
		addView(bar);
		lastUpdate = new TextView(context);
		atCount = new TextView(context);
		addView(lastUpdate);
		addView(atCount);
		list = new FriendListView(context);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pullRefreshListener != null) {
					pullRefreshListener.onRequestRefresh();
				}
			}
		});
	}

	private Button button(LinearLayout bar, String text) {
		Button b = new Button(getContext());
		b.setText(text);
		bar.addView(b);
		return b;
	}

	public void setBackButtonOnClickListener(OnClickListener listener) {
		back.setOnClickListener(listener);
	}

	public void setDoneButtonOnClickListener(OnClickListener listener) {
		done.setOnClickListener(listener);
	}

	public void setLastUpdate(String text) {
		lastUpdate.setText(text);
	}

	public void updateAtCount(int count) {
		atCount.setText("@" + count);
	}

	public boolean needLoadFriends() {
		return data == null;
	}

	public void setData(FriendListView.FriendItemData[] data) {
		this.data = data;
		String[] names = new String[data == null ? 0 : data.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = data[i].name;
		}
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
	}

	/**
	 * The body is empty here, so calling this changes nothing on screen.
	 */
	public void onRefreshComplete() {
	}

	/** Nothing ticked. */
	public void reInit() {
		list.clearChoices();
	}

	public void clear() {
		data = null;
		list.setAdapter(null);
	}

	public String getAtText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; data != null && i < data.length; i++) {
			if (list.isItemChecked(i)) {
				sb.append('@').append(data[i].name).append(' ');
			}
		}
		return sb.toString();
	}
}
