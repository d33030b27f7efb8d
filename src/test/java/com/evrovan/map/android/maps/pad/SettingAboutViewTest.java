/*
 * Drives the more panel and the settings page as a user would, under Robolectric. Each test opens
 * the map through StartMap, taps the more button and a row of the more panel, then presses rows,
 * checkboxes and dialog buttons. It checks the screen, the toasts, the store, and what a rebuilt
 * Settings reads back. The static helpers reach private fields by reflection and run the main
 * looper, so that listeners and answers from other threads land before the asserts.
 * UpgradeCheckTest reuses press and pressOnly for its own dialogs.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.pad.bus.BusQueryState;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.drive.DriveQueryState;
import com.evrovan.map.mobile.utils.android.view.StackFrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The more panel and the settings page (SettingAboutView), as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutViewTest {

	/**
	 * Unlike Screen.field, this looks only in the object's runtime class and not in its
	 * superclasses, so the field must be declared there or NoSuchFieldException is thrown.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Stands for a process restart: the cached settings are gone and are read from the store again. */
	static Settings restartSettings() throws Exception {
		// Setting the static instance field to null makes the next getInstance build a new
		// Settings, so the asserts that follow check what was stored, not what was still cached.
		Field f = Settings.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return Settings.getInstance();
	}

	/** Opens the map, taps 更多 and then the row with the given id; returns the activity. */
	static MainActivity openFromMore(int row) throws Exception {
		// open() starts the stub server and runs the looper for 6 s of real time, so the start-up
		// timers have run before the title bar is used.
		MainActivity a = StartMap.open().get();
		// The more button is reached by two reflective reads: titleBar must be declared on
		// mapLayout's own class, and otherBtn on the title bar's own class.
		View more = (View) field(field(a.mapLayout, "titleBar"), "otherBtn");
		more.performClick();
		// performClick runs a listener whether or not the view is shown, so this assert is the
		// only check that the tap really opened the panel.
		assertEquals(View.VISIBLE, a.mapLayout.titleMoreLayout.getVisibility());
		a.mapLayout.titleMoreLayout.findViewById(row).performClick();
		// Gives work posted by the row's tap 300 ms of looper time before the caller looks at the
		// screen.
		StartMap.run(300);
		return a;
	}

	/** Taps a dialog button; AlertDialog runs its listener through the main looper. */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// idle runs every task already due on the main looper, so whatever the button's listener
		// posts without a delay has run when press returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps a dialog button and runs the main looper only until the dialog is gone, so a task its
	 * listener started has not yet reported back on the looper.
	 */
	static void pressOnly(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// runOneTask takes one queued task at a time, and the loop stops as soon as isShowing
		// turns false, leaving any later tasks on the queue.
		while (d.isShowing()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static View top(MainActivity a) throws Exception {
		// Reads the activity's private screen stack; the tests take the view that peek returns as
		// the page in front.
		return ((StackFrameLayout) field(a, "stackFramLayout")).peek();
	}

	@Test
	public void settingsKeptAcrossRestartAboutAndBack() throws Exception {
		// The store is set up and location is allowed before the activity opens, so the later tap
		// on the location row turns location off.
		BeanStore.init(RuntimeEnvironment.getApplication());
		restartSettings().setAllowGetLocation(true);
		MainActivity a = openFromMore(R.id.SettingLayout);
		assertTrue(top(a) instanceof SettingAboutView);
		// The starting states of both boxes are recorded rather than assumed, so the asserts hold
		// whichever way the boxes start.
		CheckBox wifi = (CheckBox) a.findViewById(R.id.WifiCbx), gps = (CheckBox) a.findViewById(R.id.GpsCbx);
		boolean wifiWas = wifi.isChecked(), gpsWas = gps.isChecked();
		// Wifi is toggled through its row and GPS through the box itself, so both ways of changing
		// a setting are covered; the location row turning location off must leave LocationGain
		// stopped.
		a.findViewById(R.id.WifiLayout).performClick();
		gps.performClick();
		a.findViewById(R.id.LocationLayout).performClick();
		assertFalse(LocationGain.getInstance(a.getApplicationContext()).isRunning);
		// After a rebuild, each setting must read as toggled: wifi and GPS the opposite of their
		// start, and location off.
		Settings s = restartSettings();
		assertEquals(!wifiWas, s.isWifiNotificationEnable());
		assertEquals(!gpsWas, s.isGpsNotificationEnable());
		assertFalse(s.allowGetLocation());
		((CheckBox) a.findViewById(R.id.LocationCbx)).performClick();
		// With location ticked again just above, wifi and GPS are toggled back, so every setting
		// returns to its start and LocationGain must be running again.
		a.findViewById(R.id.WifiLayout).performClick();
		gps.performClick();
		assertTrue(LocationGain.getInstance(a.getApplicationContext()).isRunning);
		s = restartSettings();
		assertTrue(s.allowGetLocation());
		assertEquals(wifiWas, s.isWifiNotificationEnable());
		assertEquals(gpsWas, s.isGpsNotificationEnable());

		// The about page hides the settings scroll view as INVISIBLE, not GONE; the back button
		// then pops the whole page, leaving the map layout on top of the stack.
		a.findViewById(R.id.AboutBtnLayout).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.AboutLayout).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.SettingScrollView).getVisibility());
		a.findViewById(R.id.TitleBackBtn).performClick();
		assertSame(a.mapLayout, top(a));
	}

	@Test
	public void updateIntervalsAndTheirChecks() throws Exception {
		System.setProperty("stub.upgrade.versionCode", "1");
		MainActivity a = openFromMore(R.id.SettingLayout);
		a.findViewById(R.id.UpdateApkLayout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测程序更新", shadowOf(d).getTitle().toString());
		// Picking an interval must close the dialog at once and put the choice into the row's
		// text.
		d.findViewById(R.id.IntervalOneMonthLayout).performClick();
		assertFalse(d.isShowing());
		assertEquals("每个月自动检测", ((TextView) a.findViewById(R.id.UpdateApkTxt)).getText().toString());
		a.findViewById(R.id.UpdateDataLayout).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测下载地图更新", shadowOf(d).getTitle().toString());
		// For map data, the never choice is pressed on its radio button rather than on a row
		// layout.
		d.findViewById(R.id.IntervalNeverRdo).performClick();
		assertEquals("不自动检测", ((TextView) a.findViewById(R.id.UpdateDataTxt)).getText().toString());
		// A rebuilt Settings must hold both picks: one month for the app and never for map data.
		Settings s = restartSettings();
		assertEquals(Settings.TIME_ONE_MONTH, s.getUpgradeInterval());
		assertEquals(Settings.TIME_NEVER, s.getMapDateUpdateInterval());

		// 立即检测 for the app: the stub offers no newer version
		a.findViewById(R.id.UpdateApkLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.IntervalNowLayout).performClick();
		// until gives up after 60 s without failing, so the assert repeats the check to make a
		// missing toast fail the test.
		StartMap.until(() -> ShadowToast.showedToast(a.getString(R.string.no_upgrade)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_upgrade)));
		// 立即检测 for map data: no pack has a newer version
		a.findViewById(R.id.UpdateDataLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.IntervalNowLayout).performClick();
		StartMap.until(() -> ShadowToast.showedToast(a.getString(R.string.no_upgrade_citypacks)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_upgrade_citypacks)));
		// Both intervals are set again through s, the instance rebuilt above, so the never value
		// picked for map data does not stay in place after this test.
		s.setUpgradeInterval(Settings.TIME_TWO_WEEK);
		s.setMapDateUpdateInterval(Settings.TIME_ONE_MONTH);
	}

	@Test
	public void clearHistoryAfterConfirm() throws Exception {
		MainActivity a = openFromMore(R.id.SettingLayout);
		// Puts in one history keyword and non-default tactics for bus (3) and drive (2), so each
		// of the three stores has something for the clearing to undo.
		BeanStore.mapQuery.storeKeyword("天安门");
		BusQueryState bus = BusQueryState.instance(BeanStore.storeService);
		bus.setTactic(3);
		bus.persist(BeanStore.storeService);
		DriveQueryState drive = DriveQueryState.instance(BeanStore.storeService);
		drive.setTactic(2);
		drive.persist(BeanStore.storeService);
		a.findViewById(R.id.ClearHistoryLayout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要清除历史记录？", shadowOf(d).getMessage().toString());
		// Because press idles the looper, the positive listener's toast and clearing have run
		// before the asserts.
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("历史记录已清除"));
		// The keyword history must come back empty for this query.
		assertTrue(BeanStore.mapQuery.getHistoryKeywords("", 20).isEmpty());
		// A freshly constructed state carries the default tactic, so equal tactics show that both
		// saved query states were reset.
		assertEquals(new BusQueryState().getTactic(), BusQueryState.instance(BeanStore.storeService).getTactic());
		assertEquals(new DriveQueryState().getTactic(), DriveQueryState.instance(BeanStore.storeService).getTactic());
	}
}
