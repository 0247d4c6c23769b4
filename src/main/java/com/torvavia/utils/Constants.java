/*
 * Shared app-wide values: a debug switch and a test switch that other code can change, the
 * platform id 32, a page size of 10, string keys for saved settings, and integer work-type codes.
 */
package com.torvavia.utils;

public class Constants {

	/**
	 * 用于调试日志
	 */
	public static boolean open = true;
	/**
	 * 测试友盟
	 */
	public static boolean test_youmeng = false;
	/**
	 * 区分不同设备来源：android
	 */
	public static final int platform_id_android = 32;
	/**
	 * 每页请求条数
	 */
	public final static int CONUNT = 10;
	// ----------- 当前项目下面几个保存关键字 ---------------

	/**
	 * 城市ID
	 */
	public final static String CITY_ID = "city_id";
	/**
	 * 城市名称
	 */
	public final static String CITY_NAME = "city_name";
	/**
	 * 是否已经选择城市
	 */
	public final static String HAS_SELECT_CITY = "has_select_city";
	/**
	 * 用户第一次使用该版本
	 */
	public final static String FIRST_USE_VERSION = "first_use_version";
	/**
	 * 用户点击主页面快速预约
	 */
	public final static String CLICK_MAIN_FAST = "click_main_fast";
	/**
	 * 存储用户上次登陆账号
	 */
	public final static String USER_ACCOUNT_LAST_LOGIN = "user_account_last_login";
	/**
	 * 存储用户上次登陆密码
	 */
	public final static String USER_PASS_LAST_LOGIN = "user_pass_last_login";

	/**
	 * 记住密码
	 */
	public final static String REMENBER_PASS = "remenber_pass";

	/**
	 * 更新时间
	 */
	public final static String LAST_UPDATE = "last_update";

	/**
	 * 第一次
	 */
	public final static String FIRST = "first";
	
	/**
	 * cookies
	 */
	public final static String COOKIES = "cookies";
	
	/**
	 * 服务开始小时
	 */
	public final static String BEGIN_HOUR = "begin_hour";
	/**
	 * 服务开始分钟
	 */
	public final static String BEGIN_MINUTE = "begin_minute";

	/**
	 * 服务结束小时
	 */
	public final static String END_HOUR = "end_hour";
	/**
	 * 服务结束分钟
	 */
	public final static String END_MINUTE = "end_minute";

	// ----------- 工作类型 ---------------
	public final static int WORK_TYPE_MOON = 1;
	/**
	 * Work-type codes are not a continuous range: 5 and 7 are not assigned here, so code must not
	 * loop over them as if they were.
	 */
	public final static int WORK_TYPE_LONG = 2;
	public final static int WORK_TYPE_STAY = 3;
	public final static int WORK_TYPE_CHILD = 4;
	public final static int WORK_TYPE_OLD = 6;
	public final static int WORK_TYPE_FAST = 8;
}
