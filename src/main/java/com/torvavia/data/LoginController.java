package com.torvavia.data;

import android.content.Context;

public class LoginController extends BaseDataController {

	public LoginController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}
	/**
	 * 获取登陆
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @param registration_id 推送注册id
	 */
	public void getData(String username, String password,String registration_id) {
		// The password travels in the JSON data field with the other parameters.
		params.put("username", username);
		params.put("password", password);
		params.put("registration_id", registration_id);
		getDataJson("login/login", params, TYPE_JSON);
	}
	
	/**
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	public void getData(String username, String password) {
		// Without registration_id, no push id is tied to this login.
		params.put("username", username);
		params.put("password", password);
		getDataJson("login/login", params, TYPE_JSON);
	}


}
