/*
 * Tests the app upgrade check in UpgradeCheck against the stub server, whose offered version code
 * comes from a system property that is set per test and cleared after each one. One test lets the
 * check run at start-up, accepts the offer and follows the download through its notifications. The
 * other calls check directly to test the interval, the version compare, and a download that fails
 * because the server is stopped. The last check time lives in the store, so lastCheckAgo and
 * lastCheck set and read it around each call.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.upgrade.UpgradeCheck;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** App upgrade (UpgradeCheck) against the stub's version file, which offers -Dstub.upgrade.versionCode. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

	@After
	public void noUpgradeOffered() {
		// System properties are shared by the whole JVM, so clearing this one keeps a version code
		// from reaching tests that run later in the same process.
		System.clearProperty("stub.upgrade.versionCode");
	}

	private static void lastCheckAgo(long millis) throws InterruptedException {
		// The older rows are removed before the new time is put, so getFirst in lastCheck reads
		// this value; the stored time is now minus the given age, in milliseconds.
		BeanStore.storeService.remove(StoreKeys.LAST_UPGRADE_TIME_KEY);
		BeanStore.storeService.put(StoreKeys.LAST_UPGRADE_TIME_KEY, String.valueOf(System.currentTimeMillis() - millis));
		Thread.sleep(5); // the store orders rows by the millisecond they were put in
	}

	private static long lastCheck() {
		// parseLong throws if no time is stored under the key.
		return Long.parseLong(BeanStore.storeService.getFirst(StoreKeys.LAST_UPGRADE_TIME_KEY));
	}

	/**
	 * Waits up to 60 s for the ongoing download notification (201). The main looper stays still,
	 * so the task's completion cannot cancel it before it is seen.
	 */
	static Notification ongoing(NotificationManager nm) throws InterruptedException {
		// 1200 tries of 50 ms make the 60 s; on time-out this returns null, and the caller's flags
		// check then fails with a NullPointerException.
		Notification ongoing = null;
		for (int i = 0; i < 1200 && ongoing == null; i++) {
			Thread.sleep(50);
			ongoing = shadowOf(nm).getNotification(201);
		}
		return ongoing;
	}

	@Test
	public void upgradeAtStartDownloadsWithNotifications() throws Exception {
		// Codes 0 and 1 give the no-upgrade toast in the other test, so code 2 counts as newer and
		// an offer is expected.
		System.setProperty("stub.upgrade.versionCode", "2");
		BeanStore.init(RuntimeEnvironment.getApplication());
		// With the last check one minute older than the two-week interval, the check at start-up
		// is due.
		Settings.getInstance().setUpgradeInterval(Settings.TIME_TWO_WEEK);
		lastCheckAgo(Settings.TIME_TWO_WEEK + 60000);
		// Drops the cached UpgradeCheck, so the activity gets a new one after the interval and
		// time above are stored.
		UpgradeCheck.clearInstance();
		ActivityController<MainActivity> c = StartMap.open();
		MainActivity a = c.get();
		// The offer comes back from the network, so the looper runs until a dialog exists.
		StartMap.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.upgrade_notification_title), shadowOf(d).getTitle().toString());
		assertEquals("发现新版本：1.1", ((TextView) d.findViewById(R.id.Title)).getText().toString());
		// The pattern lets the time part vary and requires digits followed by B for the size.
		assertTrue(((TextView) d.findViewById(R.id.UpdateTime)).getText().toString().matches("更新时间：.*，大小：\\d+B"));
		// The change log must be laid out as two child views.
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.ChangeLog)).getChildCount());
		// pressOnly rather than press, so that the download's completion has not yet reached the
		// looper when the toast and the ongoing notification are checked.
		SettingAboutViewTest.pressOnly(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.downloading_background)));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = ongoing(nm);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// tapping the ongoing notification asks to stop; the user keeps the download
		Intent tap = shadowOf(ongoing.contentIntent).getSavedIntent();
		// Delivering the notification's saved intent to the running activity stands for a tap on
		// it, and the activity answers with the stop dialog.
		c.newIntent(tap);
		AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.stop_downloading), shadowOf(stop).getMessage().toString());
		// After the negative button the download goes on: 202 must appear, 201 must be gone, and
		// the file named for version 2 must hold bytes.
		SettingAboutViewTest.press(stop, DialogInterface.BUTTON_NEGATIVE);
		StartMap.until(() -> shadowOf(nm).getNotification(202) != null);
		assertNull(shadowOf(nm).getNotification(201));
		assertNotNull(shadowOf(nm).getNotification(202));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MapData/maps-pad-2.apk").length() > 0);
	}

	@Test
	public void intervalVersionCompareAndFailedDownload() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		BeanStore.init(app);
		StubServer.start();
		UpgradeCheck.clearInstance();
		UpgradeCheck check = UpgradeCheck.getInstance(app);
		Settings s = Settings.getInstance();
		s.setUpgradeInterval(Settings.TIME_TWO_WEEK);
		// One minute short of two weeks, the check is not due, so check(false) leaves the stored
		// time as it was.
		lastCheckAgo(Settings.TIME_TWO_WEEK - 60000);
		long before = lastCheck();
		check.check(false);
		assertEquals(before, lastCheck());
		// One minute past two weeks, the check is due, so the stored time becomes now, within 5 s.
		lastCheckAgo(Settings.TIME_TWO_WEEK + 60000);
		check.check(false);
		assertTrue(lastCheck() > System.currentTimeMillis() - 5000);
		// With the never interval, even a last check twelve months old triggers nothing.
		s.setUpgradeInterval(Settings.TIME_NEVER);
		lastCheckAgo(Settings.TIME_ONE_MONTH * 12);
		before = lastCheck();
		check.check(false);
		assertEquals(before, lastCheck());
		s.setUpgradeInterval(Settings.TIME_TWO_WEEK);
		// Gives the due check started above 1.5 s of real time to finish before the checks by hand
		// begin.
		StartMap.run(1500);

		// by hand: an older or the same version gives the toast, a newer one the dialog
		for (String code : new String[] { "0", "1" }) {
			System.setProperty("stub.upgrade.versionCode", code);
			// Resetting the toasts each round means the wait sees only this round's toast, not the
			// one from code 0.
			ShadowToast.reset();
			check.check(true);
			StartMap.until(() -> ShadowToast.showedToast(app.getString(R.string.no_upgrade)));
			assertTrue(ShadowToast.showedToast(app.getString(R.string.no_upgrade)));
		}
		System.setProperty("stub.upgrade.versionCode", "3");
		// The dialog shown before this check is kept, so the wait below can tell the new offer
		// apart from it.
		Dialog shown = ShadowAlertDialog.getLatestDialog();
		check.check(true);
		// the check's progress dialog comes first, then the offer
		StartMap.until(() -> ShadowAlertDialog.getLatestAlertDialog() != shown && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Title) != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != shown && d.isShowing());
		assertEquals("发现新版本：1.2", ((TextView) d.findViewById(R.id.Title)).getText().toString());

		// the server goes down before the download: the failed notification, not the completed one
		StubServer.stop();
		// The finally block starts the server again even when the press or the wait throws, so
		// tests that run later still have it.
		try {
			SettingAboutViewTest.press(d, DialogInterface.BUTTON_POSITIVE);
			// isUpgrading turns false once the download has ended, which here means it has failed.
			StartMap.until(() -> !check.isUpgrading);
		} finally {
			StubServer.start();
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A failed download must leave 203, must not leave 202, and the check must no longer count
		// as upgrading.
		assertNotNull(shadowOf(nm).getNotification(203));
		assertNull(shadowOf(nm).getNotification(202));
		assertFalse(check.isUpgrading);
	}
}
