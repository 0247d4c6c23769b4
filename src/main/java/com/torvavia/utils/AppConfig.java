/*
 * Stores app settings in one SharedPreferences file, named by TONGL_CONFIG and opened in private
 * mode, behind typed put and get methods, and reads the device id through the telephony service.
 * getInstance builds the single instance on its first call and keeps the Context given then. Every
 * method reopens the preferences file by name rather than holding it. Each method checks its key
 * with TextUtils.isEmpty, so a null or empty key makes a put write nothing and a get return a
 * fallback value.
 */
package com.torvavia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 用于保存应用配置项的功能
 * 
 * 
 */
public class AppConfig {
	/**
	 * 全局TAG
	 */
	public static final String TAG = "yjzs";
	/**
	 * 本App的单例
	 */
	private static AppConfig _instance = null;
	/**
	 * 让本实例中拥有一个Context对象
	 */
	private Context context = null;
	/**
	 * This field is public and not final, so reassigning it sends every later read and write to a
	 * different preferences file.
	 */
	public static String TONGL_CONFIG = "yjzs";

	private AppConfig(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 让外部调用,开启单例模式
	 * 
	 * @param ctx
	 * @return
	 */
	public static AppConfig getInstance(Context ctx) {
		// Only the first Context is kept. Later calls that pass another Context still get the
		// instance built with the first one.
		if (_instance == null) {
			_instance = new AppConfig(ctx);
		}
		return _instance;
	}

	/**
	 * 获取此设备的IMEI
	 * 
	 * @return
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this.context
				.getSystemService(this.context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission and returns null when no device id is
		// available.
		String imei = tm.getDeviceId();
		return imei;
	}

	/**
	 * 存入数据
	 * 
	 * @param key
	 * @param value
	 */
	public void putStringValue(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			// commit writes synchronously on the calling thread. A null value removes the key, so
			// a later string read returns the fallback. Storing one type under a key that holds
			// another replaces the old value, and a getter of the old type then throws
			// ClassCastException.
			settings.edit().putString(key, value).commit();
		}
	}

	/**
	 * 保存boolean
	 * 
	 * @param key
	 * @param value
	 */
	public void putBoolleanValue(String key, boolean value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			settings.edit().putBoolean(key, value).commit();
		}
	}

	/**
	 * 保存int
	 * 
	 * @param key
	 * @param value
	 */
	public void putIntegerValue(String key, int value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			settings.edit().putInt(key, value).commit();
		}
	}

	/**
	 * 保存float
	 * 
	 * @param key
	 * @param value
	 */
	public void putFloatValue(String key, float value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			settings.edit().putFloat(key, value).commit();
		}
	}

	/**
	 * 保存long
	 * 
	 * @param key
	 * @param value
	 */
	public void putLongValue(String key, long value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			settings.edit().putLong(key, value).commit();
		}
	}

	/**
	 * 提取数据
	 * 
	 * @param key
	 * @return
	 */
	public String getStringValue(String key) {
		// A key that was never stored also yields "" here.
		return getStringValue(key, "");
	}

	/**
	 * 提取数据，key为空时返回空字符串
	 * 
	 * @param key
	 * @param defaultString
	 * @return
	 */
	public String getStringValue(String key, String defaultString) {
		String string = "";
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			string = settings.getString(key, defaultString);
		}
		return string;
	}

	// 提取bool
	public boolean getBoolleanValue(String key) {
		return getBoolleanValue(key, false);
	}

	// 提取bool
	public boolean getBoolleanValue(String key, boolean defaultBool) {
		// Unlike the string getter, an empty key here returns defaultBool, not a fixed value.
		boolean bool = defaultBool;
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			bool = settings.getBoolean(key, defaultBool);
		}
		return bool;
	}

	// 提取int
	public int getIntValue(String key) {
		// Both an empty key and a missing key give 0, so a stored 0 looks the same as no value.
		int i = 0;
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			i = settings.getInt(key, 0);
		}
		return i;
	}

	public float getFloatValue(String key) {
		// There is no overload of this getter that takes a default; empty and missing keys both
		// give 0.
		float f = 0;
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			f = settings.getFloat(key, 0);
		}
		return f;
	}

	// 提取int，取不到时返回默认值
	public int getIntValue(String key, int defaultInt) {
		// An empty key also returns defaultInt, so getIntValue("", -1) gives -1.
		int i = defaultInt;
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			i = settings.getInt(key, defaultInt);
		}
		return i;
	}

	// 提取long
	public long getLongValue(String key) {
		// As with the int and float getters, 0 stands for both an empty key and a missing key.
		long l = 0;
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences settings = context.getSharedPreferences(
					TONGL_CONFIG, Context.MODE_PRIVATE);
			l = settings.getLong(key, 0);
		}
		return l;
	}

}
