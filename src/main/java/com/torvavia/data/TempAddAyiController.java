/*
 * Posts order_id, order_no and job_id to ayi/once_cleaning_add_job_to_store. order_no is the only
 * String here, and because getDataJson skips URL encoding it is sent exactly as given.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: TempAddAyiController.java
 @Description:添加保姆
 */
public class TempAddAyiController extends BaseDataController {

	public TempAddAyiController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(int order_id, String order_no, int job_id) {

		// ayi/once_cleaning_add_job_to_store
		// 添加保姆
		// 获取参数：
		// order_id:订单id
		// order_no:订单编号
		// job_id:工单id
		params.put("order_id", order_id);
		params.put("order_no", order_no);
		params.put("job_id", job_id);

		getDataJson("ayi/once_cleaning_add_job_to_store", params, TYPE_JSON);
	}
}
