/*
 * Delegates to Tools.isNull, so whitespace-only strings also count as empty.
 */
package com.torvavia.utils;

public class Util {

	public static boolean isEmptyString(String str) {
		return Tools.isNull(str);
	}
}
