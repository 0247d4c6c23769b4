package com.torvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.ixtato.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.data.OrderDetailsFastController;
import com.torvavia.data.OrderDetailsOtherController;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.HttpsUtil;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.HashMap;

/**
 * 订单详情：type 1 为极速单（到家），type 2 为私保单（多次多工）。
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_order_details)
public class OrderDetailsAc extends BaseAc {

	public static final int TYPE_FAST = 1, TYPE_OTHER = 2;
	private static final int REQUEST_CHOOSE_AYI = 1;

	@InjectAll
	Views v;

	private int type, order_id, worktype_id, job_id;
	private String order_no, address;
	private long start_time;

	class Views {
		TextView tv_model_order_top_type, tv_model_order_top_num;
		TextView tv_order_details_service_value, tv_order_details_long_value, tv_order_details_money;
		TextView tv_order_details_addr_value, tv_order_details_contact_value, tv_order_details_mobile_value;
		TextView tv_order_details_area_value, tv_order_details_other_value, tv_order_details_store_value;
		TextView tv_order_details_custom_meassage, tv_order_details_custom_say_special, tv_order_details_custom_say;
		TextView tv_order_details_ayi, tv_order_details_change_ayi;
		ImageView iv_order_details_user;
	}

	@Override
	public void initView() {
		type = getIntent().getIntExtra("TYPE", TYPE_FAST);
		order_id = getIntent().getIntExtra("ORDER_ID", 0);
		setTitle(mResources.getString(R.string.order_details_title));
		v.tv_order_details_change_ayi.setVisibility(View.GONE);
		if (order_id <= 0) {
			onWrongData();
			setDateWrong(true, false);
			return;
		}
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		if (type == TYPE_FAST) {
			new OrderDetailsFastController(mContext, buildDetailsListener()).getData(order_id);
		} else {
			new OrderDetailsOtherController(mContext, buildDetailsListener()).getData(order_id);
		}
	}

	@InjectMethod(@InjectListener(ids = { R.id.ll_order_details_look, R.id.tv_order_details_change_ayi }, listeners = OnClick.class))
	private void clicks(View view) {
		switch (view.getId()) {
		case R.id.ll_order_details_look:
			if (!Tools.isNull(address)) {
				MapAc.goToPage(mContext, address);
			}
			break;
		case R.id.tv_order_details_change_ayi:
			startActivityForResult(ChooseAyiAc.getIntent(mContext, order_id, order_no, worktype_id, job_id, start_time, true),
					REQUEST_CHOOSE_AYI);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChooseAyiAc answers with result code 1 and the chosen ayi's name, avatar and job id.
		if (requestCode == REQUEST_CHOOSE_AYI && resultCode == 1 && data != null) {
			job_id = Tools.formatInt(data.getStringExtra(ChooseAyiAc.JOB_ID));
			showAyi(data.getStringExtra(ChooseAyiAc.AYI_NAME), data.getStringExtra(ChooseAyiAc.PHOTO_URI));
		}
	}

	private void showAyi(String name, String avatar) {
		v.tv_order_details_ayi.setText(Tools.formatString(name));
		if (!Tools.isNull(avatar)) {
			ImageLoader.getInstance().displayImage(avatar, v.iv_order_details_user);
		}
	}

	private OnDataGetListener buildDetailsListener() {
		return new OnDataGetListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				String returnString = entity.getContentAsString();
				MyLogger.e(getLocalClassName(), " returnString=" + returnString);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				String status = hashMap == null ? "" : Tools.formatString(hashMap.get("status"));
				if ("0".equals(status) && hashMap.get("data") instanceof HashMap
						&& ((HashMap<String, Object>) hashMap.get("data")).get("order") instanceof HashMap) {
					showOrder((HashMap<String, Object>) ((HashMap<String, Object>) hashMap.get("data")).get("order"));
				} else if ("-2".equals(status)) {
					AppConfig.getInstance(mContext).putBoolleanValue("remenber_pass", false);
					MyApplication.logined = false;
					MyApplication.userInfo = null;
					MyApplication.cookies = "";
					AppConfig.getInstance(mContext).putStringValue("cookies", "");
					AppManager.getAppManager().finishAllActivity();
					LoginAc.goToPage(MyApplication.instance);
				} else {
					onWrongData();
					setDateWrong(true, false);
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				onWrongNet();
				setDateWrong(true, false);
			}
		};
	}

	private void showOrder(HashMap<String, Object> order) {
		worktype_id = Tools.formatInt(order.get(HttpsUtil.WORKTYPE_ID));
		job_id = Tools.formatInt(order.get(HttpsUtil.JOB_ID));
		order_no = Tools.formatString(order.get(HttpsUtil.ORDER_NO));
		address = Tools.formatString(order.get(HttpsUtil.SERVICE_ADDR));
		try {
			start_time = Long.parseLong(Tools.formatString(order.get(HttpsUtil.SERVICE_TIME_UNIX)));
		} catch (NumberFormatException e) {
			start_time = 0;
		}
		setTitle(mResources.getString(typeTitle(worktype_id)));
		v.tv_model_order_top_type.setText(Tools.formatString(order.get(HttpsUtil.WORKTYPE_NAME)));
		v.tv_model_order_top_num.setText(order_no);
		v.tv_order_details_service_value.setText(Tools.formatString(order.get(HttpsUtil.SERVICE_TIME)));
		// 极速单显示服务时长和价格，其他工种显示服务周期和月薪
		if (worktype_id == Constants.WORK_TYPE_FAST) {
			v.tv_order_details_long_value.setText(Tools.formatString(order.get(HttpsUtil.CLEAN_HOURS)));
			v.tv_order_details_money.setText(String.format(mResources.getString(R.string.order_wait_money),
					Tools.formatString(order.get(HttpsUtil.PRICE))));
		} else {
			v.tv_order_details_long_value.setText(Tools.formatString(order.get(HttpsUtil.WEEK)));
			v.tv_order_details_money.setText(Tools.formatString(order.get(HttpsUtil.PRICE)));
		}
		v.tv_order_details_addr_value.setText(address);
		v.tv_order_details_contact_value.setText(Tools.formatString(order.get(HttpsUtil.NAME)));
		v.tv_order_details_mobile_value.setText(Tools.formatString(order.get(HttpsUtil.MOBILE)));
		v.tv_order_details_area_value.setText(Tools.formatString(order.get(HttpsUtil.HOUSES_AREA)));
		v.tv_order_details_other_value.setText(Tools.formatString(order.get(HttpsUtil.USER_NEED)));
		v.tv_order_details_store_value.setText(Tools.formatString(order.get(HttpsUtil.STORE_NAME)));

		showNeeds(order, v.tv_order_details_custom_meassage, v.tv_order_details_custom_say_special,
				v.tv_order_details_custom_say);

		showAyi(Tools.formatString(order.get(HttpsUtil.AYI_NAME)), Tools.formatString(order.get(HttpsUtil.AYI_AVATAR)));
		v.tv_order_details_change_ayi.setVisibility(
				"1".equals(Tools.formatString(order.get(HttpsUtil.SHOW_CHANGE_AYI))) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 客户的特殊需求和备注，都没有时隐藏整块（OrderGetOtherAc 同用）
	 */
	static void showNeeds(HashMap<String, Object> order, TextView message, TextView specialView, TextView otherView) {
		String special = Tools.formatString(order.get(HttpsUtil.SPECIAL_NEEDS));
		String other = Tools.formatString(order.get(HttpsUtil.OTHER));
		specialView.setText(special);
		otherView.setText(other);
		specialView.setVisibility(Tools.isNull(special) ? View.GONE : View.VISIBLE);
		otherView.setVisibility(Tools.isNull(other) ? View.GONE : View.VISIBLE);
		message.setVisibility(Tools.isNull(special) && Tools.isNull(other) ? View.GONE : View.VISIBLE);
	}

	private static int typeTitle(int worktype_id) {
		switch (worktype_id) {
		case Constants.WORK_TYPE_FAST:
			return R.string.order_details_type_fast;
		case Constants.WORK_TYPE_MOON:
			return R.string.order_details_type_moon;
		case Constants.WORK_TYPE_STAY:
			return R.string.order_details_type_stay;
		case Constants.WORK_TYPE_CHILD:
			return R.string.order_details_type_child;
		case Constants.WORK_TYPE_OLD:
			return R.string.order_details_type_old;
		default:
			return R.string.order_details_type_long;
		}
	}

	@Override
	public void onKeyDownBack() {
	}

	public static void goToPage(Context context, int type, int order_id) {
		Intent intent = new Intent(context, OrderDetailsAc.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("ORDER_ID", order_id);
		context.startActivity(intent);
	}
}
