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
import android.widget.TextView;

import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.manager.DataManager;

/** Artists: the detail page with its MVs, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.subscribedUser();
		host = new Host();
	}

	@Test
	public void artistDetailFollowsAndUnfollows() {
		// as the followed-artists list opens a row
		Activity detail = host.launch(new Intent(RuntimeEnvironment.getApplication(), ArtistDetailActivity.class)
				.putExtra("artistId", "104"));
		assertEquals("王乐1", ((TextView) detail.findViewById(R.id.artist_detail_artistname_textview)).getText().toString());
		assertFalse(DataManager.getInstance().getArtistDetailEntity().getArtist().isSub());

		detail.findViewById(R.id.artist_detail_head_subscribe_btn).performClick();
		host.settle();
		host.settle();
		assertTrue(DataManager.getInstance().getArtistDetailEntity().getArtist().isSub());

		detail.findViewById(R.id.artist_detail_head_subscribe_btn).performClick();
		host.settle();
		host.settle();
		assertFalse(DataManager.getInstance().getArtistDetailEntity().getArtist().isSub());
	}
}
