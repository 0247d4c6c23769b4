/*
 * Shows one quick-grab order's details and lets the user claim it. initView sets up the map and
 * geocoder first. Then, given a positive ORDER_ID extra, it requests the order through
 * GetDetailsFastController. That listener fills the labels, starts the countdown on the grab
 * button and geocodes the service address; the geocode result places customer and store markers on
 * the map. Clicking the grab button sends the same id through GetOrderFastController, and success
 * opens GetSuccessAc with the order number saved from the details response. In both responses
 * status 0 means success and -2 clears the login session.
 */
package com.torvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.umeng.analytics.MobclickAgent;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.StartUpAc;
import com.torvavia.data.GetDetailsFastController;
import com.torvavia.data.GetOrderFastController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;
import com.torvavia.view.TearDownTextView;

import java.util.HashMap;

/**
 * The layout goes into the base screen's rl_ba_main container. The activity is its own geocoder
 * listener, so setBaiMap registers this instance and geocode results arrive in onGetGeoCodeResult.
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_order_get_fast)
public class OrderGetFastAc extends BaseAc implements OnGetGeoCoderResultListener {

    @InjectAll
    Views v;

    /**
     * Read from the ORDER_ID extra and reused for both the details request and the grab request;
     * only values above zero lead to a request.
     */
    private int order_id;
    /**
     * Set only by a successful details response; until then it stays null, and the grab success
     * path forwards whatever it holds to GetSuccessAc.
     */
    private String order_no;

    /**
     * Created lazily on the first getDetails call and reused afterwards, so one listener instance
     * serves every details request.
     */
    private GetDetailsFastController controller;
    private GetOrderFastController getOrderFastController;

    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    /**
     * Assigned in setBaiMap and destroyed in onDestroy; search relies on setBaiMap having run
     * first.
     */
    private GeoCoder mSearch = null;

    @Override
    public void initView() {
        // Must come before getDetails, because the details listener calls search, which needs
        // mSearch and the map already in place.
        setBaiMap();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("ORDER_ID")) {
            order_id = bundle.getInt("ORDER_ID");
            // A zero or negative id is treated like a missing extra: no request is sent and the
            // error state is shown instead.
            if (order_id > 0) {
                setTitle(mResources.getString(R.string.order_get_title));
                initUI();
                getDetails(order_id);
            } else {
                MyLogger.e("There is something wrong at initView() order_id - else");
                onWrongData();
                setDateWrong(true, false);
            }
        } else {
            MyLogger.e("There is something wrong at initView() bundle- else");
            onWrongData();
            setDateWrong(true, false);
        }

    }

    /**
     * Bound by the injection framework to the grab button only; the switch keeps room for more ids
     * but currently acts on that one.
     */
    @InjectMethod({@InjectListener(ids = {R.id.tv_order_get_fast_now}, listeners = OnClick.class)})
    private void clicks(View view) {
        switch (view.getId()) {
            case R.id.tv_order_get_fast_now:
                getOrderFast(order_id);
                break;
            default:
                break;
        }
    }

    /**
     * Field names follow the view ids in ac_order_get_fast, which is how the injection on v fills
     * them.
     */
    class Views {
        TearDownTextView tv_order_get_fast_now;
        MapView mv_map;

        TextView tv_model_order_top_type;
        TextView tv_model_order_top_num;
        TextView tv_order_details_target;
        TextView tv_order_details_service_value;
        TextView tv_order_details_long_value;
        TextView tv_order_details_custom_say_special;
        TextView tv_order_details_custom_say;
        TextView tv_order_details_custom_meassage;
        TextView tv_order_details_addr_value;
        TextView tv_item_order_wait_money;
        TextView tv_order_details_store_value;
    }

    @Override
    protected void onResume() {
        // MapView needs the activity's resume, pause and destroy calls forwarded to it, as the
        // Baidu map SDK requires.
        v.mv_map.onResume();
        super.onResume();
        if (Constants.open) {
            // The same page name string is passed to onPageStart here and onPageEnd in onPause, so
            // the analytics agent can pair the two calls into one page visit.
            MobclickAgent.onPageStart("\u4e34\u65f6\u6d01\u62a2\u5355");
            MobclickAgent.onResume(mContext);
        }
    }

    @Override
    protected void onPause() {
        v.mv_map.onPause();
        super.onPause();
        if (Constants.open) {
            MobclickAgent.onPageEnd("\u4e34\u65f6\u6d01\u62a2\u5355");
            MobclickAgent.onPause(mContext);
        }
    }

    @Override
    protected void onDestroy() {
        // After onDestroy the map reference is cleared and the geocoder released, so no map or
        // search call may run after this point.
        v.mv_map.onDestroy();
        v.mv_map = null;
        mSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onKeyDownBack() {
    }

    @Override
    public void onLeftTvClick() {
        // Clearing the flag before navigating makes the redirect to StartUpAc happen once; later
        // back actions use the base class behaviour.
        if (MyApplication.isFromPush) {
            MyApplication.isFromPush = false;
            Intent i = new Intent(MyApplication.context, StartUpAc.class);
            // CLEAR_TOP with NEW_TASK starts StartUpAc as the root of a fresh stack, rather than
            // going back into whatever opened this screen from the push.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else {
            super.onLeftTvClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true when the key was consumed by the push redirect, otherwise whatever the base
        // class decides.
        boolean show = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (MyApplication.isFromPush) {
                    MyApplication.isFromPush = false;
                    Intent i = new Intent(MyApplication.context, StartUpAc.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                    show = true;
                    break;
                }
                // not opened from a push: fall through to the default handling

            default:
                show = super.onKeyDown(keyCode, event);
                break;
        }

        return show;
    }

    /**
     * Makes the target badge square and scales it to the screen: for a 1080 px wide screen, 1080 *
     * 145 / 750 gives 208 px with integer division, used for both width and height.
     */
    private void initUI() {
        ViewGroup.LayoutParams layoutParams = v.tv_order_details_target.getLayoutParams();
        layoutParams.width = MyApplication.screenWidth * 145 / 750;
        layoutParams.height = layoutParams.width;
    }

    private void setBaiMap() {
        v.mv_map.showZoomControls(false);
        mBaiduMap = v.mv_map.getMap();
        mUiSettings = mBaiduMap.getUiSettings();

        // Zoom level 15 is animated over 1000 ms; the geocode result later recenters the map
        // without changing this zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        mBaiduMap.animateMapStatus(msu, 1000);

        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        // NORMAL mode with no direction and no custom icon shows the device location without the
        // map following it.
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                false, null);
        mBaiduMap.setMyLocationConfigeration(configuration);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(false);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Geocodes within MyApplication.city_name; the answer arrives asynchronously in
     * onGetGeoCodeResult, not as a return value.
     */
    private void search(String address) {
        mSearch.geocode(new GeoCodeOption().city(MyApplication.city_name).address(address));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result or any error code leaves the map as it was and only logs.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            MyLogger.e("MapAc onGetGeoCodeResult 2");
            v.mv_map.setVisibility(View.VISIBLE);
            // Clearing first removes the markers of any earlier result, so a repeated geocode does
            // not pile up markers.
            mBaiduMap.clear();
            mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            // The store position is built with store_y as latitude and store_x as longitude, in
            // the same order used for the bounds below.
            mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(MyApplication.userInfo.store_y, MyApplication.userInfo.store_x))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st)));
            // The bounds cover the customer point and the store, and the map is animated to their
            // center so both markers sit around the middle of the view.
            LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(MyApplication.userInfo.store_y, MyApplication.userInfo.store_x))
                    .include(result.getLocation()).build();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
            mBaiduMap.animateMapStatus(u, 1000);
            MyLogger.e("onGetGeoCodeResult" + result.getLocation().latitude + "  " + result.getLocation().longitude
                    + " store_x=" + MyApplication.userInfo.store_x + " store_y" + MyApplication.userInfo.store_y);
        } else {
            MyLogger.e("MapAc onGetGeoCodeResult 1");
        }
    }

    /**
     * Reverse geocoding is never requested here, so this callback has nothing to handle.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    }

    /**
     * The parameter hides the field of the same name; callers pass the field.
     */
    private void getDetails(int order_id) {
        if (controller == null) {
            controller = new GetDetailsFastController(mContext, buildDetailsFastListener());
        }
        // FLAG_SHOWLOADING starts the loading indicator and FLAG_ENDLOADING stops it. Every path
        // that sends the first must later send the second, and both listener callbacks send
        // FLAG_ENDLOADING first.
        handler.sendEmptyMessage(FLAG_SHOWLOADING);
        controller.getData(order_id);
    }

    private OnDataGetListener buildDetailsFastListener() {
        return new OnDataGetListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onGetDataSuccesed(ResponseEntity entity) {
                // Loading is stopped before any parsing so that every branch below, including
                // logout and error, leaves the indicator closed.
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                String returnString = entity.getContentAsString();
                MyLogger.e(getLocalClassName(), " returnString=" + returnString);
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
                if (hashMap != null) {
                    if (hashMap.containsKey("status")) {
                        // The status value must parse as an integer, because Integer.valueOf reads
                        // the formatted text; the same parse is repeated in the -2 branch.
                        if (Integer.valueOf(Tools.formatString(hashMap.get("status"))) == 0) {
                            if (hashMap.containsKey("data")) {
                                HashMap<String, Object> dataMap = (HashMap<String, Object>) hashMap.get("data");
                                if (dataMap != null) {
                                    if (dataMap.containsKey("order")) {
                                        HashMap<String, Object> orderMap = (HashMap<String, Object>) dataMap.get("order");
                                        if (orderMap != null) {
                                            // All eight keys are required before any label is
                                            // touched. special_needs, other and
                                            // last_can_operation_time are optional and read
                                            // through Tools, so their absence does not trigger the
                                            // error state.
                                            if (orderMap.containsKey("order_no") && orderMap.containsKey("worktype_name") && orderMap.containsKey("service_time")
                                                    && orderMap.containsKey("service_addr") && orderMap.containsKey("distance") && orderMap.containsKey("clean_hours")
                                                    && orderMap.containsKey("price") && orderMap.containsKey("is_assign_store")) {
                                                // The target badge is shown only when
                                                // is_assign_store formats to exactly "1"; any other
                                                // value, including an empty one, hides it.
                                                if ("1".equals(Tools.formatString(orderMap.get("is_assign_store")))) {
                                                    v.tv_order_details_target.setVisibility(View.VISIBLE);
                                                } else {
                                                    v.tv_order_details_target.setVisibility(View.GONE);
                                                }
                                                v.tv_model_order_top_type.setText(Tools.formatString(orderMap.get("worktype_name")));
                                                // Kept in the field because the grab success path
                                                // needs the order number later and has no other
                                                // source for it.
                                                order_no = Tools.formatString(orderMap.get("order_no"));
                                                v.tv_model_order_top_num.setText(order_no);
                                                v.tv_order_details_service_value.setText(Tools.formatString(orderMap.get("service_time")));
                                                v.tv_order_details_long_value.setText(Tools.formatString(orderMap.get("clean_hours")));

                                                String special = Tools.formatString(orderMap.get("special_needs"));
                                                String other = Tools.formatString(orderMap.get("other"));
                                                // Each customer note line is hidden when its text is
                                                // empty, and the shared message header is hidden
                                                // only when both are empty. These calls only ever
                                                // hide, never restore visibility.
                                                if (Tools.isNull(special)) {
                                                    v.tv_order_details_custom_say_special.setVisibility(View.GONE);
                                                }
                                                if (Tools.isNull(other)) {
                                                    v.tv_order_details_custom_say.setVisibility(View.GONE);
                                                }
                                                if (Tools.isNull(special) && Tools.isNull(other)) {
                                                    v.tv_order_details_custom_meassage.setVisibility(View.GONE);
                                                }
                                                v.tv_order_details_custom_say_special.setText(special);
                                                v.tv_order_details_custom_say.setText(other);

                                                String address = Tools.formatString(orderMap.get("service_addr"));
                                                // The geocoder receives the full address while the
                                                // visible label shows only what Tools.hideString
                                                // returns for it.
                                                search(address);
                                                v.tv_order_details_addr_value.setText(Tools.hideString(address));
                                                // The price is inserted into the order_wait_money
                                                // format string, so that resource must contain one
                                                // string placeholder.
                                                v.tv_item_order_wait_money.setText(String.format(mResources.getString(R.string.order_wait_money), Tools.formatString(orderMap.get("price"))));
                                                v.tv_order_details_store_value.setText(Tools.formatString(orderMap.get("distance")));
                                                // The remaining operation time starts the grab
                                                // button's countdown; when the key is missing the
                                                // value comes from whatever Tools.formatInt returns
                                                // for null.
                                                int time = Tools.formatInt(orderMap.get("last_can_operation_time"));
                                                v.tv_order_get_fast_now.startTearDown(time);
                                            } else {
                                                MyLogger.e("There is something wrong at buildDetailsFastListener() ORDER_NO - else");
                                                onWrongData();
                                                setDateWrong(true, false);
                                            }
                                        } else {
                                            MyLogger.e("There is something wrong at buildDetailsFastListener() ORDER_NO - else");
                                            onWrongData();
                                            setDateWrong(true, false);
                                        }
                                    } else {
                                        MyLogger.e("There is something wrong at buildDetailsFastListener() order - else");
                                        onWrongData();
                                        setDateWrong(true, false);
                                    }
                                } else {
                                    MyLogger.e("There is something wrong at buildDetailsFastListener() order - else");
                                    onWrongData();
                                    setDateWrong(true, false);
                                }

                            } else {
                                MyLogger.e("There is something wrong at buildDetailsFastListener() DATA - else");
                                onWrongData();
                                setDateWrong(true, false);
                            }
                        } else if (-2 == Integer.valueOf(Tools.formatString(hashMap.get("status")))) {
                            // Status -2 wipes the in-memory login state and the stored cookies,
                            // closes every activity through AppManager, and then opens the login
                            // page from the application instance.
                            MyApplication.logined = false;
                            MyApplication.userInfo = null;
                            MyApplication.cookies = "";
                            AppConfig.getInstance(mContext).putStringValue("cookies", "");
                            AppManager.getAppManager().finishAllActivity();
                            LoginAc.goToPage(MyApplication.instance);
                        } else {
                            MyLogger.e("There is something wrong in OrderGetFastAc-buildOrderFastListener-else");
                            onWrongData();
                            setDateWrong(true, false);
                        }
                    } else {
                        MyLogger.e("There is something wrong in OrderGetFastAc-buildOrderFastListener-status");
                        onWrongData();
                        setDateWrong(true, false);
                    }
                } else {
                    MyLogger.e("There is something wrong in OrderGetFastAc-buildOrderFastListener-status");
                    onWrongData();
                    setDateWrong(true, false);
                }
            }


            @Override
            public void onGetDataFailed(ResponseEntity entity) {
                // A network failure shows the network error and marks the page as having no usable
                // data, just as the parse failures above do.
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                onWrongNet();
                setDateWrong(true, false);
            }
        };
    }


    /**
     * Follows the same loading protocol as getDetails: show here, and both listener callbacks end
     * it before doing anything else.
     */
    private void getOrderFast(int order_id) {
        if (getOrderFastController == null) {
            getOrderFastController = new GetOrderFastController(mContext, buildOrderFastListener());
        }
        handler.sendEmptyMessage(FLAG_SHOWLOADING);
        getOrderFastController.getData(order_id);
    }

    private OnDataGetListener buildOrderFastListener() {
        return new OnDataGetListener() {
            @Override
            public void onGetDataSuccesed(ResponseEntity entity) {
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                String returnString = entity.getContentAsString();
                MyLogger.e(getLocalClassName(), " returnString=" + returnString);
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
                if (hashMap != null) {
                    if (hashMap.containsKey("status")) {
                        if (Integer.valueOf(Tools.formatString(hashMap.get("status"))) == 0) {
                            // A successful grab moves to the result page with the order id and the
                            // number saved from the details response.
                            GetSuccessAc.goToPage(mContext, GetSuccessAc.TYPE_GET_SUCCESS, order_id, true, order_no);
                        } else if (-2 == Integer.valueOf(Tools.formatString(hashMap.get("status")))) {
                            MyApplication.logined = false;
                            MyApplication.userInfo = null;
                            MyApplication.cookies = "";
                            AppConfig.getInstance(mContext).putStringValue("cookies", "");
                            AppManager.getAppManager().finishAllActivity();
                            LoginAc.goToPage(MyApplication.instance);
                        } else {
                            MyLogger.e("There is something wrong in OrderGetListAc-buildOrderFastListener-else");
                            // Any other status keeps the user on this page and shows the shared
                            // grab-failed message from OrderGetListAc in an alert.
                            showAlertDialog(null, OrderGetListAc.getOrderFaildString());
                        }
                    } else {
                        MyLogger.e("There is something wrong in OrderGetListAc-buildOrderFastListener-status");
                        onWrongData();
                        setDateWrong(true, false);
                    }
                } else {
                    MyLogger.e("There is something wrong in OrderGetListAc-buildOrderFastListener-status");
                    onWrongData();
                    setDateWrong(true, false);
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity entity) {
                // Unlike the details request, a failed grab only reports the network problem and
                // leaves the page's data on screen, so the user can press grab again.
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                onWrongNet();
            }
        };
    }


    /**
     * Stores the id under ORDER_ID in a bundle, the key initView reads through
     * getIntent().getExtras().
     */
    public static void goToPage(Context mContext, int order_id) {
        Intent intent = new Intent(mContext, OrderGetFastAc.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ORDER_ID", order_id);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Builds the launch intent without starting it; besides ORDER_ID it also sets FROM_PUSH, which
     * is stored in the same extras bundle that initView reads.
     */
    public static Intent getIntent(Context mContext, int order_id) {
        Intent intent = new Intent(mContext, OrderGetFastAc.class);
        intent.putExtra("ORDER_ID", order_id);
        intent.putExtra("FROM_PUSH", true);
        return intent;
    }

}
