/*
 * Drives the play-list detail screens through Robolectric against the StandIn server, with a
 * subscribed user set up before each test. One test opens catalogue list 700, checks its title,
 * its twelve videos and the hidden retry view, then taps favourite and reads the favourites back
 * through DataManager. The other creates one of the user's own lists with three MVs and opens it.
 * It then deletes one item, drags another to the top, renames the list and commits, and checks the
 * saved detail that DataManager keeps.
 */
package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.MyplParam;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.YplayListEntity;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.utils.Config;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayListDetailTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.subscribedUser();
	}

	/**
	 * Both detail screens read the play list id from the "yplId" extra, so one builder serves
	 * both.
	 */
	private static Intent open(Class<?> screen, String yplId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("yplId", yplId);
		return intent;
	}

	@Test
	public void catalogueListShowsItsVideosAndIsFavourited() {
		Host host = new Host();
		Activity detail = host.launch(open(YueListDetailActivity.class, "700"));
		assertEquals("悦单1", ((TextView) detail.findViewById(R.id.ylistdetail_title_textview)).getText().toString());
		assertEquals(12, ((ListView) detail.findViewById(R.id.ylist_detail_listView1)).getAdapter().getCount());
		assertFalse("no retry with the network up", detail.findViewById(R.id.no_network_try).isShown());

		detail.findViewById(R.id.navi_ylistdetail_collection).performClick();
		host.settle();
		DataManager dm = DataManager.getInstance();
		// Favourites are fetched again after settle; the first entry must be list 700, the one
		// just tapped.
		dm.getIntenetData(new ParamModel("/playlist/favorites.json?", 0, 20, Config.getAccess_token()));
		assertEquals("700", dm.getYplcList().get(0).getId());
	}

	@Test
	public void myListLosesAnItemIsReorderedAndRenamed() {
		// one of my play lists, created on the stand-in with three MVs
		List<String> vids = new ArrayList<String>();
		// Three MV ids in order, 1001, 1002 and 1003, so each later step can be checked by which
		// ids remain and where.
		vids.add("1001");
		vids.add("1002");
		vids.add("1003");
		List<MyplParam> create = new ArrayList<MyplParam>();
		create.add(new MyplParam("旧名字", vids));
		DataManager dm = DataManager.getInstance();
		// operateMypl creates the list on the server. /playlist/me.json is then fetched so that
		// getMyplList holds it, and its first entry gives the id the screen is opened with.
		dm.operateMypl(Config.getAccess_token(), create, 50);
		dm.getIntenetData(new ParamModel("/playlist/me.json?", 0, 20, Config.getAccess_token()));
		String id = dm.getMyplList().get(0).getId();

		Host host = new Host();
		Activity detail = host.launch(open(MyYueListDetailActivity.class, id));
		ListView list = (ListView) detail.findViewById(R.id.myylist_detail_listView1);
		assertEquals(3, list.getAdapter().getCount());
		// Edit mode comes first, because the row checkboxes and drag handles used below are only
		// reached after it.
		detail.findViewById(R.id.title_edit).performClick();
		host.settle();
		// Ticks row 1, MV 1002, and deletes it, leaving 1001 then 1003.
		list.getChildAt(1).findViewById(R.id.myylist_detail_edit_list_checkBox1).performClick();
		detail.findViewById(R.id.myylist_detail_delete_item).performClick();
		host.settle();
		// the last one is dragged by its handle onto the first
		View handle = list.getChildAt(1).findViewById(R.id.myylist_detail_item_order);
		// After the delete, row 1 is 1003. Its handle's drawing rect is mapped into list
		// coordinates, and the drag starts at its centre. Moving to y 5 drops it above row 0, so
		// the order becomes 1003, 1001.
		Rect from = new Rect();
		handle.getDrawingRect(from);
		list.offsetDescendantRectToMyCoords(handle, from);
		// All three events share one down time t, so the list takes them as a single gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, from.centerX(), 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, from.centerX(), 5, 0));
		((EditText) detail.findViewById(R.id.myylistdetail_title_edittext)).setText("新名字");
		detail.findViewById(R.id.title_edit_commit_btn).performClick();
		host.settle();

		// play-all plays the list as it was saved
		host.launch(detail.findViewById(R.id.myylistdetail_playvideo_imageView6));
		// launch is given the play-all view. The entity DataManager keeps under the list id must
		// then carry the new title, two videos and the dragged order.
		YplayListEntity saved = dm.getYplDetailMap().get(id);
		assertEquals("新名字", saved.getTitle());
		assertEquals(2, saved.getVideos().size());
		assertEquals("1003", saved.getVideos().get(0).getId());
		assertEquals("1001", saved.getVideos().get(1).getId());
	}
}
