package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import standin.ApiServer;
import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.widget.PullToLoadListView;

/** Artists: the detail page with its MVs, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistTest {
	private ApiServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.subscribedUser();
		host = new Host();
	}

	@Test
	public void artistDetailFollowsAndUnfollows() {
		// as the followed-artists list opens a row
		Activity detail = host.launch(new Intent(RuntimeEnvironment.getApplication(), ArtistDetailActivity.class)
				.putExtra("artistId", "104"));
		assertEquals("王乐1", ((TextView) detail.findViewById(R.id.artist_detail_artistname_textview)).getText().toString());
		// The follow state is read from DataManager's stored artist, so the test checks the data
		// the screen keeps, not the button's look.
		assertFalse(DataManager.getInstance().getArtistDetailEntity().getArtist().isSub());
		// all nine MVs shown: pulling up past the last one brings an empty page that keeps them
		PullToLoadListView mvs = (PullToLoadListView) detail.findViewById(R.id.artist_detail_related_listView1);
		assertEquals(9, DataManager.getInstance().getArtistDetailEntity().getVideos().size());
		// Pulling up asks for a next page that holds no MVs. The stored list must stay at nine
		// rather than be replaced by the empty page.
		host.pull(mvs, false);
		assertEquals(9, DataManager.getInstance().getArtistDetailEntity().getVideos().size());
		// The list view counts two rows beyond the nine MVs.
		assertEquals(11, mvs.getRefreshableView().getCount());

		detail.findViewById(R.id.artist_detail_head_subscribe_btn).performClick();
		host.settle();
		host.settle();
		assertTrue(DataManager.getInstance().getArtistDetailEntity().getArtist().isSub());

		// The second click must turn the follow off again, so the button toggles on the stored
		// state.
		detail.findViewById(R.id.artist_detail_head_subscribe_btn).performClick();
		host.settle();
		host.settle();
		assertFalse(DataManager.getInstance().getArtistDetailEntity().getArtist().isSub());
	}

	@Test
	public void followedArtistsAndTheirNewMvs() {
		// the user follows one artist, as the detail page does
		java.util.List<String> follow = new java.util.ArrayList<String>();
		follow.add("104");
		// The follow is made with a direct request carrying "CREATE", the token and the list of
		// artist ids, with no screen involved.
		DataManager.getJsonStr(UrlHelper.getSubArtistUrl("CREATE", Config.getAccess_token(), follow), true, "GET");

		Activity artists = host.launch(new Intent(RuntimeEnvironment.getApplication(), MySubscribeArtistActivity.class));
		ListView followed = ((PullToLoadListView) artists.findViewById(R.id.mysubscribe_artist_listView1)).getRefreshableView();
		// One adapter row is not an artist, hence the minus one, which leaves exactly the artist
		// followed above.
		assertEquals(1, followed.getAdapter().getCount() - 1);

		Activity feed = host.launch(new Intent(RuntimeEnvironment.getApplication(), MySubscribeMVActivity.class));
		ListView mvs = ((PullToLoadListView) feed.findViewById(R.id.mysubscribe_mv_pullto_refresh_ListView)).getRefreshableView();
		// The feed holds the nine MVs of artist 104, again minus one non-MV row.
		assertEquals(9, mvs.getAdapter().getCount() - 1);
	}

	@Test
	public void findArtistsByAreaOnTheFilterWheel() {
		Activity find = host.launch(new Intent(RuntimeEnvironment.getApplication(), MySubscribeAddActivity.class));
		ListView list = ((PullToLoadListView) find.findViewById(R.id.mysubscribe_add_artist_listView1)).getRefreshableView();
		assertEquals(15, list.getAdapter().getCount() - 1);

		find.findViewById(R.id.mysubscribe_add_artist_search_btn).performClick();
		android.view.View filter = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		// the area wheel turned three items on, to 欧美
		wo.yinyuetai.widget.WheelView area = (wo.yinyuetai.widget.WheelView) filter.findViewById(R.id.dialog_subscribe_mvarea);
		// All three events share one timestamp. The finger moves from y 300 to y 134, a drag of
		// 166 pixels upward.
		long t = android.os.SystemClock.uptimeMillis();
		area.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 300, 0));
		area.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, 300 - 3 * 52 - 10, 0));
		area.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 300 - 3 * 52 - 10, 0));
		filter.findViewById(R.id.pickview_subscribe_commit).performClick();
		host.settle();
		// The area filter narrows the fifteen artists to three.
		assertEquals(3, list.getAdapter().getCount() - 1);
		// reopened, the wheels show 全部 again, and that is what is searched
		find.findViewById(R.id.mysubscribe_add_artist_search_btn).performClick();
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pickview_subscribe_commit).performClick();
		host.settle();
		assertEquals(15, list.getAdapter().getCount() - 1);
		// following fails with the network gone: the wait ends
		server.stop();
		// getChildAt(1) takes the second visible row of the list.
		Host.tap(list.getChildAt(1).findViewById(R.id.artist_list_item_add_ylist));
		host.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recommendationsFollowAllOfTheSix() {
		Activity recommend = host.launch(new Intent(RuntimeEnvironment.getApplication(), MySubscribeRecommendActivity.class));
		assertEquals("林乐1", ((TextView) recommend.findViewById(R.id.subscribe_recommend_first_textview)).getText().toString());
		// "change" twice reaches the last page; following one of its artists keeps that page shown
		Host.tap(recommend.findViewById(R.id.mysubscribe_change_artist_btn));
		// Each tap on change is settled before the next, so the pages advance one at a time.
		host.settle();
		Host.tap(recommend.findViewById(R.id.mysubscribe_change_artist_btn));
		host.settle();
		TextView first = (TextView) recommend.findViewById(R.id.subscribe_recommend_first_textview);
		String last = first.getText().toString();
		assertFalse("林乐1".equals(last));
		Host.tap(recommend.findViewById(R.id.subscribe_recommend_first_btn));
		host.settle();
		// Following an artist on the last page must not reload the recommendations, so the first
		// name stays the same.
		assertEquals(last, first.getText().toString());
		recommend.findViewById(R.id.mysubscribe_onekey_add_btn).performClick();
		host.settle();

		String followed = DataManager.getJsonStr(UrlHelper.getUrl(new wo.yinyuetai.data.ParamModel(
				"/artist/subscribe/me.json?", 0, 20, Config.getAccess_token())), true, "GET");
		// The artist tapped before follow-all is counted once, so the total is six, not seven.
		assertEquals(6, com.google.gson.JsonParser.parseString(followed).getAsJsonObject().get("totalCount").getAsInt());
	}

	@Test
	public void closedScreensLetGoOfTheService() {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Activity> screen : Arrays.asList(ArtistDetailActivity.class, MySubscribeArtistActivity.class,
				MySubscribeRecommendActivity.class, MySubscribeAddActivity.class, FreeFlowRestartActivity.class)) {
			// Every screen is given the same artistId extra.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
					new Intent(app, screen).putExtra("artistId", "104")).setup();
			host.settle();
			controller.pause().stop().destroy();
			// After the full teardown, no service connection of the application may still be
			// bound. The assertion message names the failing screen.
			assertTrue(screen.getSimpleName(), shadowOf(app).getBoundServiceConnections().isEmpty());
		}
	}
}
