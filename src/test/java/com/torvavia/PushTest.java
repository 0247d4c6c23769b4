/*
 * Drives the app's push receiver by sending broadcasts on the Robolectric application and checks
 * four outcomes: the registration id is stored, an order message posts a notification, an opened
 * notification starts a screen at once, and a message without an order target is ignored. send
 * builds each broadcast with the package category and fixed title and message extras, then idles
 * the main looper so the receiver has run before any assertion. posted reads back what the shadow
 * NotificationManager collected. The static MyReceiver.mNotifyManager is reset before every test
 * because a static field outlives each test's application.
 */
package com.torvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.torvavia.activity.OrderGetFastAc;
import com.torvavia.activity.OrderGetOtherAc;
import com.torvavia.push.MyReceiver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push broadcasts, as the JPush stand-in sends them to the receiver that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Robolectric builds a new application for each test, so broadcasts, notifications and started
	 * activities from one test do not carry over to the next.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshNotificationManager() {
		MyReceiver.mNotifyManager = null;
	}

	private void send(String action, String extra) {
		// Title and message are the same for every broadcast; between tests only the action and
		// the JSON extra differ.
		Intent intent = new Intent(action).addCategory("com.torvavia")
				.putExtra(JPushInterface.EXTRA_TITLE, "新订单")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "有一个新订单可抢");
		// With a null extra the intent carries no EXTRA_EXTRA at all, rather than an empty one.
		if (extra != null)
			intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(intent);
		// Broadcasts are delivered through the main looper, so idling it runs the receiver before
		// send returns and callers can assert straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * The order id is read with a default of 0, so an intent with no ORDER_ID fails against any
	 * real order number; MyReceiver.FLAG must also be present and true.
	 */
	private static void assertOpens(Intent intent, Class<?> screen, int order) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(order, intent.getIntExtra("ORDER_ID", 0));
		assertTrue(intent.getBooleanExtra(MyReceiver.FLAG, false));
	}

	@Test
	public void registrationStoresTheId() {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).addCategory("com.torvavia")
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-from-push"));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver is expected to copy EXTRA_REGISTRATION_ID into the static
		// MyApplication.registration_id, which later server requests read.
		assertEquals("reg-from-push", MyApplication.registration_id);
	}

	@Test
	public void orderMessagePostsANotificationOpeningItsGrabScreen() {
		// Worktype 8 is expected to open the fast grab screen and any other worktype the other
		// one; the second message gives its ids as strings, so they must be read the same way as
		// numbers.
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"target\":\"order_details\",\"worktype_id\":8,\"order_id\":5001}");
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"target\":\"order_details\",\"worktype_id\":\"9\",\"order_id\":\"5005\"}");
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"target\":\"order_details\",\"worktype_id\":8,\"order_id\":5002}");
		List<Notification> posted = posted();
		// Three messages give three notifications, so a new order must not replace the
		// notification of the one before it.
		assertEquals(3, posted.size());
		Notification fast = posted.get(0);
		assertEquals("新订单", shadowOf(fast).getContentTitle());
		assertEquals("有一个新订单可抢", shadowOf(fast).getContentText());
		assertEquals(R.drawable.icon_launcher, fast.getSmallIcon().getResId());
		// The sound URI ends with the raw resource's id, which is how the custom sound is
		// referenced.
		assertTrue(fast.sound.toString().endsWith("/" + R.raw.saas));
		assertOpens(shadowOf(fast.contentIntent).getSavedIntent(), OrderGetFastAc.class, 5001);
		// Posting two more notifications must not cancel the first one's PendingIntent, otherwise
		// tapping it would do nothing.
		assertFalse(shadowOf(fast.contentIntent).isCanceled());
		assertOpens(shadowOf(posted.get(2).contentIntent).getSavedIntent(), OrderGetFastAc.class, 5002);
		assertOpens(shadowOf(posted.get(1).contentIntent).getSavedIntent(), OrderGetOtherAc.class, 5005);
		// Receiving a message only posts a notification; nothing starts until the user taps it.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tappedNotificationOpensTheScreenAtOnce() {
		// For an opened notification the receiver is expected to start the screen directly, with
		// the same extras a notification's intent carries.
		send(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"target\":\"order_details\",\"worktype_id\":8,\"order_id\":5002}");
		assertOpens(shadowOf(app).getNextStartedActivity(), OrderGetFastAc.class, 5002);
	}

	@Test
	public void messageWithoutTargetPostsNothing() {
		// The first message has no target and the second has a target other than order_details;
		// neither may post a notification or start a screen.
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"worktype_id\":8,\"order_id\":5001}");
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"target\":\"wallet\"}");
		assertEquals(0, posted().size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
