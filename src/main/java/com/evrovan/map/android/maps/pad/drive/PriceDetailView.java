/*
 * Builds a toll table for a drive scheme: a header row, one row for each toll tag with a non-zero
 * price, and a total row. parseDriveTags gathers the tags, and parseTotalPrice and
 * parseTotalDistance sum them. The height is added up in viewH as rows are created, so getH only
 * means something once the constructor has finished. The grid lines are the black table background
 * showing through one-pixel gaps left by the padding of the rows and cells.
 */
package com.evrovan.map.android.maps.pad.drive;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.mobile.drive.domain.DriveScheme;
import com.evrovan.map.mobile.drive.domain.DriveStep;
import com.evrovan.map.mobile.drive.domain.DriveTag;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.ArrayList;

public class PriceDetailView extends FrameLayout {
    private LinearLayout tableLayout;
    private LinearLayout layout;
    private LinearLayout titleLayout;
    private LinearLayout totalLayout;

    /**
     * Sum of the row heights: one cellH each for the header, every toll row and the total row.
     */
    private int viewH = 0;
    private DriveScheme driveScheme;

    public PriceDetailView(Context context, DriveScheme driveScheme, int w) {
        super(context);
        this.driveScheme = driveScheme;
        createViews(context, w);
    }

    /*
     * 创建布局
     */
    private void createViews(Context context, int w) {
        // 收费信息表格
        int tableW = w - ViewUtils.getPixel(context, 20);
        // Dividing by 4 and multiplying back drops the remainder, so four equal cells fill the
        // table exactly. If w minus getPixel(20) is 470, cellW is 117 and tableW becomes 468.
        int cellW = tableW / 4;
        tableW = cellW * 4;
        int cellH = ViewUtils.getPixel(context, 42);
        // The side padding of 10 on each side matches the 20 taken off w above.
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
        int tableWithBorder = tableW;
        // The extra pixel makes room for the one-pixel left padding of every row, so the black
        // left border is not clipped.
        tableWithBorder += ViewUtils.getPixel(context, 1);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tableWithBorder, LayoutParams.WRAP_CONTENT);
        layout.addView(tableLayout, params);

        // 创建标题层
        titleLayout = new LinearLayout(context);
        // Only the header row gets a top pixel, which draws the table's top border; each later
        // row's top line comes from the bottom padding of the cells above it.
        titleLayout.setPadding(ViewUtils.getPixel(context, 1), ViewUtils.getPixel(context, 1), 0, 0);
        titleLayout.addView(createCell("收费地点"), cellparams);
        titleLayout.addView(createCell("计费起点"), cellparams);
        titleLayout.addView(createCell("收费金额"), cellparams);
        titleLayout.addView(createCell("计费距离"), cellparams);
        tableLayout.addView(titleLayout);

        viewH += cellH;

        // 解析收费信息
        ArrayList<DriveTag> driveTags = parseDriveTags(driveScheme);
        for (int i = 0; i < driveTags.size(); i++) {
            DriveTag driveTag = driveTags.get(i);
            LinearLayout tagLayout = new LinearLayout(context);
            tagLayout.setPadding(ViewUtils.getPixel(context, 1), 0, 0, 0);
            tagLayout.addView(createCell(driveTag.name), cellparams);
            tagLayout.addView(createCell(driveTag.tollStartName), cellparams);
            // Price and distance are rounded to whole numbers for display.
            tagLayout.addView(createCell("" + Math.round(driveTag.price)), cellparams);
            tagLayout.addView(createCell("" + Math.round(driveTag.distance)), cellparams);
            tableLayout.addView(tagLayout);
            viewH += cellH;
        }

        // 添加总计行
        totalLayout = new LinearLayout(context);
        totalLayout.setPadding(ViewUtils.getPixel(context, 1), 0, 0, 0);
        totalLayout.addView(createCell("总计"), cellparams);
        totalLayout.addView(createCell(""), cellparams);
        totalLayout.addView(createCell(Math.round(parseTotalPrice(driveTags)) + "元"), cellparams);
        // The distances are summed, then divided by 1000 as floats before rounding: 12500 plus
        // 8300 gives 20.8, shown as 21.
        totalLayout.addView(createCell(Math.round(parseTotalDistance(driveTags) / 1000) + "公里"), cellparams);

        tableLayout.addView(totalLayout);

        viewH += cellH;
    }

    /*
     * 
     * 创建表格中的单元
     */
    private FrameLayout createCell(String info) {
        final int cellTxtSize = 13;
        // 创建框布局
        final FrameLayout layout = new FrameLayout(getContext());
        // The right and bottom padding leave one pixel of the black background visible, which
        // draws this cell's right and bottom grid lines.
        layout.setPadding(0, 0, ViewUtils.getPixel(getContext(), 1), ViewUtils.getPixel(getContext(), 1));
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

    /*
     * 解析DriveScheme中收费信息
     */
    public ArrayList<DriveTag> parseDriveTags(DriveScheme driveScheme) {
        ArrayList<DriveTag> driveTags = new ArrayList<DriveTag>();

        for (DriveStep s : driveScheme.steps) {
            // For a step with sub-steps, only the sub-steps' tags are examined; a step's own tags
            // are used only when it has no sub-steps.
            if (s.steps != null && s.steps.size() > 0) {
                for (DriveStep s2 : s.steps) {
                    if (s2.tags != null) {
                        for (DriveTag t : s2.tags) {
                            // 类型6为收费站
                            if (t.type == 6) {
                                // Zero-price tolls are skipped, so they neither appear as rows nor
                                // count toward the totals.
                                if (t.price != 0) {
                                    driveTags.add(t);
                                }
                            }
                        }
                    }
                }
            } else {
                if (s.tags != null) {
                    for (DriveTag t : s.tags) {
                        if (t.type == 6) {
                            if (t.price != 0) {
                                driveTags.add(t);
                            }
                        }
                    }
                }
            }
        }
        return driveTags;
    }

    /*
     * 计算总价
     */
    public float parseTotalPrice(ArrayList<DriveTag> driveTags) {
        // An empty list gives 0, which the total row shows as "0元".
        float price = 0;
        for (DriveTag driveTag : driveTags) {
            price += driveTag.price;
        }
        return price;
    }

    /*
     * 计算总距离
     */
    public float parseTotalDistance(ArrayList<DriveTag> driveTags) {
        float distance = 0;
        for (DriveTag driveTag : driveTags) {
            distance += driveTag.distance;
        }
        return distance;
    }

    public int getH() {
        return viewH;
    }
}
