/*
 * Reports log messages to an HTTP endpoint as GET requests, each built and sent on a
 * caller-supplied Executor with device and app details in the query string. Fields are filled
 * through setters, then afterAssembled must run: it requires a Context, which every send also
 * reads, and fills the device ID, phone number and uvId when they are unset. Each submit records
 * the call time and queues a task that builds the URL and calls HttpUtils.httpGet, printing any
 * failure. With no executor set, submit drops the log.
 */
package com.evrovan.map.mobile.mapsdk.log.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evrovan.map.mobile.ioc.InitializingBean;
import com.evrovan.map.mobile.mapsdk.log.Logger;
import com.evrovan.map.mobile.utils.android.store.inter.StoreService;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.android.utils.URLEscape;

import java.util.Map;
import java.util.concurrent.Executor;

public class WebLogger implements InitializingBean, Logger {

    /**
     * Base endpoint, replaceable with setUrl; each send appends the query directly, starting with
     * ?level=.
     */
    String url = "http://203.0.113.50/clientlog/mobile";

    /**
     * Threshold for isEnable: levels at or above it are enabled, so the default 0 enables DEBUG,
     * INFO and ERROR. submit does not check it.
     */
    int level;
    private Context context;

    Executor executor;

    final String uvidKey = "sogou.map.uvid.key";

    String deviceId;
    String uvId;
    /**
     * Starts at -1. appendDeviceInfo overwrites it with the Context's portrait or landscape value
     * on each send, so a value from setOrientation survives only while the configuration is
     * neither.
     */
    int orientation = -1;
    String phoneNumber = "";
    String versionCode = "";
    String location = "";

    int businessEdition = 0;

    StoreService storeService = null;

    @Override
    public void debug(String str) {
        submit(DEBUG, str);
    }

    @Override
    public void error(String str) {
        submit(ERROR, str);
    }

    @Override
    public void info(String str) {
        submit(INFO, str);
    }

    @Override
    public boolean isEnable(int currentLevel) {
        return currentLevel >= this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUvId(String uvId) {
        this.uvId = uvId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setBusinessEdition(int businessEdition) {
        this.businessEdition = businessEdition;
    }

    public void submit(final int level, final String message) {
        // Captured before queueing, so time= is when the caller logged, while tsp= from
        // appendTimestamp is when the task built the URL.
        final long timestamp = System.currentTimeMillis();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendLog(level, timestamp, message);
                }
            });
        }
    }

    /**
     * Extra pairs added only to map-form logs by appendParams. The field is read when each queued
     * task runs, so setParams also affects logs already submitted but not yet sent.
     */
    private Map<String, String> params = null;

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void submit(final int level, final Map<String, String> params) {
        final long timestamp = System.currentTimeMillis();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendLog(level, timestamp, params);
                }
            });
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setStoreService(StoreService storeService) {
        this.storeService = storeService;
    }

    private void sendLog(int level, long timestamp, String message) {
        try {
            StringBuffer sb = new StringBuffer();
            // String-form logs escape the message into msg= and skip appendParams.
            sb.append(url).append("?level=").append(level).append("&time=").append(timestamp).append("&msg=")
                    .append(URLEscape.escapeTwice(message));
            appendDeviceInfo(sb);

            appendTimestamp(sb);

            Log.i("WebLog", sb.toString());
            HttpUtils.httpGet(sb.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void appendDeviceInfo(StringBuffer sb) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        // Comes after the level, time and message parts, in this order: device, uvid,
        // manufacturer, platform (the model), os as android- plus the SDK level, product, phone,
        // location, ort, bsns and pistal. Text values go through URLEscape.escapeTwice; numbers
        // are appended raw.
        sb.append("&device=").append(URLEscape.escapeTwice(deviceId)).append("&uvid=")
                .append(URLEscape.escapeTwice(uvId)).append("&manufacturer=")
                .append(URLEscape.escapeTwice(android.os.Build.MANUFACTURER)).append("&platform=")
                .append(URLEscape.escapeTwice(android.os.Build.MODEL)).append("&os=android-")
                .append(android.os.Build.VERSION.SDK_INT).append("&product=").append(URLEscape.escapeTwice(product))
                .append("&phone=").append(URLEscape.escapeTwice(phoneNumber)).append("&location=")
                .append(URLEscape.escapeTwice(location)).append("&ort=").append(orientation).append("&bsns=")
                .append(businessEdition).append("&pistal=").append(getDebugFlag());
    }

    void sendLog(int level, long timestamp, Map<String, String> params) {
        try {
            StringBuffer sb = new StringBuffer();
            // The caller's map pairs come right after time, before device info. A null map throws
            // inside the try, so the stack trace is printed and no request is sent.
            sb.append(url).append("?level=").append(level).append("&time=").append(timestamp);
            appendMapParams(sb, params);
            appendDeviceInfo(sb);

            appendTimestamp(sb);
            appendParams(sb);

            Log.i("WebLog", sb.toString());
            HttpUtils.httpGet(sb.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void appendParams(StringBuffer sb) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("&").append(URLEscape.escapeTwice(entry.getKey())).append("=")
                        .append(URLEscape.escapeTwice(entry.getValue()));
            }
        }
    }

    private void appendTimestamp(StringBuffer sb) {
        sb.append("&tsp=").append(System.currentTimeMillis());
    }

    private void appendMapParams(StringBuffer sb, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("&").append(URLEscape.escapeTwice(entry.getKey())).append("=")
                    .append(URLEscape.escapeTwice(entry.getValue()));
        }
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void debug(Map<String, String> params) {
        submit(DEBUG, params);
    }

    @Override
    public void error(Map<String, String> params) {
        submit(ERROR, params);
    }

    @Override
    public void info(Map<String, String> params) {
        submit(INFO, params);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sent escaped as product=; setProduct replaces it.
     */
    String product = "sogoumap-1.0.0";

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProduct() {
        return this.product;
    }

    /**
     * Returns 1 for a system app or an updated system app and 0 otherwise; the result is sent as
     * pistal.
     */
    private int getDebugFlag() {
        ApplicationInfo info = context.getApplicationInfo();

        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) // updated system application
        {
            return 1;

        }

        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) // 判断是否为系统内置应用
        {
            return 1;
        }
        return 0;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Throws if setContext was not called. When no device ID was set, reads the device ID and
     * line-1 number from TelephonyManager, and the number becomes "" if null. A missing uvId is
     * loaded or created.
     */
    @Override
    public void afterAssembled() {
        if (context == null) {
            throw new RuntimeException("webLogger must have a context property");
        }
        if (deviceId == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            setDeviceId(tm.getDeviceId());
            setPhoneNumber(tm.getLine1Number());
        }

        if (uvId == null) {
            setUvId(loadOrCreateUvId());
        }
    }

    /**
     * Without a StoreService, returns "unknow" and stores nothing. Otherwise it reuses the stored
     * value, or creates the current millis followed by three random digits 0 to 9 and stores it;
     * for example, time 1000 and digits 4, 0, 7 give "1000407".
     */
    private String loadOrCreateUvId() {
        String uvid = "unknow";
        if (storeService != null) {
            uvid = storeService.getFirst(uvidKey);
            if (uvid == null) {
                uvid = "" + System.currentTimeMillis() + ((int) (Math.random() * 10.0)) + "" + ((int)(Math.random() * 10.0)) + ""
                        + ((int) (Math.random() * 10.0));
                storeService.put(uvidKey, uvid);
            }
        }
        return uvid;
    }

    @Override
    public void setLocation(String location) {
        // The value is escaped into location= of every URL built afterwards, including logs
        // already queued.
        this.location = location;
    }
}
