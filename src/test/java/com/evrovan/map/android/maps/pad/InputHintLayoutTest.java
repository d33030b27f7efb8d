/*
 * Tests the hint panel under the keyword box. hintTitles collects the text of every R.id.ItemTitle
 * view in the panel, in view order. type opens the search box, sets its text and lets 1500 ms
 * pass. The tests cover tips mixed with history, a tip row starting an id search and a history row
 * starting a keyword search, clearing the history after confirmation, and the limits of 20 history
 * rows for an empty box and 10 while typing.
 */
package com.evrovan.map.android.maps.pad;

import static com.evrovan.map.android.maps.pad.SearchViews.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.poisearch.domain.PoiResultType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Input hints under the keyword box: tips from the engine, search history, clearing the history. */
@RunWith(RobolectricTestRunner.class)
public class InputHintLayoutTest {

	/** Row titles of the hint panel, top to bottom. */
	private static List<String> hintTitles(MapLayout m) {
		List<String> titles = new ArrayList<String>();
		for (TextView t : all(m.getInputHintLayout(), TextView.class)) {
			if (t.getId() == R.id.ItemTitle) {
				titles.add(t.getText().toString());
			}
		}
		return titles;
	}

	private static void type(MapLayout m, String text) throws Exception {
		openSearch(m);
		EditText box = m.getInputView().getKeywordEditText();
		box.setText(text);
		StartMap.run(1500);
	}

	@Test
	public void typingShowsTipsAndHistoryAndTheirRowsSearch() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		BeanStore.mapQuery.clearHistoryKeywords();
		// Searching first stores 北京站 in the history, so it is listed first, ahead of the tips,
		// when 北京 is typed.
		search(m, "北京站");
		type(m, "北京");
		StartMap.until(() -> hintTitles(m).contains("北京西站"));
		assertEquals(View.VISIBLE, m.getInputHintLayout().getVisibility());
		List<String> titles = hintTitles(m);
		assertEquals("北京站", titles.get(0));
		assertTrue(titles.contains("北京西站"));
		assertNotNull(text(m.getInputHintLayout(), "丰台区莲花池东路118号火车站"));
		// The tip row is clicked by its address text and 火车站 label; it gives a TYPE_ID result
		// whose first node is 北京西站, and the panel hides.
		newResult(m, () -> click(text(m.getInputHintLayout(), "丰台区莲花池东路118号火车站"), "火车站"));
		assertEquals(PoiResultType.TYPE_ID, m.keywordManager.poiResult.type);
		assertEquals("北京西站", m.keywordManager.poiResult.getNode(0).caption);
		assertEquals(View.INVISIBLE, m.getInputHintLayout().getVisibility());
		m.getMapView().zoomTo(12957255, 4825164, (byte) 10);
		type(m, "");
		assertTrue(hintTitles(m).contains("北京站"));
		// With an empty box the history row 北京站 is listed; clicking it runs a TYPE_SEARCH keyword
		// search whose what equals the row text.
		newResult(m, () -> click(m.getInputHintLayout(), "北京站"));
		assertEquals(PoiResultType.TYPE_SEARCH, m.keywordManager.poiResult.type);
		assertEquals("北京站", m.keywordManager.poiResult.what);
		assertNotNull(text(m.getInfoFrame(), "\"北京站\" 搜索结果第1-"));
	}

	@Test
	public void clearEmptiesTheHistoryAfterConfirming() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		BeanStore.mapQuery.storeKeyword("天坛");
		type(m, "");
		assertTrue(hintTitles(m).contains("天坛"));
		// Clearing takes two steps: 清除 and then the 清空最近搜索 confirmation.
		click(m.getInputHintLayout(), "清除");
		click(m.getInputHintLayout(), "清空最近搜索");
		StartMap.run(1000);
		assertTrue(BeanStore.mapQuery.getHistoryKeywords("", 20).isEmpty());
		assertEquals(View.INVISIBLE, m.getInputHintLayout().getVisibility());
	}

	@Test
	public void historyListsTheNewestTwentyFirstAndTenWhileTyping() throws Exception {
		MapLayout m = StartMap.open().get().mapLayout;
		BeanStore.mapQuery.clearHistoryKeywords();
		BeanStore.mapQuery.storeKeyword("词A");
		// Each store is spaced 2 ms apart so the newest-first order is fixed. 词A is stored twice,
		// so 26 stores leave 25 words, A to Y; the newest 20 run from 词Y (i = 24) down to 词F (i =
		// 5).
		for (int i = 0; i < 25; i++) {
			Thread.sleep(2);
			BeanStore.mapQuery.storeKeyword("词" + (char) ('A' + i));
		}
		type(m, "");
		List<String> titles = hintTitles(m);
		assertEquals(20, titles.size());
		assertEquals("词Y", titles.get(0));
		assertEquals("词F", titles.get(19));
		type(m, "词");
		// Typing 词 matches all 25 stored words, but only 10 rows are listed.
		assertEquals(10, hintTitles(m).size());
	}
}
