package host;

import android.app.Activity;
import android.content.Intent;

import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UISplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.Backend;

/**
 * The start: runs the app under Robolectric from its launcher, UISplash, with the Application of
 * the manifest and the backend replacement, until UINavigationManager shows its first screen; then
 * prints what the screen shows and writes target/start.png. Not a test of the normal run:
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dstart.wait=SECONDS the backend stays up that long afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend backend = Host.backend();
		Host host = new Host();
		host.bindable(com.obdevik.aplicacion.BTServiceBackground.class);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		host.launch(UISplash.class, launcher);
		Activity main = host.until(30000, () -> host.top() instanceof UINavigationManager ? host.top() : null);
		host.run(2000);
		System.out.println("Screen: " + main.getClass().getSimpleName());
		for (String text : Host.texts(main.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		File png = new File("target/start.png");
		Host.screenshot(main, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
		Thread.sleep(Long.getLong("start.wait", 0L) * 1000);
		Host.stopBackend();
	}
}
