/*
 * Requests common/get_review_share_url with an order_id and a review_id. The reply goes to the
 * listener's success or failure method, depending on the response status.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: GetReviewShareUrlController.java
 @Description:获取评价分享url
 */
public class GetReviewShareUrlController extends BaseDataController {

	public GetReviewShareUrlController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(int order_id, int review_id) {
		// common/get_review_share_url
		// 获取评价分享url
		// 获取参数：
		// order_id:订单id
		// review_id：评论id
		params.put("order_id", order_id);
		params.put("review_id", review_id);
		getDataJson("common/get_review_share_url", params, TYPE_JSON);
	}

}
