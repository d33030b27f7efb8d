/*
 * Opens MainActivity, waits until more than half of the sampled map pixels show tile ground, then
 * zooms to a new place, destroys the activity, and reopens it to check that the saved centre and
 * level come back.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The share of the map's pixels that show the stub's vector tile ground. */
	static double tileShare(MainActivity a) {
		Bitmap bmp = StartMap.picture(a);
		int tilePixels = 0, all = 0;
		// Sampling starts 10 px below the title bar and takes every 7th pixel in both directions;
		// for example, 300 matches out of 600 samples gives 0.5, which does not yet pass the
		// check.
		for (int y = a.titleH + 10; y < bmp.getHeight(); y += 7) {
			for (int x = 0; x < bmp.getWidth(); x += 7, all++) {
				if (bmp.getPixel(x, y) == 0xFFF2EFE9) {
					tilePixels++;
				}
			}
		}
		return tilePixels / (double) all;
	}

	@Test
	public void opensToMapWithTilesAndReopensWhereItLeft() throws Exception {
		ActivityController<MainActivity> c = StartMap.open();
		MainActivity a = c.get();
		StartMap.until(() -> tileShare(a) > 0.5);
		assertTrue("map tiles drawn: " + tileShare(a), tileShare(a) > 0.5);

		MapView map = a.mapLayout.getMapView();
		map.zoomTo(12970000, 4830000, (byte) 12);
		StartMap.run(1000);
		// Destroying the activity is what stores the leave state that the next open reads.
		c.pause().stop().destroy();

		MapView again = StartMap.open().get().mapLayout.getMapView();
		assertEquals(12, again.getLevel());
		assertEquals(12970000, again.getCenter().getX(), 1);
		assertEquals(4830000, again.getCenter().getY(), 1);
		// Removes the saved state so that later tests open at the default place.
		BeanStore.storeService.remove(StoreKeys.MAP_LEAVE_STATE);
	}
}
