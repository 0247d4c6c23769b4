/*
 * Posts a page number to review/getStoreReviewList. Each call overwrites page in the persistent
 * params map before the inherited JSON request is sent.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: StoreReviewListController.java
 @Description:获取门店评论
 */
public class StoreReviewListController extends BaseDataController {

	public StoreReviewListController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	/**
	 * @param page
	 *            当前页数
	 */
	public void getData(int page) {
		// review/getStoreReviewList
		// 获取门店评价
		// 获取参数：
		// page:当前页数
		params.put("page", page);
		getDataJson("review/getStoreReviewList", params, TYPE_JSON);
	}

}
