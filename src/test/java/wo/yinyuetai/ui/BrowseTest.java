/*
 * Walks the browsing screens for a subscribed user. Each test opens a screen by intent through
 * Host and checks how many rows the ApiServer's catalogue filled in. It pulls or taps to page and
 * navigate, then reads the next started intent to see where the app went. Playing a video first
 * shows a reminder dialog, whose left button goes on to VideoPlayerActivity.
 */
package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Constants;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.PullToLoadListView;

/** Browse: MV lists by area, the V-chart, play lists and search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.subscribedUser();
		host = new Host();
	}

	private Activity open(Class<? extends Activity> screen) {
		return host.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	@Test
	public void mvListPagesOpensDetailAndPlaysAfterTheReminder() {
		Activity mvList = open(MvListActivity.class);
		assertEquals(5, DataManager.getInstance().getMvMenuList().size());
		PullToLoadListView pull = (PullToLoadListView) mvList.findViewById(R.id.mvlist_pullto_refresh_ListView);
		ListView list = pull.getRefreshableView();
		// Subtracting one leaves out the adapter's extra row, so the first page holds 20 of the
		// area's 27 MVs.
		assertEquals(20, list.getAdapter().getCount() - 1);

		host.pull(pull, false);
		// The pull-up appends the other 7, and a scrollY of 0 shows the pulled view went back to
		// rest.
		assertEquals(27, list.getAdapter().getCount() - 1);
		assertEquals(0, pull.getScrollY());

		list.performItemClick(null, 1, 0);
		Intent detail = host.nextStarted();
		assertEquals(MvDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("videoId"));

		// Scrolling back to the top and settling makes child 1 the first rows' view again; tapping
		// its picture plays instead of opening detail, and first raises the reminder dialog.
		list.setSelection(0);
		host.settle();
		list.getChildAt(1).findViewById(R.id.mvlist_item_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		Intent play = host.nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.hasExtra("videoId"));
	}

	@Test
	public void vChartShowsTheLatestPeriodAndStepsBackAndForth() {
		Activity vrank = open(VRankActivity.class);
		TextView date = (TextView) vrank.findViewById(R.id.vrank_date_item_text);
		assertTrue(date.getText().toString().startsWith("2026年8期"));
		ListView ranking = (ListView) vrank.findViewById(R.id.vrank_listView);
		// Counted without header and footer rows, the chart holds ten entries.
		assertEquals(10, ranking.getAdapter().getCount() - ranking.getHeaderViewsCount() - ranking.getFooterViewsCount());

		// The left arrow steps one period back and the right arrow one forward; each reload
		// finishes in settle before the label is read.
		vrank.findViewById(R.id.vrank_date_leftbtn).performClick();
		host.settle();
		assertTrue(date.getText().toString().startsWith("2026年7期"));
		vrank.findViewById(R.id.vrank_date_rightbtn).performClick();
		host.settle();
		assertTrue(date.getText().toString().startsWith("2026年8期"));

		// the period picker: a finger turns the period wheel back by one and confirms
		Host.tap(date);
		host.settle();
		// The picker opens as a popup window, found as the application's latest one.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View stage = picker.findViewById(R.id.dialog_date_stage);
		long t = android.os.SystemClock.uptimeMillis();
		// The drag goes 60 px downward, from y 40 to 100, with every event stamped at time t.
		stage.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 40, 0));
		stage.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, 100, 0));
		stage.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 100, 0));
		// The two-argument tap goes through the picker's root, so the commit button is hit only
		// where it is laid out.
		Host.tap(picker, picker.findViewById(R.id.pickview_date_commit));
		host.settle();
		// The label text is the failure message, so a failure shows the period actually displayed.
		assertTrue(date.getText().toString(), date.getText().toString().startsWith("2026年7期"));
	}

	@Test
	public void playListsOpenTheirDetailAndPlay() {
		Activity ylist = open(YueListActivity.class);
		PullToLoadListView pull = (PullToLoadListView) ylist.findViewById(R.id.ylist_pullto_refresh_ListView);
		ListView list = pull.getRefreshableView();
		assertEquals(6, list.getAdapter().getCount() - 1);
		list.performItemClick(null, 2, 0);
		Intent detail = host.nextStarted();
		assertEquals(YueListDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("701", detail.getStringExtra("yplId"));

		// with the warning set to show every time, one closed with the back key is not reused
		Config.setConfigRemind(Constants.REMIND_TYPE_EVERYTIME);
		list.getChildAt(2).findViewById(R.id.ylist_item_videoImg).performClick();
		// Child 2 is the row for list 701 and child 1 the row for 700; the player receiving 700
		// shows that the second tap's dialog, not the one dismissed, sent the intent.
		ShadowDialog.getLatestDialog().onBackPressed();
		list.getChildAt(1).findViewById(R.id.ylist_item_videoImg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		Intent play = host.nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("700", play.getStringExtra("yplId"));
	}

	@Test
	public void searchTakesATypedKeywordAndSaysWhenNothingIsFound() {
		Activity search = host.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("searchtype", "search_type_mv"));
		// The search screen loads five suggested keywords when it opens.
		assertEquals(5, DataManager.getInstance().getKeywordList().size());
		EditText edit = (EditText) search.findViewById(R.id.search_editText1);

		search.findViewById(R.id.search_yes_imageView4).performClick();
		assertNull("an empty keyword is ignored", host.nextStarted());

		edit.setText("band");
		search.findViewById(R.id.search_yes_imageView4).performClick();
		// The search button starts a result activity; launch records it and follows anything it
		// starts in turn.
		Activity result = host.launch(host.nextStarted());
		PullToLoadListView pull = (PullToLoadListView) result.findViewById(R.id.search_pullto_refresh_ListView);
		assertEquals(20, pull.getRefreshableView().getAdapter().getCount() - 1);
		// a finger pulls up at the list's end, which fills the page below the tabs
		host.pull(pull, false);
		// The pull brings the second page of 7 more, for 27 results in all.
		assertEquals(27, pull.getRefreshableView().getAdapter().getCount() - 1);

		edit.setText("没有这首歌");
		search.findViewById(R.id.search_yes_imageView4).performClick();
		Activity empty = host.launch(host.nextStarted());
		// A keyword with no matches opens a result screen showing no_search_data formatted with
		// that keyword.
		assertEquals(empty.getString(R.string.no_search_data, "没有这首歌"),
				((TextView) empty.findViewById(R.id.no_search_data_textView1)).getText().toString());
	}
}
