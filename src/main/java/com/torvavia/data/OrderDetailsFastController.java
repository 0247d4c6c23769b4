/*
 * Posts an order_id to order/confirm_once_cleaning_detail as JSON. The outcome is reported to the
 * listener supplied at construction, and any earlier params on this instance are sent too.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: OrderDetailsFastController.java
 @Description:待接单对应的极速订单的详情
 */
public class OrderDetailsFastController extends BaseDataController {

	public OrderDetailsFastController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(int order_id) {
		
		// order/confirm_once_cleaning_detail
		// 待接单对应的极速订单的详情
		// 获取参数：
		// order_id:订单id
		params.put("order_id", order_id);
		getDataJson("order/confirm_once_cleaning_detail", params, TYPE_JSON);

	}

}
