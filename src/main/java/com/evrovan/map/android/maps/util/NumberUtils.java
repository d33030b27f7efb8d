/*
 * Formats byte counts as short size text, and truncates or counts the decimal digits of integers;
 * every method is static and keeps no state.
 */
package com.evrovan.map.android.maps.util;

import java.util.Formatter;

/**
 * 数据处理工具类
 * 
 *
 */
public class NumberUtils {

	public static final int B = 1;
	public static final int K = 1024;
	public static final int M = 1024 * 1024;
	public static final int G = 1024 * 1024 * 1024;
	
	public static String getProgressText(int cur, int total) {
        return getSizeString(cur) + "/" + getSizeString(total);
    }

    /**
     * Picks the unit by range and prints one decimal, so 1536 gives 1.5K; zero and negatives fall
     * through to the bare number.
     */
    public static String getSizeString(int size) {
    	Formatter formatter = new Formatter();
    	if(size >= B && size < K)
    		return formatter.format("%.1fB", (float) size / B).toString();
    	else if(size >= K && size < M)
    		return formatter.format("%.1fK", (float) size / K).toString();
    	else if(size >= M)
    		return formatter.format("%.1fM", (float) size / M).toString();
    	else
    		return String.valueOf(size);
    }
    
    /**
     * 获取数字位数的标准化数值，如number为123456，tail为2,则返回123400;
     */
    public static int getDecimalNormal(int number, int tail) {
        // m becomes 10 to the power tail. Integer division then truncates toward zero, so -129
        // with tail 1 gives -120.
        int m = 1;
        for (int i = 0; i < tail; i++) {
            m *= 10;
        }

        return number / m * m;
    }

    /**
     * 获取数字的位数
     */
    public static int getDecimalDigitCount(int number) {
        // Meant for positive numbers. For example, 999 gives log10 of about 2.9996, which
        // truncates to 2, and adding 1 gives 3.
        return (int) (Math.log10(number)) + 1;
    }
}
