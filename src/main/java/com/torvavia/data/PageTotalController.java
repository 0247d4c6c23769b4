/*
 * Loads page/total for a city. The method takes city_id first and is_first_refresh second, the
 * reverse of its javadoc listing, and both are stored in params by name.
 */
package com.torvavia.data;

import android.content.Context;

/**
 * 
 @ClassName: PageTotalController.java
 @Description:首页
 */
public class PageTotalController extends BaseDataController {

	public PageTotalController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}
	/**
	 * @param is_first_refresh 是否首次刷新：1=>首次刷新，0=>非首次刷新
	 * @param city_id  城市ID
	 */
	public void getData(int city_id ,int is_first_refresh) {
		
		params.put("is_first_refresh", is_first_refresh);
		params.put("city_id", city_id);
		getDataJson("page/total", params, TYPE_JSON);
	}
	
	
}
