/*
 * Builds server addresses and holds the strings exchanged with the server. serviceStr is fixed
 * once, when the class loads, from a built-in base address whose scheme and host the app.server
 * system property can replace. getConnectionUrl appends "/" and a path part to that base. The
 * other constants are strings: values such as "order/list" are path parts for getConnectionUrl,
 * and values such as "order_id" are field names. Some names share one value: OTHER and OTHER_NEEDS
 * are both "other", and BEGIN_HOUR, BEGIN_MINUTE, END_HOUR, END_MINUTE, CITY_ID and CITY_NAME
 * repeat strings also defined in Constants.
 */
package com.torvavia.utils;

/**
 * 定义URL的静态常量类
 * 
 * 
 */

public class HttpsUtil {
	/**
	 * 区分不同设备来源
	 */
	public static String API_CALL_SOURCE = "api_call_source";

	/**
	 * This is set while the class loads, so changing app.server after that point has no effect on
	 * serviceStr or on any address getConnectionUrl builds.
	 */
	public static final String serviceStr = server("https://app-service.example");

	/**
	 * The system property app.server (e.g. http://127.0.0.1:8123), when set, takes the place of the
	 * scheme and host of a fixed server address; unset, the address stays as given.
	 */
	public static String server(String url) {
		String server = System.getProperty("app.server");
		if (Tools.isNull(server)) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	/**
	 * 获取URL地址
	 * 
	 * @param mothed
	 * @return
	 */
	public static String getConnectionUrl(String mothed) {
		// A new buffer starts from the base address each call, so the base itself is never
		// changed. For example, getConnectionUrl(LOGIN_LOGIN) gives serviceStr followed by
		// "/login/login". The name is appended as given, with no encoding, so a name that already
		// starts with '/' gives a double slash.
		StringBuffer sb = new StringBuffer(serviceStr);
		// When Tools.isNull reports mothed as null, the base address is returned alone, with no
		// trailing separator.
		if (!Tools.isNull(mothed)) {
			sb.append(SEPARATOR);
			sb.append(mothed);
		}
		return sb.toString();
	}

	// 基础参数
	/**
	 * content
	 */
	public static final String CONTENT = "content";
	/**
	 * meta
	 */
	public static final String META = "meta";
	/**
	 * data
	 */
	public static final String DATA = "data";
	/**
	 * total
	 */
	public static final String TOTAL = "total";
	/**
	 * page
	 */
	public static final String PAGE = "page";
	/**
	 * msg
	 */
	public static final String MSG = "msg";
	/**
	 * err_msg
	 */
	public static final String ERR_MSG = "err_msg";
	/**
	 * SEPARATOR
	 */
	public static final String SEPARATOR = "/";
	/**
	 * flag,标识
	 */
	public static final String FLAG = "flag";
	/**
	 * id
	 */
	public static final String ID = "id";
	
	//-----访客----
	/**
	 * banner
	 */
	public static final String BANNER = "banner";
	/**
	 * 单次保洁添加工作到门店
	 */
	public static final String ADD_JOB_TO_STORE = "ayi/once_cleaning_add_job_to_store";

	// 会员相关
	/**
	 * 服务开始小时
	 */
	public static final String BEGIN_HOUR = "begin_hour";
	/**
	 * 服务开始分钟
	 */
	public static final String BEGIN_MINUTE = "begin_minute";

	/**
	 * 服务结束小时
	 */
	public static final String END_HOUR = "end_hour";
	/**
	 * 服务结束分钟
	 */
	public static final String END_MINUTE = "end_minute";

	/**
	 * 城市编码
	 */
	public static final String CITY_ID = "city_id";
	/**
	 * 短消息
	 */
	public static final String SMS = "sms";
	/**
	 * snsms
	 */
	public static final String SNSMS = "snsms";

	// ------User-----------------
	

	/**
	 * 单次保洁订单确认详情
	 */
	public final static String ORDER_CONFIRM_ONCE_CLEANING_DETAIL = "order/confirm_once_cleaning_detail";
	/**
	 * 单次保洁订单进行中详情
	 */
	public final static String ORDER_ONCE_CLEANING_ORDERING_DETAIL = "order/once_cleaning_ordering_detail";

	/**
	 * 检查是否有新版本
	 */
	public final static String COMMON_CHECKVERSION = "common/checkVersion";

	/**
	 * 订单评论详情
	 */
	public final static String REVIEW_GETORDERREVIEWDETAILS = "review/getOrderReviewDetails";

	/**
	 * 订单号
	 */
	public final static String ORDER_NO = "order_no";
	// 我的服务处用到的
	/**
	 * 城市名
	 */
	public final static String CITY_NAME = "city_name";
	/**
	 * 门店名称
	 */
	public final static String STORE_NAME = "store_name";
	/**
	 * 保洁员
	 */
	public final static String AYI = "ayi";

	// ---------评论相关-----------
	/**
	 * 图片的url
	 */
	public final static String PHOTO = "photo";
	/**
	 * 评分
	 */
	public final static String SCORE = "score";

	/**
	 * 订单状态
	 */
	public final static String STATUS = "status";

	// 登录相关
	/**
	 * 账号
	 */
	public static final String ACCOUNT = "account";

	/**
	 * 登录
	 */
	public static final String LOGIN_LOGIN = "login/login";

	/**
	 * 退出登陆
	 */
	public static final String LOGIN_LOGOUT = "login/logout";

	/**
	 * 手机号
	 */
	public static final String MOBILE = "mobile";

	/**
	 * 密码
	 */
	public static final String PASSWORD = "password";

	/**
	 * 真实姓名
	 */
	public static final String NAME = "name";
	/**
	 * 用户头像
	 */
	public static final String USER_AVATAR = "user_avatar";
	/**
	 * 保洁头像
	 */
	public static final String AYI_AVATAR = "ayi_avatar";

	/**
	 * 用户的uid
	 */
	public static final String UID = "uid";
	/**
	 * uin
	 */
	public static final String UIN = "uin";

	/**
	 * 推送注册ID
	 */
	public static final String REGISTRATION_ID = "registration_id";

	/**
	 * 籍贯
	 */
	public static final String BIRTHPLACE = "birthplace";

	/**
	 * 年龄
	 */
	public static final String AGE = "age";

	/**
	 * per
	 */
	public static final String PER = "per";
	// ----------------必备信息-------------------------

	/**
	 * 保洁员名字
	 */
	public static final String AYI_NAME = "ayi_name";

	/**
	 * 保洁员头像URL
	 */
	public static final String PHOTO_URL = "photo_url";

	/**
	 * 长期工作订单确认详情
	 */
	public static final String ORDER_CONFIRM_LONGTERM_WORK_DETAIL = "order/confirm_longterm_work_detail";

	/**
	 * 服务时间
	 */
	public static final String SERVICE_TIME = "service_time";
	/**
	 * edd
	 */
	public static final String EDD = "edd";

	/**
	 * 保洁员列表
	 */
	public static final String AYI_LIST = "ayi/list";
	/**
	 * 距离
	 */
	public static final String DISTANCE = "distance";
	/**
	 * 图片的地址
	 */
	public static final String URL = "url";

	/**
	 * 时长
	 */
	public static final String DURATION = "duration";

	/**
	 * 图片的地址
	 */
	public static final String IMG = "img";

	/**
	 * 详情
	 */
	public static final String DETAILS = "details";
	/**
	 * 昵称
	 */
	public static final String NICKNAME = "nickname";

	// -----------保洁-----------
	/**
	 * 订单ID
	 */
	public static final String ORDER_ID = "order_id";

	/**
	 * 服务时间
	 */
	public static final String SERVICE_TIME_UNIX = "service_time_unix";

	/**
	 * 门店更新时间
	 */
	public static final String STORE_UPDATE_TIME = "store_updated_time";

	/**
	 * 门店评论列表
	 */
	public static final String REVIEW_GETSTOREREVIEWLIST = "review/getStoreReviewList";
	/**
	 * PRAISE, GOOD_REVIEW_REWARD and STORE_ID hold field names, not path parts, even though they
	 * follow the store review list path.
	 */
	public static final String PRAISE = "praise";
	public static final String GOOD_REVIEW_REWARD = "good_review_reward";
	public static final String STORE_ID = "store_id";

	/**
	 * 订单列表
	 */
	public static final String ORDER_LIST = "order/list";

	/**
	 * 进行中订单数
	 */
	public static final String ORDERING_COUNT = "ordering_count";
	/**
	 * 订单金额
	 */
	public static final String ORDER_AMOUNT = "order_amount";
	/**
	 * 门店坐标
	 */
	public final static String STORE_X = "store_x";
	/**
	 * The y half of the store coordinate pair whose Javadoc sits on STORE_X.
	 */
	public final static String STORE_Y = "store_y";
	/**
	 * 下单数
	 */
	public static final String INCOMING = "incoming";

	/**
	 * 门店领取长期项目
	 */
	public static final String ORDER_LONGTERM_WORK_STORE_ACCEPT_ORDER = "order/longterm_work_store_accept_order";
	/**
	 * 拒接长期项目
	 */
	public static final String ORDER_LONGTERM_WORK_REFUSE_HAND_ORDER = "order/longterm_work_refuse_hand_order";
	/**
	 * 长期项目进行中订单详情
	 */
	public static final String ORDER_LONGTERM_WORK_ORDERING_DETAIL = "order/longterm_work_ordering_detail";
	/**
	 * 门店接受单次保洁订单
	 */
	public static final String ORDER_ONCE_CLEANING_STORE_ACCEPT_ORDER = "order/once_cleaning_store_accept_order";

	// -----------参与订单----------------------
	/**
	 * 进行中订单列表
	 */
	public static final String ORDER_ORDERING_LIST = "order/ordering_list";

	/**
	 * 上门日期
	 */
	public static final String DATE = "date";
	/**
	 * 长期可做类型
	 */
	public static final String CAN_DO_WORKTYPE = "can_do_worktype";
	/**
	 * 工作类型ID
	 */
	public static final String WORKTYPE_ID = "worktype_id";

	/**
	 * 项目名称
	 */
	public static final String WORKTYPE_NAME = "worktype_name";

	/**
	 * 保洁时长
	 */
	public static final String CLEAN_HOURS = "clean_hours";
	/**
	 * 头像
	 */
	public static final String AVATAR = "avatar";
	/**
	 * 是否显示取消按钮
	 */
	public static final String SHOW_CANCEL = "is_show_cancel";
	/**
	 * 是否已分配门店
	 */
	public static final String IS_ASSIGN_STORE = "is_assign_store";
	/**
	 * MARK_WORD
	 */
	public static final String MARK_WORD = "marked_words";
	/**
	 * CONTACT_INFO
	 */
	public static final String CONTACT_INFO = "contact_info";

	/**
	 * 价格
	 */
	public static final String PRICE = "price";

	/**
	 * REVIEW_PER
	 */
	public static final String REVIEW_PER = "review_per";

	/**
	 * 地址
	 */
	public static final String ADDR = "addr";
	/**
	 * 最后可操作时间
	 */
	public static final String LAST_OPERATE_TIME = "last_can_operation_time";
	/**
	 * A field name with no Javadoc, grouped with the order fields above it.
	 */
	public static final String IS_NOTICE = "is_notice";

	// ------------用户我的收入----------------
	/**
	 * 收入
	 */
	public static final String INCOME = "income";
	/**
	 * 余额
	 */
	public static final String BALANCE = "balance";
	/**
	 * 奖励门店
	 */
	public static final String REWARD_STORE = "reward_store";
	/**
	 * 奖励保洁
	 */
	public static final String REWARD_AYI = "reward_ayi";
	// ---------保洁评论信息---------
	/**
	 * 评论ID
	 */
	public static final String REVIEW_ID = "review_id";
	/**
	 * HttpsUtil.SIZE
	 */
	public static final String SIZE = "size";

	/**
	 * PAGE_TOTAL
	 */
	public static final String PAGE_TOTAL = "page/total";

	/**
	 * USER_GETMYINCOME
	 */
	public static final String USER_GETMYINCOME = "user/getMyIncome";

	/**
	 * HOUSES_AREA
	 */
	public static final String HOUSES_AREA = "houses_area";
	/**
	 * CLEAR_HOURS
	 */
	public static final String CLEAR_HOURS = "clear_hours";

	/**
	 * SPECIAL_NEEDS
	 */
	public static final String SPECIAL_NEEDS = "special_needs";

	/**
	 * FILTER
	 */
	public static final String FILTER = "filter";

	/**
	 * RESERVATION_CONTENT
	 */
	public static final String RESERVATION_CONTENT = "reservation_content";

	/**
	 * PSYCHOLOGICAL_PRICE
	 */
	public static final String PSYCHOLOGICAL_PRICE = "psychological_price";

	/**
	 * WEEK
	 */
	public static final String WEEK = "week";

	/**
	 * OTHER
	 */
	public static final String OTHER = "other";

	/**
	 * keywords
	 */
	public static final String KEYWORDS = "keywords";

	// *******************分享START********************
	/**
	 * 获取分享URL
	 */
	public final static String COMMOM_GET_SHARE_URL = "common/get_share_url";

	/**
	 * 获取评论分享URL
	 */
	public final static String COMMON_GET_REVIEW_SHARE_URL = "common/get_review_share_url";
	/**
	 * 分享类型
	 */
	public final static String SHARE_TYPE = "type";

	/**
	 * 其他需求
	 */
	public final static String OTHER_NEEDS = "other";

	/**
	 * platform_id
	 */
	public final static String PLATFORM_ID = "platform_id";

	// *******************分享END********************

	// *******************消息推送********************
	/**
	 * 通知状态
	 */
	public final static String NOTICE_STATUS = "notice_status";

	/**
	 * 获取设备通知状态
	 */
	public final static String GET_EQUIPMENT_NOTICE_STATUS = "user/get_equipment_notice_status";

	/**
	 * 更新设备通知状态
	 */
	public final static String UPDATE_EQUIPMENT_NOTICE_STATUS = "user/update_equipment_notice_status";
	
	/**  是否显示改派按钮  */
	public final static String SHOW_CHANGE_AYI = "is_show_chage_ayi"; 

	// *******************其他参数********************
	public static final String CATEGORY_ID = "category_id";
	/**
	 * Together with CATEGORY_ID just above, the constants from here to the end are field names
	 * ordered alphabetically by constant name.
	 */
	public static final String DESCRIBE = "describe";
	public static final String IS_FIRST_REFRESH = "is_first_refresh";
	public static final String JOB_ID = "job_id";
	public static final String NUM = "num";
	public static final String ORDER = "order";
	public static final String REVIEW = "review";
	public static final String SERVICE_ADDR = "service_addr";
	public static final String STAR = "star";
	public static final String STAR_DESCRIBE = "star_describe";
	public static final String TITLE = "title";
	public static final String USERNAME = "username";
	public static final String USER_NEED = "user_need";
	/**
	 * JsonConvertUtils writes this same key string into meta in its two-argument
	 * convertMapsToJson, but it uses its own literal, not this constant.
	 */
	public static final String VERSION = "version";
	public static final String VERSION_NUMBER = "version_number";

}
