package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import standin.ApiServer;
import wo.yinyuetai.Carriers;
import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.network.UrlHelper;
import wo.yinyuetai.utils.ApnSettingsUtils;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.widget.PullToLoadListView;
import wo.yinyuetai.widget.YinyuetaiNetDialog;

/**
 * The carrier's free-data product, the app's purchase check: ordering by phone is refused until
 * the stand-in's own test call marks the number as paid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductTest {
	/**
	 * The number ordered in these tests; it counts as paid only after markSubscribed.
	 */
	private static final String PHONE = "18600002222";
	private ApiServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		Config.setIp(server.getHost());
		// as the splash screen does before anyone registers: the network's eligibility
		DataManager.getInstance().getIntenetData(new ParamModel("/operators/network.json?"));
		host = new Host();
	}

	private Activity open(Class<? extends Activity> screen) {
		return host.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.point_content)).getText().toString();
	}

	private Activity orderByPhone() {
		Activity register = host.launch(new Intent(RuntimeEnvironment.getApplication(), FreeFlowRegisterActivity.class));
		((EditText) register.findViewById(R.id.freeflow_register_cellphone_editText1)).setText(PHONE);
		register.findViewById(R.id.freeflow_register_getcode_btn).performClick();
		host.settle();
		((EditText) register.findViewById(R.id.freeflow_register_authcode_editText1)).setText(server.codeSentTo(PHONE));
		register.findViewById(R.id.freeflow_register_commit_btn).performClick();
		return register;
	}

	@Test
	public void unpaidNumberCannotOrder() {
		orderByPhone();
		// No screen was started, the failure dialog shows, and no token was stored.
		assertNull(host.nextStarted());
		assertEquals("订购失败，请稍后再试",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.point_content)).getText().toString());
		assertNull(Config.getAccess_token());
	}

	@Test
	public void paidNumberRegistersAndReachesRegisterOk() {
		ApiServer.markSubscribed(PHONE);
		Activity register = orderByPhone();
		Intent ok = host.nextStarted();
		assertEquals(FreeFlowRegisterOkActivity.class.getName(), ok.getComponent().getClassName());
		// the order went through while the resend countdown still ran
		assertEquals(View.VISIBLE, register.findViewById(R.id.freeflow_register_authcode_framelayout).getVisibility());
		// The SMS code is passed on as the userpsw extra.
		assertEquals(server.codeSentTo(PHONE), ok.getStringExtra("userpsw"));
		assertEquals(PHONE, Config.getUsername());
	}

	@Test
	public void unpaidAccountCannotActivateThisDevice() {
		DataManager dm = DataManager.getInstance();
		dm.register(new wo.yinyuetai.data.RegisterParam("fan@example.com", "fan", "secret"));
		// An e-mail account with no product, logged in.
		dm.oauth("password", "fan@example.com", "secret");
		Activity related = host.launch(new Intent(RuntimeEnvironment.getApplication(), FreeFlowRelatedActivity.class));
		((EditText) related.findViewById(R.id.freeflow_related_authcode_editText1)).setText("123456");
		// Any code is refused here, since the account has not ordered the product.
		related.findViewById(R.id.freeflow_open_commit_btn).performClick();
		host.settle();
		assertNull(host.nextStarted());
		assertEquals("您还没有订购该业务",
				((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
						.findViewById(R.id.alert_toast_text_already)).getText().toString());
	}

	@Test
	public void subscribedPhoneIsFreeAndTheWapButtonAddsItsApn() {
		StandIn.subscribedUser();
		// Registering the provider under the "telephony" authority lets the APN row be written and
		// queried.
		Robolectric.setupContentProvider(Carriers.class, "telephony");
		Activity flow = open(FreeFlowActivity.class);
		assertEquals(flow.getString(R.string.freeflow_loading_top), text(flow, R.id.freeflow_open_top_textview));
		flow.findViewById(R.id.freeflow_apn_wap_btn).performClick();
		// The WAP button opens the system APN settings and inserts exactly one APN named 3gwap.
		assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(flow).getNextStartedActivity().getAction());
		Cursor apn = flow.getContentResolver().query(ApnSettingsUtils.APN_TABLE_URI, null, "apn = '3gwap'", null, null);
		assertEquals(1, apn.getCount());
		apn.close();
	}

	/** A logged-in account without the product orders it for a phone number. */
	private Activity orderFromTheFreeDataScreen() {
		DataManager dm = DataManager.getInstance();
		dm.register(new wo.yinyuetai.data.RegisterParam("fan@example.com", "fan", "secret"));
		dm.oauth("password", "fan@example.com", "secret");
		Activity flow = open(FreeFlowActivity.class);
		// An account without the product sees the open text and the open button.
		assertEquals(flow.getString(R.string.freeflow_open_top), text(flow, R.id.freeflow_open_top_textview));
		flow.findViewById(R.id.freeflow_open_btn).performClick();
		Activity order = host.launch(host.nextStarted());
		((EditText) order.findViewById(R.id.freeflow_open_cellphone_editText1)).setText(PHONE);
		order.findViewById(R.id.freeflow_open_getcode_btn).performClick();
		host.settle();
		((EditText) order.findViewById(R.id.freeflow_open_authcode_editText1)).setText(server.codeSentTo(PHONE));
		order.findViewById(R.id.freeflow_open_commit_btn).performClick();
		host.settle();
		return order;
	}

	@Test
	public void paidNumberOrderedFromTheFreeDataScreenShowsSuccessThenHome() {
		ApiServer.markSubscribed(PHONE);
		orderFromTheFreeDataScreen();
		PopupWindow success = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(success.isShowing());
		// The success popup's button restores the app's free-data setup, as the dialog reports,
		// and its confirm then goes home.
		success.getContentView().findViewById(R.id.wapconfig_open_btn).performClick();
		assertEquals("应用已还原至免流量初始状态", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(HomeActivity.class.getName(), host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void unpaidNumberOrderedFromTheFreeDataScreenFails() {
		orderFromTheFreeDataScreen();
		assertEquals("订购失败，请稍后再试", dialogText());
		// The failure shows only the dialog; no success popup was ever shown.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void anotherPhoneMeetsActivationAndActivatesWithTheCode() {
		StandIn.subscribedUser();
		// A different device id makes the subscribed account belong to another phone, so the
		// screen offers activation.
		Config.setUid("another-phone");
		Activity flow = open(FreeFlowActivity.class);
		assertEquals(flow.getString(R.string.dialog_thisphone_nofreeflow), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		Activity related = host.launch(host.nextStarted());
		related.findViewById(R.id.freeflow_related_getauthcode_btn).performClick();
		host.settle();
		((EditText) related.findViewById(R.id.freeflow_related_authcode_editText1)).setText(server.codeSentTo("18600001111"));
		related.findViewById(R.id.freeflow_open_commit_btn).performClick();
		host.settle();
		assertEquals("应用已还原至免流量初始状态", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(HomeActivity.class.getName(), host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void unsubscribingWithCodeAndPasswordEndsTheProductAtTheMonthsEnd() {
		StandIn.subscribedUser();
		// a password that a URL must escape
		String password = "Lake#2468";
		// The account password is first set with a code sent to 18600001111, so the cancel form
		// has a known password to check.
		DataManager.getJsonStr(UrlHelper.getUrl(UrlHelper.URL_CHANGE_PASSWORD, Config.getAccess_token(),
				server.codeSentTo("18600001111"), password), true, "POST");
		Activity cancel = open(FreeFlowCancelActivity.class);
		((CheckBox) cancel.findViewById(R.id.cancel_checkbox_expensive)).setChecked(true);
		cancel.findViewById(R.id.cancel_commit_btn).performClick();
		Intent next = host.nextStarted();
		// The ticked checkbox gives the cause passed to the next screen.
		assertEquals(cancel.getString(R.string.freeflow_cancel_item1), next.getStringExtra("cause"));
		Activity related = host.launch(next);
		related.findViewById(R.id.freeflow_cancel_related_getauthcode_btn).performClick();
		host.settle();
		((EditText) related.findViewById(R.id.freeflow_cancel_related_authcode_editText1)).setText(server.codeSentTo("18600001111"));
		((EditText) related.findViewById(R.id.freeflow_cancel_related_psw_editText1)).setText(password);
		related.findViewById(R.id.freeflow_cancel_commit_btn).performClick();
		host.settle();
		assertTrue(related.isFinishing());
		// Status 3 is stored in Config and is also what the server reports for the token.
		assertEquals(3, Config.getAccountStatus());
		assertEquals(3, DataManager.getInstance().getStatus(Config.getAccess_token()).getProductStatus());
	}

	/** The product unsubscribed on the stand-in; the phone logs in again and sees status 3. */
	private String unsubscribedUser() {
		String phone = StandIn.subscribedUser();
		String password = server.codeSentTo(phone);
		DataManager dm = DataManager.getInstance();
		// Requests the unsubscribe code, then unsubscribes with the password and that code, with
		// no screen involved. Logging in again loads the new status.
		dm.getCode(UrlHelper.getUrl("/product/subscribe/send_un_code.json?", Config.getAccess_token(), "1", null));
		DataManager.getJsonStr(UrlHelper.getUrl("/product/subscribe/un.json?", Config.getAccess_token(), password,
				server.codeSentTo(phone), 1, "other"), true, "POST");
		dm.oauth("password", phone, password);
		assertEquals(3, Config.getAccountStatus());
		return phone;
	}

	@Test
	public void unsubscribedPhoneOrdersAgainFromTheTrafficPage() {
		String phone = unsubscribedUser();
		Activity traffic = open(TrafficTotalActivity.class);
		traffic.findViewById(R.id.traffic_total_open_btn).performClick();
		Activity restart = host.launch(host.nextStarted());
		restart.findViewById(R.id.freeflow_restart_getauthcode_btn).performClick();
		host.settle();
		((EditText) restart.findViewById(R.id.freeflow_restart_authcode_editText1)).setText(server.codeSentTo(phone));
		// with the subscriber id unavailable, commit asks for the carrier's network
		TelephonyManager phoneState = (TelephonyManager) restart.getSystemService(Context.TELEPHONY_SERVICE);
		// With no subscriber id, the commit asks for the carrier's network instead of sending the
		// order.
		shadowOf(phoneState).setSubscriberId(null);
		restart.findViewById(R.id.freeflow_restart_commit_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof YinyuetaiNetDialog);
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(phoneState).setSubscriberId("460010123456789");
		// unpaid: refused with the server's message, and the commit button is back on
		restart.findViewById(R.id.freeflow_restart_commit_btn).performClick();
		host.settle();
		assertEquals("订购失败，请稍后再试", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
				.findViewById(R.id.alert_toast_text_already)).getText().toString());
		// After a refusal the commit button is enabled again, so the paid retry below can go
		// through.
		assertTrue(restart.findViewById(R.id.freeflow_restart_commit_btn).isEnabled());
		ApiServer.markSubscribed(phone);
		restart.findViewById(R.id.freeflow_restart_commit_btn).performClick();
		host.settle();
		assertEquals(FreeFlowRegisterOkActivity.class.getName(), host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void unsubscribedAccountStartsOnHomeUntilTheMonthEndsThenOnReorder() {
		String phone = unsubscribedUser();
		assertEquals(HomeActivity.class, host.launch(SplashActivity.class).getClass());
		server.endUnsubscribedMonth(phone);
		assertEquals(FreeFlowRestartActivity.class, host.launch(SplashActivity.class).getClass());
	}

	@Test
	public void unsubscribedCarrierSimIsOfferedTheProductBeforePlaying() {
		unsubscribedUser();
		Activity mvList = open(MvListActivity.class);
		ListView list = ((PullToLoadListView) mvList.findViewById(R.id.mvlist_pullto_refresh_ListView)).getRefreshableView();
		// Tapping an MV picture shows the product offer first; its play button still starts video
		// 1001.
		list.getChildAt(1).findViewById(R.id.mvlist_item_pic).performClick();
		View offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(mvList.getString(R.string.freeflow_popupwindow_open_textview_first),
				((TextView) offer.findViewById(R.id.freeflow_popupwindow_textview_first)).getText().toString());
		offer.findViewById(R.id.free_dialog_play).performClick();
		Intent play = host.nextStarted();
		assertEquals("1001", play.getStringExtra("videoId"));
	}

	@Test
	public void trafficPageShowsSavedMegabytesMoneyAndOrderDate() {
		StandIn.subscribedUser();
		// 5 MiB of saved traffic, 5 × 1048576 bytes.
		Config.addStatistics(5 * 1048576L);
		Activity traffic = open(TrafficTotalActivity.class);
		assertEquals("5", text(traffic, R.id.traffic_totalall_text));
		// Five megabytes show as 1.5 in money, which works out to 0.3 per megabyte.
		assertEquals("1.5", text(traffic, R.id.traffic_totalall_money_text));
		// the day of ordering
		assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date()),
				text(traffic, R.id.traffic_total_open_datetext));
		traffic.findViewById(R.id.traffic_total_problem_btn).performClick();
		// The problem button opens the free-data detail screen.
		assertEquals(FreeFlowDetailActivity.class.getName(), host.nextStarted().getComponent().getClassName());
	}
}
