package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import standin.ApiServer;
import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.ParamModel;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.utils.Config;

/**
 * The carrier's free-data product, the app's purchase check: ordering by phone is refused until
 * the stand-in's own test call marks the number as paid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductTest {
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
		assertNull(host.nextStarted());
		assertEquals("订购失败，请稍后再试",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.point_content)).getText().toString());
		assertNull(Config.getAccess_token());
	}

	@Test
	public void paidNumberRegistersAndReachesRegisterOk() {
		ApiServer.markSubscribed(PHONE);
		orderByPhone();
		Intent ok = host.nextStarted();
		assertEquals(FreeFlowRegisterOkActivity.class.getName(), ok.getComponent().getClassName());
		assertEquals(server.codeSentTo(PHONE), ok.getStringExtra("userpsw"));
		assertEquals(PHONE, Config.getUsername());
	}

	@Test
	public void unpaidAccountCannotActivateThisDevice() {
		DataManager dm = DataManager.getInstance();
		dm.register(new wo.yinyuetai.data.RegisterParam("fan@example.com", "fan", "secret"));
		dm.oauth("password", "fan@example.com", "secret");
		Activity related = host.launch(new Intent(RuntimeEnvironment.getApplication(), FreeFlowRelatedActivity.class));
		((EditText) related.findViewById(R.id.freeflow_related_authcode_editText1)).setText("123456");
		related.findViewById(R.id.freeflow_open_commit_btn).performClick();
		host.settle();
		assertNull(host.nextStarted());
		assertEquals("您还没有订购该业务",
				((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
						.findViewById(R.id.alert_toast_text_already)).getText().toString());
	}
}
