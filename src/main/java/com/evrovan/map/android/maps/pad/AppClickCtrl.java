/*
 * Hides parts of the map screen after a click. References to the map view, input hints,
 * favourites, title bar, input view and title-more panel are taken from MapLayout once, in the
 * constructor. clicked() hides everything when given null; otherwise it hides only the parts whose
 * codes appear in the array.
 */
package com.evrovan.map.android.maps.pad;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evrovan.map.android.maps.pad.input.InputView;
import com.evrovan.map.android.maps.pad.titlebar.MainTitleBar;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;

public class AppClickCtrl {
	/**
	 * Codes a caller puts in the hideIds array given to clicked().
	 */
	public static final int POPWIN = 0;
	public static final int TIPS = 1;
	public static final int FAVORITE = 2;
	public static final int TITLEBAR = 3;
	public static final int INPUTVIEW = 4;
	public static final int KEYBOARD = 5;
	public static final int TITLEMORE = 6;

	private MainActivity activity;
	private MapView mapView;
	private InputHintLayout inputHintLayout;
	private MyFavorite m_myFavorite;
	private MainTitleBar titleBar;
	private InputView inputView;
	private TitleMoreView titleMoreLayout;

	/**
	 * Each field is read from MapLayout here only once, so the MapLayout needs to have created
	 * these views before this constructor runs.
	 */
	public AppClickCtrl(MapLayout mapLayout) {
		activity = mapLayout.activity;
		mapView = mapLayout.getMapView();
		inputHintLayout = mapLayout.getInputHintLayout();
		m_myFavorite = mapLayout.m_myFavorite;
		titleBar = mapLayout.getTitleBar();
		inputView = mapLayout.getInputView();
		titleMoreLayout = mapLayout.titleMoreLayout;
	}

	public void clicked(int[] hideIds) {
		// A null array hides every part, including the title-more panel, and resets the title bar
		// and input view to ResultType.noResult.
		if (hideIds == null) {
			mapView.hidePop();
			inputHintLayout.setVisibility(View.INVISIBLE);
			m_myFavorite.hide();
			titleBar.showType(ResultType.noResult);
			inputView.setInputType(ResultType.noResult);
			titleMoreLayout.setVisibility(View.INVISIBLE);
			hideKeyboard();
		} else {
			// Each code is tested independently: {0, 5} hides the popup and the keyboard only, and
			// an empty array hides nothing.
			if (contains(POPWIN, hideIds))
				mapView.hidePop();
			if (contains(TIPS, hideIds))
				inputHintLayout.setVisibility(View.INVISIBLE);
			if (contains(FAVORITE, hideIds))
				m_myFavorite.hide();
			if (contains(TITLEBAR, hideIds))
				titleBar.showType(ResultType.noResult);
			if (contains(INPUTVIEW, hideIds))
				inputView.setInputType(ResultType.noResult);
			if (contains(KEYBOARD, hideIds))
				hideKeyboard();
		}

	}

	/**
	 * Linear scan of the array, where a repeated code has the same effect as a single one.
	 */
	private boolean contains(int isHide, int[] hideIds) {
		for (int i = 0; i < hideIds.length; i++) {
			if (isHide == hideIds[i])
				return true;
		}
		return false;
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden through the window token of the focused view, so with no
		// focused view the call does nothing.
		View vf = activity.getCurrentFocus();
		if (imm != null && vf != null) {
			imm.hideSoftInputFromWindow(vf.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
