/*
 * Handles JPush broadcasts: it stores the registration id, turns custom messages into local
 * notifications, and opens an order screen when the user taps a pushed notification. onReceive
 * dispatches on the intent action. parseMessage and parseNotification both decode the JSON extra
 * and choose OrderGetFastAc or OrderGetOtherAc from worktype_id. The first posts a notification
 * through generateNewsNotification; the second starts the activity at once. Notification ids come
 * from the static NOTIFICATIONID counter and the lazily created static mNotifyManager. Both paths
 * set MyApplication.isFromPush from MyApplication.getMainAc.
 */
package com.torvavia.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.activity.OrderGetFastAc;
import com.torvavia.activity.OrderGetOtherAc;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.HashMap;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	public static final String FLAG = "Receiver";
	/**
	 * Static, so it survives between broadcasts; created on first use in parseMessage.
	 */
	public static NotificationManager mNotifyManager;
	/**
	 * Last notification id used. It is raised before each post, so the first message is shown with
	 * id 2 and each later one gets a fresh id instead of replacing the previous notification.
	 */
	public static int NOTIFICATIONID = 1;
	public static final String FLAG_SIKP_MAIN = "main";
	public static final String FLAG_SIKP_ORDER_DETAILS = "order_details";
	public static final String FIRST = "first";
	/**
	 * JSON key in the push extra whose value, "order_details" or "main", chooses the destination;
	 * any other value is ignored.
	 */
	public static final String TARGET = "target";
	public static final String ACTION_RECEIVE_MESSAGE = "action_receive_message";
	public static final String KEY_TITLE = "cn.jpush.android.TITLE";
	public static final String KEY_MESSAGE = JPushInterface.EXTRA_MESSAGE;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		MyLogger.e("[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			MyLogger.e("[MyReceiver] 接收Registration Id : " + regId);
			// Kept in a static application field for other code to read.
			MyApplication.registration_id = regId;

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			MyLogger.e("[MyReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Custom messages get a notification built here by parseMessage, while opened
			// notifications further down start the activity directly.
			parseMessage(context, intent);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			MyLogger.e("[MyReceiver] 接收到推送下来的通知");
			// Only logged; a notification that merely arrives triggers no navigation until the
			// user opens it.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			MyLogger.e("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			MyLogger.e("[MyReceiver] 用户点击打开了通知");
			MyLogger.e("[MyReceiver] onReceive - " + intent.getAction()
					+ ", extras: " + printBundle(bundle));

			parseNotification(context, intent);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			MyLogger.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// Reads as false when the extra is absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			MyLogger.e("[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);

		} else {
			MyLogger.e("[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Builds and posts a notification whose tap opens the order screen named in the JSON extra.
	 * Title and text come from EXTRA_TITLE and EXTRA_MESSAGE, and a message without EXTRA_EXTRA
	 * posts nothing.
	 */
	private void parseMessage(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		String title = (String) bundle.get(JPushInterface.EXTRA_TITLE);
		String alertContent = (String) bundle.get(JPushInterface.EXTRA_MESSAGE);
		if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
			String extra = (String) bundle.get(JPushInterface.EXTRA_EXTRA);
			MyLogger.e("MyReceiver parseMessage extra=" + extra);
			HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(extra);
			MyLogger.e("MyReceiver parseMessage hashMap=" + hashMap);
			// Unparseable JSON, or JSON without a target key, calls goToDefaultAc and stops.
			if (hashMap == null || !hashMap.containsKey(TARGET)) {
				goToDefaultAc(context);
				return;
			}
			String pager = Tools.formatString(hashMap.get(TARGET));
			// Example: {"target":"order_details","worktype_id":"N","order_id":"42"} continues
			// below. Target "main" calls goToDefaultAc, and any other target posts nothing.
			if (FLAG_SIKP_ORDER_DETAILS.equals(pager)) {
				if (hashMap.containsKey("worktype_id")
						&& hashMap.containsKey("order_id")) {
					
					// Both ids must be numeric strings, because they are cast to String and parsed
					// with Integer.parseInt. A worktype equal to Constants.WORK_TYPE_FAST opens
					// OrderGetFastAc; every other value opens OrderGetOtherAc.
					if(Constants.WORK_TYPE_FAST==Integer.parseInt((String)hashMap.get("worktype_id"))){
						Intent it = OrderGetFastAc.getIntent(context,
								Integer.parseInt((String) hashMap.get("order_id")));
						// NEW_TASK is required because the activity is launched from a receiver
						// context, not from an Activity.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra(FLAG, true);
						// Created once and reused for later messages.
						if (mNotifyManager == null) {
							mNotifyManager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
						}
						// The pre-increment runs before generateNewsNotification is called, so the
						// notification id and the PendingIntent request code inside it are the
						// same new value.
						mNotifyManager.notify(++NOTIFICATIONID,
								generateNewsNotification(context, title,
										alertContent, it));
					}else{
						Intent it = OrderGetOtherAc.getIntent(context, Integer.parseInt((String) hashMap.get("order_id")));
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra(FLAG, true);
						if (mNotifyManager == null) {
							mNotifyManager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
						}
						mNotifyManager.notify(++NOTIFICATIONID,
								generateNewsNotification(context, title,
										alertContent, it));
					}
					// isFromPush becomes the negation of getMainAc, true only when getMainAc is
					// false. It is set when the notification is posted, not when it is tapped.
					if (MyApplication.getMainAc) {
						MyApplication.isFromPush = false;
					} else {
						MyApplication.isFromPush = true;
					}
				} else {
					// 缺少参数，跳转到默认页面
					goToDefaultAc(context);
				}
			} else if (FLAG_SIKP_MAIN.equals(pager)) {
				goToDefaultAc(context);
			}
		}

	}

	/**
	 * Runs when the user taps a notification JPush showed. It decodes and routes like
	 * parseMessage, but starts the order activity at once instead of wrapping it in a new
	 * notification.
	 */
	private void parseNotification(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		// Scans the keys for EXTRA_EXTRA and ignores the others, so a bundle without it does
		// nothing.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				String extra = (String) bundle.get(JPushInterface.EXTRA_EXTRA);
				MyLogger.e("MyReceiver parseNotification extra=" + extra);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(extra);
				MyLogger.e("parseNotification hashMap=" + hashMap);
				if (hashMap == null || !hashMap.containsKey(TARGET)) {
					goToDefaultAc(context);
					return;
				}
				String pager = Tools.formatString(hashMap.get(TARGET));
				if (FLAG_SIKP_ORDER_DETAILS.equals(pager)) {
					if (hashMap.containsKey("worktype_id")
							&& hashMap.containsKey("order_id")) {
						if(Constants.WORK_TYPE_FAST==Integer.parseInt((String)hashMap.get("worktype_id"))){
							Intent it = OrderGetFastAc.getIntent(context,
									Integer.parseInt((String) hashMap.get("order_id")));
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra(FLAG, true);
							// Starting from the receiver context relies on the NEW_TASK flag added
							// above.
							context.startActivity(it);
						}else{
							Intent it = OrderGetOtherAc.getIntent(context,
									Integer.parseInt((String) hashMap
											.get("order_id")));
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra(FLAG, true);
							context.startActivity(it);
						}
						
						// Same isFromPush rule as in parseMessage.
						if (MyApplication.getMainAc) {
							MyApplication.isFromPush = false;
						} else {
							MyApplication.isFromPush = true;
						}
					} else {
						// 缺少参数，跳转到默认页面
						goToDefaultAc(context);
					}
				} else if (FLAG_SIKP_MAIN.equals(pager)) {
					goToDefaultAc(context);
				}
			}

		}

	}

	/**
	 * Builds an auto-cancelling notification with the launcher icon, the given title, the content
	 * as both ticker and text, the app's raw sound, default lights and vibration, and a
	 * PendingIntent that launches it. Callers must raise NOTIFICATIONID first, since the request
	 * code is read from it here.
	 */
	public static Notification generateNewsNotification(Context context,
			String title, String content, Intent it) {
		// The legacy Notification only holds values that are copied into the Builder below; this
		// object itself is not returned.
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_launcher;
		notification.tickerText = content;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// DEFAULT_SOUND is not included, so the defaults do not replace the custom sound set next.
		int defaults = Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_VIBRATE;
		// Points at the raw resource saas by its resource id within this package.
		notification.sound = Uri.parse("android.resource://"
				+ context.getPackageName() + "/" + R.raw.saas);
		notification.defaults = defaults;
		// The request code is the notification's own id (NOTIFICATIONID, already raised by the
		// caller), so FLAG_CANCEL_CURRENT never cancels the PendingIntent of an older notification.
		PendingIntent pIntent = PendingIntent.getActivity(context, NOTIFICATIONID, it,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return new Notification.Builder(context).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setWhen(notification.when)
				.setContentTitle(title).setContentText(notification.tickerText)
				.setSound(notification.sound).setDefaults(defaults).setAutoCancel(true)
				.setContentIntent(pIntent).build();
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each extra becomes one "key:..., value:..." line. The notification id is read as an int
		// and the connection flag as a boolean. Everything else is read with getString, which
		// yields null for non-String values, so those print as "null".
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void goToDefaultAc(Context context) {
	}

}
