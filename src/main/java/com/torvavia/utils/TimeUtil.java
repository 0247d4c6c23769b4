/*
 * Time helpers. They read a server's HTTP Date header, read the device clock and its 12/24-hour
 * setting, and format epoch milliseconds with fixed SimpleDateFormat patterns. They also parse one
 * such pattern back to milliseconds and render durations as Chinese day/hour/minute/second text.
 * Each call builds its own formatter in the default time zone, so no state is shared between
 * calls. Failures are printed and swallowed, and the method returns 0, null or an empty string.
 */
package com.torvavia.utils;

import android.content.Context;
import android.provider.Settings;

import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {

	// 日期格式
	public static final String dateFormat = "yyyy-MM-dd";
	/**
	 * Any of these patterns can be passed to getCurrentDate.
	 */
	public static final String dateFormatHMS = "HH:mm:ss";
	public static final String dateFormatHMS1 = "MM-dd";
	public static final String dateFormatHMS2 = "yyyy-MM-dd HH:mm:ss";
	public static final String dateFormatHMS3 = "yyyy-MM-dd HH:mm";
	public static final String dateFormatHMS5 = "HH:mm";
	public static final String dateFormatHMS6 = "HH小时mm分";

	/**
	 * 获取联网时间
	 */
	public static void getNetTime() {
		// Runs the network request on the calling thread. Android throws when this happens on the
		// main thread; that exception is caught here and only printed. The result goes to standard
		// output and is not returned.
		try {
			URL url = new URL("http://www.beijing-time.org");
			URLConnection uc = url.openConnection();
			uc.connect();
			long time = uc.getDate();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			DateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			System.out.println(formatter.format(calendar.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取网络时间
	 * @return　time 毫秒
	 */
	public static long getNetWorkMs() {
		long date = 0;
		try {
			URL url = new URL("http://www.bjtime.cn");
			URLConnection uc = url.openConnection();
			uc.connect();
			// getDate returns the Date response header in epoch milliseconds, or 0 when the header
			// is absent. Because date also stays 0 on any exception, callers cannot tell a failure
			// from a missing header.
			date =uc.getDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;

	}
	

	/*
	 * 获取系统时间毫秒
	 * @return
	 */
	public static String getAndroidSystemms() {
		return  System.currentTimeMillis()+"";
	}

	/*
	 * 获取系统时间
	 * @return
	 */
	public static String getAndroidSystemTime(Context context) {
		// Reads the system setting that holds "12" or "24", or null when it has never been set.
		String strTimeFormat = Settings.System.getString(
				context.getContentResolver(),
				Settings.System.TIME_12_24);
		return strTimeFormat;

	}

	/*
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentDate(String format) {
		String curDateTime = null;
		try {
			// An invalid pattern throws IllegalArgumentException, which is caught, so the method
			// returns null.
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
			Calendar c = new GregorianCalendar();
			curDateTime = mSimpleDateFormat.format(c.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curDateTime;

	}

	/*
	 * long型转字符 04-03
	 * @return
	 */
	public static String longFormat(long time) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd");
		// DateFormat.format accepts a boxed Number and treats it as epoch milliseconds. The same
		// holds for the other long formatters below.
		String curDateTime = mSimpleDateFormat.format(time);
		return curDateTime;

	}

	/*
	 * long型转字符 2013-04-03 17:30:50
	 * @return
	 */
	public static String longFormat2(long time) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String curDateTime = mSimpleDateFormat.format(time);
		return curDateTime;

	}

	/*
	 * long型转字符 2013-04-03 17:30
	 * @return
	 */
	public static String longFormat3(long time) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		String curDateTime = mSimpleDateFormat.format(time);
		return curDateTime;

	}

	/*
	 * long型转字符 2013-04-03 
	 * @return
	 */
	public static String longFormat4(long time) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		String curDateTime = mSimpleDateFormat.format(time);
		return curDateTime;

	}
	
	/*
	 * long型转字符 17:30
	 * @return
	 */
	public static String longFormat5(long time) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"HH:mm");
		String curDateTime = mSimpleDateFormat.format(time);
		return curDateTime;

	}
	
	/*
	 * 字符转长整形 毫秒
	 * @return
	 */
	public static long getMs(String dateString) {
		long timeInMillis = 0;
		// HH is the 24-hour field, as the formatters of this class write it; any string not
		// matching the pattern yields 0.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {

			Date date = formatter.parse(dateString);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			timeInMillis = calendar.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeInMillis;
	}

	public static String remainTime(long time1) {
		// Seconds are dropped and zero units are left out. For example, 90061000 ms gives day 1,
		// hour 25-24=1 and min 1501-1440-60=1, so the result is "1天1小时1分". Anything under one
		// minute gives "".
		long day = time1 / (24 * 3600 * 1000);
		long hour = time1 / (3600 * 1000) - day * 24;
		long min = time1 / (60 * 1000) - day * 24 * 60 - hour * 60;

		String daystr = "";
		String hourstr = "";
		String minstr = "";
		if (day != 0) {
			daystr = day + "天";
		}
		if (hour != 0) {
			hourstr = hour + "小时";
		}
		if (min != 0) {
			minstr = min + "分";
		}

		String result = daystr + hourstr + minstr;

		System.out.println();

		return result;
	}



	/***
	 * 时间差
	 * 
	 * @param time1
	 * @param time2
	 * @return time1- time2
	 */
	public static long getTimePoor(long time1, long time2) {
		return time1 - time2;
	}

	/** 毫秒转成天时分秒 */
	public static String formatTime(long ms) {
		long ss = 1000;
		long mi = ss * 60;
		long hh = mi * 60;
		long dd = hh * 24;

		// Day and hour are always printed, even when zero. For example, 3723004 ms gives "0天1小时2
		// 分钟 3 秒".
		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		String strDay = day < 10 ? day + "" : day + "";
		String strHour = hour < 10 ? hour + "" : hour + "";
		String strMinute = minute < 10 ? minute + "" : minute + "";
		String strSecond = second < 10 ? second + "" : second + "";
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : ""
				+ milliSecond;
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""
				+ strMilliSecond;
		return strDay + "天" + strHour + "小时" + strMinute + " 分钟 "
				+ strSecond + " 秒";
	}

	public static String matTime(Long ms) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		// Integer and Long operands unbox to long arithmetic. The largest unit, dd, is 86400000,
		// which fits an int.
		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;

		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day + "天");
		}
		// The check sb.length() <= 0 means only the largest nonzero unit is kept. For example,
		// 5400000 ms gives "1小时", not "1小时30分", and under a minute gives "".
		if (hour > 0 && sb.length() <= 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0 && sb.length() <= 0) {
			sb.append(minute + "分");
		}
		return sb.toString();
	}

	/**
	 * 时间戳转时间
	 * 
	 * @param time
	 * @return
	 */
	public static String formatDate(long time) {
		// 时间戳秒转毫秒
		Date date = new Date(time * 1000);
		String dates = new SimpleDateFormat("M月d日HH时mm分").format(date);

		return dates;
	}

	public static String formatDateToMonthDay(long time) {
		// Unlike formatDate, this method and the three below it take milliseconds, not seconds.
		String dates = new SimpleDateFormat("M月d日").format(time);
		return dates;
	}

	public static String getYear(long time) {
		String dates = new SimpleDateFormat("yyyy").format(time);
		return dates;
	}

	public static String getMonth(long time) {
		String dates = new SimpleDateFormat("M月").format(time);
		return dates;
	}

	public static String getDate(long time) {
		String dates = new SimpleDateFormat("dd").format(time);
		return dates;
	}

	public static String formatDiffDate(long time) {

		// The input is in seconds. For example, 90061 gives 1 day, (90061-86400)/3600=1 hour,
		// 61/60=1 minute and 1 second, so the result is "1日1时1分1秒". Zero units are omitted, and 0
		// gives "".
		int days = (int) (time / (3600 * 24));
		int hours = (int) ((time - (days * 60 * 60 * 24)) / (3600));
		int minutes = (int) ((time - (days * 60 * 60 * 24) - (hours * 60 * 60)) / 60);
		int seconds = (int) (time - (days * 60 * 60 * 24) - (hours * 60 * 60) - (minutes * 60));
		String result = "";
		if(days > 0){
			result += (days + "日");
		}
		if(hours > 0){
			result += (hours + "时");
		}
		if(minutes > 0){
			result += (minutes + "分");
		}
		if(seconds > 0){
			result += (seconds + "秒");
		}
		return result;
	}

	public static long parseLong(String str) {
		long longtime = 0;
		try {
			// A null or non-numeric string throws NumberFormatException, so the method returns 0.
			longtime = Long.parseLong(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
		return longtime;
	}

	public static String getInterval(long formTime) {
		// The branches are tested in order: under 10 s gives "刚刚", then 1 to 23 whole hours, then
		// 1 to 59 minutes, then 10 to 59 seconds. Anything else, including 24 hours or more or a
		// future time, falls back to a formatted date. For example, 90 minutes gives "1小时前" and
		// 125 s gives "2分钟前".
		long time = new Date().getTime() - formTime;
		String interval = "";

		if (time / 1000 < 10 && time / 1000 >= 0) {
			interval = "刚刚";
		} else if (time / (1000 * 60 * 60) < 24
				&& time / (1000 * 60 * 60) > 0) {
			int h = (int) (time / (1000 * 60 * 60));
			interval = h + "小时前";
		} else if (time / (1000 * 60) < 60 && time / (1000 * 60) > 0) {
			// Once the hour branch has failed, time is under an hour, so the modulo leaves the
			// whole minute count unchanged.
			int m = (int) ((time % (1000 * 60 * 60)) / (1000 * 60));
			interval = m + "分钟前";
		} else if (time / 1000 < 60 && time / 1000 > 0) {
			int se = (int) ((time % (1000 * 60)) / 1000);
			interval = se + "秒前";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(formTime);
			interval = sdf.format(cal.getTime());
		}

		return interval;
	}
}
