/*
 * Checks the start-up offer of the phone edition on a small screen. Before each test the screen is
 * set to 640x400 dp, the stored edtion.checked value is removed and the EdtionCheck instance is
 * cleared, so each test starts without a remembered answer. After each test the 1280x800 size is
 * restored. offer asserts the dialog's message and that no map view exists yet. One test cancels
 * and expects the answer stored and the map started; the other accepts and expects the activity to
 * finish and an apk to be downloaded.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.evrovan.map.android.maps.pad.conf.BeanStore;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** On a screen under 7.3 inches the start offers the phone edition (EdtionCheck, FlushView). */
@RunWith(RobolectricTestRunner.class)
public class EdtionCheckTest {

	@Before
	public void smallScreen() {
		BeanStore.init(RuntimeEnvironment.getApplication());
		// Removes an answer stored by an earlier test so it cannot carry into this one.
		BeanStore.storeService.remove("edtion.checked");
		EdtionCheck.clearInstance();
		RuntimeEnvironment.setQualifiers("w640dp-h400dp-land-mdpi");
	}

	@After
	public void tabletScreen() {
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
	}

	private static AlertDialog offer(MainActivity a) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialog_edition_not_match_content), shadowOf(d).getMessage().toString());
		// The map view is still null while the offer is open, so the map is built only after an
		// answer.
		assertNull(a.mapLayout.getMapView());
		return d;
	}

	@Test
	public void cancelIsRememberedAndTheMapStarts() throws Exception {
		MainActivity a = StartMap.open().get();
		SettingAboutViewTest.press(offer(a), DialogInterface.BUTTON_NEGATIVE);
		// 3800 ms lets the start-up continue after the dialog closes, so the map view exists by
		// the checks below.
		StartMap.run(3800);
		assertEquals("1", BeanStore.storeService.getFirst("edtion.checked"));
		assertNotNull(a.mapLayout.getMapView());
	}

	@Test
	public void downloadFetchesThePhoneEditionAndCloses() throws Exception {
		MainActivity a = StartMap.open().get();
		SettingAboutViewTest.pressOnly(offer(a), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = UpgradeCheckTest.ongoing(nm);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The wait ends when notification 202 is posted; by then notification 201 must be gone.
		StartMap.until(() -> shadowOf(nm).getNotification(202) != null);
		assertNull(shadowOf(nm).getNotification(201));
		assertNotNull(shadowOf(nm).getNotification(202));
		long apk = 0;
		// The apk may be written to any directory under external storage, so the lengths are
		// summed over all of them; File.length gives 0 where the file does not exist.
		for (File dir : Environment.getExternalStorageDirectory().listFiles()) {
			apk += new File(dir, "maps-phone-last.apk").length();
		}
		assertTrue(apk > 0);
	}
}
