/*
 * Tests the tile store in JniWrapper and TileManager's reading of a city pack file, both in a
 * temporary folder. The first test shows that tiles are kept per data folder across init calls.
 * The second writes only the header of a stub city pack to a file, reads back its layers, bound
 * and tile ranges, and adds one tile. It then renames the file to .smap and reads the city name
 * and the tile again.
 */
package com.evrovan.map.mobile.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovan.map.mobile.mapsdk.jni.JniWrapper;
import com.evrovan.map.mobile.utils.android.utils.EndianUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.CityPackStub;

@RunWith(RobolectricTestRunner.class)
public class TileManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tileStoreKeepsTileAcrossInit() throws Exception {
		String dir = tmp.newFolder("MapData").getPath();
		byte[] tile = { 1, 2, 3, 4, 5 };
		// Init on another folder hides the tile, and init on the first folder brings it back, so
		// the tile is stored under that folder and not only in memory.
		JniWrapper.init(dir);
		assertTrue(JniWrapper.addTile(1, 12, 3370, 1508, tile));
		JniWrapper.init(tmp.newFolder("other").getPath());
		assertNull(JniWrapper.getTile(1, 12, 3370, 1508));
		JniWrapper.init(dir);
		assertArrayEquals(tile, JniWrapper.getTile(1, 12, 3370, 1508));
	}

	@Test
	public void downloadedCityFileReadsBackNameBoundAndTile() throws Exception {
		TileManager.init(tmp.newFolder("MapData").getPath());
		byte[] remote = CityPackStub.pack("beijing");
		// The header length is read as an int at byte 344 of the pack, and only that many bytes go
		// to addCity, so the file starts with a header and no tiles.
		int headerSize = EndianUtils.readInt(new ByteArrayInputStream(remote, 344, 4), false);
		String file = new File(tmp.getRoot(), "beijing.tmp").getPath();
		int slot = TileManager.addCity(file, Arrays.copyOf(remote, headerSize));
		assertTrue(slot >= 0);

		TileManager.OffsetAndLength layers = TileManager.getLayerStartAndCountFromCityFile(file);
		// The last layer: with offset 10 and length 8, for example, level is 10 + 8 - 1 = 17.
		int level = layers.offset + layers.length - 1;
		CityBound bound = TileManager.getCityBoundFromCityFile(0, level, file);
		ByteBuffer b = ByteBuffer.wrap(remote).order(ByteOrder.LITTLE_ENDIAN);
		// The test expects each layer's bound as four little-endian ints, 16 bytes per layer, with
		// the first layer's bound at byte 360.
		int at = 360 + 16 * (level - layers.offset);
		assertArrayEquals(new int[] { b.getInt(at), b.getInt(at + 4), b.getInt(at + 8), b.getInt(at + 12) },
				new int[] { bound.left, bound.top, bound.right, bound.bottom });

		int x = bound.right, y = bound.top;
		// For this position, tryout gives 0 before the tile is added and non-zero after.
		assertEquals(0, TileManager.tryoutTileFromCityFile(file, 0, level, x, y));
		TileManager.OffsetAndLength range = TileManager.getTileOffsetAndLengthFromCityFile(file, 0, level, x, y);
		// The tile bytes are cut from the full pack at the offset and length that the header gives
		// for (x, y).
		byte[] tile = Arrays.copyOfRange(remote, range.offset, range.offset + range.length);
		assertTrue(TileManager.addTile(slot, 0, level, x, y, tile));
		assertNotEquals(0, TileManager.tryoutTileFromCityFile(file, 0, level, x, y));

		// The slot is pointed at the .smap name before the file is renamed; after both steps, the
		// city name and the tile JniWrapper returns come from the renamed file.
		String smap = file.replace(".tmp", ".smap");
		assertTrue(TileManager.setCityFileName(slot, smap));
		assertTrue(new File(file).renameTo(new File(smap)));
		assertEquals("北京", new String(TileManager.getCityNameFromCityFile(smap), "UTF-8"));
		assertArrayEquals(tile, JniWrapper.getTile(0, level, x, y));
	}
}
