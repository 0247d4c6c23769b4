package com.torvavia;

/**
 * 处理h5调用
 */
public @interface JavascriptInterface {
	
}
