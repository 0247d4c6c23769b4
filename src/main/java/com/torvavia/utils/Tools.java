/*
 * Static helpers for blank checks, null-tolerant conversion to text and int, masking the latter
 * half of a string, and device queries for version name, network, SIM state and dp-to-pixel size.
 */
package com.torvavia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.widget.EditText;

import com.torvavia.MyApplication;

/**
 * 常用工具方法
 */
public class Tools {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 输入框内容为空时为true
	 */
	public static boolean isNull(EditText editText) {
		return editText == null || isNull(editText.getText().toString());
	}

	/**
	 * null转为""，其他转为字符串
	 */
	public static String formatString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 转为整数，缺失或不是整数时为0
	 */
	public static int formatInt(Object obj) {
		try {
			// Null becomes "" and fails to parse, so missing, non-integer ("12.5") or
			// out-of-int-range input all yield 0.
			return Integer.parseInt(formatString(obj).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 掩藏地址的具体部分：保留前一半，其余以*代替
	 */
	public static String hideString(String str) {
		if (isNull(str)) {
			return formatString(str);
		}
		// Keeps the rounded-up half: "abcde" keeps 3 and gives "abc**", "abcd" keeps 2 and gives
		// "ab**".
		int keep = (str.length() + 1) / 2;
		StringBuilder sb = new StringBuilder(str.substring(0, keep));
		for (int i = keep; i < str.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	/**
	 * 当前安装的版本名
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean IsHaveInternet(Context context) {
		// The application context must be a MyApplication, or the cast throws.
		return ((MyApplication) context.getApplicationContext()).CheckNetwork();
	}

	/**
	 * 是否插有可用的SIM卡
	 */
	public static boolean isHaveSIMCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; absent, locked or unknown states give false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static int DPtoPX(int dp, Context context) {
		// The float result is truncated: 3 dp at density 1.5 is 4.5 and becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
