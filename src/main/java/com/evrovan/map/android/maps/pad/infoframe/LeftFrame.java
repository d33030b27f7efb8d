/*
 * Left info panel, made of a background image, a title bar, a scrolling content area and two
 * footer menus, RoadMenu and PageMenu. The title bar's button switches InfoFrame to its bottom
 * panel, and showMenu makes at most one footer menu visible. Menu actions travel up through this
 * class to InfoFrame, which passes them on to its listeners. onLayout reads menuType to shrink the
 * content area by the visible menu's height. setFocusedScrollItem highlights one entry of the
 * content list and can scroll to it.
 */
package com.evrovan.map.android.maps.pad.infoframe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.MapsState;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class LeftFrame extends FrameLayout {

	/**
	 * Values for showMenu and menuType; any other value stored by showMenu changes no visibility,
	 * and onLayout then leaves contentScroll's bounds as they were.
	 */
	public static final int ROAD_MENU = 0;
	public static final int PAGE_MENU = 1;
	public static final int NO_MENU = 2;

	public RoadMenu roadMenu;
	private PageMenu pageMenu;

	private InfoFrame infoFrame;

	private int leftW = MapsState.getSize(23);
	private int rightW = MapsState.getSize(23);
	private int topH = MapsState.getSize(58);
	private int bottomH = MapsState.getSize(24);
	private int titleH = MapsState.getSize(45);
	/**
	 * This initializer runs after leftW and rightW have been set by their own initializers, but
	 * before the constructor converts them.
	 */
	public int contentW = MapsState.getSize(300-leftW-rightW);
	public int roadMenuH = 61;
	public int pageMenuH = MapsState.getSize(35);
	public int menuType = NO_MENU;

	private ImageView leftBg = null;
	private FrameLayout titleLayout = null;
	private Button hideLeftBtn = null;
	private TextView titleTxt = null;
	public ScrollView contentScroll = null;

	public LeftFrame(InfoFrame infoFrame) {
		super(infoFrame.getContext());
		this.infoFrame = infoFrame;
		leftW = ViewUtils.getPixel(getContext(), leftW);
		rightW = ViewUtils.getPixel(getContext(), rightW);
		topH = ViewUtils.getPixel(getContext(), topH);
		bottomH = ViewUtils.getPixel(getContext(), bottomH);
		titleH = ViewUtils.getPixel(getContext(), titleH);
		contentW = ViewUtils.getPixel(getContext(), contentW);
		roadMenuH = ViewUtils.getPixel(getContext(), roadMenuH);
		pageMenuH = ViewUtils.getPixel(getContext(), pageMenuH);

		createView(infoFrame.getContext());
		captureEvents();
	}

	private void createView(Context context) {

		leftBg = new ImageView(context);
		leftBg.setBackgroundResource(R.drawable.frame_left_bg);
		addView(leftBg);
		ButtonStyle sytle=new ButtonStyle(context);
		 Integer[] hidenavBgs = new Integer[] { R.drawable.hide_leftframe, R.drawable.hide_leftframe_over, R.drawable.hide_leftframe_over };
		titleLayout = new FrameLayout(context);
		addView(titleLayout);
		hideLeftBtn = new Button(context);
		hideLeftBtn.setBackgroundDrawable(sytle.setbg(hidenavBgs));
		LayoutParams paramsBtn=new LayoutParams(ViewUtils.getPixel(getContext(), 31.0F), ViewUtils.getPixel(getContext(), 26.0F), Gravity.LEFT|Gravity.CENTER_VERTICAL);
		titleLayout.addView(hideLeftBtn,paramsBtn);
		titleTxt = new TextView(context);
		titleTxt.setTextColor(Color.argb(255, 88, 88, 88));
		titleTxt.setTextSize(18);
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		titleLayout.addView(titleTxt,params);

		contentScroll = new ScrollView(context);
		addView(contentScroll);

		roadMenu = new RoadMenu(context, this);
		roadMenu.setFocusable(true);
		roadMenu.setFocusableInTouchMode(true);
		addView(roadMenu);

		pageMenu = new PageMenu(context, this);
		addView(pageMenu);
	}

	private void captureEvents() {
		hideLeftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Switches to the bottom panel with animation.
				infoFrame.show(InfoFrame.SHOW_BOTTOM);
				infoFrame.appClicked();
			}
		});
		contentScroll.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				infoFrame.appClicked();
				// Returning false lets the ScrollView still receive and handle the touch.
				return false;
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;

		leftBg.layout(0, 0, w, h);

		// The title bar is titleH tall and ends at topH, where the content begins, between the
		// side insets.
		titleLayout.layout(leftW, topH - titleH, w - rightW, topH);

		// The content height leaves room for whichever menu is visible above the bottom inset.
		switch (menuType) {
		case ROAD_MENU:
			contentScroll.layout(leftW, topH, w - rightW, h - bottomH - roadMenuH);
			break;
		case PAGE_MENU:
			contentScroll.layout(leftW, topH, w - rightW, h - bottomH - pageMenuH);
			break;
		case NO_MENU:
			contentScroll.layout(leftW, topH, w - rightW, h - bottomH);
			break;
		}

		// Both menus share one slot, 2 px wider on each side and 3 px lower than the content
		// edges; only visibility decides which one shows.
		roadMenu.layout(leftW - 2, h - roadMenuH - bottomH + 3, w - rightW + 2, h - bottomH + 3);

		pageMenu.layout(leftW - 2, h - pageMenuH - bottomH + 3, w - rightW +2, h - bottomH + 3);

	}

	public void updateLine() {
		infoFrame.updateLine();
	}

	public void showBackWay() {
		infoFrame.showBackWay();
	}

	public void updateNode() {
		infoFrame.updateNode();
	}

	public void showDrive() {
		infoFrame.showDrive();
	}

	public void showBus() {
		infoFrame.showBus();
	}

	public void prePage() {
		infoFrame.prePage();
	}

	public void nextPage() {
		infoFrame.nextPage();
	}

	public void setTitle(String title) {
		titleTxt.setText(title);
	}

	public void setContent(View child) {
		// A ScrollView may hold only one child, so the old content is removed first; the scroll
		// position is then reset to the top.
		contentScroll.removeAllViews();
		contentScroll.addView(child);
		contentScroll.scrollTo(0, 0);
	}

	public void setPageInfo(String info) {
		pageMenu.setPageInfo(info);
	}

	public void hideMenu() {
		roadMenu.hideMenu();
	}
	
	public void enableUpdateNode(boolean enable) {
		roadMenu.enableUpdateNode(enable);
	}
	
	public void enableUpdateLine(boolean enable) {
		roadMenu.enableUpdateLine(enable);
	}

	public void showMenu(int type) {
		menuType = type;
		switch (type) {
		case ROAD_MENU:
			roadMenu.setVisibility(View.VISIBLE);
			pageMenu.setVisibility(View.INVISIBLE);
			// menuType is read by onLayout on its next pass to resize contentScroll.
			invalidate();
			break;
		case PAGE_MENU:
			roadMenu.setVisibility(View.INVISIBLE);
			pageMenu.setVisibility(View.VISIBLE);
			invalidate();
			break;
		case NO_MENU:
			roadMenu.setVisibility(View.INVISIBLE);
			pageMenu.setVisibility(View.INVISIBLE);
			invalidate();
			break;
		}
	}
	
	/**
	 * Expects the scroll's only child to be a LinearLayout whose entries are ViewGroups holding
	 * the ids used below.
	 */
	public void setFocusedScrollItem(int index,boolean moveTo) {
		if (index < 0)
			return;
		
		LinearLayout container = ((LinearLayout) contentScroll.getChildAt(0));
		// When the chosen entry is reached, allHeight holds the heights of the entries before it:
		// with heights 100, 120, 80 and index 2 it scrolls to 220. An index at or past the entry
		// count highlights nothing and does not scroll.
		int allHeight = 0;
		for (int i=0; i<container.getChildCount(); i++) {
			ViewGroup scrollItem = (ViewGroup)container.getChildAt(i);
			if (index == i) {
			 
				scrollItem.findViewById(R.id.leftFrameScrollItem).setBackgroundColor(Color.rgb(255, 251, 189));
				scrollItem.findViewById(R.id.leftFrameLoadingBusLine).setBackgroundColor(Color.rgb(255, 251, 189));
				
				if (moveTo)
					contentScroll.smoothScrollTo(0, allHeight);	// 切换 到指定条目
				
			} else {
				// Entries other than the chosen one collapse their detail and loading labels and
				// get a white background.
				scrollItem.findViewById(R.id.leftFrameScrollItemBusLineDetail).setVisibility(View.GONE);
				scrollItem.findViewById(R.id.leftFrameScrollItemLoadingBusLineLabel).setVisibility(View.GONE);
				allHeight += scrollItem.getHeight();
				scrollItem.findViewById(R.id.leftFrameScrollItem).setBackgroundColor(Color.WHITE);
				scrollItem.findViewById(R.id.leftFrameLoadingBusLine).setBackgroundColor(Color.WHITE);
			}
		}
	}
	

}
