/*
 * Robolectric tests that launch VideoPlayerActivity through Host with intent extras choosing a
 * single MV, a play list or a finished download. They then check what the activity's VideoView was
 * given, the play history database, the controller views and the reports the ApiServer received.
 * Each test runs after setUp, which starts the server and a subscribed user before any launch. The
 * StreamProxy test uses no activity and instead reads from the proxy's local port over HTTP with a
 * byte range.
 */
package wo.yinyuetai.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import standin.ApiServer;
import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.DownloadMvEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.data.manager.DatabaseManager;
import wo.yinyuetai.network.StreamProxy;
import wo.yinyuetai.ui.R;
import wo.yinyuetai.utils.Config;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerTest {
	/**
	 * Started afresh for each test; tests build expected media URLs from its host and read its
	 * recorded play reports.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// Runs before any launch, so the player sees a subscribed user.
		StandIn.subscribedUser();
	}

	/** The player's child of that class: its VideoView or its VideoController. */
	private static <T extends View> T childOf(Activity player, Class<T> type) {
		// Searches only the direct children of the player's root layout, so a nested view of that
		// class is not found.
		ViewGroup root = (ViewGroup) player.findViewById(R.id.videoplayer_activity_view);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (type.isInstance(root.getChildAt(i))) {
				return type.cast(root.getChildAt(i));
			}
		}
		// Fails the test rather than returning null when no child matches.
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static ShadowVideoView videoOf(Activity player) {
		return shadowOf(childOf(player, VideoView.class));
	}

	private static Intent player() {
		return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
	}

	@Test
	public void playsAnMvAndKeepsItInHistory() {
		// as MvListAdapter starts it
		Activity player = new Host().launch(player().putExtra("videoId", "1001"));
		assertEquals("http://" + server.getHost() + "/media/1001.mp4", videoOf(player).getVideoURIString());
		// Entry 0 of the play history list is expected to be the MV just opened.
		VideoEntity latest = new DatabaseManager(RuntimeEnvironment.getApplication()).traverse_playht().get(0);
		assertEquals("1001", latest.getId());
	}

	@Test
	public void aTapBringsBackTheControlsWhoseBarMovesAndIsReportedPastAQuarter() {
		Host host = new Host();
		Activity player = host.launch(player().putExtra("videoId", "1001"));
		VideoView view = childOf(player, VideoView.class);
		// the controls hid themselves; a finger on the video brings them back
		View controls = childOf(player, VideoController.class);
		assertEquals(View.GONE, controls.getVisibility());
		// played on to 30 %
		videoOf(player).setDuration(100000);
		view.seekTo(30000);
		Host.tap(view);
		assertEquals(View.VISIBLE, controls.getVisibility());
		host.settle();
		// The bar is expected in thousandths of the duration: 30000 / 100000 × 1000 = 300.
		assertEquals(300, ((SeekBar) player.findViewById(R.id.mediacontroller_progress)).getProgress());
		// At 30 % the MV has passed a quarter, so the server's first report holds id 1001 and
		// fraction 0.25.
		assertEquals("1001@0.25", server.getPlayReports().get(0));
	}

	@Test
	public void tapsBeforeTheMvArrivesDoNothing() {
		// With the server stopped the MV never loads, so the collect, download and share buttons
		// must start no activity.
		server.stop();
		Activity player = new Host().launch(player().putExtra("videoId", "1001"));
		Host.tap(player.findViewById(R.id.videoplayer_collection));
		Host.tap(player.findViewById(R.id.videoplayer_download));
		Host.tap(player.findViewById(R.id.videoplayer_shared));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void playListGoesOnToTheNextItem() {
		Host host = new Host();
		Activity player = host.launch(player().putExtra("yplId", "700"));
		ShadowVideoView video = videoOf(player);
		assertEquals("http://" + server.getHost() + "/media/1001.mp4", video.getVideoURIString());
		// Ending the first item by hand and then settling should load item 1002 of play list 700
		// into the same VideoView.
		video.getOnCompletionListener().onCompletion(null);
		host.settle();
		assertEquals("http://" + server.getHost() + "/media/1002.mp4", video.getVideoURIString());
	}

	@Test
	public void theStreamProxyServesTheMvFromItsPortFromTheAskedByte() throws Exception {
		// as DataManager.initData starts it
		StreamProxy proxy = new StreamProxy();
		proxy.init();
		proxy.start();
		String mv = "http://" + server.getHost() + "/media/1001.mp4";
		// The proxy takes the real MV address URL-encoded in its url query parameter and is
		// reached without any system proxy.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + proxy.getPort() + "/?url="
				+ URLEncoder.encode(mv, "UTF-8")).openConnection(Proxy.NO_PROXY);
		conn.setRequestProperty("Range", "bytes=1000-");
		assertEquals(206, conn.getResponseCode());
		// A 206 with 64 × 1024 − 1000 = 64536 bytes means the proxy serves from byte 1000 to the
		// end of a 65536-byte MV.
		assertEquals(64 * 1024 - 1000, conn.getContentLength());
		proxy.stop();
	}

	@Test
	public void downloadedFileIsPlayedFromStorage() throws Exception {
		VideoEntity video = new VideoEntity("1001", "晴天之歌", "http://t/1.png", "林乐1", "http://v/1001.mp4");
		new DatabaseManager(RuntimeEnvironment.getApplication()).saveMvdt(new DownloadMvEntity(0, 16, 3, video));
		// The player is expected to map the saved entity to this title-artist.mp4 name under
		// Config.VIDEO_LOAD_PATH.
		File file = new File(Config.VIDEO_LOAD_PATH, "晴天之歌-林乐1.mp4");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[16]);
		out.close();

		// as MvDownloadActivity starts it for a finished download
		Activity player = new Host().launch(player().putExtra("videoId", "1001").putExtra("downloadtype", 0));
		// With downloadtype 0 the VideoView gets this file's URI, not the server's HTTP address.
		assertEquals(android.net.Uri.fromFile(file).toString(), videoOf(player).getVideoURIString());
		// one file: no previous or next
		assertEquals(View.GONE, player.findViewById(R.id.prev).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.next).getVisibility());
	}
}
