package com.evrovan.map.mobile.utils.android.utils;

public class StringUtils {

	/**
	 * null 或 "" 都算空。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 两个 null 视为相等。
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
