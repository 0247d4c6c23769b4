/*
 * Tests the settings screen (notice switch, info pages, logout) and the in-app web page (link
 * handling, alerts, script bridge, share), run against the backend that AppDriver starts from the
 * seed data before each test and stops after it. Every test first reaches the home screen, then
 * opens a page by clicking a row of its menu list: row 4 for settings, rows 2 and 0 for web pages.
 * The tests then act on views, dialogs and the WebView's shadow clients. Server state is checked
 * directly through AppDriver.request, which shares the session that the static
 * MyApplication.cookies holds.
 */
package com.torvavia;

import static com.torvavia.AppDriver.idle;
import static com.torvavia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torvavia.activity.LoginAc;
import com.torvavia.activity.MainAc;
import com.torvavia.activity.SettingAc;
import com.torvavia.activity.WebViewAc;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (notices, info pages, logout) and the web pages with their bridge and share. */
@RunWith(RobolectricTestRunner.class)
public class SettingWebTest {

	private MainAc home;

	@Before
	public void logIn() throws Exception {
		AppDriver.startBackend(AppDriver.seed());
		home = AppDriver.home();
	}

	@After
	public void shutDown() {
		AppDriver.shutDown();
	}

	/**
	 * The click passes a null view and uses the row as both position and id; the page is whatever
	 * AppDriver.next returns for the given class after the click.
	 */
	private <T extends android.app.Activity> T menu(int row, Class<T> page) {
		((ListView) home.findViewById(R.id.mlistView)).performItemClick(null, row, row);
		return AppDriver.next(page);
	}

	/**
	 * Asking the server directly shows the stored notice setting for this device's registration
	 * id, independent of what the screen draws.
	 */
	private static String notice() throws Exception {
		return AppDriver.request("user/get_equipment_notice_status",
				"{\"registration_id\":\"" + MyApplication.registration_id + "\"}");
	}

