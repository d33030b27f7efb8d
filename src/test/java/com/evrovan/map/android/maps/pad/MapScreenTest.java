/*
 * Tests MapView gestures, the zoom and layer buttons, and the title city, using synthetic
 * MotionEvents and reflective reads of private fields. It also holds the static helpers field,
 * frames, step, touch and texts, which the other screen tests import. Time moves only through the
 * main looper: touch idles it after each event, and frames idles it in 50 ms steps and draws the
 * window so view animations progress. open turns real view animations on, and close turns them off
 * again; both clear the saved map state.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.domain.ProvincePack;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** Map jobs from the map screen: gestures, zoom buttons, layers, title city. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	ActivityController<MainActivity> c;
	MainActivity a;
	MapView mv;
	/**
	 * Down time of the last ACTION_DOWN; every later event of the same gesture reuses it, since a
	 * gesture's events share one down time.
	 */
	private static long downTime;

	void open() throws Exception {
		// View animations run as on a device (drawn frames end them with View.onAnimationEnd).
		ShadowView.setUseRealViewAnimations(true);
		// starts at the default centre and level, whatever an earlier test left saved
		BeanStore.init(RuntimeEnvironment.getApplication());
		BeanStore.storeService.remove(StoreKeys.MAP_LEAVE_STATE);
		c = StartMap.open();
		a = c.get();
		mv = a.mapLayout.getMapView();
	}

	@After
	public void close() {
		ShadowView.setUseRealViewAnimations(false);
		if (c != null) {
			c.pause().stop().destroy();
			BeanStore.storeService.remove(StoreKeys.MAP_LEAVE_STATE);
		}
	}

	static Object field(Object o, String name) throws Exception {
		// Walks from the object's class up through its superclasses, so private fields of base
		// classes are found too; the first declaration found wins, and if no class declares the
		// name, NoSuchFieldException is thrown.
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Created on the first frames call with the decor's size, and reused by every later call.
	 */
	private static Canvas frame;

	/** Runs the main looper for real time ms and draws the window each 50 ms, as the host draws frames. */
	static void frames(MainActivity a, long ms) throws Exception {
		// Each pass runs 50 ms of looper time, sets the drawing time to now, and draws the decor;
		// for example, 1500 ms gives 30 draws and 70 ms gives 2.
		View decor = a.getWindow().getDecorView();
		if (frame == null) {
			frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		}
		// View animations compute their progress from the AttachInfo drawing time, so it is set to
		// the current uptime before each draw; otherwise the animations would not advance between
		// frames.
		Object attachInfo = field(decor, "mAttachInfo");
		Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		for (long t = 0; t < ms; t += 50) {
			StartMap.run(50);
			drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
			decor.draw(frame);
		}
	}

	static void step(long ms) {
		// Advances the main looper's clock by ms and runs every task that comes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** One touch event with the given pointers (x,y pairs), then ms of time. */
	static void touch(View v, int action, long ms, float... xy) {
		// The varargs hold x,y pairs, so n is the number of pointers; pointer ids run 0 to n-1,
		// each drawn as a finger with pressure and size 1.
		int n = xy.length / 2;
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		// Built with metaState 0, buttonState 0, precision 1 and 1, deviceId 0, edgeFlags 0, a
		// touchscreen source and flags 0; the looper is then idled for ms, which sets the gap to
		// the next event.
		v.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, n, pp, pc, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
		step(ms);
	}

	static void texts(View v, StringBuilder out) {
		// A view that is not visible is skipped together with its children.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Depth first, each visible TextView adds its text in brackets, so two labels give for
			// example "[A][B]".
			out.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	@Test
	public void dragPansAndFlingKeepsMoving() throws Exception {
		open();
		Point c0 = mv.getCenter();
		float px = mv.getPixelGeoWidth();
		// Ten moves of 20 px left and 10 px up, then a jump to (400, 300), make a total drag of
		// 200 px left and 100 px up.
		touch(mv, MotionEvent.ACTION_DOWN, 20, 600, 400);
		for (int i = 1; i <= 10; i++) {
			touch(mv, MotionEvent.ACTION_MOVE, 20, 600 - 20 * i, 400 - 10 * i);
		}
		touch(mv, MotionEvent.ACTION_MOVE, 200, 400, 300);
		touch(mv, MotionEvent.ACTION_UP, 500, 400, 300);
		Point c1 = mv.getCenter();
		// The centre moves the opposite way to the finger: +200 px times the geo width in x and
		// -100 px times the geo height in y, within 3 px.
		assertEquals(c0.getX() + 200 * px, c1.getX(), 3 * px);
		assertEquals(c0.getY() - 100 * mv.getPixelGeoHeight(), c1.getY(), 3 * px);
		assertEquals(10, mv.getLevel());

		// The second drag moves 40 px every 10 ms and is released without a pause; this makes a
		// fling, so the centre must pass 230 px although the finger covered only 200 px.
		touch(mv, MotionEvent.ACTION_DOWN, 10, 600, 400);
		for (int i = 1; i <= 5; i++) {
			touch(mv, MotionEvent.ACTION_MOVE, 10, 600 - 40 * i, 400);
		}
		touch(mv, MotionEvent.ACTION_UP, 0, 400, 400);
		frames(a, 1500);
		assertTrue("fling carries the map on past the drag", mv.getCenter().getX() > c1.getX() + 230 * px);
	}

	@Test
	public void pinchDoubleTapAndTwoFingerTapZoom() throws Exception {
		open();
		// Two fingers start 100 px apart and spread to 400 px apart, which must zoom in above
		// level 10.
		touch(mv, MotionEvent.ACTION_DOWN, 20, 550, 400);
		touch(mv, MotionEvent.ACTION_POINTER_2_DOWN, 20, 550, 400, 650, 400);
		for (int i = 0; i <= 10; i++) {
			touch(mv, MotionEvent.ACTION_MOVE, 20, 550 - 15 * i, 400, 650 + 15 * i, 400);
		}
		touch(mv, MotionEvent.ACTION_MOVE, 100, 400, 400, 800, 400);
		touch(mv, MotionEvent.ACTION_POINTER_2_UP, 20, 400, 400, 800, 400);
		touch(mv, MotionEvent.ACTION_UP, 0, 400, 400);
		frames(a, 1000);
		int level = mv.getLevel();
		assertTrue("pinch out zooms in: " + level, level > 10);

		Point c0 = mv.getCenter();
		// Two taps at (800, 300), 100 ms apart, make a double tap; the point lies to the right of
		// centre, so zooming toward it raises the centre's x.
		touch(mv, MotionEvent.ACTION_DOWN, 30, 800, 300);
		touch(mv, MotionEvent.ACTION_UP, 100, 800, 300);
		touch(mv, MotionEvent.ACTION_DOWN, 30, 800, 300);
		touch(mv, MotionEvent.ACTION_UP, 0, 800, 300);
		frames(a, 1000);
		assertEquals(level + 1, mv.getLevel());
		assertTrue("double tap zooms towards the tapped point", mv.getCenter().getX() > c0.getX());

		// A brief tap with two fingers zooms out one level, back to the level the pinch reached.
		touch(mv, MotionEvent.ACTION_DOWN, 30, 500, 400);
		touch(mv, MotionEvent.ACTION_POINTER_2_DOWN, 60, 500, 400, 700, 400);
		touch(mv, MotionEvent.ACTION_POINTER_2_UP, 30, 500, 400, 700, 400);
		touch(mv, MotionEvent.ACTION_UP, 0, 500, 400);
		frames(a, 1000);
		assertEquals(level, mv.getLevel());
	}

	@Test
	public void zoomButtonsGreyAtLevels18And0() throws Exception {
		open();
		ToolLayout t = a.mapLayout.getToolLayout();
		View in = (View) field(t, "zoomInBtn"), inGrey = (View) field(t, "zoomInImage");
		View out = (View) field(t, "zoomOutBtn"), outGrey = (View) field(t, "zoomOutImage");
		// The map opens at level 10, so one click gives 11; the ten clicks after it would reach 21
		// but stop at 18.
		in.performClick();
		frames(a, 600);
		assertEquals(11, mv.getLevel());
		for (int i = 0; i < 10; i++) {
			in.performClick();
			frames(a, 600);
		}
		assertEquals(18, mv.getLevel());
		assertEquals(View.INVISIBLE, in.getVisibility());
		assertEquals(View.VISIBLE, inGrey.getVisibility());
		mv.zoomIn();
		assertEquals("no level above 18", 18, mv.getLevel());
		out.performClick();
		frames(a, 600);
		assertEquals(17, mv.getLevel());
		assertEquals(View.VISIBLE, in.getVisibility());
		// Seventeen clicks would take level 17 down to 0; the twenty given also prove that nothing
		// goes below 0.
		for (int i = 0; i < 20; i++) {
			out.performClick();
			frames(a, 400);
		}
		assertEquals(0, mv.getLevel());
		assertEquals(View.INVISIBLE, out.getVisibility());
		assertEquals(View.VISIBLE, outGrey.getVisibility());
		mv.zoomOut();
		assertEquals("no level below 0", 0, mv.getLevel());
	}

	/** A StateButton shows its selected image. */
	static boolean shows(View stateButton) throws Exception {
		// A StateButton counts as selected when its pressedView is visible.
		return ((View) field(stateButton, "pressedView")).getVisibility() == View.VISIBLE;
	}

	@Test
	public void layerButtonsSwitchVectorHybridAndTraffic() throws Exception {
		open();
		ToolLayout t = a.mapLayout.getToolLayout();
		View vector = (View) field(t, "vectorBtn"), hybrid = (View) field(t, "hybridBtn"), traffic = (View) field(t, "trafficBtn");
		View label = (View) field(a.mapLayout, "tranficInfo");
		hybrid.performClick();
		StartMap.run(1500);
		assertTrue(mv.isLayerVisable(MapView.LayerType.satellite));
		assertTrue(mv.isLayerVisable(MapView.LayerType.satellite_road));
		assertTrue(shows(hybrid) && !shows(vector));
		vector.performClick();
		StartMap.run(500);
		assertTrue(mv.isLayerVisable(MapView.LayerType.geo));
		assertTrue(!mv.isLayerVisable(MapView.LayerType.satellite_road));
		assertTrue(shows(vector) && !shows(hybrid));

		traffic.performClick();
		// Waits until the traffic label shows its time, which comes in after the layer is switched
		// on.
		StartMap.until(() -> texts(label).contains("路况时间"));
		assertTrue(mv.isLayerVisable(MapView.LayerType.tranfic) && shows(traffic));
		assertEquals(View.VISIBLE, label.getVisibility());
		assertTrue("traffic time shown: " + texts(label), texts(label).matches(".*路况时间: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
		// above level 16 in a listed city the code tells traffic is not available
		String na = a.getString(R.string.mapview_tranfic_not_available);
		assertTrue(!ShadowToast.showedToast(na));
		// Seven clicks from level 10 reach 17, which is past the level above which the
		// not-available toast appears here.
		for (int i = 0; i < 7; i++) {
			((View) field(t, "zoomInBtn")).performClick();
			frames(a, 600);
		}
		assertEquals(17, mv.getLevel());
		assertTrue("not-available toast at level 17 in 北京", ShadowToast.showedToast(na));
		// A second click turns traffic off, deselects the button and hides the label.
		traffic.performClick();
		assertTrue(!mv.isLayerVisable(MapView.LayerType.tranfic) && !shows(traffic));
		assertEquals(View.INVISIBLE, label.getVisibility());
	}

	@Test
	public void titleCityAndTileMessagesFollowTheMap() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		// Finds the 深圳 city pack among all provinces and starts its download, so a city pack is
		// local during the pans; the finally block deletes it.
		CityPack pack = null;
		for (ProvincePack prov : BeanStore.cityPackService.getProvincePacks()) {
			for (CityPack p : prov.getCityPacks()) {
				if (p.getName().equals("深圳")) {
					pack = p;
				}
			}
		}
		pack.startDownload();
		try {
			// a small pan within the loaded tiles, then one onto new tiles
			for (int dx : new int[] {2, 600}) {
				// A 2 px pan stays on loaded tiles and the title must still read 北京; a 600 px pan
				// reaches new tiles and brings the tile-downloading toast.
				touch(mv, MotionEvent.ACTION_DOWN, 20, 100, 400);
				touch(mv, MotionEvent.ACTION_MOVE, 20, 100 + dx / 2, 400);
				touch(mv, MotionEvent.ACTION_MOVE, 200, 100 + dx, 400);
				touch(mv, MotionEvent.ACTION_UP, 0, 100 + dx, 400);
				frames(a, 2000);
				if (dx == 2) {
					assertTrue(texts(a.mapLayout.getTitleBar()), texts(a.mapLayout.getTitleBar()).contains("北京"));
				}
			}
			StartMap.until(() -> ShadowToast.showedToast(a.getString(R.string.mapview_downloading_tile)));
			assertTrue("a city pack is local and tiles come over mobile data", ShadowToast.showedToast(a.getString(R.string.mapview_downloading_tile)));
			String title;
			// Jumps to another city's coordinates at level 10, and the title must switch from 北京
			// to 上海.
			mv.zoomTo(13524261, 3641761, (byte) 10);
			frames(a, 2000);
			StartMap.until(() -> texts(a.mapLayout.getTitleBar()).contains("上海"));
			title = texts(a.mapLayout.getTitleBar());
			assertTrue(title, title.contains("上海") && !title.contains("北京"));
		} finally {
			pack.delete();
		}
	}
}
