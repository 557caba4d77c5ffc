package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric (Robolectric only records what the app asks of the system): it
 * starts the backend replacement, builds the activities and services the app starts, hands bound
 * services their binder, gives MediaPlayer its media info, installs a camera and the YouTube app
 * and idles the main looper. Used by the start (AppStart) and by the tests; it holds no logic of
 * the app.
 */
public class Host {

	private static final String FACEBOOK_LOGIN = "com.facebook.FacebookActivity";
	private static final String YOU_TUBE = "com.google.android.youtube";
	private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.Camera");
	public static final ComponentName YOU_TUBE_SERVICE = new ComponentName(YOU_TUBE, YOU_TUBE + ".api.service.YouTubeService");
	private static Backend backend;

	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private long lastPump = System.currentTimeMillis();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private final LinkedList<Intent> pendingStarts = new LinkedList<>();
	private final List<MediaPlayer> players = new ArrayList<>();
	private NetworkInfo network;
	private Activity facebookCaller;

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
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		installApps();
	}

	/**
	 * The apps a device comes with: a camera (answered by answerForResult), and the YouTube app,
	 * whose player service stubs/youtube stands in for.
	 */
	private void installApps() {
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addActivityIfNotPresent(CAMERA);
		pm.addIntentFilterForActivity(CAMERA, capture);
		ServiceInfo info = new ServiceInfo();
		info.packageName = YOU_TUBE;
		info.name = YOU_TUBE_SERVICE.getClassName();
		pm.addOrUpdateService(info);
		pm.addIntentFilterForService(YOU_TUBE_SERVICE, new IntentFilter(YOU_TUBE + ".api.service.START"));
	}

	/**
	 * The device loses or gets back its network: the system broadcasts the change, the backend can't
	 * be reached meanwhile, and a stream that was playing breaks with an I/O error.
	 */
	public void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!up && network == null) {
			network = cm.getActiveNetworkInfo();
		}
		if (!up || network != null) {
			shadowOf(cm).setActiveNetworkInfo(up ? network : null);
		}
		backend().setReachable(up);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		if (!up) {
			for (MediaPlayer player : players) {
				if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
					shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
				}
			}
		}
		pump();
	}

	/** The newest MediaPlayer the app made, or null. */
	public MediaPlayer player() {
		return players.isEmpty() ? null : players.get(players.size() - 1);
	}

	/** A phone call rings, is taken (CALL_STATE_OFFHOOK) or ends (CALL_STATE_IDLE). */
	public void callState(int state) {
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(state);
		pump();
	}

	/**
	 * The device's music library (MediaStore): one track for each {artist, genre} given. Reading it
	 * still needs the storage permission.
	 */
	public void music(final String[]... tracks) {
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new android.content.ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			/** external/audio/media lists the tracks; external/audio/media/ID/genres gives a track's genre. */
			@Override
			public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
				android.database.MatrixCursor cursor;
				if ("genres".equals(uri.getLastPathSegment())) {
					int track = Integer.parseInt(uri.getPathSegments().get(uri.getPathSegments().size() - 2));
					cursor = new android.database.MatrixCursor(new String[] { "name", "_id" });
					cursor.addRow(new Object[] { tracks[track - 1][1], track });
				} else {
					cursor = new android.database.MatrixCursor(new String[] { "_id", "artist", "album", "title" });
					for (int i = 0; i < tracks.length; i++) {
						cursor.addRow(new Object[] { String.valueOf(i + 1), tracks[i][0], "", "Track " + (i + 1) });
					}
				}
				return cursor;
			}

			@Override
			public String getType(android.net.Uri uri) {
				return null;
			}

			@Override
			public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
				return null;
			}

			@Override
			public int delete(android.net.Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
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

	/**
	 * Plays the other app (a gallery, a camera) that the activity started for a result: answers
	 * the newest such request with resultCode and data, and returns the request's Intent.
	 */
	public Intent answerForResult(Activity activity, int resultCode, Intent data) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		if (request == null) {
			throw new AssertionError("nothing was started for a result by " + activity);
		}
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
		pump();
		return request.intent;
	}

	/**
	 * The system's permission dialog: the person allows what the activity asked for last, the
	 * dialog closes and the activity gets the result.
	 */
	public void allowAsked(Activity activity) {
		shadowOf(activity).getNextStartedActivityForResult();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		shadowOf(app()).grantPermissions(asked.requestedPermissions);
		int[] results = new int[asked.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
		pump();
	}

	/**
	 * Facebook's login screen (the SDK's FacebookActivity) talks to Facebook's servers, which are not
	 * here. The host answers the SDK's pending login request as that screen does once the person
	 * agrees: RESULT_OK to the screen that asked, with the LoginClient.Result that the SDK's
	 * LoginManager reads, carrying an access token of this Facebook account for the permissions asked.
	 */
	public void answerFacebookLogin(String facebookUserId) throws Exception {
		Activity caller = until(10000, () -> facebookCaller);
		facebookCaller = null;
		Intent asking = shadowOf(caller).peekNextStartedActivityForResult().intent;
		Parcelable request = asking.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		Parcel asked = Parcel.obtain();
		request.writeToParcel(asked, 0);
		asked.setDataPosition(0);
		asked.readString(); // login behaviour
		List<String> permissions = asked.createStringArrayList();
		asked.recycle();
		AccessToken token = new AccessToken("fb-token-" + facebookUserId, FacebookSdk.getApplicationId(), facebookUserId,
				permissions, null, AccessTokenSource.WEB_VIEW, null, null, null);
		Parcel result = Parcel.obtain();
		result.writeString("SUCCESS");
		result.writeParcelable(token, 0);
		result.writeString(null);
		result.writeString(null);
		result.writeParcelable(request, 0);
		Utility.writeStringMapToParcel(result, null);
		Utility.writeStringMapToParcel(result, null);
		result.setDataPosition(0);
		Parcelable.Creator<?> creator = (Parcelable.Creator<?>) Class.forName("com.facebook.login.LoginClient$Result").getField("CREATOR").get(null);
		Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) creator.createFromParcel(result));
		result.recycle();
		answerForResult(caller, Activity.RESULT_OK, data);
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == activity) {
				return c;
			}
		}
		return null;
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
		while ((next = nextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				continue; // another app's screen (browser, store, chooser): nothing to build here
			}
			if (FACEBOOK_LOGIN.equals(next.getComponent().getClassName())) {
				facebookCaller = top(); // answered by answerFacebookLogin
				continue;
			}
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				Activity current = top();
				if (current != null && current.getClass() == cls
						&& ((next.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0 || singleTop(cls))) {
					// as the platform does: paused for onNewIntent, resumed after it
					controllerOf(current).pause().newIntent(next).resume();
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

	/** The oldest activity start not handled yet (Robolectric hands out the newest first). */
	private Intent nextStartedActivity() {
		List<Intent> newest = new ArrayList<>();
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			newest.add(0, next);
		}
		pendingStarts.addAll(newest);
		return pendingStarts.poll();
	}

	/** launchMode="singleTop" in the manifest. */
	private boolean singleTop(Class<? extends Activity> cls) {
		try {
			return app().getPackageManager().getActivityInfo(new ComponentName(app(), cls), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Ends the app's process as the system would: its screens go, and the singletons of the app's
	 * classes (static fields holding an instance of their own class) are cleared, while the files
	 * and preferences it stored stay. The next launch starts the program afresh.
	 */
	public void killProcess() throws Exception {
		// the system ends a process once the app's background work is done: quiet for 250 ms
		// (waits at most 5 s)
		for (int i = 0, quiet = 0; i < 200 && quiet < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = appWorking() ? 0 : quiet + 1;
			Thread.sleep(25);
		}
		for (ActivityController<? extends Activity> c : activities) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		activities.clear();
		services.clear();
		pendingStarts.clear();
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

	/** Whether a thread other than this one is running the app's code. */
	private static boolean appWorking() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.obdevik.") || frame.getClassName().startsWith("com.dratezo.")) {
					return true;
				}
			}
		}
		return false;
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
