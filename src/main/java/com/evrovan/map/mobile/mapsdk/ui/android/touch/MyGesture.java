/*
 * Turns Android GestureDetector callbacks into calls on the TouchCtrl it is built with. Double
 * taps, confirmed single taps and long presses go to that controller's touchListener as integer
 * view coordinates, and flings go to TouchCtrl.fling. Every boolean handler returns false, and the
 * show-press, scroll and tap-up callbacks do nothing.
 */
package com.evrovan.map.mobile.mapsdk.ui.android.touch;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGesture implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
    /**
     * Shared controller whose touchListener field is read again at each callback, so a listener
     * set on the controller later is still picked up.
     */
    private TouchCtrl touchCtrl;
    
    public MyGesture(TouchCtrl m)
    {
        touchCtrl = m;
    }

    public boolean onDoubleTap(MotionEvent e)
    {
        if (touchCtrl.touchListener != null)
        {
            touchCtrl.touchListener.doubleTap((int) e.getX(), (int) e.getY());
        }
        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    /**
     * GestureDetector calls this only once a tap is known not to start a double tap, so singleTap
     * and doubleTap are not both reported for the same pair of taps.
     */
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        if (touchCtrl.touchListener != null)
        {
            touchCtrl.touchListener.singleTap((int) e.getX(), (int) e.getY());
        }
        return false;
    }

    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {      
        if (!TouchCtrl.supportMutiTouch)
        {
            touchCtrl.fling(velocityX, velocityY);
        }
        else
        {
            // With multi-touch on, a fling is passed on only when the pointer id at index 0 is the
            // same in the start and end events. getPointerId yields 0 when reflection fails, which
            // makes both sides match.
            if (TouchCtrl.getPointerId(e1, 0) == TouchCtrl.getPointerId(e2, 0))
            {
                touchCtrl.fling(velocityX, velocityY);
                Log.d("MG2", "fling ");
            }
        }      
        return false;
    }

    public void onLongPress(MotionEvent e)
    {        
       if(touchCtrl.touchListener!=null)
       {
           touchCtrl.touchListener.onLongPress((int) e.getX(), (int) e.getY());
       }
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {
        return false;
    }

    public void onShowPress(MotionEvent e)
    {
       
    }

    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

}
