/*
 * Tests the launch flow against a backend whose latest and minimum versions each test writes into
 * the seed before starting it. Those versions decide whether launch goes straight on (the guide on
 * a first run, otherwise login), offers an update that can be cancelled, or forces one whose
 * cancel quits. The tests read the update dialog's texts and click its buttons through AppDriver.
 * The last test puts a bare HTTP server on the backend's port to return a reply without version
 * data. The backend is shut down after every test.
 */
package com.torvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.torvavia.activity.LoginAc;
import com.torvavia.utils.AppConfig;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launch screen's version check, the update download and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@After
	public void stopBackend() {
		AppDriver.shutDown();
	}

	/**
	 * latest is the version the update dialog reports; a minimum newer than the app makes the
	 * update forced, as the tests below expect.
	 */
	private static void startWithVersions(String latest, String minimum) throws Exception {
		JsonObject seed = AppDriver.seed();
		seed.getAsJsonObject("latest").addProperty("version", latest);
		seed.getAsJsonObject("latest").addProperty("min_version", minimum);
		AppDriver.startBackend(seed);
	}

	@Test
	public void latestVersionOpensGuideOnFirstRunThenLogin() throws Exception {
		startWithVersions("1.0.0", "1.0.0");
		Activity launcher = AppDriver.launch();
		SplashAc splash = AppDriver.next(SplashAc.class);
		// With both versions at 1.0.0 the launcher goes straight on to the guide and finishes
		// itself; a fresh test has no first_use_version flag yet.
		assertTrue(launcher.isFinishing());

		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager_splash);
		View button = splash.findViewById(R.id.btn_splash);
		assertEquals(View.GONE, button.getVisibility());
		// On page index 3 the start button is expected to appear and the page dots to hide.
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.ll_splash_points).getVisibility());
		button.performClick();
		AppDriver.next(LoginAc.class);
		// Leaving the guide stores first_use_version as true; the next test sets that flag
		// beforehand so the guide is skipped.
		assertTrue(AppConfig.getInstance(splash).getBoolleanValue("first_use_version", false));
	}

	@Test
	public void newerVersionOffersUpdateWhoseCancelGoesOn() throws Exception {
		startWithVersions("1.1", "1.0.0");
		// With the guide marked as seen, cancelling the update must lead to LoginAc rather than to
		// the guide.
		AppConfig.getInstance(RuntimeEnvironment.getApplication()).putBoolleanValue("first_use_version", true);
		AppDriver.launch();
		assertEquals("最新版本：1.1", AppDriver.dialogText(R.id.tv_dg_update_content_version));
		assertEquals("以后再说", AppDriver.dialogText(R.id.tv_dg_blue_cancel));
		AppDriver.clickInDialog(R.id.tv_dg_blue_cancel);
		AppDriver.next(LoginAc.class);
	}

	@Test
	public void newerMinimumForcesUpdate() throws Exception {
		startWithVersions("2.0", "2.0");
		Activity launcher = AppDriver.launch();
		// A forced update labels the cancel button with the quit text, and cancelling closes the
		// launcher instead of going on.
		assertEquals("退出", AppDriver.dialogText(R.id.tv_dg_blue_cancel));
		AppDriver.clickInDialog(R.id.tv_dg_blue_cancel);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void updateDownloadsWithTheRingFollowing() throws Exception {
		startWithVersions("1.1", "1.0.0");
		AppDriver.launch();
		AppDriver.dialogText(R.id.tv_dg_update_content_version);
		AppDriver.clickInDialog(R.id.tv_dg_blue_confirm);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final TextView done = (TextView) dialog.findViewById(R.id.tv_dg_update_content);
		final Set<String> seen = new HashSet<String>();
		// Every text the dialog shows until it closes is collected, because the progress text
		// changes while bytes arrive.
		AppDriver.runUntil("the download to end", () -> {
			seen.add(done.getText().toString());
			return !dialog.isShowing();
		});
		assertEquals("已完成100%", done.getText().toString());
		// The pattern matches 1 to 99 percent, so at least one value in between must have been
		// shown, not only the final 100.
		assertTrue("progress between 0 and 100 was shown: " + seen,
				seen.stream().anyMatch(text -> text.matches("已完成[1-9][0-9]?%")));
	}

	@Test
	public void replyWithoutVersionIsWrongData() throws Exception {
		startWithVersions("1.0.0", "1.0.0");
		// The regex drops everything up to the last colon of the server address, leaving the port,
		// so the new server can take the same address once the backend is stopped.
		int port = Integer.parseInt(System.getProperty("app.server").replaceAll(".*:", ""));
		AppDriver.stopBackend();
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		other.createContext("/", exchange -> {
			// A status 0 reply whose data has a flag but no version; the app is expected to report
			// wrong data rather than go on.
			byte[] reply = "{\"status\":0,\"data\":{\"flag\":0}}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		other.start();
		try {
			AppDriver.launch();
			assertEquals("数据异常，请稍后再试", AppDriver.dialogText(R.id.tv_dg_double_title));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			other.stop(0);
		}
	}
}
