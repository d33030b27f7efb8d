/*
 * Robolectric tests of the around search started from a place's pop-up. openTypes searches a
 * place, taps the first result row, taps 周边查询 in the pop-up and returns the AroundTypesView from
 * the dialog that opens. One test then taps a type button and the other types a word and presses
 * search. Both check the result rows, and the type test also checks the info frame text and the
 * map features.
 */
package com.evrovan.map.android.maps.pad;

import static com.evrovan.map.android.maps.pad.SearchViews.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Around search from a pop-up: the type dialog, a type or a typed word, results around the point. */
@RunWith(RobolectricTestRunner.class)
public class AroundTypesViewTest {

	/**
	 * Asserts that the newest dialog is showing before looking up the view inside its decor view.
	 */
	private static AroundTypesView openTypes(MapLayout m) throws Exception {
		search(m, "天安门广场");
		rows(m).get(0).performClick();
		StartMap.run(500);
		click(pop(m), "周边查询");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return find(d.getWindow().getDecorView(), AroundTypesView.class);
	}

	@Test
	public void typeButtonSearchesAroundThePoint() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		AroundTypesView types = openTypes(m);
		newResult(m, () -> click(types, "餐饮"));
		// Tapping a type must close the type dialog as well as start the search.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, rows(m).size());
		assertNotNull(text(rows(m).get(0), "前门快餐店"));
		assertNotNull(text(m.getInfoFrame(), "\"餐饮\" 搜索结果第1-3/3条"));
		boolean centre = false;
		for (PointFeature p : all(m.getMapView(), PointFeature.class)) {
			// ORs over every PointFeature on the map, so one visible feature without a view id is
			// enough to pass.
			centre |= p.getVisibility() == View.VISIBLE && p.getId() == View.NO_ID;
		}
		assertTrue(centre);
	}

	@Test
	public void typedWordSearchesAroundThePoint() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		AroundTypesView types = openTypes(m);
		((EditText) Screen.field(types, "keywordInput")).setText("饭店");
		// The search button is reached by its field name, like the keyword input above.
		View search = Screen.field(types, "searchBtn");
		newResult(m, () -> search.performClick());
		assertEquals(1, rows(m).size());
		assertNotNull(text(rows(m).get(0), "北京饭店"));
	}
}
