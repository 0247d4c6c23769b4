/*
 * Shows a paged income list whose first row is the account summary. initData asks the controller
 * for the current page. The listener from incomeListData parses the JSON reply, stores the account
 * map at index 0 and appends the detail rows after it. Pull-down reloads page 1 and pull-up asks
 * for the next page. The list is locked while a request runs and unlocked when any reply arrives.
 * A status of "-2" clears the stored login and returns to the login screen; other failures step
 * page back and show an error state.
 */
package com.torvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.umeng.analytics.MobclickAgent;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.adapter.IncomeListAdapter;
import com.torvavia.data.IncomeListController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_my_income)
public class MyIncomeAc extends BaseAc {

	/**
	 * Built on the first load and then reused, so the same listener handles every page.
	 */
	IncomeListController controller;

	/**
	 * Set on each failed load: with DIALOG_CLOSE, confirming the error dialog finishes the
	 * activity, while DIALOG_FINISH leaves it open.
	 */
	private int dialog_type;
	private static final int DIALOG_FINISH = 0;
	private static final int DIALOG_CLOSE = 1;
	/**
	 * -1 means nothing has been loaded yet, and initData turns it into 1; after that it holds the
	 * page last requested.
	 */
	private int page = -1;
	private static final int LOCKLISTVIEW = 3;
	private static final int OPENLISTVIEW = 4;
	private static final int CANCLICKALL = 5;
	private IncomeListAdapter incomeListAdapter;
	