	@Test
	public void noticeSwitchReadsAndFlipsTheStandInsState() throws Exception {
		SettingAc settings = menu(4, SettingAc.class);
		View loading = settings.findViewById(R.id.rl_ba_loading);
		// The loading view hides once the screen has its notice state; waiting for that keeps the
		// click from coming before the current state is known.
		AppDriver.runUntil("the notice state", () -> loading.getVisibility() == View.GONE);
		assertEquals(R.drawable.selector_setting_notic_open,
				shadowOf(settings.findViewById(R.id.tv_setting_notic).getBackground()).getCreatedFromResId());
		settings.findViewById(R.id.ll_setting_notic).performClick();
		String closed = settings.getString(R.string.setting_change_close_success);
		// The success toast is used as the signal that the change request has finished, so the
		// checks below see the server's updated value.
		AppDriver.runUntil("the change", () -> ShadowToast.getLatestToast() != null && closed.equals(
				text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_my_content)));
		// Both sides must agree after the flip: the server holds is_notice 0 and the switch shows
		// the closed drawable.
		assertTrue(notice().contains("\"is_notice\":0"));
		assertEquals(R.drawable.selector_setting_notic_close,
				shadowOf(settings.findViewById(R.id.tv_setting_notic).getBackground()).getCreatedFromResId());
	}

	@Test
	public void infoRowsOpenTheirPages() {
		SettingAc settings = menu(4, SettingAc.class);
		// rows and pages are parallel: the i-th row must open a WebViewAc whose URL extra ends
		// with the i-th path.
		int[] rows = { R.id.ll_setting_about_us, R.id.ll_setting_how_join, R.id.ll_setting_problem };
		String[] pages = { "about/index", "about/join", "about/qanda" };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent page = AppDriver.next(WebViewAc.class).getIntent();
			assertTrue(page.getStringExtra(WebViewAc.URL).endsWith(pages[i]));
			// Idling between rows lets each opened page settle before the next row is clicked on
			// the settings screen.
			idle();
		}
	}

	@Test
	public void logoutEndsTheSessionAndOpensLogin() throws Exception {
		SettingAc settings = menu(4, SettingAc.class);
		settings.findViewById(R.id.ll_setting_out).performClick();
		// The confirm dialog's title view is reused for the result, so the wait below watches the
		// same view for the success text.
		assertEquals("确定退出登录？", AppDriver.dialogText(R.id.tv_dg_double_title));
		AppDriver.clickInDialog(R.id.tv_dg_blue_confirm);
		AppDriver.runUntil("the logout", () -> "退出成功".equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dg_double_title)).getText().toString()));
		// The session is kept so the server can still be asked about it after the app has cleared
		// its own copy.
		String session = MyApplication.cookies;
		AppDriver.clickInDialog(R.id.tv_dg_blue_singel);
		AppDriver.next(LoginAc.class);
		assertEquals("", MyApplication.cookies);
		MyApplication.cookies = session;
		// With the old cookies restored, the server answers -2 and no data, showing that the
		// session ended on the server and not only in the app.
		assertEquals("{\"status\":-2}", notice());
	}

	@Test
	public void settingsOnAnEndedSessionOpenLogin() throws Exception {
		// Ending the session on the server alone leaves the app holding cookies the server no
		// longer accepts; opening settings must then lead to LoginAc and clear them.
		AppDriver.request("login/logout", "{}");
		menu(4, SettingAc.class);
		AppDriver.next(LoginAc.class);
		assertEquals("", MyApplication.cookies);
	}

	@Test
	public void logoutOnAnEndedSessionOpensLogin() throws Exception {
		SettingAc settings = menu(4, SettingAc.class);
		View loading = settings.findViewById(R.id.rl_ba_loading);
		AppDriver.runUntil("the notice state", () -> loading.getVisibility() == View.GONE);
		// Here the settings screen has already loaded, so the ended session is first met by the
		// logout request itself.
		AppDriver.request("login/logout", "{}");
		settings.findViewById(R.id.ll_setting_out).performClick();
		AppDriver.clickInDialog(R.id.tv_dg_blue_confirm);
		AppDriver.next(LoginAc.class);
		assertEquals("", MyApplication.cookies);
	}

	@Test
	public void pageKeepsOtherSitesOutAndAnswersAlerts() throws Exception {
		WebViewAc page = menu(2, WebViewAc.class);
		WebView web = (WebView) page.findViewById(R.id.wv_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link to another host is expected to leave the app through an ACTION_VIEW intent, while
		// the next link is loaded inside the WebView.
		client.shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/page", browser.getDataString());
		client.shouldOverrideUrlLoading(web, "http://app.housekeeping.example/longerpay/next");
		assertEquals("http://app.housekeeping.example/longerpay/next", shadowOf(web).getLastLoadedUrl());

		boolean[] answered = { false };
		// The JsResult records when it is confirmed or cancelled; a page's script waits on an
		// alert until its result is answered.
		JsResult result = new JsResult(done -> answered[0] = true);
		shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), "已提交", result);
		assertTrue(answered[0]);
	}

	@Test
	public void pageBridgeSetsTheTitle() throws Exception {
		WebViewAc page = menu(2, WebViewAc.class);
		// The page exposes a JavaScript interface named App; setTitle is called by reflection, as
		// the page's script would call it, and the title is awaited because it need not change
		// within the call.
		Object bridge = shadowOf((WebView) page.findViewById(R.id.wv_webview)).getJavascriptInterface("App");
		bridge.getClass().getMethod("setTitle", String.class).invoke(bridge, "收款方式");
		AppDriver.runUntil("the title", () -> "收款方式".equals(text(page, R.id.tv_ba_title)));
	}

	/** The store page's share dialog, from the title bar's popup. */
	private WebViewAc openShare() throws Exception {
		WebViewAc page = menu(0, WebViewAc.class);
		page.findViewById(R.id.ll_ba_right).performClick();
		// The popup is read from WebViewAc's popupWindow field by reflection, with setAccessible
		// lifting the access check.
		Field field = WebViewAc.class.getDeclaredField("popupWindow");
		field.setAccessible(true);
		((PopupWindow) field.get(page)).getContentView().findViewById(R.id.tv_dia_details_other_details).performClick();
		return page;
	}

	@Test
	public void backLeavesThePageOnceTheShareDialogIsClosed() throws Exception {
		WebViewAc page = openShare();
		AppDriver.runUntil("the share dialog", () -> ShadowDialog.getLatestDialog() != null);
		// With the share dialog cancelled and the looper idled, a single back press must finish
		// the page.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void shareSendsTheStoresLink() throws Exception {
		openShare();
		AppDriver.clickInDialog(R.id.rl_dg_share_circel);
		// The request last handed to the WeChat API must target the timeline scene and carry the
		// store's share link.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://share.housekeeping.example/store/index?store_id=31",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}
}
