package com.evrovan.map.android.maps.pad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads views on the screen for the tests. */
class Screen {

	/** Clicks the visible text that starts with text, or its nearest ancestor that takes clicks. */
	static void click(View root, String text) {
		for (TextView t : find(root, TextView.class)) {
			if (t.getText().toString().startsWith(text)) {
				View v = t;
				while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
					v = (View) v.getParent();
				}
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(root));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The texts of the visible TextViews under v, each in brackets. */
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.append('[').append(((TextView) v).getText()).append("] ");
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.append(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}

	/** Visible views of the given class under v, in layout order. */
	@SuppressWarnings("unchecked")
	static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (v.getVisibility() == View.VISIBLE) {
			if (type.isInstance(v)) {
				out.add((T) v);
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.addAll(find(((ViewGroup) v).getChildAt(i), type));
				}
			}
		}
		return out;
	}
}
