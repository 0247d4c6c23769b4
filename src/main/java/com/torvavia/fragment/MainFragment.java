/*
 * Shows the home screen: an order list whose header holds a banner carousel, account figures and
 * order blocks, plus a footer and a floating bottom bar. Each onResume or pull refresh calls
 * getData, which posts a show-loading message to handler and asks one lazily built
 * PageTotalController for the city's data. The listener then posts end-loading, parses the JSON
 * and fills the views. The header and footer are built on the first response that carries data, so
 * headView and footView stay null until then. Banners load from the first response with a
 * non-empty banner list; later responses skip them.
 */
package com.torvavia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.activity.LoginAc;
import com.torvavia.activity.MainAc;
import com.torvavia.activity.MyIncomeAc;
import com.torvavia.activity.MyOrderAc;
import com.torvavia.activity.OrderDetailsAc;
import com.torvavia.activity.OrderGetListAc;
import com.torvavia.activity.StoreReviewAc;
import com.torvavia.adapter.ImagePagerAdapter;
import com.torvavia.adapter.OrderWaitAdapter;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.data.PageTotalController;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页面
 * @filename MainFragment.java
 */
public class MainFragment extends BaseFragment {
	@InjectAll
	Views v;
	/**
	 * The order list; the header added in initHead takes position 0, so every order row sits one
	 * position later than its index in data_list.
	 */
	@InjectView(down = true, pull = false)
	ListView lv_fg_main;
	private MainAc mainAc;

	/**
	 * Parallel lists: index i of the image, link and title lists describes the same banner, and
	 * all three go together to ImagePagerAdapter.
	 */
	private ArrayList<String> imageUrlArray = new ArrayList<String>();
	private ArrayList<String> linkUrlArray = new ArrayList<String>();
	private ArrayList<String> titleArray = new ArrayList<String>();
	/**
	 * onPageSelected reduces the page modulo the banner count, e.g. with 3 banners page 1000 gives
	 * dot 1 and page 1002 gives dot 0.
	 */
	private static final int ADVERT_START = 1000;// 广告开始的位置，默认设置为1000；
	/**
	 * Used both as the auto-scroll interval and as the restart delay in onResume, in milliseconds
	 * as AutoScrollViewPager takes them.
	 */
	private static final int ADVETT_DIVIDER = 3000;
	/**
	 * Banner count; 0 means none loaded yet, which lets the next response load them and makes
	 * getData receive FLAG_ENDLOADING instead of FLAG_SHOWLOADING.
	 */
	private int advert_num = 0;
	/**
	 * Replaced wholesale by the server's order list on each response, not appended to; the item
	 * click listener reads this field to map positions to orders.
	 */
	private ArrayList<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();
	private OrderWaitAdapter adapter;
	/**
	 * Created on the first getData and reused for every later request.
	 */
	private PageTotalController controller;
	/**
	 * Message codes for handler, also passed as the second argument to the controller's getData.
	 */
	public static final int FLAG_SHOWLOADING = 0;
	public static final int FLAG_ENDLOADING = 1;

	/**
	 * Set by showLoadingView and cleared by endLoadingView; static, so shared by every instance of
	 * this fragment.
	 */
	public static boolean isAnimationShow = false;// 判断是否有加载动画
	public static boolean isAnimationBackgroundTransparent = false;// 判断加载动画的背景是否是透明的

	class Views {
		// title栏
		ImageView iv_fg_main_menu;
		LinearLayout ll_fg_main_menu;
		TextView tv_fg_main_num;
		// 底部通知栏
		RelativeLayout rl_fg_main_bottom;
		TextView tv_fg_main_get_alone;

		// 加载动画
		RelativeLayout rl_ba_loading;
		ImageView iv_ba_loading;
	}

	/**
	 * Views inside the list header; the instance exists only after initHead has run.
	 */
	class HeadView {
		RelativeLayout rl_head_fg_main_advert;
		AutoScrollViewPager vp_head_fg_main;
		LinearLayout ll_head_fg_main_page;

		TextView tv_head_fg_main_balance;
		TextView tv_head_fg_main_soon;
		TextView tv_head_fg_main_good;

		LinearLayout ll_head_fg_main_balance;
		LinearLayout ll_head_fg_main_soon;
		LinearLayout ll_head_fg_main_good;

		LinearLayout ll_head_fg_main_wait;
		TextView tv_head_fg_main_wait;

