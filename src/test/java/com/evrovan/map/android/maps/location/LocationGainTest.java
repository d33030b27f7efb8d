/*
 * Robolectric tests drive the LocationGain singleton against the stub server, with the telephony,
 * location and connectivity services shadowed. setUp starts the stub, clears the singleton and
 * gives the telephony shadow an operator and a GSM cell. It enables GPS, then takes an instance,
 * registers a listener that records only onGainLocationReturn results, and starts it. Each test
 * then feeds simulated fixes or network state, calls gainLocation and waits on the recorded
 * returns. tearDown clears the singleton again and destroys the PepLocationManager service when a
 * test built one.
 */
package com.evrovan.map.android.maps.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.location.gain.PositionSourceGain;
import com.evrovan.map.android.maps.pad.StartMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pep.com.location.PepLocationManager;
import stubserver.StubServer;

/** The rules behind locate me: best fix between GPS and network, and the retry after an empty network answer. */
@RunWith(RobolectricTestRunner.class)
public class LocationGainTest {

	Application app;
	LocationGain gain;
	ServiceController<PepLocationManager> service;
	/**
	 * Every info handed to onGainLocationReturn, in call order; null entries are kept, and the
	 * last test checks for one.
	 */
	final List<LocationInfo> returns = new ArrayList<LocationInfo>();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// Cleared before getInstance below and again in tearDown, so one test's configured
		// instance does not carry into the next.
		LocationGain.clearInstance();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// theCurrentCellGoesOutWithoutNeighbours expects mcc "460" from this operator string.
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setReadPhoneStatePermission(true);
		GsmCellLocation cell = new GsmCellLocation();
		// The cid 20011 set here is the value the cell test reads back from the request JSON.
		cell.setLacAndCid(4101, 20011);
		shadowOf(tm).setCellLocation(cell);
		// GPS starts enabled; emptyNetworkAnswerIsRetriedAndNoMeansGivesUpAtOnce turns it off for
		// its last step.
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gain = LocationGain.getInstance(app);
		gain.addLocationListener(new LocationListener() {
			public void onLocationChanged(LocationInfo info) {
			}
			public void onGainLocationReturn(LocationInfo info) {
				returns.add(info);
			}
			public void onLocationInvalid() {
			}
			public void onSenserRotationChanged(float f) {
			}
			public void onGainLocationStart() {
			}
			public void onMoveToBackground() {
			}
			public void onMoveToForeground() {
			}
		});
		gain.start();
	}

	@After
	public void tearDown() {
		LocationGain.clearInstance();
		if (service != null) {
			service.destroy();
		}
	}

	LocationManager lm() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Each round sleeps 50 ms of real time so background threads progress, then idles the main
	 * looper 50 ms so posted work runs; run(100) is two rounds and run(1000) is twenty.
	 */
	static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Tests call this themselves; the retry test calls it only after its first request has stayed
	 * unanswered for a second.
	 */
	void startService() {
		service = Robolectric.buildService(PepLocationManager.class).create();
	}

	@Test
	public void gpsFixWinsOverTheNetworkFix() throws Exception {
		startService();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(116.3975);
		l.setLatitude(39.9087);
		l.setAccuracy(20);
		// Current wall time and elapsed realtime keep the simulated GPS fix fresh when
		// gainLocation picks between fixes.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(lm()).simulateLocation(l);
		// Lets the simulated fix reach LocationGain before the request is made.
		run(100);
		gain.gainLocation();
		StartMap.until(() -> returns.size() > 0);
		assertEquals(1, returns.size());
		assertEquals(20f, returns.get(0).getAccuracy(), 0.01);

		// After the stop and start, the earlier GPS fix must not be reused: the second return is
		// expected from the network, with accuracy 300 and x within 1 of 12957310.
		gain.stop();
		gain.start();
		gain.gainLocation();
		StartMap.until(() -> returns.size() > 1);
		assertEquals("no GPS fix since the restart: the network fix", 2, returns.size());
		assertEquals(12957310, returns.get(1).getLocation().getX(), 1);
		assertEquals(300f, returns.get(1).getAccuracy(), 0.01);
	}

	@Test
	public void leavingTheMapAfterTheScreenWasOffStopsLocation() throws Exception {
		gain.activityStart();
		// The first activityStop comes while the screen is off; the later start and stop pair,
		// with the screen back on, must still leave isRunning false.
		gain.sreenOff();
		gain.activityStop();
		gain.sreenOn();
		gain.activityStart();
		gain.activityStop();
		StartMap.until(() -> !gain.isRunning);
		assertFalse(gain.isRunning);
	}

	@Test
	public void theCurrentCellGoesOutWithoutNeighbours() throws Exception {
		// Parses the JSON request PositionSourceGain builds from the shadowed telephony state and
		// reads its "cells" object.
		JSONObject cells = new JSONObject(new PositionSourceGain().gain(app)).getJSONObject("cells");
		assertEquals("460", cells.getString("mcc"));
		assertEquals(20011, cells.getJSONObject("gsmCell").getInt("cid"));
	}

	@Test
	public void emptyNetworkAnswerIsRetriedAndNoMeansGivesUpAtOnce() throws Exception {
		// No PepLocationManager service is running yet, so after a second of looper time nothing
		// has been returned.
		gain.gainLocation();
		run(1000);
		assertTrue("the first network answer is empty: no return yet", returns.isEmpty());
		startService();
		StartMap.until(() -> returns.size() > 0);
		assertEquals(1, returns.size());
		assertEquals(12957310, returns.get(0).getLocation().getX(), 1);

		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Turning off GPS and clearing the active network leaves no source at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		gain.gainLocation();
		// Checked right after the call, with no waiting, so the null return must arrive
		// synchronously.
		assertEquals(2, returns.size());
		assertNull("neither GPS nor network: fails at once", returns.get(1));
	}
}
