/*
 * Runs the app once under Robolectric. StandIn.start readies the ApiServer, the proxy properties
 * and the device. Host.launch then follows every activity started from SplashActivity until none
 * more is started. Each recorded screen's visible texts are printed, and the last screen is drawn
 * to a PNG.
 */
package wo.yinyuetai;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import wo.yinyuetai.ui.SplashActivity;

/**
 * The start (mvn -q test -Dtest=AppStart): the API stand-in, the proxy setting and the stand-in
 * device, then the launcher activity and each screen the app opens. Prints every screen's class
 * and texts and saves the last one as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIn.start();
		Host host = new Host();
		Activity last = host.launch(SplashActivity.class);
		for (Activity screen : host.getScreens()) {
			System.out.println(screen.getClass().getSimpleName() + ": "
					+ Host.visibleTexts(screen.getWindow().getDecorView()));
		}
		File png = new File("target/start.png");
		// savePng creates the target directory when it is absent, so nothing needs preparing
		// before a run.
		Host.savePng(last, png);
		System.out.println("last screen saved as " + png.getPath());
	}
}
