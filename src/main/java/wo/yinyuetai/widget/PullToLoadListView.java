/*
 * The ListView version of the pull-to-load base class: it builds the list and reports whether the
 * list is at its top or bottom edge, so the base class knows when pulling may begin.
 */
package wo.yinyuetai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import wo.yinyuetai.ui.R;

/**
 * 下拉刷新、上拉加载更多的列表
 */
public class PullToLoadListView extends PullToLoadBase<ListView> {

	public PullToLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// 列表不再使用外面的id，findViewById找到的是本控件
		listView.setId(View.NO_ID);
		// 列表的第0项是刷新头（平时收起），各页面的列表项从1开始
		FrameLayout header = new FrameLayout(context);
		View refreshing = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, header, false);
		refreshing.setVisibility(View.GONE);
		header.addView(refreshing);
		// Passing false makes the header row not selectable, so clicks on item 0 are not reported
		// as selections.
		listView.addHeaderView(header, null, false);
		return listView;
	}

	/**
	 * 列表已经在最上面
	 */
	@Override
	protected boolean isReadyForPullDown() {
		// canScrollVertically(-1) is false only when nothing is left to scroll upward.
		return !getRefreshableView().canScrollVertically(-1);
	}

	/**
	 * 列表已经在最下面
	 */
	@Override
	protected boolean isReadyForPullUp() {
		return !getRefreshableView().canScrollVertically(1);
	}
}
