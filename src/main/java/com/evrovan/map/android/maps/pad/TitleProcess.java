/*
 * Handles the title bar's callbacks: it switches the input panel between keyword, bus and drive
 * modes, clears results, toggles the favourites list and the more menu, and opens city selection.
 * Bus mode with loading is the involved path. A worker thread asks the map query for the place
 * under the current map bounds and posts the answer to a main-looper handler. Meanwhile a Timer
 * posts to DrawHandler after timerDelay. checkOver acts only once both loadOver and timerOver are
 * set, so the loading bar stays up at least that long. The shared fields refresh, placeName and
 * busSupported carry the outcome between these steps.
 */
package com.evrovan.map.android.maps.pad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.pad.bus.BusManager;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.TipsPoi;
import com.evrovan.map.android.maps.pad.input.InputView;
import com.evrovan.map.android.maps.pad.titlebar.MainTitleBar;
import com.evrovan.map.android.maps.pad.titlebar.TitlebarListener;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.mapsdk.domain.City;
import com.evrovan.map.mobile.mapsdk.domain.Place;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class TitleProcess implements TitlebarListener {

    private InputView inputView = null;

    private MainTitleBar titleBar;

    private MainActivity activity;

    private MapLayout mapLayout;

    private BusManager busManager;

    /**
     * Collaborators are taken from the map layout once. DrawHandler is bound to the main looper so
     * that ticks raised on the Timer thread are handled on the UI thread.
     */
    public TitleProcess(MapLayout mapLayout) {
        this.mapLayout = mapLayout;
        activity = mapLayout.activity;
        titleBar = mapLayout.getTitleBar();
        inputView = mapLayout.getInputView();
        busManager = mapLayout.busManager;

        /**
         * 消息队列handler
         */
        drawHandler = new DrawHandler(Looper.getMainLooper());

    }

    @Override
    public void onClearClick() {
        // Only the current mode's result is dropped. For bus, type 0 drops the transfer result,
        // type 1 clears the stop and line manager, and any other value clears nothing
        // mode-specific.
        switch (mapLayout.currentType) {
            case keywordResult:
                mapLayout.keywordManager.poiResult = null;
                break;
            case busResult:
                int busType = inputView.getBusType();
                if (busType == 0)
                    busManager.transferResult = null;
                else if (busType == 1) {
                    busManager.m_busStopAndLineManager.clearUp();
                }
                break;
            case driveResult:
                mapLayout.driveManager.driveResult = null;
                break;
        }
        // These steps run for every mode, including types that have no case above.
        mapLayout.m_myFavorite.removeAllFeature();
        mapLayout.getInfoFrame().setVisibility(View.INVISIBLE);
        mapLayout.removeDrawFeatures();
        mapLayout.appClicked(null);
        Toast.makeText(mapLayout.getContext().getApplicationContext(),
                mapLayout.getResources().getString(R.string.clear_ok),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFavorClick() {
        // The check is against INVISIBLE only, so any other visibility, GONE included, is treated
        // as shown and leads to hide().
        if (mapLayout.m_myFavorite.getVisibility() == View.INVISIBLE) {
            mapLayout.m_myFavorite.displayFavList();
        } else {
            mapLayout.m_myFavorite.hide();
        }
    }

    @Override
    public void onMoreClick() {
        // The same INVISIBLE test applies here; appClicked(null) runs before the menu is made
        // visible.
        if (mapLayout.titleMoreLayout.getVisibility() == View.INVISIBLE) {
            mapLayout.appClicked(null);
            mapLayout.titleMoreLayout.setVisibility(View.VISIBLE);
        } else
            mapLayout.titleMoreLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNoneSelected() {
        mapLayout.getInputHintLayout().setVisibility(View.INVISIBLE);
        inputView.setInputType(ResultType.noResult);
    }

    @Override
    public void onSearchSelected(boolean refresh) {
        mapLayout.appClicked(null);
        inputView.setInputType(ResultType.keywordResult);
        if (refresh)
            mapLayout.checkShowInfoFrame(true);
    }

    /**
     * 城市信息是否加载完成
     */
    private boolean loadOver = false;

    /**
     * Kept in a field because checkOver uses it later, after the asynchronous bus check.
     */
    private boolean refresh;

    private boolean busSupported;
    private String placeName;

    private Timer timer;

    /**
     * Set by DrawHandler on the first timer tick; checkOver needs it together with loadOver.
     */
    private boolean timerOver = false;

    /**
     * Delay in milliseconds before the first tick, which is the shortest time the bus loading bar
     * is shown.
     */
    private int timerDelay = 800;

    private DrawHandler drawHandler;

    @Override
    public void onBusSelected(boolean refresh, boolean loading) {

        this.refresh = refresh;
        mapLayout.appClicked(null);
        // Without loading, the bus input is shown at once and no city check runs.
        if (loading == false) {
            //直接显示输入框
            if (refresh)
                mapLayout.checkShowInfoFrame(true);
            inputView.showBusLoading(false);
            inputView.setInputType(ResultType.busResult);
        } else {

            // Both flags are reset here, so checkOver waits until each has been set again for this
            // request.
            timerOver = false;


            //定时器
            if (timer != null) timer.cancel();

            timer = new Timer();

            // The first run is after 800 ms and then every 3000 ms; DrawHandler cancels the timer
            // on its first message, so normally one tick is delivered.
            timer.schedule(new Task(), timerDelay, 3000);


            //loading
            loadOver = false;
            //显示加载条
            inputView.showBusLoading(true);
            inputView.setInputType(ResultType.busResult);

            new Thread() {
                // Bound to the main looper, so the field writes and checkOver run on the UI
                // thread, the same thread as DrawHandler.
                private Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        placeName = (String) msg.obj;
                        busSupported = msg.arg1 == 1;

                        loadOver = true;

                        checkOver();
                    }
                };

                @Override
                public void run() {

                    try {
                        boolean isSupport = false;
                        // This local shadows the field; the field is written only in handleMessage
                        // above.
                        String placeName = null;

                        // Looks up the place for the current visible bounds; a null reply leaves
                        // placeName null, which checkOver reports as a network failure.
                        String place = BeanStore.mapQuery.getPlace(mapLayout.getMapView().getBound());
                        if (null != place) {
                            Place placeObj = ParseTools.parsePlace(place);
                            if (null != placeObj) {
                                placeName = placeObj.getName();

                                //判断是否支持公交
                                if (placeObj instanceof City &&
                                        BeanStore.mapQuery.isSupportBus(placeName)) {

                                    mapLayout.currentCity = placeName;
                                    isSupport = true;
                                }


                            } else {
                                // When parsePlace returns null, a fixed fallback name is sent
                                // instead, so checkOver shows the not-supported warning rather
                                // than the network toast.
                                placeName = "全国";
                            }
                        }

                        //发送给主线程，显示结果
                        Message msg = Message.obtain();
                        msg.arg1 = isSupport ? 1 : 0;
                        msg.obj = placeName;

                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable place string is reported like a missing one: obj stays null.
                        handler.sendMessage(Message.obtain());
                    }

                }
            }.start();

        }

    }

    /**
     * 判断结果是否完成
     */
    private void checkOver() {
        // For example, a thread that finishes at 300 ms sets loadOver and waits, and the tick at
        // 800 ms completes the check. If the thread takes 2 s, the tick sets timerOver first and
        // the thread's message completes it.
        if (loadOver && timerOver) {
            // No place name: the code shows a toast, returns the title bar to its previous type
            // and clears the input mode.
            if (placeName == null) {

                Log.i("debug", "Toast");
                Toast.makeText(mapLayout.getContext().getApplicationContext(),
                        "抱歉，因网络原因无法获知当前城市是否支持公交查询，请稍后再试。",
                        Toast.LENGTH_SHORT).show();

                titleBar.showLastType();

                inputView.setInputType(ResultType.noResult);
            } else if (busSupported) {

                // The input is already in bus mode, so only the loading bar is hidden here.
                if(refresh)mapLayout.checkShowInfoFrame(true);

                inputView.showBusLoading(false);

            } else {

                // The dialog is shown before its title view is looked up and filled with the place
                // name.
                mapLayout.activity.showBusNotSupportWarn();

                TextView title = (TextView) activity.busNotSupportWarnDialogContentView
                        .findViewById(R.busNotSupport_warn.title);
                title.setText(placeName);

                titleBar.showLastType();

                inputView.setInputType(ResultType.noResult);
            }
        }
    }

    /**
     * 消息处理定时器
     */
    private class DrawHandler extends Handler {
        public DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            //消息从消息队列中取出
            timerOver = true;

            // checkOver runs before cancel(); cancelling after the first tick keeps the 3000 ms
            // period from firing again.
            checkOver();

            //结束定时器
            timer.cancel();
        }
    }

    public class Task extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread and only posts an empty message to DrawHandler.
            Message msg = Message.obtain();
            //向消息队列中发送消息
            drawHandler.sendMessage(msg);
        }

    }

    @Override
    public void onDriveSelected(boolean refresh) {
        mapLayout.appClicked(null);
        if (refresh)
            mapLayout.checkShowInfoFrame(true);
        // All endpoints are read on entry. The checks below use these values, not what the setters
        // write in between.
        String des = inputView.getKeywordTxt();
        TipsPoi start = inputView.getDriveStart();
        TipsPoi end = inputView.getDriveEnd();
        TipsPoi startBus = inputView.getBusStart();
        TipsPoi endBus = inputView.getBusEnd();
        // With both drive endpoints empty and both bus endpoints set, the bus route is copied
        // over.
        if (start.isNull() && end.isNull() && !startBus.isNull()
                && !endBus.isNull()) {
            inputView.setDriveStart(startBus);
            inputView.setDriveEnd(endBus);
        }
        // With no drive endpoints, a non-empty keyword becomes the destination by name only,
        // without a coordinate. If the branch above also ran, the keyword replaces the copied bus
        // end.
        if (start.isNull() && end.isNull() && des != null && des.length() > 0) {
            TipsPoi endObj = new TipsPoi();
            endObj.name = des;
            inputView.setDriveEnd(endObj);
        }

        LocationInfo mapLocation = LocationGain.getInstance(mapLayout.activity.getApplicationContext()).lastLocation;
        // A GPS start is added only when a last location is known, the original start is empty and
        // the original end is not itself GPS.
        if (mapLocation != null && start.isNull() && !end.isGps()) {
            TipsPoi startObj = new TipsPoi();
            startObj.name = TipStrings.gpsDes;
            startObj.geo = new Coordinate(mapLocation.getLocation().getX(), mapLocation.getLocation().getY());
            inputView.setDriveStart(startObj);
        }
        inputView.setInputType(ResultType.driveResult);
    }

    @Override
    public void onCityClick() {
        activity.showCityShoose();
    }

}
