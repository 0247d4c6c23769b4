package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: GetShareUrlController.java
 @Description:获取订单分享url
 */
public class GetShareUrlController extends BaseDataController {

	public GetShareUrlController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	/**
	 * 
	 * @param order_id
	 *            订单id
	 * @param type
	 *            分享类型:1=>添加保姆后；2=>结束服务后
	 */
	public void getData(int order_id, int type) {
		// common/get_share_url
		// 获取订单分享url
		// 获取参数：
		// order_id:订单id
		// type：分享类型:1=>添加保姆后；2=>结束服务后
		params.put("order_id", order_id);
		// type is 1 after adding a nanny and 2 after the service has ended.
		params.put("type", type);
		getDataJson("common/get_share_url", params, TYPE_JSON);
	}

}
