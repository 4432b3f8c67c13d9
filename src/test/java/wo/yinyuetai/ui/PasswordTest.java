package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

import standin.ApiServer;
import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.manager.DataManager;

/** A phone account: its password reset by SMS code, and an e-mail bound to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordTest {
	private ApiServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// No user is logged in here; each test makes the account it needs.
		server = StandIn.start();
		host = new Host();
	}

	/** Login's forget button: the choice between SMS and e-mail. */
	private Activity forgotten() {
		Activity login = host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
		Activity way = host.launch(login.findViewById(R.id.account_forget_btn));
		assertEquals(FindPswWayActivity.class, way.getClass());
		return way;
	}

	@Test
	public void resetBySmsCodeThenTheNewPasswordLogsIn() {
		String phone = StandIn.subscribedUser();
		String oldPassword = server.codeSentTo(phone);
		// Logging out makes the reset run as it would from the login screen.
		DataManager.getInstance().clearOauth();

		Activity first = host.launch(forgotten().findViewById(R.id.findpsw_cellphone_backpsw_btn));
		((EditText) first.findViewById(R.id.resetpsw_first_cellphone_editText1)).setText(phone);
		first.findViewById(R.id.resetpsw_first_getcode_btn).performClick();
		host.settle();
		((EditText) first.findViewById(R.id.resetpsw_authcode_editText1)).setText(server.codeSentTo(phone));
		first.findViewById(R.id.resetpsw_first_commit_btn).performClick();
		Activity second = host.launch(host.nextStarted());
		assertEquals(ResetPswSecondActivity.class, second.getClass());
		((EditText) second.findViewById(R.id.resetpsw_second_psw_editText1)).setText("newpass");
		second.findViewById(R.id.resetpsw_login_btn).performClick();
		host.settle();

		// The old password must now be refused and the new one accepted.
		assertNull(DataManager.getInstance().oauth("password", phone, oldPassword));
		assertNotNull(DataManager.getInstance().oauth("password", phone, "newpass"));
	}

	@Test
	public void phoneAccountBindsAnEmailThatThenLogsIn() {
		String phone = StandIn.subscribedUser();
		Activity merge = host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountMergeActivity.class));
		((EditText) merge.findViewById(R.id.merge_email_editText1)).setText("fan@example.com");
		((EditText) merge.findViewById(R.id.merge_psw_editText1)).setText("secret");
		merge.findViewById(R.id.mergeemail_commit_btn).performClick();
		host.settle();
		assertEquals("fan@example.com", DataManager.getInstance().getTokenEntity().getUser().getEmail());
		// Logging in by the bound e-mail reaches the same account, the one with this phone.
		assertEquals(phone, DataManager.getInstance().oauth("password", "fan@example.com", "secret").getUser().getPhone());
	}

	@Test
	public void forgottenPasswordByEmail() {
		DataManager.getInstance().register(new wo.yinyuetai.data.RegisterParam("fan@example.com", "fan", "secret"));
		Activity way = forgotten();
		// the user cancels the wait and leaves before the answer: it shows nothing on the closed screen
		Activity left = host.launch(way.findViewById(R.id.findpsw_email_backpsw_btn));
		((EditText) left.findViewById(R.id.account_forget_email_editText1)).setText("fan@example.com");
		left.findViewById(R.id.account_forget_backpsw_btn).performClick();
		// Back first closes the progress dialog, then back on the screen closes the screen before
		// the answer arrives.
		ShadowDialog.getLatestDialog().onBackPressed();
		left.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		host.settle();
		assertTrue(left.isFinishing());
		// After settling, the latest dialog is still the progress dialog: the answer raised no
		// dialog on the finished screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);

		Activity forget = host.launch(way.findViewById(R.id.findpsw_email_backpsw_btn));
		((EditText) forget.findViewById(R.id.account_forget_email_editText1)).setText("fan@example.com");
		forget.findViewById(R.id.account_forget_backpsw_btn).performClick();
		// The second attempt is left open, so its answer shows the reset-mail message.
		host.settle();
		assertEquals(forget.getString(R.string.account_findpsw_byemail),
				((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.point_content))
						.getText().toString());
	}
}
