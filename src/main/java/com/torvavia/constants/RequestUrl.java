/*
 * Holds two absolute endpoint addresses, each resolved through HttpsUtil.server once, when the
 * class loads.
 */
package com.torvavia.constants;

import com.torvavia.utils.HttpsUtil;

public class RequestUrl {
	
	// 获取后台地址 
	public static String GET_SERVER_INFO = HttpsUtil.server("http://app-saas.example/common/getServerInfo");
	
	public static String CANCEL_ORDER = HttpsUtil.server("http://app-saas.example/order/once_cleaning_store_cancel_order");  

}
