/*
 * Drives the map screen under Robolectric to check locating. Location fixes are fed in through the
 * shadow LocationManager, and the main looper is advanced with StartMap.run, StartMap.until or
 * MapScreenTest.frames. Assertions then read the MapView's marker, centre, level, pop-up and wake
 * lock. All tests but locationOffAtStartThenGpsOffThenLocated start through open, which fills the
 * c, a and mv fields. The @After close tears down that activity and any location service a test
 * bound itself. Reflective field reads, synthetic touches and pop-up text collection come from
 * MapScreenTest.
 */
package com.evrovan.map.android.maps.pad;

import static com.evrovan.map.android.maps.pad.MapScreenTest.field;
import static com.evrovan.map.android.maps.pad.MapScreenTest.texts;
import static com.evrovan.map.android.maps.pad.MapScreenTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.utils.android.utils.LocationUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import pep.com.location.PepLocationManager;
import stubserver.StubServer;

/** Location jobs from the map screen: locate me by GPS and by network, follow mode, compass, dialogs, screen off/on, pop-ups. */
@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {

	/**
	 * Controller of the activity the running test built; close uses a non-null value as the sign
	 * that there is an activity to pause, stop and destroy.
	 */
	ActivityController<MainActivity> c;
	MainActivity a;
	MapView mv;
	/**
	 * Set only by the network test, which builds and binds the location service itself; close
	 * destroys it when present.
	 */
	ServiceController<PepLocationManager> service;

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	void open(boolean gps) throws Exception {
		// The GPS provider state is set before the activity is built, so the app already sees it
		// enabled or disabled when it starts.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		// starts at the default centre and level, whatever an earlier test left saved, and with
		// its own LocationGain: one an earlier test left listens to that test's LocationManager
		BeanStore.init(RuntimeEnvironment.getApplication());
		BeanStore.storeService.remove(StoreKeys.MAP_LEAVE_STATE);
		LocationGain.clearInstance();
		c = StartMap.open();
		a = c.get();
		mv = a.mapLayout.getMapView();
	}

	@After
	public void close() {
		if (c != null) {
			// The location switch is put back to on here because
			// locationOffAtStartThenGpsOffThenLocated turns it off, and Settings.getInstance() is
			// reached outside the destroyed activity.
			Settings.getInstance().setAllowGetLocation(true);
			c.pause().stop().destroy();
			// Clears the centre and level saved on destroy, so the next test opens at the default
			// place.
			BeanStore.storeService.remove(StoreKeys.MAP_LEAVE_STATE);
		}
		if (service != null) {
			service.destroy();
		}
	}

	static Location fix(double lon, double lat, float accuracy) {
		// Every fix comes from the GPS provider and is stamped with the current wall-clock and
		// elapsed-realtime times, so a fix made later in a test carries later times.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void gpsFixShowsMarkerFollowsAndTurnsWithTheCompass() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is added before open, so it already exists when the activity
		// starts and can receive the compass events sent below.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		open(true);
		// A fix is delivered before the locate button is pressed, so a known position already
		// exists when the click arrives.
		shadowOf(locationManager()).simulateLocation(fix(116.3975, 39.9087, 30));
		StartMap.run(100);
		a.mapLayout.getToolLayout().locationBtn.performClick();
		StartMap.run(1000);
		// convertLocationToCoor turns longitude and latitude into the map's projected x and y; the
		// marker must match within 1 unit, while the centre gets 50 units because the camera
		// animates.
		Point p = LocationUtils.convertLocationToCoor(116.3975, 39.9087);
		assertEquals(p.getX(), mv.getLocation().getX(), 1);
		assertEquals(p.getY(), mv.getLocation().getY(), 1);
		assertEquals(30f, (Float) field(mv.getGpsView(), "accuracy"), 0.01);
		assertEquals("located from level 10: zoom capped at 14", 14, mv.getLevel());
		assertEquals(p.getX(), mv.getCenter().getX(), 50);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue("follow mode holds the wake lock", lock != null && lock.isHeld());

		// Sends an azimuth of 90 degrees; with the landscape display's 90 degrees added, the
		// marker's rotation field reads 180.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {90, 0, 0}).build());
		StartMap.run(100);
		assertEquals("heading plus the landscape display's 90 degrees", 180f, (Float) field(mv.getGpsView(), "rotation"), 0.01);

		// Three seconds pass before the second fix, which lies 0.01 degrees east and 0.004 degrees
		// north of the first.
		StartMap.run(3000);
		shadowOf(locationManager()).simulateLocation(fix(116.4075, 39.9127, 30));
		// frames draws the window as it advances time, so the animated pan to the new fix can run
		// to its end.
		MapScreenTest.frames(a, 1500);
		Point q = LocationUtils.convertLocationToCoor(116.4075, 39.9127);
		assertEquals("follow mode pans to the new fix", q.getX(), mv.getCenter().getX(), 50);
		assertEquals(q.getY(), mv.getCenter().getY(), 50);

		// Drags 200 px to the left, in two moves, and then releases.
		touch(mv, MotionEvent.ACTION_DOWN, 20, 600, 400);
		touch(mv, MotionEvent.ACTION_MOVE, 20, 500, 400);
		touch(mv, MotionEvent.ACTION_MOVE, 200, 400, 400);
		touch(mv, MotionEvent.ACTION_UP, 200, 400, 400);
		assertFalse("panning by hand leaves follow mode", lock.isHeld());

		// Tapping the marker opens its pop-up, whose text must carry the 30 m accuracy given in
		// the fix.
		mv.getGpsView().gpsPoint.performClick();
		StartMap.run(300);
		String pop = texts(mv.getPop());
		assertTrue(pop, pop.contains("精确到30米"));
		// the white text stands on a dark bubble: a pixel in the top padding of the texts
		View bubble = mv.getPop(), content = (View) Screen.find(bubble, TextView.class).get(0).getParent();
		// The sample point starts in content's own space at half its width and 3 px from its top;
		// the loop then adds each ancestor's left and top up to the bubble. For example, content
		// at left 10 inside a parent at left 5 gives x = width/2 + 15.
		int x = content.getWidth() / 2, y = 3;
		for (View v = content; v != bubble; v = (View) v.getParent()) {
			x += v.getLeft();
			y += v.getTop();
		}
		// The bubble is drawn into its own ARGB bitmap; a luminance below 0.5 at the sample pixel
		// shows the background there is dark.
		Bitmap pic = Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888);
		bubble.draw(new Canvas(pic));
		assertTrue(Color.luminance(pic.getPixel(x, y)) < 0.5f);
	}

	@Test
	public void aFreshFixFarAwayEndsTheFlyToTheCachedOne() throws Exception {
		open(true);
		shadowOf(locationManager()).simulateLocation(fix(116.3975, 39.9087, 30));
		StartMap.run(100);
		Button locate = a.mapLayout.getToolLayout().locationBtn;
		locate.performClick();
		StartMap.run(3000);
		// Moves the map 200 px east of the cached fix, so the next locate click has to fly back to
		// it.
		mv.moveBy(200 * mv.getPixelGeoWidth(), 0);
		// locate flies back to the cached fix; within the fly a fix from another city arrives
		locate.performClick();
		// The new fix is delivered right after the click, while the fly to the cached fix is still
		// running.
		shadowOf(locationManager()).simulateLocation(fix(117.21, 39.136, 30));
		Point far = LocationUtils.convertLocationToCoor(117.21, 39.136);
		// Waits until the marker is within 50 units of the far fix, then draws a second of frames
		// so the camera settles; the centre must end on the new fix, not the cached one.
		StartMap.until(() -> mv.getLocation() != null && Math.abs(mv.getLocation().getX() - far.getX()) < 50);
		MapScreenTest.frames(a, 1000);
		assertEquals(far.getX(), mv.getCenter().getX(), 50);
		assertEquals(far.getY(), mv.getCenter().getY(), 50);
	}

	@Test
	public void locateZoomFitsTheAccuracyAndNeverPassesTheLevel() throws Exception {
		open(true);
		LocationCtrl ctrl = a.mapLayout.locationCtrl;
		mv.zoomTo(12957310, 4824513, (byte) 17);
		// An accuracy of 2000 at level 17 forces a zoom out to between 11 and 16, so that the
		// square 12957310±2000 by 4824513±2000 lies inside the bound checked next.
		ctrl.showLocation(new LocationInfo(new Point(12957310, 4824513), 2000, System.currentTimeMillis()), LocationCtrl.LOCATION_SHOW_DOZOOM);
		Bound b = mv.getBound();
		assertTrue("level " + mv.getLevel(), mv.getLevel() < 17 && mv.getLevel() > 10);
		assertTrue("the accuracy square fits", b.getMinX() <= 12955310 && b.getMaxX() >= 12959310 && b.getMinY() <= 4822513 && b.getMaxY() >= 4826513);
		mv.zoomTo(12957310, 4824513, (byte) 16);
		// With an accuracy of 5 at level 16, the level stays at 16.
		ctrl.showLocation(new LocationInfo(new Point(12957310, 4824513), 5, System.currentTimeMillis()), LocationCtrl.LOCATION_SHOW_DOZOOM);
		assertEquals("above 13 never zooms in past the current level", 16, mv.getLevel());
		mv.zoomTo(12957310, 4824513, (byte) 5);
		// From level 5 with the same accuracy, the zoom goes in only to 14, the same cap seen in
		// the GPS test.
		ctrl.showLocation(new LocationInfo(new Point(12957310, 4824513), 5, System.currentTimeMillis()), LocationCtrl.LOCATION_SHOW_DOZOOM);
		assertEquals(14, mv.getLevel());
	}

	@Test
	public void withoutGpsFixTheNetworkFixLocates() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Operator codes and a GSM cell (LAC 4101, CID 20011) are given to the shadow
		// TelephonyManager before open, so the network location has a cell to report from the
		// start.
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setReadPhoneStatePermission(true);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4101, 20011);
		shadowOf(tm).setCellLocation(cell);
		open(true);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("the app starts the location service", started);
		// Robolectric does not run a started service by itself; the test takes the captured
		// intent, then creates and binds the service so its network fixes reach the app.
		service = Robolectric.buildService(PepLocationManager.class, started).create().bind();
		a.mapLayout.getToolLayout().locationBtn.performClick();
		StartMap.until(() -> mv.getLocation() != null);
		assertNotNull("network fix shown", mv.getLocation());
		// The network result must land on the projected point 12957310, 4824513, with an accuracy
		// of 300.
		assertEquals(12957310, mv.getLocation().getX(), 1);
		assertEquals(4824513, mv.getLocation().getY(), 1);
		assertEquals(300f, (Float) field(mv.getGpsView(), "accuracy"), 0.01);
	}

	@Test
	public void locationOffAtStartThenGpsOffThenLocated() throws Exception {
		// This test builds the activity itself rather than through open, so it starts the stub
		// server, turns GPS off and disallows location before setup.
		StubServer.start();
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		BeanStore.init(RuntimeEnvironment.getApplication());
		Settings.getInstance().setAllowGetLocation(false);
		c = Robolectric.buildActivity(MainActivity.class).setup();
		// Six seconds of looper time let the startup work finish before the first click.
		StartMap.run(6000);
		a = c.get();
		mv = a.mapLayout.getMapView();
		Button button = a.mapLayout.getToolLayout().locationBtn;
		button.performClick();
		// With location disallowed, the click only shows the tip toast to turn location on.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.location_open_set_tip)));

		Settings.getInstance().setAllowGetLocation(true);
		// The controller is told location is allowed; GPS is still off, so the next click brings
		// up the dialog that sends the user to the GPS settings.
		a.mapLayout.locationCtrl.allowLocation(true);
		button.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d.isShowing());
		assertEquals(a.getString(R.string.dialog_gps_set_tip), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartMap.run(100);
		// The dialog's positive button must start the system location source settings screen.
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		// GPS is switched on and the button is pressed again; the fix delivered after that click
		// must reach the map.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		button.performClick();
		shadowOf(locationManager()).simulateLocation(fix(116.3975, 39.9087, 30));
		StartMap.until(() -> mv.getLocation() != null);
		assertNotNull("the fix found by the click's retry reaches the map, though no gain was started with it", mv.getLocation());
	}

	@Test
	public void screenOffClearsTheMarkerAndScreenOnRestartsLocation() throws Exception {
		open(true);
		shadowOf(locationManager()).simulateLocation(fix(116.3975, 39.9087, 30));
		StartMap.run(100);
		a.mapLayout.getToolLayout().locationBtn.performClick();
		StartMap.run(500);
		assertNotNull(mv.getLocation());
		// Holds the gain instance across the broadcasts, so its isRunning flag can be read after
		// screen off and after screen on.
		LocationGain gain = LocationGain.getInstance(a.getApplicationContext());
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		StartMap.run(100);
		// Screen off clears the marker from the map and stops the gain.
		assertNull(mv.getLocation());
		assertFalse(gain.isRunning);
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		StartMap.run(100);
		assertTrue(gain.isRunning);
		StartMap.run(3000);
		// After screen on and three seconds, a fix 0.01 degrees east of the first must show a
		// marker again.
		shadowOf(locationManager()).simulateLocation(fix(116.4075, 39.9087, 30));
		StartMap.until(() -> mv.getLocation() != null);
		assertNotNull("fixes reach the map again", mv.getLocation());
	}

	@Test
	public void longPressMarksThePlaceWithBusLinesAround() throws Exception {
		open(true);
		// A down held for 1000 ms, then an up at the same point, makes a long press in the middle
		// area of the map.
		touch(mv, MotionEvent.ACTION_DOWN, 1000, 640, 380);
		touch(mv, MotionEvent.ACTION_UP, 100, 640, 380);
		// Waits until the pop-up lists a nearby line, since that text arrives after the mark
		// itself.
		StartMap.until(() -> texts(mv.getPop()).contains("地铁1号线"));
		String pop = texts(mv.getPop());
		assertTrue(pop, pop.contains("标记点"));
		assertTrue("bus lines around: " + pop, pop.contains("附近公交车：") && pop.contains("地铁1号线"));
		// The long press also leaves the pressed feature set on the map layout.
		assertNotNull(field(a.mapLayout, "pressedFeature"));
	}
}
