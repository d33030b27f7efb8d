/*
 * Records the action sequence of one gesture, from the first down to the final up, so that
 * TouchCtrl can recognise a two-finger tap once the gesture ends. Runs of moves collapse to one
 * entry. checkDoubleSingleTap matches the recorded list against a fixed four-step pattern before
 * TouchCtrl clears it.
 */
package com.evrovan.map.mobile.mapsdk.ui.android.touch;

import android.view.MotionEvent;

import java.util.ArrayList;

public class TouchOperateList
{
    private TouchCtrl touchCtrl;
    private ArrayList<TouchOperate> operates;
    /**
     * Largest allowed gap between the time values of the DOWN and UP entries for a two-finger tap.
     */
    private final long timeout = 1000;
    private TouchOperate lastOperate = null;

    public TouchOperateList(TouchCtrl touchCtrl)
    {
        this.touchCtrl = touchCtrl;
        operates = new ArrayList<TouchOperate>();
    }

    public void addOperate(TouchOperate operate)
    {
        // Only the first move of a run is kept. lastOperate survives clear(), but the ACTION_DOWN
        // entry that TouchCtrl adds at the start of each gesture replaces it.
        if (operate.type == MotionEvent.ACTION_MOVE
                && lastOperate != null
                && lastOperate.type == MotionEvent.ACTION_MOVE)
        {
            return;
        }
        operates.add(operate);
        lastOperate = operate;
    }

    public void clear()
    {
        operates.clear();
    }

    public void checkDoubleSingleTap()
    {
        // Exactly four entries means no move was recorded: DOWN, second finger down, either finger
        // up, final UP. A single move adds a fifth entry, and the pattern fails.
        if (operates.size() == 4)
        {
            if (operates.get(0).type == MotionEvent.ACTION_DOWN 
                    && operates.get(1).type == MotionEvent.ACTION_POINTER_2_DOWN
                    && (operates.get(2).type == MotionEvent.ACTION_POINTER_1_UP
                    || operates.get(2).type == MotionEvent.ACTION_POINTER_2_UP)
                    && operates.get(3).type == MotionEvent.ACTION_UP)
            {
               if(operates.get(3).time-operates.get(0).time<=timeout)
               {
                   TouchCtrl.TouchListener tl = touchCtrl.getTouchListener();
                   if(tl!=null)
                   {
                       // Entry 1 was recorded when the second finger went down, so its state holds
                       // both points.
                       TouchPoint p1 = operates.get(1).state.getPoint(0);
                       TouchPoint p2 = operates.get(1).state.getPoint(1);
                       tl.doubleSingleTap(p1.x, p1.y, p2.x, p2.y);
                   }
               }
            }
        }
    }
}
