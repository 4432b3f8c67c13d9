package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import standin.ApiServer;
import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;

/** More: the traffic reminder setting and feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {
	private ApiServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.subscribedUser();
		host = new Host();
	}

	@Test
	public void remindOnlyOnceRemindsOnce() {
		Activity more = host.launch(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		more.findViewById(R.id.more_relative1).performClick();
		// The click only records a started intent; launching it creates the reminder settings
		// screen.
		Activity netSet = host.launch(host.nextStarted());
		Host.tap(netSet.findViewById(R.id.netset_relative2));
		assertEquals("ONLYONCE", Config.getConfigRemind());
		// a finger pressing 每次提醒 and sliding off it before lifting changes nothing
		android.view.View every = netSet.findViewById(R.id.netset_relative1);
		long t = android.os.SystemClock.uptimeMillis();
		// Pressing at (1,1), moving to y -500 outside the row and lifting there must not count as
		// a click, so the setting stays ONLYONCE.
		every.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		every.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 1, -500, 0));
		every.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 1, -500, 0));
		assertEquals("ONLYONCE", Config.getConfigRemind());
		// on Wi-Fi nothing costs traffic: no reminder, and the one reminder is kept
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) netSet.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A connected Wi-Fi network makes isNeedRemind return false without using up the single
		// reminder.
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(Helper.isNeedRemind());
		// With the Wi-Fi info cleared, the first call reminds and the second does not, because
		// ONLYONCE allows exactly one reminder.
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertTrue(Helper.isNeedRemind());
		assertFalse(Helper.isNeedRemind());
	}

	@Test
	public void feedbackTooShortIsRefusedThenSent() {
		Activity feedback = host.launch(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
		EditText describe = (EditText) feedback.findViewById(R.id.describe_input);
		describe.setText("太短");
		// A two-character description is refused before any request, so the server records no
		// feedback.
		feedback.findViewById(R.id.feedback_commit_btn).performClick();
		assertEquals(feedback.getString(R.string.feedback_commit_fail),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_toast_text_already)).getText().toString());
		assertEquals(0, server.getFeedback().size());

		describe.setText("播放的时候能不能记住进度");
		((EditText) feedback.findViewById(R.id.feedback_qq_et)).setText("12345678");
		((EditText) feedback.findViewById(R.id.feedback_email_et)).setText("fan@example.com");
		feedback.findViewById(R.id.feedback_commit_btn).performClick();
		host.settle();
		assertEquals("播放的时候能不能记住进度", server.getFeedback().get(0).get("content"));
		assertEquals("12345678", server.getFeedback().get(0).get("qq"));
		assertEquals("fan@example.com", server.getFeedback().get(0).get("email"));
	}

	@Test
	public void newerVersionIsDownloadedAndOfferedForInstall() {
		Activity more = host.launch(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		more.findViewById(R.id.more_relative_checknew).performClick();
		host.settle();
		android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("新版本1.1：修正了一些问题",
				((TextView) offer.findViewById(R.id.yyt_noservice_dialog_content)).getText().toString());
		offer.findViewById(R.id.yyt_noservice_dialog_leftbtn).performClick();
		// Two settles let the download finish and the install screen be started.
		host.settle();
		host.settle();
		Intent install = null;
		Intent started;
		// Every started intent is drained from the queue, and the last one is kept; it must be the
		// install intent.
		while ((started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			install = started;
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be 32 × 1024 = 32768 bytes long.
		assertEquals(32 * 1024, new java.io.File(install.getData().getPath()).length());
	}

	@Test
	public void pushSettingsKeepTheToggleAndTheTimeFromTheWheel() {
		Activity push = host.launch(new Intent(RuntimeEnvironment.getApplication(), PushActivity.class));
		push.findViewById(R.id.elderen_set_home_btn).performClick();
		// One click leaves the home push setting off.
		assertFalse(Config.isPushHome());

		push.findViewById(R.id.elderen_set_time_btn).performClick();
		android.view.View content = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		wo.yinyuetai.widget.WheelView wheel = (wo.yinyuetai.widget.WheelView) content.findViewById(R.id.push_set_time);
		long t = android.os.SystemClock.uptimeMillis();
		// a finger drags the wheel up by one item
		wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, 40, 0));
		wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 40, 0));
		// The commit button is tapped inside the popup's content view, not the activity's.
		Host.tap(content, content.findViewById(R.id.push_settime_commit_btn));
		String second = push.getResources().getStringArray(R.array.pushTimeArray)[1];
		// The chosen time is saved in Config and also shown on the button.
		assertEquals(second, Config.getPush_Time());
		assertEquals(second, ((TextView) push.findViewById(R.id.elderen_set_time_btn)).getText().toString());
	}

	@Test
	public void helpOpensAnAnswerAndAboutShowsTheVersion() {
		Activity more = host.launch(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		more.findViewById(R.id.more_relative3).performClick();
		Activity help = host.launch(host.nextStarted());
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) help.findViewById(R.id.help_listView);
		assertEquals(11, list.getExpandableListAdapter().getGroupCount());
		// With group 0 expanded, child 0 of the list is the group's own row, so getChildAt(1) is
		// its answer.
		list.expandGroup(0);
		host.settle();
		// The expected answer is the resource string formatted with "icon" as its argument.
		assertEquals(help.getString(R.string.help_list_answer_01, "icon"),
				((TextView) list.getChildAt(1).findViewById(R.id.help_child_list_textView1)).getText().toString());
		// each answer's icons stand on its placeholders
		for (int group = 0; group < 9; group++) {
			android.text.Spanned answer = (android.text.Spanned) ((TextView) list.getExpandableListAdapter()
					.getChildView(group, 0, true, null, list).findViewById(R.id.help_child_list_textView1)).getText();
			for (android.text.style.ImageSpan icon : answer.getSpans(0, answer.length(), android.text.style.ImageSpan.class)) {
				assertTrue(answer.subSequence(answer.getSpanStart(icon), answer.getSpanEnd(icon)).toString().matches("icon[12]?"));
			}
		}

		more.findViewById(R.id.more_relative4).performClick();
		Activity about = host.launch(host.nextStarted());
		// The about page must show version "1.0".
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_textview)).getText().toString());
	}
}
