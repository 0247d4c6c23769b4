/*
 * Searches orders by the text typed into the search box, shows the matches page by page in a
 * pull-to-refresh list, and opens an order's details screen on tap. A search click, refresh or
 * load-more sets the shared page counter and calls initData, which marks isRequest and starts an
 * OrderListController request with MyOrderAc.CATEGORY_ID_SEARCH. tempAllDataGetListener receives
 * the answer, replaces or appends adapterData, and rolls page back on errors. listLongHandler
 * holds the gating state: it disables the list and clears canClickView on LOCKLISTVIEW, restores
 * both on OPENLISTVIEW, and clears isRequest on CANREQUEST, which the listener posts 800 ms after
 * each answer.
 */
package com.torvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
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
 * Description:查找订单
 * 
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_search_order)
public class SearchOrderAc extends BaseAc {

	/**
	 * 允许再次请求
	 */
	private static final int CANREQUEST = 5;
	
	/** 显示等待界面 */
    public static final int FLAG_SHOWLOADING = 0;
	/** 取消等待界面 */
    public static final int FLAG_ENDLOADING = 1;
	/** 分页数字 */
	private int page = -1;
	/** 是否正在请求 */
	private boolean isRequest = false;
    /** 是否能点击界面 */
    private boolean canClickView = true;
	/** 防抖动界面 */
	private static final int LOCKLISTVIEW = 3;
	/**
	 * Unlock code. Besides re-enabling the list, it sets canClickView back to true so the search
	 * button works again.
	 */
	private static final int OPENLISTVIEW = 4;
	
	/** 列表数据 */
	 private ArrayList<HashMap<String, Object>> adapterData=new ArrayList<HashMap<String,Object>>();
	 /** 订单适配器 */
	 private OrderListAdapter tempAllAdapter;
	 /** 要搜索的数据 */
	   String input;
	 
	/**
	 * Pull-down refresh and pull-up load-more are both enabled; each gesture reaches onRefresh
	 * with its type code.
	 */
	@InjectView(down = true, pull = true)
	ListView lv_search_order;

	/**
	 * The injection library fills this holder with the views whose ids match the field names
	 * declared in Views.
	 */
	@InjectAll
	Views v;
	class Views{
		/** 搜索按钮 */
		TextView tv_search_order;
		EditText et_search_order;
		/** 无数据界面 */
		ImageView iv_search_none;
		TextView tv_search_order_none;
		RelativeLayout rl_search_none;
	}

