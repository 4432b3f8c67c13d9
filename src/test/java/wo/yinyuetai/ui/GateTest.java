/*
 * Robolectric test that opens the video chart screen with no user signed in and checks that the
 * redirect ends on InitActivity.
 */
package wo.yinyuetai.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

import wo.yinyuetai.Host;
import wo.yinyuetai.StandIn;

/** Screens that need a token send a user without one to the register/login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GateTest {

	@Test
	public void vChartWithoutTokenGoesToInit() throws Exception {
		StandIn.start();
		Host host = new Host();
		host.launch(new Intent(RuntimeEnvironment.getApplication(), VRankActivity.class));
		// The last entry of getScreens is read as the screen the user ends up on;
		// StandIn.subscribedUser is never called here, so there is no token.
		assertEquals(InitActivity.class, host.getScreens().get(host.getScreens().size() - 1).getClass());
	}
}