	/**
	 * Index 0 holds the account summary map and later entries are detail rows, so list positions
	 * match indexes here.
	 */
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	@InjectView(pull = true, down = true)
	ListView lv_my_income;
	@Override
	public void initView() {
		setTitle(mResources.getString(R.string.my_income_title));
		incomeListAdapter = new IncomeListAdapter(adapterData,mContext);
		lv_my_income.setAdapter(incomeListAdapter);
		lv_my_income.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the summary row, so it is skipped; for the other rows the ids are
				// parsed as integers, and an order_id of 0 opens nothing.
				if(position!=0){
					HashMap<String, Object> item = adapterData.get(position);
					int order_id = Integer.parseInt(Tools.formatString(item.get("order_id")));
					int review_id = Integer.parseInt(Tools.formatString(item.get("review_id")));
					if(order_id!=0)CommentDetailsAc.goToPage(mContext, order_id, review_id);
				}
			}
		});
		initData();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (Constants.open) {
			MobclickAgent.onPageStart("我的收入列表页面");
			MobclickAgent.onResume(mContext);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.open) {
			MobclickAgent.onPageEnd("我的收入列表页面");
			MobclickAgent.onPause(mContext);
		}
	}

	@Override
	public void onKeyDownBack() {

	}
	
	/**
	 * Reached after a page has been merged; the error state shows only when nothing was stored at
	 * all.
	 */
	private void showViewAccordData() {
		if (adapterData != null && adapterData.size() > 0) {
			incomeListAdapter.notifyDataSetChanged(adapterData);
		} else {
			onWrongData();
		}
	}
	
	private void initData() {
		// Only the first call replaces the -1 marker; refresh and next-page calls have already set
		// page.
		if (page == -1)
			page = 1;
		// Shows loading and locks the list until the listener unlocks it.
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		incomeHandler.sendEmptyMessage(LOCKLISTVIEW);
		if (controller == null) controller = new IncomeListController(
				mContext, incomeListData());
		controller.getData(page);
		
	}
	
	@InjectPullRefresh
	private void onRefresh(int type) {
		// Type 1 is the footer pull that loads more, and type 2 is the header pull that reloads.
		switch (type) {
		case 1:// 上拉刷新
			getNextData();
			break;
		case 2:// 下拉刷新
			getData();
			break;
		}
	}
	
	public void getNextData() {
		setLoadingAnimTransparent();
		incomeHandler.sendEmptyMessage(LOCKLISTVIEW);
		// The page number goes up before the request is sent. If the request fails, the listener
		// steps it back: page 2 becomes 3 for the request, then returns to 2.
		page++;
		initData();

	}

	public void getData() {
		incomeHandler.sendEmptyMessage(LOCKLISTVIEW);
		page = 1;
		initData();
		setLoadingAnimTransparent();
		// Turns the footer back on, since a short last page may have turned it off, so more pages
		// can load after a reload.
		PullToRefreshManager.getInstance().footerEnable();

	}
	@Override
	public void onAlertDialogSingleConfirm() {
		switch (dialog_type) {
			case DIALOG_CLOSE:
				finish();
				break;
		}
	}

	public void clearRefreshView() {
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
	}
	
	/**
	 * Created with the activity, so the lock and unlock changes run on the UI thread.
	 */
	private Handler incomeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOCKLISTVIEW://锁定
				lv_my_income.setEnabled(false);
				lv_my_income.setClickable(false);
				break;
			case OPENLISTVIEW://解锁
				lv_my_income.setEnabled(true);
				lv_my_income.setClickable(true);
				// Dropping queued LOCKLISTVIEW messages stops a lock sent before the reply from
				// disabling the list again.
				incomeHandler.removeMessages(LOCKLISTVIEW);
				break;
			// Sent 800 ms after every reply, but it has no action.
			case CANCLICKALL:
				break;
				
			}
		};
	};
	
	private OnDataGetListener incomeListData() {
		return new OnDataGetListener() {
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				// Every reply first ends loading, unlocks the list and closes both refresh
				// indicators, whatever it contains.
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				incomeHandler.sendEmptyMessage(OPENLISTVIEW);
				Message msg = Message.obtain();
				msg.what = CANCLICKALL;
				incomeHandler.sendMessageDelayed(msg, 800);
				clearRefreshView();
				String returnString = entity.getContentAsString();
				MyLogger.e("categoryListListener", " returnString=" + returnString);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				HashMap<String, Object> returnHashMap;
				// Success needs status to equal the string "0"; a null map, a missing status or
				// any other value counts as a failure.
				if (hashMap==null || !hashMap.containsKey("status") || !"0".equals(hashMap.get("status"))) {
					if(hashMap!=null && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))){
						// The session has ended: the remembered-password flag, login state, photo,
						// user info and cookies are all cleared, all activities are closed and the
						// login screen opens.
						AppConfig.getInstance(mContext).putBoolleanValue("remenber_pass", false);
						MyApplication.logined = false;
						MyApplication.user_photo = null;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mContext).putStringValue("cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(mContext);
					}else{
						// A failed first page closes the screen on confirm. A failed later page
						// only steps page back, for example from 3 to 2, so the next pull asks for
						// 3 again.
						if (page == 1) dialog_type = DIALOG_CLOSE;
						else dialog_type = DIALOG_FINISH;
						if (page > 1) page--;
						onWrongData();
					}
				} else if (hashMap.containsKey("data")) {
					// Reached only when "data" exists; a success reply without it changes nothing
					// beyond the cleanup above.
					returnHashMap = (HashMap<String, Object>) hashMap.get("data");
					if(returnHashMap==null || !returnHashMap.containsKey("account")){
						if (page == 1) dialog_type = DIALOG_CLOSE;
						else dialog_type = DIALOG_FINISH;
						if (page > 1) page--;
						onWrongData();
						return;
					}
					// A page 1 reply replaces the whole list, which is how pull-down refresh drops
					// the old rows.
					if(page==1)adapterData.clear();
					
					// The summary from each reply overwrites index 0 instead of adding a second
					// summary row.
					if(adapterData.size()<=0)adapterData.add((HashMap<String, Object>) returnHashMap.get("account"));
					else adapterData.set(0, (HashMap<String, Object>) returnHashMap.get("account"));
					// By this point the account row is already stored, even if the missing details
					// key is then reported as an error.
					if (returnHashMap==null || !returnHashMap.containsKey("details")) {
						if (page == 1) dialog_type = DIALOG_CLOSE;
						else dialog_type = DIALOG_FINISH;
						if (page > 1)page--;
						onWrongData();
						return;
					}
					
					ArrayList<HashMap<String, Object>> ayiArray = (ArrayList<HashMap<String, Object>>) returnHashMap.get("details");
					if (ayiArray !=null && ayiArray.size()>0) {
						// A page shorter than Constants.CONUNT is treated as the last one and
						// disables the footer pull.
						if (ayiArray.size() < Constants.CONUNT) {
							PullToRefreshManager.getInstance().footerUnable();
						} else {
							PullToRefreshManager.getInstance().footerEnable();
						}
						
						for (HashMap<String, Object> temp : ayiArray) {
							adapterData.add(temp);
						}
						showViewAccordData();
					} else {
						// An empty first page still shows the summary row; an empty later page
						// only disables the footer and keeps the raised page number.
						if (page == 1) {
							PullToRefreshManager.getInstance().footerUnable();
							showViewAccordData();
						} else {
							PullToRefreshManager.getInstance().footerUnable();
						}
					}
					
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				// Repeats the success path's cleanup, so the list is unlocked and both indicators
				// close before the network error shows.
				clearRefreshView();
				Message msg = Message.obtain();
				msg.what = CANCLICKALL;
				incomeHandler.sendMessageDelayed(msg, 800);
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				incomeHandler.sendEmptyMessage(OPENLISTVIEW);
				// The dialog is chosen for the page that failed, before it is rolled back.
				if (page == 1) dialog_type = DIALOG_CLOSE;
				else dialog_type = DIALOG_FINISH;
				if (page > 1)page--;
				onWrongNet();
			}
		};
	}
	
	/**
	 * Opens the income list with no extras; loading starts from page 1.
	 */
	public static void goToPage(Context context) {
		Intent intent = new Intent(context, MyIncomeAc.class);
		context.startActivity(intent);
	}
}
