/*
 * Tests where SplashActivity lands: InitActivity with the guide for a new user or when the server
 * is stopped, and HomeActivity for a subscribed user. The Home test also checks the recommendation
 * gallery and the downloaded first poster. It goes on to check the push binding, the My Music
 * popup, each tab in turn and the quit prompt on back.
 */
package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import standin.ApiServer;
import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.CustomGallery;

/** From the launcher: where the app lands, and the tab bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@Test
	public void newUserLandsOnInitAndSeesTheGuideOnce() {
		// a network change before the app has ever started
		RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		// The main looper is drained after a connectivity broadcast and before any activity
		// starts. A receiver that runs with no screen up is therefore exercised.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Activity last = new Host().launch(SplashActivity.class);
		assertEquals(InitActivity.class, last.getClass());
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(guide);
		assertTrue(guide.isShowing());
		// Showing the guide clears the need-guide flag, so it appears only once.
		assertFalse(Config.isNeedGuide());
	}

	@Test
	public void subscribedUserLandsOnHomeWithTheFrontPageAndEachTabOpens() {
		StandIn.subscribedUser();
		Host host = new Host();
		Activity home = host.launch(SplashActivity.class);
		assertEquals(HomeActivity.class, home.getClass());
		// The home page must hold four recommendations from the server, and the title under the
		// gallery must be the first one's.
		assertEquals(4, DataManager.getInstance().getRecommendList().size());
		CustomGallery gallery = (CustomGallery) home.findViewById(R.id.home_imageswitcher_gallery);
		assertNotNull(gallery.getAdapter());
		assertEquals(DataManager.getInstance().getRecommendList().get(0).getTitle(),
				((TextView) home.findViewById(R.id.home_gallery_title)).getText().toString());

		// the service loaded the first poster from the stand-in, and Home started the push client
		assertTrue(new java.io.File(DataManager.getInstance().getRecommendList().get(0).getPosterPicLocal()).length() > 0);
		assertTrue(Config.isXmppCon());
		// The server keys the push binding by device token, and it must point to the subscribed
		// number.
		assertEquals("18600001111", server.pushBoundTo(Config.getDevice_token()));

		// the My Music popup of the title bar leads to play history
		home.findViewById(R.id.title_mymusic_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mymusic_list_linear_history).performClick();
		assertEquals(PlayHistoryActivity.class.getName(), host.nextStarted().getComponent().getClassName());

		// Parallel arrays: clicking tabs[i] on the current screen must start screens[i], and the
		// launched screen becomes current. The tour ends on navi_home, back at Home.
		int[] tabs = { R.id.navi_mv, R.id.navi_mvlist, R.id.navi_vlist, R.id.navi_more, R.id.navi_home };
		Class<?>[] screens = { MvListActivity.class, YueListActivity.class, VRankActivity.class, MoreActivity.class,
				HomeActivity.class };
		Activity current = home;
		for (int i = 0; i < tabs.length; i++) {
			current.findViewById(tabs[i]).performClick();
			current = host.launch(host.nextStarted());
			assertEquals(screens[i], current.getClass());
		}

		// back on a tab screen asks before quitting
		current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// onKeyDown was called directly with a back key-down. The quit dialog must be showing with
		// the is_quit message.
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		assertEquals(current.getString(R.string.is_quit), shadowOf(quit).getMessage().toString());
	}

	@Test
	public void standInDownLeadsToInit() {
		// With the server stopped before launch, Splash falls back to InitActivity.
		server.stop();
		assertEquals(InitActivity.class, new Host().launch(SplashActivity.class).getClass());
	}
}
