/*
 * Posts an order_id to order/once_cleaning_ordering_detail through the inherited JSON request and
 * reports the reply to the listener. Reusing one instance keeps earlier params.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: GetDetailsFastController.java
 @Description:已确认保姆的极速订单的详情
 */
public class GetDetailsFastController extends BaseDataController {

	public GetDetailsFastController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(int order_id) {

		// order/once_cleaning_ordering_detail
		// 已确认保姆的极速订单的详情
		// 获取参数：
		// order_id:订单id
		params.put("order_id", order_id);

		getDataJson("order/once_cleaning_ordering_detail", params, TYPE_JSON);
	}

}
