/*
 * Shows a paged, searchable list of ayi for one order and lets the user assign one to it. initView
 * reads the order extras, then initData asks AyiListController for one page of keyword results.
 * The ayiListData listener merges each page into adapterData, the list ChooseAyiAdapter also
 * holds, and switches between list and empty views. Tapping a row toggles the adapter's selection,
 * and the choose button sends that row's job id through TempAddAyiController, whose addAyi
 * listener either returns a result or opens the success page. dialog_type is set before each
 * dialog so onAlertDialogSingleConfirm knows whether to stay, close, or go back to the order list.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.volley.Response;
import com.umeng.analytics.MobclickAgent;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.adapter.ChooseAyiAdapter;
import com.torvavia.data.AyiListController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.data.TempAddAyiController;
import com.torvavia.interfaces.OnDialogBtnClickListener;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;
import com.torvavia.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 选择阿姨列表
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_choose_ayi)
public class ChooseAyiAc extends BaseAc {
    /**
     * Extra keys read in initView and written by goToPage and both getIntent methods; they must
     * match on both sides.
     */
    private static final String WORKTYPE_ID = "worktype_id";
    private static final String START_TIME = "start_time";
    private static final String ORDER_NO = "order_no";
    private static final String ORDER_ID = "order_id";
    /**
     * Values for dialog_type. onAlertDialogSingleConfirm does nothing for DIALOG_FINISH, closes
     * this screen for DIALOG_CLOSE, and for DIALOG_FAIL closes every activity except the main one
     * and opens the order list.
     */
    private static final int DIALOG_FINISH = 0;
    private static final int DIALOG_CLOSE = 1;
    private static final int DIALOG_FAIL = 2;
    private static final String NEEDRESULT = "needresult";

    @InjectView(down = true, pull = true)
    ListView lv_search_choose_ayi;
    @InjectAll
    Views v;
    private ChooseAyiAdapter chooseAdapter;
    private long mStartTime;
    private String phone;
    /**
     * -1 marks a missing extra; initView refuses to load the list while it is still -1.
     */
    private int order_id = -1;
    /**
     * Job id of the ayi on the order, or of the one just picked; -1 means none. The list listener
     * compares it with each row to preselect that row, and chooseAyiDeal compares it with the new
     * pick.
     */
    private int job_id = -1;
    private int dialog_type;
    private int worktype_id = -1;
    private boolean needResult = false;

    /**
     * -1 means nothing has been requested yet; initData turns it into 1. Load-more raises it
     * before the request, and the list listener lowers it again if that page fails.
     */
    private int page = -1;
    /**
     * Holds the last searched text. It is sent with every page request, so refresh and load-more
     * stay inside the current search.
     */
    private String keywords = "";
    private String order_no = "";
    /**
     * The same list instance goes to the adapter and is only changed in place, never reassigned,
     * so the adapter and this activity always see the same rows.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<>();

    /**
     * Message code for chooseHandler. The handler is passed to ChooseAyiAdapter, so a message with
     * this code and a "phone" entry in its data starts the call flow.
     */
    public static final int CALL = 100;
    /**
     * Keys of the result intent that addAyi fills when needResult is set.
     */
    public static final String PHOTO_URI = "photo_uri";
    public static final String AYI_NAME = "ayi_name";
    public static final String JOB_ID = "job_id";
    public static final String PHONE = "phone";

    private Handler chooseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALL:
                    // With no SIM card, the call is refused with a single-button notice, and
                    // dialog_type is set so its confirm does nothing more.
                    boolean isHaveSim = Tools.isHaveSIMCard(mContext);
                    if (!isHaveSim) {
                        dialog_type = DIALOG_FINISH;
                        showAlertDialog(mContext.getResources().getString(R.string.fg_menu_call_no_card));
                        return;
                    }
                    Bundle mbudle = msg.getData();
                    // Kept in a field because the dial happens later, in onAlertDialogConfirm,
                    // once the user confirms the two-button dialog.
                    phone = mbudle.getString("phone");
                    if (!Tools.isNull(phone))
                        showAlertDialogDouble(mResources.getString(R.string.ayi_list_sure_call), phone);
                    break;
            }
        }
    };


    class Views {
        RelativeLayout rl_choose_none;
        LinearLayout ll_search_choose_ayi_list;
        EditText et_search_choose_ayi;
        TextView tv_search_choose_ayi;
        TextView tv_choose_ayi_none;
        ImageView iv_choose_none;
        LinearLayout ll_btn_choose_ayi;
        Button btn_choose_ayi;
        TextView tv_choose_add_ayi;
        View view_choose_add_ayi_line;
    }

    @Override
    public void initView() {
        setTitle(mResources.getString(R.string.ayi_list_title));
        // 动态设置ImageView的图片高度
        ViewGroup.LayoutParams params = v.iv_choose_none.getLayoutParams();
        // Sizes the empty-state image as 130/750 of the screen width, square. Integer math
        // truncates: for a 1080-pixel screen, 1080*130/750 = 187.2, so 187.
        params.width = MyApplication.screenWidth * 130 / 750;
        params.height = params.width;

        params = v.tv_search_choose_ayi.getLayoutParams();
        // Same scaling for the search button at 36/750: 1080*36/750 = 51.84, so 51 pixels square.
        params.width = MyApplication.screenWidth * 36 / 750;
        params.height = params.width;

        Bundle bundle = getIntent().getExtras();
        // Both ORDER_ID and WORKTYPE_ID must be present, or the list is never requested. JOB_ID
        // defaults to -1 (no ayi on the order yet) when absent, as goToPage leaves it, and
        // START_TIME to 0.
        if (bundle != null && bundle.containsKey(ChooseAyiAc.ORDER_ID) && bundle.containsKey(ChooseAyiAc.WORKTYPE_ID)) {
            order_id = bundle.getInt(ChooseAyiAc.ORDER_ID);
            worktype_id = bundle.getInt(ChooseAyiAc.WORKTYPE_ID);
            order_no = bundle.getString(ChooseAyiAc.ORDER_NO);
            job_id = bundle.getInt(ChooseAyiAc.JOB_ID, -1);
            mStartTime = bundle.getLong(ChooseAyiAc.START_TIME);
            // needResult is true only when the extra exists and is true. goToPage never sets it,
            // so that path always ends on the success page instead of returning a result.
            if (bundle.containsKey(ChooseAyiAc.NEEDRESULT) && bundle.getBoolean(ChooseAyiAc.NEEDRESULT))
                needResult = true;
            else
                needResult = false;
            // The extras may be present yet still hold -1; that case goes to the same error path
            // as missing extras.
            if (order_id != -1 && worktype_id != -1) {
                dialog_type = DIALOG_FINISH;
                initData();
            } else {
                dialog_type = DIALOG_FINISH;
                onWrongData();
            }
        } else {
            dialog_type = DIALOG_FINISH;
            onWrongData();
        }

        // Built after initData has been called. The list listener uses chooseAdapter, so the
        // adapter must exist by the time the first response arrives.
        chooseAdapter = new ChooseAyiAdapter(adapterData, mContext, chooseHandler);
        lv_search_choose_ayi.setAdapter(chooseAdapter);

        lv_search_choose_ayi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 处理按钮状态的变化
                chooseAdapter.notifyDataSetChanged(adapterData);
                // Tapping the selected row again clears the selection (-1); tapping any other row
                // moves it there. The button's look follows: grey with no selection, blue
                // otherwise.
                if (chooseAdapter.select == position)
                    chooseAdapter.select = -1;
                else
                    chooseAdapter.select = position;

                if (chooseAdapter.select == -1) {
                    // Padding is saved and put back because setting a background drawable can
                    // replace the view's padding with the drawable's own.
                    int paddingLeft = v.btn_choose_ayi.getPaddingLeft();
                    int paddingTop = v.btn_choose_ayi.getPaddingTop();
                    int paddingRight = v.btn_choose_ayi.getPaddingRight();
                    int paddingBottom = v.btn_choose_ayi.getPaddingBottom();

                    v.btn_choose_ayi.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_blue_can_not_click));
                    v.btn_choose_ayi.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    int paddingLeft = v.btn_choose_ayi.getPaddingLeft();
                    int paddingTop = v.btn_choose_ayi.getPaddingTop();
                    int paddingRight = v.btn_choose_ayi.getPaddingRight();
                    int paddingBottom = v.btn_choose_ayi.getPaddingBottom();

                    v.btn_choose_ayi.setBackgroundDrawable(mResources.getDrawable(R.drawable.selector_btn_blue));
                    v.btn_choose_ayi.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }

            }
        });
        // Runs once here for whatever adapterData holds; the list listener calls it again after
        // each load.
        showViewAccordData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics are recorded only while Constants.open is true; onPause uses the same
        // check, so start and end stay paired.
        if (Constants.open) {
            MobclickAgent.onPageStart("选择阿姨列表页面");
            MobclickAgent.onResume(mContext);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Constants.open) {
            MobclickAgent.onPageEnd("选择阿姨列表页面");
            MobclickAgent.onPause(mContext);
        }
    }

    /**
     * 发请求获取阿姨列表
     */
    AyiListController controller;

    /**
     * Sends one page request with the current keywords, page and worktype_id.
     */
    private void initData() {
        if (page == -1)
            page = 1;
        // FLAG_SHOWLOADING on the base handler starts the loading state, and FLAG_ENDLOADING ends
        // it. Every request path needs a matching FLAG_ENDLOADING.
        handler.sendEmptyMessage(FLAG_SHOWLOADING);
        // The controller and its listener are created once and reused for every page, search and
        // refresh.
        if (controller == null)
            controller = new AyiListController(mContext, ayiListData());
        controller.getData(keywords, page, worktype_id);
    }

    /**
     * 显示页面
     */
    private void showViewAccordData() {
        // A non-empty list shows the list, the choose button and the add link; an empty one hides
        // all three and shows the empty image and text instead.
        if (adapterData != null && adapterData.size() > 0) {// 显示列表
            v.rl_choose_none.setVisibility(View.GONE);

            v.ll_btn_choose_ayi.setVisibility(View.VISIBLE);
            v.tv_choose_add_ayi.setVisibility(View.VISIBLE);
            v.view_choose_add_ayi_line.setVisibility(View.VISIBLE);
            lv_search_choose_ayi.setVisibility(View.VISIBLE);
            chooseAdapter.notifyDataSetChanged(adapterData);
        } else {// 没有可以显示的内容
            v.rl_choose_none.setVisibility(View.VISIBLE);
            v.iv_choose_none.setVisibility(View.VISIBLE);
            v.tv_choose_ayi_none.setVisibility(View.VISIBLE);
            lv_search_choose_ayi.setVisibility(View.GONE);
            v.view_choose_add_ayi_line.setVisibility(View.GONE);
            v.tv_choose_add_ayi.setVisibility(View.GONE);
            v.ll_btn_choose_ayi.setVisibility(View.GONE);
        }
    }

    // 下拉刷新三个方法
    @InjectPullRefresh
    private void onRefresh(int type) {
        switch (type) {
            case 1: // 上拉加载更多
                getNextData();
                break;
            case 2: // 下拉刷新数据
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * 获取后续数据
     */
    public void getNextData() {
        // page is raised before the request. If the response fails or is bad, the listener lowers
        // it again so the same page can be asked for next time.
        setLoadingAnimTransparent();
        page++;
        initData();
    }

    /**
     * 刷新数据
     */
    public void getData() {
        // Going back to page 1 makes the listener clear adapterData before adding the new rows, so
        // a refresh replaces the list instead of appending to it.
        page = 1;
        initData();
        setLoadingAnimTransparent();
        // 还原底部显示
        PullToRefreshManager.getInstance().footerEnable();
    }

    /**
     * 关掉刷新视图
     */
    public void clearRefreshView() {
        // Both header and footer are completed because the same listener serves refresh and
        // load-more, and it doesn't track which one is running.
        PullToRefreshManager.getInstance().onFooterRefreshComplete();
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
    }

    @InjectMethod({@InjectListener(ids = {R.id.tv_search_choose_ayi, R.id.btn_choose_ayi}, listeners = {OnClick.class})})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.tv_search_choose_ayi:// 搜索
                // A search resets to page 1, empties the list, clears the selection and greys the
                // button before the request, so no stale row can be chosen while the new results
                // load.
                if (!Tools.isNull(v.et_search_choose_ayi)) {
                    keywords = v.et_search_choose_ayi.getText().toString();

                    adapterData.clear();
                    chooseAdapter.select = -1;
                    page = 1;

                    int paddingLeft = v.btn_choose_ayi.getPaddingLeft();
                    int paddingTop = v.btn_choose_ayi.getPaddingTop();
                    int paddingRight = v.btn_choose_ayi.getPaddingRight();
                    int paddingBottom = v.btn_choose_ayi.getPaddingBottom();

                    v.btn_choose_ayi.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_blue_can_not_click));
                    v.btn_choose_ayi.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    setLoadingAnimTransparent();
                    // A new search may have more pages than the last list had.
                    PullToRefreshManager.getInstance().footerEnable();
                    initData();
                }
                break;
            case R.id.btn_choose_ayi:// 选择阿姨
                chooseAyiDeal();
                break;
        }
    }

    /**
     * 选择阿姨
     */
    private void chooseAyiDeal() {
        // With no row selected (-1) the button does nothing.
        if (chooseAdapter.select != -1) {
            // Rows store job_id as a String; the cast and parseInt throw if a row holds anything
            // else.
            final int jobId = Integer.parseInt((String) adapterData.get(chooseAdapter.select).get("job_id"));
            setLoadingAnimTransparent();
            // Worktype 8 is the only type that takes the server-time and insurance check before
            // replacing an ayi already on the order. Every other type stores the picked job id in
            // the field and goes straight to updateOrderAni.
            if (worktype_id == Constants.WORK_TYPE_FAST) {
                // No ayi is on the order yet, so the pick is applied with no time check.
                if (job_id == -1) {
                    job_id = jobId;
                    updateOrderAni();
                } else {
                    // Replacing a different ayi first needs the server's time to decide whether
                    // the insurance dialog must be shown.
                    if (jobId != job_id) {// 选中的阿姨不为已选中的阿姨，提示
                        // 请求服务器时间，判断是否需要支付保险费
                        handler.sendEmptyMessage(FLAG_SHOWLOADING);
                        VolleyHelper.getServerTime(getApplicationContext(), MyApplication.cookies, order_id, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                if (isSuccess(response)) {
                                    // Reads data.server_time; a missing value reads as 0 through
                                    // optInt.
                                    int time = response.optJSONObject("data").optInt("server_time");
                                    checkCancelTime(time, jobId);
                                } else {
                                    handler.sendEmptyMessage(FLAG_ENDLOADING);
                                }
                            }
                        }, errorListener);

                    } else {// 点击的是同一个阿姨，关闭页面
                        // Picking the ayi already on the order changes nothing, so the screen just
                        // closes.
                        finish();
                    }
                }
            } else {
                job_id = jobId;
                updateOrderAni();
            }
        }
    }

    /**
     * 根据服务器时间判断更换阿姨是否需要支付保险费
     *
     * @param serverTime
     */
    private void checkCancelTime(int serverTime, final int jobId) {
        // Seconds left before the service starts, taken as mStartTime minus server time. With
        // start 10000 and server 7000 that is 3000, which is ≤ 3600, so the two-button dialog asks
        // before replacing; with server 5000 it is 5000 and the update goes ahead directly. If
        // START_TIME wasn't passed, mStartTime is 0, so any positive server time leads to the
        // dialog.
        int left_time = (int) (mStartTime - serverTime);
        if (left_time <= 3600) {
            showYjzDialog("云家政已经给本次服务的阿姨购买了保险\n如果你更换阿姨，将需要为新的阿姨支付1元保险费用", null, "取消", "确定支付", new OnDialogBtnClickListener() {
                @Override
                public void onDialogBtnOkClick() {
                    job_id = jobId;
                    updateOrderAni();
                }

                @Override
                public void onDialogBtnCancelClick() {
                    handler.sendEmptyMessage(FLAG_ENDLOADING);
                }
            });
        } else {
            job_id = jobId;
            updateOrderAni();
        }
    }

    /**
     * 为订单添加阿姨
     */
    private void updateOrderAni() {
        // A new controller and listener are made for each update. No loading message is sent here;
        // the addAyi listener sends FLAG_ENDLOADING for the loading started earlier in
        // chooseAyiDeal.
        TempAddAyiController controller = new TempAddAyiController(mContext, addAyi());
        MyLogger.e("order_id" + order_id + "order_no" + order_no);
        controller.getData(order_id, order_no, job_id);
    }


    @Override
    public void onKeyDownBack() {
    }

    @Override
    public void onAlertDialogConfirm() {
        // Dials the number stored by chooseHandler, then clears it so it isn't reused.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
        phone = "";
    }

    @Override
    public void onAlertDialogSingleConfirm() {
        // Each dialog_type value must be set before the dialog it belongs to is shown.
        switch (dialog_type) {
            case DIALOG_FINISH:
                break;
            case DIALOG_CLOSE:
                this.finish();
                break;
            case DIALOG_FAIL:
                AppManager.getAppManager().finishAllActivityExcludeMain();
                MyOrderAc.goToPage(mContext);
                break;
        }
    }

    /************************************************************************
     * listener
     ************************************************************************/

    private OnDataGetListener ayiListData() {
        // Each response, good or bad, first ends loading and completes both refresh views.
        return new OnDataGetListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onGetDataSuccesed(ResponseEntity entity) {
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                clearRefreshView();
                String returnString = entity.getContentAsString();
                MyLogger.e("categoryListListener", " returnString=" + returnString);
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
                // A status of "0" without a "data" key changes nothing: no rows, no view update
                // and no dialog.
                if (hashMap != null && hashMap.containsKey("status") && "0".equals(hashMap.get("status"))) {
                    if (hashMap.containsKey("data")) {
                        HashMap<String, Object> returnHashMap = (HashMap<String, Object>) hashMap.get("data");
                        if (returnHashMap != null && returnHashMap.containsKey("ayi")) {
                            ArrayList<HashMap<String, Object>> ayiArray = (ArrayList<HashMap<String, Object>>) returnHashMap.get("ayi");
                            // 对数据进行处理
                            if (ayiArray != null && ayiArray.size() > 0) {// 数据存在，显示数据
                                // Fewer rows than Constants.CONUNT means this is the last page, so
                                // load-more is turned off.
                                if (ayiArray.size() < Constants.CONUNT)
                                    PullToRefreshManager.getInstance().footerUnable();
                                if (page == 1) {
                                    adapterData.clear();
                                }
                                for (HashMap<String, Object> temp : ayiArray) {
                                    adapterData.add(temp);
                                }

                                // 判断之前是否已经选中阿姨
                                for (int i = 0; i < adapterData.size(); i++) {
                                    int jId = Integer.parseInt((String) adapterData.get(i).get("job_id"));
                                    if (job_id == jId) {
                                        chooseAdapter.setSelect(i);
                                        v.btn_choose_ayi.setBackgroundDrawable(mResources.getDrawable(R.drawable.selector_btn_blue));
                                        break;
                                    }
                                }
                                showViewAccordData();

                            } else {// 数据为空
                                // An empty first page shows the empty state. An empty later page
                                // only turns off load-more, and page stays raised until a refresh
                                // or search resets it.
                                if (page == 1) {
                                    adapterData.clear();
                                    showViewAccordData();
                                } else {
                                    PullToRefreshManager.getInstance().footerUnable();
                                }
                            }
                        } else {// 数据有误
                            // The dialog type is chosen for the page that failed: only page 1
                            // closes the screen. A failed load-more then rolls page back, so the
                            // next pull asks for the same page again instead of skipping it.
                            if (page == 1)
                                dialog_type = DIALOG_CLOSE;
                            else
                                dialog_type = DIALOG_FINISH;
                            if (page > 1)
                                page--;
                            onWrongData();
                        }
                    }
                } else {// status错误码，数据有误
                    // Same dialog choice and rollback as above, for a non-"0" status.
                    // Status "-2" is treated as an expired session. The saved login, cookies and
                    // user fields are wiped, every activity is finished, and the login page opens.
                    if (hashMap != null && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))) {
                        AppConfig.getInstance(mContext).putBoolleanValue("remenber_pass", false);
                        MyApplication.logined = false;
                        MyApplication.user_photo = null;
                        MyApplication.userInfo = null;
                        MyApplication.cookies = "";
                        AppConfig.getInstance(mContext).putStringValue("cookies", "");
                        AppManager.getAppManager().finishAllActivity();
                        LoginAc.goToPage(mContext);
                    } else {
                        if (page == 1)
                            dialog_type = DIALOG_CLOSE;
                        else
                            dialog_type = DIALOG_FINISH;
                        if (page > 1)
                            page--;
                        onWrongData();
                    }
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity entity) {
                clearRefreshView();
                handler.sendEmptyMessage(FLAG_ENDLOADING);

                if (page == 1)
                    dialog_type = DIALOG_CLOSE;
                else
                    dialog_type = DIALOG_FINISH;
                if (page > 1)
                    page--;

                onWrongNet();
            }
        };
    }

    private OnDataGetListener addAyi() {
        return new OnDataGetListener() {

            @Override
            public void onGetDataSuccesed(ResponseEntity entity) {
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                String returnString = entity.getContentAsString();
                MyLogger.e("categoryListListener", " returnString=" + returnString);
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
                if (hashMap != null && hashMap.containsKey("status") && "0".equals(hashMap.get("status"))) {
                    // Reads the row under chooseAdapter.select when the reply arrives, so the
                    // selection must still point at the row that was sent.
                    if (needResult) {
                        Intent intent = new Intent();
                        // Caller gets the avatar, name and job id with result code 1, then the
                        // screen closes.
                        intent.putExtra(PHOTO_URI, (String) adapterData.get(chooseAdapter.select).get("avatar"));
                        intent.putExtra(AYI_NAME, (String) adapterData.get(chooseAdapter.select).get("name"));
                        intent.putExtra(JOB_ID, Tools.formatString(adapterData.get(chooseAdapter.select).get("job_id")));
                        setResult(1, intent);
                        toastMsg("添加成功");
                        finish();
                    } else {
                        // The last flag passed to GetSuccessAc is true only for the worktype_id
                        // that chooseAyiDeal checks against the server time.
                        if (worktype_id == Constants.WORK_TYPE_FAST)
                            GetSuccessAc.goToPage(mContext, GetSuccessAc.TYPE_ADD_SUCCESS, order_id, true);
                        else
                            GetSuccessAc.goToPage(mContext, GetSuccessAc.TYPE_ADD_SUCCESS, order_id, false);
                    }

                } else if (hashMap != null && hashMap.containsKey("status") && "-100".equals(hashMap.get("status"))) {
                    // Confirming this dialog closes the screen.
                    dialog_type = DIALOG_CLOSE;
                    showAlertDialog(mResources.getString(R.string.ayi_list_add_fail));

                } else if (hashMap != null && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))) {
                    AppConfig.getInstance(mContext).putBoolleanValue("remenber_pass", false);
                    MyApplication.logined = false;
                    MyApplication.user_photo = null;
                    MyApplication.userInfo = null;
                    MyApplication.cookies = "";
                    AppConfig.getInstance(mContext).putStringValue("cookies", "");
                    AppManager.getAppManager().finishAllActivity();
                    LoginAc.goToPage(mContext);
                } else {
                    // The message depends on needResult and the work type, but confirming always
                    // goes to the order list.
                    if (needResult) {
                        dialog_type = DIALOG_FAIL;
                        showAlertDialog("", mResources.getString(R.string.ayi_list_add_fail_add));
                    } else {
                        dialog_type = DIALOG_FAIL;
                        if (worktype_id == Constants.WORK_TYPE_FAST)
                            showAlertDialog("", mResources.getString(R.string.ayi_list_add_fail_add));
                        else
                            showAlertDialog("", mResources.getString(R.string.ayi_list_add_fail_get));
                    }
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity entity) {
                clearRefreshView();
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                // A network failure on the update keeps the screen open, so the user can pick
                // again.
                dialog_type = DIALOG_FINISH;
                onWrongNet();
            }
        };
    }


    /**
     * Opens the screen without JOB_ID, START_TIME or NEEDRESULT, so job_id is -1, mStartTime is 0
     * and needResult is false.
     */
    public static void goToPage(Context context, int order_id, String order_no, int worktype_id) {
        Intent intent = new Intent(context, ChooseAyiAc.class);
        intent.putExtra(ChooseAyiAc.ORDER_ID, order_id);
        intent.putExtra(ChooseAyiAc.WORKTYPE_ID, worktype_id);
        intent.putExtra(ChooseAyiAc.ORDER_NO, order_no);
        context.startActivity(intent);
    }

    /**
     * Builds an intent for a result-returning launch with the current job id. START_TIME is
     * absent, so checkCancelTime always sees a start time of 0.
     */
    public static Intent getIntent(Context context, int order_id, String order_no, int worktype_id, int job_id, boolean needResult) {
        Intent intent = new Intent(context, ChooseAyiAc.class);
        intent.putExtra(ChooseAyiAc.ORDER_ID, order_id);
        intent.putExtra(ChooseAyiAc.WORKTYPE_ID, worktype_id);
        intent.putExtra(ChooseAyiAc.ORDER_NO, order_no);
        intent.putExtra(ChooseAyiAc.NEEDRESULT, needResult);
        intent.putExtra(JOB_ID, job_id);
        return intent;
    }

    /**
     * Same as the method above, plus the service start time that checkCancelTime compares with the
     * server time.
     */
    public static Intent getIntent(Context context, int order_id, String order_no, int worktype_id, int job_id, long startTime, boolean needResult) {
        Intent intent = new Intent(context, ChooseAyiAc.class);
        intent.putExtra(ChooseAyiAc.ORDER_ID, order_id);
        intent.putExtra(ChooseAyiAc.WORKTYPE_ID, worktype_id);
        intent.putExtra(ChooseAyiAc.ORDER_NO, order_no);
        intent.putExtra(ChooseAyiAc.NEEDRESULT, needResult);
        intent.putExtra(JOB_ID, job_id);
        intent.putExtra(START_TIME, startTime);
        return intent;
    }
}
