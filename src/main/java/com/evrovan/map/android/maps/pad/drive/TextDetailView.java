/*
 * Builds a taxi fare table with one label column plus one column for each taxi item. It has five
 * rows: description, price per kilometre, starting price, fuel charge and total fare. Below the
 * table come a fixed disclaimer and the detail's remark text. Each row is created first with only
 * its label cell; the item loop then appends one cell to every row for each item, so the columns
 * line up across rows. The grid is the black table background showing through one-pixel padding
 * gaps.
 */
package com.evrovan.map.android.maps.pad.drive;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.mobile.drive.domain.TaxiDetail;
import com.evrovan.map.mobile.drive.domain.TaxiItem;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class TextDetailView extends FrameLayout {
	private LinearLayout tableLayout;
	private LinearLayout layout;
	private TextView tipTxt;
	private TextView remarkTxt;

	private LinearLayout desLayout;
	private LinearLayout startPriceLayout;
	private LinearLayout kmPriceLayout;
	private LinearLayout oilTaxLayout;
	private LinearLayout priceLayout;
	

	private int viewH;
	private TaxiDetail taxiDetail;

	public TextDetailView(Context context, TaxiDetail taxiDetail, int w) {
		super(context);
		this.taxiDetail = taxiDetail;
		createViews(context, w);
	}

	/*
	 * 创建布局
	 */
	private void createViews(Context context, int w) {

		final int cellTxtSize = 13;
		// 打車費用表格
		int tableW = w - ViewUtils.getPixel(context, 20);
		// The column count is the number of items plus the label column. If 470 is available and
		// there are 3 items, cellW is 117 and tableW shrinks to 468. With no items, the label
		// column takes the whole width.
		int cellW = tableW / (taxiDetail.items.size() + 1);
		tableW = cellW * (taxiDetail.items.size() + 1);
		int cellH = ViewUtils.getPixel(context, 42);
		setPadding(ViewUtils.getPixel(context, 10), 0, ViewUtils.getPixel(context, 10), 0);

		LinearLayout.LayoutParams cellparams = new LinearLayout.LayoutParams(cellW, cellH);

		// 创建框布局
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout);

		// 创建表格布局层
		tableLayout = new LinearLayout(context);
		tableLayout.setOrientation(LinearLayout.VERTICAL);
		tableLayout.setBackgroundColor(Color.BLACK);
		// Unlike the toll table, no extra border pixel is added to the width here.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tableW, LayoutParams.WRAP_CONTENT);
		layout.addView(tableLayout, params);

		// 创建第一行
		desLayout = new LinearLayout(context);
		// Only the first row gets top padding, which draws the top border; the padding on every
		// row's left, right and bottom draws the outer sides and the lines between rows.
		desLayout.setPadding(ViewUtils.getPixel(context, 1), ViewUtils.getPixel(context, 1),
				ViewUtils.getPixel(context, 1), ViewUtils.getPixel(context, 1));
		desLayout.addView(createCell("描述"), cellparams);
		tableLayout.addView(desLayout);

		// 创建第二行
		kmPriceLayout = new LinearLayout(context);
		kmPriceLayout.setPadding(ViewUtils.getPixel(context, 1), 0, ViewUtils.getPixel(context, 1),
				ViewUtils.getPixel(context, 1));
		kmPriceLayout.addView(createCell("单价\n(元/公里)"), cellparams);
		tableLayout.addView(kmPriceLayout);
		// 创建第三行
		startPriceLayout = new LinearLayout(context);
		startPriceLayout.setPadding(ViewUtils.getPixel(context, 1), 0, ViewUtils.getPixel(context, 1),
				ViewUtils.getPixel(context, 1));
		startPriceLayout.addView(createCell("起步价(元)"), cellparams);
		tableLayout.addView(startPriceLayout);
		// 创建第四行
		oilTaxLayout = new LinearLayout(context);
		oilTaxLayout.setPadding(ViewUtils.getPixel(context, 1), 0, ViewUtils.getPixel(context, 1),
				ViewUtils.getPixel(context, 1));
		oilTaxLayout.addView(createCell("燃油费(元)"), cellparams);
		tableLayout.addView(oilTaxLayout);
		// 创建第五行
		priceLayout = new LinearLayout(context);
		priceLayout.setPadding(ViewUtils.getPixel(context, 1), 0, ViewUtils.getPixel(context, 1),
				ViewUtils.getPixel(context, 1));
		priceLayout.addView(createCell("总费用(元)"), cellparams);
		tableLayout.addView(priceLayout);


		// 添加行
		for (int i = 0; i < taxiDetail.items.size(); i++) {
			// Each item adds one cell to each of the five rows, in the same order as the row
			// labels.
			final TaxiItem taxi = taxiDetail.items.get(i);
			desLayout.addView(createCell(taxi.desc), cellparams);
			// Values become text through plain string concatenation, so they appear unformatted.
			kmPriceLayout.addView(createCell("" + taxi.kmPrice), cellparams);
			startPriceLayout.addView(createCell("" + taxi.startPrice), cellparams);
			oilTaxLayout.addView(createCell("" + taxi.oilTax), cellparams);
			priceLayout.addView(createCell("" + taxi.price), cellparams);
		}

		// 打车费用
		final LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(tableW, LayoutParams.WRAP_CONTENT);
		tipTxt = new TextView(context);
		tipTxt.setText("注：打车费用仅供参考，未考虑等候红灯、堵车、过桥过路费等因素。");
		tipTxt.setTextSize(cellTxtSize);
		tipTxt.setTextColor(Color.argb(255, 88, 88, 88));
		tipTxt.setPadding(0, ViewUtils.getPixel(context, 3), 0, 0);
		layout.addView(tipTxt, tipParams);
		// 备注信息
		remarkTxt = new TextView(context);
		remarkTxt.setText(taxiDetail.remark);
		remarkTxt.setTextSize(cellTxtSize);
		remarkTxt.setTextColor(Color.argb(255, 88, 88, 88));
		layout.addView(remarkTxt, tipParams);

		// The height is a fixed 300 converted by getPixel; it does not depend on the rows built
		// above.
		this.viewH = ViewUtils.getPixel(context, 300);
	}

	/*
	 * 
	 * 创建表格中的单元
	 */
	private FrameLayout createCell(String info) {
		final int cellTxtSize = 13;
		// 创建框布局
		final FrameLayout layout = new FrameLayout(getContext());
		// Only right padding here, which draws the lines between columns; the horizontal lines
		// come from each row's bottom padding.
		layout.setPadding(0, 0, ViewUtils.getPixel(getContext(), 1), 0);
		// 创建描述
		final TextView desTipTxt = new TextView(getContext());
		desTipTxt.setText(info);
		desTipTxt.setTextSize(cellTxtSize);
		desTipTxt.setTextColor(Color.BLACK);
		desTipTxt.setBackgroundColor(Color.WHITE);
		desTipTxt.setGravity(Gravity.CENTER);

		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		layout.addView(desTipTxt, params);
		return layout;
	}

	public int getH() {
		return viewH;
	}

}
