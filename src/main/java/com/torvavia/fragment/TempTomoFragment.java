/*
 * Shows a paged list of orders fetched through OrderListController for MyOrderAc.CATEGORY_ID_TEMP
 * with the TempListFragment.FILTER_TOMORROW filter, and swaps to an empty-state panel when there
 * are none. initView builds the adapter and starts the first load. The pull header reloads page 1
 * and the footer loads the next page, and both go through initData, whose listener replaces or
 * appends to adapterData. The isRequest flag and listTomoHandler messages keep loads from
 * overlapping and briefly lock the list around taps and loads. newInstance keeps one instance in a
 * static field, which onDestroy clears.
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

public class TempTomoFragment extends BaseFragment {
	@InjectAll
	Views v;

	@InjectView(pull = true, down = true)
	ListView lv_fg_temp_tomo;

	/**
	 * Shared instance handed out by newInstance; releaseVariate nulls it so the next newInstance
	 * call builds a new fragment.
	 */
	static TempTomoFragment tempTomoFrag;

	private MyOrderAc mMyOrderAc;

	/**
	 * -1 means nothing has been requested yet, and initData turns it into 1. On failed or rejected
	 * responses it is stepped back when above 1, so the same page is asked for again next time.
	 */
	private int page = -1;

	/**
	 * Set by initData when a request goes out, and cleared only by the CANREQUEST message 800 ms
	 * after the response arrives, so rapid pulls or taps in that window do not start a second
	 * load.
	 */
	private boolean isRequest = false;
	private static final int LOCKLISTVIEW = 3;
	private static final int OPENLISTVIEW = 4;
	private static final int CANREQUEST = 5;
	private boolean canClickView = true;

	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<>();

	private OrderListAdapter tempAllAdapter;

	/**
	 * Mirrors the footer state so setPullFresh can reapply it on the shared PullToRefreshManager.
	 */
	public boolean canPull = true;

	public TempTomoFragment() {
		super();
	}

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * the fragment. It is also passed to OrderListAdapter, so the adapter can send these same
	 * lock, unlock and request-ready messages.
	 */
	public Handler listTomoHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCKLISTVIEW:
				lv_fg_temp_tomo.setEnabled(false);
				lv_fg_temp_tomo.setClickable(false);
				canClickView = false;
				break;
			case OPENLISTVIEW:
				lv_fg_temp_tomo.setEnabled(true);
				lv_fg_temp_tomo.setClickable(true);
				canClickView = true;
				// Drops any still-queued lock, so a lock sent just before the unlock cannot
				// disable the list again afterwards.
				listTomoHandler.removeMessages(LOCKLISTVIEW);
				break;
			case CANREQUEST:
				isRequest = false;
				break;
			}
		};
	};

	@Override
	public View inflateMainView(LayoutInflater mInflater, ViewGroup parent) {
		return mInflater.inflate(R.layout.fg_temp_tomo, parent, false);
	}

	@Override
	public void initView() {
		isRequest = false;
		mMyOrderAc = (MyOrderAc) getActivity();
		ViewGroup.LayoutParams paramsNone = v.iv_temp_tomo_none.getLayoutParams();
		// Square empty-state image at 130/750 of screen width; for example, a 1080 px screen gives
		// (int)(1080 * 130 / 750.0) = 187 px.
		paramsNone.width = (int) (MyApplication.screenWidth * 130.0 / 750.0);
		paramsNone.height = paramsNone.width;

		// A recreated view starts from no data and page -1, so the first initData asks for page 1.
		adapterData.clear();
		page = -1;
		tempAllAdapter = new OrderListAdapter(adapterData, mActivity, listTomoHandler);
		lv_fg_temp_tomo.setAdapter(tempAllAdapter);

		lv_fg_temp_tomo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Locks the list and unlocks it 300 ms later, so a quick second tap does not open
				// the details page twice. order_id must be a String holding an integer, or the
				// cast or parseInt throws.
				listTomoHandler.sendEmptyMessage(LOCKLISTVIEW);
				HashMap<String, Object> temp = adapterData.get(pos);
				listTomoHandler.sendEmptyMessageDelayed(OPENLISTVIEW, 300);
				int order_id = Integer.parseInt((String) temp.get("order_id"));
				OrderDetailsAc.goToPage(mActivity, OrderDetailsAc.TYPE_FAST, order_id);
			}
		});

		// adapterData is empty here, so the empty panel shows until the first response fills the
		// list.
		showViewAccordData();

		initData();
	}

	@InjectMethod(@InjectListener(ids = { R.id.tv_temp_tomo_none }, listeners = { OnClick.class }))
	private void click(View view) {
		// Tapping the empty-state text reloads from page 1, but only when no load is running and
		// the list is not locked.
		if (!isRequest && canClickView) {
			adapterData.clear();
			page = 1;
			initData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Constants.open) {
			// Starts analytics page tracking only when Constants.open is set; onPause ends it with
			// the same string.
			MobclickAgent.onPageStart("\u4e34\u65f6\u4fdd\u6d01\u660e\u5929\u8ba2\u5355\u5217\u8868");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Constants.open) {
			MobclickAgent.onPageEnd("\u4e34\u65f6\u4fdd\u6d01\u660e\u5929\u8ba2\u5355\u5217\u8868");
		}
	}

	@Override
	public void onDestroy() {
		releaseVariate();
		super.onDestroy();
	}

	/**
	 * Does nothing while a load is running. Loading page 1 re-enables the footer, because a
	 * previous short page may have turned it off. The loading indicator belongs to MyOrderAc and
	 * is ended by either listener callback.
	 */
	public void initData() {
		if (!isRequest) {
			if (page == -1) {
				page = 1;
			}

			if (page == 1) {
				PullToRefreshManager.getInstance().footerEnable();
				canPull = true;
			}
			mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_SHOWLOADING);
			isRequest = true;
			OrderListController listController = new OrderListController(mActivity, tempAllDataGetListener());
			listController.getData(page, MyOrderAc.CATEGORY_ID_TEMP, TempListFragment.FILTER_TOMORROW, "");
		}
	}

	private void showViewAccordData() {
		if (adapterData != null && adapterData.size() > 0) {
			tempAllAdapter.notifyDataSetChanged(adapterData);
			v.rl_fg_temp_tomo_none.setVisibility(View.GONE);
			v.iv_temp_tomo_none.setVisibility(View.GONE);
			v.tv_temp_tomo_none.setVisibility(View.GONE);
			lv_fg_temp_tomo.setVisibility(View.VISIBLE);
		} else {
			v.rl_fg_temp_tomo_none.setVisibility(View.VISIBLE);
			v.iv_temp_tomo_none.setVisibility(View.VISIBLE);
			v.tv_temp_tomo_none.setVisibility(View.VISIBLE);
			lv_fg_temp_tomo.setVisibility(View.GONE);
		}
	}

	/**
	 * The manager comes from getInstance and is shared, so this reapplies this list's own footer
	 * state to it.
	 */
	public void setPullFresh() {
		if (canPull) {
			PullToRefreshManager.getInstance().footerEnable();
		} else {
			PullToRefreshManager.getInstance().footerUnable();
		}
	}

	public void releaseVariate() {
		if (tempTomoFrag != null) {
			tempTomoFrag = null;
		}
	}

	class Views {
		ImageView iv_temp_tomo_none;
		RelativeLayout rl_fg_temp_tomo_none;
		TextView tv_temp_tomo_none;
		RelativeLayout rl_temp_tomo_loading;
		ImageView iv_temp_tomo_loading;
	}

	// 上下拉刷新
	@InjectPullRefresh
	private void onRefresh(int type) {
		// Type 1 loads the next page and type 2 reloads page 1; any other value is ignored.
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
		// While a load is running, this only ends the refresh animations so the spinner does not
		// hang.
		if (isRequest) {
			clearRefreshView();
			return;
		}
		// 下一页获取数据
		listTomoHandler.sendEmptyMessage(LOCKLISTVIEW);
		// The page number goes up before the request; on failure the listener steps it back, for
		// example 2 → 3 → 2.
		page += 1;
		initData();
	}

	public void getData() {
		if (isRequest) {
			clearRefreshView();
			return;
		}
		listTomoHandler.sendEmptyMessage(LOCKLISTVIEW);
		page = 1;
		initData();
		PullToRefreshManager.getInstance().footerEnable();
		canPull = true;
	}

	public void clearRefreshView() {
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
	}

	/**
	 * 一个按钮显示内容
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param textContent
	 *            文字
	 */
	public void showAlertDialogSingle(String title, String content, String textContent) {
		// Builds a dialog that cannot be cancelled, so only its button closes it. Given a title
		// with empty content, as every caller here passes, the dialog shows only the title plus
		// the divider.
		final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);
		View mView = mInflater.inflate(R.layout.dg_gray, null);
		TextView tv_title = (TextView) mView.findViewById(R.id.tv_dg_double_title);
		TextView tv_content = (TextView) mView.findViewById(R.id.tv_dg_double_content);
		View v_dg_blue_divider_20 = (View) mView.findViewById(R.id.v_dg_blue_divider_20);
		// With no title but some content, the content moves into the title slot at 16 sp, and the
		// content view is hidden.
		if (Tools.isNull(title) && !Tools.isNull(content)) {
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16l);
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			tv_title.setText(content);
		} else {
			tv_title.setText(title);
		}
		if (Tools.isNull(content)) {
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
		} else if (!Tools.isNull(title)) {
			tv_content.setText(content);
		}
		TextView tv_dg_blue_singel = (TextView) mView.findViewById(R.id.tv_dg_blue_singel);
		tv_dg_blue_singel.setText(textContent);
		tv_dg_blue_singel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		dialog.setContentView(mView);
		dialog.show();
	}

	// 订单列表数据回调
	private OnDataGetListener tempAllDataGetListener() {
		OnDataGetListener listener = new OnDataGetListener() {
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				// Ending the loading state, unlocking the list, scheduling CANREQUEST and stopping
				// the refresh animations all happen first, whatever the payload turns out to be.
				mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_ENDLOADING);
				listTomoHandler.sendEmptyMessage(OPENLISTVIEW);
				Message msg = Message.obtain();
				msg.what = CANREQUEST;
				listTomoHandler.sendMessageDelayed(msg, 800);
				clearRefreshView();
				String returnString = entity.getContentAsString();
				MyLogger.e("categoryListListener", " returnString=" + returnString);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				// 请求成功
				if (hashMap != null && hashMap.containsKey("status") && "0".equals(hashMap.get("status"))) {
					if (hashMap.containsKey("data")) {
						HashMap<String, Object> returnHashMap = (HashMap<String, Object>) hashMap.get("data");
						if (returnHashMap != null && returnHashMap.containsKey("order")) {
							ArrayList<HashMap<String, Object>> returnArray = (ArrayList<HashMap<String, Object>>) returnHashMap.get("order");
							if (returnArray != null && returnArray.size() > 0) {
								// A page shorter than Constants.CONUNT is taken as the last one,
								// so the footer is turned off.
								if (returnArray.size() < Constants.CONUNT) {
									PullToRefreshManager.getInstance().footerUnable();
									canPull = false;
								}
								// Page 1 replaces the list; later pages are appended to it.
								if (page == 1) {
									adapterData.clear();
								}
								for (HashMap<String, Object> temp : returnArray) {
									adapterData.add(temp);
								}
								showViewAccordData();
								tempAllAdapter.notifyDataSetChanged(adapterData);
								if (page == 1) {
									lv_fg_temp_tomo.setSelection(0);
								}
							} else {
								// An empty page 1 clears the list and shows the empty panel. An
								// empty later page only turns the footer off, and the page number
								// is not stepped back.
								if (page == 1) {
									adapterData.clear();
									showViewAccordData();
								} else {
									// 没有数据，已经是最后一页
									PullToRefreshManager.getInstance().footerUnable();
									canPull = false;
								}
							}
						} else {
							// When "data" has no "order" list, the page number is stepped back and
							// a data-error dialog is shown.
							if (page > 1) {
								page--;
							}
							showAlertDialogSingle(mResources.getString(R.string.data_wrong), "", "\u786e\u5b9a");
						}
					}
				} else {
					if (page > 1) {
						page--;
					}
					// 数据有误
					if (hashMap != null && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))) {
						// 需要重新登陆
						AppConfig.getInstance(mActivity).putBoolleanValue("remenber_pass", false);
						MyApplication.logined = false;
						MyApplication.user_photo = null;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mActivity).putStringValue("cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(mActivity);
					} else {
						showAlertDialogSingle(mResources.getString(R.string.data_wrong), "", "\u786e\u5b9a");
					}
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				// Failure does the same cleanup as success, steps the page back when it is above
				// 1, and shows the network-failure dialog.
				clearRefreshView();
				if (page > 1) {
					page--;
				}
				showAlertDialogSingle(mResources.getString(R.string.http_fail), "", "\u786e\u5b9a");
				Message msg = Message.obtain();
				msg.what = CANREQUEST;
				listTomoHandler.sendMessageDelayed(msg, 800);
				mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_ENDLOADING);
				listTomoHandler.sendEmptyMessage(OPENLISTVIEW);
			}
		};
		return listener;
	}

	/**
	 * Returns the shared instance, creating it on the first call inside a lock on the class; the
	 * argument does not affect the result.
	 */
	static TempTomoFragment newInstance(String type) {
		if (tempTomoFrag == null) {
			synchronized (TempTomoFragment.class) {
				if (tempTomoFrag == null) {
					tempTomoFrag = new TempTomoFragment();
				}
			}
		}
		return tempTomoFrag;
	}

}
