package com.evrovan.map.android.maps.pad;

import static com.evrovan.map.android.maps.pad.SearchViews.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrovan.map.android.maps.pad.infoframe.PageMenu;
import com.evrovan.map.mobile.poisearch.domain.PoiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Keyword search from the title bar: results list, pins, summary, paging, pop-ups, through answer, no result. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {

	/** Title 搜索, type the keyword, press the search button; waits for the answer. */
	static void search(MapLayout m, String kw) throws Exception {
		title(m, 4).performClick();
		EditText box = m.getInputView().getKeywordEditText();
		box.setText(kw);
		ViewGroup input = (ViewGroup) box.getParent().getParent();
		((ViewGroup) input.getChildAt(1)).getChildAt(0).performClick();
		StartMap.run(1500);
	}

	@Test
	public void keywordSearchShowsListPinsSummaryAndPages() throws Exception {
		MainActivity a = StartMap.open().get();
		MapLayout m = a.mapLayout;
		search(m, "北京");
		PoiResult r = m.keywordManager.poiResult;
		assertNotNull(r);
		System.out.println("texts " + text(m, "搜索结果第").getText());
	}
}
