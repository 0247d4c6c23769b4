/*
 * Builds the settings screen. It sizes the row icons from the screen width, asks the server for
 * this device's push-notification state, and lets the user flip that state, open three web pages
 * or log out. Each server call goes through a controller that reports to a listener built by
 * getNoticStatus, changeNoticStatus or loginOutData. Each listener ends the loading indicator,
 * parses the JSON reply, and then either updates the switch or sets dialog_type before showing an
 * error. dialog_type is the shared state that tells onAlertDialogSingleConfirm whether to just
 * dismiss, close the page or finish the logout, while openNotic holds the switch state that the
 * image, the requests and the rollback all read.
 */
package com.torvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.data.ChangeNoticStatusController;
import com.torvavia.data.GetNoticStatusController;
import com.torvavia.data.LoginOutController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.HashMap;

/**
 * 系统设置界面
 *
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_setting)
public class SettingAc extends BaseAc {
    /**
     * initView and every listener read these fields directly, so they depend on the injection
     * framework having filled them.
     */
    @InjectAll
    Views v;

    /**
     * Current push switch state. It starts true until getNoticStatus reports the server value, is
     * flipped in click before the request is sent, and is flipped back by changeNoticStatus when
     * that request does not succeed.
     */
    private boolean openNotic = true;

    /**
     * DATA_WRONG only dismisses the dialog, so the page stays usable after a failed switch change
     * or a failed logout reply.
     */
    private static final int DATA_WRONG = 1;
    private static final int CLOSE_WRONG = 2; //出错后关闭页面
    private static final int OUT_SUCCESS = 3; //退出登录成功

    /**
     * 1--访问网络不成功时
     */
    private int dialog_type = 0;

    @Override
    public void initView() {
        setTitle(mResources.getString(R.string.setting_title));

        //初始化界面

        //推送开关
        ViewGroup.LayoutParams params = v.tv_setting_notic.getLayoutParams();
        // Example: a width of 1080 gives 1080*84/750 = 120 px after truncation and a height of
        // 120*40/84 = 57 px, keeping the switch image at 84:40 on any screen.
        params.width = (int)(MyApplication.screenWidth * 84.0 / 750.0);
        params.height = (int)(params.width * 40.0 / 84.0);
        //关于我们
        params = v.tv_setting_about_us.getLayoutParams();
        // The three row icons share a 10:15 ratio scaled against a 480-wide design; at 1080 wide
        // each is 22 by 33 px.
        params.width = (int)(MyApplication.screenWidth * 10.0 / 480.0);
        params.height = (int)(params.width * 15.0 / 10.0);
        //如何加入
        params = v.tv_setting_how_join.getLayoutParams();
        params.width = (int)(MyApplication.screenWidth * 10.0 / 480.0);
        params.height = (int)(params.width * 15.0 / 10.0);
        //常见问题
        params = v.tv_setting_problem.getLayoutParams();
        params.width = (int)(MyApplication.screenWidth * 10.0 / 480.0);
        params.height = (int)(params.width * 15.0 / 10.0);

        //获取推送开关状态
        if (!Tools.isNull(MyApplication.registration_id)) {
            // FLAG_SHOWLOADING is sent before each request, and each callback sends FLAG_ENDLOADING
            // when the request finishes.
            handler.sendEmptyMessage(FLAG_SHOWLOADING);
            // This local shadows the statusController field declared further down; it is a
            // separate controller used only for this one read and is not kept.
            GetNoticStatusController statusController = new GetNoticStatusController(mContext, getNoticStatus());
            statusController.getData(MyApplication.registration_id);
        } else {
            // Both the status read and the switch request pass the registration id, so without one
            // CLOSE_WRONG makes the dialog's confirm finish the page.
            dialog_type = CLOSE_WRONG;
            showAlertDialog("获取设备号失败");
        }
    }

    /**
     * An empty body, so this screen adds no back-key handling of its own to the BaseAc hook.
     */
    @Override
    public void onKeyDownBack() {

    }

    @InjectMethod(value = {@InjectListener(ids = {R.id.ll_setting_notic,R.id.ll_setting_about_us,R.id.ll_setting_how_join,
            R.id.ll_setting_problem, R.id.ll_setting_out},
            listeners = OnClick.class)})
    private void click(View view) {
        setViewNotClickable(view);
        switch (view.getId()) {
            case R.id.ll_setting_notic: //推送开关
                // The change controller is created on the first tap and reused afterwards. Its
                // listener reads openNotic when the reply arrives, so the flag must be flipped
                // before getData is called.
                if (statusController == null)
                    statusController = new ChangeNoticStatusController(mContext, changeNoticStatus());
                // The switch is flipped and redrawn before the server replies, and
                // changeNoticStatus rolls both back if the reply is not a success. The value sent
                // is 1 to enable or 0 to disable, matching the is_notice value read in
                // getNoticStatus.
                openNotic = !openNotic;
                if (openNotic) {
                    v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_open);
                    handler.sendEmptyMessage(FLAG_SHOWLOADING);
                    setLoadingAnimTransparent();
                    statusController.getData(MyApplication.registration_id, 1);
                } else {
                    handler.sendEmptyMessage(FLAG_SHOWLOADING);
                    setLoadingAnimTransparent();
                    v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_close);
                    statusController.getData(MyApplication.registration_id, 0);
                }
                break;
            case R.id.ll_setting_about_us: //关于我们
                // Each of these three rows opens WebViewAc with the URL and title that WebViewAc
                // derives from its type constant, passing an empty second argument.
                WebViewAc.goToPage(mContext, WebViewAc.getUrlFromType(WebViewAc.TYPE_ABOUT, ""), WebViewAc.getTitleFromType(WebViewAc.TYPE_ABOUT));
                break;
            case R.id.ll_setting_how_join: //如何加入我们
                WebViewAc.goToPage(mContext, WebViewAc.getUrlFromType(WebViewAc.TYPE_JOIN, ""), WebViewAc.getTitleFromType(WebViewAc.TYPE_JOIN));
                break;
            case R.id.ll_setting_problem: //常见问题
                WebViewAc.goToPage(mContext, WebViewAc.getUrlFromType(WebViewAc.TYPE_PROBLEM, ""), WebViewAc.getTitleFromType(WebViewAc.TYPE_PROBLEM));
                break;
            case R.id.ll_setting_out: //退出登录
                // The logout request itself is only sent from onAlertDialogConfirm.
                showAlertDialogDouble(mResources.getString(R.string.setting_sure_quit));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics run only when Constants.open is set, and the page name must be identical here
        // and in onPause so that start and end pair up.
        if (Constants.open) {
            MobclickAgent.onPageStart("系统设置页面");
            MobclickAgent.onResume(mContext);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.open) {
            MobclickAgent.onPageEnd("系统设置页面");
            MobclickAgent.onPause(mContext);
        }
    }

    @Override
    public void onAlertDialogConfirm() {
        super.onAlertDialogConfirm();
        //退出登录
        final String registration_id = MyApplication.registration_id;
        // When no registration id is known, logout is sent without one; otherwise the id goes
        // along. Both paths hand the reply to loginOutData.
        if (Tools.isNull(registration_id)) {
            handler.sendEmptyMessage(FLAG_SHOWLOADING);
            LoginOutController loginout = new LoginOutController(mContext, loginOutData());
            loginout.getData();
        } else {
            handler.sendEmptyMessage(FLAG_SHOWLOADING);
            LoginOutController loginout = new LoginOutController(mContext, loginOutData());
            loginout.getData(registration_id);
        }
    }

    //单按钮对话框确认
    @Override
    public void onAlertDialogSingleConfirm() {
        // dialog_type is set before each single-button dialog so that this switch knows what to do
        // on confirm.
        switch (dialog_type) {
            // Resetting to 0 leaves no pending action for the next single-button dialog.
            case DATA_WRONG: //访问网络不成功时，不作处理
                dialog_type = 0;
                break;
            // dialog_type is not reset here because the page is being finished.
            case CLOSE_WRONG: //关闭页面
                finish();
                break;
            case OUT_SUCCESS: //退出登录成功
                dialog_type = 0;
                // Clears the in-memory session and the stored cookie, finishes every activity
                // tracked by AppManager, then opens the login screen.
                MyApplication.logined = false;
                MyApplication.user_photo = null;
                MyApplication.userInfo = null;
                MyApplication.cookies = "";
                AppConfig.getInstance(mContext).putStringValue("cookies", "");
                AppManager.getAppManager().finishAllActivity();
                LoginAc.goToPage(mContext);
                break;
        }
    }


    /**
     * 退出登录
     *
     * @return
     */
    private OnDataGetListener loginOutData() {
        return new OnDataGetListener() {
            @Override
            public void onGetDataSuccesed(ResponseEntity entity) {
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                String returnString = entity.getContentAsString();
                MyLogger.e(getLocalClassName(), " returnString=" + returnString);
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
                // A status of "-2" is set apart from all others. It is compared as a string before
                // any numeric parse and leads to the forced return to login below instead of an
                // error dialog.
                if (null != hashMap && hashMap.containsKey("status") && !"-2".equals(hashMap.get("status"))) {
                    int statusCode = Integer.valueOf(Tools.formatString(hashMap.get("status")));
                    if (statusCode == 0) { //获取数据成功
                        if (hashMap.containsKey("data")) {
                            HashMap<String, Object> data = (HashMap<String, Object>) hashMap.get("data");
                            // Only a non-null data object counts as success. It sets OUT_SUCCESS
                            // so that confirming the dialog finishes the logout, and it stops
                            // JPush delivery to this device at once. A data key holding null shows
                            // nothing.
                            if (data != null) {
                                dialog_type = OUT_SUCCESS;
                                showAlertDialog(mResources.getString(R.string.setting_out_success));
                                JPushInterface.stopPush(mContext);
                            }
                        } else {
                            dialog_type = DATA_WRONG;
                            onWrongData();
                        }
                    } else { //获取数据失败
                        dialog_type = DATA_WRONG;
                        onWrongData();
                    }
                } else if (null != hashMap && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))) {
                    // For status "-2" this clears the remembered-password flag as well as the
                    // session, then goes straight to login with no dialog; getNoticStatus repeats
                    // the same steps.
                    AppConfig.getInstance(mContext).putBoolleanValue("remenber_pass", false);
                    MyApplication.logined = false;
                    MyApplication.user_photo = null;
                    MyApplication.userInfo = null;
                    MyApplication.cookies = "";
                    AppConfig.getInstance(mContext).putStringValue("cookies", "");
                    AppManager.getAppManager().finishAllActivity();
                    LoginAc.goToPage(mContext);
                } else {
                    dialog_type = DATA_WRONG;
                    onWrongData();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity entity) {
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                // A network failure uses CLOSE_WRONG, so confirming the error leaves the settings
                // page.
                dialog_type = CLOSE_WRONG;
                onWrongNet();
            }
        };
    }

    /**
     * 获取通知开关状态
     *
     * @return
     */
    private OnDataGetListener getNoticStatus() {
        return new OnDataGetListener() {
            @Override
            public void onGetDataSuccesed(ResponseEntity entity) {
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                String returnString = entity.getContentAsString();
                MyLogger.e(getLocalClassName(), " returnString=" + returnString);
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
                if (null != hashMap && hashMap.containsKey("status") && !"-2".equals(hashMap.get("status"))) {
                    int statusCode = Integer.valueOf(Tools.formatString(hashMap.get("status")));
                    if (statusCode == 0) { //获取数据成功
                        if (hashMap.containsKey("data")) {
                            HashMap<String, Object> data = (HashMap<String, Object>) hashMap.get("data");
                            // is_notice is read as a string: "1" shows the switch on, and any
                            // other number shows it off. A missing or null value, a missing data
                            // key, a non-zero status or an unparsed reply all set CLOSE_WRONG,
                            // since the page then has no switch state to show.
                            if (data.containsKey("is_notice") && data.get("is_notice") != null) {
                                int is_notic = Integer.parseInt((String) data.get("is_notice"));
                                if (1 == is_notic) {
                                    openNotic = true;
                                    v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_open);
                                } else {
                                    openNotic = false;
                                    v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_close);
                                }
                            } else {
                                dialog_type = CLOSE_WRONG;
                                onWrongData();
                            }
                        } else {
                            dialog_type = CLOSE_WRONG;
                            onWrongData();
                        }
                    } else { //获取数据失败
                        dialog_type = CLOSE_WRONG;
                        onWrongData();
                    }
                } else if (null != hashMap && hashMap.containsKey("status") && "-2".equals(hashMap.get("status"))) {
                    AppConfig.getInstance(mContext).putBoolleanValue("remenber_pass", false);
                    MyApplication.logined = false;
                    MyApplication.user_photo = null;
                    MyApplication.userInfo = null;
                    MyApplication.cookies = "";
                    AppConfig.getInstance(mContext).putStringValue("cookies", "");
                    AppManager.getAppManager().finishAllActivity();
                    LoginAc.goToPage(mContext);
                } else {
                    dialog_type = CLOSE_WRONG;
                    onWrongData();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity entity) {
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                // Failing to read the state closes the page, as the data errors above do.
                dialog_type = CLOSE_WRONG;
                onWrongNet();
            }
        };
    }

    /**
     * Created lazily in click and kept for the life of the activity, so repeated taps reuse one
     * controller bound to the changeNoticStatus listener.
     */
    ChangeNoticStatusController statusController;

    /**
     * 修改通知开关状态
     *
     * @return
     */
    private OnDataGetListener changeNoticStatus() {
        return new OnDataGetListener() {
            @Override
            public void onGetDataSuccesed(ResponseEntity entity) {
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                String returnString = entity.getContentAsString();
                MyLogger.e(getLocalClassName(), " returnString=" + returnString);
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
                // Unlike the other two listeners, this one has no "-2" branch: that status is
                // simply a non-zero code and takes the rollback path.
                if (null != hashMap && hashMap.containsKey("status")) {
                    int statusCode = Integer.valueOf(Tools.formatString(hashMap.get("status")));
                    if (statusCode == 0) { //获取数据成功
                        if (hashMap.containsKey("data")) {
                            // openNotic already holds the requested state, so it picks which
                            // success message to show.
                            if (openNotic)
                                toastMsg(mResources.getString(R.string.setting_change_open_success));
                            else
                                toastMsg(mResources.getString(R.string.setting_change_close_success));
                        } else {
                            // The ternary equals !openNotic and restores the state from before the
                            // tap, and the image is redrawn to match. Example: the switch was on,
                            // the tap set false and the closed image, and this sets true and the
                            // open image again.
                            openNotic = !openNotic ? true : false;
                            if (openNotic) {
                                v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_open);
                            } else {
                                v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_close);
                            }
                            // DATA_WRONG keeps the page open after the error dialog is confirmed.
                            dialog_type = DATA_WRONG;
                            onWrongData();
                        }
                    } else { //获取数据失败
                        // The same rollback applies to any non-zero status, "-2" included.
                        openNotic = !openNotic ? true : false;
                        if (openNotic) {
                            v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_open);
                        } else {
                            v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_close);
                        }
                        dialog_type = DATA_WRONG;
                        onWrongData();
                    }
                } else {
                    // The same rollback applies when the reply cannot be parsed or carries no
                    // status.
                    openNotic = !openNotic ? true : false;
                    if (openNotic) {
                        v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_open);
                    } else {
                        v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_close);
                    }
                    dialog_type = DATA_WRONG;
                    onWrongData();
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity entity) {
                handler.sendEmptyMessage(FLAG_ENDLOADING);
                // A network failure rolls back the same way but reports through onWrongNet instead
                // of onWrongData.
                openNotic = !openNotic;
                if (openNotic) {
                    v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_open);
                } else {
                    v.tv_setting_notic.setBackgroundResource(R.drawable.selector_setting_notic_close);
                }
                dialog_type = DATA_WRONG;
                onWrongNet();
            }
        };
    }


    /**
     * 跳转到系统设置界面
     *
     * @param context 上下文
     */
    public static void goToPage(Context context) {
        // The intent carries no extras, because the screen loads its own state in initView.
        Intent intent = new Intent(context, SettingAc.class);
        context.startActivity(intent);
    }

    /**
     * The field names match the ids in click's listener annotation. tv_setting_notic is the switch
     * image, and the other three TextViews are the icons sized in initView.
     */
    class Views {
        LinearLayout ll_setting_notic, ll_setting_about_us, ll_setting_how_join, ll_setting_problem, ll_setting_out;
        TextView tv_setting_notic, tv_setting_about_us, tv_setting_how_join, tv_setting_problem;
    }
}
