/*
 * Exercises driving routes through the real screens. The tests press 自驾, fill the start and end
 * boxes, press search, and read the info frame as one string of bracketed texts. The helpers share
 * the field m, so drive must run before route, answer or click in each test. answer detects a
 * fresh reply by reference inequality of the drive manager's driveResult field. The tests cover a
 * route and its no-highway variant, the toll and taxi fare tables, a failed fare lookup, the
 * return and bus menu items, and the choice dialog for an ambiguous start.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.drive.DriveItemView;
import com.evrovan.map.android.maps.pad.drive.DriveQueryState;
import com.evrovan.map.android.maps.pad.input.DriveInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DriveRouteTest {

	/**
	 * Set by drive; route, answer and click dereference it, so calling them first throws a
	 * NullPointerException.
	 */
	private MapLayout m;

	/** Opens the map, presses 自驾, types both ends and searches. */
	private String drive(String start, String end) throws Exception {
		m = StartMap.open().get().mapLayout;
		return route(start, end);
	}

	/** Presses 自驾, types both ends, searches and waits for the answer. */
	private String route(String start, String end) throws Exception {
		((View) Screen.field(m.getTitleBar(), "driveBtn")).performClick();
		// Gives the input panel time to open before its fields are looked up by name.
		StartMap.run(500);
		DriveInputView in = Screen.field(m.getInputView(), "driveInputView");
		((EditText) Screen.field(in, "driveStartTxt")).setText(start);
		((EditText) Screen.field(in, "driveEndTxt")).setText(end);
		// The text is read only after answer has seen a new driveResult, so it belongs to this
		// search and not to the previous one.
		answer(in, "searchBtn");
		return Screen.texts(m.getInfoFrame());
	}

	/** Presses the button and waits until a new drive answer (a route or a choice of places) arrives. */
	private void answer(Object owner, String field) throws Exception {
		// Captured before the click; the wait below compares by reference, so a reply stored as
		// the same object would never end it.
		Object before = Screen.field(m.driveManager, "driveResult");
		((View) Screen.field(owner, field)).performClick();
		StartMap.until(() -> Screen.field(m.driveManager, "driveResult") != before);
		// A new result object does not mean the screen has redrawn, so a further 300 ms pass.
		StartMap.run(300);
	}

	private void click(Object owner, String field, long ms) throws Exception {
		((View) Screen.field(owner, field)).performClick();
		StartMap.run(ms);
	}

	@Test
	public void driveRoute() throws Exception {
		String shown = drive("西单商场", "北京站");
		assertTrue(shown, shown.startsWith("[驾车路线] [7.0公里,约8分钟] [费用3元] [打车23元] [1、从西单商场出发"));
		assertEquals(2, Screen.find(m.getInfoFrame(), DriveItemView.class).size());
		answer(m.driveManager, "noHighWayBtn");
		// After noHighWayBtn the stored query tactic becomes 2, and the new answer has no 费用 entry
		// and a longer time (14 instead of 8 minutes).
		assertEquals(2, DriveQueryState.instance(BeanStore.storeService).getTactic());
		shown = Screen.texts(m.getInfoFrame());
		assertTrue(shown, shown.startsWith("[驾车路线] [7.0公里,约14分钟] [打车23元]"));
		Screen.find(m.getInfoFrame(), DriveItemView.class).get(0).performClick();
		StartMap.run(500);
		// This is the centre before nextBtn; the assertion below requires it to change by more
		// than 1 unit.
		float x = m.getMapView().getCenter().getX();
		click(m.getInfoFrame().bottomFrame, "nextBtn", 500);
		assertNotEquals(x, m.getMapView().getCenter().getX(), 1);
	}

	@Test
	public void driveFares() throws Exception {
		drive("西单商场", "北京站");
		click(m.driveManager, "priceDetailShowBtn", 800);
		String toll = Screen.texts(m.getInfoFrame());
		assertTrue(toll, toll.contains("[收费地点] [计费起点] [收费金额] [计费距离] [四惠收费站] [通州收费站] [3] [5900] [总计] [3元] [6公里]"));
		click(m.driveManager, "priceDetailHideBtn", 800);
		assertFalse(Screen.texts(m.getInfoFrame()).contains("收费地点"));
		// The taxi table is awaited by its 总费用 header rather than a fixed delay, and then gets 800
		// ms more to settle.
		click(m.driveManager, "taxiDetailShowBtn", 0);
		StartMap.until(() -> Screen.texts(m.getInfoFrame()).contains("总费用"));
		StartMap.run(800);
		String shown = Screen.texts(m.getInfoFrame());
		assertTrue(shown, shown.contains("[总费用(元)] [23.3] [25.2]") && shown.contains("[北京出租车计价仅供参考"));
		click(m.driveManager, "taxiDetailHideBtn", 800);
		assertFalse(Screen.texts(m.getInfoFrame()).contains("总费用"));
		// a new route's toll table lists its own stations and amount
		shown = route("北京西站", "北京协和医院");
		assertTrue(shown, shown.contains("[费用5元]"));
		click(m.driveManager, "priceDetailShowBtn", 800);
		toll = Screen.texts(m.getInfoFrame());
		assertTrue(toll, toll.contains("[总计] [5元]"));
	}

	@Test
	public void taxiFaresFailedOrHiddenBeforeTheirAnswer() throws Exception {
		drive("西单商场", "北京站");
		View show = Screen.field(m.driveManager, "taxiDetailShowBtn");
		// With the stub server stopped the fare request fails, and the wait ends when the show
		// button is visible again; finally restarts the server even if the wait throws.
		StubServer.stop();
		try {
			show.performClick();
			StartMap.until(() -> show.getVisibility() == View.VISIBLE);
		} finally {
			StubServer.start();
		}
		// a failed fare lookup keeps the route on screen
		assertEquals(View.VISIBLE, show.getVisibility());
		assertEquals(View.VISIBLE, m.getInfoFrame().getVisibility());
		assertTrue(Screen.texts(m.getInfoFrame()).contains("从西单商场出发"));
		// hidden again before the fares arrive
		show.performClick();
		click(m.driveManager, "taxiDetailHideBtn", 0);
		StartMap.until(() -> Screen.field(m.driveManager, "textDetailView") != null);
		assertNotNull(Screen.field(m.driveManager, "textDetailView"));
	}

	@Test
	public void driveMenu() throws Exception {
		drive("西单商场", "北京站");
		Screen.click(m.getInfoFrame(), "返程线路");
		StartMap.until(() -> Screen.texts(m.getInfoFrame()).contains("从北京站出发"));
		String shown = Screen.texts(m.getInfoFrame());
		assertTrue(shown, shown.contains("从北京站出发") && shown.contains("到达终点西单商场"));
		Screen.click(m.getInfoFrame(), "公交方案");
		StartMap.until(() -> Screen.texts(m.getInfoFrame()).contains("公交换乘"));
		shown = Screen.texts(m.getInfoFrame());
		assertTrue(shown, shown.contains("公交换乘") && shown.contains("到达西单商场"));
	}

	@Test
	public void driveInterim() throws Exception {
		drive("公园", "北京站");
		// An ambiguous start such as 公园 opens a choice dialog instead of a route; picking 陶然亭公园
		// and confirming starts the route from it.
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(Screen.texts(d).contains("[起点城市：北京] [更改] [终点城市：北京] [更改] [有多个与起点相近的结果，请选择：] [天坛公园-公园]"));
		Screen.click(d, "陶然亭公园");
		Screen.click(d, "确定");
		StartMap.until(() -> Screen.texts(m.getInfoFrame()).contains("从陶然亭公园出发"));
		String shown = Screen.texts(m.getInfoFrame());
		assertTrue(shown, shown.contains("驾车路线") && shown.contains("从陶然亭公园出发"));
	}
}
