/*
 * Calls login/logout either with a push registration id or with no new parameters. The no-argument
 * form sends whatever params this instance already holds.
 */
package com.torvavia.data;

import android.content.Context;

public class LoginOutController extends BaseDataController {

	public LoginOutController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}
	/**
	 * @param registration_id
	 *            推送注册id
	 */
	public void getData(String registration_id) {
		params.put("registration_id", registration_id);
		getDataJson("login/logout", params, TYPE_JSON);
	}
	
	public void getData() {
		getDataJson("login/logout", params, TYPE_JSON);
	}
}
