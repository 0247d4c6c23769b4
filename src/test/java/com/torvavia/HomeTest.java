/*
 * Checks the store's home screen under Robolectric: its figures and waiting-order rows, the
 * banners, the figure boxes and the pull-down reload. It also covers the side menu's rows and
 * phone entry, dialogs shown by a newer home once an older one is destroyed, and leaving with two
 * back presses. Each test starts the backend from the seed, edited first where the case needs it,
 * and reaches MainAc through AppDriver.home(). It then clicks, waits with runUntil, and reads
 * views or the started activity's intent. The driver is shut down after every test.
 */
package com.torvavia;

import static com.torvavia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.jakewharton.salvage.RecyclingPagerAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvavia.activity.MainAc;
import com.torvavia.activity.ManagerAyiAc;
import com.torvavia.activity.MyIncomeAc;
import com.torvavia.activity.MyOrderAc;
import com.torvavia.activity.OrderDetailsAc;
import com.torvavia.activity.SettingAc;
import com.torvavia.activity.StoreReviewAc;
import com.torvavia.activity.WebViewAc;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The store's home (MainFragment) and its side menu (MenuFragment). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void shutDown() {
		AppDriver.shutDown();
	}

	private static MainAc home() throws Exception {
		AppDriver.startBackend(AppDriver.seed());
		return AppDriver.home();
	}

	@Test
	public void homeShowsTheStoreFiguresAndWaitingOrders() throws Exception {
		MainAc home = home();
		assertEquals("1288.5", text(home, R.id.tv_head_fg_main_balance));
		assertEquals("5630.0", text(home, R.id.tv_head_fg_main_soon));
		assertEquals("3", text(home, R.id.tv_head_fg_main_good));
		assertEquals("5", text(home, R.id.tv_fg_main_num));
		assertTrue(home.findViewById(R.id.tv_fg_main_num).isShown());
		ListView list = (ListView) home.findViewById(R.id.lv_fg_main);
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// the row of the long-term order 5009 shown again for the to-home order 5006
		Adapter orders = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// getView(3) builds the row of the last order, and passing it back as the view to reuse
		// for position 0 checks that the money and hour fields are visible once the row is bound
		// again; these positions are in the unwrapped adapter, so no header offset applies.
		View row = orders.getView(0, orders.getView(3, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_order_wait_money).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_order_wait_hour).getVisibility());
	}

	@Test
	public void homeWithoutBannersKeepsOneHeaderOverReloads() throws Exception {
		JsonObject seed = AppDriver.seed();
		// An empty banners array leaves the home with no banner pages; the reload below must still
		// leave exactly one header rather than adding another.
		seed.add("banners", new JsonArray());
		AppDriver.startBackend(seed);
		MainAc home = AppDriver.home();
		AppDriver.request("order/once_cleaning_store_accept_order", "{\"order_id\":5001}");
		ListView list = (ListView) home.findViewById(R.id.lv_fg_main);
		AppDriver.pull(list, true);
		AppDriver.runUntil("the reload", () -> "4".equals(text(home, R.id.tv_fg_main_num)));
		assertEquals(1, list.getHeaderViewsCount());
		// The position equal to the header count is the first order, which after the reload is
		// 5001, the one accepted above.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(5001, AppDriver.next(OrderDetailsAc.class).getIntent().getIntExtra("ORDER_ID", 0));
	}

	@Test
	public void waitingOrderRowOpensItsDetails() throws Exception {
		MainAc home = home();
		ListView list = (ListView) home.findViewById(R.id.lv_fg_main);
		// With one header, position 1 is the first waiting order, 5006, opened as TYPE 1.
		list.performItemClick(null, 1, 0);
		Intent details = AppDriver.next(OrderDetailsAc.class).getIntent();
		assertEquals(1, details.getIntExtra("TYPE", 0));
		assertEquals(5006, details.getIntExtra("ORDER_ID", 0));
	}

	@Test
	public void bannerWithLinkOpensWebView() throws Exception {
		MainAc home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_head_fg_main);
		// Shows page 1001, then clicks every attached page, because a ViewPager keeps the current
		// page's neighbours attached too; the test expects the click on the linked banner to start
		// WebViewAc.
		pager.setCurrentItem(1001);
		AppDriver.runUntil("the banner page", () -> pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		Intent web = AppDriver.next(WebViewAc.class).getIntent();
		assertTrue(web.getStringExtra(WebViewAc.URL).endsWith("/h5/rules"));
		assertEquals("抢单规则", web.getStringExtra(WebViewAc.TITLE));
		// the page of the banner without a link, tapped, then shown again for the linked banner
		RecyclingPagerAdapter banners = (RecyclingPagerAdapter) pager.getAdapter();
		View page = banners.getView(1000, null, pager);
		page.performClick();
		assertTrue(banners.getView(1001, page, pager).isEnabled());
	}

	@Test
	public void figureBoxesOpenTheirPages() throws Exception {
		MainAc home = home();
		home.findViewById(R.id.ll_head_fg_main_balance).performClick();
		AppDriver.next(MyIncomeAc.class);
		home.findViewById(R.id.ll_head_fg_main_good).performClick();
		AppDriver.next(StoreReviewAc.class);
		home.findViewById(R.id.ll_head_fg_main_wait).performClick();
		AppDriver.next(MyOrderAc.class);
	}

	@Test
	public void pullDownReloads() throws Exception {
		MainAc home = home();
		// another device of the store grabs an order meanwhile
		AppDriver.request("order/once_cleaning_store_accept_order", "{\"order_id\":5001}");
		AppDriver.pull((ListView) home.findViewById(R.id.lv_fg_main), true);
		AppDriver.runUntil("the reload", () -> "4".equals(text(home, R.id.tv_fg_main_num)));
		ListView list = (ListView) home.findViewById(R.id.lv_fg_main);
		// The badge falls from 5 to 4 while the list grows from 4 to 5 rows, so the accepted order
		// has left the waiting count and joined the list.
		assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void menuRowsOpenTheirPages() throws Exception {
		MainAc home = home();
		ListView menu = (ListView) home.findViewById(R.id.mlistView);
		assertEquals("徐汇天钥桥路门店", text(home, R.id.tv_store_name));
		// The five menu rows in order, each opened by an item click at its own position; only the
		// first is checked for its URL, which carries the store's id 31.
		Class<?>[] pages = { WebViewAc.class, MyOrderAc.class, WebViewAc.class, ManagerAyiAc.class, SettingAc.class };
		for (int i = 0; i < pages.length; i++) {
			menu.performItemClick(null, i, i);
			Intent page = AppDriver.next(pages[i].asSubclass(android.app.Activity.class)).getIntent();
			if (i == 0) {
				assertTrue(page.getStringExtra(WebViewAc.URL).contains("storeh5/index?store_id=31"));
			}
		}
	}

	@Test
	public void servicePhoneOutsideServiceHoursDoesNotCall() throws Exception {
		JsonObject seed = AppDriver.seed();
		// Picks an hour twelve away from now, so 14:xx gives 2; with begin and end both at 02:00
		// the window is empty, now falls outside it, and the message reads 02:00-02:00.
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
		JsonObject hours = seed.getAsJsonObject("service_time");
		hours.addProperty("begin_hour", hour);
		hours.addProperty("begin_minute", 0);
		hours.addProperty("end_hour", hour);
		hours.addProperty("end_minute", 0);
		AppDriver.startBackend(seed);
		MainAc home = AppDriver.home();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		home.findViewById(R.id.ll_menu_phone).performClick();
		String time = String.format("%02d:00-%02d:00", hour, hour);
		assertEquals("客服工作时间为" + time + "，请在工作时间内拨打", AppDriver.dialogText(R.id.tv_dg_double_title));
		// The dialog's two-button row is hidden.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_dg_blue_double).getVisibility());
	}

	@Test
	public void newerHomeStillShowsDialogsOnceAnOlderOneIsDestroyed() throws Exception {
		home();
		// Two more homes are built on top of the one from home(); destroying the older must not
		// stop the newer from showing the network-failure dialog.
		ActivityController<MainAc> older = Robolectric.buildActivity(MainAc.class).setup();
		MainAc newer = Robolectric.buildActivity(MainAc.class).setup().get();
		older.pause().stop().destroy();
		newer.onWrongNet();
		assertEquals(newer.getString(R.string.http_fail), AppDriver.dialogText(R.id.tv_dg_double_title));
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		MainAc home = home();
		// Two back presses with no time passing between them: the first keeps the home open, the
		// second finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
