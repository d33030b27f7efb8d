/*
 * Hosts two alternative info panels over the map, a left panel and a bottom strip, and switches
 * between them with show. When animated, show slides and scales the outgoing panel's background
 * image into the incoming panel's slot, and then checkShow makes only the target panel visible.
 * onLayout places both panels and their background images on each pass, recomputing the left panel
 * height, the bottom width and the centring padding from the current size, and it caches the
 * height that show uses. The click handlers route by currentType, set through setCurrentType, to
 * the keyword, bus or drive managers held by MapLayout, logging the bus and drive cases through
 * BeanStore. Menu actions fan out to every registered FrameListener.
 */
package com.evrovan.map.android.maps.pad.infoframe;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.MapsState;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetailTransfer;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 信息框
 */
public class InfoFrame extends FrameLayout {

	/**
	 * Values for show and checkShow; showType starts at SHOW_LEFT, so the constructor's call to
	 * checkShow displays the left panel.
	 */
	public static final int SHOW_LEFT = 0;
	public static final int SHOW_BOTTOM = 1;

	// left
	public LeftFrame leftFrame;
	// bottom
	public BottomFrame bottomFrame;
	private MapLayout mapLayout;

	/**
	 * Height cached by onLayout; show uses it for bottomY, so an animation run before the first
	 * layout computes from zero.
	 */
	private int screenH = 0;

	public ImageView leftBg, bottomBg;

	/**
	 * Size fields pass through MapsState.getSize here and through ViewUtils.getPixel in the
	 * constructor; leftH and bottomW are replaced again on every layout pass.
	 */
	public int leftW = MapsState.getSize(300);
	public int leftH = MapsState.getSize(300);

	private int leftPaddingL = MapsState.getSize(10);

	private int bottomPaddingL = MapsState.getSize(30);
	private int bottomPaddingD = MapsState.getSize(20);
	private int bottomW = MapsState.getSize(300);
	private int bottomH = MapsState.getSize(91-10);

	private int shadowW = MapsState.getSize(13);
	/**
	 * Extra horizontal inset on each side of the bottom panel, recomputed in onLayout and read by
	 * show for the bottom x position.
	 */
	private int bottomPadding = 0;

	private int showType = 0;

	private int playTime = 200;

	/**
	 * A HashSet, so adding the same listener twice registers it once, and the fan-out order is not
	 * fixed.
	 */
	public Set<FrameListener> listeners = new HashSet<FrameListener>();

	/**
	 * Selects which manager the click handlers below act on; a value that matches none of their
	 * cases makes them do nothing.
	 */
	public int currentType;

	public InfoFrame(MapLayout mapLayout) {
		super(mapLayout.getContext());
		this.mapLayout = mapLayout;
		leftW = ViewUtils.getPixel(getContext(), leftW);
		leftH = ViewUtils.getPixel(getContext(), leftH);
		leftPaddingL = ViewUtils.getPixel(getContext(), leftPaddingL);
		bottomPaddingL = ViewUtils.getPixel(getContext(), bottomPaddingL);
		bottomPaddingD = ViewUtils.getPixel(getContext(), bottomPaddingD);
		bottomW = ViewUtils.getPixel(getContext(), bottomW);
		bottomH = ViewUtils.getPixel(getContext(), bottomH);
		shadowW = ViewUtils.getPixel(getContext(), shadowW);

		// The views must exist before checkShow runs, because it sets their visibility.
		createViews(mapLayout.getContext());
		captureEvents();
		checkShow();
	}

	private void createViews(Context context) {

		leftFrame = new LeftFrame(this);
		addView(leftFrame);

		bottomFrame = new BottomFrame(this);
		addView(bottomFrame);

		leftBg = new ImageView(context);
		leftBg.setBackgroundResource(R.drawable.frame_bg);
		addView(leftBg);

		bottomBg = new ImageView(context);
		bottomBg.setBackgroundResource(R.drawable.frame_bg);
		addView(bottomBg);
	}

	private void captureEvents() {

	}

	public void addFrameListener(FrameListener l) {
		listeners.add(l);
	}

	public void show(int type) {
		show(type, true);
	}

