/*
 * Loads the native library "des" on class initialization and exposes two static native string
 * methods.
 */
package com.evrovan.map.android.maps.location.jni;

public class YxyDES {

    static {
        System.loadLibrary("des");
    }

    public static native String encrypt(String content, String key);
    public static native String decrypt(String content, String key);

}