	@Override
	public void initView() {
		setTitle(mResources.getString(R.string.search_title));
		// The empty panel is visible from the start but without its icon or text, so no "nothing
		// found" message appears before the first search.
		v.rl_search_none.setVisibility(View.VISIBLE);
		v.iv_search_none.setVisibility(View.GONE);
		v.tv_search_order_none.setVisibility(View.GONE);
		/** 添加放大缩小比例图片 */
		ViewGroup.LayoutParams params = v.iv_search_none.getLayoutParams();
		// Both sizes are fractions of a 750-unit design width. For example, a 720 px screen gives
		// a 720*130/750 = 124 px icon and a 720*30/750 = 28 px button, truncated by the int cast.
		params.width = (int)((MyApplication.screenWidth  * 130.0) / 750.0);
		params.height = params.width;
		params = v.tv_search_order.getLayoutParams();
		params.width = (int) ((MyApplication.screenWidth * 30.0) / 750.0);
		params.height = params.width;
		adapterData.clear();
		// The adapter shares adapterData with the listener and receives listLongHandler as well.
		tempAllAdapter = new OrderListAdapter(adapterData, mContext, listLongHandler);
		lv_search_order.setAdapter(tempAllAdapter);
		// List中的点击事件
		lv_search_order.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// 进行界面锁定
				listLongHandler.sendEmptyMessage(LOCKLISTVIEW);
				HashMap<String, Object> temp = adapterData.get(position);
				// 解锁
				listLongHandler.sendEmptyMessageDelayed(OPENLISTVIEW, 300);
				// worktype_id and order_id must be numeric strings, because Integer.parseInt
				// throws on anything else. Orders whose type equals Constants.WORK_TYPE_FAST open
				// as TYPE_FAST, and all others open as TYPE_OTHER.
				if (Constants.WORK_TYPE_FAST == Integer.parseInt((String) temp.get("worktype_id")))
				{
					int order_id = Integer.parseInt((String) temp.get("order_id"));
					OrderDetailsAc.goToPage(mContext, OrderDetailsAc.TYPE_FAST, order_id);
				} 
				else 
				{
					int order_id = Integer.parseInt((String) temp.get("order_id"));
					OrderDetailsAc.goToPage(mContext, OrderDetailsAc.TYPE_OTHER, order_id);
				}

			}
		});
		
		// list滑动隐藏输入键盘
		lv_search_order.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list keep handling the touch for scrolling and item
				// clicks after the keyboard is hidden.
				hindSoftKey(v);
				return false;
			}
		});
	}
	/** 锁定与解锁列表 */
	public Handler listLongHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case LOCKLISTVIEW:
				lv_search_order.setEnabled(false);
				lv_search_order.setClickable(false);
				canClickView = false;
				break;
			case OPENLISTVIEW:
				lv_search_order.setEnabled(true);
				lv_search_order.setClickable(true);
				canClickView = true;
				// Removing queued lock messages stops a lock posted before this unlock from
				// disabling the list again.
				listLongHandler.removeMessages(LOCKLISTVIEW);
				break;
			case CANREQUEST:
				// This message arrives 800 ms after a response and allows the search button to
				// start a new request.
				isRequest = false;
				break;

			}
		}
	};

	private void initData()
	{
		// -1 means nothing has been requested yet, and it is handled as page 1.
		if (page == -1)
		{
			page = 1;
		}
		// 第一页时允许加载更多
		if ( page == 1)
		{
			// A previous short page may have switched the footer off, so a first-page request
			// always turns load-more back on.
			PullToRefreshManager.getInstance().footerEnable();
		}
		setLoadingAnimTransparent();
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		// isRequest is set before the request starts and cleared only by the delayed CANREQUEST
		// message, so it covers the whole request plus 800 ms.
		isRequest = true;
		// A new controller and listener are built for each request. The listener reads page when
		// the answer returns, so page must hold the requested number here.
		OrderListController listController = new OrderListController(mContext, tempAllDataGetListener());
		//搜索订单
		listController.getData(page, MyOrderAc.CATEGORY_ID_SEARCH, 0, input);
	}
	@InjectMethod(@InjectListener(listeners = OnClick.class, ids = {R.id.ll_search_order}))
	private void click(View view){
	    switch (view.getId())
        {
        	//搜索订单按钮
		case R.id.ll_search_order:
        	 // 判断是否可以请求
            if (canClickView && !isRequest)
            {   
            	// Both gates must pass: canClickView is false while the list is locked, and
            	// isRequest is true from initData until CANREQUEST arrives. If either fails, the
            	// click does nothing, not even hiding the keyboard.
            	hindSoftKey(view);
            	// The search starts only when Tools.isNull reports false for the edit box. page is
            	// reset to 1 so the new results replace the old list.
            	if ( !Tools.isNull(v.et_search_order))
            	{
            		input = v.et_search_order.getText().toString();
            		listLongHandler.sendEmptyMessage(LOCKLISTVIEW);
					page = 1;
					initData();
            	}
            	
            }
			break;

		default:
			break;
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics calls run only when Constants.open is set, with matching start and end calls
		// under one page name in onResume and onPause.
		if ( Constants.open )
		{
			MobclickAgent.onPageStart("查找订单页面"); // 统计页面
			MobclickAgent.onResume(mContext);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if ( Constants.open )
		{
			MobclickAgent.onPageEnd("查找订单页面");
			MobclickAgent.onPause(mContext);
		}
	}

	/**
	 * 根据数据控制界面显示
	 */
	private void showViewAccordData()
	{
		// When there are rows, the whole empty panel including its icon and text is hidden and the
		// list is shown. When there are none, the message is set and the panel replaces the list.
		if (adapterData != null && adapterData.size() > 0)
		{
			tempAllAdapter.notifyDataSetChanged(adapterData);
			// 控制界面显示
			v.rl_search_none.setVisibility(View.GONE);
			v.iv_search_none.setVisibility(View.GONE);
			v.tv_search_order_none.setVisibility(View.GONE);
			lv_search_order.setVisibility(View.VISIBLE);
		}
		else
		{
			v.tv_search_order_none.setText("没有你想要的订单");
			// 控制界面显示
			v.rl_search_none.setVisibility(View.VISIBLE);
			v.iv_search_none.setVisibility(View.VISIBLE);
			v.tv_search_order_none.setVisibility(View.VISIBLE);
			lv_search_order.setVisibility(View.GONE);
		}
	}
	/**
	 * 刷新时需要运行的方法
	 * 
	 * @param type
	 */
	@InjectPullRefresh
	private void onRefresh(int type)
	{
		// Type 1 loads the next page, type 2 reloads from page 1, and any other code is ignored.
		switch (type)
		{
		// 加载更多
		case 1:
			getNextData();
			break;
		// 刷新
		case 2:
			getData();
			break;
		default:
			break;
		}

	}

	public void getNextData()
	{
		listLongHandler.sendEmptyMessage(LOCKLISTVIEW);
		// page grows before the request. The error and network-failure branches of the listener
		// step it back, so a failed page 4 leaves page at 3 and the next pull asks for page 4
		// again.
		page++;
		initData();

	}

	/**
	 * 获取搜索订单首页
	 */
	public void getData() 
	{
		listLongHandler.sendEmptyMessage(LOCKLISTVIEW);
		page = 1;
		initData();
		PullToRefreshManager.getInstance().footerEnable();

	}

	/**
	 * 清楚刷新头视图和底视图，关闭刷新状态
	 * 
	 */
	public void clearRefreshView()
	{
		// Both indicators are completed because the same listener handles refresh and load-more
		// answers without knowing which one was pending.
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
	}
	private void hindSoftKey(View view)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while the input method reports itself active, using the
		// window token of the touched or clicked view.
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	@Override
	public void onKeyDownBack() {
		
		
	}
	@Override
	public void onAlertDialogSingleConfirm() {
		
	}
	/**
	 * 关于网络加载的数据的Listener
	 * 
	 * @return
	 */
	private OnDataGetListener tempAllDataGetListener() {
		OnDataGetListener listener = new OnDataGetListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onGetDataSuccesed(ResponseEntity entity) {
				// 取消等待界面
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				// The list is unlocked at once, but isRequest clears only when CANREQUEST arrives
				// 800 ms later, so the search button stays inactive briefly after the list becomes
				// usable.
				listLongHandler.sendEmptyMessage(OPENLISTVIEW);
				Message msg = Message.obtain();
			    msg.what = CANREQUEST;
			    listLongHandler.sendMessageDelayed(msg, 800);
				clearRefreshView();
				String returnString = entity.getContentAsString();
				MyLogger.e("categoryListListener", " returnString=" + returnString);
				HashMap<String, Object> hashMap = (HashMap<String, Object>) JsonUtil.parseJsonFinal(returnString);
				// 请求成功
				if (hashMap != null && hashMap.containsKey("status") && "0".equals(hashMap.get("status"))) {
					if (hashMap.containsKey("data")) {
						HashMap<String, Object> returnHashMap = (HashMap<String, Object>) hashMap.get("data");
						if (returnHashMap != null && returnHashMap.containsKey("order")) {
							ArrayList<HashMap<String, Object>> returnArray = (ArrayList<HashMap<String, Object>>) returnHashMap.get("order");
							if (returnArray != null && returnArray.size() > 0) {
								// 如果数据小于10条,证明已经是最后一页，禁止加载操作
								if (returnArray.size() < Constants.CONUNT) {
									PullToRefreshManager.getInstance().footerUnable();
								}
								// 如果是第一页，先清除全部的以前的数据
								if (page == 1) {
									adapterData.clear();
								}
								for (HashMap<String, Object> temp : returnArray) {
									adapterData.add(temp);
								}
								// 根据数据显示界面数量
								showViewAccordData();
								tempAllAdapter.notifyDataSetChanged(adapterData);
								return;
							} else {
								// An empty order list on page 1 shows the empty panel. On later
								// pages it only stops load-more and leaves page at the number just
								// requested.
								if (page == 1) {
									adapterData.clear();
									showViewAccordData();
								} else {
									PullToRefreshManager.getInstance().footerUnable();
								}
							}
						} else {
							// 数据有错误
							if (page > 1) {
								page--;
							}
							onWrongData();
						}
					}
				} else {
					// 数据有错误
					if (page > 1) {
						page--;
					}
					// token验证错误
					if (hashMap != null && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))) {
						// 改变配置文件登录状态
						AppConfig.getInstance(mContext).putBoolleanValue("remenber_pass", false);
						// Logging out clears the remembered-password flag, the in-memory user
						// fields and the stored cookies, closes every activity through AppManager
						// and opens the login screen.
						MyApplication.logined = false;
						MyApplication.user_photo = null;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mContext).putStringValue("cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(mContext);
					} else {
						onWrongData();
					}
				}

			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				clearRefreshView();
				// On a network failure the page is rolled back and the error is reported.
				// CANREQUEST is scheduled to reopen the search button, then the loading animation
				// is ended and the list is unlocked.
				if (page > 1) {
					page--;
				}
				onWrongNet();
				Message msg = Message.obtain();
                msg.what = CANREQUEST;
                listLongHandler.sendMessageDelayed(msg, 800);
				// 取消等待界面
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				// 恢复页面可点击
				listLongHandler.sendEmptyMessage(OPENLISTVIEW);
			}
		};

		return listener;
	}

	/**
	 * 页面跳转
	 * 
	 * @param context
	 */
	public static void goToPage(Context context) {
		// The screen starts with no extras, so each visit begins with an empty list and the search
		// box as laid out.
		Intent intent = new Intent(context, SearchOrderAc.class);
		context.startActivity(intent);
	}

}