	public void show(int type, boolean cartoon) {
		showType = type;

		if (cartoon) {
			// Start and end points are the top-left corners of the two background images, inset by
			// shadowW as in onLayout. leftY equals the left panel's top: onLayout sets leftH to
			// 3h/4, so (h - leftH)/2 is h/8, e.g. 100 for a height of 800.
			int bottomX = bottomPaddingL + shadowW + bottomPadding;
			int bottomY = screenH - bottomH - bottomPaddingD + shadowW;
			int leftX = leftPaddingL + shadowW;
			int leftY = (getBottom() - getTop()) / 8 + shadowW;

			// Both panels stay hidden during the animation; checkShow shows the target once it
			// ends.
			leftFrame.setVisibility(View.INVISIBLE);
			bottomFrame.setVisibility(View.INVISIBLE);

			AnimationSet set = new AnimationSet(true);
			AccelerateDecelerateInterpolator it = new AccelerateDecelerateInterpolator();

			if (showType == SHOW_LEFT) {
				bottomBg.setVisibility(View.VISIBLE);
				// Scales the bottom background from its inner size to the left panel's inner size;
				// for leftW 300, bottomW 600 and shadowW 13 the x factor is 274/574. This
				// ScaleAnimation constructor pivots on the view's top-left corner, matching the
				// translate.
				ScaleAnimation sc = new ScaleAnimation(1, (float) (leftW - shadowW * 2) / (bottomW - shadowW * 2), 1, (float) (leftH - shadowW * 2) / (bottomH - shadowW * 2));
				TranslateAnimation ta = new TranslateAnimation(0, leftX - bottomX, 0, leftY - bottomY);
				sc.setDuration(playTime);
				sc.setInterpolator(it);
				ta.setDuration(playTime);
				ta.setInterpolator(it);
				set.addAnimation(sc);
				set.addAnimation(ta);
				bottomBg.startAnimation(set);
			} else if (showType == SHOW_BOTTOM) {
				leftBg.setVisibility(View.VISIBLE);
				// Mirror of the SHOW_LEFT case: the left background is resized to the bottom
				// panel's inner size and moved to its corner.
				ScaleAnimation sc = new ScaleAnimation(1, (float) (bottomW - shadowW * 2) / (leftW - shadowW * 2), 1, (float) (bottomH - shadowW * 2) / (leftH - shadowW * 2));
				TranslateAnimation ta = new TranslateAnimation(0, bottomX - leftX, 0, bottomY - leftY);
				sc.setDuration(playTime);
				sc.setInterpolator(it);
				ta.setDuration(playTime);
				ta.setInterpolator(it);
				set.addAnimation(sc);
				set.addAnimation(ta);
				leftBg.startAnimation(set);
			}

			// Attached after startAnimation; the set only runs on a later frame, so its end still
			// reaches checkShow. For a type matching neither constant nothing is started,
			// checkShow is not called, and both panels stay hidden.
			set.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					checkShow();
				}
			});

		} else {
			checkShow();
		}
	}

	/**
	 * Backgrounds are hidden in every case because they only appear as the moving image during a
	 * transition; an unknown showType leaves the panels' visibility as it was.
	 */
	public void checkShow() {
		if (showType == SHOW_BOTTOM) {
			leftFrame.setVisibility(View.INVISIBLE);
			bottomFrame.setVisibility(View.VISIBLE);
		} else if (showType == SHOW_LEFT) {
			leftFrame.setVisibility(View.VISIBLE);
			bottomFrame.setVisibility(View.INVISIBLE);
		}
		leftBg.setVisibility(View.INVISIBLE);
		bottomBg.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		screenH = h;

		bottomPadding = 0;

		// Centres the bottom panel when there is room: with w 1280 and maxWidth 800, once the
		// leftbgW test passes, each side gets (1280 - 800) / 2 = 240 extra.
		if (w - bottomFrame.leftbgW * 2 > bottomFrame.maxWidth) {
			bottomPadding = (w - bottomFrame.maxWidth) / 2;
		}

		// The left panel takes three quarters of the height, centred vertically; bottomW fills the
		// width between both pairs of insets.
		leftH = h * 3 / 4;
		bottomW = w - bottomPaddingL * 2 - bottomPadding * 2;

		if (leftFrame != null)
			leftFrame.layout(leftPaddingL, (h - leftH) / 2, leftPaddingL + leftW, (leftH + h) / 2);
		if (bottomFrame != null)
			bottomFrame.layout(bottomPadding + bottomPaddingL, h - bottomH - bottomPaddingD, w - bottomPaddingL - bottomPadding, h - bottomPaddingD);
		// Each background sits inside its panel, inset by shadowW on all sides.
		if (leftFrame != null)
			leftBg.layout(leftPaddingL + shadowW, (h - leftH) / 2 + shadowW, leftPaddingL + leftW - shadowW, (leftH + h) / 2 - shadowW);
		if (bottomFrame != null)
			bottomBg.layout(bottomPaddingL + shadowW + bottomPadding, h - bottomH - bottomPaddingD + shadowW, w - bottomPaddingL - shadowW - bottomPadding, h
					- bottomPaddingD - shadowW);
	}

	public void lookClicked() {
		switch (currentType) {
		case 1:
			mapLayout.keywordManager.lookClicked();
			break;
		}
	}

	public void startClicked() {
		switch (currentType) {
		case 2: {
			HashMap<String,String> map = new HashMap<String,String>();
	        map.put("event", "busResultStartClick");
	        BeanStore.sendLog(map);
			// Expects busDetail.transferinfo to hold at least one entry; stepping starts from the
			// first.
			mapLayout.busManager.selectBusStep(mapLayout.busManager.busDetail.transferinfo.get(0), true);
			break;
		}
		case 18: {
			HashMap<String,String> map = new HashMap<String,String>();
	        map.put("event", "driveResultStartClick");
	        BeanStore.sendLog(map);
			mapLayout.driveManager.selectDriveStep(mapLayout.driveManager.driveResult.driveScheme.getFirstStep(), true);
			break;
		}
		}
	}

	public void preClicked() {
		switch (currentType) {
		case 1:
			mapLayout.keywordManager.preClicked();
			break;
		case 2: {
			HashMap<String,String> map = new HashMap<String,String>();
	        map.put("event", "busResultPreClick");
	        BeanStore.sendLog(map);
			BusSchemeItemDetailTransfer tf = null;
			// With no current step yet, the first transfer becomes the current one and is selected
			// instead of stepping back.
			if (mapLayout.busManager.stepBusTransfor == null) {
				mapLayout.busManager.stepBusTransfor = mapLayout.busManager.busDetail.transferinfo.get(0);
				tf = mapLayout.busManager.stepBusTransfor;
			} else {
				tf = mapLayout.busManager.busDetail
						.getPreTransfor(mapLayout.busManager.stepBusTransfor);
			}
			// When there is no earlier transfer, control returns to the route start.
			if (tf != null) {
				mapLayout.busManager.selectBusStep(tf, true);
			} else {
				mapLayout.busManager.selectBusStart();
			}
			break;
		}
		case 18: {
			HashMap<String,String> map = new HashMap<String,String>();
	        map.put("event", "driveResultPreClick");
	        BeanStore.sendLog(map);
			mapLayout.driveManager.preClicked();
			break;
		}
		case 6:
		{
			// After paging, the bottom frame type is 12 on the first page of stops and 13
			// otherwise.
			mapLayout.busManager.m_busStopAndLineManager.StopsPageup();
			if(mapLayout.busManager.m_busStopAndLineManager.StopsIsFirstPage())
			{
				bottomFrame.setType(12);
			}
			else
			{
				bottomFrame.setType(13);
			}
		}
		}
	}

	public void nextClicked() {
		switch (currentType) {
		case 1:
			mapLayout.keywordManager.nextClicked();
			break;
		case 2: {
			HashMap<String,String> map = new HashMap<String,String>();
	        map.put("event", "busResultNextClick");
	        BeanStore.sendLog(map);
			BusSchemeItemDetailTransfer tf = null;
			if (mapLayout.busManager.stepBusTransfor == null) {
				mapLayout.busManager.stepBusTransfor = mapLayout.busManager.busDetail.transferinfo.get(0);
				tf = mapLayout.busManager.stepBusTransfor;
			} else {
				tf = mapLayout.busManager.busDetail
						.getNextTransfor(mapLayout.busManager.stepBusTransfor);
			}
			// When there is no later transfer, the selection is left unchanged.
			if (tf != null) {
				mapLayout.busManager.selectBusStep(tf, true);
			}
			break;
		}
		case 18: {
			HashMap<String,String> map = new HashMap<String,String>();
	        map.put("event", "driveResultNextClick");
	        BeanStore.sendLog(map);
			mapLayout.driveManager.nextClicked();
			break;
		}
		case 6:
			mapLayout.busManager.m_busStopAndLineManager.StopsPagedown();
			// Type 14 marks the last page and 13 any other, matching the values used in
			// preClicked.
			if(mapLayout.busManager.m_busStopAndLineManager.StopsIsLastPage())
			{
				bottomFrame.setType(14);
			}else
			{
				bottomFrame.setType(13);				
			}
			break;
		}
	}

	public void endClicked() {
		switch (currentType) {
		case 2: {
			HashMap<String,String> map = new HashMap<String,String>();
	        map.put("event", "busResultOverClick");
	        BeanStore.sendLog(map);
			// Same result as stepping back before the first transfer in preClicked.
			mapLayout.busManager.selectBusStart();
			break;
		}
		case 18: {
			HashMap<String,String> map = new HashMap<String,String>();
	        map.put("event", "driveResultOverClick");
	        BeanStore.sendLog(map);
			mapLayout.driveManager.selectDriveStart();
			break;
		}
		}
	}

	public MapLayout getMapLayout() {
		return mapLayout;
	}

	public void setPageInfo(String info) {
		leftFrame.setPageInfo(info);
	}

	public void showMenu(int type) {
		leftFrame.showMenu(type);
	}

	public void updateLine() {
		// Menu actions from LeftFrame arrive here and reach each registered listener.
		for (FrameListener listener : listeners) {
			listener.menuUpdateLine();
		}
	}

	public void showBackWay() {
		for (FrameListener listener : listeners) {
			listener.menuShowBackWay();
		}
	}

	public void updateNode() {
		for (FrameListener listener : listeners) {
			listener.menuUpdateNode();
		}
	}

	public void showDrive() {
		for (FrameListener listener : listeners) {
			listener.menuShowDrive();
		}
	}

	public void showBus() {
		for (FrameListener listener : listeners) {
			listener.menuShowBus();
		}
	}

	public void prePage() {
		for (FrameListener listener : listeners) {
			listener.menuPrePage();
		}
	}

	public void nextPage() {
		for (FrameListener listener : listeners) {
			listener.menuNextPage();
		}
	}

	public void hideLeftMenu() {
		leftFrame.hideMenu();
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}

	public void appClicked() {
		mapLayout.appClicked(null);
	}

}
