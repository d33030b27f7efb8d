/*
 * Shows a full-screen splash with orientation-specific background images and a centred logo column
 * while the map layout is built behind it. The constructor first runs an edition check: a stored
 * flag of "1" or a matching edition starts the splash timers at once. Otherwise a dialog offers
 * three choices: download, which finishes the activity; continue anyway, which stores the flag and
 * starts; or cancel, which finishes. startApp schedules two timers whose tasks run on timer
 * threads and post messages to a handler on the main looper, which asks MapLayout to create its
 * layout after createTime and show it after stayTime. recycle frees the background bitmaps once
 * the splash is no longer needed.
 */
package com.evrovan.map.android.maps.pad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.conf.BeanStore;

import java.util.Timer;
import java.util.TimerTask;

public class FlushView extends FrameLayout {
    
    private MapLayout mapLayout;

    /**
     * Storage key whose value is set to "1" when the user chooses to continue despite an edition
     * mismatch, so later launches skip both the check and the dialog.
     */
    private final String EDTION_CHECKED = "edtion.checked";

    private ImageView horizontalView;

    private ImageView verticalView;

    private FrameLayout logoFrame;

    private LinearLayout logoLayout;

    private ImageView logoView;

    private DrawHandler drawHandler;

    /**
     * Codes carried in Message.arg1 from the timer tasks to DrawHandler, selecting which MapLayout
     * step runs.
     */
    private final int TASK_TYPE_CREATE = 0;

    private final int TASK_TYPE_HIDE = 1;

    /**
     * Delays in milliseconds used by startApp: the map layout is created after 500 ms and shown,
     * ending the splash, after 3000 ms.
     */
    private long createTime = 500;
    
    private long stayTime = 3000;

    /**
     * Each timer is cancelled by DrawHandler once its task's message is handled, which stops the
     * 100000 ms repeat period set in startApp from producing further runs.
     */
    private Timer createTimer = null;

    private Timer hideTimer = null;

