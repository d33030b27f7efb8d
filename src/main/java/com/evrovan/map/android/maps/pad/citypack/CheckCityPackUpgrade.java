/*
 * Checks, off the main thread, whether any completed city pack has an update available. It first
 * records the check time, then counts the packs that report an update and collects their names,
 * and may post a status-bar notification. When progress is visible, a dialog is shown before the
 * work and hidden in onExecutionComplete, and the result becomes either the download page or a
 * toast. The static helper reads the stored time back so callers can see how long it has been
 * since the last check.
 */
package com.evrovan.map.android.maps.pad.citypack;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.Notifications;
import com.evrovan.map.android.maps.pad.ProcessDialogCtrl;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.utils.BetterAsyncTask;
import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;

import java.util.List;

import org.apache.http.HttpException;

public class CheckCityPackUpgrade extends BetterAsyncTask<Void, Void, Boolean> {
    
    /**
     * Store key shared by saveCheckCityPackMillis and getMillisIntervalSinceLastCheck, whose value
     * is the epoch millis written as a decimal string.
     */
    private static final String KEY_CHECK_CITYPACK_MILLIS = "store.key.citypack";
    
    private MainActivity mainActivity;
    private ProcessDialogCtrl ctrl;
    /**
     * Governs the dialog and all user feedback in the callbacks, while systemNotification only
     * governs posting the notification.
     */
    private boolean progressVisable;
    private boolean systemNotification;

    public CheckCityPackUpgrade(MainActivity mainActivity, boolean progressVisable, boolean systemNotification) {
        this.mainActivity = mainActivity;
        this.ctrl = new ProcessDialogCtrl(this.mainActivity);
        this.progressVisable = progressVisable;
        this.systemNotification = systemNotification;
    }
    
    @Override
    protected void onPreExecute() {
        if (progressVisable) {
            ctrl.showProgressing(this, R.string.checking_upgrade);
        }
    }
    
    @Override
    protected Boolean executeInBackground(Void... params) throws Throwable {
        // 存下检测更新的最后时间
        saveCheckCityPackMillis(System.currentTimeMillis());
        
        // 检查更新
        List<CityPack> packs = BeanStore.cityPackService.getCompletedCityPacks();
        // The time was saved before the query, so a check that later throws still counts as the
        // last check; hasUpgradePack always equals upgrade > 0, and a null list leaves both at
        // their false and zero values.
        boolean hasUpgradePack = false;
        int upgrade = 0;
        StringBuilder buff = new StringBuilder();
        if (null != packs) {
            for (CityPack pack : packs) {
                if (pack.checkUpdateAvailable()) {
                    hasUpgradePack = true;
                    upgrade++;
                    // Each name is followed by a space, so packs A and B give "A B " with a
                    // trailing space.
                    buff.append(pack.getName()).append(" ");
                }
            }
        }
        
        if (hasUpgradePack) {
            if (systemNotification) {
                // 发通知
                String title = mainActivity.getResources().getString(R.string.citypack_upgrade_notify_title, upgrade);
                Notification notification = Notifications.create(
                        R.drawable.status_bar_downloading,
                        title, 
                        Notification.FLAG_AUTO_CANCEL);
                Context context = mainActivity;
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("intent_from", 4);
                notification.setLatestEventInfo(
                        context,
                        title,
                        mainActivity.getResources().getString(R.string.citypacks, buff),
                        PendingIntent.getActivity(context, 101, intent, 0));
                NotificationManager manager = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                // The same id, 101, is used as both the PendingIntent request code and the notify
                // id, so a later check replaces an earlier notification instead of adding a second
                // one.
                manager.notify(101, notification);
            }
            
            return true;
        } else {
            return false;
        }
        
    }
    
    @Override
    protected void onSuccess(Boolean result) {
        if (progressVisable) {
            // True opens the download page with a null argument, and false shows a short toast;
            // nothing happens when progress is hidden.
            if (result) {
                mainActivity.showCityPackDownloadPage(null);
            } else {
                Toast.makeText(mainActivity.getApplicationContext(), R.string.no_upgrade_citypacks, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    protected void onFailed(Throwable exception) {
        if (progressVisable) {
            // Only an HttpException is shown to the user, and other errors are only logged; with
            // progress hidden, every failure is dropped silently.
            if (exception instanceof HttpException) {
                Toast.makeText(mainActivity.getApplicationContext(), R.string.error_http, Toast.LENGTH_SHORT).show();
            } else {
                Log.w("CheckCityPackUpgrade", "Exception while checking city pack upgrade.", exception);
            }
        }
    }
    
    @Override
    protected void onExecutionComplete() {
        if (progressVisable) {        
            ctrl.hideProgressing();
        }
    }
    
    private void saveCheckCityPackMillis(long millis) {
        // Removes any earlier value before storing, so the key holds just this timestamp for
        // getFirst to read.
        BeanStore.storeService.remove(KEY_CHECK_CITYPACK_MILLIS);
        BeanStore.storeService.put(KEY_CHECK_CITYPACK_MILLIS, String.valueOf(millis));
    }
    
    public static long getMillisIntervalSinceLastCheck() {
        String value = BeanStore.storeService.getFirst(KEY_CHECK_CITYPACK_MILLIS);
        // A missing or empty value gives Long.MAX_VALUE, so the check reads as long overdue; a
        // stored value of 1000 read at 61000 gives 60000.
        return !StringUtils.isEmpty(value) ? System.currentTimeMillis() - Long.parseLong(value) : Long.MAX_VALUE;
    }
}
