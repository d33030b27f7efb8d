/*
 * Builds a two-part menu bar for a LeftFrame panel: a horizontal row of tappable cells, plus a
 * separate strip anchored at the bottom that starts out invisible. Each cell is a FrameLayout
 * wrapping a vertical icon-and-label column. The sizes come from the panel's contentW and
 * roadMenuH. Touch listeners swap in pressed icons and backgrounds, and click listeners forward to
 * LeftFrame actions. setMenuType decides which of three alternative cells fills the third slot,
 * and the enable methods grey items out and set flags that block both the pressed look and the
 * click.
 */
package com.evrovan.map.android.maps.pad.infoframe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.SkinCtrl;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class RoadMenu extends FrameLayout {
    /**
     * These values are read only by setMenuType; each one picks which cell becomes visible after
     * the second spacer.
     */
    public static final int MENU_TYPE_BUS = 0;
    public static final int MENU_TYPE_DRIVE = 1;
    public static final int MENU_TYPE_DRIVE_NOBUS = 2;
    
    /**
     * All four flags default to true, and each one gates both the touch feedback and the click of
     * its own cell. enableUpdateLine sets updateLineEnable, enableUpdateNode sets
     * updateNodeEnable, and setMenuType sets showBusEnable.
     */
    private boolean updateLineEnable = true;
    private boolean backWayEnable = true;
    private boolean updateNodeEnable = true;
    private boolean showBusEnable = true;
    
    private LinearLayout menuLayout = null;

    private FrameLayout updateLineLayout = null;
    private LinearLayout updateLineContent = null;
    private ImageView updateLineImg = null;
    private TextView updateLineTxt = null;

    private FrameLayout backWayLayout = null;
    private LinearLayout backWayContent = null;
    private ImageView backWayImg = null;
    private TextView backWayTxt = null;

    private FrameLayout updateNodeLayout = null;
    private LinearLayout updateNodeContent = null;
    private ImageView updateNodeImg = null;
    private TextView updateNodeTxt = null;

    private FrameLayout showDriveLayout = null;
    private LinearLayout showDriveContent = null;
    private ImageView showDriveImg = null;
    private TextView showDriveTxt = null;

    private FrameLayout showBusLayout = null;
    private LinearLayout showBusContent = null;
    private ImageView showBusImg = null;
    private TextView showBusTxt = null;
    
    private FrameLayout showmenuLayout = null;
    private ImageView showmenuImg = null;
    private ImageView hidemenuImg = null;
    
    private LeftFrame leftFrame;
    /**
     * Full width of the bar in pixels, shared by the row and the bottom strip so the two line up.
     */
    private int menuW ;
    /**
     * Width of each item cell, computed as a third of menuW after 3dp is taken off, with integer
     * division dropping any remainder.
     */
    private int itemW ;
    
    public RoadMenu(Context context, LeftFrame leftFrame) {
        super(context);
        this.leftFrame = leftFrame;
        // Worked example at a density of 1 with contentW of 300: menuW is 300 + 2 = 302, and itemW
        // is (302 - 3) / 3 = 299 / 3 = 99.
        menuW = leftFrame.contentW + ViewUtils.getPixel(getContext(), 2.0F);
        itemW = (menuW - ViewUtils.getPixel(getContext(), 3.0F)) / 3;
        // The sizes must be computed before createViews, because its layout params read menuW and
        // itemW. captureEvents must follow createViews, because it attaches listeners to the cell
        // fields that createViews assigns.
        createViews(context);
        captureEvents();
    }
    
    private void createViews(Context context) {
        menuLayout = new LinearLayout(context);
        menuLayout.setBackgroundResource(R.drawable.menu_hide_bg);
        menuLayout.setVisibility(View.VISIBLE);
        // A LinearLayout is horizontal by default, so the cells and spacers added below sit side
        // by side at the fixed height roadMenuH.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(menuW, leftFrame.roadMenuH);
        addView(menuLayout, params);
        
        updateLineLayout = new FrameLayout(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(itemW, leftFrame.roadMenuH);
        menuLayout.addView(updateLineLayout, lparams);
        
        ImageView space1 = new ImageView(context);
        space1.setImageResource(R.drawable.menu_hide_space);
        // The spacer gets no explicit params, so it is sized to wrap its drawable and separates
        // the first two cells.
        menuLayout.addView(space1);
        
        updateLineContent = new LinearLayout(context);
        updateLineContent.setOrientation(LinearLayout.VERTICAL);
        updateLineContent.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 3dp top padding nudges the icon-and-label column down inside the cell that centers
        // it. The other four cells repeat this same pattern.
        updateLineContent.setPadding(0, ViewUtils.getPixel(getContext(), 3.0F), 0, 0);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        updateLineLayout.addView(updateLineContent, params1);
        
        updateLineImg = new ImageView(context);
        updateLineImg.setImageResource(R.drawable.menu_item_updateline);
        updateLineContent.addView(updateLineImg);
        
        updateLineTxt = new TextView(context);
        updateLineTxt.setText("更新线路");
        updateLineTxt.setTextColor(Color.BLACK);
        updateLineContent.addView(updateLineTxt);
        
        backWayLayout = new FrameLayout(context);
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(itemW, leftFrame.roadMenuH);
        menuLayout.addView(backWayLayout, lparams1);
        
        ImageView space2 = new ImageView(context);
        space2.setImageResource(R.drawable.menu_hide_space);
        menuLayout.addView(space2);
        
        // The hide button sits at the top of the back-way cell and starts INVISIBLE. It is layered
        // beneath the back-way content, which is added after it in the same FrameLayout.
        hidemenuImg = new ImageView(context);
        hidemenuImg.setImageResource(R.drawable.menu_hide_btn);
        hidemenuImg.setPadding(0, ViewUtils.getPixel(getContext(), 5.0F), 0, 0);
        hidemenuImg.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        backWayLayout.addView(hidemenuImg, params2);
        
        backWayContent = new LinearLayout(context);
        backWayContent.setOrientation(LinearLayout.VERTICAL);
        backWayContent.setGravity(Gravity.CENTER_HORIZONTAL);
        backWayContent.setPadding(0, ViewUtils.getPixel(getContext(), 3.0F), 0, 0);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        backWayLayout.addView(backWayContent, params3);
        
        backWayImg = new ImageView(context);
        backWayImg.setImageResource(R.drawable.menu_item_backway);
        backWayContent.addView(backWayImg);
        
        backWayTxt = new TextView(context);
        backWayTxt.setText("返程线路");
        backWayTxt.setTextColor(Color.BLACK);
        backWayContent.addView(backWayTxt);
        
        updateNodeLayout = new FrameLayout(context);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(itemW, leftFrame.roadMenuH);
        // The update-node, drive and bus cells all start GONE, so they take no width until
        // setMenuType makes one of them visible in the third slot.
        updateNodeLayout.setVisibility(View.GONE);
        menuLayout.addView(updateNodeLayout, lparams2);
        
        updateNodeContent = new LinearLayout(context);
        updateNodeContent.setOrientation(LinearLayout.VERTICAL);
        updateNodeContent.setGravity(Gravity.CENTER_HORIZONTAL);
        updateNodeContent.setPadding(0, ViewUtils.getPixel(getContext(), 3.0F), 0, 0);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        updateNodeLayout.addView(updateNodeContent, params4);
        
        updateNodeImg = new ImageView(context);
        updateNodeContent.addView(updateNodeImg);
        
        updateNodeTxt = new TextView(context);
        updateNodeTxt.setText("修改起终点");
        updateNodeTxt.setTextColor(Color.BLACK);
        updateNodeContent.addView(updateNodeTxt);
        
        showDriveLayout = new FrameLayout(context);
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(itemW, leftFrame.roadMenuH);
        showDriveLayout.setVisibility(View.GONE);
        menuLayout.addView(showDriveLayout, lparams3);
        
        showDriveContent = new LinearLayout(context);
        showDriveContent.setOrientation(LinearLayout.VERTICAL);
        showDriveContent.setGravity(Gravity.CENTER_HORIZONTAL);
        showDriveContent.setPadding(0, ViewUtils.getPixel(getContext(), 3.0F), 0, 0);
        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        showDriveLayout.addView(showDriveContent, params5);
        
        showDriveImg = new ImageView(context);
        showDriveImg.setImageResource(R.drawable.menu_item_drive);
        showDriveContent.addView(showDriveImg);
        
        showDriveTxt = new TextView(context);
        showDriveTxt.setText("自驾方案");
        showDriveTxt.setTextColor(Color.BLACK);
        showDriveContent.addView(showDriveTxt);
        
        showBusLayout = new FrameLayout(context);
        LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(itemW, leftFrame.roadMenuH);
        showBusLayout.setVisibility(View.GONE);
        menuLayout.addView(showBusLayout, lparams4);
        
        showBusContent = new LinearLayout(context);
        showBusContent.setOrientation(LinearLayout.VERTICAL);
        showBusContent.setGravity(Gravity.CENTER_HORIZONTAL);
        showBusContent.setPadding(0, ViewUtils.getPixel(getContext(), 3.0F), 0, 0);
        FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        showBusLayout.addView(showBusContent, params6);
        
        showBusImg = new ImageView(context);
        showBusImg.setImageResource(R.drawable.menu_item_bus);
        showBusContent.addView(showBusImg);
        
        showBusTxt = new TextView(context);
        showBusTxt.setText("公交方案");
        showBusTxt.setTextColor(Color.BLACK);
        showBusContent.addView(showBusTxt);
        
        // The strip is added to this frame after menuLayout, so it draws on top of it,
        // bottom-aligned and menuW wide. Because it starts INVISIBLE, only the row shows at first;
        // showMenu restores this same state.
        showmenuLayout = new FrameLayout(context);
        showmenuLayout.setBackgroundResource(R.drawable.menu_show_bg);
        showmenuLayout.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(menuW, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(showmenuLayout, params7);
        
        showmenuImg = new ImageView(context);
        showmenuImg.setImageResource(R.drawable.menu_show_btn);
        FrameLayout.LayoutParams params8 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        showmenuLayout.addView(showmenuImg, params8);
    }
    
    private void captureEvents() {
        // Gives pressed feedback only while updateLineEnable is true. DOWN swaps in the pressed
        // background and icon, while UP or CANCEL restores them, so a cancelled gesture does not
        // leave the cell looking pressed.
        updateLineLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (updateLineEnable) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        updateLineLayout.setBackgroundResource(SkinCtrl.menuHideBgOverL);
                        updateLineImg.setImageResource(R.drawable.menu_item_updateline_pressed);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Clearing the background removes the pressed highlight and leaves the
                        // cell with no background of its own.
                        updateLineLayout.setBackgroundDrawable(null);
                        updateLineImg.setImageResource(R.drawable.menu_item_updateline);
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs and the click listener below still fires.
                return false;
            }
        });
        
        backWayLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (backWayEnable) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        backWayLayout.setBackgroundResource(SkinCtrl.menuHideBgOverM);
                        backWayImg.setImageResource(R.drawable.menu_item_backway_pressed);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        backWayLayout.setBackgroundDrawable(null);
                        backWayImg.setImageResource(R.drawable.menu_item_backway);
                    }
                }
                return false;
            }
        });
        
        updateNodeLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (updateNodeEnable) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Only the background changes here, because this cell never swaps its
                        // icon. It uses the same pressed background as the drive and bus cells,
                        // since all three occupy the same third slot.
                        updateNodeLayout.setBackgroundResource(SkinCtrl.menuHideBgOverR);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        updateNodeLayout.setBackgroundDrawable(null);
                    }
                }
                return false;
            }
        });
        
        showDriveLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the other cells, this listener checks no enable flag, so the drive cell
                // always shows pressed feedback.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    showDriveLayout.setBackgroundResource(SkinCtrl.menuHideBgOverR);
                    showDriveImg.setImageResource(R.drawable.menu_item_drive_pressed);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    showDriveLayout.setBackgroundDrawable(null);
                    showDriveImg.setImageResource(R.drawable.menu_item_drive);
                }
                return false;
            }
        });
        
        showBusLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (showBusEnable) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        showBusLayout.setBackgroundResource(SkinCtrl.menuHideBgOverR);
                        showBusImg.setImageResource(R.drawable.menu_item_bus_pressed);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        showBusLayout.setBackgroundDrawable(null);
                        showBusImg.setImageResource(R.drawable.menu_item_bus);
                    }
                }
                return false;
            }
        });
        
        // Clicks are ignored while the item is disabled. When enabled, the LeftFrame action runs
        // first and hideMenu is called after it.
        updateLineLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (updateLineEnable) {
                    leftFrame.updateLine();
                    hideMenu();
                }
            }
        });
        
        backWayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (backWayEnable) {
                    leftFrame.showBackWay();
                    hideMenu();
                }
            }
        });
        
        updateNodeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (updateNodeEnable) {
                    leftFrame.updateNode();
                    hideMenu();
                }
            }
        });
        
        // This click has no flag check and does not call hideMenu; it only forwards to
        // leftFrame.showDrive().
        showDriveLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                leftFrame.showDrive();
            }
        });
        
        // The bus click is gated by showBusEnable, which setMenuType clears for
        // MENU_TYPE_DRIVE_NOBUS. Like the drive click, it does not call hideMenu.
        showBusLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (showBusEnable) {
                    leftFrame.showBus();
                }
            }
        });
        
        showmenuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMenu();
            }
        });
        
        hidemenuImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideMenu();
            }
        });
    }
    
    
    
    /**
     * Hides all three alternative cells first, so that each known type leaves exactly one of them
     * visible and any other value leaves all three GONE. The update-node cell stays GONE for every
     * type. For example, MENU_TYPE_BUS shows the drive cell, and MENU_TYPE_DRIVE shows an active
     * bus cell.
     */
    public void setMenuType(int type) {
        updateNodeLayout.setVisibility(View.GONE);
        showDriveLayout.setVisibility(View.GONE);
        showBusLayout.setVisibility(View.GONE);
        if (type == MENU_TYPE_BUS) {
            showDriveLayout.setVisibility(View.VISIBLE);
        } else if (type == MENU_TYPE_DRIVE) {
            showBusEnable = true;
            showBusImg.setImageResource(R.drawable.menu_item_bus);
            showBusLayout.setVisibility(View.VISIBLE);
        } else if (type == MENU_TYPE_DRIVE_NOBUS) {
            // The bus cell stays visible, but with a grey icon and the flag cleared, so its touch
            // feedback and its click both do nothing until a later MENU_TYPE_DRIVE call turns the
            // flag back on and restores the normal icon.
            showBusEnable = false;
            showBusImg.setImageResource(R.drawable.menu_item_bus_gray);
            showBusLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows the row of cells and hides the bottom strip; the strip's click listener calls this
     * method.
     */
    public void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);
        showmenuLayout.setVisibility(View.INVISIBLE);
    }
    public void hideMenu() {
    }
    
    /**
     * Only the label colour changes here, with black meaning enabled and gray meaning disabled.
     * The flag then gates the update-node touch feedback and click.
     */
    public void enableUpdateNode(boolean enable) {
        if (enable) {
            updateNodeTxt.setTextColor(Color.BLACK);
        } else {
            updateNodeTxt.setTextColor(Color.GRAY);
        }
        updateNodeEnable = enable;
    }
    
    /**
     * Swaps both the icon and the label between their normal and grey forms. The flag then gates
     * the update-line touch feedback and click, so a disabled cell neither highlights nor calls
     * leftFrame.updateLine().
     */
    public void enableUpdateLine(boolean enable) {
        if (enable) {
            updateLineImg.setImageResource(R.drawable.menu_item_updateline);
            updateLineTxt.setTextColor(Color.BLACK);
        } else {
            updateLineImg.setImageResource(R.drawable.menu_item_updateline_gray);
            updateLineTxt.setTextColor(Color.GRAY);
        }
        updateLineEnable = enable;
    }
}
