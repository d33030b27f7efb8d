/*
 * Builds balloon popups anchored to map coordinates and keeps them visible on screen. Each show
 * method builds a content view and wraps it in a new PopView sized from that content. It records
 * the anchor in popGeo and passes the PopView's size and offsets to MapView.showPop. Most show
 * paths then call checkPopBounds, which pans the map so the popup clears the screen edges, the
 * tool panels and the left info frame. popViewIdx is bumped for POI and bus-station popups and
 * handed to their content, so an updatePop carrying an older index is ignored. DrawHandler runs on
 * the main looper and grows the popup step by step from a small start size to the content size.
 */
package com.evrovan.map.android.maps.pad.popwin;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.ToolLayout;
import com.evrovan.map.android.maps.pad.domain.PopNode;
import com.evrovan.map.android.maps.pad.infoframe.InfoFrame;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.mobile.bus.domain.BusStation;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.poisearch.domain.PoiNode;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PopCtrl {
    /**
     * Bound to the main looper so ticks sent from the Timer thread by ZoomTask touch views only on
     * the UI thread.
     */
    private DrawHandler drawHandler;
    private Timer timer;
    private MapLayout mapLayout = null;
    private MainActivity activity = null;
    private MapView mapView = null;
    private ToolLayout toolLayout = null;
    
    private InfoFrame infoFrame = null;
    private Coordinate popGeo;
    
    /**
     * Incremented for each POI or bus-station popup; content gets the value at creation, and
     * updatePop acts only when it hands back the current one.
     */
    public int popViewIdx = 0;
    public PopContent contentView = null;
    public View zoomView = null;
    public PopView popView = null;
    /**
     * timerCount is the number of growth steps; currentCount counts the steps handled so far.
     */
    private int timerCount = 10;
    private int currentCount = 0;
    /**
     * Start size of the growing popup, converted to pixels in the constructor.
     */
    private int popSW = 80;
    private int popSH = 60;
    /**
     * Current animated size; showPop resets it to the start size and DrawHandler steps it toward
     * the content size.
     */
    private int popCW;
    private int popCH;
    
    public PopCtrl(MapLayout layout) {
        mapLayout = layout;
        activity = layout.activity;
        mapView = layout.getMapView();
        toolLayout = layout.getToolLayout();        
        infoFrame = layout.getInfoFrame();
        
        // Converts the start size once, so these fields hold pixels from here on.
        popSW = ViewUtils.getPixel(mapLayout.getContext(), popSW);
        popSH = ViewUtils.getPixel(mapLayout.getContext(), popSH);
        drawHandler = new DrawHandler(Looper.getMainLooper());
    }
    
    /**
     * Shows a one-line label popup at geo; the width is estimated from the text so the PopView can
     * be sized before any layout pass.
     */
    public void showMinPop(Coordinate geo, String name) {  
        LinearLayout ll = new LinearLayout(mapLayout.getContext());
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setPadding(
                ViewUtils.getPixel(mapLayout.getContext(), 10F), 
                ViewUtils.getPixel(mapLayout.getContext(), 7F), 
                ViewUtils.getPixel(mapLayout.getContext(), 10F), 
                ViewUtils.getPixel(mapLayout.getContext(), 13F));
        
        TextView title = new TextView(mapLayout.getContext());
        title.setText(name);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        title.setPadding(0, 0, ViewUtils.getPixel(mapLayout.getContext(), 10F), 0);
        ll.addView(title);
        
        // The text is measured at the title's size, then 30 scaled units are added: 10 left layout
        // padding, 10 right layout padding and 10 title right padding.
        int titleW = ParseTools.getTextLen(name, ViewUtils.getPixel(mapLayout.getContext(), 16F));
        int contentW = titleW + ViewUtils.getPixel(mapLayout.getContext(), 30F);
        
        popView = new PopView(mapLayout.getContext());
        // Fixed content height of 52 units; PopView raises the width to its minimum if the text is
        // short.
        popView.setContent(ll, contentW, ViewUtils.getPixel(mapLayout.getContext(), 52F));

        // popGeo must be set before checkPopBounds, which converts it to screen coordinates.
        popGeo = geo;
        mapView.showPop(popView, popView.getFullWidth(), popView.getFullHeight(), geo.getX(), geo.getY(), popView.getOffsetX(), popView.getOffsetY());
        checkPopBounds();
    }   
    
    public void showLocationPop(Coordinate geo, String title, String desc) {  
        LinearLayout ll = new LinearLayout(mapLayout.getContext());
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(
                    ViewUtils.getPixel(mapLayout.getContext(), 10F), 
                    ViewUtils.getPixel(mapLayout.getContext(), 7F), 
                    ViewUtils.getPixel(mapLayout.getContext(), 10F), 
                    ViewUtils.getPixel(mapLayout.getContext(), 13F));
        
        TextView titleView = new TextView(mapLayout.getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setPadding(0, 0, ViewUtils.getPixel(mapLayout.getContext(), 10F), 0);        
        ll.addView(titleView);
        
        TextView descView = new TextView(mapLayout.getContext());
        descView.setText(desc);
        descView.setTextColor(Color.WHITE);
        descView.setTextSize(14);
        descView.setPadding(0, 0, ViewUtils.getPixel(mapLayout.getContext(), 10F), 0);        
        ll.addView(descView);
        
        int titleW = ParseTools.getTextLen(title, ViewUtils.getPixel(mapLayout.getContext(), 16F));
        int descW = ParseTools.getTextLen(desc, ViewUtils.getPixel(mapLayout.getContext(), 14F));
        // The width follows the wider text: a 120 px title and a 180 px description give 180 plus
        // the 30-unit padding.
        int contentW = (titleW > descW ? titleW : descW) + ViewUtils.getPixel(mapLayout.getContext(), 30F);
        
        popView = new PopView(mapLayout.getContext());
        // 62 units rather than 52 leaves room for the second line.
        popView.setContent(ll, contentW, ViewUtils.getPixel(mapLayout.getContext(), 62F));
        
        popGeo = geo;
        mapView.showPop(popView, popView.getFullWidth(), popView.getFullHeight(), geo.getX(), geo.getY(), popView.getOffsetX(), popView.getOffsetY());
        checkPopBounds();
    }   
    
    public void showBusStopLineMinPop(Coordinate geo, String name, boolean isMoveView) {  
        // When isMoveView is set, the map first moves to geo, zooming to level 15 if the current
        // level is lower, so the anchor is on screen before the bounds check.
        if (isMoveView) {
            if (mapView.getLevel() < 15) {
                mapView.zoomTo((int)geo.getX(), (int)geo.getY(), (byte)15);
            } else {
                mapView.moveTo((int)geo.getX(), (int)geo.getY());
            }
        }
        
        LinearLayout ll = new LinearLayout(mapLayout.getContext());
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setPadding(
                ViewUtils.getPixel(mapLayout.getContext(), 10F), 
                ViewUtils.getPixel(mapLayout.getContext(), 7F), 
                ViewUtils.getPixel(mapLayout.getContext(), 10F), 
                ViewUtils.getPixel(mapLayout.getContext(), 13F));
        
        TextView title = new TextView(mapLayout.getContext());
        title.setText(name);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        title.setPadding(0, 0, ViewUtils.getPixel(mapLayout.getContext(), 10F), 0);
        ll.addView(title);
        
        int titleW = ParseTools.getTextLen(name, ViewUtils.getPixel(mapLayout.getContext(), 16F));
        int contentW = titleW + ViewUtils.getPixel(mapLayout.getContext(), 30F);
        
        popView = new PopView(mapLayout.getContext());
        popView.setArrowPadding(0, ViewUtils.getPixel(mapLayout.getContext(), 25F));
        popView.setContent(ll, contentW, ViewUtils.getPixel(mapLayout.getContext(), 52F));
        
        popGeo = geo;
        mapView.showPop(popView, popView.getFullWidth(), popView.getFullHeight(), geo.getX(), geo.getY(), popView.getOffsetX(), popView.getOffsetY());
        checkPopBounds();
    }  
    
    /**
     * A value of -1 for both paddings keeps PopView's own arrow padding, and the bounds check is
     * skipped.
     */
    public void showPoiNodePop(PoiNode node) {        
        showPoiNodePop(node, -1, -1, false);
    }
    
    public void showPoiNodePop(PoiNode node, int paddingT, int PaddingB, boolean checkBound) {        
        showPoiNodePop(node, paddingT, PaddingB, checkBound, false);
    }
    
    public void showPoiNodePop(PoiNode node, int paddingT, int PaddingB, boolean checkBound, boolean setName) { 
        // Bumped before the content is created so the new content carries the fresh index.
        popViewIdx ++;
        
        popView = new PopView(mapLayout.getContext());
        // If either value differs from -1, both paddings are replaced; setArrowPadding takes
        // bottom first, then top.
        if (paddingT != -1 || PaddingB != -1) {
            popView.setArrowPadding(PaddingB, paddingT);
        }
        
        // Fills the shared popNode that showPop passes to the POI content.
        popNode = new PopNode();            
        popNode.dataId = node.dataId;
        popNode.caption = node.caption;
        popNode.geo = node.geo;
        popNode.detail = node.detail;
        popNode.busStops = node.busStops;
        
        popGeo = node.geo;
        showPop(setName);
        if (checkBound) {
            checkPopBounds();
        }
    }
    
    public void showBusStationPop(BusStation node) {  
        // Moves or zooms to the station first, as showBusStopLineMinPop does, then lets
        // BusStationPopContent report its own size.
        if (mapView.getLevel() < 15) {
            mapView.zoomTo((int)node.m_coord.getX(), (int)node.m_coord.getY(), (byte)15);
        } else {
            mapView.moveTo((int)node.m_coord.getX(), (int)node.m_coord.getY());
        }
        
        popViewIdx ++;        
        popView = new PopView(mapLayout.getContext());
        popView.setArrowPadding(0, ViewUtils.getPixel(mapLayout.getContext(), 28F));
        
        PopNode popNode = new PopNode();
        popNode.dataId = node.m_dataid;
        popNode.caption = node.m_caption;
        popNode.geo = node.m_coord;
        
        BusStationPopContent popContent = new BusStationPopContent(mapLayout, popNode, node, popViewIdx);
		popView.setContent(popContent, popContent.getW(), popContent.getH());

    	popGeo = node.m_coord;
        mapView.showPop(popView, popView.getFullWidth(), popView.getFullHeight(), popGeo.getX(), popGeo.getY(), popView.getOffsetX(), popView.getOffsetY());
    }
    
    public void hidePop() {  
        mapView.hidePop();
    }
    
    /**
     * Callback from content with a new size; a mismatched popIdx means the popup has since been
     * replaced, so nothing changes.
     */
    public void updatePop(int w, int h, int popIdx) {  
        if (popView != null && popIdx == popViewIdx) {
            popView.update(w, h);            
            mapView.updatePop(popView.getFullWidth(), popView.getFullHeight(), popView.getOffsetX(), popView.getOffsetY());
            checkPopBounds();
        }
    }
    
    /**
     * Converts the anchor to screen pixels and works out one pan that brings the popup into view
     * with a 5-pixel margin. The popup's left edge is pnt.x + offsetX (negative, half the width),
     * and its top is pnt.y + offsetY.
     */
    private void checkPopBounds() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int mapWidth = display.getWidth();
        
        Point pnt = mapView.convertGeoToScreen(popGeo.getX(), popGeo.getY());
        
        int moveX = 0;
        int moveY = 0;
        // Left edge off screen: offsetX -100 and anchor x 40 give moveX = 100 - 40 + 5 = 65,
        // shifting the map right.
        if (-(popView.getOffsetX()) > pnt.getX()) {
            moveX = (int)(-(popView.getOffsetX()) - pnt.getX()) + 5; 
        } 
        // Right edge past the display width; if the top also reaches into the right-top tool area,
        // that tool's width is subtracted so the popup ends left of it. This replaces any
        // left-edge shift.
        if ((mapWidth - popView.getFullWidth() - popView.getOffsetX()) < pnt.getX()) {
            if (pnt.getY() + popView.getOffsetY() < toolLayout.getRightTopH()) {
                moveX = (int)(mapWidth - popView.getFullWidth() - popView.getOffsetX() - toolLayout.getRightTopW() - pnt.getX()) - 5; 
            } else {
                moveX = (int)(mapWidth - popView.getFullWidth() - popView.getOffsetX() - pnt.getX()) - 5; 
            }
        }
        // A visible left info panel overrides both edge checks and moves the popup's left edge
        // just past infoFrame.leftW.
        if (infoFrame.getVisibility() == View.VISIBLE && infoFrame.leftFrame.getVisibility() == View.VISIBLE && pnt.getX() + popView.getOffsetX() < infoFrame.leftW) {
            moveX = (int)(infoFrame.leftW - popView.getOffsetX() - pnt.getX()) + 5; 
        }
        // Top above the screen: shift down by the overflow plus 5, and by the left-top tool height
        // too when the left edge lies within that tool's width.
        if (pnt.getY() + popView.getOffsetY() < 0) {
            if (pnt.getX() + popView.getOffsetX() < toolLayout.getLeftTopW()) {
                moveY = (int)(-(popView.getOffsetY()) - pnt.getY() + toolLayout.getLeftTopH()) + 5;
            } else {
                moveY = (int)(-(popView.getOffsetY()) - pnt.getY()) + 5;
            }
        } 
        
        // Pans once with the combined offsets.
        if (moveX != 0 || moveY != 0) {
            mapView.move(moveX, moveY);
        }
    }
    
    private PopNode popNode;
    /**
     * Resets the animated size, creates the POI content and starts its query, then shows the popup
     * at the full content size.
     */
    private void showPop(boolean setName) {
        popCW = popSW;
        popCH = popSH;
       
        contentView = new PoiPopContent(mapLayout, popNode, popViewIdx, setName);
        contentView.doQuery();
        
        popView.setContent((View) contentView, contentView.getW(), contentView.getH());

        mapView.showPop(popView, popView.getFullWidth(), popView.getFullHeight(), popGeo.getX(), popGeo.getY(), popView.getOffsetX(), popView.getOffsetY());
    }
    
    /**
     * Only posts an empty message, so the step itself runs in DrawHandler on the main thread.
     */
    public class ZoomTask extends TimerTask {
        @Override
        public void run() {
            Message message = Message.obtain();
            drawHandler.sendMessage(message);
        }
    }

    private class DrawHandler extends Handler {
        public DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message advances one step of linear growth.
            currentCount++;
            // With popSW 160, a content width of 400 and timerCount 10, step 3 gives 160 +
            // 240*3/10 = 232.
            popCW = popSW + ((contentView.getW() - popSW) * currentCount / timerCount);
            popCH = popSH + ((contentView.getH() - popSH) * currentCount / timerCount);
            // On the last step or on overshoot, snaps to the exact content size, stops the timer,
            // reattaches the content, runs its query and resizes.
            if (popCW > contentView.getW() || popCH > contentView.getH() || currentCount >= timerCount) {
                popCW = contentView.getW();
                popCH = contentView.getH();
                timer.cancel();
                
                popView.setContent((View) contentView, contentView.getW(), contentView.getH());
                //do query
                contentView.doQuery();

                popView.update(popCW, popCH);
                mapView.updatePop(popView.getFullWidth(), popView.getFullHeight(), popView.getOffsetX(), popView.getOffsetY());
            } else {
                // On an intermediate step, only the size changes.
                popView.update(popCW, popCH);
                mapView.updatePop(popView.getFullWidth(), popView.getFullHeight(), popView.getOffsetX(), popView.getOffsetY());
            }
        }
    }
}
