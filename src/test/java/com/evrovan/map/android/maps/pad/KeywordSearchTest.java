/*
 * Tests keyword searches started from the title bar, using the SearchViews helpers to run a search
 * and find rows, pins, pop-ups and texts. Each test opens a fresh map and checks the info frame,
 * pins, pop-ups and map view for one kind of answer: a list with paging, a row or pin pop-up, a
 * return to the selected result, a station with its bus lines, line and area shapes, a bus line
 * with its stops, a through answer that moves to another city, and no result or a network error.
 */
package com.evrovan.map.android.maps.pad;

import static com.evrovan.map.android.maps.pad.SearchViews.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.infoframe.PageMenu;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.ui.android.LineFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Keyword search from the title bar: list, pins, summary, paging, pop-ups, lines, areas, bus lines, through, no result. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {

	/**
	 * The first child of the PageMenu holds the page buttons; the paging test uses index 0 to step
	 * back and index 2 to step forward.
	 */
	private static View pageButton(MapLayout m, int i) {
		return ((ViewGroup) find(m.getInfoFrame(), PageMenu.class).getChildAt(0)).getChildAt(i);
	}

	/** Presses a page button that loads another page and waits for it. */
	private static void turn(MapLayout m, int i) throws Exception {
		// Only for presses that load another page, since it waits for a new result; at either end
		// a press loads nothing, so the paging test clicks directly and waits a fixed time
		// instead.
		newResult(m, () -> pageButton(m, i).performClick());
	}

	@Test
	public void keywordSearchShowsListPinsSummaryAndZoomsToResults() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		search(m, "景点");
		assertEquals(View.VISIBLE, m.getInfoFrame().getVisibility());
		assertEquals(6, rows(m).size());
		assertNotNull(text(rows(m).get(0), "天安门广场"));
		assertEquals(6, pins(m).size());
		// The summary reads results 1-6 of 6, and the single page shows 1/1.
		assertNotNull(text(m.getInfoFrame(), "\"景点\" 搜索结果第1-6/6条"));
		assertNotNull(text(m.getInfoFrame(), "1/1"));
		MapView mv = m.getMapView();
		// The visible bound must span the x range between these two values, so the map has zoomed
		// to cover the results.
		assertTrue(mv.getBound().getMinX() <= 12955641 && mv.getBound().getMaxX() >= 12958780);
	}

	@Test
	public void pagingStepsBetweenPagesAndStopsAtBothEnds() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		// From this zoomed-out view the search gives 12 results, split into pages 1-10 and 11-12.
		m.getMapView().zoomTo(12957255, 3500000, (byte) 4);
		StartMap.run(300);
		search(m, "景点");
		assertNotNull(text(m.getInfoFrame(), "搜索结果第1-10/12条"));
		// On the first page the back button leaves the page at 1/2.
		pageButton(m, 0).performClick();
		StartMap.run(1000);
		assertNotNull(text(m.getInfoFrame(), "1/2"));
		turn(m, 2);
		assertNotNull(text(m.getInfoFrame(), "搜索结果第11-12/12条"));
		assertEquals(2, rows(m).size());
		assertEquals(2, pins(m).size());
		// On the last page the forward button leaves the page at 2/2.
		pageButton(m, 2).performClick();
		StartMap.run(1000);
		assertNotNull(text(m.getInfoFrame(), "2/2"));
		turn(m, 0);
		assertNotNull(text(m.getInfoFrame(), "搜索结果第1-10/12条"));
		assertEquals(10, pins(m).size());
	}

	@Test
	public void resultRowAndPinOpenPopUps() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		search(m, "景点");
		rows(m).get(1).performClick();
		// Nearby buses load into the pop-up later, so the wait needs the bus label present and the
		// loading text gone.
		StartMap.until(() -> pop(m) != null && text(pop(m), "附近公交车：") != null && text(pop(m), "正在加载") == null);
		assertNotNull(text(pop(m), "故宫博物院"));
		assertNotNull(text(pop(m), "地址：东城区景山前街4号"));
		assertNotNull(text(pop(m), "电话：010-60001002"));
		assertNotNull(text(pop(m), "附近公交车："));
		assertNull(text(pop(m), "正在加载"));
		assertNotNull(text(m.getInfoFrame(), "故宫博物院"));
		pins(m).get(3).performClick();
		StartMap.run(500);
		// Pin 3 opens the pop-up for result node 3, and its caption is shown.
		assertNotNull(text(pop(m), m.keywordManager.poiResult.getNode(3).caption));
	}

	@Test
	public void returningToSearchShowsTheSelectedResultWithItsNumber() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		search(m, "景点");
		rows(m).get(2).performClick();
		StartMap.run(500);
		// Leaving with title button 6 and returning with button 4 shows the third row again: row
		// index 2 is 天坛公园, and its marker drawable is numbered 3.
		title(m, 6).performClick();
		title(m, 4).performClick();
		StartMap.run(500);
		assertEquals(View.VISIBLE, m.getInfoFrame().getVisibility());
		assertEquals("天坛公园", ((TextView) m.findViewById(R.id.bottomFramePOIName)).getText().toString());
		Drawable icon = m.findViewById(R.id.bottomFrameNumberIcon).getBackground();
		assertEquals(R.drawable.poi_marker_3, Shadows.shadowOf(icon).getCreatedFromResId());
	}

	@Test
	public void stationShowsTheBusLinesThroughIt() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		search(m, "建国门地铁站");
		assertNotNull(text(rows(m).get(0), "途经公交车：地铁1号线"));
		rows(m).get(0).performClick();
		StartMap.run(500);
		assertNotNull(text(pop(m), "途经公交车：地铁1号线"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void lineAndAreaResultsDrawTheirShapes() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		search(m, "地铁1号线");
		rows(m).get(0).performClick();
		StartMap.run(500);
		// The line result draws a line named poi_node_line_0; the area search afterwards removes
		// it and leaves exactly one feature in the feature layer.
		assertNotNull(m.getMapView().getLine("poi_node_line_0"));
		m.getMapView().zoomTo(12957255, 4825164, (byte) 10);
		StartMap.run(300);
		search(m, "奥林匹克公园");
		rows(m).get(0).performClick();
		StartMap.run(500);
		assertNull(m.getMapView().getLine("poi_node_line_0"));
		Object layer = Screen.field(m.getMapView().layers, "featureLayer");
		assertEquals(1, ((Collection<Object>) Screen.field(layer, "features")).size());
	}

	@Test
	public void busLineResultLoadsAndDrawsTheLineWithItsStops() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		search(m, "22路");
		rows(m).get(0).performClick();
		// The stops load after the click, so the wait is for the seventh stop row.
		StartMap.until(() -> text(rows(m).get(0), "7 菜市口") != null);
		assertNotNull(text(rows(m).get(0), "1 新街口"));
		assertNotNull(text(rows(m).get(0), "7 菜市口"));
		assertEquals(1, all(m.getMapView(), LineFeature.class).size());
		int points = all(m.getMapView(), PointFeature.class).size();
		// Only a lower bound of 7 point features is checked, one for each listed stop up to 菜市口.
		assertTrue(points >= 7);
		click(rows(m).get(0), "6 宣武门");
		StartMap.run(500);
		assertNotNull(text(m.getMapView(), "宣武门"));
		// a new result's first row loads its own line, not the old result's first line
		m.getMapView().zoomTo(12957255, 4825164, (byte) 10);
		StartMap.run(300);
		search(m, "108路");
		rows(m).get(0).performClick();
		// 雍和宫 as stop 1 and no 新街口 show that the row loaded the 108路 line and not the earlier 22路.
		StartMap.until(() -> text(rows(m).get(0), "1 雍和宫") != null);
		assertNull(text(rows(m).get(0), "新街口"));
		// a line that cannot be loaded shows the network error
		search(m, "22路");
		// Stopping the server before the click makes the line request fail; finally restarts it
		// even if the wait throws.
		StubServer.stop();
		try {
			rows(m).get(0).performClick();
			StartMap.until(() -> ShadowToast.showedToast(m.getResources().getString(R.string.net_error)));
		} finally {
			StubServer.start();
		}
		assertTrue(ShadowToast.showedToast(m.getResources().getString(R.string.net_error)));
	}

	@Test
	public void throughAnswerMovesTheMapToTheNamedCity() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		search(m, "上海");
		Point c = m.getMapView().getCenter();
		// The search 上海 moves the map to that city at level 11; each coordinate is checked within
		// 2000 units.
		assertEquals(13522424, c.getX(), 2000);
		assertEquals(3640504, c.getY(), 2000);
		assertEquals(11, m.getMapView().getLevel());
		m.getMapView().zoomTo(12957255, 4825164, (byte) 10);
		StartMap.run(300);
		// With the map back at level 10, 上海外滩 gives 外滩 as its first node, and the map centres near
		// it.
		search(m, "上海外滩");
		assertEquals("外滩", m.keywordManager.poiResult.getNode(0).caption);
		assertNotNull(text(rows(m).get(0), "外滩"));
		assertEquals(13524261, m.getMapView().getCenter().getX(), 2000);
	}

	@Test
	public void noResultAndNetworkErrorShowTheirMessages() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		search(m, "不存在的地方");
		// The no-result toast names the current city, 北京, and quotes the keyword.
		assertTrue(ShadowToast.showedToast("抱歉，在北京没有找到与“不存在的地方”相关的结果。"));
		StubServer.stop();
		try {
			search(m, "北京");
		} finally {
			StubServer.start();
		}
		assertTrue(ShadowToast.showedToast(m.getResources().getString(R.string.net_error)));
		// After the failed search the info frame is left invisible.
		assertEquals(View.INVISIBLE, m.getInfoFrame().getVisibility());
	}
}
