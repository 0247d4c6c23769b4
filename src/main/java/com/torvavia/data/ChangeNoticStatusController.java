/*
 * Sends a device's push registration id with a new notification status to
 * user/update_equipment_notice_status through the inherited JSON path. The reply reaches the
 * listener passed to the constructor.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: ChangeNoticStatusController.java
 @Description:修改极光推送服务状态
 */
public class ChangeNoticStatusController extends BaseDataController {

	public ChangeNoticStatusController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(String registration_id, int notice_status) {

		// user/update_equipment_notice_status
		// 修改极光推送服务状态
		// 获取参数：
		// registration_id:极光推送注册id
		// notice_status:服务状态【1开启，0关闭】
		params.put("registration_id", registration_id);
		params.put("notice_status", notice_status);

		getDataJson("user/update_equipment_notice_status", params, TYPE_JSON);
	}

}
