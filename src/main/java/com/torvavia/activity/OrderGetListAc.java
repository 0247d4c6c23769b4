/*
 * Shows the list of orders waiting to be taken and lets the courier grab one. Each time the
 * activity resumes, and on a refresh gesture, it requests the list through OrderListGetController,
 * and its listener parses the reply into data_list, then rebuilds the adapter. Rows of the fast
 * work type are grabbed through GetOrderFastController after the adapter posts a message to
 * _handler, and other rows open a detail page. Both listeners treat status 0 as success and -2 as
 * an expired login, and on -2 they clear the session and open the login screen.
 */
package com.torvavia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.umeng.analytics.MobclickAgent;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.adapter.OrderGetAdapter;
import com.torvavia.data.GetOrderFastController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.data.OrderListGetController;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * The layout is injected into the base activity's rl_ba_main container rather than set through
 * setContentView.
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_order_get_list)
public class OrderGetListAc extends BaseAc {

	private OrderListGetController orderListGetController;

	private GetOrderFastController getOrderFastController;

	/**
	 * Only the down direction is enabled in the injection, and onResume sets the footer disabled
	 * and the header enabled each time.
	 */
	@InjectView(down = true, pull = false)
	private ListView lv_order_get_list;
	/**
	 * Set by _handler just before a grab request, and read by the grab listener to pass to the
	 * success page.
	 */
	private int order_id;
	private String order_no;

	// 数据部分
	private ArrayList<HashMap<String, Object>> data_list;

	/**
	 * Stays null until the first empty reply, so the empty-state header is created and added at
	 * most once.
	 */
	private HeadView headView;

	private OrderGetAdapter adapter;

