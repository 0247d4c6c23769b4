/*
 * Checks the store's own orders, reached through the home menu's second row. These cover the
 * fast-order list ten at a time until its end, the today and tomorrow tabs, the long-term tab,
 * reloads when a list is shown again or the screen is recreated, and the order search.
 * openMyOrders starts the backend from a seed and stores the MyOrderAc in a field that every test
 * and its wait conditions read. Lists are found by id at each check, because some appear only
 * after their tab is chosen. Pages are asked for by selecting a list's last row or by pulling.
 */
package com.torvavia;

import static com.torvavia.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvavia.activity.MainAc;
import com.torvavia.activity.MyOrderAc;
import com.torvavia.activity.OrderDetailsAc;
import com.torvavia.activity.SearchOrderAc;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store's orders by tab and day, page after page, and the order search. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	/**
	 * Set by openMyOrders and read by the tests and their lambdas; JUnit makes a new instance for
	 * each test, so it holds one test's screen only.
	 */
	private MyOrderAc orders;

	/** From the home's menu to the store's orders, with the stand-in on this data. */
	private void openMyOrders(JsonObject seed) throws Exception {
		AppDriver.startBackend(seed);
		MainAc home = AppDriver.home();
		((ListView) home.findViewById(R.id.mlistView)).performItemClick(null, 1, 1);
		// Menu row 1 opens the store's orders.
		orders = AppDriver.next(MyOrderAc.class);
	}

	@After
	public void shutDown() {
		AppDriver.shutDown();
	}

	/**
	 * Looks the list up by id on every call, so it follows lists that appear only after their tab
	 * is shown.
	 */
	private static int rows(Activity screen, int list) {
		return AppDriver.rows((ListView) screen.findViewById(list));
	}

	/**
	 * Today moved by offset days, as yyyy-MM-dd; Calendar rolls over month ends, so the last day
	 * of a month plus one gives the first of the next.
	 */
	private static String day(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** The service times shown in the list's rows. */
	private static String times(ListView list) {
		StringBuilder times = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			times.append(((TextView) row.findViewById(R.id.tv_item_order_wait_time)).getText()).append(';');
		}
		return times.toString();
	}

	@Test
	public void allFastOrdersComeTenAPageUntilTheEnd() throws Exception {
		openMyOrders(AppDriver.seed());
		ListView all = (ListView) orders.findViewById(R.id.lv_fg_temp_all);
		AppDriver.runUntil("the first page", () -> rows(orders, R.id.lv_fg_temp_all) == 10);
		idle();
		all.setSelection(9);
		AppDriver.runUntil("the second page", () -> rows(orders, R.id.lv_fg_temp_all) == 17);
		idle();
		all.setSelection(16);
		// Ten orders a page: the first page gives 10, the end at position 9 loads 17, and a
		// pull-up at position 16 adds nothing, so the store has 17 fast orders.
		AppDriver.pull(all, false);
		idle();
		assertEquals(17, rows(orders, R.id.lv_fg_temp_all));
		all.performItemClick(null, 0, 0);
		assertEquals(1, AppDriver.next(OrderDetailsAc.class).getIntent().getIntExtra("TYPE", 0));
	}

	@Test
	public void pullsWhileAReplyIsFreshAreLetGo() throws Exception {
		openMyOrders(AppDriver.seed());
		ListView all = (ListView) orders.findViewById(R.id.lv_fg_temp_all);
		AppDriver.runUntil("the first page", () -> rows(orders, R.id.lv_fg_temp_all) == 10);
		// the list's end comes into view before the 800 ms after the reply are over (the looper's
		// clock stays still), so that pull is let go; the next one, a second later, loads page 2
		all.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		idle();
		AppDriver.pull(all, false);
		AppDriver.runUntil("the second page", () -> rows(orders, R.id.lv_fg_temp_all) == 17);

		// one more order for today and one for tomorrow, so that each tab's reload shows
		AppDriver.request("order/once_cleaning_store_accept_order", "{\"order_id\":5001}");
		AppDriver.request("order/once_cleaning_store_accept_order", "{\"order_id\":5002}");
		int[] tabs = { R.id.tv_temp_list_today, R.id.tv_temp_list_tomo };
		int[] lists = { R.id.lv_fg_temp_today, R.id.lv_fg_temp_tomo };
		for (int i = 0; i < tabs.length; i++) {
			orders.findViewById(tabs[i]).performClick();
			ListView list = (ListView) orders.findViewById(lists[i]);
			// Each tab's list grows from its 3 seed orders to 4.
			AppDriver.runUntil("the tab's reload", () -> AppDriver.rows(list) == 4);
			// A pull-down straight after the reload must be let go without leaving the list
			// disabled.
			AppDriver.pull(list, true);
			idle();
			assertTrue(list.isEnabled());
		}
	}

	@Test
	public void listsShownAgainReloadTheirFirstPage() throws Exception {
		JsonObject seed = AppDriver.seed();
		JsonArray all = seed.getAsJsonArray("orders");
		for (int i = 0; i < 6; i++) {
			// Six copies of orders[18], a long-term order, with new ids 5030 to 5035: the 5
			// long-term orders become 11, so the first page shows 10 and the second page one more.
			JsonObject longTerm = all.get(18).getAsJsonObject().deepCopy();
			longTerm.addProperty("order_id", 5030 + i);
			all.add(longTerm);
		}
		openMyOrders(seed);
		AppDriver.runUntil("the first page", () -> rows(orders, R.id.lv_fg_temp_all) == 10);
		idle();
		((ListView) orders.findViewById(R.id.lv_fg_temp_all)).setSelection(9);
		AppDriver.runUntil("the second page", () -> rows(orders, R.id.lv_fg_temp_all) == 17);
		idle();
		orders.findViewById(R.id.tv_myorder_title_long).performClick();
		// The long-term list may not exist until its tab has been shown, hence the null check.
		AppDriver.runUntil("the long-term orders", () -> orders.findViewById(R.id.lv_fg_temp_long) != null
				&& rows(orders, R.id.lv_fg_temp_long) == 10);
		idle();
		((ListView) orders.findViewById(R.id.lv_fg_temp_long)).setSelection(9);
		AppDriver.runUntil("their second page", () -> rows(orders, R.id.lv_fg_temp_long) == 11);
		idle();

		// one more order of each kind meanwhile; the long-term list is hidden, then both lists are
		// shown again in turn and reload from their first page (the long-term list's end, still
		// in view, loads its second page too)
		AppDriver.request("order/once_cleaning_store_accept_order", "{\"order_id\":5001}");
		AppDriver.request("order/longterm_work_store_accept_order", "{\"order_id\":5004}");
		orders.findViewById(R.id.tv_myorder_title_temp).performClick();
		idle();
		orders.findViewById(R.id.tv_myorder_title_long).performClick();
		// Twelve: the 11 plus 5004, loaded as the first page and then, with the end still in view,
		// the second.
		AppDriver.runUntil("the long-term orders again", () -> rows(orders, R.id.lv_fg_temp_long) == 12);
		idle();
		orders.findViewById(R.id.tv_myorder_title_temp).performClick();
		// The fast list is back to its first page of 10, though it held 17 before.
		AppDriver.runUntil("the fast orders again", () -> rows(orders, R.id.lv_fg_temp_all) == 10);
	}

	@Test
	public void ordersComeBackWhenTheScreenIsRecreated() throws Exception {
		openMyOrders(AppDriver.seed());
		AppDriver.runUntil("the first page", () -> rows(orders, R.id.lv_fg_temp_all) == 10);
		idle();
		// recreate hands back the new activity; the old reference still points at the destroyed
		// one.
		MyOrderAc again = (MyOrderAc) AppDriver.recreate(orders);
		AppDriver.runUntil("the orders again", () -> rows(again, R.id.lv_fg_temp_all) == 10);
	}

	@Test
	public void todayAndTomorrowTabsListTheirDays() throws Exception {
		openMyOrders(AppDriver.seed());
		AppDriver.runUntil("the first page", () -> rows(orders, R.id.lv_fg_temp_all) == 10);
		orders.findViewById(R.id.tv_temp_list_today).performClick();
		AppDriver.runUntil("today's orders", () -> rows(orders, R.id.lv_fg_temp_today) == 3);
		String today = times((ListView) orders.findViewById(R.id.lv_fg_temp_today));
		// Splitting on the date gives one piece more than the date occurs, so three dates give 4
		// pieces; each time is followed by ';', so no trailing empty piece gets dropped.
		assertEquals(3, today.split(day(0)).length - 1);
		orders.findViewById(R.id.tv_temp_list_tomo).performClick();
		AppDriver.runUntil("tomorrow's orders", () -> rows(orders, R.id.lv_fg_temp_tomo) == 3);
		String tomorrow = times((ListView) orders.findViewById(R.id.lv_fg_temp_tomo));
		assertEquals(3, tomorrow.split(day(1)).length - 1);
	}

	@Test
	public void longTermTabListsItsOrdersAndOpensTheirDetails() throws Exception {
		openMyOrders(AppDriver.seed());
		orders.findViewById(R.id.tv_myorder_title_long).performClick();
		AppDriver.runUntil("the long-term orders", () -> orders.findViewById(R.id.lv_fg_temp_long) != null
				&& rows(orders, R.id.lv_fg_temp_long) == 5);
		((ListView) orders.findViewById(R.id.lv_fg_temp_long)).performItemClick(null, 0, 0);
		// Long-term orders open their details with TYPE 2, where fast ones use 1.
		assertEquals(2, AppDriver.next(OrderDetailsAc.class).getIntent().getIntExtra("TYPE", 0));
	}

	@Test
	public void searchFindsByKeywordOrShowsNone() throws Exception {
		openMyOrders(AppDriver.seed());
		orders.findViewById(R.id.ll_my_order_reach).performClick();
		SearchOrderAc search = AppDriver.next(SearchOrderAc.class);
		EditText keyword = (EditText) search.findViewById(R.id.et_search_order);

		keyword.setText("");
		search.findViewById(R.id.ll_search_order).performClick();
		// An empty keyword starts no search, so the loading overlay stays gone.
		assertEquals(View.GONE, search.findViewById(R.id.rl_ba_loading).getVisibility());

		keyword.setText("8");
		search.findViewById(R.id.ll_search_order).performClick();
		ListView found = (ListView) search.findViewById(R.id.lv_search_order);
		AppDriver.runUntil("the found orders", () -> rows(search, R.id.lv_search_order) == 5);
		// the row of the long-term order 5026 shown again for the to-home order 5012
		View row = found.getAdapter().getView(0, found.getAdapter().getView(3, null, found), found);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_order_wait_money).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_order_wait_hour).getVisibility());

		idle();
		keyword.setText("35042");
		search.findViewById(R.id.ll_search_order).performClick();
		// The keyword 35042 finds exactly one order, 5006.
		AppDriver.runUntil("the found order", () -> rows(search, R.id.lv_search_order) == 1);
		((ListView) search.findViewById(R.id.lv_search_order)).performItemClick(null, 0, 0);
		assertEquals(5006, AppDriver.next(OrderDetailsAc.class).getIntent().getIntExtra("ORDER_ID", 0));

		idle();
		keyword.setText("999999");
		search.findViewById(R.id.ll_search_order).performClick();
		AppDriver.runUntil("the none view", () -> search.findViewById(R.id.rl_search_none).getVisibility() == View.VISIBLE);
		// A number that matches nothing shows the none view and leaves the list empty.
		assertTrue(rows(search, R.id.lv_search_order) == 0);
	}
}
