package com.torvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvavia.activity.LoginAc;
import com.torvavia.activity.MainAc;
import com.torvavia.utils.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as Android would: the backend stand-in on a loopback port that the app's
 * server-address setting points at, the launcher activity from the manifest, and each activity
 * that the app starts, with the main looper run while replies come in.
 */
public final class AppDriver {

	private static BackendServer server;
	private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	private AppDriver() {
	}

	/** The stand-in's own seed data, for a test to change before it starts the stand-in. */
	public static JsonObject seed() {
		return JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Starts the stand-in with this data, on the port that earlier starts in this run used. */
	public static void startBackend(JsonObject seed) throws IOException {
		// With keep-alive off, each request opens a new connection. A pooled connection could
		// outlive a backend that a test has stopped and restarted.
		System.setProperty("http.keepAlive", "false");
		String address = System.getProperty("app.server");
		// Takes the port from the address an earlier start stored; an address ending ":8123" gives
		// 8123. The first start passes 0 to get a free port.
		int port = address == null ? 0 : Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
		server = BackendServer.start(port, new StringReader(seed.toString()));
		// Kept here so later starts in this run reuse the same port.
		System.setProperty("app.server", server.address());
	}

	/** Ends the app: destroys every activity that it started here, and stops the stand-in. */
	public static void shutDown() {
		// Activities that are already destroyed, such as ones the app finished, are skipped, so
		// each is destroyed only once.
		for (ActivityController<? extends Activity> controller : started) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		started.clear();
		stopBackend();
		// the next test's process starts afresh: AppConfig keeps the first context that it is given
		try {
			java.lang.reflect.Field instance = AppConfig.class.getDeclaredField("_instance");
			instance.setAccessible(true);
			// The target is null because the field is static.
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// This field is static, so without this line it would carry over into the next test.
		MyApplication.userInfo = null;
	}

	public static void stopBackend() {
		if (server != null) {
			server.stop();
			// Nulled so that a second call does nothing, e.g. shutDown after a test's own
			// stopBackend.
			server = null;
		}
	}

	/** Runs the main looper, a little clock time at a time, until the condition holds (10 s at most). */
	public static void runUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The deadline is only checked while the condition is false, so a condition that
			// already holds returns at once.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Each round moves the looper clock 50 ms and sleeps 10 ms of real time, so replies
			// from other threads can come in.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** A second of the user's time: the screens unlock their lists some time after a reply. */
	public static void idle() {
		// Moves the looper clock one second forward without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The rows that the list shows, none before it has an adapter. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The text of the view with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the screen's view with this id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Starts the activity that the manifest names as the launcher, as the home screen does. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("the manifest has a launcher activity", intent);
		return start(intent);
	}

	/** Waits for the app to start an activity, and starts it. */
	public static Activity next() {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off the list, so each call gives the next
		// activity the app started.
		runUntil("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return start(started[0]);
	}

	/** Waits for the app to start an activity of this class, and starts it. */
	public static <T extends Activity> T next(Class<T> expected) {
		Activity activity = next();
		assertEquals(expected, activity.getClass());
		return expected.cast(activity);
	}

	private static Activity start(Intent intent) {
		try {
			// Needs an explicit intent; an intent with no component cannot be started here.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			// The controller is added before setup, so shutDown also destroys an activity whose
			// setup threw.
			started.add(controller);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Recreates an activity started here, as Android does on rotation; gives the new one. */
	public static Activity recreate(Activity activity) {
		for (ActivityController<? extends Activity> controller : started) {
			if (controller.get() == activity) {
				return controller.recreate().get();
			}
		}
		throw new AssertionError(activity + " was not started here");
	}

	/** From the app's start to the login screen, the guide having been seen before. */
	public static LoginAc toLogin() {
		AppConfig.getInstance(RuntimeEnvironment.getApplication()).putBoolleanValue("first_use_version", true);
		launch();
		return next(LoginAc.class);
	}

	/** Types the account and password into the login screen and presses the login button. */
	public static void typeLogin(LoginAc login, String username, String password) {
		((EditText) login.findViewById(R.id.et_login_username)).setText(username);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** From the app's start, logged in as the seed's store, to the home screen with its data shown. */
	public static MainAc home() {
		typeLogin(toLogin(), "store01", "123456");
		final MainAc home = next(MainAc.class);
		// The view may not exist yet, so it is checked for null. The data counts as shown once the
		// balance text is non-empty.
		runUntil("the home data", () -> home.findViewById(R.id.tv_head_fg_main_balance) != null
				&& ((TextView) home.findViewById(R.id.tv_head_fg_main_balance)).length() > 0);
		return home;
	}

	/** Pulls a pull list: down at its top (reload) or up at its end (next page). */
	public static void pull(ListView list, boolean down) {
		// Touches go to the list's parent, which handles the pull for reload or next page.
		View pullList = (View) list.getParent();
		long now = SystemClock.uptimeMillis();
		// The drag is 390 px: down goes from y 10 to 400, up from 400 to 10. The three events are
		// 100 ms apart and share one down time.
		float from = down ? 10 : 400, to = down ? 400 : 10;
		pullList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, from, 0));
		pullList.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, to, 0));
		pullList.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** Sends a request to the stand-in as the app does, with the app's session; gives the reply. */
	public static String request(String path, String data) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.address() + "/" + path).openConnection();
		connection.setDoOutput(true);
		// Uses the same session cookie as the app, so the backend answers as it would for the
		// logged-in store.
		connection.setRequestProperty("Cookie", "PHPSESSID=" + MyApplication.cookies);
		try (OutputStream out = connection.getOutputStream()) {
			// The app's form: a single URL-encoded data field.
			out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits for a dialog, and gives the text of its view with this id. */
	public static String dialogText(int id) {
		// Only a dialog that is showing counts; an earlier dismissed one does not.
		runUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Waits for a dialog that holds a view with this id, and clicks that view. */
	public static void clickInDialog(int id) {
		// Waits for the view as well as a dialog, so an older dialog without that view is never
		// clicked.
		runUntil("a dialog with the view", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}
}
