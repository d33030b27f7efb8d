package com.evrovan.map.android.maps.pad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.popwin.PoiPopContent;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

/** Finds and presses views on the screen for the search and favourites tests. */
class SearchViews {

	static <T extends View> List<T> all(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v)) {
			out.add(c.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), c, out);
			}
		}
		return out;
	}

	static <T extends View> List<T> all(View v, Class<T> c) {
		return all(v, c, new ArrayList<T>());
	}

	static <T extends View> T find(View v, Class<T> c) {
		List<T> l = all(v, c);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The first TextView whose text contains s, or null. */
	static TextView text(View v, String s) {
		for (TextView t : all(v, TextView.class)) {
			if (t.getText().toString().contains(s)) {
				return t;
			}
		}
		return null;
	}

	/** Presses the nearest clickable view that shows the text s. */
	static void click(View root, String s) {
		View v = null;
		for (TextView t : all(root, TextView.class)) {
			if (v == null && t.isShown() && t.getText().toString().contains(s)) {
				v = t;
			}
		}
		if (v == null) {
			throw new AssertionError("no view shows " + s);
		}
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The title bar button: 0 clear, 1 favourites, 2 more, 4 search, 5 bus, 6 drive. */
	static View title(MapLayout m, int i) {
		return m.getTitleBar().rightLayout.getChildAt(i);
	}

	/** Title 搜索 unless the keyword box already shows. */
	static void openSearch(MapLayout m) {
		if (m.getInputView().currentType != ResultType.keywordResult) {
			title(m, 4).performClick();
		}
	}

	/** Title 搜索, type the keyword, press the search button; waits for the answer (a new result or a toast). */
	static void search(MapLayout m, String kw) throws Exception {
		openSearch(m);
		EditText box = m.getInputView().getKeywordEditText();
		box.setText(kw);
		ViewGroup input = (ViewGroup) box.getParent().getParent();
		Object before = m.keywordManager.poiResult;
		int toasts = ShadowToast.shownToastCount();
		((ViewGroup) input.getChildAt(1)).getChildAt(0).performClick();
		StartMap.until(() -> m.keywordManager.poiResult != before || ShadowToast.shownToastCount() > toasts);
		StartMap.run(300);
	}

	/** Presses and waits until a new result replaced the shown one. */
	static void newResult(MapLayout m, Runnable press) throws Exception {
		Object before = m.keywordManager.poiResult;
		press.run();
		StartMap.until(() -> m.keywordManager.poiResult != before);
	}

	/** The rows of the results list. */
	static List<View> rows(MapLayout m) {
		LinearLayout list = (LinearLayout) m.getInfoFrame().leftFrame.contentScroll.getChildAt(0);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** The numbered result pins on the map. */
	static List<PointFeature> pins(MapLayout m) {
		List<PointFeature> pins = new ArrayList<PointFeature>();
		for (PointFeature p : all(m.getMapView(), PointFeature.class)) {
			if (p.getId() >= 0 && p.getId() < 10 && p.getId() != View.NO_ID) {
				pins.add(p);
			}
		}
		return pins;
	}

	static PoiPopContent pop(MapLayout m) {
		return find(m.getMapView(), PoiPopContent.class);
	}
}