	@Override
	public void initView() {
		setTitle(mResources.getString(R.string.order_list_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads on every resume, so returning from a detail or success page shows the
		// current orders.
		getData();
		// 禁用上拉加载，启用下拉刷新
		PullToRefreshManager.getInstance().footerUnable();
		PullToRefreshManager.getInstance().headerEnable();
		// Umeng page tracking runs only when Constants.open is true, and onPause pairs each start
		// with an end under the same page name.
		if (Constants.open) {
			MobclickAgent.onPageStart("待接订单列表界面");
			MobclickAgent.onResume(mContext);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.open) {
			MobclickAgent.onPageEnd("待接订单列表界面");
			MobclickAgent.onPause(mContext);
		}
	}

	/**
	 * The body is empty, so this hook does nothing when the base activity calls it.
	 */
	@Override
	public void onKeyDownBack() {
	}

	/**
	 * Id 1 only stops the refresh indicators. Id 2 shows the transparent loading state and reloads
	 * the whole list.
	 */
	@InjectPullRefresh
	private void onRefresh(int refreshId) {
		switch (refreshId) {
		case 1:
			clearRefreshView();
			break;
		case 2:
			setLoadingAnimTransparent();
			getData();
			break;

		default:
			break;
		}
	}

	/**
	 * Both indicators are completed, then the footer-disabled and header-enabled state from
	 * onResume is applied again, so a finished refresh cannot turn on loading more.
	 */
	public void clearRefreshView() {
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
		PullToRefreshManager.getInstance().footerUnable();
		PullToRefreshManager.getInstance().headerEnable();
	}

	/**
	 * A new adapter is built on each successful load and bound to the current data_list reference,
	 * because the listener replaces the list rather than filling it.
	 */
	private void initList() {
		adapter = new OrderGetAdapter(mContext, data_list, _handler);
		lv_order_get_list.setAdapter(adapter);

		lv_order_get_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表位置包含头部，需减去头部数量才是数据下标
				int index = position - lv_order_get_list.getHeaderViewsCount();
				// With the single empty-state header added, tapping position 1 gives index 0, and
				// tapping position 0 (the header itself) gives -1, which is skipped.
				if (data_list != null && index >= 0 && index < data_list.size()) {
					if (Integer.parseInt(Tools.formatString(data_list.get(index).get("worktype_id"))) == Constants.WORK_TYPE_FAST) {
						OrderGetFastAc.goToPage(mContext, Integer.parseInt(Tools.formatString(data_list.get(index).get("order_id"))));
						// Leaving through a list tap clears the push-origin flag, as every path to
						// the other-type page does.
						MyApplication.isFromPush=false;
					} else {
						OrderGetOtherAc.goToPage(mContext, Integer.parseInt(Tools.formatString(data_list.get(index).get("order_id"))));
						MyApplication.isFromPush=false;
					}
				}
			}
		});
	}

	/**
	 * The adapter is given this handler and sends the tapped row's index in arg1. A fast-type row
	 * stores its id and number and then sends a grab request, and any other type opens its detail
	 * page instead.
	 */
	@SuppressLint("HandlerLeak")
	private Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			if (Integer.parseInt(Tools.formatString(data_list.get(msg.arg1).get("worktype_id"))) == Constants.WORK_TYPE_FAST) {
				setLoadingAnimTransparent();
				order_id = Integer.parseInt(Tools.formatString(data_list.get(msg.arg1).get("order_id")));
				order_no = Tools.formatString(data_list.get(msg.arg1).get("order_no"));
				getOrderFast(order_id);
			} else {
				OrderGetOtherAc.goToPage(mContext, Integer.parseInt(Tools.formatString(data_list.get(msg.arg1).get("order_id"))));
				MyApplication.isFromPush=false;
			}
		}
	};

	/**
	 * The empty-state layout is added as a list header rather than swapped in, and its icon is
	 * sized to a square 130/750 of the screen width, so a 1080 px screen gives 187 px per side.
	 */
	@SuppressLint("InflateParams")
	private void initHead() {
		View v = mInflater.inflate(R.layout.list_no_data, null);
		lv_order_get_list.addHeaderView(v);
		headView = new HeadView();
		headView.ll_head_fg_main_no = (LinearLayout) v.findViewById(R.id.ll_head_fg_main_no);
		headView.tv_head_fg_main_no = (TextView) v.findViewById(R.id.tv_head_fg_main_no);
		ViewGroup.LayoutParams layoutParams = headView.tv_head_fg_main_no.getLayoutParams();
		layoutParams.width = (int) (MyApplication.screenWidth * 130.0 / 750.0);
		layoutParams.height = layoutParams.width;
	}

	/**
	 * nextInt(5) returns 0 to 4, so each of the five messages is equally likely. It is shown when
	 * the server refuses a grab.
	 */
	public static String getOrderFaildString() {
		String[] str = new String[5];
		str[0] = "不要气馁，总有一个订单属于你，加油";
		str[1] = "这次的擦肩而过，是为了下次的满载而归";
		str[2] = "越抢手越快，我看好你哦！";
		str[3] = "抢单小秘籍：勤看手机。一般人我不告诉他哦！";
		str[4] = "小手慢了半拍哦，再接再厉";
		return str[new Random().nextInt(5)];
	}

	/**
	 * The controller and its listener are created once and then reused by every later load.
	 */
	private void getData() {
		if (orderListGetController == null) {
			orderListGetController = new OrderListGetController(mContext, buildListDataGetListener());
		}
		// FLAG_SHOWLOADING to the base handler starts the loading state; each listener sends
		// FLAG_ENDLOADING to end it on both success and failure.
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		orderListGetController.getData();
	}

	// 抢单数据
	private OnDataGetListener buildListDataGetListener() {
		OnDataGetListener onGetListNumber = new OnDataGetListener() {
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				clearRefreshView();
				String returnString = entity.getContentAsString();
				MyLogger.e(getLocalClassName(), " returnString=" + returnString);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				if (hashMap != null && hashMap.containsKey("status")) {
					if (Integer.valueOf(Tools.formatString(hashMap.get("status"))) == 0) {
						HashMap<String, Object> content = null;
						if (hashMap.containsKey("data")) {
							content = (HashMap<String, Object>) hashMap.get("data");
							if (content != null && content.size() > 0) {
								if (content.containsKey("order")) {
									// This replaces the previous list outright, so each load shows
									// only the latest reply.
									data_list = (ArrayList<HashMap<String, Object>>) content.get("order");
									if (data_list != null && data_list.size() > 0) {
										// When orders exist and no header was ever created, none
										// is added, and the header stays absent.
										if (headView != null) {
											headView.ll_head_fg_main_no.setVisibility(View.GONE);
										}
										initList();
									} else {
										if (headView != null) {
											headView.ll_head_fg_main_no.setVisibility(View.VISIBLE);
										} else {
											initHead();
										}
										initList();
									}
								} else {
									MyLogger.e("There is something wrong in OrderGetListAc-buildListDataGetListener-order");
									onWrongData();
									setDateWrong(true, false);
								}
							} else {
								MyLogger.e("There is something wrong in OrderGetListAc-buildListDataGetListener-data.size");
								onWrongData();
								setDateWrong(true, false);
							}
						} else {
							MyLogger.e("There is something wrong in OrderGetListAc-buildListDataGetListener-data");
							onWrongData();
							setDateWrong(true, false);
						}
					} else if (-2 == Integer.valueOf(Tools.formatString(hashMap.get("status")))) {
						// 登录信息过期
						MyApplication.logined = false;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mContext).putStringValue("cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(MyApplication.instance);
					} else {
						MyLogger.e("There is something wrong in OrderGetListAc-buildListDataGetListener-else");
						onWrongData();
						setDateWrong(true, false);
					}
				} else {
					MyLogger.e("There is something wrong in OrderGetListAc-buildListDataGetListener-status");
					onWrongData();
					setDateWrong(true, false);
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				// A network failure ends the refresh and loading and shows the network error, so a
				// refresh that fails does not hang.
				clearRefreshView();
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				onWrongNet();
				setDateWrong(true, false);
			}
		};
		return onGetListNumber;
	}

	/**
	 * The parameter is used only for the request. The listener reads the order_id field, which
	 * _handler set to the same value.
	 */
	private void getOrderFast(int order_id) {
		if (getOrderFastController == null) {
			getOrderFastController = new GetOrderFastController(mContext, buildOrderFastListener());
		}
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		getOrderFastController.getData(order_id);
	}

	// 一键抢单的数据
	private OnDataGetListener buildOrderFastListener() {
		OnDataGetListener onGetListNumber = new OnDataGetListener() {
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				String returnString = entity.getContentAsString();
				MyLogger.e(getLocalClassName(), " returnString=" + returnString);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				if (hashMap != null && hashMap.containsKey("status")) {
					if (Integer.valueOf(Tools.formatString(hashMap.get("status"))) == 0) {
						GetSuccessAc.goToPage(mContext, GetSuccessAc.TYPE_GET_SUCCESS, order_id, true, order_no);
					} else if (-2 == Integer.valueOf(Tools.formatString(hashMap.get("status")))) {
						// 登录信息过期
						MyApplication.logined = false;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mContext).putStringValue("cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(MyApplication.instance);
					} else {
						MyLogger.e("There is something wrong in OrderGetListAc-buildOrderFastListener-else");
						showAlertDialog(null, getOrderFaildString());
					}
				} else {
					MyLogger.e("There is something wrong in OrderGetListAc-buildOrderFastListener-status");
					onWrongData();
					setDateWrong(true, false);
				}

			}

			// Unlike the list listener, this one does not call setDateWrong, so a failed grab
			// shows only the network error.
			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				onWrongNet();
			}
		};
		return onGetListNumber;
	}

	/**
	 * No extras are sent, because the page loads its own data in onResume.
	 */
	public static void goToPage(Context context) {
		Intent it = new Intent(context, OrderGetListAc.class);
		context.startActivity(it);
	}

	// 头部
	class HeadView {
		LinearLayout ll_head_fg_main_no;
		TextView tv_head_fg_main_no;
	}
}
