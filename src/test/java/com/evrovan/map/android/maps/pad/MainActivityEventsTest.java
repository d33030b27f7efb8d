/*
 * Checks how MainActivity responds to the back key and the quit dialog, to rotation, to incoming
 * intents, and what its client log sends. Client log entries are read from MiscStub.LOGS, where
 * each entry is a map from field name to value and is matched by its "event" field. Each test
 * opens the map through StartMap.open and checks the top page with SettingAboutViewTest.top.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.KeyEvent;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.MiscStub;

/** Back and quit, rotation, incoming intents and the client log of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityEventsTest {

	/**
	 * Dispatches a down and then an up, the pair a real back press delivers.
	 */
	private static void back(MainActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Collects the logged entries whose "event" equals the given name, reading the list while
	 * holding its lock; if nothing matches, it returns an empty list.
	 */
	private static List<Map<String, String>> logged(String event) {
		List<Map<String, String>> found = new ArrayList<>();
		synchronized (MiscStub.LOGS) {
			for (Map<String, String> e : MiscStub.LOGS) {
				if (event.equals(e.get("event"))) {
					found.add(e);
				}
			}
		}
		return found;
	}

	@Test
	public void backPopsPageThenQuitSavesMapState() throws Exception {
		ActivityController<MainActivity> c = StartMap.open();
		MainActivity a = c.get();
		// Pushes the settings page; the first back pops it and leaves the map layout on top.
		a.showSettingPage();
		assertTrue(SettingAboutViewTest.top(a) instanceof SettingAboutView);
		back(a);
		assertSame(a.mapLayout, SettingAboutViewTest.top(a));
		a.mapLayout.getMapView().zoomTo(12958000, 4826000, 13);
		StartMap.run(300);
		// A second back on the map shows the quit dialog, and its positive button finishes the
		// activity.
		back(a);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialog_quit_content), shadowOf(quit).getMessage().toString());
		SettingAboutViewTest.press(quit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		// After destroy, the saved state starts with "x,y,level,", here "12958000,4826000,13,",
		// matching the zoomTo above.
		assertTrue(BeanStore.storeService.getFirst(StoreKeys.MAP_LEAVE_STATE).startsWith("12958000,4826000,13,"));
		BeanStore.storeService.remove(StoreKeys.MAP_LEAVE_STATE);
	}

	@Test
	public void rotationIsLogged() throws Exception {
		ActivityController<MainActivity> c = StartMap.open();
		MainActivity a = c.get();
		// The log is cleared after opening, so only entries from the rotation are counted.
		MiscStub.LOGS.clear();
		try {
			// Switches to an 800x1280 portrait screen; the finally block restores the landscape
			// qualifiers, so later tests in the same run get landscape.
			RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port-mdpi");
			c.configurationChange();
			StartMap.until(() -> !logged("turnOrientation").isEmpty());
		} finally {
			RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
		}
		List<Map<String, String>> rotated = logged("turnOrientation");
		assertEquals(1, rotated.size());
		// The orientation field carries the Configuration constant written as a decimal string.
		assertEquals(String.valueOf(Configuration.ORIENTATION_PORTRAIT), rotated.get(0).get("orientation"));
		// The same instance after configurationChange shows the activity handled the change itself
		// and was not recreated.
		assertSame(a, c.get());
	}

	@Test
	public void clientLogReceivesSentEvents() throws Exception {
		// Cleared before opening, so the single "open" entry checked below comes from this launch.
		MiscStub.LOGS.clear();
		StartMap.open();
		StartMap.until(() -> !logged("open").isEmpty());
		List<Map<String, String>> open = logged("open");
		assertEquals(1, open.size());
		assertEquals("1", open.get(0).get("versioncode"));
		assertEquals("map-pad-1.0", open.get(0).get("product"));
		assertEquals("pad", open.get(0).get("apptype"));
	}

	@Test
	public void incomingIntentsAndDownloadPage() throws Exception {
		ActivityController<MainActivity> c = StartMap.open();
		MainActivity a = c.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The download entry sits in the title-more layout, which is made visible by hand before
		// its click.
		a.mapLayout.titleMoreLayout.setVisibility(android.view.View.VISIBLE);
		a.mapLayout.titleMoreLayout.findViewById(R.id.DownloadLayout).performClick();
		assertSame(a.cityPackDownloadPage, SettingAboutViewTest.top(a));
		back(a);
		assertSame(a.mapLayout, SettingAboutViewTest.top(a));

		// A new intent whose INTENT_FROM is the downloading notice brings the download page to the
		// top.
		c.newIntent(new Intent(a, MainActivity.class).putExtra(MainActivity.INTENT_FROM, MainActivity.INTENT_DOWNLOAD_CITYPACK_DOWNLOADING_NOTIFY));
		assertSame(a.cityPackDownloadPage, SettingAboutViewTest.top(a));
		back(a);

		// The INTENT_DOWNLOAD origin shows the stop-downloading dialog instead, and the test
		// confirms it.
		c.newIntent(new Intent(a, MainActivity.class).putExtra(MainActivity.INTENT_FROM, MainActivity.INTENT_DOWNLOAD));
		AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.stop_downloading), shadowOf(stop).getMessage().toString());
		SettingAboutViewTest.press(stop, DialogInterface.BUTTON_POSITIVE);

		// A view-city intent with geo extras and a level moves the map; the centre is cast to int
		// and compared exactly.
		c.newIntent(new Intent(MainActivity.ACTION_VIEW_CITY).putExtra(MainActivity.INTENT_FROM, MainActivity.INTENT_DOWNLOAD_CITYPACK_DOWNLOADED_NOTIFY)
				.putExtra("extra.geo.x", 12958000f).putExtra("extra.geo.y", 4826000f).putExtra(MainActivity.EXTRA_LEVEL, 14));
		StartMap.run(300);
		MapView mv = a.mapLayout.getMapView();
		assertEquals(12958000, (int) mv.getCenter().getX());
		assertEquals(4826000, (int) mv.getCenter().getY());
		assertEquals(14, mv.getLevel());
	}
}
