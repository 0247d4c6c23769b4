/*
 * Asks common/checkVersion about a version by posting api_call_source and version in data. The
 * base request also puts the platform id and app version into meta.
 */
package com.torvavia.data;

import android.content.Context;

import com.torvavia.utils.HttpsUtil;

/**
 * 
 @ClassName: CheckVersionUpdateController.java
 @Description:版本更新
 */
public class CheckVersionUpdateController extends BaseDataController {

	public CheckVersionUpdateController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}
	
	public void getData(int api_call_source,String version) {
		params.put(HttpsUtil.API_CALL_SOURCE, api_call_source);
		params.put("version", version);
		getDataJson("common/checkVersion", params, TYPE_JSON);
	}

}
