/*
 * Each test starts the backend from its seed data, logs in through AppDriver.home, opens the ayi
 * list from the home menu and waits for its first page of ten rows. The tests then check a row's
 * fields and paging to a detail page, the SIM check before a call, failed next-page loads in both
 * the search and the list, and searching by name, by phone or with no match.
 */
package com.torvavia;

import static com.torvavia.AppDriver.idle;
import static com.torvavia.AppDriver.rows;
import static com.torvavia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torvavia.activity.MainAc;
import com.torvavia.activity.ManagerAyiAc;
import com.torvavia.activity.SearchAyiAc;
import com.torvavia.activity.WebViewAc;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The store's ayis: the list, calling one, and the search. */
@RunWith(RobolectricTestRunner.class)
public class AyiTest {

	private ManagerAyiAc ayis;
	private ListView list;

	@Before
	public void openAyis() throws Exception {
		AppDriver.startBackend(AppDriver.seed());
		MainAc home = AppDriver.home();
		((ListView) home.findViewById(R.id.mlistView)).performItemClick(null, 3, 3);
		ayis = AppDriver.next(ManagerAyiAc.class);
		list = (ListView) ayis.findViewById(R.id.lv_ac_manager_ayi);
		AppDriver.runUntil("the ayis", () -> rows(list) == 10);
	}

	@After
	public void shutDown() {
		AppDriver.shutDown();
	}

	@Test
	public void listShowsTheAyisAndPagesOn() {
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("王秀英", text(first, R.id.tv_manager_ayi_name));
		assertEquals("38岁 安徽安庆人", text(first, R.id.tv_manager_ayi_info));
		assertEquals("到家", text(first, R.id.tv_manager_ayi_certificate1));
		assertEquals("育儿嫂", text(first, R.id.tv_manager_ayi_certificate3));
		assertEquals("13900001001", text(first, R.id.tv_manager_ayi_tel));
		// A second of looper time passes first, so the list accepts a next-page load after the
		// reply.
		idle();
		// Selecting the last of ten rows reaches the end and loads the next page, which brings the
		// count to 12.
		list.setSelection(9);
		AppDriver.runUntil("the second page", () -> rows(list) == 12);
		// Row 11 is the last ayi, and its detail page URL carries job_id=112.
		list.performItemClick(null, 11, 11);
		Intent page = AppDriver.next(WebViewAc.class).getIntent();
		assertTrue(page.getStringExtra(WebViewAc.URL).endsWith("ayidetail?job_id=112"));
	}

	@Test
	public void callingAnAyiNeedsASimCard() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM, a tap on the phone shows a one-button notice instead of the confirm dialog.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.rl_manager_ayi_tel).performClick();
		assertEquals("未检测到SIM卡，无法拨打电话", AppDriver.dialogText(R.id.tv_dg_double_title));
		AppDriver.clickInDialog(R.id.tv_dg_blue_singel);

		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		first.findViewById(R.id.rl_manager_ayi_tel).performClick();
		assertEquals("确定拨打阿姨电话？", AppDriver.dialogText(R.id.tv_dg_double_title));
		AppDriver.clickInDialog(R.id.tv_dg_blue_confirm);
		// The call intent is only read here, not started as an activity.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001001", call.getDataString());
	}

	@Test
	public void failedSecondPagesKeepTheListsOpen() {
		ayis.findViewById(R.id.ll_ba_right).performClick();
		SearchAyiAc search = AppDriver.next(SearchAyiAc.class);
		ListView found = (ListView) search.findViewById(R.id.lv_search_ayi);
		((EditText) search.findViewById(R.id.et_search_ayi)).setText("1390000");
		search.findViewById(R.id.ll_search_ayi).performClick();
		AppDriver.runUntil("the first page found", () -> rows(found) == 10);
		idle();
		// With the backend stopped, scrolling to the end makes the next-page request fail and
		// brings up an error dialog.
		AppDriver.stopBackend();
		found.setSelection(9);
		AppDriver.clickInDialog(R.id.tv_dg_blue_singel);
		assertFalse(search.isFinishing());
		assertEquals(10, rows(found));

		list.setSelection(9);
		// Waits for a dialog to show again, since the last one was dismissed.
		AppDriver.runUntil("the second failure", () -> ShadowDialog.getLatestDialog().isShowing());
		AppDriver.clickInDialog(R.id.tv_dg_blue_singel);
		assertFalse(ayis.isFinishing());
		assertEquals(10, rows(list));
	}

	@Test
	public void searchFindsByNameOrPhoneOrShowsNone() {
		ayis.findViewById(R.id.ll_ba_right).performClick();
		SearchAyiAc search = AppDriver.next(SearchAyiAc.class);
		ListView found = (ListView) search.findViewById(R.id.lv_search_ayi);
		EditText keyword = (EditText) search.findViewById(R.id.et_search_ayi);
		View button = search.findViewById(R.id.ll_search_ayi);

		// An empty keyword leaves the loading view hidden.
		keyword.setText("");
		button.performClick();
		assertEquals(View.GONE, search.findViewById(R.id.rl_ba_loading).getVisibility());

		keyword.setText("王");
		button.performClick();
		AppDriver.runUntil("the name's ayi", () -> rows(found) == 1);
		assertEquals("王秀英", text(found.getAdapter().getView(0, null, found), R.id.tv_manager_ayi_name));
		idle();
		keyword.setText("13900001005");
		button.performClick();
		// The name check is needed too: the previous search also left one row, so the count alone
		// would already hold.
		AppDriver.runUntil("the phone's ayi", () -> rows(found) == 1
				&& "陈淑珍".equals(text(found.getAdapter().getView(0, null, found), R.id.tv_manager_ayi_name)));
		idle();
		keyword.setText("不存在");
		button.performClick();
		AppDriver.runUntil("the none view", () -> search.findViewById(R.id.rl_search_ayi_none).getVisibility() == View.VISIBLE);
	}
}
