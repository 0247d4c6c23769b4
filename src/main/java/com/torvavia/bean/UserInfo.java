/*
 * Holds one user's profile, location, balance and rating values as public fields, and copies them
 * to and from the AppConfig key-value store under the string keys declared here. saveToXml writes
 * each field under its key. getUserInfoFromXml builds a fresh instance by reading the same keys
 * back. The key constants are the only link between the two methods, so both must keep using the
 * same ones.
 */
package com.torvavia.bean;

import android.content.Context;

import com.torvavia.utils.AppConfig;

public class UserInfo {

	/**
	 * Each field is stored under one of these keys. Renaming a key string leaves values saved
	 * under the old name unread.
	 */
	public static final String UID = "uid";
	public static final String USERNAME = "username";
	public static final String NICKNAME = "nickname";
	public static final String UIN = "uin";

	public static final String CITY_ID = "city_id";
	public static final String CITY_NAME = "city_name";
	public static final String STORE_NAME = "store_name";
	public static final String STORE_X = "store_x";
	public static final String STORE_Y = "store_y";
	public static final String BALANCE = "balance";
	public static final String INCOMING = "incoming";
	public static final String PRAISE = "praise";
	public static final String STROE_ID = "stroe_id";

	/**
	 * Reads back as -1 when nothing was saved, which tells a stored profile from an empty one.
	 */
	public int uid;// 用户id
	public String username;// 用户登录号码
	public String nickname;// 用户昵称
	public String uin;// Cookie
	public int city_id;// 城市id
	public String city_name;// 城市名字
	public String store_name;// 所在服务站点
	public float store_x;// 所在经度
	public float store_y;// 所在纬度
	public float balance;// 用户可用余额
	public float incoming;// 保姆目前所得收入
	public int praise;// 保姆所得好评
	public int stroe_id;// 门店id

	/**
	 * Writes all thirteen fields, one AppConfig call each, using the put method that matches the
	 * field's Java type. Null strings are passed on as they are.
	 */
	public void saveToXml(Context context) {
		AppConfig.getInstance(context).putIntegerValue(UID, uid);
		AppConfig.getInstance(context).putStringValue(USERNAME, username);
		AppConfig.getInstance(context).putStringValue(NICKNAME, nickname);
		AppConfig.getInstance(context).putStringValue(UIN, uin);
		AppConfig.getInstance(context).putIntegerValue(CITY_ID, city_id);
		AppConfig.getInstance(context).putStringValue(CITY_NAME, city_name);
		AppConfig.getInstance(context).putStringValue(STORE_NAME, store_name);
		AppConfig.getInstance(context).putFloatValue(STORE_X, store_x);
		AppConfig.getInstance(context).putFloatValue(STORE_Y, store_y);
		AppConfig.getInstance(context).putFloatValue(BALANCE, balance);
		AppConfig.getInstance(context).putFloatValue(INCOMING, incoming);
		AppConfig.getInstance(context).putIntegerValue(PRAISE, praise);
		AppConfig.getInstance(context).putIntegerValue(STROE_ID, stroe_id);

	}

	public static UserInfo getUserInfoFromXml(Context context) {
		UserInfo info = new UserInfo();
		// Each read has a fallback: -1 for uid and city_id, and an empty string for text fields. A
		// profile that was never saved therefore gives uid -1 and username "".
		info.uid = AppConfig.getInstance(context).getIntValue(UID, -1);
		info.username = AppConfig.getInstance(context).getStringValue(USERNAME, "");
		info.nickname = AppConfig.getInstance(context).getStringValue(NICKNAME, "");
		info.uin = AppConfig.getInstance(context).getStringValue(UIN, "");
		info.city_id = AppConfig.getInstance(context).getIntValue(CITY_ID, -1);
		info.city_name = AppConfig.getInstance(context).getStringValue(CITY_NAME, "");
		info.store_name = AppConfig.getInstance(context).getStringValue(STORE_NAME, "");
		// The float getter takes no default, so coordinates and amounts that were never saved get
		// whatever AppConfig returns for a missing key.
		info.store_x = AppConfig.getInstance(context).getFloatValue(STORE_X);
		info.store_y = AppConfig.getInstance(context).getFloatValue(STORE_Y);
		info.balance = AppConfig.getInstance(context).getFloatValue(BALANCE);
		info.incoming = AppConfig.getInstance(context).getFloatValue(INCOMING);
		// praise and stroe_id fall back to 0, not -1 as uid and city_id do.
		info.praise = AppConfig.getInstance(context).getIntValue(PRAISE, 0);
		info.stroe_id = AppConfig.getInstance(context).getIntValue(STROE_ID, 0);
		return info;
	}

	@Override
	public String toString() {
		return "UserInfo [uid=" + uid + ", username=" + username + ", nickname=" + nickname + ", uin=" + uin
				+ ", city_id=" + city_id + ", city_name=" + city_name + ", store_name=" + store_name + ", store_x="
				+ store_x + ", store_y=" + store_y + ", balance=" + balance + ", incoming=" + incoming + ", praise="
				+ praise + ", stroe_id=" + stroe_id + "]";
	}

}
