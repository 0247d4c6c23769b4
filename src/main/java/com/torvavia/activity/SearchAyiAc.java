/*
 * Searches a list of ayi records by the text typed into the search box and shows the results page
 * by page in a pull-to-refresh list. A search click, a pull-down refresh or a load-more pull each
 * set the shared page counter and call initData, which starts an AyiListController request after
 * the list has been locked through searchHandler. The listener built by ayiListData receives the
 * answer, unlocks the list, and either replaces adapterData on page 1 or appends to it on later
 * pages. On bad data or a network failure it rolls page back and records dialog_type, which
 * onAlertDialogSingleConfirm reads later to decide whether to close the screen.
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

/**
 * Description:查找阿姨
 * 
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_search_ayi)
public class SearchAyiAc extends BaseAc {

	/**
	 * 允许再次请求
	 */
	private static final int CANREQUEST = 5;
	/** 显示弹出框，数据返回了数据但是数据有问题 */
	private static final int DIALOG_FINISH = 0;
	/** 显示弹出框，数据返回了数据但是数据有问题并关闭页面 */
	private static final int DIALOG_CLOSE = 1;
	/** 防抖动界面 */
	private static final int LOCKLISTVIEW = 3;
	/**
	 * Unlock code paired with LOCKLISTVIEW; the data listener posts it when a request ends,
	 * whether it succeeded or failed.
	 */
	private static final int OPENLISTVIEW = 4;
	
	/**
	 * Codes sent to the inherited handler: 0 before each request starts, and 1 when the listener
	 * is called.
	 */
	public static final int FLAG_SHOWLOADING = 0;
    public static final int FLAG_ENDLOADING = 1;
	
	
	/** 分页数字 */
	private int page = -1;
	
	/** 列表数据 */
	 private ArrayList<HashMap<String, Object>> adapterData=new ArrayList<HashMap<String,Object>>();
	 
	 
	/**
	 * Both pull-down refresh and pull-up load-more are enabled on this list; each gesture arrives
	 * in onRefresh with its type code.
	 */
	@InjectView(down = true, pull = true)
	ListView lv_search_ayi;

	/**
	 * The injection library fills this holder with the views whose ids match the field names
	 * declared in Views.
	 */
	@InjectAll
	Views v;
	class Views{
		/** 搜索按钮 */
		TextView tv_search_ayi;
		EditText et_search_ayi;
		/** 无数据界面 */
		RelativeLayout rl_search_ayi_none;
		ImageView iv_search_ayi_none;
		TextView tv_search_ayi_none;
	}
	/** 适配器 */
	private ManagerAyiAdapter adapter;
	/** 要搜索的数据 */
	String input;
	/** 动态对话框的类型 */
	private int dialog_type  = -1;

	@Override
	public void initView() {
		// The empty-result panel starts visible but with its icon and text hidden, so the first
		// screen stays blank until a search returns no rows.
		setTitle(mResources.getString(R.string.search_ayi_title));
		v.rl_search_ayi_none.setVisibility(View.VISIBLE);
		v.iv_search_ayi_none.setVisibility(View.GONE);
		v.tv_search_ayi_none.setVisibility(View.GONE);
		/** 添加放大缩小比例图片 */
		ViewGroup.LayoutParams params = v.iv_search_ayi_none.getLayoutParams();
		// Sizes scale from a 750-unit-wide design. On a 1080 px wide screen the icon becomes
		// 1080*130/750 = 187 px square and the search button 1080*30/750 = 43 px square, with the
		// fraction dropped by the int cast.
		params.width = (int)((MyApplication.screenWidth  * 130.0) / 750.0);
		params.height = params.width;
		params = v.tv_search_ayi.getLayoutParams();
		params.width = (int) ((MyApplication.screenWidth * 30.0) / 750.0);
		params.height = params.width;
		adapterData.clear();
		// The adapter shares the same list object that the listener fills, so a click position
		// indexes adapterData directly.
		adapter = new ManagerAyiAdapter(adapterData, mContext, searchHandler);
		lv_search_ayi.setAdapter(adapter);
		lv_search_ayi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// job_id goes through Tools.formatString and is then used to build both the URL
				// and the title for a WebViewAc.TYPE_DETAILS page.
				String job_id = Tools.formatString(adapterData.get(position).get("job_id"));
				WebViewAc.goToPage(mContext,WebViewAc.getUrlFromType(WebViewAc.TYPE_DETAILS,job_id),WebViewAc.getTitleFromType(WebViewAc.TYPE_DETAILS));
			}
		});
		// list滑动隐藏输入键盘
		lv_search_ayi.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the list still scrolls and still
				// delivers item clicks after the keyboard is hidden.
				hindSoftKey(v);
				return false;
			}
		});
	}
	/** 锁定与解锁列表 */
	public Handler searchHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case LOCKLISTVIEW:
				lv_search_ayi.setEnabled(false);
				lv_search_ayi.setClickable(false);
				break;
			case OPENLISTVIEW:
				lv_search_ayi.setEnabled(true);
				lv_search_ayi.setClickable(true);
				// Dropping any lock message still in the queue stops a lock posted before this
				// unlock from disabling the list again afterward.
				searchHandler.removeMessages(LOCKLISTVIEW);
				break;

			}
		}
	};

	private void initData()
	{
		// -1 means no request has run yet, and it is treated as the first page.
		if (page == -1)
		{
			page = 1;
		}
		// 第一页时允许加载更多
		if ( page == 1)
		{
			// An earlier short page may have switched the load-more footer off, so every
			// first-page request turns it back on.
			PullToRefreshManager.getInstance().footerEnable();
		}
		setLoadingAnimTransparent();
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		// Each request gets a new controller and listener. The listener reads page when the answer
		// arrives, so page must already hold the requested number at this point.
		AyiListController listController = new AyiListController(mContext, ayiListData());
		//搜索阿姨
		listController.getData(input, page, 0);
	}
	@InjectMethod(@InjectListener(listeners = OnClick.class, ids = {R.id.ll_search_ayi}))
	private void click(View view){
		switch (view.getId()) {
		//搜索阿姨按钮
		case R.id.ll_search_ayi:
			hindSoftKey(view);
			// The search runs only when Tools.isNull reports false for the edit box. The list is
			// locked first and unlocked by the listener, and page is reset so that the new results
			// replace the old list.
			if (!Tools.isNull(v.et_search_ayi ))
			{
				input = v.et_search_ayi.getText().toString();
				searchHandler.sendEmptyMessage(LOCKLISTVIEW);//锁住listview
				page = 1;
				initData();
			} 
			break;


		default:
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Analytics are recorded only when Constants.open is set. onResume and onPause send
		// matching start and end calls under the same page name.
		if ( Constants.open )
		{
			MobclickAgent.onPageStart("查找阿姨页面"); // 统计页面
			MobclickAgent.onResume(mContext);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if ( Constants.open )
		{
			MobclickAgent.onPageEnd("查找阿姨页面");
			MobclickAgent.onPause(mContext);
		}
	}

	/**
	 * 根据数据控制界面显示
	 */
	private void showViewAccordData()
	{
		// When there are rows, the adapter is refreshed and the list is shown. When there are
		// none, the list is hidden and the empty panel appears with its icon and text, unlike the
		// blank panel set up by initView.
		if (adapterData != null && adapterData.size() > 0)
		{
			adapter.notifyDataSetChanged(adapterData);
			// 控制界面显示
			v.rl_search_ayi_none.setVisibility(View.GONE);
			lv_search_ayi.setVisibility(View.VISIBLE);

		}
		else
		{
			// 控制界面显示
			v.rl_search_ayi_none.setVisibility(View.VISIBLE);
			v.iv_search_ayi_none.setVisibility(View.VISIBLE);
			v.tv_search_ayi_none.setVisibility(View.VISIBLE);
			lv_search_ayi.setVisibility(View.GONE);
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

	}/**
	  * 返回当前搜索阿姨列表的下一页
	  */
	public void getNextData()
	{
		//防抖动 锁住listview
		searchHandler.sendEmptyMessage(LOCKLISTVIEW);
		// The page is advanced before the request. The data-error and network-failure branches
		// lower it again, so a failed load of page 3 leaves page at 2 and the next pull asks for
		// page 3 again.
		page++;
		initData();

	}

	/**
	 * 返回搜索阿姨列表首页
	 */
	public void getData() 
	{
		// 防抖动
		searchHandler.sendEmptyMessage(LOCKLISTVIEW);
		page = 1;
		initData();
		// 允许加载
		PullToRefreshManager.getInstance().footerEnable();

	}

	/**
	 * 清楚刷新头视图和底视图，关闭刷新状态
	 * 
	 */
	public void clearRefreshView()
	{
		// Both indicators are completed because one listener serves both refresh and load-more and
		// does not track which gesture started the request.
		PullToRefreshManager.getInstance().onFooterRefreshComplete();
		PullToRefreshManager.getInstance().onHeaderRefreshComplete();
	}
	private void hindSoftKey(View view)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while the input method reports itself active, using the
		// window token of whichever view was touched or clicked.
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
		// The listener sets dialog_type before it reports an error. DIALOG_CLOSE finishes the
		// screen and DIALOG_FINISH leaves it open. Both reset it to -1, so a later confirm with no
		// new error does nothing.
		switch (dialog_type)
		{
		case DIALOG_FINISH:
			dialog_type = -1;
			
			break;
		case DIALOG_CLOSE:
			dialog_type = -1;
			finish();
			break;
		default:
			break;
		}	
	}
	/**
	 * 获取Listener
	 * 
	 * @return
	 */
	private OnDataGetListener ayiListData() 
	{
		OnDataGetListener listener = new OnDataGetListener() 
		{

			@SuppressWarnings("unchecked")
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) 
			{
				// The loading animation, the list lock and the refresh indicators are all released
				// before parsing, so they end whatever the response contains.
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				searchHandler.sendEmptyMessage(OPENLISTVIEW);
				
				clearRefreshView();
				String returnString = entity.getContentAsString();
				MyLogger.e("categoryListListener", " returnString=" + returnString);
				HashMap<String, Object> hashMap = (HashMap<String, Object>) JsonUtil.parseJsonFinal(returnString);
				// 请求成功
				if (hashMap != null && hashMap.containsKey("status") && "0".equals(hashMap.get("status")))
				{
					// A status of "0" with no data key skips every branch below, leaving only the
					// unlocking done above.
					if (hashMap.containsKey("data")) 
					{
						HashMap<String, Object> returnHashMap = (HashMap<String, Object>) hashMap.get("data");
						if (returnHashMap != null && returnHashMap.containsKey("ayi")) 
						{
							ArrayList<HashMap<String, Object>> ayiArray = (ArrayList<HashMap<String, Object>>) returnHashMap.get("ayi");
							if (ayiArray != null && ayiArray.size() > 0) 
							{
								// 如果数据小于10条,证明已经是最后一页，禁止加载操作
								if (ayiArray.size() < Constants.CONUNT)
								{
									PullToRefreshManager.getInstance().footerUnable();
								} 
								else
								{
									PullToRefreshManager.getInstance().footerEnable();
								}
								// 如果是第一页，先清除全部的以前的数据
								if (page == 1)
								{
									adapterData.clear();
								}
								// Rows are appended in the order the server sent them, so page 2
								// follows page 1 in the list.
								for (HashMap<String, Object> temp : ayiArray)
								{
									adapterData.add(temp);
									
								}
								// 根据数据显示界面数量
								showViewAccordData();
								return;
							} 
						else
						{
							// An empty ayi list on page 1 clears the screen to the empty panel. On
							// later pages it only stops load-more and keeps page at the number
							// just requested.
							if (page == 1) 
							{
								adapterData.clear();
								showViewAccordData();
							} 
							else
								{
									PullToRefreshManager.getInstance().footerUnable();
								}
						}
						} 
						else 
						{
							// 数据有错误
							if ( page == 1 ) {
								// A data object without an ayi key counts as bad data. A failed
								// first page closes the screen on confirm, while a later page only
								// reports the error and steps page back by one.
								dialog_type = DIALOG_CLOSE;
							} else {
								dialog_type = DIALOG_FINISH;
							}
							if (page > 1)
							{
								page--;
							}
							onWrongData();
						}
					} 
				} 
				else 
				{
					// 数据有错误
					// token验证错误
					if (hashMap != null && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))) 
					{
						// 改变配置文件登录状态
						AppConfig.getInstance(mContext).putBoolleanValue("remenber_pass", false);
						// Status "-2" clears the remembered-password flag, the in-memory user
						// fields and the stored cookies, closes every activity through AppManager
						// and opens the login screen. page and dialog_type are left unchanged.
						MyApplication.logined = false;
						MyApplication.user_photo = null;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mContext).putStringValue("cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(mContext);
					} 
					else 
					{
					// Any other status follows the same rule as the missing-ayi case: only page 1
					// closes the screen on confirm, and later pages are rolled back by one.
					if (page == 1) 
						{
							dialog_type = DIALOG_CLOSE;
						} 
						else 
						{
							dialog_type = DIALOG_FINISH;
						}
						if (page > 1)
						{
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
				searchHandler.sendEmptyMessage(OPENLISTVIEW);
				// Checked before the page rollback, so only a failed first page closes the screen
				// on confirm.
				if (page == 1)
				{
					dialog_type = DIALOG_CLOSE;
				} 
				else 
				{
					dialog_type = DIALOG_FINISH;
				}
				if (page > 1)
				{
					page--;
				}
				onWrongNet();

			}
		};

		return listener;
	}

	/**
	 * 页面跳转
	 * 
	 * @param context
	 */
	public static void goToPage(Context context) 
	{
		// The screen starts with no extras, so every visit begins from the empty state set in
		// initView.
		Intent intent = new Intent(context, SearchAyiAc.class);
		context.startActivity(intent);
	}

}
