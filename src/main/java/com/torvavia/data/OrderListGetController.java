/*
 * Requests order/ordering_list with no arguments of its own, so data holds only what earlier calls
 * put into this instance's params.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: OrderListGetController.java
 @Description:订单列表
 */
public class OrderListGetController extends BaseDataController {

	public OrderListGetController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData() {
		getDataJson("order/ordering_list", params, TYPE_JSON);
	}
	
	

}
