package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric (Robolectric only records what the app asks of the system): it
 * starts the backend replacement, builds the activities and services the app starts, hands bound
 * services their binder, gives MediaPlayer its media info and idles the main looper. Used by the
 * start (AppStart) and by the tests; it holds no logic of the app.
 */
public class Host {

	private static Backend backend;

	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private long lastPump = System.currentTimeMillis();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	public static synchronized Backend backend() {
		if (backend == null) {
			// The port the app's own configuration names (server_target_qc, "localhost:PORT/api").
			String target = RuntimeEnvironment.getApplication().getString(com.dratezo.R.string.server_target_qc);
			int port = Integer.parseInt(target.replaceAll("^[^:]*:(\\d+).*$", "$1"));
			// Another run on this machine may hold the port for a while: wait for it.
			for (int tries = 0; backend == null; tries++) {
				try {
					backend = Backend.start(port);
				} catch (IllegalStateException e) {
					if (tries >= 600) {
						throw e;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException i) {
						throw e;
					}
				}
			}
		}
		return backend;
	}

	public static void stopBackend() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	public Host() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 10));
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Makes bindService of this service class hand over the binder of one real instance. */
	public <S extends Service> S bindable(Class<S> cls) {
		S service = service(cls);
		IBinder binder = service.onBind(new Intent(app(), cls));
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls), binder);
		return service;
	}

	@SuppressWarnings("unchecked")
	public <S extends Service> S service(Class<S> cls) {
		ServiceController<? extends Service> c = services.get(cls);
		if (c == null) {
			c = Robolectric.buildService(cls, new Intent(app(), cls)).create();
			services.put(cls, c);
		}
		return (S) c.get();
	}

	public <A extends Activity> A launch(Class<A> cls, Intent intent) {
		ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
		activities.add(c);
		return c.get();
	}

	/** The newest activity that is not finishing. */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** One round of the host: runs what is due on the main looper, starts what the app asked for. */
	@SuppressWarnings("unchecked")
	public void pump() {
		// The main looper's clock follows real time, so delayed posts come due as on a device.
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(now - lastPump, 1000)));
		lastPump = now;
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				continue; // another app's screen (browser, store, chooser): nothing to build here
			}
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				Activity current = top();
				if (current != null && current.getClass() == cls
						&& (next.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
					activities.get(activities.size() - 1).newIntent(next);
				} else {
					launch(cls, next);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		while ((next = shadowOf(app()).getNextStartedService()) != null) {
			if (next.getComponent() == null) {
				continue;
			}
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
				service(cls).onStartCommand(next, 0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Ends the app's process as the system would: its screens go, and the singletons of the app's
	 * classes (static fields holding an instance of their own class) are cleared, while the files
	 * and preferences it stored stay. The next launch starts the program afresh.
	 */
	public void killProcess() throws Exception {
		for (ActivityController<? extends Activity> c : activities) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		activities.clear();
		services.clear();
		shadowOf(Looper.getMainLooper()).idle();
		java.nio.file.Path root = new File("target/classes").toPath();
		List<java.nio.file.Path> files;
		try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(root)) {
			files = walk.filter(f -> f.toString().endsWith(".class")).collect(java.util.stream.Collectors.toList());
		}
		for (java.nio.file.Path f : files) {
			String name = root.relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
			if (!name.startsWith("com.obdevik.") && !name.startsWith("com.dratezo.")) {
				continue;
			}
			Class<?> cls;
			try {
				cls = Class.forName(name, false, Host.class.getClassLoader());
			} catch (Throwable e) {
				continue;
			}
			for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
				int m = field.getModifiers();
				if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && field.getType() == cls) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Runs the host until the condition gives a value (not null, not false), for at most ms. */
	public <T> T until(long ms, Supplier<T> condition) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			pump();
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + ms + " ms; top screen: " + top());
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the app run for ms (background threads and the main looper). */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			pump();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The texts a person sees on the screen, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
