/*
 * Decides whether the screen is large enough and downloads a phone edition package.
 * suitePadEdition measures the display diagonal in inches against MIN_SUITE_SIZE. startDownload
 * runs DownloadApkTask, which shows a preparing notification with id 201 and switches it to a
 * progress layout once the response arrives. The task then writes the body into a folder on
 * external storage, refreshing the progress at most about once per second. On completion id 201 is
 * cancelled; onSuccess posts 202, which opens the file for install, and onFailed posts 203.
 * isUpgrading is true from startDownload until completion or cancellation.
 */
package com.evrovan.map.android.maps.pad;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import com.evrovan.map.android.maps.pad.utils.BetterAsyncTask;
import com.evrovan.map.android.maps.pad.utils.NumberUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EdtionCheck {
	public static final String PHONE_EDITION_URL = "http://downloads.example/maps/maps-phone-last.apk";
	public static final float MIN_SUITE_SIZE = 7.3f;
	
	private static EdtionCheck instance = null;
	private final int UPDATE_PROGRESS_INTERVAL = 1000;
	private Notification notification;
	private NotificationManager nm;
	private Context context;
	private DownloadApkTask dlTask = null;
	public boolean isUpgrading = false;
	
	/**
	 * Lazily creates one shared instance. The context from the first call is kept until
	 * clearInstance, and later calls ignore their argument.
	 */
	public static synchronized EdtionCheck getInstance(Context context) {
		if (instance == null) {
			instance = new EdtionCheck(context);
		}
		return instance;
	}
	
	public static void clearInstance() {
		instance = null;
	}

	public EdtionCheck(Context context) {
		this.context = context;
		nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public boolean suitePadEdition(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int w, mw;
		// Orders the sides so w is the short edge and mw the long one, in either orientation.
		if (metric.widthPixels < metric.heightPixels) {
			w = metric.widthPixels;
			mw = metric.heightPixels;
		} else {
			w = metric.heightPixels;
			mw = metric.widthPixels;
		}
		// Diagonal in inches, pairing the short edge with xdpi and the long edge with ydpi. For
		// example, 800 by 1280 pixels at 160 dpi gives sqrt(5^2 + 8^2), about 9.43, which passes
		// the 7.3 threshold.
		double padSize = Math.sqrt(Math.pow(w / metric.xdpi, 2) + Math.pow(mw / metric.ydpi, 2));
		if (padSize < MIN_SUITE_SIZE) {
			return false;
		} else {
			return true;
		}
	}
	
	public void startDownload() {
		File sdcard = Environment.getExternalStorageDirectory();
		// With no external storage directory nothing starts and isUpgrading is left unchanged.
		if (sdcard != null) {
			isUpgrading = true;
			dlTask = new DownloadApkTask(PHONE_EDITION_URL, new File(sdcard, "SogouMap"));
			dlTask.execute(new Void[0]);
		}
	}
	
	private void onPrepareDownloading() {
		notification = Notifications.create(R.drawable.status_bar_downloading,
				context.getString(R.string.ticker_phone_downloading), Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		notification.setLatestEventInfo(context, context.getString(R.string.upgrading_title),
				context.getString(R.string.status_preparing), contentIntent);
		nm.notify(201, notification);
	}
	
	private void onDownloadingStart(int contentLength) {
		RemoteViews contentView;
		contentView = new RemoteViews(context.getPackageName(), 
				R.layout.downloading_notification);
		contentView.setTextViewText(R.id.Title, context.getString(R.string.upgrading_phone_title));
		contentView.setTextViewText(R.id.ProgressText, NumberUtils.getProgressText(0, contentLength));
		// Replaces the standard layout with a custom one holding a title, a progress bar and text.
		// The download loop later updates this same contentView, so this must run before the first
		// progress refresh.
		notification.contentView = contentView;
		notification.defaults = 0;
		nm.notify(201, notification);
	}
	
	private class DownloadApkTask extends BetterAsyncTask<Void, Integer, File> {
		private File target;
		private String url;
		private volatile boolean active = true;
		public DownloadApkTask(String url, File destDir) {
			this.url = url;
			// The saved file keeps the URL's last path segment, so a URL ending in "/x.apk" is
			// written to destDir/x.apk. destDir is created here if it is absent.
			int ind = url.lastIndexOf('/');
			String filename = url.substring(ind + 1);
			target = new File(destDir, filename);
			destDir.mkdirs();
		}

		@Override
		protected File executeInBackground(Void... params) throws Throwable {
			// Creates the notification that onDownloadingStart later modifies, so it must run
			// first.
			onPrepareDownloading();
			DefaultHttpClient client = new DefaultHttpClient();
			try {
			HttpGet get = new HttpGet(url);
			HttpResponse resp = client.execute(get);
			HttpEntity entity = resp.getEntity();
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("Unexpected HTTP status " + resp.getStatusLine().getStatusCode());
			}
			FileOutputStream fos = new FileOutputStream(target, false);
			try {
				// getContentLength returns -1 when the length is unknown, and the percent below
				// then stays 0.
				int contentLength = (int) entity.getContentLength();
				onDownloadingStart(contentLength);
				InputStream input = entity.getContent();
				int total = 0;
				byte buff[] = new byte[4096];
				long lastUpdate = System.currentTimeMillis();
				while (active) {
					int len = input.read(buff);
					if (len <= 0) {
						break;
					} else {
						fos.write(buff, 0, len);
						total += len;
						// The multiplication is done in long so that large files don't overflow
						// int; 30,000,000 bytes times 100 is 3,000,000,000, above the int maximum.
						// For example, 1,500,000 of 6,000,000 bytes gives 25.
						int percent = contentLength > 0 ? (int) ((long) total * 100 / contentLength) : 0;
						long now = System.currentTimeMillis();
						// refresh the notification at most once per interval
						if (now - lastUpdate > UPDATE_PROGRESS_INTERVAL) {
							notification.contentView.setProgressBar(R.id.Progress, 100,
									percent, false);
							notification.contentView.setTextViewText(R.id.ProgressText, NumberUtils.getProgressText(total, contentLength));
							notification.defaults = 0;
							if (active) {
								Log.i("debug","Notification update Process");
								nm.notify(201, notification);
							}
		    	    		lastUpdate = System.currentTimeMillis();
						}
					}
				}
			} finally {
				// The file is closed and the entity drained even when a read or write throws. The
				// outer finally then shuts down the connection manager either way.
				fos.close();
				entity.consumeContent();
			}
			} finally {
				client.getConnectionManager().shutdown();
			}
			// The returned value is null; onSuccess reads the target field instead.
			return null;
		}
		
		@Override
		protected void onExecutionComplete() {
			notifyDownloadingFinished();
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
			notifyDownloadingFinished();
		}
	}
	
	/**
	 * Auto-cancelling notification whose tap views the downloaded file with the package-archive
	 * MIME type, so the system offers to install it.
	 */
	private void notifyDownloadingSuccess(File target) {
		Notification n = Notifications.create(R.drawable.status_bar_done, context.getString(R.string.ticker_download_phone_complete), Notification.FLAG_AUTO_CANCEL);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setDataAndType(Uri.fromFile(target), "application/vnd.android.package-archive");
		n.setLatestEventInfo(context, context.getString(R.string.title_download_phone_complete),
				context.getString(R.string.content_download_phone_complete), PendingIntent.getActivity(context, 0, intent, 0));
		nm.notify(202, n);
	}
	
	private void notifyDownloadingFailed() {
		Notification n = Notifications.create(R.drawable.status_bar_failed, 
				context.getString(R.string.ticker_download_phone_failed), Notification.FLAG_AUTO_CANCEL);
		PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		n.setLatestEventInfo(context, context.getString(R.string.title_download_phone_failed), context.getString(R.string.content_download_phone_failed), intent);
		nm.notify(203, n);
	}
	
	private void notifyDownloadingFinished() {
		isUpgrading = false;
	}
}
