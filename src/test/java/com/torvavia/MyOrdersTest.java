package com.torvavia;

import static com.torvavia.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvavia.activity.MainAc;
import com.torvavia.activity.MyOrderAc;
import com.torvavia.activity.OrderDetailsAc;
import com.torvavia.activity.SearchOrderAc;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store's orders by tab and day, page after page, and the order search. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	private MyOrderAc orders;

	@Before
	public void openMyOrders() throws Exception {
		AppDriver.startBackend(AppDriver.seed());
		MainAc home = AppDriver.home();
		((ListView) home.findViewById(R.id.mlistView)).performItemClick(null, 1, 1);
		orders = AppDriver.next(MyOrderAc.class);
	}

	@After
	public void shutDown() {
		AppDriver.shutDown();
	}

	private static int rows(Activity screen, int list) {
		return AppDriver.rows((ListView) screen.findViewById(list));
	}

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
	public void allFastOrdersComeTenAPageUntilTheEnd() {
		ListView all = (ListView) orders.findViewById(R.id.lv_fg_temp_all);
		AppDriver.runUntil("the first page", () -> rows(orders, R.id.lv_fg_temp_all) == 10);
		idle();
		all.setSelection(9);
		AppDriver.runUntil("the second page", () -> rows(orders, R.id.lv_fg_temp_all) == 17);
		idle();
		all.setSelection(16);
		AppDriver.pull(all, false);
		idle();
		assertEquals(17, rows(orders, R.id.lv_fg_temp_all));
		all.performItemClick(null, 0, 0);
		assertEquals(1, AppDriver.next(OrderDetailsAc.class).getIntent().getIntExtra("TYPE", 0));
	}

	@Test
	public void todayAndTomorrowTabsListTheirDays() {
		AppDriver.runUntil("the first page", () -> rows(orders, R.id.lv_fg_temp_all) == 10);
		orders.findViewById(R.id.tv_temp_list_today).performClick();
		AppDriver.runUntil("today's orders", () -> rows(orders, R.id.lv_fg_temp_today) == 3);
		String today = times((ListView) orders.findViewById(R.id.lv_fg_temp_today));
		assertEquals(3, today.split(day(0)).length - 1);
		orders.findViewById(R.id.tv_temp_list_tomo).performClick();
		AppDriver.runUntil("tomorrow's orders", () -> rows(orders, R.id.lv_fg_temp_tomo) == 3);
		String tomorrow = times((ListView) orders.findViewById(R.id.lv_fg_temp_tomo));
		assertEquals(3, tomorrow.split(day(1)).length - 1);
	}

	@Test
	public void longTermTabListsItsOrdersAndOpensTheirDetails() {
		orders.findViewById(R.id.tv_myorder_title_long).performClick();
		AppDriver.runUntil("the long-term orders", () -> orders.findViewById(R.id.lv_fg_temp_long) != null
				&& rows(orders, R.id.lv_fg_temp_long) == 5);
		((ListView) orders.findViewById(R.id.lv_fg_temp_long)).performItemClick(null, 0, 0);
		assertEquals(2, AppDriver.next(OrderDetailsAc.class).getIntent().getIntExtra("TYPE", 0));
	}

	@Test
	public void searchFindsByKeywordOrShowsNone() {
		orders.findViewById(R.id.ll_my_order_reach).performClick();
		SearchOrderAc search = AppDriver.next(SearchOrderAc.class);
		EditText keyword = (EditText) search.findViewById(R.id.et_search_order);

		keyword.setText("");
		search.findViewById(R.id.ll_search_order).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.rl_ba_loading).getVisibility());

		keyword.setText("35042");
		search.findViewById(R.id.ll_search_order).performClick();
		AppDriver.runUntil("the found order", () -> rows(search, R.id.lv_search_order) == 1);
		((ListView) search.findViewById(R.id.lv_search_order)).performItemClick(null, 0, 0);
		assertEquals(5006, AppDriver.next(OrderDetailsAc.class).getIntent().getIntExtra("ORDER_ID", 0));

		idle();
		keyword.setText("999999");
		search.findViewById(R.id.ll_search_order).performClick();
		AppDriver.runUntil("the none view", () -> search.findViewById(R.id.rl_search_none).getVisibility() == View.VISIBLE);
		assertTrue(rows(search, R.id.lv_search_order) == 0);
	}
}
