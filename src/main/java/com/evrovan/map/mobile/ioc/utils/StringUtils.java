/*
 * Capitalisation helpers that delegate the emptiness check to the other StringUtils.isEmpty, so
 * null and "" come back unchanged.
 */
package com.evrovan.map.mobile.ioc.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return com.evrovan.map.mobile.utils.android.utils.StringUtils.isEmpty(str);
    }

    /**
     * 首字母大写，如 "name" 变为 "Name"。
     */
    public static String firstToUpper(String str) {
        if (isEmpty(str)) {
            return str;
        }
        // Only the first character changes: "a" gives "A", since substring(1) is then "".
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * 首字母小写，如 "Name" 变为 "name"。
     */
    public static String firstToLower(String str) {
        if (isEmpty(str)) {
            return str;
        }
        return Character.toLowerCase(str.charAt(0)) + str.substring(1);
    }
}
