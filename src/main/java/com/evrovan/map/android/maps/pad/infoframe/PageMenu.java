/*
 * Paging footer for LeftFrame: a centred row of a previous button, a page text and a next button
 * on a fixed background colour. Button clicks go to LeftFrame.prePage and nextPage, which pass
 * through InfoFrame to its FrameListeners. setPageInfo, reached through InfoFrame and LeftFrame,
 * only changes the text between the buttons.
 */
package com.evrovan.map.android.maps.pad.infoframe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class PageMenu extends FrameLayout {

	private TextView pageInfoTxt;
	private Button prePageBtn, nextPageBtn;
	private LinearLayout pageLayout;

	private LeftFrame leftFrame;

	public PageMenu(Context context, LeftFrame leftFrame) {
		super(context);
		this.leftFrame = leftFrame;
		setBackgroundColor(Color.argb(255, 248, 243, 229));
		createViews(context);
		captureEvents();
	}

	private void createViews(Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		pageLayout = new LinearLayout(context);
		pageLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Wrap-content size with centre gravity keeps the button row centred in whatever bounds
		// LeftFrame gives this menu.
		addView(pageLayout, params);

		ButtonStyle sytle = new ButtonStyle(context);
		Integer[] prePageBtns = new Integer[] { R.drawable.pre_page,R.drawable.pre_page_over,R.drawable.pre_page_over };
		prePageBtn = new Button(context);
		prePageBtn.setBackgroundDrawable(sytle.setbg(prePageBtns));
		// Both buttons use the same fixed size, passed through ViewUtils.getPixel.
		android.widget.LinearLayout.LayoutParams lparams = new android.widget.LinearLayout.LayoutParams(
				ViewUtils.getPixel(getContext(), 72.0F), ViewUtils.getPixel(getContext(), 24.0F));
		pageLayout.addView(prePageBtn, lparams);

		pageInfoTxt = new TextView(context);
		pageInfoTxt.setTextColor(Color.argb(255, 120, 114, 92));
		// Horizontal padding keeps the page text apart from both buttons.
		pageInfoTxt.setPadding(ViewUtils.getPixel(getContext(), 8.0F),0,
				ViewUtils.getPixel(getContext(), 8.0F),0);
		pageLayout.addView(pageInfoTxt);
		Integer[] nextPageBtns = new Integer[] { R.drawable.next_page,R.drawable.next_page_over,R.drawable.next_page_over };
		nextPageBtn = new Button(context);
		nextPageBtn.setBackgroundDrawable(sytle.setbg(nextPageBtns));
		android.widget.LinearLayout.LayoutParams lparams1 = new android.widget.LinearLayout.LayoutParams(
				ViewUtils.getPixel(getContext(), 72.0F), ViewUtils.getPixel(getContext(), 24.0F));
		pageLayout.addView(nextPageBtn, lparams1);
	}

	private void captureEvents() {
		prePageBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Paging is not handled here; the click goes up to InfoFrame, whose listeners
				// react.
				leftFrame.prePage();
			}
		});
		nextPageBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				leftFrame.nextPage();
			}
		});
	}

	public void setPageInfo(String info) {
		pageInfoTxt.setText(info);
	}

}