    public FlushView(MapLayout mapLayout) {
        super(mapLayout.getContext());
        this.mapLayout = mapLayout;

        // Both backgrounds are added before logoFrame so they sit beneath it; onLayout decides
        // which one is visible.
        horizontalView = new ImageView(mapLayout.getContext());
        horizontalView.setBackgroundResource(R.drawable.flush_horizontal);
        addView(horizontalView);
        verticalView = new ImageView(mapLayout.getContext());
        verticalView.setBackgroundResource(R.drawable.flush_vertical);
        addView(verticalView);
        logoFrame = new FrameLayout(mapLayout.getContext());
        addView(logoFrame);
        logoLayout = new LinearLayout(mapLayout.getContext());
        logoLayout.setOrientation(LinearLayout.VERTICAL);
        logoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The vertical logo column is centred inside logoFrame, whose bounds onLayout sets per
        // orientation.
        logoFrame.addView(logoLayout, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        logoView = new ImageView(mapLayout.getContext());
        logoView.setBackgroundResource(R.drawable.flush_logo);
        logoLayout.addView(logoView, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView logoText1 = new TextView(mapLayout.getContext());
        logoText1.setText("示例地图");
        logoText1.setTextColor(Color.rgb(55, 55, 55));
        logoText1.setTextSize(60);
        logoText1.setPadding(10, 0, 10, 0);
        logoText1.setShadowLayer(2, 2, 2, Color.rgb(255, 255, 255));
        logoLayout.addView(logoText1, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView logoText2 = new TextView(mapLayout.getContext());
        logoText2.setText("map.example");
        logoText2.setTextColor(Color.rgb(64, 64, 64));
        logoText2.setTextSize(30);
        logoText2.setPadding(10, 0, 10, 0);
        logoText2.setShadowLayer(1, 1, 1, Color.rgb(255, 255, 255));
        logoLayout.addView(logoText2, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView logoText3 = new TextView(mapLayout.getContext());
        logoText3.setText("示 例 地 图 行 天 下");
        logoText3.setTextColor(Color.rgb(64, 64, 64));
        logoText3.setTextSize(18);
        logoText3.setPadding(10, 10, 10, 0);
        logoText3.setShadowLayer(1, 1, 1, Color.rgb(255, 255, 255));
        logoLayout.addView(logoText3, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        
        // The stored flag is tested first, so once the user has chosen to continue, the edition
        // check is not called again.
        String result = BeanStore.storeService.getFirst(EDTION_CHECKED);
        if ((result != null && result.equals("1"))
                || EdtionCheck.getInstance(this.mapLayout.getContext()
                        .getApplicationContext()).suitePadEdition(mapLayout.activity)) {
            startApp();
        } else {
            AlertDialog dialog =  new AlertDialog.Builder(
                    mapLayout.getContext())
                    .setTitle(R.string.dialog_edition_not_match_title)
                    .setMessage(R.string.dialog_edition_not_match_content)
                    .setPositiveButton(
                            R.string.dialog_edition_not_match_download,
                            new DialogInterface.OnClickListener() {
                                // Download starts the edition download and closes the activity
                                // instead of showing the map.
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    EdtionCheck
                                            .getInstance(
                                                    FlushView.this.mapLayout
                                                            .getContext()
                                                            .getApplicationContext())
                                            .startDownload();
                                    FlushView.this.mapLayout.activity.finish();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                // Continuing records the choice before starting, so the dialog is
                                // not shown on later launches.
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    BeanStore.storeService.put(EDTION_CHECKED,
                                            "1");
                                    startApp();
                                }
                            }).create();
            // Dismissing the dialog without a button, for example with Back, finishes the activity
            // and startApp is never called.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    FlushView.this.mapLayout.activity.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * DrawHandler is created before either timer because the tasks post to it from timer threads;
     * binding it to the main looper makes the MapLayout calls run on the UI thread.
     */
    private void startApp() {
        drawHandler = new DrawHandler(Looper.getMainLooper());
        createTimer = new Timer();
        CreateTask createTask = new CreateTask();
        createTimer.schedule(createTask, createTime, 100000);
        hideTimer = new Timer();
        HideTask hideTask = new HideTask();
        hideTimer.schedule(hideTask, stayTime, 100000);
    }

    /**
     * Both background images always fill the whole view and only their visibility switches with
     * orientation. In portrait the logo is laid out in the top nine tenths: a 1280-pixel-high view
     * gives a 1152-pixel logo area, so the column sits above centre. For any other orientation
     * value logoFrame is not positioned and visibility stays as it was.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        horizontalView.layout(0, 0, width, height);
        verticalView.layout(0, 0, width, height);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("debug", "horizontal");
            horizontalView.setVisibility(View.VISIBLE);
            verticalView.setVisibility(View.INVISIBLE);
            logoFrame.layout(0, 0, width, height);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("debug", "vertical");
            horizontalView.setVisibility(View.INVISIBLE);
            verticalView.setVisibility(View.VISIBLE);
            logoFrame.layout(0, 0, width, height * 9 / 10);
        }
    }
    
    public void configurationChanged() {
        
    }
    
    /**
     * Takes each bitmap from its view's background before removing the view, then clears the
     * field; logoFrame and the texts stay attached. Call only once the splash is no longer drawn,
     * since recycled bitmaps cannot be drawn.
     */
    public void recycle() {
        Bitmap horizontalBitmap = ((BitmapDrawable)horizontalView.getBackground()).getBitmap();
        horizontalBitmap.recycle();
        Bitmap verticalBitmap = ((BitmapDrawable)verticalView.getBackground()).getBitmap();
        verticalBitmap.recycle();
        Bitmap logoBitmap = ((BitmapDrawable)logoView.getBackground()).getBitmap();
        logoBitmap.recycle();
        removeView(horizontalView);
        horizontalView = null;
        removeView(verticalView);
        verticalView = null;
        logoLayout.removeView(logoView);
        logoView = null;
    }

    /**
     * Runs on createTimer's thread and only posts a message, leaving the view work to DrawHandler
     * on the main thread.
     */
    public class CreateTask extends TimerTask {

        public void run() {
            Message msg = Message.obtain();
            msg.arg1 = TASK_TYPE_CREATE;
            drawHandler.sendMessage(msg);
        }

    }

    public class HideTask extends TimerTask {

        public void run() {
            Message msg = Message.obtain();
            msg.arg1 = TASK_TYPE_HIDE;
            drawHandler.sendMessage(msg);
        }

    }

    /**
     * Each branch runs its MapLayout step and then cancels the timer that sent it; messages with
     * any other arg1 are ignored.
     */
    private class DrawHandler extends Handler {

        public DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case TASK_TYPE_CREATE:
                mapLayout.createMapLayout();
                createTimer.cancel();
                break;
            case TASK_TYPE_HIDE:
                mapLayout.showMapLayout();
                hideTimer.cancel();
                break;
            }
        }
    }
}
