/*
 * Drives the store app under Robolectric against a seeded backend, from the home screen's count
 * box into the grab list. From there it grabs fast orders from a row or from the countdown screen,
 * accepts or refuses long-term orders, and chooses or replaces the ayi on an order. Each test
 * takes AppDriver.seed() and may edit an order in it through order() before startBackend. It moves
 * between screens with clicks and AppDriver.next, and waits for loads with runUntil. Outcomes are
 * checked both on screen and by asking the backend directly through AppDriver.request.
 */
package com.torvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvavia.activity.ChooseAyiAc;
import com.torvavia.activity.GetSuccessAc;
import com.torvavia.activity.MainAc;
import com.torvavia.activity.OrderDetailsAc;
import com.torvavia.activity.OrderGetFastAc;
import com.torvavia.activity.OrderGetListAc;
import com.torvavia.activity.OrderGetOtherAc;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From a new order to an ayi on it: the grab list, the grab screens, the success page, choosing an ayi. */
@RunWith(RobolectricTestRunner.class)
public class GrabTest {

	/**
	 * JUnit runs this after every test, also when an assertion has thrown, so the driver is always
	 * shut down before the next test starts its own backend.
	 */
	@After
	public void shutDown() {
		AppDriver.shutDown();
	}

	/**
	 * Scans the seed's orders array for the first matching order_id and returns that element
	 * itself, so addProperty on the result changes what startBackend will serve; an absent id
	 * fails the test with an AssertionError carrying the id.
	 */
	private static JsonObject order(JsonObject seed, int id) {
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			if (e.getAsJsonObject().get("order_id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError(id);
	}

	/** From the home screen's bottom bar to the grab list, loaded. */
	private static OrderGetListAc grabList(JsonObject seed) throws Exception {
		AppDriver.startBackend(seed);
		MainAc home = AppDriver.home();
		((View) home.findViewById(R.id.tv_fg_main_num).getParent().getParent()).performClick();
		OrderGetListAc list = AppDriver.next(OrderGetListAc.class);
		// Five is the size of the grab list that the default seed gives; the tests index rows 0 to
		// 4, so the whole list must be loaded before anything is clicked.
		AppDriver.runUntil("the grab list", () -> rows(list) == 5);
		return list;
	}

	/**
	 * Counts orders only: before the first answer the adapter is null and this gives 0, and
	 * afterwards header rows are taken off, so 6 adapter items under one header give 5.
	 */
	private static int rows(OrderGetListAc grab) {
		ListView list = (ListView) grab.findViewById(R.id.lv_order_get_list);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/**
	 * Builds a new row view from the adapter with nothing to reuse, rather than finding the one on
	 * screen; the header count is added so position 0 is the first order.
	 */
	private static View row(OrderGetListAc grab, int position) {
		ListView list = (ListView) grab.findViewById(R.id.lv_order_get_list);
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Fires the item click with no view and id 0, which works only while the list's click listener
	 * goes by position; the header offset is added as in row().
	 */
	private static void open(OrderGetListAc grab, int position) {
		ListView list = (ListView) grab.findViewById(R.id.lv_order_get_list);
		list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
	}

	/**
	 * Matches the compact JSON text of the grab list; the trailing comma keeps id 500 from
	 * matching "order_id":5001, and it also means a match needs another field after order_id.
	 */
	private static boolean onGrabList(int orderId) throws Exception {
		return AppDriver.request("order/ordering_list", "{}").contains("\"order_id\":" + orderId + ",");
	}

	@Test
	public void fastOrderGrabbedFromTheList() throws Exception {
		OrderGetListAc list = grabList(AppDriver.seed());
		row(list, 0).findViewById(R.id.tv_item_order_wait_get).performClick();
		GetSuccessAc success = AppDriver.next(GetSuccessAc.class);
		assertEquals(5001, success.getIntent().getIntExtra("order_id", 0));
		assertFalse(onGrabList(5001));
	}

	@Test
	public void fastOrderScreenCountsDownFromAboveThirtySecondsThenGrabs() throws Exception {
		JsonObject seed = AppDriver.seed();
		// Sets 35 seconds left before 5002 can be grabbed, more than the thirty in the test's
		// name, so the screen opens on its countdown; position 1 below is this order.
		order(seed, 5002).addProperty("last_can_operation_time", 35);
		OrderGetListAc list = grabList(seed);
		open(list, 1);
		OrderGetFastAc fast = AppDriver.next(OrderGetFastAc.class);
		TextView grab = (TextView) fast.findViewById(R.id.tv_order_get_fast_now);
		AppDriver.runUntil("the order details", () -> grab.getText().toString().contains("秒后开抢") || !grab.isClickable());
		assertFalse(grab.isClickable());
		// Advances the paused main looper one second at a time, running whatever falls due, and
		// stops once the button turns clickable; the cap of 40, five above the 35 set earlier,
		// ends the loop if it never does.
		for (int second = 0; second < 40 && !grab.isClickable(); second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(grab.isClickable());
		assertEquals("立即抢单", grab.getText().toString());
		grab.performClick();
		AppDriver.next(GetSuccessAc.class);
		assertFalse(onGrabList(5002));
	}

	@Test
	public void orderTakenMeanwhileIsRefusedWithItsMessage() throws Exception {
		OrderGetListAc list = grabList(AppDriver.seed());
		// The backend marks 5001 as accepted behind the loaded list, so the row clicked next is
		// out of date.
		AppDriver.request("order/once_cleaning_store_accept_order", "{\"order_id\":5001}");
		row(list, 0).findViewById(R.id.tv_item_order_wait_get).performClick();
		String message = AppDriver.dialogText(R.id.tv_dg_double_title);
		// The dialog text doubles as the failure message; it must be a reason from the server,
		// longer than five characters and not the app's generic data-error text.
		assertTrue(message, message.length() > 5 && !message.equals("数据异常，请稍后再试"));
		assertFalse(list.isFinishing());
	}

	@Test
	public void longTermOrderAcceptedAndAnotherRefused() throws Exception {
		OrderGetListAc list = grabList(AppDriver.seed());
		// Position 3 is the long-term order 5004, which opens OrderGetOtherAc instead of the
		// fast-order screen; position 4 below is 5005.
		open(list, 3);
		OrderGetOtherAc accept = AppDriver.next(OrderGetOtherAc.class);
		AppDriver.runUntil("the order", () -> AppDriver.text(accept, R.id.tv_order_details_ayi).length() > 0);
		assertEquals("李桂兰", AppDriver.text(accept, R.id.tv_order_details_ayi));
		accept.findViewById(R.id.tv_order_get_other_now).performClick();
		AppDriver.next(GetSuccessAc.class);
		assertFalse(onGrabList(5004));
		assertTrue(AppDriver.request("order/confirm_longterm_work_detail", "{\"order_id\":5004}").contains("\"job_id\":102"));

		open(list, 4);
		OrderGetOtherAc refuse = AppDriver.next(OrderGetOtherAc.class);
		AppDriver.runUntil("the order", () -> AppDriver.text(refuse, R.id.tv_model_order_top_num).length() > 0);
		refuse.findViewById(R.id.tv_order_get_other_notify).performClick();
		AppDriver.runUntil("the refusal", refuse::isFinishing);
		assertFalse(onGrabList(5005));
	}

	@Test
	public void ayiChosenAfterGrabIsPutOnTheOrder() throws Exception {
		OrderGetListAc list = grabList(AppDriver.seed());
		row(list, 0).findViewById(R.id.tv_item_order_wait_get).performClick();
		GetSuccessAc success = AppDriver.next(GetSuccessAc.class);
		success.findViewById(R.id.tv_get_success_add).performClick();
		ChooseAyiAc choose = AppDriver.next(ChooseAyiAc.class);
		ListView ayis = (ListView) choose.findViewById(R.id.lv_search_choose_ayi);
		AppDriver.runUntil("the ayis", () -> ayis.getAdapter().getCount() > 0);
		// an empty search keeps the list
		int shown = ayis.getAdapter().getCount();
		((EditText) choose.findViewById(R.id.et_search_choose_ayi)).setText("");
		choose.findViewById(R.id.tv_search_choose_ayi).performClick();
		assertEquals(shown, ayis.getAdapter().getCount());

		// Picks the second ayi, with position and id both 1; the backend check below expects that
		// ayi's name on 5001.
		ayis.performItemClick(null, 1, 1);
		choose.findViewById(R.id.btn_choose_ayi).performClick();
		GetSuccessAc added = AppDriver.next(GetSuccessAc.class);
		assertEquals(GetSuccessAc.TYPE_ADD_SUCCESS, added.getIntent().getIntExtra(GetSuccessAc.TYPE, 0));
		assertTrue(AppDriver.request("order/confirm_once_cleaning_detail", "{\"order_id\":5001}").contains("李桂兰"));
	}

	@Test
	public void ayiPickedForALongTermOrderIsTheOneSent() throws Exception {
		AppDriver.startBackend(AppDriver.seed());
		MainAc home = AppDriver.home();
		// as the details of the store's long-term order 5009 (no ayi yet) open it
		home.startActivity(ChooseAyiAc.getIntent(home, 5009, "", 2, 0, 0, true));
		ChooseAyiAc choose = AppDriver.next(ChooseAyiAc.class);
		ListView ayis = (ListView) choose.findViewById(R.id.lv_search_choose_ayi);
		AppDriver.runUntil("the ayis", () -> ayis.getAdapter().getCount() == 4);
		ayis.performItemClick(null, 1, 1);
		choose.findViewById(R.id.btn_choose_ayi).performClick();
		// Here the choice is sent from the choosing screen itself, which finishes instead of
		// opening a success page, and the backend then holds job 106 for the order.
		AppDriver.runUntil("the choice", choose::isFinishing);
		assertTrue(AppDriver.request("order/confirm_longterm_work_detail", "{\"order_id\":5009}").contains("\"job_id\":106"));
	}

	@Test
	public void replacingTheAyiWithinTheHourAsksForTheFee() throws Exception {
		JsonObject seed = AppDriver.seed();
		// Builds a service time 30 minutes from now: day is the gap between the days of the year
		// and time is HH:mm, so at 23:45 the order gets day 1 at 00:15, and at 10:00 it gets day 0
		// at 10:30.
		java.util.Calendar soon = java.util.Calendar.getInstance();
		soon.add(java.util.Calendar.MINUTE, 30);
		JsonObject order = order(seed, 5006);
		order.addProperty("day", soon.get(java.util.Calendar.DAY_OF_YEAR) - java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR));
		order.addProperty("time", String.format("%02d:%02d", soon.get(java.util.Calendar.HOUR_OF_DAY), soon.get(java.util.Calendar.MINUTE)));
		AppDriver.startBackend(seed);
		MainAc home = AppDriver.home();
		((ListView) home.findViewById(R.id.lv_fg_main)).performItemClick(null, 1, 0);
		OrderDetailsAc details = AppDriver.next(OrderDetailsAc.class);
		View change = details.findViewById(R.id.tv_order_details_change_ayi);
		AppDriver.runUntil("the order", () -> change.getVisibility() == View.VISIBLE);
		change.performClick();
		ChooseAyiAc choose = AppDriver.next(ChooseAyiAc.class);
		ListView ayis = (ListView) choose.findViewById(R.id.lv_search_choose_ayi);
		AppDriver.runUntil("the ayis", () -> ayis.getAdapter().getCount() > 0);
		ayis.performItemClick(null, 0, 0);
		choose.findViewById(R.id.btn_choose_ayi).performClick();
		// Replacing the ayi this close to the service time brings a dialog naming a 1 yuan
		// insurance fee.
		assertTrue(AppDriver.dialogText(R.id.tv_dg_double_title).contains("1元保险费用"));
	}
}
