/*
 * Mirrors city pack download states in the notification bar. cityPackStatusChanged adds names to
 * or removes them from the downloading set. Any change in that set reposts one ongoing
 * notification that lists the names, or cancels it when the set is empty. A completed pack also
 * gets its own dismissable notification, which opens the map at the pack's expected center and
 * level. setContext must run before any status change, because it sets context, the notification
 * manager and the shared PendingIntent.
 */
package com.evrovan.map.android.maps.pad.citypack;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.map.android.maps.listener.SDCardStateListener;
import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.Notifications;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.util.NumberUtils;
import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.inter.CityPackServiceListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 通知栏发出下载情况通知
 */
public class NotificationUpdater implements CityPackServiceListener,
        SDCardStateListener {
    private static final int DOWNLOAD_NOTIF_BASEID = 301;
    /**
     * Keyed by pack name, so two packs with the same name count as one entry.
     */
    private Set<String> downloading = new HashSet<String>(8);
    private Notification downloadingNotification;
    private PendingIntent downloadingIntent;
    private Context context;
    private NotificationManager nm;

    public static final String EXTRA_STATE = "extra.citypack.state";
    public static final int DOWNLOAD_LIST = 1;

    /**
     * Request code 301 and the extras send the user to the download list when the ongoing
     * notification is tapped.
     */
    public void setContext(Context context) {
        this.context = context;
        nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(EXTRA_STATE, DOWNLOAD_LIST);
        intent.putExtra("intent_from", 2);
        downloadingIntent = PendingIntent.getActivity(context, DOWNLOAD_NOTIF_BASEID, intent, 0);
    }

    public void cityPackStatusChanged(CityPack cp, int newStatus) {
        String name = cp.getName();
        // Statuses 2 and 3 add the name, and 0, 4, 5, 6 and 7 remove it; other values are ignored.
        // The notification is rebuilt only when the set actually changed, so repeated reports of
        // the same status cost nothing.
        switch (newStatus) {
        case 0:
        case 5:
        case 6:
        case 7:
            if (downloading.remove(name)) {
                updateDownloadingNotification();
            }
            break;
        case 2:
        case 3:
            if (downloading.add(name)) {
                updateDownloadingNotification();
            }
            break;
        case 4:
            // The downloaded notification is posted only if the pack was in the set, so a status 4
            // for a pack never seen downloading here posts nothing.
            if (downloading.remove(name)) {
                updateDownloadingNotification();
                notifyDownloaded(cp);
            }
            break;
        default:
        }
    }

    /**
     * An empty set cancels the notification if one exists. Otherwise the notification is created
     * once with no-clear and ongoing flags and then reused, with its time and text refreshed on
     * each call.
     */
    private void updateDownloadingNotification() {
        if (downloading.size() == 0) {
            if (downloadingNotification != null) {
                nm.cancel(DOWNLOAD_NOTIF_BASEID);
                downloadingNotification = null;
            }
            return;
        }
        if (downloadingNotification == null) {
            downloadingNotification = Notifications.create(
                    R.drawable.status_bar_downloading, context
                            .getString(R.string.downloading_citypack_title),
                    Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT);
        } else {
            // A reused notification has its defaults cleared to 0, so reposts carry no default
            // sound, vibration or lights.
            downloadingNotification.defaults = 0;
        }
        Notification n = downloadingNotification;
        n.when = System.currentTimeMillis();
        n.setLatestEventInfo(context,
                context.getString(R.string.downloading_citypack_title),
                context.getString(R.string.citypacks, getDownloadingCities()),
                downloadingIntent);
        nm.notify(DOWNLOAD_NOTIF_BASEID, n);
    }

    private void notifyDownloaded(CityPack pack) {
        String name = pack.getName();
        String title = context.getString(R.string.downloaded_title, name);
        Notification n = Notifications.create(R.drawable.status_bar_done,
                title, Notification.FLAG_AUTO_CANCEL);

        n.setLatestEventInfo(context, title, context.getString(
                R.string.status_completed_with_size, NumberUtils
                        .getSizeString(pack.getSize())),
                createCompletePendingIntent(pack));
        // The id comes from the full name's hash, so each pack has its own notification and a
        // later completion of the same pack replaces it.
        nm.notify(pack.getFullName().hashCode(), n);
    }

    private PendingIntent createCompletePendingIntent(CityPack pack) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("sogoumap.action.view.city");
        Bundle params = new Bundle();
        params.putInt("intent_from", 3);
        params.putFloat("extra.geo.x", pack.getExpectCenterX());
        params.putFloat("extra.geo.y", pack.getExpectCenterY());
        params.putInt("extra.city.level", pack.getExpectLayer());
        intent.putExtras(params);
        // The same hash is the request code, so packs get separate PendingIntents instead of
        // sharing one whose extras would be overwritten.
        return PendingIntent.getActivity(context, pack.getFullName().hashCode(), intent, 0);
    }

    /**
     * Example: a set holding A and B gives "A B " in HashSet order, with a space after every name.
     */
    private String getDownloadingCities() {
        StringBuilder buff = new StringBuilder();
        for (String str : downloading) {
            buff.append(str).append(" ");
        }
        return buff.toString();
    }

    /**
     * The set is kept, so the next status change rebuilds the notification with any names still
     * present.
     */
    public void onSDCardUnmounted() {
        nm.cancel(DOWNLOAD_NOTIF_BASEID);
        downloadingNotification = null;
    }

    public void onSDCardMounted() {
        // Do nothing
    }

    public void noRemainTasksRunning() {
        // Do nothing
    }
}
