/*
 * Queries user/get_equipment_notice_status with a push registration id. It is the only entry in
 * data unless earlier calls on this instance left other keys in params.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: GetNoticStatusController.java
 @Description:获取极光推送服务状态
 */
public class GetNoticStatusController extends BaseDataController {

	public GetNoticStatusController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(String registration_id) {

		// user/get_equipment_notice_status
		// 获取极光推送服务状态
		// 获取参数：
		// registration_id:极光推送注册id
		params.put("registration_id", registration_id);
		getDataJson("user/get_equipment_notice_status", params, TYPE_JSON);
	}

}
