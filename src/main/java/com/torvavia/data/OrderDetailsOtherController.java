/*
 * Posts an order_id to order/confirm_longterm_work_detail through the inherited getDataJson path.
 * The listener hears SUCCESS and FAIL, and params set by earlier calls are resent.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: OrderDetailsOtherController.java
 @Description:待接单对应的私保订单的详情
 */
public class OrderDetailsOtherController extends BaseDataController {

	public OrderDetailsOtherController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(int order_id) {
		
		// order/confirm_longterm_work_detail
		// 待接单对应的私保订单的详情
		// 获取参数：
		// order_id:订单id
		params.put("order_id", order_id);
		getDataJson("order/confirm_longterm_work_detail", params, TYPE_JSON);

	}

}
