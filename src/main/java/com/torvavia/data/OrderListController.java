package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: OrderListController.java
 @Description:订单列表
 */
public class OrderListController extends BaseDataController {

	public OrderListController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	/**
	 * 
	 * @param page
	 *            页数
	 * @param category_id
	 *            订单类型：1 => 极速单/钟点工，2 => 私保单/多次多工	
	 * @param filter
	 *            状态:1 => 待接单 2 => 待保姆（表单）3 => 待上门（表单）4 => 服务中 5 => 办结 6 => 已评价
	 * @param keywords
	 *            关键字（订单编号）
	 */
	public void getData(int page, int category_id, int filter,String keywords) {
		// filter 1 to 6 covers states from awaiting acceptance to reviewed; keywords match order
		// numbers.
		params.put("page", page);
		params.put("category_id", category_id);
		params.put("filter", filter);
		params.put("keywords", keywords);
		getDataJson("order/list", params, TYPE_JSON);
	}
	
	

}
