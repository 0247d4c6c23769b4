/*
 * Converts between Date values, formatted strings and timestamps in seconds using six
 * SimpleDateFormat objects. Each is held in a static field and reused by every call, fixed to
 * Locale.CHINA and using the device's default time zone. The four long… methods share one pattern:
 * Tools.formatString turns the input into text, the text is parsed as a long, 0 means no date and
 * gives "", and any other value is scaled from seconds to milliseconds before formatting.
 */
package com.torvavia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 * 
 */
public class DateUtils {
	private static SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/M/d H:mm:ss",Locale.CHINA);
	private static SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
	private static final SimpleDateFormat dateFormater6  = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
	private static final SimpleDateFormat dataFormaterSecond = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	private static final SimpleDateFormat dateFormaterDate = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
	private static SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	
	
	/**
	 * 将String类型时间转化为Date类型
	 * 
	 * @param time 例如 2013/11/23 8:30:00
	 * @return 根据上面字符串生成的Date，解析失败返回null
	 */
	public static Date stringToDate(String time) {
		Date date = null;
		if (!Tools.isNull(time)) {
			try {
				// parse is lenient by default, so out-of-range fields roll over: "2013/13/1
				// 0:00:00" gives 1 January 2014. A ParseException is swallowed and leaves date
				// null.
				date = simpleDateFormat1.parse(time);
			} catch (ParseException e) {
			}
		}
		return date;
	}
	/**
	 * 将Date类型时间转化为String类型
	 * 
	 * @param date
	 * @return  例如 2013-11-23 08:30
	 */
	public static String dataToString(Date date) {
		return date == null ? "" : simpleDateFormat2.format(date);
	}



	
	/**
	 * Date类型转化为String类型：格式为yyyyMMddHHmmss(年月日时分秒)返回例如:20130320165830
	 */
	public static String toString5 (Date date){
		// There is no null check here, so a non-null date is expected.
		return dateFormater6.format(date);
	}
	/**
	 * 将秒级时间戳转化为String类型，格式为：yyyy-MM-dd HH:mm:ss
	 * 
	 * @param longString 时间戳（秒）
	 * @return 时间字符串，时间戳为0时返回空字符串
	 */
	public static String longToDate(Object longString) {
		// Long.valueOf throws NumberFormatException unless the text from Tools.formatString is a
		// plain integer; "1.5" is rejected.
		long time = Long.valueOf(Tools.formatString(longString));
		String s = "";
		if (time != 0) {
			time = time * 1000;
			// format receives a boxed Long, which DateFormat.format(Object) reads as milliseconds
			// since the epoch. For example, 1385166600 seconds becomes 1385166600000 ms.
			s = dataFormaterSecond.format(time);
		}
		return s;
	}
	
	/**
	 * 时间戳转化为String,格式为：yyyy-MM-dd
	 * @param longString
	 * @return
	 */
	public static String longToDateNoHour(Object longString) {
		long time = Long.valueOf(Tools.formatString(longString));
		String s = "";
		if (time != 0) {
			time = time * 1000;
			s = simpleDateFormat3.format(time);
		}
		return s;
	}
	
	/**
	 * 将时间戳转化为String 格式 为：yyyy-MM-dd HH:mm
	 * @param longString
	 * @return
	 */
	public static String longToDateNoSecond(Object longString) {
		long time = Long.valueOf(Tools.formatString(longString));
		String s = "";
		if (time != 0) {
			time = time * 1000;
			s = simpleDateFormat2.format(time);
		}
		return s;
	}
	
	/**
	 * 将秒级时间戳转化为String类型
	 * 格式为yyyy年MM月dd日
	 * @param longString
	 * @return
	 */
	public static String longToDateL(Object longString) {
		long time = Long.valueOf(Tools.formatString(longString));
		String s = "";
		if (time != 0) {
			time = time * 1000;
			s = dateFormaterDate.format(time);
		}
		return s;
	}
}
