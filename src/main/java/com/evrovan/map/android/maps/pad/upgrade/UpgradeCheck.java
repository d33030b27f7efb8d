/*
 * Checks a remote JSON file for a newer build of the app and, if the user accepts, downloads the
 * APK in the background with a progress notification. A call to check() starts CheckUpgradeTask,
 * which fetches and parses a VersionInfo and compares its versionCode with the installed one. A
 * newer version opens a dialog, and its OK button starts DownloadApkTask. That task streams the
 * file to external storage and updates notification 201 as it goes, then posts 202 on success or
 * 203 on failure. The isUpgrading flag and the dlTask field link the download state to check() and
 * stopDownload().
 */
package com.evrovan.map.android.maps.pad.upgrade;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.Notifications;
import com.evrovan.map.android.maps.pad.ProcessDialogCtrl;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.Settings;
import com.evrovan.map.android.maps.pad.StoreKeys;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.utils.BetterAsyncTask;
import com.evrovan.map.android.maps.pad.utils.NumberUtils;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpgradeCheck {

    /**
     * Must return JSON in the form that VersionInfo(String) parses.
     */
    final private String VERSION_INFO_URL = "http://version.example/ver/android_pad_version.json";
    
    /**
     * Minimum gap in milliseconds between progress notification updates, so that notify() is not
     * called for every 4 KB buffer.
     */
    final private int UPDATE_PROGRESS_INTERVAL = 1000; 
    
    private Context context;
    private PackageInfo pkgInfo;
    /**
     * The same manager and id 201 are shared by the prepare, start and progress updates, so each
     * update replaces the ongoing download notification.
     */
    private NotificationManager nm;
    private DownloadApkTask dlTask = null;
    private Notification notification;
    /**
     * Process-wide singleton; it keeps the Context that was passed on its first creation.
     */
    private static UpgradeCheck instance;
    /**
     * Records whether the current check was requested by the user; it controls the progress dialog
     * and the "no upgrade" toast.
     */
    private boolean manual;
    /**
     * True from startDownload until the download task finishes or is cancelled; automatic checks
     * are skipped while it is set.
     */
    public boolean isUpgrading = false;
    
    /**
     * Only the first call's context is used; later calls return the same object until
     * clearInstance() resets it.
     */
    public static synchronized UpgradeCheck getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeCheck(context);   
        }
        return instance;
    }
    
    public static void clearInstance() {
        instance = null;
    }
    
    public UpgradeCheck(Context context) {
        this.context = context;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the package lookup fails, pkgInfo stays null, and CheckUpgradeTask.onSuccess reads
        // its versionCode.
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }   
    }
    
    /**
     * A manual check always runs; an automatic one runs only when no download is active, the
     * interval is positive, and more than one interval has passed since the stored time.
     */
    public void check(boolean manual) {
        this.manual = manual;
        long lastUpgrade = 0;
        // The stored value is a millisecond timestamp kept as a string; when none is stored,
        // lastUpgrade is 0, so any positive interval has already elapsed.
        String lastUpgradeStr = BeanStore.storeService.getFirst(StoreKeys.LAST_UPGRADE_TIME_KEY);
        if (lastUpgradeStr != null) {
            lastUpgrade = Long.parseLong(lastUpgradeStr);
        }
        long now = System.currentTimeMillis();
        long interval = Settings.getInstance().getUpgradeInterval();
        // Example: interval 86400000, stored 1000, now 86401500; the elapsed time is 86400500,
        // which is greater than the interval, so the check runs.
        if (manual || (!isUpgrading && interval > 0 && (now - lastUpgrade > interval))) {
            // The timestamp is saved before the request, so a failed or silent check still counts
            // as an attempt for the interval.
            BeanStore.storeService.put(StoreKeys.LAST_UPGRADE_TIME_KEY, now + "");
            new CheckUpgradeTask().execute();
        }
    }
    
    /**
     * Removes the progress notification, cancels the task and clears its active flag, so the read
     * loop stops at its next pass even while a read is blocking in the task.
     */
    public void stopDownload() {
        nm.cancel(201);
        if (dlTask != null) {
            dlTask.cancel(true);
            dlTask.active = false;
        }
    }
    
    private void upgradeAvailable(final VersionInfo versionInfo) {
        LinearLayout upgradeNotifLayout = (LinearLayout) View.inflate(context, R.layout.upgrade_notification, null);
        
        TextView tv = (TextView) upgradeNotifLayout.findViewById(R.id.Title);
        
        // The whole dialog, including the download button, is built only when the inflated layout
        // has a Title view.
        if (tv != null) {
            tv.setText(context.getString(R.string.upgrade_notification, versionInfo.versionName));
            tv = (TextView) upgradeNotifLayout.findViewById(R.id.UpdateTime);
            tv.setText(context.getString(R.string.update_info, versionInfo.updateTime, versionInfo.size));
            if (versionInfo.changeLogs != null && versionInfo.changeLogs.length > 0) {
                LinearLayout ltv = (LinearLayout) upgradeNotifLayout.findViewById(R.id.ChangeLog);
                
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                // Each change-log entry gets its own inflated row, numbered from 1.
                for (int i = 0; i < versionInfo.changeLogs.length; i++) {
                    View view = inflater.inflate(R.layout.change_log, null);
                    tv = (TextView) view.findViewById(R.id.Index);
                    tv.setText((i + 1) + "，");
                    tv = (TextView) view.findViewById(R.id.Content);
                    tv.setText(versionInfo.changeLogs[i]);
                    ltv.addView(view);
                }
            }   
            if (!StringUtils.isEmpty(versionInfo.more)) {
                tv = (TextView) upgradeNotifLayout.findViewById(R.id.More);
                // The "more" value is formatted into an HTML string resource; LinkMovementMethod
                // makes the resulting link clickable inside the dialog.
                String href = context.getString(R.string.more_link, versionInfo.more);
                tv.setText(Html.fromHtml(href));
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setVisibility(View.VISIBLE);
            }
            new AlertDialog.Builder(context)
            .setTitle(R.string.upgrade_notification_title)
            .setView(upgradeNotifLayout)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Accepting the dialog is the only path that starts a download.
                    startDownload(versionInfo.url);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create().show();   
        }
    }
    
    private void upgradeUnavailable() {
        // Automatic checks stay silent when no upgrade is found; only a manual check tells the
        // user.
        if (manual) {
            Toast.makeText(context.getApplicationContext(), R.string.no_upgrade, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * The APK goes into a MapData folder on external storage; when no storage directory is
     * returned, nothing is downloaded and isUpgrading stays false.
     */
    private void startDownload(String url) {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            Toast.makeText(context.getApplicationContext(), R.string.downloading_background, 1000).show();
            isUpgrading = true;
            dlTask = new DownloadApkTask(url, new File(sdcard, "MapData"));
            dlTask.execute();
        }
    }
    
    private void onPrepareDownloading() {
        // The no-clear and ongoing flags keep this notification until nm.cancel(201) removes it;
        // tapping it opens MainActivity with intent_from set to 1.
        notification = Notifications.create(R.drawable.status_bar_downloading, context.getString(R.string.ticker_downloading), Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("intent_from", 1);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.setLatestEventInfo(context,
                context.getString(R.string.upgrading_title),
                context.getString(R.string.status_preparing),
                pIntent);
        nm.notify(201, notification);
    }
    
    /**
     * Swaps in a custom layout with a progress text at 0 of length; DownloadApkTask later changes
     * this same contentView in place.
     */
    private void onDownloadingStart(int length) {
        RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.downloading_notification);
        rvs.setTextViewText(R.id.Title, context.getString(R.string.upgrading_title));
        rvs.setTextViewText(R.id.ProgressText, NumberUtils.getProgressText(0, length));
        notification.contentView = rvs;
        // Clearing defaults stops sound, vibration and lights from repeating on each re-notify of
        // id 201.
        notification.defaults = 0;
        nm.notify(201, notification);
    }
    
    /**
     * Uses id 202 so it is not removed by the cancel of 201 in onExecutionComplete; tapping it
     * opens the downloaded file as a package archive, which starts installation.
     */
    private void notifyDownloadingSuccess(File target) {
        Notification notification = Notifications.create(R.drawable.status_bar_done, context.getString(R.string.ticker_download_complete), Notification.FLAG_AUTO_CANCEL);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setDataAndType(Uri.fromFile(target), "application/vnd.android.package-archive");
        notification.setLatestEventInfo(context,
                context.getString(R.string.title_download_complete),
                context.getString(R.string.content_download_complete),
                PendingIntent.getActivity(context, 0, intent, 0));
        nm.notify(202, notification);   
    }
    
    private void notifyDownloadingFailed() {
        Notification notification = Notifications.create(R.drawable.status_bar_failed, context.getString(R.string.ticker_download_failed), Notification.FLAG_AUTO_CANCEL);
        Intent intent = new Intent();
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.setLatestEventInfo(context,
                context.getString(R.string.title_download_failed),
                context.getString(R.string.content_download_failed),
                pIntent);
        nm.notify(203, notification);  
    }
    
    /**
     * Called from both onExecutionComplete and onCancelled, so the flag is cleared whichever way
     * the task ends.
     */
    private void notifyDownloadingFinished() {
        
        isUpgrading = false;
    }
    
    /**
     * Fetches and parses the version file off the main thread; a progress dialog is shown only for
     * manual checks.
     */
    private class CheckUpgradeTask extends BetterAsyncTask<Void, Void, VersionInfo> {
        
        ProcessDialogCtrl ctrl;
        
        public CheckUpgradeTask() {
           // ctrl is created only when the check is manual, and every use of it is guarded by the
           // same flag.
           if (manual) {
               ctrl = new ProcessDialogCtrl(context);
           }
        }

        @Override
        protected void onPreExecute() {
            if (manual) {
                ctrl.showProgressing(this, R.string.checking_upgrade);
            }
        }

        @Override
        protected VersionInfo executeInBackground(Void... params) throws Throwable {
            String response = HttpUtils.httpGet(VERSION_INFO_URL);
            return new VersionInfo(response);
        }
        
        @Override
        protected void onExecutionComplete() {
            if (manual) {
                ctrl.hideProgressing(); 
            }
        }

        /**
         * A null result or a versionCode not above the installed one both count as "no upgrade".
         */
        @Override
        protected void onSuccess(VersionInfo result) {
            if (result != null) {
                if (result.versionCode > pkgInfo.versionCode) {
                    upgradeAvailable(result);
                }
                else {
                    upgradeUnavailable();
                }
            }
            else {
                upgradeUnavailable();
            }
        }

        /**
         * Network or JSON errors are ignored, even for a manual check.
         */
        @Override
        protected void onFailed(Throwable excpetion) {

        }
    }
    
    /**
     * Streams the APK at url into dir; notification 201 tracks progress, and success or failure
     * leaves its own notification.
     */
    private class DownloadApkTask extends BetterAsyncTask<Void, Integer, File> {

        private String url;

        private File target;
        
        /**
         * Volatile because stopDownload sets it from another thread while the read loop polls it.
         */
        private volatile boolean active = true;
        
        public DownloadApkTask(String url, File dir) {
            this.url = url;
            // The file name is the text after the last '/', so ".../a/app.apk" gives "app.apk";
            // with no slash, the index is -1 and the whole URL is used.
            int index = url.lastIndexOf('/');
            String name = url.substring(index + 1);
            target = new File(dir, name);
            dir.mkdirs();
        }

        @Override
        protected File executeInBackground(Void... params) throws Throwable {
            onPrepareDownloading();
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse resp = httpClient.execute(get);
            HttpEntity entity = resp.getEntity();
            // On a non-200 status the connection is closed and an exception is thrown before the
            // output file is opened, so onFailed posts the failure notification.
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                httpClient.getConnectionManager().shutdown();
                throw new IOException("Unexpected HTTP status " + resp.getStatusLine().getStatusCode());
            }
            FileOutputStream fos = new FileOutputStream(target, false);
            try {
                // getContentLength returns -1 when the size is unknown; the progress calculation
                // then stays at 0.
                int length = (int) entity.getContentLength();
                onDownloadingStart(length);
                InputStream in = entity.getContent();
                int done = 0;
                byte[] buff = new byte[4096];
                int len;
                long lastUpdate = System.currentTimeMillis();
                long curTime;
                while (active) {
                    len = in.read(buff);
                    if (len > 0) {
                        fos.write(buff, 0, len);
                        done += len;
                        // 100L makes the product a long, so it cannot overflow; for example, done
                        // 1500000 and length 3000000 give 50.
                        int progress = length > 0 ? (int) ((done * 100L) / length) : 0;
                        curTime = System.currentTimeMillis();
                        // Example: with reads arriving every 200 ms, the notification is refreshed
                        // about every sixth read.
                        if (curTime - lastUpdate > UPDATE_PROGRESS_INTERVAL) {
                            notification.contentView.setProgressBar(R.id.Progress, 100, progress, false);
                            notification.contentView.setTextViewText(R.id.ProgressText, NumberUtils.getProgressText(done, length));
                            notification.defaults = 0;
                            // Checked again so that a notification cancelled by stopDownload is
                            // not posted again partway through a pass.
                            if (active) {
                                Log.i("debug", "Notification update Process");
                                nm.notify(201, notification);
                            }
                            lastUpdate = curTime;
                        }
                    }
                    else {
                        // download complete
                        break;
                    }
                }
                // onSuccess uses the target field, so the null return does not matter.
                return null;
            } finally {
                // Runs on both normal and exceptional exits: the file is closed, the rest of the
                // response is drained and the connection manager is shut down.
                fos.close();
                entity.consumeContent();
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onExecutionComplete() {
            UpgradeCheck.this.notifyDownloadingFinished();
            // The ongoing progress notification is always removed; the result notifications use
            // other ids.
            nm.cancel(201);
        }

        @Override
        protected void onSuccess(File result) {
            notifyDownloadingSuccess(target);
        }

        @Override
        protected void onFailed(Throwable exception) {
            notifyDownloadingFailed();
        }

        @Override
        protected void onCancelled() {
            UpgradeCheck.this.notifyDownloadingFinished();
        }

    }
}
