/*
 * Checks the store's income and review lists, a review's details and sharing that review, all
 * reached from the home screen's figure boxes. The helpers start the backend from the seed, or
 * from a seed with five more incomes and reviews so each list has a second page. They then open a
 * list and wait for a known row count before the tests scroll, click or stop the backend. Sharing
 * is checked on the WeChat request the app builds, on the toast shown for WeChat's answer, and on
 * the intent started for SMS.
 */
package com.torvavia;

import static com.torvavia.AppDriver.idle;
import static com.torvavia.AppDriver.rows;
import static com.torvavia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torvavia.activity.CommentDetailsAc;
import com.torvavia.activity.MainAc;
import com.torvavia.activity.MyIncomeAc;
import com.torvavia.activity.StoreReviewAc;
import com.torvavia.wxapi.WXEntryActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store's incomes and reviews, a review's details, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class IncomeReviewTest {

	@After
	public void shutDown() {
		AppDriver.shutDown();
	}

	/** From the home's good-review box to the first review's details. */
	private static CommentDetailsAc firstReview() throws Exception {
		AppDriver.startBackend(AppDriver.seed());
		MainAc home = AppDriver.home();
		home.findViewById(R.id.ll_head_fg_main_good).performClick();
		StoreReviewAc reviews = AppDriver.next(StoreReviewAc.class);
		ListView list = (ListView) reviews.findViewById(R.id.lv_store_review);
		// Eight rows: the summary at position 0, whose count reads seven, and the seven reviews;
		// position 1 below is the first review.
		AppDriver.runUntil("the reviews", () -> rows(list) == 8);
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("3.6", text(top, R.id.tv_review_score_total));
		assertEquals("共7条评价", text(top, R.id.tv_review_num));
		assertEquals("3", text(top, R.id.tv_review_percent_five_num));
		list.performItemClick(null, 1, 1);
		CommentDetailsAc details = AppDriver.next(CommentDetailsAc.class);
		AppDriver.runUntil("the review", () -> text(details, R.id.tv_comment_details_content).length() > 0);
		return details;
	}

	/** At the home screen, with five more incomes and reviews than the seed: each has a second page. */
	private static MainAc homeWithSecondPages() throws Exception {
		JsonObject seed = AppDriver.seed();
		for (String rows : new String[] { "incomes", "reviews" }) {
			for (int i = 0; i < 5; i++) {
				// deepCopy gives each added row its own object; five more turn the 7 reviews into
				// 12 and the incomes into 13, so a first page of ten leaves more to load.
				seed.getAsJsonArray(rows).add(seed.getAsJsonArray(rows).get(0).deepCopy());
			}
		}
		AppDriver.startBackend(seed);
		return AppDriver.home();
	}

	/** From the home's balance box to the incomes, their first page loaded. */
	private static MyIncomeAc incomes(MainAc home) {
		home.findViewById(R.id.ll_head_fg_main_balance).performClick();
		MyIncomeAc income = AppDriver.next(MyIncomeAc.class);
		ListView list = (ListView) income.findViewById(R.id.lv_my_income);
		// Eleven rows are the summary row and the first page of ten incomes.
		AppDriver.runUntil("the incomes", () -> rows(list) == 11);
		return income;
	}

	@Test
	public void incomesComeWithTheirTotalsPageAfterPage() throws Exception {
		ListView list = (ListView) incomes(homeWithSecondPages()).findViewById(R.id.lv_my_income);
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("1288.50", text(top, R.id.tv_income_balance));
		assertEquals("45.00", text(top, R.id.tv_income_good_review_reward));
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("订单金额：100.00元", text(first, R.id.tv_income_order_price));
		assertEquals("门店：20.00元", text(first, R.id.tv_income_store_earn));
		assertEquals("+25.00", text(first, R.id.tv_income_total_price));
		idle();
		// Selecting position 10, the last row, brings the list's end into view and asks for the
		// next page: the three remaining incomes make 14 rows.
		list.setSelection(10);
		AppDriver.runUntil("the second page", () -> rows(list) == 14);
		// An income row opens CommentDetailsAc, here for review 701.
		list.performItemClick(null, 1, 1);
		Intent details = AppDriver.next(CommentDetailsAc.class).getIntent();
		assertEquals(701, details.getIntExtra("review_id", 0));
	}

	@Test
	public void failedSecondPagesKeepIncomesAndReviewsOpen() throws Exception {
		MainAc home = homeWithSecondPages();
		MyIncomeAc income = incomes(home);
		ListView incomes = (ListView) income.findViewById(R.id.lv_my_income);
		home.findViewById(R.id.ll_head_fg_main_good).performClick();
		StoreReviewAc review = AppDriver.next(StoreReviewAc.class);
		ListView reviews = (ListView) review.findViewById(R.id.lv_store_review);
		AppDriver.runUntil("the reviews", () -> rows(reviews) == 11);
		idle();
		// With the backend stopped, reaching each list's end makes the page request fail.
		AppDriver.stopBackend();
		ListView[] lists = { incomes, reviews };
		for (ListView list : lists) {
			list.setSelection(10);
			// Checking isShowing makes the second pass wait for its own dialog rather than the one
			// clicked away in the first.
			AppDriver.runUntil("the failure", () -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing());
			AppDriver.clickInDialog(R.id.tv_dg_blue_singel);
			// The failed page leaves the eleven rows as they were.
			assertEquals(11, rows(list));
		}
		assertFalse(income.isFinishing());
		assertFalse(review.isFinishing());
	}

	@Test
	public void reviewDetailsShowTheStandInsReview() throws Exception {
		CommentDetailsAc details = firstReview();
		assertEquals("阿姨很细心，打扫得很干净", text(details, R.id.tv_comment_details_content));
		assertEquals("非常满意", text(details, R.id.tv_comment_details_star_discribe));
		assertEquals("王秀英", text(details, R.id.tv_comment_details_name));
		// The currency sign is stripped so that only the amount is compared.
		assertEquals("100.00", text(details, R.id.tv_comment_details_order).replace("￥", ""));
	}

	@Test
	public void weChatShareSendsTheReviewLinkAndTheResultComesBack() throws Exception {
		CommentDetailsAc details = firstReview();
		details.findViewById(R.id.tv_comment_details_share).performClick();
		AppDriver.clickInDialog(R.id.rl_dg_share_friend);
		// WXAPIFactory.lastRequest holds the request the share sent; WXSceneSession is the SDK's
		// chat scene.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/share/review?review_id=701"));

		// WeChat's answer is imitated by starting WXEntryActivity with an error code: first 0 for
		// success, then -2, the SDK's user-cancel code, which the app reports as a failed share.
		Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		answer.putExtra(IWXAPI.EXTRA_ERR_CODE, 0);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		AppDriver.runUntil("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("分享成功", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_my_content));

		answer.putExtra(IWXAPI.EXTRA_ERR_CODE, -2);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		// A toast already exists, so the wait is on its text changing.
		AppDriver.runUntil("the toast", () -> "分享失败".equals(text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_my_content)));
	}

	@Test
	public void smsShareStartsAnSmsWithTheText() throws Exception {
		CommentDetailsAc details = firstReview();
		details.findViewById(R.id.tv_comment_details_share).performClick();
		AppDriver.clickInDialog(R.id.rl_dg_share_sms);
		// The SMS share starts a VIEW intent whose sms_body is the review link, a newline, and
		// then the review's text.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("/share/review?review_id=701\n徐汇天钥桥路门店的服务评价：非常满意"));
	}
}
