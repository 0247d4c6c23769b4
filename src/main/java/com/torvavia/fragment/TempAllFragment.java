/*
 * Shows a paged order list inside MyOrderAc for category CATEGORY_ID_TEMP with filter FILTER_ALL,
 * loading pages through OrderListController into adapterData, which OrderListAdapter displays. The
 * fields page, isRequest, canPull and canClickView tie the flow together. Pull-to-refresh events
 * reach onRefresh, which calls getData for page 1 or getNextData for the following page; both go
 * through initData. The response listener replaces or appends rows, rolls page back on failure,
 * and clears isRequest 800 ms later through listAllHandler. That handler also locks and unlocks
 * the list around taps. newInstance keeps one static instance, which onDestroy releases.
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

/**
 * 临时保洁所有订单列表
 * 
 */
public class TempAllFragment extends BaseFragment {

	/**
	 * Single shared instance handed out by newInstance and cleared by releaseVariate.
	 */
	static TempAllFragment tempAllFrag; // 对象
	@InjectAll
	Views v;
	/**
	 * Injected with pull-to-refresh enabled; its refresh events arrive at onRefresh.
	 */
	@InjectView(down = true, pull = true)
	ListView lv_fg_temp_all;
	private OrderListAdapter tempAllAdapter;
	/**
	 * -1 means nothing has been loaded yet; initData turns it into 1, and pages count from 1.
	 */
	private int page = -1;
	/**
	 * Set by initData when a request starts and cleared only by the delayed CANREQUEST message
	 * after a response.
	 */
	private boolean isRequest = false;
	private MyOrderAc mMyOrderAc;
	/**
	 * False between LOCKLISTVIEW and OPENLISTVIEW; while false, the empty-view retry in click is
	 * ignored.
	 */
	private boolean canClickView = true;
	/**
	 * Message codes handled by listAllHandler.
	 */
	private static final int LOCKLISTVIEW = 3;
	private static final int OPENLISTVIEW = 4;
	private static final int CANREQUEST = 5;

	/**
	 * Passed to the adapter and changed in place, so clearing or appending here changes what the
	 * adapter holds.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Turned false when a page comes back short or empty; setPullFresh applies it to the footer.
	 */
	public boolean canPull = true;

	public TempAllFragment() {
	}

