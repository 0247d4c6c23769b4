/*
 * Each test starts the backend with seed data, edited through seedWith where needed, logs in,
 * opens a row of the home order list and waits until the order number is shown. The tests check
 * the details of a type 1 and a type 2 order, choosing another ayi, and the map's markers for a
 * known and an unknown address.
 */
package com.torvavia;

import static com.torvavia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvavia.activity.ChooseAyiAc;
import com.torvavia.activity.MainAc;
import com.torvavia.activity.MapAc;
import com.torvavia.activity.OrderDetailsAc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** An order's details, changing its ayi, and its place on the map. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@After
	public void shutDown() {
		AppDriver.shutDown();
	}

	/** Logs in with this data and opens the home list's row (1 = first waiting order). */
	private static OrderDetailsAc details(JsonObject seed, int row) throws Exception {
		AppDriver.startBackend(seed);
		MainAc home = AppDriver.home();
		((ListView) home.findViewById(R.id.lv_fg_main)).performItemClick(null, row, 0);
		OrderDetailsAc details = AppDriver.next(OrderDetailsAc.class);
		// The order number is filled only after the reply, so it marks the screen as loaded.
		AppDriver.runUntil("the order", () -> text(details, R.id.tv_model_order_top_num).length() > 0);
		return details;
	}

	/**
	 * Edits every order whose order_id matches; the value is stored as a string, so seedWith(5006,
	 * "day", 1) sets "day":"1".
	 */
	private static JsonObject seedWith(int orderId, String key, Object value) {
		JsonObject seed = AppDriver.seed();
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			if (e.getAsJsonObject().get("order_id").getAsInt() == orderId) {
				e.getAsJsonObject().addProperty(key, String.valueOf(value));
			}
		}
		return seed;
	}

	@Test
	public void fastDetailsFromTheHomeList() throws Exception {
		OrderDetailsAc fast = details(AppDriver.seed(), 1);
		assertEquals(1, fast.getIntent().getIntExtra("TYPE", 0));
		assertEquals("到家保洁订单", text(fast, R.id.tv_ba_title));
		assertEquals("梁先生", text(fast, R.id.tv_order_details_contact_value));
		assertEquals("13800002006", text(fast, R.id.tv_order_details_mobile_value));
		assertEquals("上海市普陀区真北路958号", text(fast, R.id.tv_order_details_addr_value));
		assertEquals("100元", text(fast, R.id.tv_order_details_money));
		assertEquals("徐汇天钥桥路门店", text(fast, R.id.tv_order_details_store_value));
	}

	@Test
	public void longTermDetailsFromTheHomeList() throws Exception {
		OrderDetailsAc other = details(AppDriver.seed(), 4);
		// Row 4 opens a TYPE 2 order, whose details show the schedule and hide the change-ayi
		// button.
		assertEquals(2, other.getIntent().getIntExtra("TYPE", 0));
		assertEquals("保姆订单", text(other, R.id.tv_ba_title));
		assertEquals("周一至周五", text(other, R.id.tv_order_details_long_value));
		assertEquals(View.GONE, other.findViewById(R.id.tv_order_details_change_ayi).getVisibility());
	}

	@Test
	public void changedAyiIsShownAndOnTheOrder() throws Exception {
		OrderDetailsAc details = details(seedWith(5006, "day", 1), 1);
		details.findViewById(R.id.tv_order_details_change_ayi).performClick();
		ChooseAyiAc choose = AppDriver.next(ChooseAyiAc.class);
		ListView ayis = (ListView) choose.findViewById(R.id.lv_search_choose_ayi);
		// Waits for the chooser's list to load before picking its row 2.
		AppDriver.runUntil("the ayis", () -> ayis.getAdapter().getCount() > 0);
		ayis.performItemClick(null, 2, 2);
		choose.findViewById(R.id.btn_choose_ayi).performClick();
		// Once the chooser has finished, it has set its result.
		AppDriver.runUntil("the choice", choose::isFinishing);
		ShadowActivity chosen = shadowOf(choose);
		// Robolectric does not pass results between activities built separately, so the chooser's
		// result code and intent are handed to the details screen as an activity result.
		shadowOf(details).receiveResult(choose.getIntent(), chosen.getResultCode(), chosen.getResultIntent());
		assertEquals("陈淑珍", text(details, R.id.tv_order_details_ayi));
		// Asks the backend directly, with the app's session, to confirm that the order now carries
		// job_id 105.
		assertTrue(AppDriver.request("order/confirm_once_cleaning_detail", "{\"order_id\":5006}").contains("\"job_id\":105"));
	}

	@Test
	public void mapShowsTheOrderAndTheStore() throws Exception {
		OrderDetailsAc details = details(AppDriver.seed(), 1);
		details.findViewById(R.id.ll_order_details_look).performClick();
		MapAc map = AppDriver.next(MapAc.class);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.mv_map)).getMap();
		// Two markers are expected; their icons and latitudes are checked in order.
		AppDriver.runUntil("the markers", () -> baidu.getMarkers().size() == 2);
		assertEquals(R.drawable.icon_en, baidu.getMarkers().get(0).icon.resourceId);
		assertEquals(31.2422, baidu.getMarkers().get(0).position.latitude, 1e-6);
		assertEquals(R.drawable.icon_st, baidu.getMarkers().get(1).icon.resourceId);
		assertEquals(31.1925, baidu.getMarkers().get(1).position.latitude, 1e-4);
		// The map is centred between the two points: (31.2422 + 31.1925) / 2 = 31.21735.
		assertEquals((31.2422 + 31.1925) / 2, baidu.getCenter().latitude, 1e-4);
	}

	@Test
	public void unknownAddressLeavesTheMapAsItWas() throws Exception {
		// This address cannot be placed by the map lookup, so the test expects no markers, no
		// error view, and the screen still open.
		OrderDetailsAc details = details(seedWith(5006, "service_addr", "上海市无此路1号"), 1);
		details.findViewById(R.id.ll_order_details_look).performClick();
		MapAc map = AppDriver.next(MapAc.class);
		// A fixed second is used instead of runUntil, since nothing is expected to appear.
		AppDriver.idle();
		assertEquals(0, ((MapView) map.findViewById(R.id.mv_map)).getMap().getMarkers().size());
		assertEquals(View.GONE, map.findViewById(R.id.rl_ba_data_wrong).getVisibility());
		assertFalse(map.isFinishing());
	}
}
