package com.evrovan.map.android.maps.pad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds views on the screen for the search and favourites tests. */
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

	static <T extends View> T find(View v, Class<T> c) {
		List<T> l = all(v, c, new ArrayList<T>());
		return l.isEmpty() ? null : l.get(0);
	}

	/** The first TextView whose text contains s, or null. */
	static TextView text(View v, String s) {
		for (TextView t : all(v, TextView.class, new ArrayList<TextView>())) {
			if (t.getText().toString().contains(s)) {
				return t;
			}
		}
		return null;
	}

	/** The title bar button: 0 clear, 1 favourites, 2 more, 4 search, 5 bus, 6 drive. */
	static View title(MapLayout m, int i) {
		return m.getTitleBar().rightLayout.getChildAt(i);
	}
}
