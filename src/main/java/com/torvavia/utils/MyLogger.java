/*
 * Wraps android.util.Log behind one static debug switch, shared by the whole process, that every
 * logging method checks before writing. Most methods take a class name and prefix the message with
 * the caller's thread, file, line and method. getFunctionName finds these by scanning the current
 * stack trace for the first frame whose file name, cut at its first dot, equals that class name.
 * When getFunctionName returns null, the message is logged without a prefix.
 */
package com.torvavia.utils;

import android.util.Log;

public class MyLogger {
	/**
	 * Starts true, so logging is on until setDebug(false) is called.
	 */
	private static boolean debug = true;
	public static String tag = "yjzs";
	private String name;
	private static final int logLevel = 2;// 当前的log级别

	private MyLogger(String name) {
		this.name = name;
	}

	public static String getFunctionName(String className) {
		// The buffer starts with the class name, so when no frame matches, the result is just that
		// name with nothing appended.
		StringBuffer returnStr = new StringBuffer(className);
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts != null) {
			for (StackTraceElement st : sts) {
				// A frame without a file name (generated or native code) cannot match.
				if (st.getFileName() == null) {
					continue;
				}
				// Only the part before the first dot is compared, e.g. "MainActivity.java" becomes
				// "MainActivity".
				String[] tempName = st.getFileName().split("\\.");
				if (className.equals(tempName[0])) {
					returnStr
							.append("[currentThreadName:")
							.append(Thread.currentThread().getName())
							.append(",FileName:")
							.append(st.getFileName())
							.append(",LineNum:")
							.append(st.getLineNumber())
							.append(",MethodName:")
							.append(st.getMethodName())
							.append("]");
					// Stops at the first match, which is the innermost frame from that file,
					// because stack traces list the newest call first.
					break;
				}
			}
			return returnStr.toString();
		} else {
			return null;
		}

	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		MyLogger.debug = debug;
	}

	public static void i(String className, Object message) {
		if (debug) {
			String name = getFunctionName(className);
			if (name != null) {
				Log.i(tag, name + " - " + message);
			} else {
				Log.i(tag, message.toString());
			}
		}
	}

	public static void d(String className, Object message) {
		if (debug) {
			String name = getFunctionName(className);
			if (name != null) {
				Log.d(tag, name + " - " + message);
			} else {
				Log.d(tag, message.toString());
			}
		}
	}

	public static void v(String className, Object message) {
		if (debug) {
			String name = getFunctionName(className);
			if (name != null) {
				Log.v(tag, name + " - " + message);
			} else {
				Log.v(tag, message.toString());
			}
		}
	}

	public static void e(String msg) {
		if (debug) {
			// Uses its own fixed tag instead of the shared tag field, and adds no caller location.
			Log.e("lory", msg);
		}
	}

	public static void w(String className, Object message) {

		if (debug) {
			String name = getFunctionName(className);
			if (name != null) {
				Log.w(tag, name + " - " + message);
			} else {
				Log.w(tag, message.toString());
			}
		}
	}

	public static void e(String className, Object message) {
		if (debug) {
			String name = getFunctionName(className);
			if (name != null) {
				Log.e(tag, name + " - " + message);
			} else {
				Log.e(tag, message.toString());
			}
		}
	}

	public static void e(Exception ex) {
		if (debug) {
			Log.e(tag, "error", ex);
		}
	}

	/**
	 * An instance method: it reads the name field set by the private constructor. Passing the
	 * throwable to Log.e makes its stack trace part of the log entry.
	 */
	public void e(String className, String log, Throwable tr) {
		if (debug) {
			String line = getFunctionName(className);
			Log.e(tag, "{Thread:" + Thread.currentThread().getName() + "}" + "["
					+ name + line + ":] " + log + "\n", tr);
		}
	}

}
