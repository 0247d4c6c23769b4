/*
 * Pages through user/getMyIncome, one page number per call. Because params persists, each call
 * overwrites page in the same map.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: IncomeListController.java
 @Description:收入列表
 */
public class IncomeListController extends BaseDataController {

	public IncomeListController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(int page) {
		
		// user/getMyIncome
		// 收入列表
		// 获取参数：
		// page:当前页数
		params.put("page", page);
		getDataJson("user/getMyIncome", params, TYPE_JSON);

	}

}