		LinearLayout ll_head_fg_main_no;
		TextView tv_head_fg_main_no;
	}

	private HeadView headView;

	/**
	 * Views inside the list footer; the footer layout reuses the bottom-bar ids, so these are
	 * separate widgets from the same-named ones in Views.
	 */
	class footView {
		RelativeLayout rl_fg_main_bottom;
		TextView tv_fg_main_get_alone;
	}

	private footView footView;

	@Override
	public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fg_main, container, false);
	}

	@Override
	public void initView() {
		// The cast means this fragment needs MainAc as its host; showLeft, onWrongData and
		// onWrongNet are called on it.
		mainAc = (MainAc) mActivity;
		initUI();
	}

	@InjectMethod(@InjectListener(listeners = { OnClick.class }, ids = {
			R.id.ll_fg_main_menu, R.id.rl_fg_main_bottom,
			R.id.tv_fg_main_get_alone }))
	private void clicks(View view) {
		switch (view.getId()) {
		// title栏点击事件
		case R.id.ll_fg_main_menu:
			mainAc.showLeft();
			break;
		// 底部已经抢单
		case R.id.tv_fg_main_get_alone:
		// Both the bottom bar and its text open OrderGetListAc.
		case R.id.rl_fg_main_bottom:
			OrderGetListAc.goToPage(mainAc);
			break;

		default:
			break;

		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Reloads each time the page returns; the argument is FLAG_SHOWLOADING (0) once banners
		// exist and FLAG_ENDLOADING (1) before, while the loading view is shown either way because
		// getData always posts FLAG_SHOWLOADING.
		getData(advert_num > 0 ? FLAG_SHOWLOADING : FLAG_ENDLOADING);
		if (headView != null) {
			// headView stays null until the first data arrives. Until then there is no pager to
			// resume.
			headView.vp_head_fg_main.startAutoScroll(ADVETT_DIVIDER);
		}
		// Calls footerUnable and headerEnable, the same pair clearRefreshView ends with.
		PullToRefreshManager.getInstance().footerUnable();
		PullToRefreshManager.getInstance().headerEnable();
		if (Constants.open) {
			MobclickAgent.onPageStart("首页");
		}
	}

	@Override
	public void onPause() {
		// Stops the banner before super.onPause; headView is null until the first data arrives,
		// hence the check.
		if (headView != null) {
			headView.vp_head_fg_main.stopAutoScroll();
		}
		super.onPause();
		if (Constants.open) {
			MobclickAgent.onPageEnd("首页");
		}
	};

	private void initUI() {
		ViewGroup.LayoutParams layoutParams = v.iv_fg_main_menu
				.getLayoutParams();
		// Scales the menu icon from a 750-wide design: on a 1080 px screen the width is
		// (int)(34*1080/750)=48 and the height (int)(48*27/34)=38, keeping the 34:27 ratio.
		layoutParams.width = (int) (34.0 * MyApplication.screenWidth / 750);
		layoutParams.height = (int) (layoutParams.width * 27.0 / 34);
	}

	private void initListView() {
		// Builds a new adapter around the current data_list each time, which is once per response
		// with an order list; the click listener reads the field, so it follows the latest list.
		adapter = new OrderWaitAdapter(mainAc, data_list);
		lv_fg_main.setAdapter(adapter);
		lv_fg_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MyLogger.e("onItemClick arg2=" + arg2 + " data_list.size()="
						+ data_list.size());
				// 列表第一行是头部，点击头部或底部时不跳转
				if (data_list.size() > 0 && arg2 - 1 >= 0
						&& arg2 - 1 < data_list.size()) {
					// Order i sits at position i+1; with 3 orders, positions 1 to 3 map to indices
					// 0 to 2, and position 4, the footer, fails the size check.
					HashMap<String, Object> item = data_list.get(arg2 - 1);
					// A worktype_id equal to WORK_TYPE_FAST opens the details page in TYPE_FAST
					// mode and any other type uses TYPE_OTHER; both pass order_id parsed as an
					// integer.
					if (String.valueOf(Constants.WORK_TYPE_FAST).equals(
							Tools.formatString(item.get("worktype_id")))) {
						OrderDetailsAc.goToPage(mActivity,
								OrderDetailsAc.TYPE_FAST, Integer
										.valueOf(Tools.formatString(item
												.get("order_id"))));
					} else {
						OrderDetailsAc.goToPage(mActivity,
								OrderDetailsAc.TYPE_OTHER, Integer
										.valueOf(Tools.formatString(item
												.get("order_id"))));
					}
				}
			}
		});
	}

	@InjectPullRefresh
	private void onRefresh(int constant) {
		// Constant 1 only ends the refresh indicators; constant 2 makes the loading overlay
		// transparent and reloads, choosing the argument the same way as onResume.
		switch (constant) {
		case 1:
			clearRefreshView();
			break;
		case 2:
			setLoadingAnimTransparent();
			getData(advert_num > 0 ? FLAG_SHOWLOADING : FLAG_ENDLOADING);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends both refresh indicators, then calls footerUnable and headerEnable; runs after every
	 * response, success or failure, and from onRefresh.
	 */
	public void clearRefreshView() {
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		PullToRefreshManager.getInstance().footerUnable();
		PullToRefreshManager.getInstance().headerEnable();
	}

	@SuppressLint("InflateParams")
	private void initHead() {
		// Inflated with a null parent, hence the lint suppression; adding it first makes it list
		// position 0.
		View view = mInflater.inflate(R.layout.head_fg_main, null);
		lv_fg_main.addHeaderView(view);
		headView = new HeadView();

		headView.rl_head_fg_main_advert = (RelativeLayout) view
				.findViewById(R.id.rl_head_fg_main_advert);
		headView.vp_head_fg_main = (AutoScrollViewPager) view
				.findViewById(R.id.vp_head_fg_main);
		headView.ll_head_fg_main_page = (LinearLayout) view
				.findViewById(R.id.ll_head_fg_main_page);

		headView.tv_head_fg_main_balance = (TextView) view
				.findViewById(R.id.tv_head_fg_main_balance);
		headView.tv_head_fg_main_soon = (TextView) view
				.findViewById(R.id.tv_head_fg_main_soon);
		headView.tv_head_fg_main_good = (TextView) view
				.findViewById(R.id.tv_head_fg_main_good);

		headView.ll_head_fg_main_balance = (LinearLayout) view
				.findViewById(R.id.ll_head_fg_main_balance);
		headView.ll_head_fg_main_soon = (LinearLayout) view
				.findViewById(R.id.ll_head_fg_main_soon);
		headView.ll_head_fg_main_good = (LinearLayout) view
				.findViewById(R.id.ll_head_fg_main_good);

		headView.ll_head_fg_main_wait = (LinearLayout) view
				.findViewById(R.id.ll_head_fg_main_wait);
		headView.tv_head_fg_main_wait = (TextView) view
				.findViewById(R.id.tv_head_fg_main_wait);
		headView.ll_head_fg_main_no = (LinearLayout) view
				.findViewById(R.id.ll_head_fg_main_no);
		headView.tv_head_fg_main_no = (TextView) view
				.findViewById(R.id.tv_head_fg_main_no);

		// Sizes from a 750-wide design: on a 1080 px screen the wait text is 64 by 71 (45:50) and
		// the no-orders text is 187 square.
		ViewGroup.LayoutParams layoutParams = headView.tv_head_fg_main_wait
				.getLayoutParams();
		layoutParams.width = (int) (45.0 * MyApplication.screenWidth / 750);
		layoutParams.height = (int) (layoutParams.width * 50.0 / 45);

		layoutParams = headView.tv_head_fg_main_no.getLayoutParams();
		layoutParams.width = (int) (130.0 * MyApplication.screenWidth / 750);
		layoutParams.height = layoutParams.width;

		// The balance and incoming blocks both open MyIncomeAc, the rating block opens
		// StoreReviewAc and the wait block opens MyOrderAc.
		headView.ll_head_fg_main_balance.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 账户余额点击事件
						MyIncomeAc.goToPage(mActivity);
					}
				});
		headView.ll_head_fg_main_soon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 即将入账点击事件
						MyIncomeAc.goToPage(mActivity);
					}
				});
		headView.ll_head_fg_main_good.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 好评数点击事件
						StoreReviewAc.goToPage(mActivity);
					}
				});
		headView.ll_head_fg_main_wait.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 服务中点击事件
						MyOrderAc.goToPage(mActivity);
					}
				});
	}

	@SuppressLint("InflateParams")
	private void initFoot() {
		// Inflated with a null parent and added as the list's footer, so it follows the last order
		// row.
		View view = mInflater.inflate(R.layout.foot_fg_main, null);
		lv_fg_main.addFooterView(view);
		footView = new footView();

		footView.rl_fg_main_bottom = (RelativeLayout) view
				.findViewById(R.id.rl_fg_main_bottom);
		footView.tv_fg_main_get_alone = (TextView) view
				.findViewById(R.id.tv_fg_main_get_alone);
	}

	/**
	 * 设置加载动画背景为透明
	 */
	public void setLoadingAnimTransparent() {
		// The transparent background and the flag last until endLoadingView restores bg_white and
		// clears the flag, so a pull refresh shows the spinner over the list.
		isAnimationBackgroundTransparent = true;
		v.rl_ba_loading.setBackgroundColor(mResources
				.getColor(R.color.transparent));
	}

	private AnimationDrawable animationDrawable;

	/**
	 * 开始加载动画
	 */
	private void showLoadingView(Context content) {
		// The image is set and sized only when animationDrawable is null, and endLoadingView nulls
		// it, so each show after an end rebuilds it; the size is 80/720 of the screen width, 120
		// px square on a 1080 px screen.
		if (animationDrawable == null) {
			v.iv_ba_loading
					.setImageResource(R.anim.anim_loading_new);
			animationDrawable = (AnimationDrawable) v.iv_ba_loading
					.getDrawable();

			ViewGroup.LayoutParams layoutParams = v.iv_ba_loading
					.getLayoutParams();
			layoutParams.width = (int) (80.0 * MyApplication.screenWidth / 720);
			layoutParams.height = layoutParams.width;
		}
		// Not one-shot, so the frames loop until endLoadingView stops them.
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		isAnimationShow = true;
		v.rl_ba_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * 停止加载动画
	 */
	private void endLoadingView() {
		// Stops and drops the drawable so the next showLoadingView reloads it from the resource.
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
		isAnimationShow = false;
		v.rl_ba_loading.setVisibility(View.GONE);
		// Puts back the opaque background that setLoadingAnimTransparent may have replaced.
		v.rl_ba_loading.setBackgroundColor(mResources
				.getColor(R.color.bg_white));
		isAnimationBackgroundTransparent = false;
	}

	private void initViewPage() {
		// The adapter gets the three banner lists as they stand, with infinite looping switched on
		// before it is attached.
		headView.vp_head_fg_main
				.setAdapter(new ImagePagerAdapter(mActivity, imageUrlArray,
						linkUrlArray, titleArray).setInfiniteLoop(true));
		headView.vp_head_fg_main.setInterval(ADVETT_DIVIDER);
		headView.vp_head_fg_main.startAutoScroll();
		// Starts in the middle of the page range; the listener is attached after this call, so the
		// dots are first drawn on the next page change.
		headView.vp_head_fg_main.setCurrentItem(ADVERT_START);
		headView.vp_head_fg_main
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// Turns the virtual page into a banner index; imageUrlArray is non-empty
						// here because initViewPage runs only after banners were found.
						changeGoodDotPage(arg0 % imageUrlArray.size());
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	private void changeGoodDotPage(int page) {
		// Rebuilds every dot on each change: one ImageView per banner with a 12 px right margin,
		// and only the one at page uses the highlighted image.
		headView.ll_head_fg_main_page.removeAllViews();
		LinearLayout Lay = new LinearLayout(mActivity);
		Lay.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < advert_num; i++) {
			ImageView dotImg = new ImageView(mActivity);
			LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageLayout.setMargins(0, 0, 12, 0);
			dotImg.setLayoutParams(imageLayout);
			dotImg.setAdjustViewBounds(true);
			dotImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (page == i) {
				dotImg.setImageResource(R.drawable.icon_main_banner_on);
			} else {
				dotImg.setImageResource(R.drawable.icon_main_banner);
			}
			Lay.addView(dotImg);
		}
		Lay.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		headView.ll_head_fg_main_page.addView(Lay,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void getData(int is_first_refresh) {
		// One controller per fragment, created on first use with the listener built below.
		if (controller == null) {
			controller = new PageTotalController(
					mainAc,
					buildOnGetDataListener());
		}
		// Posted before the request so the overlay appears; the listener later posts
		// FLAG_ENDLOADING.
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		// Reads city_id from MyApplication.userInfo, so userInfo must be set before any load.
		controller
				.getData(MyApplication.userInfo.city_id, is_first_refresh);
	}

	private OnDataGetListener buildOnGetDataListener() {
		return new OnDataGetListener() {
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				// Stops the overlay and refresh indicators before parsing, so they end even when
				// the data is rejected.
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				clearRefreshView();
				final String returnString = entity.getContentAsString();
				MyLogger.e(mainAc.getLocalClassName(), " returnString="
						+ returnString);
				HashMap<String, Object> hashMap = JsonUtil
						.parseJsonFinal(returnString);
				if (hashMap != null && hashMap.containsKey("status")) {
					// Status 0 fills the page, -2 logs the user out, and any other value reports
					// wrong data through MainAc.
					int resultFlag = Integer.valueOf(Tools.formatString(hashMap
							.get("status")));
					switch (resultFlag) {
					case 0:
						// 获取数据成功
						if (hashMap.containsKey("data")) {
							HashMap<String, Object> data = (HashMap<String, Object>) hashMap
									.get("data");
							if (data != null && data.size() > 0) {
								// The header and footer must exist before initViewPage and the
								// account and order blocks below, because those blocks write
								// into headView and footView. They are added to the list only
								// once, with or without banners.
								if (headView == null) {
									initHead();
									initFoot();
								}
								// Banners are only processed while advert_num is still 0.
								if (data.containsKey("banner")
										&& advert_num == 0) {
									ArrayList<HashMap<String, Object>> tempArray = (ArrayList<HashMap<String, Object>>) data
											.get("banner");
									advert_num = tempArray.size();
									if (tempArray != null && advert_num > 0) {

										// The image and link lists are cleared before refilling,
										// while titleArray is only appended to.
										imageUrlArray.clear();
										linkUrlArray.clear();

										for (int i = 0; i < advert_num; i++) {
											imageUrlArray
													.add(Tools
															.formatString(tempArray
																	.get(i)
																	.get("img")));
											linkUrlArray
													.add(Tools
															.formatString(tempArray
																	.get(i)
																	.get("url")));
											titleArray
													.add(Tools
															.formatString(tempArray
																	.get(i)
																	.get("title")));
										}
										initViewPage();
									}
								}

								// All four service-time keys must be present or none is saved;
								// each is parsed as an integer and stored in AppConfig under the
								// same key name.
								if (data.containsKey("service_time")) {
									HashMap<String, Object> service_time = (HashMap<String, Object>) data
											.get("service_time");
									if (service_time != null
											&& service_time
													.containsKey("begin_hour")
											&& service_time
													.containsKey("end_hour")
											&& service_time
													.containsKey("begin_minute")
											&& service_time
													.containsKey("end_minute")) {
										int begin_hour = Integer
												.valueOf(Tools
														.formatString(service_time
																.get("begin_hour")));
										int end_hour = Integer
												.valueOf(Tools
														.formatString(service_time
																.get("end_hour")));
										int begin_minute = Integer
												.valueOf(Tools
														.formatString(service_time
																.get("begin_minute")));
										int end_minute = Integer
												.valueOf(Tools
														.formatString(service_time
																.get("end_minute")));
										AppConfig
												.getInstance(mActivity)
												.putIntegerValue("begin_hour",
														begin_hour);
										AppConfig
												.getInstance(mActivity)
												.putIntegerValue("end_hour",
														end_hour);
										AppConfig
												.getInstance(mActivity)
												.putIntegerValue(
														"begin_minute",
														begin_minute);
										AppConfig
												.getInstance(mActivity)
												.putIntegerValue("end_minute",
														end_minute);
									}
								}

								// The order section is handled only inside this branch, so a
								// response without account reports wrong data and leaves the list
								// untouched, while an account lacking one of its three keys skips
								// the figures but still processes orders.
								if (data.containsKey("account")) {
									HashMap<String, Object> accountHashMap = (HashMap<String, Object>) data
											.get("account");
									if (accountHashMap != null
											&& accountHashMap
													.containsKey("incoming")
											&& accountHashMap
													.containsKey("balance")
											&& accountHashMap
													.containsKey("praise")) {

										MyApplication.userInfo.balance = Float
												.parseFloat(Tools
														.formatString(accountHashMap
																.get("balance")));
										MyApplication.userInfo.incoming = Float
												.parseFloat(Tools
														.formatString(accountHashMap
																.get("incoming")));
										MyApplication.userInfo.praise = Integer
												.parseInt(Tools
														.formatString(accountHashMap
																.get("praise")));
										if (headView != null) {
											headView.tv_head_fg_main_balance
													.setText(String
															.valueOf(MyApplication.userInfo.balance));
											headView.tv_head_fg_main_soon
													.setText(String
															.valueOf(MyApplication.userInfo.incoming));
											headView.tv_head_fg_main_good
													.setText(String
															.valueOf(MyApplication.userInfo.praise));
										}
									}

									if (data.containsKey("order")) {
										// The field takes the server's list; both branches below
										// rebuild the adapter and differ only in showing or hiding
										// the no-orders block.
										data_list = (ArrayList<HashMap<String, Object>>) data
												.get("order");

										if (data_list != null
												&& data_list.size() > 0) {
											initListView();
											headView.ll_head_fg_main_no
													.setVisibility(View.GONE);
										} else {
											initListView();
											headView.ll_head_fg_main_no
													.setVisibility(View.VISIBLE);
										}

										// A non-zero count shows the top bar with the number and
										// sets the footer bar INVISIBLE, which keeps its space in
										// the list; zero hides the top bar, shows its text, and
										// makes the footer bar GONE with its text INVISIBLE.
										if (data.containsKey("ordering_count")) {
											int ordering_count = Integer
													.valueOf(Tools
															.formatString(data
																	.get("ordering_count")));
											if (ordering_count != 0) {
												v.rl_fg_main_bottom
														.setVisibility(View.VISIBLE);
												v.tv_fg_main_num
														.setText(Tools
																.formatString(data
																		.get("ordering_count")));
												v.tv_fg_main_get_alone
														.setVisibility(View.GONE);

												footView.tv_fg_main_get_alone
														.setVisibility(View.GONE);
												footView.rl_fg_main_bottom
														.setVisibility(View.INVISIBLE);
											} else {
												v.rl_fg_main_bottom
														.setVisibility(View.GONE);
												v.tv_fg_main_get_alone
														.setVisibility(View.VISIBLE);

												footView.tv_fg_main_get_alone
														.setVisibility(View.INVISIBLE);
												footView.rl_fg_main_bottom
														.setVisibility(View.GONE);
											}
										} else {
											MyLogger.e("There is something wrong in MainFragment-buildOnGetDataListener-ORDERING_COUNT_else");
											mainAc.onWrongData();
										}
									} else {
										MyLogger.e("There is something wrong in MainFragment-buildOnGetDataListener-order_else");
										mainAc.onWrongData();
									}
								} else {
									MyLogger.e("There is something wrong in MainFragment-buildOnGetDataListener-account_else");
									mainAc.onWrongData();
								}

							} else {
								MyLogger.e("There is something wrong in MainFragment-buildOnGetDataListener-data.size");
								mainAc.onWrongData();
							}
						} else {
							MyLogger.e("There is something wrong in MainFragment-buildOnGetDataListener-data");
							mainAc.onWrongData();
						}
						break;
					// Clears the login state in memory and in AppConfig, finishes every activity
					// and opens the login page from the application instance.
					case -2:

						// 回到登录页面
						MyApplication.logined = false;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mActivity).putStringValue(
								"cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(MyApplication.instance);
						break;
					default:
						MyLogger.e("There is something wrong in MainFragment-buildOnGetDataListener-else");
						mainAc.onWrongData();
						break;
					}
				} else {
					MyLogger.e("There is something wrong in MainFragment-buildOnGetDataListener-status");
					mainAc.onWrongData();
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				// Same cleanup as on success, with MainAc told of a network failure instead of
				// wrong data.
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				mainAc.onWrongNet();
				clearRefreshView();
			}
		};
	}

	/**
	 * 使用handler控制 包含 显示和停止加载动画
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both cases do nothing once MainAc's window is finished, so no views are touched
			// after it closes; FLAG_ENDLOADING also removes any FLAG_SHOWLOADING still queued, so
			// a stale show cannot reopen the spinner.
			switch (msg.what) {

			case FLAG_SHOWLOADING:
				if (!mainAc.isWindowFinished) {
					showLoadingView(mainAc);
					removeMessages(FLAG_SHOWLOADING);
				}
				break;

			case FLAG_ENDLOADING:
				if (!mainAc.isWindowFinished) {
					endLoadingView();
					removeMessages(FLAG_SHOWLOADING);
				}
				break;
			}
		};
	};

}
