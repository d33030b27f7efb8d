/*
 * Shows one drive step as a clickable row: its numbered description sits above a one-pixel
 * divider, and the row can be highlighted on demand. A click logs a "busDriveResultShowOne" event,
 * notifies the manager's map layout with null, then asks the owning DriveManager to select this
 * step, passing true.
 */
package com.evrovan.map.android.maps.pad.drive;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.drive.domain.DriveStep;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.HashMap;

public class DriveItemView extends FrameLayout {
    private DriveManager driveManager;
    public DriveStep step;

    public DriveItemView(DriveManager driveManager, DriveStep step) {
        // The view is built on the manager's context, so the manager must already have one when
        // rows are created.
        super(driveManager.getContext());
        this.driveManager = driveManager;
        this.step = step;
        createViews(driveManager.getContext());
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 日志：驾车，查询结果页，步骤列表单个步骤，
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("event", "busDriveResultShowOne");
                BeanStore.sendLog(m);

                // Runs before selectDriveStep, so the map layout gets the click before the step is
                // selected.
                DriveItemView.this.driveManager.mapLayout.appClicked(null);

                DriveItemView.this.driveManager.selectDriveStep(DriveItemView.this.step, true);
            }
        });
    }

    private TextView infoTxt;
    private View lineImg;

    /*
     * 创建布局
     */
    private void createViews(Context context) {
        // 创建文本信息
        infoTxt = new TextView(context);
        // idx is shown plus one, so a step with idx 0 reads "1、" followed by its description.
        infoTxt.setText((step.idx + 1) + "、" + step.desc);
        infoTxt.setLineSpacing(1f, 1.5f);
        infoTxt.setTextColor(Color.rgb(88, 88, 88));
        infoTxt.setTextSize(16);
        infoTxt.setPadding(ViewUtils.getPixel(context, 5), ViewUtils.getPixel(context, 10), 0,
                ViewUtils.getPixel(context, 10));

        LayoutParams infoParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.addView(infoTxt, infoParams);

        // 创建线
        lineImg = new View(context);
        lineImg.setBackgroundResource(R.drawable.line1);
        // Gravity.BOTTOM pins the one-pixel line under the text, so stacked rows are separated by
        // dividers.
        LayoutParams lineParams = new LayoutParams(LayoutParams.FILL_PARENT, ViewUtils.getPixel(context, 1),
                Gravity.BOTTOM);
        this.addView(lineImg, lineParams);
    }

    public void setSelect(boolean select) {
        // A selected row gets a pale yellow background; an unselected row is fully transparent, so
        // the parent's background shows through.
        setBackgroundColor(select ? Color.rgb(255, 251, 189) : Color.argb(0, 0, 0, 0));
    }

}
