/*
 * URL-encodes strings as GBK form data, turning null into "". escapeTwice applies the encoding
 * twice, so a space becomes "+" and then "%2B".
 */
package com.evrovan.map.mobile.utils.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 转义，字符集为 GBK（与表单提交一致）。null 转为 ""。
 */
public class URLEscape {
	public static final String CHARSET = "GBK";

	public static String escape(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Reached only if the platform lacks the GBK charset.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 转义两次：服务端先整体解码一次，再对 hidden_Variant 中的值解码一次。
	 */
	public static String escapeTwice(String str) {
		return escape(escape(str));
	}
}
