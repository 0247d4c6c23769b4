/*
 * Lists entries fetched page by page through AyiListController, with pull-to-refresh, a search
 * button, item taps that open a details web page, and phone calls after a confirmation. page is
 * the state the loaders, the response listener and the error paths share. Each request shows
 * loading through the inherited handler. The listener either replaces the list (page 1) or appends
 * to it, then switches between the list and an empty view. On a failure, page steps back so a
 * retry asks for the same page. dialog_type decides whether confirming an error dialog only closes
 * it or also finishes this screen. A status of "-2" clears the login state and sends the user to
 * the login screen.
 */
package com.torvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.umeng.analytics.MobclickAgent;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.adapter.ManagerAyiAdapter;
import com.torvavia.data.AyiListController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_manager_ayi)
public class ManagerAyiAc extends BaseAc {

	@InjectView(down = true, pull = true)
	ListView lv_ac_manager_ayi;
	@InjectAll
	Views v;

	/**
	 * -1 means nothing has been requested yet; initData turns it into 1.
	 */
	private int page = -1;
	/**
	 * Stays empty in this class, so every request is sent with empty keywords.
	 */
	private String keywords = "";
	private ManagerAyiAdapter managerAdapter;
	/**
	 * The adapter is given this same list, so rows are added to or cleared from it in place and
	 * then the adapter is notified.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	AyiListController controller;
	
	private static final int DIALOG_FINISH = 0;
	private static final int DIALOG_CLOSE = 1;
	/**
	 * -1 means no dialog is pending, so onAlertDialogSingleConfirm does nothing.
	 */
	private int dialog_type = -1;
	public static final int CALL = 100;
	public static final String PHONE = "phone";
	private String phone;
	/**
	 * Given to the adapter. It handles CALL messages whose data holds the number under PHONE.
	 */
	private Handler managerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CALL:
				boolean isHaveSim = Tools.isHaveSIMCard(mContext);
				if (!isHaveSim) {
					// 没有电话卡提示
					dialog_type = DIALOG_FINISH;
					showAlertDialog(mContext.getResources().getString(
							R.string.fg_menu_call_no_card));
				} else {
					Bundle mbudle = msg.getData();
					// Kept in the field because the confirm hook, which runs later, dials this
					// number.
					phone = mbudle.getString(PHONE);
					if (!Tools.isNull(phone)) {
						showAlertDialogDouble(
								mResources
										.getString(R.string.ayi_list_sure_call),
								phone);
					}
				}
				break;
			}
		};
	};

	@Override
	public void initView() {
		setTitle(mResources.getString(R.string.manager_ayi_title));
		setRightTvDrawable(mResources.getDrawable(R.drawable.icon_search_ayi_right));
		ViewGroup.LayoutParams params = v.iv_manager_ayi_none.getLayoutParams();
		// Sizes scale with screen width against a 750-wide design. On a 1080 px screen, integer
		// division gives the empty icon 1080*130/750 = 187 px and the right icon 1080*36/750 = 51
		// px.
		params.width = (MyApplication.screenWidth * 130 / 750);
		params.height = params.width;
		params = tv_ba_right.getLayoutParams();
		params.width = (MyApplication.screenWidth * 36 / 750);
		params.height = params.width;
		managerAdapter = new ManagerAyiAdapter(adapterData, mContext, managerHandler);
		lv_ac_manager_ayi.setAdapter(managerAdapter);
		// The controller reports back through the listener built by ayiListData.
		controller = new AyiListController(mContext, ayiListData());

		lv_ac_manager_ayi
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The tapped row's job_id picks which details page WebViewAc loads.
						String job_id = Tools.formatString(adapterData.get(
								arg2).get("job_id"));
						WebViewAc.goToPage(
								mContext,
								WebViewAc
										.getUrlFromType(
												WebViewAc.TYPE_DETAILS,
												job_id),
								WebViewAc
										.getTitleFromType(WebViewAc.TYPE_DETAILS));
					}
				});
		initData();
	}

	@Override
	protected void onResume() {
		if (Constants.open) {
			MobclickAgent.onPageStart("管理阿姨页面");
			MobclickAgent.onResume(mContext);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (Constants.open) {
			MobclickAgent.onPageEnd("管理阿姨页面");
			MobclickAgent.onPause(mContext);
		}
		super.onPause();
	}

	@Override
	public void onKeyDownBack() {
	}

	@Override
	public void onRightTvClick() {
		super.onRightTvClick();
		SearchAyiAc.goToPage(mContext);
	}

	@Override
	public void onAlertDialogConfirm() {
		// ACTION_CALL dials straight away. phone is cleared afterwards so a later confirmation
		// cannot reuse it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		startActivity(intent);
		phone = "";
	}
	
	@Override
	public void onAlertDialogSingleConfirm() {
		switch (dialog_type) {
		case DIALOG_FINISH:
			dialog_type = -1;
			break;

		case DIALOG_CLOSE:
			dialog_type = -1;
			// Used when the first page failed, so the screen has nothing to show and closes.
			finish();
			break;

		default:
			break;
		}
	}
	
	private void showViewAccordData() {
		// A non-empty list shows the ListView. Otherwise the three empty-state views are shown and
		// the ListView is hidden.
		if (adapterData != null && adapterData.size() > 0) {
			managerAdapter.notifyDataSetChanged(adapterData);
			v.rl_manager_ayi_none.setVisibility(View.GONE);
			v.iv_manager_ayi_none.setVisibility(View.GONE);
			v.tv_manager_ayi_none.setVisibility(View.GONE);
			lv_ac_manager_ayi.setVisibility(View.VISIBLE);
		} else {
			v.rl_manager_ayi_none.setVisibility(View.VISIBLE);
			v.iv_manager_ayi_none.setVisibility(View.VISIBLE);
			v.tv_manager_ayi_none.setVisibility(View.VISIBLE);
			lv_ac_manager_ayi.setVisibility(View.GONE);
		}
	}
	
	private void initData() {
		if (page == -1) {
			page = 1;
		}
		// Paired with FLAG_ENDLOADING, which is sent when a response or failure arrives.
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		if (controller == null) {
			controller = new AyiListController(mContext, ayiListData());
		}
		controller.getData(keywords, page, 0);
	}
	@InjectPullRefresh
	private void onRefresh(int type) {
		// Type 1 loads the next page; type 2 reloads from page 1.
		switch (type) {
		case 1:
			getNextData();
			break;
		case 2:
			getData();
			break;
		}
	}

	public void getNextData() {
		setLoadingAnimTransparent();
		// Stepped back by the error paths if this page fails.
		page = page + 1;
		initData();
	}

	public void getData() {
		page = 1;
		initData();
		setLoadingAnimTransparent();
		// Turns the footer back on, since an earlier short or empty page may have disabled it.
		PullToRefreshManager.getInstance().footerEnable();
	}

	public void clearRefreshView() {
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
	}

	private OnDataGetListener ayiListData() {
		return new OnDataGetListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				// Loading and refresh indicators are stopped before parsing, so they end on every
				// status.
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				clearRefreshView();
				String returnString = entity.getContentAsString();
				MyLogger.e("categoryListListener", " returnString="
						+ returnString);
				HashMap<String, Object> hashMap = JsonUtil
						.parseJsonFinal(returnString);
				if (hashMap != null && hashMap.containsKey("status")
						&& "0".equals(hashMap.get("status"))) {
					if (hashMap.containsKey("data")) {
						HashMap<String, Object> returnHashMap = (HashMap<String, Object>) hashMap
								.get("data");
						if (returnHashMap != null
								&& returnHashMap.containsKey("ayi")) {
							ArrayList<HashMap<String, Object>> ayiArray = (ArrayList<HashMap<String, Object>>) returnHashMap
									.get("ayi");
							// An empty first page clears the list and shows the empty view. An
							// empty later page only turns off further loading.
							if (ayiArray == null || ayiArray.size() <= 0) {
								if (page == 1) {
									adapterData.clear();
									showViewAccordData();
								} else {
									PullToRefreshManager.getInstance()
											.footerUnable();
								}
							} else {
								// A page shorter than Constants.CONUNT is treated as the last one,
								// so the footer is turned off.
								if (ayiArray.size() < Constants.CONUNT) {
									PullToRefreshManager.getInstance()
											.footerUnable();
								} else {
									PullToRefreshManager.getInstance()
											.footerEnable();
								}
								// Page 1 replaces the list; later pages are appended.
								if (page == 1) {
									adapterData.clear();
								}
								for (HashMap<String, Object> temp : ayiArray) {
									adapterData.add(temp);
								}
								showViewAccordData();
							}
						} else {
							// On page 1 nothing is loaded, so closing the dialog leaves the
							// screen. Then page steps back so a retry asks for the same page,
							// for example page 3 fails and page becomes 2.
							if (page == 1) {
								// On page 1 nothing is loaded, so confirming the dialog will close
								// the screen.
								dialog_type = DIALOG_CLOSE;
							} else {
								dialog_type = DIALOG_FINISH;
							}
							if (page > 1) {
								page--;
							}
							onWrongData();
						}
					}
				} else {
					if (hashMap!=null
							&& hashMap.containsKey("status")
							&& "-2".equals(hashMap.get("status"))) {
						// Clears the saved password flag, user data and cookies, closes every
						// tracked activity, and opens the login screen.
						AppConfig.getInstance(mContext).putBoolleanValue("remenber_pass", false);
						MyApplication.logined = false;
						MyApplication.user_photo = null;
						MyApplication.userInfo=null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mContext).putStringValue(
								"cookies", "");
						AppManager.getAppManager()
								.finishAllActivity();
						LoginAc.goToPage(mContext);
					}else{
						// Any other status, or a body that cannot be parsed, takes the same error
						// path as missing data.
						if (page == 1) {
							dialog_type = DIALOG_CLOSE;
						} else {
							dialog_type = DIALOG_FINISH;
						}
						if (page > 1) {
							page--;
						}
						onWrongData();
					}
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				clearRefreshView();
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				// A network failure follows the same page and dialog rules, but shows the network
				// message.
				if (page == 1) {
					dialog_type = DIALOG_CLOSE;
				} else {
					dialog_type = DIALOG_FINISH;
				}
				if (page > 1) {
					page--;
				}
				onWrongNet();
			}
		};
	}

	class Views {
		RelativeLayout rl_manager_ayi_none;
		ImageView iv_manager_ayi_none;
		TextView tv_manager_ayi_none;
	}

	public static void goToPage(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ManagerAyiAc.class);
		context.startActivity(intent);
	}
}
