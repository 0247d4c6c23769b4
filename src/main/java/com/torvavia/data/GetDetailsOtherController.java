/*
 * Posts an order_id to order/longterm_work_ordering_detail via getDataJson. Success or failure
 * reaches the OnDataGetListener given to the constructor, and other statuses reach nothing.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: GetDetailsOtherController.java
 @Description:已确认保姆的私保订单的详情
 */
public class GetDetailsOtherController extends BaseDataController {

	public GetDetailsOtherController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(int order_id) {

		// order/longterm_work_ordering_detail
		// 已确认保姆的私保订单的详情
		// 获取参数：
		// order_id:订单id
		params.put("order_id", order_id);

		getDataJson("order/longterm_work_ordering_detail", params, TYPE_JSON);

	}

}