	@Override
	public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fg_temp_all, container, false);
	}

	@Override
	public void initView() {

		// Reset on each view creation so a rebuilt view can start a request.
		isRequest = false;
		mMyOrderAc = (MyOrderAc) getActivity();

		ViewGroup.LayoutParams params = v.iv_temp_all_none.getLayoutParams();
		// The empty-state image is a square 130/750 of the screen width (1080 → 140400 / 750 =
		// 187).
		params.width = (int) (MyApplication.screenWidth * 130d / 750d);
		params.height = params.width;

		// Starting from empty data and page -1 makes the first initData load page 1 and
		// showViewAccordData show the empty state until it returns.
		adapterData.clear();
		page = -1;
		tempAllAdapter = new OrderListAdapter(adapterData, mActivity, listAllHandler);
		lv_fg_temp_all.setAdapter(tempAllAdapter);

		lv_fg_temp_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Disables the list at once and re-enables it after 300 ms, so a quick second tap
				// cannot open a second detail page.
				listAllHandler.sendEmptyMessage(LOCKLISTVIEW);
				HashMap<String, Object> temp = adapterData.get(position);
				listAllHandler.sendEmptyMessageDelayed(OPENLISTVIEW, 300);
				// The row's order_id must be a numeric String; any other value makes the cast or
				// parseInt throw.
				int order_id = Integer.parseInt((String) temp.get("order_id"));
				OrderDetailsAc.goToPage(mActivity, OrderDetailsAc.TYPE_FAST, order_id);
			}
		});
		showViewAccordData();
		initData();
	}

	@InjectMethod(@InjectListener(ids = { R.id.tv_temp_all_none }, listeners = { OnClick.class }))
	private void click(View view) {
		// Retry from the empty-state text: reloads from page 1 after clearing rows, unless a
		// request is running or the list is locked.
		if (!isRequest) {
			if (canClickView) {
				adapterData.clear();
				page = 1;
				initData();
			}
		}
	}

	public Handler listAllHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCKLISTVIEW:
				lv_fg_temp_all.setEnabled(false);
				lv_fg_temp_all.setClickable(false);
				canClickView = false;
				break;
			case OPENLISTVIEW:
				lv_fg_temp_all.setEnabled(true);
				lv_fg_temp_all.setClickable(true);
				canClickView = true;
				// Drops any lock still queued, so a late LOCKLISTVIEW cannot disable the list
				// again right after it was opened.
				listAllHandler.removeMessages(LOCKLISTVIEW);
				break;
			case CANREQUEST:
				// Arrives 800 ms after a response, so new requests stay blocked for that short
				// spell.
				isRequest = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (Constants.open) {
			MobclickAgent.onPageStart("临时保洁所有订单列表"); // 统计页面
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Constants.open) {
			MobclickAgent.onPageEnd("临时保洁所有订单列表");
		}
	}

	@Override
	public void onDestroy() {
		// Clears the static instance so the next newInstance builds a fresh fragment.
		releaseVariate();
		super.onDestroy();
	}

	/**
	 * 联网获取布局相关数据
	 */
	public void initData() {
		// Only one request at a time; a call while one is running is dropped. getNextData and
		// getData check this first, so they change no page for a dropped call.
		if (!isRequest) {
			// Turns the first-load marker into page 1.
			if (page == -1) {
				page = 1;
			}

			// A request for page 1 turns the footer back on, since an earlier short page may have
			// turned it off.
			if (page == 1) {
				PullToRefreshManager.getInstance().footerEnable();
				canPull = true;
			}
			// FLAG_SHOWLOADING to the owning activity goes with starting a request; FLAG_ENDLOADING
			// is sent when the request finishes either way.
			mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_SHOWLOADING);
			isRequest = true;
			OrderListController listController = new OrderListController(mActivity, tempAllDataGetListener());
			listController.getData(page, MyOrderAc.CATEGORY_ID_TEMP, TempListFragment.FILTER_ALL, "");
		}
	}

	/**
	 * 根据数据显示布局中的View
	 */
	private void showViewAccordData() {
		// Non-empty data shows the list and hides the empty-state views; empty or null data does
		// the reverse.
		if (adapterData != null && adapterData.size() > 0) {
			tempAllAdapter.notifyDataSetChanged(adapterData);
			
			v.rl_fg_temp_all_none.setVisibility(View.GONE);
			v.iv_temp_all_none.setVisibility(View.GONE);
			v.tv_temp_all_none.setVisibility(View.GONE);
			lv_fg_temp_all.setVisibility(View.VISIBLE);
		} else {
			v.rl_fg_temp_all_none.setVisibility(View.VISIBLE);
			v.iv_temp_all_none.setVisibility(View.VISIBLE);
			v.tv_temp_all_none.setVisibility(View.VISIBLE);
			lv_fg_temp_all.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies canPull to the footer, turning paging on or off.
	 */
	public void setPullFresh() {
		if (canPull) {
			PullToRefreshManager.getInstance().footerEnable();
		} else {
			PullToRefreshManager.getInstance().footerUnable();
		}
	}

	/**
	 * 释放页面
	 */
	@SuppressWarnings("static-access")
	public void releaseVariate() {
		// Drops the static reference so it no longer holds this fragment.
		if (tempAllFrag != null) {
			tempAllFrag = null;
		}
	}

	@InjectPullRefresh
	private void onRefresh(int type) {
		// Type 1 loads the next page and type 2 reloads from page 1; other values are ignored.
		switch (type) {
		case 1: // 获取下一页
			getNextData();
			break;

		case 2: // 重新刷新
			getData();
			break;
		default:
			break;
		}
	}

	// 获取下页数数据
	public void getNextData() {
		// While a request runs, this only stops the refresh animation, and page is left unchanged.
		if (isRequest) {
			clearRefreshView();
			return;
		}
		listAllHandler.sendEmptyMessage(LOCKLISTVIEW);
		// page is raised before the request; the response listener lowers it again on failure, so
		// a retry asks for the same page (page 3 failing returns to 2, and the next pull asks for
		// 3 again).
		page++;
		initData();
	}

	// 重新刷新
	public void getData() {
		if (isRequest) {
			clearRefreshView();
			return;
		}
		listAllHandler.sendEmptyMessage(LOCKLISTVIEW);
		// A reload always restarts at page 1 and turns paging back on.
		page = 1;
		initData();
		PullToRefreshManager.getInstance().footerEnable();
		canPull = true;
	}

	/**
	 * Ends both the header and footer refresh animations, whichever one was running.
	 */
	public void clearRefreshView() {
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
	}

	/**
	 * 单个按钮弹出框
	 */
	public void showAlertDialogSingle(String title, String content, String textContent) {
		// Cannot be dismissed with back; only its single button, labelled with textContent, closes
		// it. Title and content are placed with the same rules as the menu's showAlertDialog.
		final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);
		View contentView = null;
		contentView = mInflater.inflate(R.layout.dg_gray, null);

		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_dg_double_title);
		TextView tv_content = (TextView) contentView.findViewById(R.id.tv_dg_double_content);

		View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);

		if (!Tools.isNull(title) || Tools.isNull(content)) {
			tv_title.setText(title);
		} else {
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			tv_title.setText(content);
		}

		if (Tools.isNull(content)) {
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
		} else {// 正常提示
			if (!Tools.isNull(title)) {
				tv_content.setText(content);
			}
		}
		TextView tv_dg_blue_singel = (TextView) contentView.findViewById(R.id.tv_dg_blue_singel);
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
	 * 处理获取订单列表数据
	 */
	private OnDataGetListener tempAllDataGetListener() {
		return new OnDataGetListener() {

			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				// Loading end, list unlock, the delayed CANREQUEST and the end of the refresh
				// animation all run before parsing, so they happen whatever the response holds.
				mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_ENDLOADING);
				listAllHandler.sendEmptyMessage(OPENLISTVIEW);
				Message msg = Message.obtain();
				msg.what = CANREQUEST;
				listAllHandler.sendMessageDelayed(msg, 800);

				clearRefreshView();

				String returnString = entity.getContentAsString();
				MyLogger.e("categoryListListener", " returnString=" + returnString);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				// Success needs status to equal the String "0". A success without a data key falls
				// through with no rows changed and no dialog.
				if (hashMap != null && hashMap.containsKey("status") && "0".equals(hashMap.get("status"))) {
					if (hashMap.containsKey("data")) {
						HashMap<String, Object> returnHashMap = (HashMap<String, Object>) hashMap.get("data");
						if (returnHashMap != null && returnHashMap.containsKey("order")) {
							ArrayList<HashMap<String, Object>> returnArray = (ArrayList<HashMap<String, Object>>) returnHashMap.get("order");
							if (returnArray != null && returnArray.size() > 0) {
								// A page holding fewer rows than Constants.CONUNT is the last one,
								// so the footer is turned off and canPull goes false.
								if (returnArray.size() < Constants.CONUNT) {
									PullToRefreshManager.getInstance().footerUnable();
									canPull = false;
								}
								// Page 1 replaces the rows; later pages are appended after them.
								if (page == 1) {
									adapterData.clear();
								}
								for (HashMap<String, Object> temp : returnArray) {
									adapterData.add(temp);
								}
								showViewAccordData();
								tempAllAdapter.notifyDataSetChanged(adapterData);
								// 刷新后，跳转到第一个
								if (page == 1) {
									lv_fg_temp_all.setSelection(0);
								}
							} else {// 获取数据文件为空
								// An empty first page shows the empty state. An empty later page
								// only turns off paging, and page keeps its raised value.
								if (page == 1) {
									adapterData.clear(); // 清除数据
									showViewAccordData();
								} else {
									PullToRefreshManager.getInstance().footerUnable();
									canPull = false;
								}
							}
						} else {// 返回的data里面没有order字段
							// Rolls page back so the next pull asks for the same page again.
							if (page > 1) {
								page--;
							}
							showAlertDialogSingle(mResources.getString(R.string.data_wrong), "", "确定");
						}
					}
				} else {// 获取数据失败
					if (page > 1) {
						page--;
					}
					// Status "-2" logs the user out: it clears the remember-password flag, session
					// globals and stored cookies, finishes every activity through AppManager, and
					// opens the login page.
					if (hashMap != null && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))) {// token无效
						AppConfig.getInstance(mActivity).putBoolleanValue("remenber_pass", false);
						MyApplication.logined = false;
						MyApplication.user_photo = null;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mActivity).putStringValue("cookies", MyApplication.cookies);
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(mActivity);
					} else {
						showAlertDialogSingle(mResources.getString(R.string.data_wrong), "", "确定");
					}
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				// Failure runs the same cleanup as success (ending the refresh, the delayed
				// CANREQUEST, ending loading, unlocking) and rolls back a raised page before
				// showing the network error.
				clearRefreshView();
				if (page > 1) {
					page--;
				}
				showAlertDialogSingle(mResources.getString(R.string.http_fail), "", "确定");

				Message msg = Message.obtain();
				msg.what = CANREQUEST;
				listAllHandler.sendMessageDelayed(msg, 800);

				mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_ENDLOADING);
				listAllHandler.sendEmptyMessage(OPENLISTVIEW);
			}
		};
	}

	/**
	 * Returns the one static instance, creating it under a class lock when none exists; a fresh
	 * one is made only after releaseVariate has cleared it.
	 */
	static TempAllFragment newInstance(String name) {
		if (tempAllFrag == null) {
			synchronized (TempAllFragment.class) {
				if (tempAllFrag == null) {
					tempAllFrag = new TempAllFragment();
				}
			}
		}
		return tempAllFrag;
	}

	/**
	 * 页面中的View内部类
	 * 
	 */
	class Views {
		RelativeLayout rl_fg_temp_all_none;
		ImageView iv_temp_all_none;
		TextView tv_temp_all_none;
		RelativeLayout rl_temp_all_loading;
		ImageView iv_temp_all_loading;
	}
}
