/*
 * Formats byte counts as short strings with binary units and one decimal place, and joins two of
 * them into a progress text.
 */
package com.evrovan.map.android.maps.pad.utils;

import java.util.Formatter;

public class NumberUtils {
    public static final int B = 1;
    public static final int K = B * 1024;
    public static final int M = K * 1024;
    public static final int G = M * 1024;

    public static String getProgressText(int progress, int total) {
        return getSizeString(progress) + "/" + getSizeString(total);
    }
    
    /**
     * Sizes below 1 are returned as plain digits. Otherwise 512 gives 512.0B and 1536 gives 1.5K.
     * Anything from M upward stays in M, so 2147483647 gives 2048.0M.
     */
    public static String getSizeString(int size) {
        float val;
        String fmt;
        if(size < B) {
            return String.valueOf(size);
        }
        else if (size < K) {
            val = (float)size / (float)B;
            fmt = "%.1fB";
        }
        else if (size < M) {
            val = (float)size / (float)K;
            fmt = "%.1fK";
        }
        else {
            val = (float)size / (float)M;
            fmt = "%.1fM";
        }
        
        return new Formatter().format(fmt, val).toString(); 
    }
}
