/*
 * A polling loop that asks a traffic service for the latest traffic map time in the current map
 * bound. After each fetch it waits on this object's monitor. With no bound or no usable response
 * it waits until setBoundAndNotify or stop calls notify; otherwise it waits the computed delay.
 * The listener gets the parsed time on the loop's thread, and stop clears running and then
 * notifies so that the loop exits.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpException;

/**
 * 实时路况更新线程
 */
class TranficUpdater implements Runnable {
    /** 实时路况服务的URL前缀 */
    private static final String BASE_URL = "http://traffic-engine.example/ssjt3/js/";
    
    /**
     * A null bound means no request is made and the loop waits for a notify.
     */
    private Bound bound = null;
    private boolean running = false;
    
    /** 实时路况更新监听器 */
    public static interface TranficUpdateListener {
        public void onTranficUpdate(Date mapTime);
    }
    
    private TranficUpdateListener listener;
    
    public void setListener(TranficUpdateListener l) {
        this.listener = l;
    }
    
    @Override
    public void run() {
        running = true;
        // 更新线程的主循环
        while (running) {
            // The network fetch runs outside the lock, so callers of setBound are not blocked
            // while it runs.
            long delay = fetchUpdateDelay(); 
            synchronized(this) {
                // Checked again under the lock, so a stop during the fetch exits without waiting.
                if (!running) {
                    break;
                }
                try {
                    // A delay of -1 means a wait with no timeout. A notify, a timeout or an
                    // interrupt each just start another pass.
                    if (delay < 0) {
                        // 没有取得有效路况时间，则等待新的更新命令
                        wait();
                    } else {
                        // delay之后再去更新一下路况的刷新时间
                        wait(delay);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }
    
    private long fetchUpdateDelay() {
        long delay = -1;
        if (bound != null) {
            try {
                // 根据当前的地图范围构造请求URL
                String url = buildUrl(bound);
                // 请求URL
                String response = HttpUtils.httpGet(url);
                if (response != null) {
                    // The map time is the text between the first and last double quote. start > 0
                    // rejects a quote at index 0, and the text must match yyyy-MM-dd HH:mm.
                    int start = response.indexOf("\"");
                    int end = response.lastIndexOf("\"");
                    if (start > 0 && start < end) {
                        // 截取路况刷新时间
                        String mt = response.substring(start + 1, end);
                        // 解析这个时间
                        long mapTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(mt).getTime();
                        // 路况时间6分钟之后刷新路况
                        delay = (mapTime + 6 * 60 * 1000) - System.currentTimeMillis();
                        // Refresh comes 6 minutes after the map time, capped at 5. Example: a map
                        // time 2 minutes old gives 4 minutes, and one 7 minutes old gives -1
                        // minute, which becomes 5.
                        if (delay <= 0 || delay > 5 * 60 * 1000) {
                            // 否则每5分钟读取更新一次路况
                            delay = 5 * 60 * 1000;
                        }
                        // The listener is called only after a successful parse.
                        if (listener != null) {
                            // 通知路况刷新时间
                            listener.onTranficUpdate(new Date(mapTime));
                        }
                    }
                }
            } catch (HttpException e) {
                // HTTP and parse failures leave delay at -1, so the loop waits for the next
                // notify.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return delay;
    }
    
    /**
     * 根据当前地图范围构造路况请求URL
     */
    private String buildUrl(Bound bound) {
        // Bound coordinates are cut to int, and the now parameter changes the URL on each call.
        StringBuffer sb = new StringBuffer(BASE_URL);
        sb.append((int)bound.getMinX()).append("/").append((int)bound.getMinY()).append("/")
            .append((int)bound.getMaxX()).append("/").append((int)bound.getMaxY()).append(".js")
            .append("?now=").append(System.currentTimeMillis());
        return sb.toString();
    }
    
    /**
     * 设置实时路况边界并更新路况
     * @param bound 最新的路况更新边界对象
     */
    public synchronized void setBoundAndNotify(Bound bound) {
        // Wakes the loop for an immediate fetch with the new bound and cuts short any wait in
        // progress.
        this.bound = bound;
        notify();
    }
    
    /**
     * No notify is sent, so the new bound is used only when the current wait ends.
     */
    public synchronized void setBound(Bound bound) {
        this.bound = bound;
    }
    
    /**
     * 停止路况更新线程
     */
    public void stop() {
        // The flag is cleared before the notify, so the woken loop finds it false and exits.
        this.running = false;
        synchronized(this) {
            notify();
        }
    }
    
}
