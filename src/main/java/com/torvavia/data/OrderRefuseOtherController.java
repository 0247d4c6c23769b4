/*
 * Posts order_id to order/longterm_work_refuse_hand_order via the shared JSON request. Any failure
 * is reported through onGetDataFailed, and nothing reaches the listener when the URL comes back
 * empty.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: OrderRefuseOtherController.java
 @Description:拒绝待接单_私保
 */
public class OrderRefuseOtherController extends BaseDataController {

	public OrderRefuseOtherController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	/**
	 * @param order_id
	 * order/longterm_work_refuse_hand_order 
	 * 拒绝待接单_私保 
	 * 获取参数： 
	 * order_id:订单id
	 */
	public void getData(int order_id) {
		params.put("order_id", order_id);
		getDataJson("order/longterm_work_refuse_hand_order", params, TYPE_JSON);
	}

}
