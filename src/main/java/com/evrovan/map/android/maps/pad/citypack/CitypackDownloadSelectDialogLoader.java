/*
 * Drives a two-column city pack picker: a province column topped by a hot entry, and a city column
 * for the selected entry. Province data loads on the shared executor, is passed as a Pair to a
 * main-looper handler, and the handler fills the views and hides the loading view. Each province
 * click increments cityPackRequest, and the handler uses that number to drop city lists from
 * earlier clicks. Each city row registers a status listener that refreshes its label.
 * fillCityPackList and dispose unregister all of these listeners through myStatusListeners.
 */
package com.evrovan.map.android.maps.pad.citypack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.Settings;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.domain.ProvincePack;
import com.evrovan.map.mobile.datamanager.inter.StatusChangeListener;
import com.evrovan.map.mobile.ioc.DisposableBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public class CitypackDownloadSelectDialogLoader implements Runnable,DisposableBean {
    /**
     * Every load result and every failure arrives here on the main thread, so all view changes
     * happen on the UI thread. The province half is non-null only for the initial load.
     */
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            Pair<List<ProvincePack>,List<CityPack>> pair=(Pair<List<ProvincePack>,List<CityPack>>)msg.obj;
            if(pair.first!=null){
                fillProvinceList(pair.first,0);
            }
            // A city half from a click is skipped when a later entry has been selected since.
            if(pair.second!=null&&(pair.first!=null||msg.arg1==cityPackRequest)){
                fillCityPackList(pair.second);
            }
            // Runs for every message, including the empty pair from sendLoadFailed, so a failed
            // load still hides the loading view.
            setLoading(false);
        }
    };
    private LayoutInflater layoutInflater;
    private MainActivity mainActivity;
    private LinearLayout provinceList;
    private LinearLayout citypackList;
    private View currentProvinceItemBackground=null;
    private View dialog;
    private View loadingView;
    /**
     * Increments on each entry click; only the UI thread changes or reads it. Loads carry it in
     * arg1. The initial load and failures leave arg1 at 0, but the initial load's city half passes
     * the handler check because its province half is non-null.
     */
    private int cityPackRequest=0;

    public CitypackDownloadSelectDialogLoader(MainActivity mainActivity,View dialog){
        this.mainActivity=mainActivity;
        this.dialog=dialog;
        provinceList=(LinearLayout)dialog.findViewById(R.citypack.selectdialog_province_list);
        citypackList=(LinearLayout)dialog.findViewById(R.citypack.selectdialog_citypack_list);
        layoutInflater=LayoutInflater.from(dialog.getContext());
        loadingView=dialog.findViewById(R.citypack.selectdialog_loading);

    }
    public void setLoading(boolean showLoading){
        if(showLoading)loadingView.setVisibility(View.VISIBLE);
        else loadingView.setVisibility(View.INVISIBLE);
    }
    public void loadContent(){
        // An empty province column means nothing was loaded yet or dispose cleared it, so repeated
        // calls start no second load. If the load throws, the loading view is hidden and a later
        // call loads again.
        if(provinceList.getChildCount()==0){
            setLoading(true);
            BeanStore.executor.execute(this);//load province list and first province citypacks
        }

    }
    /**
     * Executes on a BeanStore.executor thread once loadContent submits it.
     */
    public void run(){
        loadProviceListAndFirstProvinceCityPacks();
    }

    /**
     * The hot city packs fill the city column first because the hot entry starts selected. On
     * HttpException or JSONException a stack trace is printed and the loading view is hidden.
     */
    private void loadProviceListAndFirstProvinceCityPacks(){
        try {
            // Both lists are fetched on the worker thread and sent in one message, so the hot
            // cities never arrive without the provinces.
            List<ProvincePack> provinces=BeanStore.cityPackService.getProvincePacks();
            List<CityPack> firstProvinceCitypacks=BeanStore.cityPackService.getHotCityPacks();
            Message msg=handler.obtainMessage();
            msg.obj=new Pair<List<ProvincePack>,List<CityPack>>(provinces,firstProvinceCitypacks);
            handler.sendMessage(msg);
        } catch (HttpException e) {
            e.printStackTrace();
            sendLoadFailed();
        } catch (JSONException e) {
            e.printStackTrace();
            sendLoadFailed();
        }
    }
    /**
     * Loads the city packs of provincePack, or the hot ones when it is null, on the executor and
     * hands them to the handler under the given request number.
     */
    private void loadCityPackList(final ProvincePack provincePack,final int request){
        // Called from a click on the UI thread, so the loading view appears before the work is
        // queued.
        setLoading(true);
        BeanStore.executor.execute(new Runnable() {//load citypacks List
            public void run() {
                try {
                    Message msg=handler.obtainMessage();
                    msg.arg1=request;
                    // Example: a click on province A sends request 1 and a click on B sends
                    // request 2. If A's list arrives after B's click, arg1 is 1 but
                    // cityPackRequest is 2, so the handler drops A's list.
                    msg.obj=new Pair<List<ProvincePack>,List<CityPack>>(null,provincePack==null?BeanStore.cityPackService.getHotCityPacks():provincePack.getCityPacks());
                    handler.sendMessage(msg);
                } catch (HttpException e) {
                    e.printStackTrace();
                    sendLoadFailed();
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendLoadFailed();
                }
            }
        });
    }
    private void sendLoadFailed(){
        // Uses what 0 and leaves arg1 at 0, with both halves null, so the handler fills nothing
        // and only hides the loading view.
        handler.obtainMessage(0,new Pair<List<ProvincePack>,List<CityPack>>(null,null)).sendToTarget();
    }
    /**
     * Rebuilds the province column, with the hot entry first and then one row per province in list
     * order. initialFocus is not read; the hot entry always starts highlighted.
     */
    private void fillProvinceList(List<ProvincePack> list,int initialFocus){
        provinceList.removeAllViews();
        //add a hot list view
        View hot=layoutInflater.inflate(R.layout.citypack_download_page_selectdialog_province_item,provinceList,false);
        final View hotBack= hot.findViewById(R.citypack.selectdialog_province_list_item_background);
        TextView  hotName=(TextView) hot.findViewById(R.citypack.selectdialog_province_list_item_text);
        hotName.setText("热门");
        provinceList.addView(hot);
        // The highlighted background is shared by all row listeners. Each click hides the previous
        // one and records its own, so only one row stays highlighted.
        currentProvinceItemBackground=hotBack;
        currentProvinceItemBackground.setVisibility(View.VISIBLE);
        hot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(currentProvinceItemBackground!=null)currentProvinceItemBackground.setVisibility(View.INVISIBLE);
                hotBack.setVisibility(View.VISIBLE);
                currentProvinceItemBackground =hotBack;
                // The hot entry always fetches again through loadCityPackList with a null
                // province, which selects getHotCityPacks.
                loadCityPackList(null,++cityPackRequest);
            }
        });
        //add the sub lists of province views
        for(final ProvincePack provincePack:list){
            View item=layoutInflater.inflate(R.layout.citypack_download_page_selectdialog_province_item,provinceList,false);
            final View itemBack= item.findViewById(R.citypack.selectdialog_province_list_item_background);
            renderProvinceItem(item,provincePack);
            provinceList.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(currentProvinceItemBackground!=null)currentProvinceItemBackground.setVisibility(View.INVISIBLE);
                    itemBack.setVisibility(View.VISIBLE);
                    currentProvinceItemBackground =itemBack;
                    // Taken even when the cities are local, so a fetch still pending from an
                    // earlier click becomes stale and is discarded.
                    final int request=++cityPackRequest;
                    citypackList.removeAllViews();
                    // Provinces without local packs are fetched on the executor. Otherwise the
                    // list is read and drawn at once on the UI thread. If that read throws, the
                    // trace is printed and the city column stays empty because it was cleared just
                    // above.
                    if(!provincePack.hasLocalCityPacks()){
                        loadCityPackList(provincePack,request);
                    }else{
                        try {
                            fillCityPackList(provincePack.getCityPacks());
                        } catch (HttpException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }
    private void renderProvinceItem(View item,ProvincePack provincePack){
        TextView letterText=(TextView)item.findViewById(R.citypack.selectdialog_province_list_item_letter);
        TextView  nameText=(TextView)item.findViewById(R.citypack.selectdialog_province_list_item_text);
        letterText.setText(provincePack.getFirstLetter());
        nameText.setText(provincePack.getName());
    }
    /**
     * Listeners from the previous rows are unregistered before new rows register theirs, so packs
     * that are no longer shown stop updating detached views.
     */
    private void fillCityPackList(List<CityPack> list){
        citypackList.removeAllViews();
        unRegistListeners();
        for(final CityPack cityPack:list){
            View item=layoutInflater.inflate(R.layout.citypack_download_page_selectdialog_citypack_item,citypackList,false);

            renderCitypackItem(item,cityPack);
            citypackList.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Off Wi-Fi with the notification setting on, the confirm dialog decides.
                    // Otherwise the click starts a download only for a pack whose status equals
                    // ST_NONE, then closes the picker and reloads the city pack page.
                    if(!BeanStore.deviceWatcher.isWifiConnected()&&Settings.getInstance().isWifiNotificationEnable()){
                        showDownloadConfirmDialog(cityPack);
                    }else{
                        if(cityPack.getStatus()== CityPack.ST_NONE){
                            cityPack.startDownload();
                            mainActivity.unShowCitypackDownloadSelectDialog(v);
                            mainActivity.cityPackPageLoader.loadContent();
                        }
                    }
                }
            });
        }
    }
    /**
     * Draws the name, then ties the status label to the pack through a listener, so the row keeps
     * updating while it is shown.
     */
    private void renderCitypackItem(View item,CityPack cityPack){
        final TextView  nameText=(TextView)item.findViewById(R.citypack.selectdialog_citypack_list_item_text);
        final TextView statusView=(TextView)item.findViewById(R.citypack.selectdialog_citypack_list_item_status);
        final View downloadArrow=item.findViewById(R.citypack.selectdialog_citypack_list_item_download_arrow);
        nameText.setText(cityPack.getName());
        final CityPack pack=cityPack;
        // Status 0 shows only the download arrow. Status 4 shows the completed text. Every other
        // value shows the short downloading text.
        final Runnable updateStatus=new Runnable(){
            public void run(){
                int status=pack.getStatus();
                if(status==0){
                    downloadArrow.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.INVISIBLE);
                }else if(status==4){
                    downloadArrow.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(dialog.getResources().getString(R.string.status_completed));
                }else{
                    downloadArrow.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(dialog.getResources().getString(R.string.status_downloading_short));
                }
            }
        };
        // Sets the initial label before any change is reported.
        updateStatus.run();
        // One handler per row. The listener only posts an empty message, so updateStatus runs on
        // the main looper whatever thread reports the change.
        final Handler handler=new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                updateStatus.run();
            }
        };
        // Constructing MyStatusListener also adds it to myStatusListeners, which is what lets
        // unRegistListeners remove it from this pack later.
        pack.addStatusChangeListener(new MyStatusListener(cityPack){
            public void statusChanged(int newStatus) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Positive starts the download and closes the picker. Negative only cancels the alert and
     * leaves the pack untouched.
     */
    private void showDownloadConfirmDialog(final CityPack pack) {
        new AlertDialog.Builder(dialog.getContext())
            .setTitle(R.string.wifi_alert_title)
            .setMessage(R.string.wifi_alert_content)
            .setPositiveButton(R.string.continue_downloading,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(pack != null){
                        // Start type 2 marks a pack the user chose to download without Wi-Fi.
                        // RetryCityPackThread resumes such packs off Wi-Fi instead of pausing
                        // them.
                        pack.setStartType(2);
                        pack.startDownload(true);
                        mainActivity.unShowCitypackDownloadSelectDialog(null);
                        mainActivity.cityPackPageLoader.loadContent();
                    }
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.pause_downloading,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show();
    }
    /**
     * Holds every listener registered by renderCitypackItem since the last unRegistListeners. It
     * is touched only from the UI thread.
     */
    private ArrayList<MyStatusListener> myStatusListeners=new ArrayList<MyStatusListener>();
    /**
     * The base statusChanged does nothing; renderCitypackItem overrides it. source records the
     * pack the listener must be removed from.
     */
    class MyStatusListener implements StatusChangeListener {
        public CityPack source;
        public MyStatusListener(CityPack source){
            this.source=source;
            myStatusListeners.add(this);
        }
        public void statusChanged(int newStatus) {
        }
        public void unRegistListener(){
            source.removeStatusChangeListener(this);
        }
    }
    /**
     * Detaches each tracked listener from its pack, then empties the list so the same listener is
     * never removed twice.
     */
    public void unRegistListeners(){
        for(MyStatusListener l:myStatusListeners){
            l.unRegistListener();
        }
        myStatusListeners.clear();
    }
    /**
     * Clearing the province column makes the next loadContent call load everything again.
     */
    public void dispose(){
        unRegistListeners();
        provinceList.removeAllViews();
        citypackList.removeAllViews();
    }

}
