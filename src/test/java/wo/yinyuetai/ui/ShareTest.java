/*
 * Tests sharing from the More screen and from MV detail through the share component's
 * ShareActivity, and the WeChat path when its app is missing. Share dialogs come from ShadowDialog
 * and popups from the application shadow. The component's own views are located by type with find.
 * What was finally published is read from ShareProcess.getPublished, which keeps every share in
 * order.
 */
package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mobile.rmsdk.component.share.ShareActivity;
import com.meltavex.mobile.rmsdk.component.share.ShareProcess;
import com.meltavex.mobile.rmsdk.component.share.views.ChooseFriendsLayout;
import com.meltavex.mobile.rmsdk.component.share.views.ShareLayout;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;

import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;

/** Sharing: the social network through its share component, and WeChat where it is missing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		StandIn.subscribedUser();
		host = new Host();
	}

	/**
	 * Depth-first search from root, root itself included. It returns the first view of the given
	 * type in child order, or null when none matches. The share component's layouts are reached by
	 * class, not by id.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void shareFromMoreThroughTheSocialNetworkWithAFriend() {
		// Gives the social network friend 7, "李雷", so the friend picker has a row to choose.
		RMConnectCenter.addFriend(7, "李雷", null);
		Activity more = host.launch(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		more.findViewById(R.id.more_relative_shared).performClick();
		Activity shared = host.launch(host.nextStarted());
		shared.findViewById(R.id.shared_renren_relative).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.yyt_shared_dialog_edittext)).setText("好用");
		// After the two characters "好用" are typed, the counter must show "128".
		assertEquals("128", ((TextView) dialog.findViewById(R.id.yyt_shared_dialog_numtext)).getText().toString());
		dialog.findViewById(R.id.btn_left).performClick();

		Activity share = host.launch(host.nextStarted());
		assertEquals(ShareActivity.class, share.getClass());
		// ShareActivity receives the dialog's text, and its ShareLayout must show it unchanged.
		ShareLayout layout = find(share.getWindow().getDecorView(), ShareLayout.class);
		assertEquals("好用", layout.getText());
		layout.getAtButton().performClick();
		host.settle();
		ChooseFriendsLayout friends = find(share.getWindow().getDecorView(), ChooseFriendsLayout.class);
		ListView list = find(friends, ListView.class);
		// Picks the first friend. The second child of the picker's first row is its done button,
		// after which "@李雷" is in the text.
		list.performItemClick(list.getChildAt(0), 0, 0);
		((ViewGroup) friends.getChildAt(0)).getChildAt(1).performClick();// 完成
		assertTrue(layout.getText().contains("@李雷"));

		((ViewGroup) layout.getChildAt(0)).getChildAt(2).performClick();// 分享
		host.settle();
		// The third child of the layout's first row is the share button. The newest published
		// entry holds the comment first, starting "好用@李雷", and the link second, which must be
		// SharedActivity.SHARE_URL.
		List<String[]> published = ShareProcess.getPublished();
		String[] last = published.get(published.size() - 1);
		assertTrue(last[0].startsWith("好用@李雷"));
		assertEquals(SharedActivity.SHARE_URL, last[1]);
	}

	@Test
	public void weixinWithoutTheAppSaysSo() {
		Activity detail = host.launch(new Intent(RuntimeEnvironment.getApplication(), MvDetailActivity.class)
				.putExtra("videoId", "1001"));
		// With no WeChat app installed in the test environment, the tap brings the no-weixin
		// dialog.
		detail.findViewById(R.id.navi_mvdetail_weixin).performClick();
		assertEquals(detail.getString(R.string.shared_noweixin_dialog_content),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.point_content)).getText().toString());
	}

	@Test
	public void mvDetailSharesTheMvThroughTheSocialNetwork() {
		Activity detail = host.launch(new Intent(RuntimeEnvironment.getApplication(), MvDetailActivity.class)
				.putExtra("videoId", "1001"));
		detail.findViewById(R.id.navi_mvdetail_shared).performClick();
		View targets = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		targets.findViewById(R.id.shared_popup_renren_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog text is prefilled with the MV's title in 《》 marks. The bare title goes on to
		// ShareActivity as "share_title".
		assertTrue(((EditText) dialog.findViewById(R.id.yyt_shared_dialog_edittext)).getText().toString()
				.contains("《晴天之歌》"));
		dialog.findViewById(R.id.btn_left).performClick();
		Intent share = host.nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("晴天之歌", share.getStringExtra("share_title"));
	}

	@Test
	public void weixinRegistersOnItsBroadcast() {
		// Exactly one receiver must be registered for WeChat's refresh action. The broadcast is
		// then sent and settled, so its delivery must not throw.
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		assertEquals(1, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(refresh).size());
		RuntimeEnvironment.getApplication().sendBroadcast(refresh);
		host.settle();
	}
}
