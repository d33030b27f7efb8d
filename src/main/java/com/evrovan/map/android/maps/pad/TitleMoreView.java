/*
 * Shows a small menu panel that starts invisible and offers three entries: city pack download,
 * settings and feedback. Each entry hands control to the matching MainActivity page. The panel
 * size and its right offset are converted with ViewUtils.getPixel once, in the constructor.
 * onLayout then pins the panel to the top edge at that distance from the right.
 */
package com.evrovan.map.android.maps.pad;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class TitleMoreView extends FrameLayout {
	private MainActivity activity;
	private int panW = 230, panH = 220;
	private int paddingR = 239;
	private RelativeLayout contentLayout;
	private LinearLayout downloadLayout, settingLayout, suggestLayout;

	public TitleMoreView(MapLayout mapLayout) {
		super(mapLayout.activity);
		activity = mapLayout.activity;
		setVisibility(INVISIBLE);
		panW = ViewUtils.getPixel(getContext(), panW);
		panH = ViewUtils.getPixel(getContext(), panH);
		paddingR = ViewUtils.getPixel(getContext(), paddingR);
		contentLayout = (RelativeLayout) View.inflate(mapLayout.activity,
				R.layout.title_other_pan, null);
		// Making the panel clickable lets it consume taps, so taps that miss the three entries do
		// not reach views behind it.
		contentLayout.setClickable(true);
		addView(contentLayout);
		downloadLayout = (LinearLayout) contentLayout
				.findViewById(R.id.DownloadLayout);
		settingLayout = (LinearLayout) contentLayout
				.findViewById(R.id.SettingLayout);
		suggestLayout = (LinearLayout) contentLayout
				.findViewById(R.id.SuggestLayout);
		captureEvents();
	}

	private void captureEvents() {
		downloadLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showCityPackDownloadPage(TitleMoreView.this);
			}

		});
		settingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showSettingPage();
			}

		});
		suggestLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showFeedBackPage(TitleMoreView.this);
			}

		});
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		contentLayout.layout(w - paddingR - panW, 0, w - paddingR, panH);
	}
}
