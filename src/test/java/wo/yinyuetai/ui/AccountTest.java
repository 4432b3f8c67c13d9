/*
 * Drives the account screens through Host against the ApiServer, with Config pointed at the
 * server. Each test fills the form fields and presses the button. It then checks which activity
 * the app started next, the toast it showed, or what Config and DataManager now hold. Toast text
 * is read by one of two view ids, depending on which toast layout was used.
 */
package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import standin.ApiServer;
import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;
import wo.yinyuetai.data.RegisterParam;
import wo.yinyuetai.data.manager.DataManager;
import wo.yinyuetai.utils.Config;

/** Account: log in, register. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	private ApiServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		Config.setIp(server.getHost());
		host = new Host();
	}

	private static String toastText() {
		// The message sits in alert_toast_text_already here and in alert_toast_text_new for
		// newToastText; with the other layout, findViewById finds nothing.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_toast_text_already)).getText()
				.toString();
	}

	private Activity login(String user, String password) {
		Activity account = host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
		((EditText) account.findViewById(R.id.account_email_editText1)).setText(user);
		((EditText) account.findViewById(R.id.account_psw_editText1)).setText(password);
		// performClick runs the handler directly; the request it starts finishes during the settle
		// inside nextStarted.
		account.findViewById(R.id.account_login_btn).performClick();
		return account;
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		DataManager.getInstance().register(new RegisterParam("fan@example.com", "fan", "secret"));
		login("fan@example.com", "wrong1");
		// null means the app stayed on this screen, with nothing started within settle's wait.
		assertNull(host.nextStarted());
		assertEquals("用户名或密码错误", toastText());
	}

	@Test
	public void subscribedPhoneLogsInToHome() {
		String phone = StandIn.subscribedUser();
		// subscribedUser's order logs the phone in, and the code sent to it serves as the
		// password; clearOauth drops that login so the form does the logging in.
		String password = server.codeSentTo(phone);
		DataManager.getInstance().clearOauth();
		login(phone, password);
		assertEquals(HomeActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		assertEquals(phone, Config.getUsername());
	}

	@Test
	public void unpaidAccountStaysOnLogin() {
		DataManager.getInstance().register(new RegisterParam("new@example.com", "new", "secret"));
		login("new@example.com", "secret");
		assertNull(host.nextStarted());
		assertEquals("new@example.com", Config.getUsername());
	}

	private static String newToastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_toast_text_new)).getText()
				.toString();
	}

	@Test
	public void registerChecksTheFormThenLogsIn() {
		Activity register = host.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		EditText email = (EditText) register.findViewById(R.id.register_email_editText1);
		EditText name = (EditText) register.findViewById(R.id.account_name_editText1);
		EditText password = (EditText) register.findViewById(R.id.register_psw_editText1);
		View button = register.findViewById(R.id.register_true_btn);
		email.setText("fan@example.com");
		name.setText("fan");
		password.setText("abc");
		// A three-character password leaves the button disabled, so the form is checked as the
		// fields change.
		assertFalse("a password under four characters", button.isEnabled());

		email.setText("fan.example.com");
		password.setText("secret");
		button.performClick();
		// An email without '@' brings the register_email_error toast.
		host.settle();
		assertEquals(register.getString(R.string.register_email_error), toastText());

		email.setText("fan@example.com");
		// The nickname mixes Chinese and Latin text with a space; the last check shows it comes
		// back intact in the token's user.
		name.setText("乐迷 fan");
		button.performClick();
		host.settle();
		assertEquals(register.getString(R.string.register_success), newToastText());
		assertEquals("fan@example.com", Config.getUsername());
		assertEquals("乐迷 fan", DataManager.getInstance().getTokenEntity().getUser().getNickname());
	}

	@Test
	public void passwordChangeAndLogout() {
		DataManager dm = DataManager.getInstance();
		dm.register(new RegisterParam("fan@example.com", "fan", "secret"));
		dm.oauth("password", "fan@example.com", "secret");

		Activity change = host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountUpdatePswActivity.class));
		((EditText) change.findViewById(R.id.accountupdate_oldpsw_editText1)).setText("secret");
		((EditText) change.findViewById(R.id.accountupdate_newpsw_editText1)).setText("better");
		change.findViewById(R.id.updatepsw_commit_btn).performClick();
		host.settle();
		assertEquals(change.getString(R.string.account_updatepsw_success), newToastText());
		// The old password is refused and the new one accepted, so the change reached the server.
		assertNull(dm.oauth("password", "fan@example.com", "secret"));
		assertNotNull(dm.oauth("password", "fan@example.com", "better"));

		Activity settings = host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountSetActivity.class)
				.putExtra("status", "more"));
		settings.findViewById(R.id.account_loginback_btn).performClick();
		// Logging out from the settings screen starts InitActivity and clears the stored access
		// token.
		assertEquals(InitActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		assertNull(Config.getAccess_token());
	}
}
