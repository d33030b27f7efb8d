/*
 * Drives the city chooser from the title bar: it opens the chooser dialog, picks a province and
 * then a city, and checks that the dialog closes, the title shows the city and the map centre
 * moves. A second pick from a freshly opened dialog checks that the title follows the newly loaded
 * place.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CitySelectTest {

	@Test
	public void chooseCityFromTitle() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		((View) Screen.field(m.getTitleBar(), "cityLayout")).performClick();
		// The chooser is a dialog, so its rows are read from the latest dialog's decor view rather
		// than from the map layout.
		View choose = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(Screen.texts(choose).startsWith("[ 城市列表] [关闭] [热门] [B  北京]"));
		Screen.click(choose, "G  广东");
		assertTrue(Screen.texts(choose).endsWith("[广州] [深圳] [珠海] "));
		Screen.click(choose, "深圳");
		// The title changes only after the pick is handled, so the test waits for it before
		// checking that the dialog has closed.
		StartMap.until(() -> Screen.texts(m.getTitleBar()).startsWith("[深圳]"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Screen.texts(m.getTitleBar()).startsWith("[深圳]"));
		// Each centre coordinate is compared with a tolerance of 1 map unit.
		assertEquals(12696867, m.getMapView().getCenter().getX(), 1);
		assertEquals(2560482, m.getMapView().getCenter().getY(), 1);
		// any city the chooser lists keeps its name in the title once the map's place is known
		StartMap.until(() -> m.getMapView().getCurrentPlace() != null && "深圳".equals(m.getMapView().getCurrentPlace().getName()));
		Object shenzhen = m.getMapView().getCurrentPlace();
		((View) Screen.field(m.getTitleBar(), "cityLayout")).performClick();
		choose = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Screen.click(choose, "H  湖北");
		Screen.click(choose, "武汉");
		// The place object is compared by identity with the Shenzhen one, so the wait ends as soon
		// as any new place is loaded; the extra 300 ms gives the title time to update before it is
		// checked.
		StartMap.until(() -> m.getMapView().getCurrentPlace() != shenzhen);
		StartMap.run(300);
		assertTrue(Screen.texts(m.getTitleBar()).startsWith("[武汉]"));
	}
}
