/*
 * Tests favourites in BeanStore.myFavorite through the map screen. Places are added from a search
 * result's pop-up or a long-press mark, and the favourites list opens from a title button. A list
 * row moves the map and refreshes the stored place, edit mode deletes rows, and favourites feed
 * the route end hints. Clearing the map drops its marks but keeps the store. Each test empties the
 * store right after opening, and the search and view-finding helpers come from SearchViews.
 */
package com.evrovan.map.android.maps.pad;

import static com.evrovan.map.android.maps.pad.SearchViews.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.domain.Poi;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites: add from a result or a long-press mark, the list, refresh, delete, route end; clear map. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteTest {

	private static Poi stored(String name) {
		// Returns the first stored favourite with that name, or null if there is none.
		for (Poi p : BeanStore.myFavorite.getAll()) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** Stores a favourite as the add button does, with the given (possibly stale) address. */
	private static void keep(String dataId, String name, String address, int x, int y) {
		Poi p = new Poi();
		p.setDataID(dataId);
		p.setName(name);
		p.setAddress(address);
		p.setGeo(new Coordinate(x, y));
		MyFavorite.addFavoritePois(p);
	}

	/** Rows of the favourites list (filler rows excluded). */
	private static ArrayList<View> favRows(MapLayout m) {
		ArrayList<View> rows = new ArrayList<View>();
		// List children without a content item are filler rows and are left out.
		ViewGroup list = (ViewGroup) m.m_myFavorite.findViewById(R.id.myFavTintList);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.myFavListContentItem) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	@Test
	public void addFromAResultPopUpStoresItAndStarsTheMap() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		BeanStore.myFavorite.deleteAll();
		search(m, "景点");
		// Opens the pop-up of the second result row; that place has the id 10_5002.
		rows(m).get(1).performClick();
		StartMap.run(500);
		click(pop(m), "收藏该点");
		assertTrue(BeanStore.myFavorite.isInFavorite("10_5002"));
		// The stored address must be the one the search result carried.
		assertEquals("东城区景山前街4号", stored("故宫博物院").getAddress());
		assertTrue(m.m_myFavorite.alreadHave("10_5002"));
		assertNotNull(text(pop(m), "已收藏"));
	}

	@Test
	public void addALongPressMarkWithAName() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		BeanStore.myFavorite.deleteAll();
		MapView mv = m.getMapView();
		long t = SystemClock.uptimeMillis();
		float x = mv.getWidth() / 2f, y = mv.getHeight() / 2f;
		// A down at the map's centre, 1500 ms of time, then an up with the same down time make a
		// long press that places a mark.
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		StartMap.run(1500);
		mv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		StartMap.run(500);
		assertNotNull(text(pop(m), "标记点"));
		click(pop(m), "收藏该点");
		find(pop(m), EditText.class).setText("我的标记");
		// Presses every button labelled 收藏 in the pop-up to confirm the entered name.
		for (Button b : all(pop(m), Button.class)) {
			if (b.getText().toString().equals("收藏")) {
				b.performClick();
			}
		}
		Poi p = stored("我的标记");
		assertNotNull(p);
		// Marks are stored with an id starting "Mark_", at a position within 50 units of the map
		// centre.
		assertTrue(p.getDataID().startsWith("Mark_"));
		assertEquals(mv.getCenter().getX(), p.getGeo().getX(), 50);
		assertTrue(m.m_myFavorite.alreadHave(p.getDataID()));
	}

	@Test
	public void listRowMovesTheMapAndRefreshesThePlace() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		BeanStore.myFavorite.deleteAll();
		// Stored with an address that differs from the one the server returns, so the refresh
		// after the row click can be seen.
		keep("10_5009", "天坛公园", "旧地址", 12958780, 4821435);
		title(m, 1).performClick();
		assertEquals(View.VISIBLE, m.m_myFavorite.getVisibility());
		assertEquals(1, favRows(m).size());
		click(favRows(m).get(0), "天坛公园");
		// Waits until the refreshed address is stored; by then the list is hidden, and the map is
		// centred on the place at level 15.
		StartMap.until(() -> "东城区天坛路甲1号".equals(stored("天坛公园").getAddress()));
		assertEquals(View.INVISIBLE, m.m_myFavorite.getVisibility());
		assertEquals(12958780, m.getMapView().getCenter().getX(), 50);
		assertEquals(15, m.getMapView().getLevel());
		assertEquals("东城区天坛路甲1号", stored("天坛公园").getAddress());
		assertTrue(m.m_myFavorite.alreadHave("10_5009"));
		assertNotNull(text(pop(m), "天坛公园"));
	}

	@Test
	public void editModeDeletesMarkedRowsFromTheStore() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		BeanStore.myFavorite.deleteAll();
		keep("10_5009", "天坛公园", "东城区天坛路甲1号", 12958780, 4821435);
		keep("10_5010", "北海公园", "西城区文津街1号", 12956342, 4827679);
		title(m, 1).performClick();
		assertEquals(2, favRows(m).size());
		View edit = m.m_myFavorite.findViewById(R.id.myFavEdit);
		// The first click enters edit mode, and the second leaves it, which applies the deletion.
		edit.performClick();
		ArrayList<View> rows = favRows(m);
		// Row order is not fixed, so the row to delete is found by its name.
		View row = text(rows.get(0), "北海公园") != null ? rows.get(0) : rows.get(1);
		find(row, Button.class).performClick();
		edit.performClick();
		assertFalse(BeanStore.myFavorite.isInFavorite("10_5010"));
		assertTrue(BeanStore.myFavorite.isInFavorite("10_5009"));
		assertEquals(1, favRows(m).size());
		assertNotNull(text(favRows(m).get(0), "天坛公园"));
	}

	@Test
	public void favouriteServesAsRouteEnd() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		BeanStore.myFavorite.deleteAll();
		keep("10_5010", "北海公园", "西城区文津街1号", 12956342, 4827679);
		// Title button 6 opens the route input; emptying and focusing the end field brings up the
		// hint list, which offers the stored places.
		title(m, 6).performClick();
		EditText end = m.getInputView().getDriveEndEditText();
		end.setText("");
		end.requestFocus();
		StartMap.run(1500);
		click(m.getInputHintLayout(), "收藏的位置");
		click(m.getInputHintLayout(), "北海公园");
		// Choosing the favourite fills the route end with its name, id and position, and closes
		// the hint list.
		assertEquals("北海公园", m.getInputView().getDriveEnd().name);
		assertEquals("10_5010", m.getInputView().getDriveEnd().uid);
		assertEquals(12956342, m.getInputView().getDriveEnd().geo.getX(), 1);
		assertEquals(View.INVISIBLE, m.getInputHintLayout().getVisibility());
	}

	@Test
	public void clearMapRemovesResultsStarsAndDrawnFeatures() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		BeanStore.myFavorite.deleteAll();
		search(m, "景点");
		rows(m).get(1).performClick();
		StartMap.run(500);
		click(pop(m), "收藏该点");
		m.getMapView().zoomTo(12957255, 4825164, (byte) 10);
		// Zooms to level 10 near the line, searches for it, and opens the first row, so a line
		// feature is drawn on the map.
		search(m, "地铁1号线");
		rows(m).get(0).performClick();
		StartMap.run(500);
		assertNotNull(m.getMapView().getLine("poi_node_line_0"));
		// Title button 0 clears the map. The keyword result, the pins, the drawn line and the
		// map's star go away, and the info frame is hidden.
		title(m, 0).performClick();
		assertTrue(ShadowToast.showedToast(m.getResources().getString(R.string.clear_ok)));
		assertNull(m.keywordManager.poiResult);
		assertEquals(0, pins(m).size());
		assertNull(m.getMapView().getLine("poi_node_line_0"));
		assertFalse(m.m_myFavorite.alreadHave("10_5002"));
		assertEquals(View.INVISIBLE, m.getInfoFrame().getVisibility());
		// Clearing the map leaves the store untouched, so 10_5002 is still a favourite.
		assertTrue(BeanStore.myFavorite.isInFavorite("10_5002"));
	}
}
