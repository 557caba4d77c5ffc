package com.dratezo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UISplash;
import com.obdevik.aplicacion.BTServiceBackground;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;

/** Runs the program as a user would: from the launcher, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Host host;
	protected Backend backend;

	@Before
	public void startHost() throws Exception {
		backend = Host.backend();
		backend.setMaintenance(false);
		backend.setReachable(true);
		backend.setSkipQuota(0, 0);
		host = new Host();
		host.killProcess();
		host.bindable(BTServiceBackground.class);
	}

	/** Starts the program from its launcher and waits for its main screen. */
	protected UINavigationManager startApp() {
		host.launch(UISplash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return host.until(30000, () -> host.top() instanceof UINavigationManager ? (UINavigationManager) host.top() : null);
	}

	/** Calls the backend as the app does (a form POST under /api/); the call must succeed. */
	protected void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/api/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
	}

	/** Picks an item of the main screen's drawer. */
	protected void drawer(UINavigationManager main, int item) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, item, item);
		host.pump();
	}

	/** Waits until the main screen shows a fragment of this class in its content frame. */
	protected <F extends Fragment> F shown(UINavigationManager main, Class<F> cls) {
		return host.until(20000, () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			return cls.isInstance(f) && f.isResumed() ? cls.cast(f) : null;
		});
	}
}
