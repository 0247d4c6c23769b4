/*
 * Posts order_id together with job_id to order/longterm_work_store_accept_order. Both go into the
 * shared params map and are sent in the data field as JSON.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: GetOrderOtherController.java
 @Description:接单_私保
 */
public class GetOrderOtherController extends BaseDataController {

	public GetOrderOtherController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(int order_id, int job_id) {

		// order/longterm_work_store_accept_order
		// 接单_私保
		// 获取参数
		// order_id:订单id
		// job_id:工单id
		params.put("order_id", order_id);
		params.put("job_id", job_id);

		getDataJson("order/longterm_work_store_accept_order", params, TYPE_JSON);
	}

}
