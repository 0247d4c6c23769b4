package com.torvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.StartUpAc;
import com.torvavia.data.GetDetailsOtherController;
import com.torvavia.data.GetOrderOtherController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.data.OrderRefuseOtherController;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.HttpsUtil;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.HashMap;

/**
 * 私保单（多次多工）抢单页：查看订单，接单或拒绝。
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_order_get_other)
public class OrderGetOtherAc extends BaseAc {

	private static final int STEP_DETAILS = 0, STEP_ACCEPT = 1, STEP_REFUSE = 2;

	@InjectAll
	Views v;

	private int order_id, job_id;
	private String order_no;

	class Views {
		TextView tv_model_order_top_type, tv_model_order_top_num;
		TextView tv_order_details_service_value, tv_order_details_long_value, tv_item_order_wait_money;
		TextView tv_order_details_addr_value, tv_order_details_ayi;
		TextView tv_order_details_custom_meassage, tv_order_details_custom_say_special, tv_order_details_custom_say;
		TextView tv_order_get_other_now, tv_order_get_other_notify;
	}

	@Override
	public void initView() {
		setTitle(mResources.getString(R.string.order_get_title));
		order_id = getIntent().getIntExtra("ORDER_ID", 0);
		if (order_id <= 0) {
			onWrongData();
			setDateWrong(true, false);
			return;
		}
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		new GetDetailsOtherController(mContext, buildListener(STEP_DETAILS)).getData(order_id);
	}

	@InjectMethod(@InjectListener(ids = { R.id.tv_order_get_other_now, R.id.tv_order_get_other_notify }, listeners = OnClick.class))
	private void clicks(View view) {
		setViewNotClickable(view);
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		switch (view.getId()) {
		case R.id.tv_order_get_other_now:
			new GetOrderOtherController(mContext, buildListener(STEP_ACCEPT)).getData(order_id, job_id);
			break;
		case R.id.tv_order_get_other_notify:
			new OrderRefuseOtherController(mContext, buildListener(STEP_REFUSE)).getData(order_id);
			break;
		}
	}

	private OnDataGetListener buildListener(final int step) {
		return new OnDataGetListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				String returnString = entity.getContentAsString();
				MyLogger.e(getLocalClassName(), " returnString=" + returnString);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				String status = hashMap == null ? "" : Tools.formatString(hashMap.get("status"));
				if ("0".equals(status)) {
					if (step == STEP_ACCEPT) {
						GetSuccessAc.goToPage(mContext, GetSuccessAc.TYPE_GET_SUCCESS, order_id, false, order_no);
						finish();
					} else if (step == STEP_REFUSE) {
						toastMsg("已拒绝该订单");
						finish();
					} else if (hashMap.get("data") instanceof HashMap
							&& ((HashMap<String, Object>) hashMap.get("data")).get("order") instanceof HashMap) {
						showOrder((HashMap<String, Object>) ((HashMap<String, Object>) hashMap.get("data")).get("order"));
					} else {
						onWrongData();
						setDateWrong(true, false);
					}
				} else if ("-2".equals(status)) {
					MyApplication.logined = false;
					MyApplication.userInfo = null;
					MyApplication.cookies = "";
					AppConfig.getInstance(mContext).putStringValue("cookies", "");
					AppManager.getAppManager().finishAllActivity();
					LoginAc.goToPage(MyApplication.instance);
				} else if (step == STEP_ACCEPT) {
					showAlertDialog(null, OrderGetListAc.getOrderFaildString());
				} else {
					onWrongData();
					setDateWrong(step == STEP_DETAILS, false);
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				onWrongNet();
			}
		};
	}

	private void showOrder(HashMap<String, Object> order) {
		job_id = Tools.formatInt(order.get(HttpsUtil.JOB_ID));
		order_no = Tools.formatString(order.get(HttpsUtil.ORDER_NO));
		v.tv_model_order_top_type.setText(Tools.formatString(order.get(HttpsUtil.WORKTYPE_NAME)));
		v.tv_model_order_top_num.setText(order_no);
		v.tv_order_details_service_value.setText(Tools.formatString(order.get(HttpsUtil.SERVICE_TIME)));
		v.tv_order_details_long_value.setText(Tools.formatString(order.get(HttpsUtil.WEEK)));
		v.tv_item_order_wait_money.setText(Tools.formatString(order.get(HttpsUtil.PRICE)));
		v.tv_order_details_addr_value.setText(Tools.hideString(Tools.formatString(order.get(HttpsUtil.SERVICE_ADDR))));
		v.tv_order_details_ayi.setText(Tools.formatString(order.get(HttpsUtil.AYI_NAME)));
		OrderDetailsAc.showNeeds(order, v.tv_order_details_custom_meassage, v.tv_order_details_custom_say_special,
				v.tv_order_details_custom_say);
	}

	/**
	 * 从推送打开时，返回重新启动应用，与OrderGetFastAc相同。
	 */
	private boolean backFromPush() {
		if (!MyApplication.isFromPush) {
			return false;
		}
		MyApplication.isFromPush = false;
		Intent i = new Intent(MyApplication.context, StartUpAc.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
		return true;
	}

	@Override
	public void onLeftTvClick() {
		if (!backFromPush()) {
			super.onLeftTvClick();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && backFromPush()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onKeyDownBack() {
	}

	public static void goToPage(Context context, int order_id) {
		Intent intent = new Intent(context, OrderGetOtherAc.class);
		intent.putExtra("ORDER_ID", order_id);
		context.startActivity(intent);
	}

	public static Intent getIntent(Context context, int order_id) {
		Intent intent = new Intent(context, OrderGetOtherAc.class);
		intent.putExtra("ORDER_ID", order_id);
		intent.putExtra("FROM_PUSH", true);
		return intent;
	}
}
