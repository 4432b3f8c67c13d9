/*
 * Robolectric tests of the My music screens: creating a play list from the MV list popup and
 * adding to it, play history across a service restart, and favourite MVs and play lists deleted in
 * edit mode. They also cover downloads with pause, resume, download again and delete. Every test
 * runs as the subscribed user from setUp and drives screens through Host, calling settle after
 * each step that reaches the server or the download code. Results are checked on the server by
 * fetching lists again through DataManager with the stored access token, and on screen through
 * list adapters, toasts, dialogs and files.
 */
package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.io.File;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import standin.ApiServer;
import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.service.YinyuetaiService;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.videoplayer.VideoPlayerActivity;
import wo.yinyuetai.widget.PullToLoadListView;

/** My music: my play lists from the add-to-list popup, and play history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMusicTest {
	private Host host;
	/**
	 * Used to hold and release media responses in the pause test.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.subscribedUser();
		host = new Host();
	}

	/**
	 * Reads the latest toast's text from the given view id inside its custom layout; the app's
	 * toasts use both alert_toast_text_new and alert_toast_text_already.
	 */
	private static String toast(int textId) {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(textId)).getText().toString();
	}

	/**
	 * Returns the add-to-play-list button of the given child view of the MV list; getChildAt
	 * counts laid-out views, so that row must be on screen.
	 */
	private View addButtonOfRow(Activity mvList, int row) {
		ListView list = ((PullToLoadListView) mvList.findViewById(R.id.mvlist_pullto_refresh_ListView)).getRefreshableView();
		return list.getChildAt(row).findViewById(R.id.mvlist_item_add_ylist);
	}

	@Test
	public void newPlayListFromTheMvListThenAnotherMvAddedToIt() {
		Activity mvList = host.launch(new Intent(RuntimeEnvironment.getApplication(), MvListActivity.class));
		addButtonOfRow(mvList, 1).performClick();
		host.settle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// addylist_new_btn starts a new play list: a dialog asks for its title, and committing it
		// creates the list with this row's MV.
		popup.getContentView().findViewById(R.id.addylist_new_btn).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialog_new_yuelist_edit)).setText("周末听");
		input.findViewById(R.id.dialog_commit).performClick();
		host.settle();
		assertEquals("悦单已创建", toast(R.id.alert_toast_text_new));

		addButtonOfRow(mvList, 2).performClick();
		host.settle();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// On the second popup, addylist_new_btn1 is clicked instead; it must add this MV to the
		// existing list, since the final check counts two videos in it.
		popup.getContentView().findViewById(R.id.addylist_new_btn1).performClick();
		host.settle();
		assertEquals("已加入悦单", toast(R.id.alert_toast_text_new));

		DataManager dm = DataManager.getInstance();
		// Play lists are fetched again from the server; the first one must be the new list,
		// holding both MVs.
		dm.getIntenetData(new ParamModel("/playlist/me.json?", 0, 20, Config.getAccess_token()));
		YplayListEntity mine = dm.getMyplList().get(0);
		assertEquals("周末听", mine.getTitle());
		assertEquals(2, mine.getVideoCount());
	}

	@Test
	public void playHistoryListsWhatWasPlayedAndClears() {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoId", "1001"));
		host.launch(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoId", "1002"));
		// the system stops the app's service and starts it again in the same process
		ServiceController<YinyuetaiService> stopped = Robolectric.buildService(YinyuetaiService.class).create();
		host.settle();
		stopped.destroy();
		// A new Host is built after the destroy, and the history screen must still show both
		// plays, with the later one, 1002, first.
		host = new Host();
		host.settle();
		Activity history = host.launch(new Intent(RuntimeEnvironment.getApplication(), PlayHistoryActivity.class));
		ListView list = (ListView) history.findViewById(R.id.myplayhistory_mv_listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1002", DataManager.getInstance().getPlayHistroyList().get(0).getId());

		history.findViewById(R.id.title_edit).performClick();
		// The left button of the confirm dialog clears the history; the empty-state layout then
		// shows and the list is hidden.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		host.settle();
		assertEquals(0, DataManager.getInstance().getPlayHistroyList().size());
		assertEquals(View.VISIBLE, history.findViewById(R.id.playhistory_nodata_relativelayout).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void favouriteMvsAreListedAndOneIsDeleted() {
		DataManager dm = DataManager.getInstance();
		java.util.List<String> ids = new java.util.ArrayList<String>();
		ids.add("1001");
		ids.add("1002");
		// Two MVs are made favourites directly through DataManager with the stored token, before
		// the screen opens.
		dm.mvct(Config.getAccess_token(), ids, 10);

		Activity favourites = host.launch(new Intent(RuntimeEnvironment.getApplication(), MvCollectionActivity.class));
		ListView list = ((PullToLoadListView) favourites.findViewById(R.id.mycollection_mv_listView1)).getRefreshableView();
		// The adapter count includes one extra item besides the rows, so 3 items mean 2
		// favourites.
		assertEquals(2, list.getAdapter().getCount() - 1);

		favourites.findViewById(R.id.title_edit).performClick();
		host.settle();
		// Edit mode shows check boxes. The one in child 1, the first row, is ticked, and then
		// delete and commit ask for confirmation.
		list.getChildAt(1).findViewById(R.id.collection_mv_edit_list_checkBox1).performClick();
		favourites.findViewById(R.id.mv_collection_delete_item).performClick();
		favourites.findViewById(R.id.title_edit_commit_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		host.settle();

		dm.getIntenetData(new ParamModel("/video/favorites.json?", 0, 20, Config.getAccess_token()));
		// Only one of the two favourites must remain in the server's total count.
		assertEquals(1, dm.getFavVideoEntity().getTotalCount());
	}

	@Test
	public void downloadFromMvDetailWritesTheFileAndIsListed() {
		Activity detail = downloadFromMvDetail();
		host.settle();
		// The file is named after the MV's title and artist joined by a hyphen, under
		// Config.VIDEO_LOAD_PATH. A finished download is 64 * 1024 = 65536 bytes, and 3 is the
		// status its entry must report.
		java.io.File file = new java.io.File(Config.VIDEO_LOAD_PATH, "晴天之歌-林乐1.mp4");
		assertEquals(64 * 1024, file.length());
		assertEquals(3, DataManager.getInstance().getDownloadList().get(0).getLoadStatus());

		// A second download of the same MV, confirmed through the reminder, must only show the
		// had_added_download toast.
		detail.findViewById(R.id.navi_mvdetail_down).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		host.settle();
		assertEquals(detail.getString(R.string.had_added_download), toast(R.id.alert_toast_text_already));

		Activity downloads = host.launch(new Intent(RuntimeEnvironment.getApplication(), MvDownloadActivity.class));
		ListView list = (ListView) downloads.findViewById(R.id.mydown_mv_listView1);
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * Opens the detail of MV 1001, clicks download and answers the traffic reminder with the left
	 * button; callers settle further so the transfer can run.
	 */
	private Activity downloadFromMvDetail() {
		Activity detail = host.launch(new Intent(RuntimeEnvironment.getApplication(), MvDetailActivity.class)
				.putExtra("videoId", "1001"));
		detail.findViewById(R.id.navi_mvdetail_down).performClick();
		// the traffic reminder (every time, by default), answered yes
		assertEquals(detail.getString(R.string.net_remind_warn_download),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.point_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		host.settle();
		return detail;
	}

	@Test
	public void downloadPausedHalfwayResumesFromWhereItStopped() {
		// With media held, the transfer must stop partway; the loop below settles at most five
		// times until the file reaches 32 * 1024 bytes.
		server.holdMedia();
		downloadFromMvDetail();
		File file = new File(Config.VIDEO_LOAD_PATH, "晴天之歌-林乐1.mp4");
		for (int i = 0; i < 5 && file.length() < 32 * 1024; i++) {
			host.settle();
		}
		// halfway: the notification and the row show the progress
		Notification running = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// The notification's RemoteViews are applied into a new FrameLayout so its title and
		// progress bar can be read as views.
		View drawn = running.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("晴天之歌", ((TextView) drawn.findViewById(R.id.notification_title)).getText().toString());
		ProgressBar bar = (ProgressBar) drawn.findViewById(R.id.notification_pb);
		// The bar's maximum is the full size, 65536 bytes, and some progress must already show.
		assertEquals(64 * 1024, bar.getMax());
		assertTrue(bar.getProgress() > 0);
		Activity downloads = host.launch(new Intent(RuntimeEnvironment.getApplication(), MvDownloadActivity.class));
		ListView list = (ListView) downloads.findViewById(R.id.mydown_mv_listView1);
		assertTrue(((ProgressBar) list.getChildAt(0).findViewById(R.id.download_list_item_downloadbar)).getProgress() > 0);
		View pause = list.getChildAt(0).findViewById(R.id.download_item_loadstatus_pause);
		assertTrue(pause.isShown());
		pause.performClick();
		host.settle();
		// After the pause click the entry's status must be 2. Once releaseMedia and settle have
		// run, the file must still be 32768 bytes, so nothing more was written after the pause.
		assertEquals(2, DataManager.getInstance().getDownloadList().get(0).getLoadStatus());
		server.releaseMedia();
		host.settle();
		assertEquals(32 * 1024, file.length());

		// The run button resumes. After the reminder, two settle passes must complete the same
		// file to 65536 bytes and leave status 3, as for a finished download.
		list.getChildAt(0).findViewById(R.id.download_item_loadstatus_run).performClick();
		// the traffic reminder, answered yes
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		host.settle();
		host.settle();
		assertEquals(64 * 1024, file.length());
		assertEquals(3, DataManager.getInstance().getDownloadList().get(0).getLoadStatus());
	}

	@Test
	public void downloadWhoseFileIsGoneIsOfferedAgainThenDeletedByLongPress() {
		downloadFromMvDetail();
		host.settle();
		File file = new File(Config.VIDEO_LOAD_PATH, "晴天之歌-林乐1.mp4");
		// Deleting the file by hand leaves the download entry without its local file.
		assertTrue(file.delete());
		Activity downloads = host.launch(new Intent(RuntimeEnvironment.getApplication(), MvDownloadActivity.class));
		ListView list = (ListView) downloads.findViewById(R.id.mydown_mv_listView1);
		// Clicking that entry must show the mvdownload_localfile_delete dialog, and confirming
		// downloads the file again to its full 65536 bytes.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog missing = ShadowDialog.getLatestDialog();
		assertEquals(downloads.getString(R.string.mvdownload_localfile_delete),
				((TextView) missing.findViewById(R.id.point_content)).getText().toString());
		missing.findViewById(R.id.btn_left).performClick();
		host.settle();
		host.settle();
		assertEquals(64 * 1024, file.length());

		// A long press opens a list dialog, and its first item must delete both the file and the
		// download entry.
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.settle();
		assertFalse(file.exists());
		assertTrue(DataManager.getInstance().getDownloadList().isEmpty());
	}

	@Test
	public void myPlayListsSelectAllAndDelete() {
		DataManager dm = DataManager.getInstance();
		for (String title : new String[] { "早上", "晚上" }) {
			java.util.List<String> vids = new java.util.ArrayList<String>();
			vids.add("1001");
			java.util.List<wo.yinyuetai.data.MyplParam> create = new java.util.ArrayList<wo.yinyuetai.data.MyplParam>();
			create.add(new wo.yinyuetai.data.MyplParam(title, vids));
			// Each call creates one play list holding MV 1001, so two lists exist before the
			// screen opens.
			dm.operateMypl(Config.getAccess_token(), create, 50);
		}

		Activity mine = host.launch(new Intent(RuntimeEnvironment.getApplication(), MyYueListActivity.class));
		ListView list = ((PullToLoadListView) mine.findViewById(R.id.myyue_list_listView1)).getRefreshableView();
		assertEquals(2, list.getAdapter().getCount() - 1);
		// a finger on a row opens that list
		Host.tap(list, list.getChildAt(1));
		assertEquals(MyYueListDetailActivity.class.getName(), host.nextStarted().getComponent().getClassName());

		mine.findViewById(R.id.title_edit).performClick();
		// Select all, delete and commit, then confirming in the dialog, must remove every list:
		// the server then returns none and the empty layout shows.
		mine.findViewById(R.id.myylist_all_select).performClick();
		mine.findViewById(R.id.myylist_delete_item).performClick();
		mine.findViewById(R.id.title_edit_commit_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		host.settle();

		dm.getIntenetData(new ParamModel("/playlist/me.json?", 0, 20, Config.getAccess_token()));
		assertEquals(0, dm.getMyplList().size());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.myylist_nodata_relativelayout).getVisibility());
	}

	@Test
	public void favouritePlayListsOpenTheirDetailAndAreDeleted() {
		DataManager dm = DataManager.getInstance();
		java.util.List<String> ids = new java.util.ArrayList<String>();
		ids.add("700");
		ids.add("701");
		dm.ylistct(Config.getAccess_token(), ids, 30);

		Activity favourites = host.launch(new Intent(RuntimeEnvironment.getApplication(), YlistCollectionActivity.class));
		ListView list = ((PullToLoadListView) favourites.findViewById(R.id.collection_yuelist_listView1)).getRefreshableView();
		assertEquals(2, list.getAdapter().getCount() - 1);
		// Position 2 opens the second favourite, 701, so position 0 is the extra adapter item and
		// the rows start at 1.
		list.performItemClick(null, 2, 0);
		assertEquals("701", host.nextStarted().getStringExtra("yplId"));

		favourites.findViewById(R.id.title_edit).performClick();
		// All favourite play lists are selected and deleted, so the server must then return an
		// empty list.
		favourites.findViewById(R.id.ylist_collection_all_select).performClick();
		favourites.findViewById(R.id.ylist_collection_delete_item).performClick();
		favourites.findViewById(R.id.title_edit_commit_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		host.settle();
		dm.getIntenetData(new ParamModel("/playlist/favorites.json?", 0, 20, Config.getAccess_token()));
		assertEquals(0, dm.getYplcList().size());
	}
}

