/*
 * Posts order_id to order/once_cleaning_store_accept_order. Success and failure arrive through the
 * listener callbacks wired up in BaseDataController.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: GetOrderFastController.java
 @Description:接单_极速
 */
public class GetOrderFastController extends BaseDataController {

	public GetOrderFastController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(int order_id) {

		// order/once_cleaning_store_accept_order
		// 接单_极速
		// 获取参数：
		// order_id:订单id
		params.put("order_id", order_id);

		getDataJson("order/once_cleaning_store_accept_order", params, TYPE_JSON);
	}

}
