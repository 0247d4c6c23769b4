/*
 * Shows a paged order list for MyOrderAc.CATEGORY_ID_TEMP with filter
 * TempListFragment.FILTER_TODAY, loaded by OrderListController and drawn by OrderListAdapter, with
 * pull-down to reload and pull-up for the next page. page, isRequest and canPull are the shared
 * state. initData sends one request for the current page, and the listener callbacks replace or
 * append rows in adapterData, roll page back on failure, and allow the next request 800 ms after a
 * response. listTodayHandler locks the list while a tap or a request is in progress and unlocks it
 * afterwards. A response status of "-2" clears the stored login and opens LoginAc.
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

public class TempTodayFragment extends BaseFragment {
    @InjectAll
    Views v;
    /**
     * Turns on both pull directions for the list, and the pulls arrive in onRefresh.
     */
    @InjectView(down = true, pull = true)
    ListView lv_fg_temp_today;

    class Views
    {
        ImageView iv_temp_today_loading,iv_temp_today_none;
        TextView tv_temp_today_none;
        RelativeLayout rl_temp_today_loading, rl_fg_temp_today_none;
    }

    private MyOrderAc mMyOrderAc;
    /**
     * -1 means nothing has loaded yet, and initData turns it into 1. Pages count from 1, and a
     * failed next-page load moves page back down.
     */
    private int page = -1;
    /**
     * isRequest is set in initData and cleared only by CANREQUEST, so requests never overlap.
     * canClickView is false while the list is locked and gates the empty-view retry.
     */
    private boolean isRequest = false,canClickView = true;
    private OrderListAdapter tempAllAdapter;
    /**
     * The rows the adapter shows. The item click looks them up by position, so this list and the
     * adapter must stay in step.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
    /**
     * Remembers whether load-more should be available, so setPullFresh can restore the shared
     * footer when this page is selected again.
     */
    public boolean canPull = true;
    public Handler listTodayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case LOCKLISTVIEW:
                    lv_fg_temp_today.setEnabled(false);
                    lv_fg_temp_today.setClickable(false);
                    canClickView = false;
                    break;
                case OPENLISTVIEW:
                    lv_fg_temp_today.setEnabled(true);
                    lv_fg_temp_today.setClickable(true);
                    canClickView = true;
                    // Drops any lock still queued, so an earlier LOCKLISTVIEW cannot re-lock the
                    // list after it has been opened.
                    listTodayHandler.removeMessages(LOCKLISTVIEW);
                    break;
                case CANREQUEST:
                    isRequest = false;
                    break;
                default:
                    break;
            }
        }
    };

    public TempTodayFragment() {}
    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fg_temp_today, container, false);
    }

    @Override
    public void initView() {
        mMyOrderAc = (MyOrderAc)getActivity();
        ViewGroup.LayoutParams params = v.iv_temp_today_none.getLayoutParams();
        // Makes the empty-state icon a square 130/750 of the screen width. For example, 1080 px
        // gives (int)(1080 × 130 / 750) = 187 px.
        params.width = (int) (MyApplication.screenWidth * 130.0 / 750.0);
        params.height = params.width;
        // Resets the rows and page each time the view is built, so a recreated view starts empty
        // and loads from page 1.
        adapterData.clear();
        page = -1;
        tempAllAdapter = new OrderListAdapter(adapterData,mActivity,listTodayHandler);
        lv_fg_temp_today.setAdapter(tempAllAdapter);
        lv_fg_temp_today.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Locks the list for 300 ms, so repeated taps while the details screen opens are
                // ignored.
                listTodayHandler.sendEmptyMessage(LOCKLISTVIEW);
                HashMap<String,Object> temp = adapterData.get(position);
                listTodayHandler.sendEmptyMessageDelayed(OPENLISTVIEW,300);
                // order_id is stored as a string in the row map; parseInt throws if it is not
                // numeric.
                int order_id = Integer.parseInt((String)temp.get("order_id"));
                OrderDetailsAc.goToPage(mActivity,OrderDetailsAc.TYPE_FAST,order_id);
            }
        });
        // adapterData was just cleared, so this shows the empty state until initData's response
        // arrives.
        showViewAccordData();
        initData();
    }

    @InjectMethod(@InjectListener(listeners = OnClick.class, ids = R.id.tv_temp_today_none))
    private void click(View view) {
        // Retry from the empty-state text: it runs only with no request in flight and the list
        // unlocked, and restarts from page 1.
        if(isRequest == false && canClickView) {
            adapterData.clear();
            page = 1;
            initData();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(Constants.open){
            MobclickAgent.onPageStart("\u4e34\u65f6\u4fdd\u6d01\u4eca\u5929\u8ba2\u5355\u5217\u8868");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(Constants.open){
            MobclickAgent.onPageEnd("\u4e34\u65f6\u4fdd\u6d01\u4eca\u5929\u8ba2\u5355\u5217\u8868");
        }
    }

    @Override
    public void onDestroy() {
        releaseVariate();
        super.onDestroy();
    }
    /**
     * Calls while a request is in flight are dropped silently; getNextData and getData check this
     * first, so they change no page for a dropped call. Loading page 1 turns the footer back on,
     * because a reload may have more pages again.
     */
    public void initData() {
        if(isRequest == false) {
            if(page == -1) {
                page = 1;
            }
            if(page == 1) {
                PullToRefreshManager.getInstance().footerEnable();
                canPull = true;
            }
            // FLAG_SHOWLOADING to the host activity starts its loading indicator; FLAG_ENDLOADING
            // in the callbacks stops it.
            mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_SHOWLOADING);
            isRequest = true;
            // A new controller is built for each request, and its callbacks come from
            // tempAllDataGetListener.
            OrderListController listController = new OrderListController(mActivity,tempAllDataGetListener());
            listController.getData(page,MyOrderAc.CATEGORY_ID_TEMP,TempListFragment.FILTER_TODAY,"");
        }
    }

    private void showViewAccordData() {
        // Shows the list when there are rows, and otherwise hides it and shows the empty-state
        // image and text.
        if(adapterData != null && adapterData.size() > 0) {
            tempAllAdapter.notifyDataSetChanged(adapterData);
            v.rl_fg_temp_today_none.setVisibility(View.GONE);
            v.iv_temp_today_none.setVisibility(View.GONE);
            v.tv_temp_today_none.setVisibility(View.GONE);
            lv_fg_temp_today.setVisibility(View.VISIBLE);
        }else {
            v.rl_fg_temp_today_none.setVisibility(View.VISIBLE);
            v.iv_temp_today_none.setVisibility(View.VISIBLE);
            v.tv_temp_today_none.setVisibility(View.VISIBLE);
            lv_fg_temp_today.setVisibility(View.GONE);
        }
    }

    /**
     * PullToRefreshManager is a single shared instance that sibling pages also switch, so
     * TempListFragment calls this on page selection to reapply this page's footer state.
     */
    public void setPullFresh() {
        if(canPull) {
            PullToRefreshManager.getInstance().footerEnable();
        }else {
            PullToRefreshManager.getInstance().footerUnable();
        }
    }

    /**
     * Clears only the static instance, so the next newInstance creates a new fragment.
     */
    public void releaseVariate() {
        if(tempTodayFrag != null) {
            tempTodayFrag = null;
        }
    }
    // 1: pulled up for the next page, 2: pulled down to reload
    @InjectPullRefresh
    private void onRefresh(int type) {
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
     * If a request is running, it only closes the refresh indicators. Otherwise it locks the list
     * and advances page. If that load fails, the callbacks move page back.
     */
    public void getNextData() {
        if (isRequest) {
            clearRefreshView();
            return;
        }
        listTodayHandler.sendEmptyMessage(LOCKLISTVIEW);
        page++;
        initData();
    }

    /**
     * Pull-down reload. It uses the same busy check as getNextData, then restarts from page 1 with
     * load-more turned back on.
     */
    public void getData() {
        if (isRequest) {
            clearRefreshView();
            return;
        }
        listTodayHandler.sendEmptyMessage(LOCKLISTVIEW);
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
     * If title is empty and content is not, the content goes into the title slot at 16 sp and the
     * content line is hidden; an empty content also hides that line. Every call in this class
     * passes an empty content, so only the title and the button show. The button's only action is
     * to cancel the dialog.
     */
    public void showAlertDialogSingle(String title, String content, String textContent) {
        final Dialog dialog = new Dialog(mActivity,R.style.dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        View contentView = mInflater.inflate(R.layout.dg_gray,null);
        TextView tv_title = (TextView)contentView.findViewById(R.id.tv_dg_double_title);
        TextView tv_content = (TextView)contentView.findViewById(R.id.tv_dg_double_content);
        View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);
        if(Tools.isNull(title) && !Tools.isNull(content)) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_content.setVisibility(View.GONE);
            v_dg_blue_divider_20.setVisibility(View.VISIBLE);
            tv_title.setText(content);
        } else {
            tv_title.setText(title);
        }
        if(Tools.isNull(content)) {
            tv_content.setVisibility(View.GONE);
            v_dg_blue_divider_20.setVisibility(View.VISIBLE);
        } else {
            if(!Tools.isNull(title)) {
                tv_content.setText(content);
            }
        }

        TextView tv_dg_blue_singel = (TextView)contentView.findViewById(R.id.tv_dg_blue_singel);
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

    private OnDataGetListener tempAllDataGetListener() {
        return new OnDataGetListener() {
            @Override
            public void onGetDataSuccesed(ResponseEntity entity) {
                // The loading indicator, the list lock and the refresh indicators are all released
                // before parsing. Because of the 800 ms delay, isRequest stays true a little
                // longer, which rejects a quick second pull.
                mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_ENDLOADING);
                listTodayHandler.sendEmptyMessage(OPENLISTVIEW);
                Message msg = Message.obtain();
                msg.what = CANREQUEST;
                listTodayHandler.sendMessageDelayed(msg,800);
                clearRefreshView();
                String returnString = entity.getContentAsString();
                MyLogger.e("categoryListListener", " returnString=" + returnString);
                HashMap<String,Object> hashMap = JsonUtil.parseJsonFinal(returnString);
                // Only status "0" counts as success. A success response without "data" changes
                // nothing.
                if(hashMap != null && hashMap.containsKey("status") && "0".equals(hashMap.get("status"))) {
                    if(hashMap.containsKey("data")) {
                        HashMap<String,Object> returnHashMap = (HashMap<String,Object>)hashMap.get("data");
                        if(returnHashMap != null && returnHashMap.containsKey("order")) {
                            ArrayList<HashMap<String,Object>> returnArray = (ArrayList<HashMap<String,Object>>)returnHashMap.get("order");
                            if(returnArray != null && returnArray.size() > 0) {
                                // A page shorter than Constants.CONUNT rows is treated as the
                                // last, so load-more is turned off.
                                if(returnArray.size() < Constants.CONUNT) {
                                    PullToRefreshManager.getInstance().footerUnable();
                                    canPull = false;
                                }
                                // Page 1 replaces the rows and later pages append, so a reload
                                // never keeps stale rows.
                                if(page == 1) {
                                    adapterData.clear();
                                }
                                for(HashMap<String,Object> temp : returnArray) {
                                    adapterData.add(temp);
                                }
                                showViewAccordData();
                                tempAllAdapter.notifyDataSetChanged(adapterData);
                                if(page == 1) {
                                    // After a reload, the list scrolls back to the top.
                                    lv_fg_temp_today.setSelection(0);
                                }
                            } else {
                                // An empty page 1 empties the list and shows the empty state. An
                                // empty later page means there is nothing more, so the footer is
                                // turned off.
                                if(page == 1) {
                                    adapterData.clear();
                                    showViewAccordData();
                                } else {
                                    PullToRefreshManager.getInstance().footerUnable();
                                    canPull = false;
                                }
                            }
                        } else {
                            if(page > 1) {
                                // Rolls back the page that failed, so the next pull-up asks for
                                // the same page again.
                                page--;
                            }
                            showAlertDialogSingle(mResources.getString(R.string.data_wrong),"","确定");
                        }
                    }
                } else {
                    if(page > 1) {
                        // For example, a failed request for page 3 sets page back to 2, so the
                        // next pull-up requests 3 again. Page 1 is never lowered.
                        page--;
                    }
                    // Status "-2" clears the saved password flag, the cookies and the user fields,
                    // finishes every activity and opens the login screen.
                    if(hashMap != null && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))) {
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
                // Does the same bookkeeping as the success path: closes the indicators, rolls back
                // the page, delays CANREQUEST and unlocks the list.
                clearRefreshView();
                if(page > 1) {
                    page--;
                }
                showAlertDialogSingle(mResources.getString(R.string.http_fail),"","确定");
                Message msg = Message.obtain();
                msg.what = CANREQUEST;
                listTodayHandler.sendMessageDelayed(msg,800);
                mMyOrderAc.handler.sendEmptyMessage(MyOrderAc.FLAG_ENDLOADING);
                listTodayHandler.sendEmptyMessage(OPENLISTVIEW);
            }
        };
    }

    /**
     * Ignores s, and returns the shared instance until releaseVariate clears it.
     */
    static TempTodayFragment newInstance(String s){
        if(tempTodayFrag == null) {
            synchronized (TempTodayFragment.class){
                if(tempTodayFrag == null) {
                    tempTodayFrag = new TempTodayFragment();
                }
            }

        }
        return tempTodayFrag;
    }
    static TempTodayFragment tempTodayFrag;

    /**
     * Message codes for listTodayHandler: lock the list, unlock it, and allow a new request.
     */
    private static final int LOCKLISTVIEW = 3,OPENLISTVIEW = 4,CANREQUEST = 5;
}
