package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: GetOrderReviewDetailsController.java
 @Description:获取订单评价详情
 */
public class GetOrderReviewDetailsController extends BaseDataController {

	public GetOrderReviewDetailsController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	/**
	 * @param order_id
	 *            订单id
	 * @param review_id
	 *            评论id
	 */
	public void getData(int order_id, int review_id) {
		// review/getOrderReviewDetails
		// 获取订单评价详情
		// 获取参数：
		// order_id:订单id
		// review_id:评论id
		params.put("order_id", order_id);
		params.put("review_id", review_id);
		// Both ids are required to pick one review of the order.
		getDataJson("review/getOrderReviewDetails", params, TYPE_JSON);
	}

}
