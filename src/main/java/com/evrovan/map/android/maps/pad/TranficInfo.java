/*
 * Shows the time of the latest traffic data over a MapView in two overlapping text boxes: a small
 * one with the time as HH:mm and a wider one with the full date. The map listener rewrites both
 * texts on each traffic update. Tapping the small box, or making the panel visible, shows the wide
 * box and starts a timer thread. After switchTime the thread asks a main-looper Handler to bring
 * the small box back. Only the most recently started thread may do this, which it checks against
 * switchThread under the instance lock.
 */
package com.evrovan.map.android.maps.pad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.SimpleMapListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TranficInfo extends AbsoluteLayout {
    private MapView mapView = null;
    private TextView simpleTime = null;
    private TextView complexTime = null;
    /**
     * Delay in milliseconds before the wide box reverts to the small one; 5000 is five seconds.
     */
    private long switchTime = 5000;
    /**
     * Latest timer thread; older threads compare themselves with it on waking and then do nothing.
     */
    private Thread switchThread = null;

    public TranficInfo(Context context, MapView mv) {
        super(context);
        mapView = mv;
        createContentViews(context);
        createMapListener(mapView);
    }

    private void createContentViews(Context context) {
        simpleTime = new TextView(context);
        simpleTime.setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramView) {
                simpleTime.setVisibility(INVISIBLE);
                complexTime.setVisibility(VISIBLE);

                switchToSimpleAfterAWhile();
            }
        });
        simpleTime.setPadding(10, 6, 0, 0);
        simpleTime.setTextSize(16);
        // As an ARGB int, -1 is 0xFFFFFFFF, opaque white.
        simpleTime.setTextColor(-1);
        simpleTime.setText("loading...");
        // AbsoluteLayout params are (width, height, x, y), so both boxes sit at the origin; the
        // 230x73 box covers the 65x36 one.
        LayoutParams localLayoutParams = new LayoutParams(65, 36, 0, 0);
        addView(simpleTime, localLayoutParams);

        localLayoutParams = new LayoutParams(230, 73, 0, 0);
        complexTime = new TextView(context);
        complexTime.setPadding(10, 6, 0, 0);
        complexTime.setTextSize(16);
        complexTime.setTextColor(-1);
        complexTime.setText("loading...");
        complexTime.setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramView) {
                simpleTime.setVisibility(VISIBLE);
                complexTime.setVisibility(INVISIBLE);
            }
        });
        // Starts hidden, so only the short form shows until a tap or setVisibility(VISIBLE).
        complexTime.setVisibility(INVISIBLE);
        addView(complexTime, localLayoutParams);
    }

    private void createMapListener(MapView mapView) {
        mapView.addMapListener(new SimpleMapListener() {
            // Both formatters use the default locale and time zone.
            SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat complexFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");

            public void onTranficUpdate(Date date) {
                simpleTime.setText(simpleFormat.format(date));
                complexTime.setText("路况时间: " + complexFormat.format(date));
            }
        });
    }

    /**
     * Showing the panel opens with the detailed form and schedules the revert; other visibility
     * values leave the children as they are.
     */
    public void setVisibility(int paramInt) {
        super.setVisibility(paramInt);
        if (paramInt == VISIBLE) {
            simpleTime.setVisibility(INVISIBLE);
            complexTime.setVisibility(VISIBLE);

            switchToSimpleAfterAWhile();
        }
    }

    /**
     * Synchronized on the same monitor the thread locks, so assigning switchThread and the
     * thread's identity check cannot interleave. Repeated taps each start a new thread, and only
     * the last one triggers a switch.
     */
    private synchronized void switchToSimpleAfterAWhile() {
        switchThread = new Thread() {
            {
                // As a daemon, a sleeping timer does not keep the process's JVM alive.
                setDaemon(true);
                setName("tranficInfoSwitchThread");
            }

            public void run() {
                try {
                    Thread.sleep(switchTime);
                    synchronized (TranficInfo.this) {
                        // only the most recently started thread switches back
                        if (switchThread == Thread.currentThread()) {
                            // Views must be changed on the UI thread, so the switch is posted to
                            // the main-looper handler rather than done here.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        switchThread.start();
    }


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread; the message code is
     * ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message paramMessage) {
            simpleTime.setVisibility(VISIBLE);
            complexTime.setVisibility(INVISIBLE);
        }
    };
}
