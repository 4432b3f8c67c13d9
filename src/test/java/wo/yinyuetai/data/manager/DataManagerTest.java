/*
 * Checks DataManager's parsing against the ApiServer's catalogue. Each test starts from a fresh
 * environment. setUp fetches resources.json and sets Config's IP from its custom object before
 * DataManager is used.
 */
package wo.yinyuetai.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonParser;

import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.MvListEntity;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.RecommendEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.utils.Config;

/** DataManager's calls, through the proxy setting, to the API stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	private DataManager dm;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// as the splash screen does: the server's address comes from resources.json
		String resources = DataManager.getJsonStr(UrlHelper.getUrl(new ParamModel("/common/resources.json?")), false, "GET");
		Config.setIp(JsonParser.parseString(resources).getAsJsonObject().getAsJsonObject("custom")
				.get("UNICOM_FREE_TRAFFIC_IP").getAsString());
		dm = DataManager.getInstance();
	}

	@Test
	public void frontPageIsParsedIntoRecommendations() {
		assertTrue(dm.getIntenetData(new ParamModel("/suggestions/front_page.json?")));
		assertEquals(4, dm.getRecommendList().size());
		RecommendEntity first = dm.getRecommendList().get(0);
		assertEquals("VIDEO", first.getType());
		assertTrue(first.getPosterPic().endsWith(".png"));
		assertEquals("PLAYLIST", dm.getRecommendList().get(1).getType());
	}

	@Test
	public void secondPageOfAnAreaIsAppended() {
		// Two requests, at offsets 0 and 20 with page size 20. A count of 27 after both shows the
		// second page was appended to the KR entry rather than replacing it.
		assertTrue(dm.getIntenetData(new ParamModel("/video/list.json?", 0, 20, "KR")));
		assertTrue(dm.getIntenetData(new ParamModel("/video/list.json?", 20, 20, "KR")));
		MvListEntity list = dm.getMvListMap().get("KR");
		assertEquals(27, list.getTotalCount());
		assertEquals(27, list.getVideos().size());
	}

	@Test
	public void searchFindsTitlesAndArtists() {
		assertTrue(dm.getIntenetData(new ParamModel("/search/video.json?", 0, 20, "Nova")));
		MvListEntity found = dm.getSearchRsMap().get("Nova");
		assertEquals(9, found.getTotalCount());
		for (VideoEntity v : found.getVideos()) {
			assertEquals("Nova", v.getArtistName());
		}
	}

	@Test
	public void wrongPasswordGivesTheServersMessage() {
		// oauth gives null on failure and leaves the server's error in getErrorEntity, whose
		// display message is compared word for word.
		assertNull(dm.oauth("password", "nobody@example.com", "secret"));
		assertEquals("用户名或密码错误", dm.getErrorEntity().getDisplay_message());
	}

	@Test
	public void productStatusAnswersUnpaid() {
		wo.yinyuetai.data.UserEntity user = dm.register(new wo.yinyuetai.data.RegisterParam("fan@example.com", "fan", "secret"));
		assertEquals("fan@example.com", user.getEmail());
		String token = dm.oauth("password", "fan@example.com", "secret").getAccess_token();
		// A freshly registered account has product status 1 and no activated device; AccountTest
		// logs in with the same registered but unpaid state.
		assertEquals(1, dm.getStatus(token).getProductStatus());
		assertFalse(dm.getStatus(token).isDeviceActivated());
	}
}
