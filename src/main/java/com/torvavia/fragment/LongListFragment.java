/*
 * Shows a paged list of long-term-category orders inside MyOrderAc. initView sets up the adapter
 * and row clicks, then initData requests the current page through OrderListController.
 * Pull-refresh calls getNextData to increment the page or getData to reset it to 1. The callback
 * appends or replaces rows, toggles the empty view, rolls the page back on error and logs out on
 * status -2. The flags isRequest and canClickView are changed through listLongHandler messages.
 * newInstance hands out one shared instance until onDestroy clears it.
 */
package com.torvavia.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.torvavia.activity.MyOrderAc;
import com.torvavia.activity.OrderDetailsAc;
import com.torvavia.adapter.OrderListAdapter;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.data.OrderListController;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class LongListFragment extends BaseFragment {
	/**
	 * Filled by injection in BaseFragment.onCreateView; onRefresh receives the refresh events for
	 * this list.
	 */
	@InjectView(down = true, pull = true)
	ListView lv_fg_temp_long;
	@InjectAll
	Views v;

	/**
	 * Message codes handled by listLongHandler.
	 */
	private final static int CANREQUEST = 5;
	private final static int OPENLISTVIEW = 4;
	private final static int LOCKLISTVIEW = 3;

	/**
	 * Starts at -1 until initView sets it to 1; initData also maps -1 to 1. A failed next-page
	 * request decrements it, so the next pull asks for the same page again.
	 */
	private int page = -1;
	/**
	 * Set in initData and cleared only by a CANREQUEST message, which arrives 800 ms after either
	 * callback; while true, click() does nothing.
	 */
	private boolean isRequest = false;
	private MyOrderAc mMyOrderAc;

	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();// 用于适配器的数组

	/**
	 * False from a LOCKLISTVIEW message until the next OPENLISTVIEW.
	 */
	private boolean canClickView = true;

	private OrderListAdapter tempAllAdapter;

	@Override
	public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fg_long_list, container, false);
	}

	@Override
	public void initView() {
		page = 1;
		mMyOrderAc = (MyOrderAc) getActivity();

		ViewGroup.LayoutParams params = v.iv_temp_long_none.getLayoutParams();
		// Square icon scaled to screen width, e.g. 1080 px wide gives 1080 * 130 / 750 = 187.2,
		// truncated to 187.
		params.width = (int) (MyApplication.screenWidth *  130.0 / 750.0);
		params.height = params.width;

		// The adapter holds this same list, so it is cleared rather than replaced; initView runs
		// again on every onActivityCreated.
		adapterData.clear();
		tempAllAdapter = new OrderListAdapter(adapterData, mActivity,
				listLongHandler);
		lv_fg_temp_long.setAdapter(tempAllAdapter);
		lv_fg_temp_long.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list locks at once and unlocks 300 ms later, so rapid taps cannot open
				// several detail pages.
				listLongHandler.sendEmptyMessage(LOCKLISTVIEW);
				HashMap<String, Object> temp = adapterData.get(position);
				listLongHandler.sendEmptyMessageDelayed(OPENLISTVIEW, 300);
				// Rows keep order_id as a String, parsed here to an int.
				int order_id = Integer.parseInt((String) temp.get("order_id"));
				OrderDetailsAc.goToPage(mActivity,OrderDetailsAc.TYPE_OTHER, order_id);
			}
		});

		showViewAccordData();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (Constants.open) {
			MobclickAgent.onPageStart("长期工种订单列表");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(Constants.open){
			MobclickAgent.onPageEnd("长期工种订单列表");
		}
	}

	@InjectMethod(@InjectListener(ids = R.id.rl_temp_long_loading, listeners = OnClick.class))
	private void click(View v) {
		// Ignored while a request is running or the list is locked.
		if (!isRequest && canClickView) {
			adapterData.clear();
			page = 1;
			initData();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment becomes visible again it reloads from the first page.
		if (!hidden) {

			getData();
		}
		super.onHiddenChanged(hidden);
	}

	class Views {
		RelativeLayout rl_fg_temp_long_none;
		ImageView iv_temp_long_none;
		TextView tv_temp_long_none;
		ImageView iv_temp_long_loading;
		RelativeLayout rl_temp_long_loading;
	}

	// ----------------------------------------请求数据----------------------------------------

	private void initData() {
		if (page == -1) {
			page = 1;
		}
		// A short earlier page may have disabled footer loading, so a first-page request
		// re-enables it.
		if (page == 1) {
			PullToRefreshManager.getInstance().footerEnable();
		}
		// FLAG_SHOWLOADING and FLAG_ENDLOADING to the activity's handler bracket the request; every
		// callback path sends FLAG_ENDLOADING.
		mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_SHOWLOADING);
		isRequest = true;

		OrderListController listController = new OrderListController(mActivity,
				tempAllDataGetListener());
		listController
				.getData(page, MyOrderAc.CATEGORY_ID_LONG, 0, "");
	}

	/**
	 * 列表数据请求的回调
	 */
	private OnDataGetListener tempAllDataGetListener() {

		return new OnDataGetListener() {

			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {

				mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_ENDLOADING);
				listLongHandler.sendEmptyMessage(OPENLISTVIEW);
				Message msg = Message.obtain();
				msg.what = CANREQUEST;
				// isRequest stays true 800 ms past the response, blocking an immediate repeat tap
				// on the loading view.
				listLongHandler.sendMessageDelayed(msg, 800);
				clearRefreshView();

				String returnString = entity.getContentAsString();
				MyLogger.e("categoryListListener", " returnString="
						+ returnString);
				HashMap<String, Object> hashMap = JsonUtil
						.parseJsonFinal(returnString);

				// Success is a status of the string "0".
				if (hashMap != null && hashMap.containsKey("status")
						&& "0".equals(hashMap.get("status"))) {
					if (hashMap.containsKey("data")) {
						HashMap<String, Object> returnHashMap = (HashMap<String, Object>) hashMap
								.get("data");

						if (returnHashMap != null
								&& returnHashMap.containsKey("order")) {
							ArrayList<HashMap<String, Object>> returnArray = (ArrayList<HashMap<String, Object>>) returnHashMap.get("order");
							if (returnArray != null && returnArray.size() > 0) {

								// A page shorter than Constants.CONUNT is taken as the last one,
								// so footer loading is switched off.
								if (returnArray.size() < Constants.CONUNT) {
									PullToRefreshManager.getInstance().footerUnable();
								}

								// Page 1 replaces the rows; later pages append to them.
								if (page == 1) {
									adapterData.clear();
								}

								for (HashMap<String, Object> temp : returnArray) {
									adapterData.add(temp);
								}
								showViewAccordData();
								tempAllAdapter.notifyDataSetChanged(
										adapterData);
							} else {

								// An empty first page shows the empty view; an empty later page
								// only stops footer loading and keeps the page number.
								if (page == 1) {
									adapterData.clear();
									showViewAccordData();
								} else {
									PullToRefreshManager.getInstance().footerUnable();
								}
							}
						} else {

							// Missing order data counts as a failure: the page is rolled back and
							// an error dialog shown.
							if (page > 1) {
								page--;
							}
							showAlertDialogSingle(mResources.getString(R.string.data_wrong),"","确定");
						}
					}
				} else {
					if (page > 1) {
						page--;
					}
					// Status -2 clears the saved-password flag, login state and cookies, finishes
					// every activity and opens the login page.
					if (hashMap != null && hashMap.containsKey("status")&& "-2".equals(hashMap.get("status"))) {
						AppConfig.getInstance(mActivity).putBoolleanValue("remenber_pass", false);
						MyApplication.logined = false;

						MyApplication.user_photo = null;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mActivity).putStringValue("cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(mActivity);
					} else {
						showAlertDialogSingle(mResources.getString(R.string.data_wrong),"","确定");
					}
				}

			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				// Same cleanup as the success path, plus a page rollback and a network-error
				// dialog.
				clearRefreshView();

				if (page > 1) {
					page--;
				}
				showAlertDialogSingle(
						mResources.getString(R.string.http_fail),"","确定");
				Message msg = Message.obtain();
				msg.what = CANREQUEST;
				listLongHandler.sendMessageDelayed(msg, 800);
				mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_ENDLOADING);
				listLongHandler.sendEmptyMessage(OPENLISTVIEW);

			}
		};
	}

	/**
	 * 根据数据，显示对应的view
	 */
	private void showViewAccordData() {
		// Shows the list when it has rows, otherwise the empty-state views.
		if (adapterData != null && adapterData.size() > 0) {
			tempAllAdapter.notifyDataSetChanged(adapterData);
			v.rl_fg_temp_long_none.setVisibility(View.GONE);
			v.iv_temp_long_none.setVisibility(View.GONE);
			v.tv_temp_long_none.setVisibility(View.GONE);

			lv_fg_temp_long.setVisibility(View.VISIBLE);
		} else {
			v.rl_fg_temp_long_none.setVisibility(View.VISIBLE);
			v.iv_temp_long_none.setVisibility(View.VISIBLE);
			v.tv_temp_long_none.setVisibility(View.VISIBLE);
			lv_fg_temp_long.setVisibility(View.GONE);
		}
	}

	/**
	 * All three lock and request flags change only in this handler, so they are never updated
	 * outside message handling.
	 */
	public Handler listLongHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case LOCKLISTVIEW:

				lv_fg_temp_long.setEnabled(false);
				lv_fg_temp_long.setClickable(false);
				canClickView = false;
				break;

			case OPENLISTVIEW:
				lv_fg_temp_long.setEnabled(true);
				lv_fg_temp_long.setClickable(true);
				canClickView = true;
				// Drops any LOCKLISTVIEW still queued so it cannot re-lock the list after this
				// unlock.
				listLongHandler.removeMessages(LOCKLISTVIEW);
				break;
			case CANREQUEST:
				isRequest = false;
				break;
			default:
				break;
			}
		};
	};

	@InjectPullRefresh
	private void onRefresh(int type) {
		// Type 1 loads the next page and type 2 reloads the first; other values are ignored.
		switch (type) {
		case 1:
			getNextData();
			break;

		case 2:
			getData();
			break;

		}
	}

	/**
	 * 获取下一页数据
	 */
	public void getNextData() {

		// The page is incremented before the request; the callbacks decrement it again if the
		// request fails.
		listLongHandler.sendEmptyMessage(LOCKLISTVIEW);
		page += 1;

		initData();
	}

	/**
	 * 重新获取第一页数据
	 */
	public void getData() {

		listLongHandler.sendEmptyMessage(LOCKLISTVIEW);
		page = 1;

		initData();
		PullToRefreshManager.getInstance().footerEnable();

	}

	/**
	 * 清除刷新
	 */
	public void clearRefreshView() {
		// Both header and footer are completed because the callback does not track which one
		// started the request.
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
	}

	// -------------------单独一个按钮的对话框-------------------
	public void showAlertDialogSingle(final String title, final String content,
			final String textContent) {
		final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The back key cannot dismiss it; only the button closes it.
		dialog.setCancelable(false);
		View contentView = mInflater.inflate(R.layout.dg_gray, null);

		TextView tv_title = (TextView) contentView
				.findViewById(R.id.tv_dg_double_title);
		TextView tv_content = (TextView) contentView
				.findViewById(R.id.tv_dg_double_content);

		View v_dg_blue_divider_20 = contentView
				.findViewById(R.id.v_dg_blue_divider_20);

		// With no title but a content text, the content is shown in the title view at 16sp and the
		// content view is hidden.
		if (Tools.isNull(title) && !Tools.isNull(content)) {
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			tv_title.setText(content);

		} else {
			tv_title.setText(title);
		}
		// Content text goes into its own view only when a title also exists; otherwise it was
		// already placed in the title.
		if (Tools.isNull(content)) {
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);

		} else if (!Tools.isNull(title)) {
			tv_content.setText(content);

		}

		TextView tv_dg_blue_singel = (TextView) contentView
				.findViewById(R.id.tv_dg_blue_singel);
		tv_dg_blue_singel.setText(textContent);

		tv_dg_blue_singel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * Shared instance handed out by newInstance.
	 */
	static LongListFragment longListFrag;

	@Override
	public void onDestroy() {
		// The next newInstance builds a new fragment for the next page.
		longListFrag = null;
		super.onDestroy();
	}

	/**
	 * Double-checked locking on the class returns the same fragment on every call until onDestroy
	 * sets the field back to null.
	 */
	public static LongListFragment newInstance(String from) {
		if (longListFrag == null) {
			synchronized (LongListFragment.class) {
				if (longListFrag == null) {
					longListFrag = new LongListFragment();

				}
			}
		}
		return longListFrag;
	}
}
