/*
 * Shows a paged list of a store's reviews. The first row is a header built from the review_per
 * list, and the rows after it are reviews from details. initView binds adapterData to the list and
 * calls initData, which shows the loading view, locks the list and asks a lazily created
 * StoreReviewListController for the current page. Pull-up and pull-down go through getNextData and
 * getData, which change page first. The listener from reviewListData unlocks the list, then either
 * merges the parsed JSON into adapterData or rolls page back and picks the dialog_type that
 * onAlertDialogSingleConfirm later reads. A status of "-2" clears the saved login and opens
 * LoginAc.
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
import com.torvavia.adapter.StoreReviewListAdapter;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.data.StoreReviewListController;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 店铺-阿姨评论
 * 
 * @description 店铺-阿姨评论
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_store_review)
public class StoreReviewAc extends BaseAc {

    /**
     * Filled from adapterData, where row 0 is the header, so list positions match adapterData
     * indexes.
     */
    @InjectView(pull = true, down = true)
    ListView lv_store_review;

    /**
     * Key under which the header row map stores the review_per list for the adapter.
     */
    public static final String TOPTITLE = "toptitle";// 头标题

    /**
     * Page to request next. -1 means no request has been made yet, and initData turns it into 1. A
     * failed load on a later page steps it back so the next pull asks for the same page again.
     */
    private int page = -1;

    /**
     * Rows shown by the list: index 0 is the header map and the rest are review maps appended page
     * by page. It is cleared only when a page-1 response carries a non-empty review_per.
     */
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

    private StoreReviewListAdapter reviewListAdapter;

    /**
     * Created once in initData and reused, so every request reports to the same listener.
     */
    StoreReviewListController controller;

    private int dialog_type;// 弹出框类型 0-获取数据失败，不做处理，1-获取数据失败，关闭当前页面

    /**
     * DIALOG_FINISH (0) makes the confirm do nothing, and DIALOG_CLOSE (1) finishes the activity.
     */
    private final static int DIALOG_FINISH = 0;
    private final static int DIALOG_CLOSE = 1;

    /**
     * Turns the list off and on around each request, so rows cannot be tapped while a page is
     * loading.
     */
    private Handler managerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case LOCKLISTVIEW:
                lv_store_review.setEnabled(false);
                lv_store_review.setClickable(false);
                break;

            case OPENLISTVIEW:
                lv_store_review.setEnabled(true);
                lv_store_review.setClickable(true);
                // Drops any lock message still queued, so it cannot disable the list again after
                // this unlock.
                managerHandler.removeMessages(LOCKLISTVIEW);
                break;
            }
        }
    };

    private final static int LOCKLISTVIEW = 3;// 锁定view
    private final static int OPENLISTVIEW = 4;// 解锁view

    private final static int CANCLICKALL = 5;

    @Override
    public void initView() {
        setTitle(mResources.getString(R.string.store_review_title));
        reviewListAdapter = new StoreReviewListAdapter(adapterData, mContext);
        lv_store_review.setAdapter(reviewListAdapter);

        // Row 0 is the header, so only later rows open CommentDetailsAc. order_id and review_id
        // are read through Tools.formatString and parsed as ints, and a value that is not a plain
        // integer makes parseInt throw. A row whose order_id is 0 is not opened.
        lv_store_review.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if (position != 0) {
                    HashMap<String, Object> item = adapterData.get(position);
                    int order_id = Integer.parseInt(Tools.formatString(item.get("order_id")));
                    int review_id = Integer.parseInt(Tools.formatString(item.get("review_id")));
                    if (order_id != 0) {
                        CommentDetailsAc.goToPage(mContext, order_id, review_id);
                    }
                }
            }
        });
        // Requests the first page as soon as the list is wired up.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics page and session timing are recorded only when Constants.open is true; onPause
        // ends the same page name.
        if (Constants.open) {
            MobclickAgent.onPageStart("阿姨评论获得奖励页面"); // 统计页面
            MobclickAgent.onResume(mContext); // 统计时长
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.open) {
            MobclickAgent.onPageEnd("阿姨评论获得奖励页面");
            MobclickAgent.onPause(mContext);
        }
    };

    /**
     * Left empty, so the back-key hook does nothing extra on this screen.
     */
    @Override
    public void onKeyDownBack() {
    }

    /**
     * 从网络获取数据成功，解析成功，view的data有值，放置view中
     */
    private void showViewAccordData() {
        // With no rows to show, falls back to the error view from onWrongData.
        if (adapterData != null && adapterData.size() > 0) {
            reviewListAdapter.notifyDataSetChanged(adapterData);
        } else {
            onWrongData();
        }
    }

    /**
     * 初始化data
     */
    private void initData() {

        // Only the very first call sees -1; later calls keep the page set by getNextData or
        // getData.
        if (page == -1) {
            page = 1;
        }

        // 初始化出错图片显示
        handler.sendEmptyMessage(FLAG_SHOWLOADING);
        // The list stays disabled until the listener posts OPENLISTVIEW, on success or on failure.
        managerHandler.sendEmptyMessage(LOCKLISTVIEW);
        if (controller == null) {
            controller = new StoreReviewListController(mContext, reviewListData());
        }
        // The result comes back later through the listener built by reviewListData.
        controller.getData(page);
    }

    /**
     * 刷新回调函数，1-加载下一页，2-刷新
     * 
     * @param direction
     */
    @InjectPullRefresh
    private void onRefresh(int direction) {
        // Directions other than 1 and 2 are ignored.
        switch (direction) {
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
        setLoadingAnimTransparent();
        managerHandler.sendEmptyMessage(LOCKLISTVIEW);
        // Advanced before the request. If the request fails, the listener steps it back: page 2
        // goes to 3 here and returns to 2.
        page++;
        initData();
    }

    /**
     * 刷新页面
     */
    public void getData() {
        managerHandler.sendEmptyMessage(LOCKLISTVIEW);
        // Reset to 1 so that the next successful response clears adapterData before adding rows.
        page = 1;
        initData();
        setLoadingAnimTransparent();
        // Pull-up is switched back on, because a short last page may have turned it off.
        PullToRefreshManager.getInstance().footerEnable();
    }

    /**
     * 刷新布局
     */
    public void clearRefreshView() {
        // Ends both the header and the footer refresh animations, whichever pull started the
        // request.
        PullToRefreshManager.getInstance().onFooterRefreshComplete();
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
    }

    @Override
    public void onAlertDialogSingleConfirm() {
        // Reads the choice stored by the listener: a failure on page 1 closes the screen, while a
        // failure on a later page only dismisses the dialog.
        switch (dialog_type) {
        case DIALOG_FINISH:
            break;
        case DIALOG_CLOSE:
            finish();
            break;
        }
    }

    /**
     * 评论列表数据回调
     */
    private OnDataGetListener reviewListData() {
        return new OnDataGetListener() {
            @Override
            public void onGetDataSuccesed(ResponseEntity entity) {
                // 发送一个关闭出错图片dialog的消息，因为所有数据来源都是从此接口出来的
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                // Unlocks the list and ends any pull animation before parsing, so the screen is
                // released whatever the response holds.
                managerHandler.sendEmptyMessage(OPENLISTVIEW);
                Message msgCanAll = Message.obtain();
                msgCanAll.what = CANCLICKALL;
                managerHandler.sendMessageDelayed(msgCanAll, 800);
                clearRefreshView();
                String returnString = entity.getContentAsString();
                MyLogger.e("categoryListListener", " returnString=" + returnString);
                // 解析json
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
                // Status "0" means success. Any other status, or a reply that parses to null, goes
                // to the else branch below.
                if (hashMap != null && hashMap.containsKey("status")
                        && "0".equals(hashMap.get("status"))) {

                    // A success without a data key changes nothing and sets no dialog.
                    if (hashMap.containsKey("data")) {
                        HashMap<String, Object> returnHashMap = (HashMap<String, Object>) hashMap
                                .get("data");

                        if (returnHashMap != null && returnHashMap.containsKey("review_per")) {
                            // The whole review_per list becomes a single header row stored under
                            // TOPTITLE.
                            HashMap<String, Object> topTitle = new HashMap<String, Object>();
                            ArrayList<HashMap<String, Object>> topData = (ArrayList<HashMap<String, Object>>) returnHashMap
                                    .get("review_per");
                            topTitle.put(TOPTITLE, topData);
                            if (topData != null && topData.size() > 0) {
                                // Old rows are dropped only on page 1, and only after review_per
                                // has proved non-empty.
                                if (page == 1) {
                                    adapterData.clear();
                                }
                                // 放置第一条，头部
                                if (adapterData.size() <= 0) {
                                    adapterData.add(topTitle);
                                } else {
                                    // On later pages the header is replaced in place, so it always
                                    // shows the newest review_per.
                                    adapterData.set(0, topTitle);
                                }
                                if (returnHashMap != null && returnHashMap.containsKey("details")) {
                                    ArrayList<HashMap<String, Object>> ayiArray = (ArrayList<HashMap<String, Object>>) returnHashMap
                                            .get("details");
                                    if (ayiArray != null && ayiArray.size() > 0) {
                                        // A page shorter than Constants.CONUNT is treated as the
                                        // last one and turns pull-up off; a full page keeps
                                        // pull-up on.
                                        if (ayiArray.size() < Constants.CONUNT) {
                                            PullToRefreshManager.getInstance().footerUnable();
                                        } else {
                                            PullToRefreshManager.getInstance().footerEnable();
                                        }
                                        // 放置评论到这个List
                                        for (HashMap<String, Object> temp : ayiArray) {
                                            adapterData.add(temp);
                                        }

                                        showViewAccordData();
                                        // Returning here skips the error handling that follows;
                                        // this is the normal path.
                                        return;
                                    } else {
                                        // Empty details: page 1 shows only the header. A later
                                        // page only turns pull-up off and keeps page as it is.
                                        if (page == 1) {
                                            PullToRefreshManager.getInstance().footerUnable();
                                            showViewAccordData();
                                        } else {
                                            PullToRefreshManager.getInstance().footerUnable();
                                        }
                                    }
                                } else {
                                    // Missing details key: on page 1 the confirm will close the
                                    // screen. On later pages page steps back by one so the same
                                    // page is requested again.
                                    if (page == 1) {
                                        dialog_type = DIALOG_CLOSE;
                                    } else {
                                        dialog_type = DIALOG_FINISH;
                                    }
                                    if (page > 1)
                                        page--;
                                    onWrongData();
                                }
                            } else {
                                // An empty or null review_per list is handled the same way as a
                                // missing details key.
                                if (page == 1) {
                                    dialog_type = DIALOG_CLOSE;
                                } else {
                                    dialog_type = DIALOG_FINISH;
                                }
                                if (page > 1)
                                    page--;
                                onWrongData();
                            }
                        } else {
                            // No review_per key at all gets the same rollback and dialog choice.
                            if (page == 1) {
                                dialog_type = DIALOG_CLOSE;
                            } else {
                                dialog_type = DIALOG_FINISH;
                            }
                            if (page > 1)
                                page--;
                            onWrongData();
                        }
                    }
                } else {
                    // Status "-2" logs the user out. It clears the remember-password flag, the
                    // in-memory user fields and the saved cookies, finishes every activity tracked
                    // by AppManager, then opens the login page.
                    if (hashMap != null && hashMap.containsKey("status")
                            && "-2".equals(hashMap.get("status"))) {
                        AppConfig.getInstance(mContext).putBoolleanValue(
                                "remenber_pass", false);
                        MyApplication.logined = false;
                        MyApplication.user_photo = null;
                        MyApplication.userInfo = null;
                        MyApplication.cookies = "";
                        AppConfig.getInstance(mContext).putStringValue("cookies", "");
                        AppManager.getAppManager().finishAllActivity();
                        LoginAc.goToPage(mContext);
                    } else {
                        // Any other status, or a null parse result, gets the same rollback and
                        // dialog choice as a bad payload.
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
                // Network failure releases the list and the animations as a success does. It then
                // rolls page back and shows the network error view instead of the data error.
                clearRefreshView();
                Message msg = Message.obtain();
                msg.what = CANCLICKALL;
                managerHandler.sendMessageDelayed(msg, 800);
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                managerHandler.sendEmptyMessage(OPENLISTVIEW);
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

    /**
     * Starts this screen with no extras.
     */
    public static void goToPage(Context context) {
        Intent intent = new Intent(context, StoreReviewAc.class);
        context.startActivity(intent);
    }
}
