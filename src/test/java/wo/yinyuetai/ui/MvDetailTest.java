/*
 * Robolectric tests of the MV detail screen, opened by video id: its title, artist and related
 * list, the play reminder, adding to favourites, and the login gate for favourites and for adding
 * to a play list from the MV list. Tests that call StandIn.subscribedUser act as a signed-in user.
 * The others run without a token and expect AccountActivity to be started next.
 */
package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.widget.PullToLoadListView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MvDetailTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/**
	 * Builds the intent with the videoId extra that the detail screen reads.
	 */
	private Intent detailOf(String videoId) {
		// as MvListActivity opens a row
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MvDetailActivity.class);
		intent.putExtra("videoId", videoId);
		return intent;
	}

	@Test
	public void showsTheMvAndAddsItToFavourites() {
		StandIn.subscribedUser();
		Host host = new Host();
		Activity detail = host.launch(detailOf("1001"));
		assertEquals("晴天之歌", ((TextView) detail.findViewById(R.id.mvdetail_title_textview)).getText().toString());
		assertEquals("林乐1", ((TextView) detail.findViewById(R.id.mvdetail_artistname_textview)).getText().toString());
		assertEquals(5, ((ListView) detail.findViewById(R.id.mvdetail_related_listView1)).getAdapter().getCount());
		assertFalse("no retry with the network up", detail.findViewById(R.id.no_network_try).isShown());
		// play asks first on mobile data, as the reminder is set to every time
		Host.tap(detail.findViewById(R.id.mvdetail_bigplayvideo_imageview));
		assertEquals(detail.getString(R.string.net_remind_warn_play), ((TextView) org.robolectric.shadows.ShadowDialog
				.getLatestDialog().findViewById(R.id.point_content)).getText().toString());
		// The left dialog button confirms playing, and the started intent must carry the same
		// videoId.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals("1001", host.nextStarted().getStringExtra("videoId"));

		detail.findViewById(R.id.navi_mvdetail_collection).performClick();
		host.settle();
		DataManager dm = DataManager.getInstance();
		// Favourites are fetched again through DataManager with the stored access token, and the
		// call must report success before its result is read; the MV just added must come first.
		assertTrue(dm.getIntenetData(new ParamModel("/video/favorites.json?", 0, 20, Config.getAccess_token())));
		VideoEntity favourite = dm.getFavVideoEntity().getVideos().get(0);
		assertEquals("1001", favourite.getId());
	}

	@Test
	public void favouriteAsksForLoginFirst() {
		// Without a subscribedUser call there is no token, so the favourite click must start
		// AccountActivity instead of sending a request.
		Host host = new Host();
		Activity detail = host.launch(detailOf("1001"));
		detail.findViewById(R.id.navi_mvdetail_collection).performClick();
		assertEquals(AccountActivity.class.getName(), host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void addingToAPlayListFromTheMvListAsksForLoginFirst() throws Exception {
		// Config's host is pointed at the server that start returns before the MV list launches,
		// so the list loads its rows from that server.
		Config.setIp(StandIn.start().getHost());
		Host host = new Host();
		Activity mvList = host.launch(new Intent(RuntimeEnvironment.getApplication(), MvListActivity.class));
		ListView list = ((PullToLoadListView) mvList.findViewById(R.id.mvlist_pullto_refresh_ListView)).getRefreshableView();
		list.getChildAt(1).findViewById(R.id.mvlist_item_add_ylist).performClick();
		assertEquals(AccountActivity.class.getName(), host.nextStarted().getComponent().getClassName());
	}
}
