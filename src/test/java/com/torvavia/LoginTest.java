/*
 * Checks logging in and the session the app keeps: where it is stored, the error messages for bad
 * accounts, and that an empty password sends nothing. It also covers a restart that goes straight
 * home on the saved session, and the return to LoginAc when the server no longer knows the
 * session. A seeded backend is started before each test and the driver is shut down after it. The
 * session is read both from AppConfig storage and from MyApplication's static fields.
 */
package com.torvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.torvavia.activity.LoginAc;
import com.torvavia.activity.MainAc;
import com.torvavia.bean.UserInfo;
import com.torvavia.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging in, the session that the app keeps, and the way back to login when it ends. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void startBackend() throws Exception {
		AppDriver.startBackend(AppDriver.seed());
	}

	@After
	public void shutDown() {
		AppDriver.shutDown();
	}

	@Test
	public void rightAccountOpensHomeAndKeepsTheSession() {
		MainAc home = AppDriver.home();
		String session = AppConfig.getInstance(home).getStringValue("cookies", "");
		// The session is kept in AppConfig under cookies as 32 characters and is mirrored in
		// MyApplication.cookies.
		assertEquals(32, session.length());
		assertEquals(session, MyApplication.cookies);
		assertEquals("徐汇天钥桥路门店", UserInfo.getUserInfoFromXml(home).store_name);
		// page/total, which needs the session, answered with the store's figures
		assertEquals("1288.5", AppDriver.text(home, R.id.tv_head_fg_main_balance));
	}

	@Test
	public void eachLoginErrorShowsItsMessage() {
		LoginAc login = AppDriver.toLogin();
		String[][] cases = { { "nobody", "123456", "账号不存在" }, { "store01", "wrong", "密码错误，请重新输入" },
				{ "store02", "654321", "账号已停用，请联系客服" } };
		for (String[] c : cases) {
			AppDriver.typeLogin(login, c[0], c[1]);
			assertEquals(c[2], AppDriver.dialogText(R.id.tv_dg_double_title));
			AppDriver.clickInDialog(R.id.tv_dg_blue_singel);
			assertFalse(login.isFinishing());
		}
		// After all three refusals, no activity has been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordSendsNothing() {
		LoginAc login = AppDriver.toLogin();
		AppDriver.typeLogin(login, "store01", "");
		// An empty password leaves the login button disabled, so no loading overlay or dialog
		// follows.
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		AppDriver.runUntil("a moment", () -> true);
		assertEquals(View.GONE, login.findViewById(R.id.rl_ba_loading).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void restartWithSavedSessionGoesStraightHome() throws Exception {
		AppDriver.home();
		AppDriver.shutDown();
		AppDriver.startBackend(AppDriver.seed());
		MyApplication.cookies = "";
		MyApplication.logined = false;
		MyApplication.userInfo = null;
		// Clearing the static session fields and running onCreate again imitates a restart; the
		// session must be read back from storage, which the test expects to outlast
		// AppDriver.shutDown.
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(MyApplication.logined);
		assertEquals("徐汇天钥桥路门店", MyApplication.userInfo.store_name);
		AppDriver.launch();
		AppDriver.next(MainAc.class);
	}

	@Test
	public void endedSessionLeadsBackToLoginAndLoginCarriesOn() throws Exception {
		MainAc home = AppDriver.home();
		// the server forgets its sessions
		AppDriver.stopBackend();
		AppDriver.startBackend(AppDriver.seed());
		home.findViewById(R.id.ll_head_fg_main_good).performClick();
		com.torvavia.activity.StoreReviewAc reviews = AppDriver.next(com.torvavia.activity.StoreReviewAc.class);
		LoginAc login = AppDriver.next(LoginAc.class);
		// The reviews screen opens, its request is refused, and it gives way to LoginAc, finishing
		// itself and clearing the session.
		assertTrue(reviews.isFinishing());
		assertEquals("", MyApplication.cookies);
		AppDriver.typeLogin(login, "store01", "123456");
		AppDriver.next(MainAc.class);
	}
}
