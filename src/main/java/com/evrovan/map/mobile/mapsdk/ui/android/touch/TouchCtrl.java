/*
 * Turns raw MotionEvents into map gestures. touchEvent keeps the touch state from the last down or
 * finger change and the state from the previous move, and turns the two into a TransforInfo of pan
 * and pinch scale. That transform is composed onto the one frozen at the last finger change and
 * reported to a TouchListener. Each event is also logged in a TouchOperateList, which is checked
 * on the final up for a two-finger tap, and every event is handed to a GestureDetector whose
 * MyGesture callbacks report taps, long presses and flings. setTouchListener must be called before
 * events arrive, because touchEvent calls the listener on every down, move, up and cancel.
 */
package com.evrovan.map.mobile.mapsdk.ui.android.touch;

import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class TouchCtrl
{
    /**
     * Touch state that each move is measured against: it is set on ACTION_DOWN and at each pointer
     * down or up, and emptied by resetState.
     */
    private TouchState lastState;
    /**
     * Transform of the gesture so far. It is replaced on every counted move and cleared in place
     * at the end, so a listener that was handed this object sees it reset afterwards.
     */
    private TransforInfo transfor = null;
    /**
     * Transform frozen at the last pointer change. Each move composes its own pan and scale onto
     * it, so adding or lifting a finger continues from the current view.
     */
    private TransforInfo baseTransfor = null;
    /**
     * Written by the static initializer. TouchState and MyGesture read it to choose between the
     * reflective multi-pointer path and single-pointer access.
     */
    public static boolean supportMutiTouch = false;
    private GestureDetector gestureDetector;
    private MyGesture gesture;
    private TouchOperateList operateList;
    boolean enabled = true;
    TouchListener touchListener;
    static {
        checkMultiTouchSupport();
        supportMutiTouch = true;
    }

    /**
     * Probes by reflection whether MotionEvent has getPointerCount, and treats any error as no
     * multi-touch.
     */
    private static void checkMultiTouchSupport() {
        try {
            supportMutiTouch = MotionEvent.class.getMethod("getPointerCount", new Class[] {}) != null;
        } catch (Throwable e1) {
            supportMutiTouch = false;
        }
    }

    public TouchCtrl()
    {
        lastState = new TouchState();
        transfor = new TransforInfo();
        baseTransfor = new TransforInfo();

        gesture = new MyGesture(this);
        gestureDetector = new GestureDetector(gesture);
        operateList = new TouchOperateList(this);
    }

    public void setTouchListener(TouchListener l)
    {
        this.touchListener = l;
    }

    public TouchListener getTouchListener()
    {
        return touchListener;
    }

    public void fling(float velocityX, float velocityY)
    {
        if (touchListener != null)
        {
            touchListener.fling(velocityX, velocityY);
        }
    }

    /**
     * firstState and secondState buffer the first moves after a change. ACTION_DOWN sets both to
     * the down state so a lone finger pans from its first move. A pointer change nulls both, so
     * the next two moves only fill them.
     */
    private TouchState firstState = null;
    private TouchState secondState = null;

    /**
     * Dispatches one event by its action code. The try/finally ensures the GestureDetector sees
     * the event even when the move branch returns early or a listener call throws.
     */
    public void touchEvent(MotionEvent event)
    {
        try
        {
            TouchState state = new TouchState(event);
            // getAction() is compared unmasked, so the POINTER_n_DOWN/UP constants, which carry
            // the pointer index in their high bits, tell which of the first three pointers
            // changed. An event for a fourth pointer matches no case and only reaches the
            // GestureDetector.
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:// 0
            {
                Log.i("touchDebug", "ACTION_DOWN:" + state.toString());
                firstState = state;
                // Both buffers point at the down state, so the next move computes a transform at
                // once instead of being buffered.
                secondState = firstState;
                lastState = state;
                touchListener.touchStart();
                operateList.addOperate(new TouchOperate(
                        MotionEvent.ACTION_DOWN, state));
                break;
            }
            case MotionEvent.ACTION_UP:// 1
            {
                Log.i("touchDebug", "ACTION_UP:" + state.toString());
                // The UP entry is added before checkDoubleSingleTap so the list can reach its
                // four-entry pattern, and the list is cleared only after the check.
                operateList.addOperate(new TouchOperate(
                        MotionEvent.ACTION_UP, state));
                // touchOver receives the live transfor object, which resetState then clears in
                // place to identity.
                touchListener.touchOver(transfor);
                resetState();
                operateList.checkDoubleSingleTap();
                operateList.clear();
                break;
            }
            case MotionEvent.ACTION_CANCEL:// 3
            {
                Log.i("touchDebug", "ACTION_CANCEL:" + state.toString());
                touchListener.touchOver(transfor);
                resetState();
                operateList.clear();
                break;
            }
            case MotionEvent.ACTION_MOVE:// 2
            {
                if (firstState == null)
                {
                    firstState = state;
                    return;
                }
                if (secondState == null)
                {
                    secondState = state;
                    return;
                }

                // c1 is the center at the last pointer change and c2 the center saved by the
                // previous move; the current event is stored into secondState only at the end.
                // One-finger example: down at (10,20), previous move at (40,60). Both radii are 1,
                // so scale is 1 and the move is (30,40).
                Point c1 = lastState.getCenter();
                Point c2  = secondState.getCenter();
                // 获取缩放比例
                double scale = secondState.getRadius()
                        * 1.0 / lastState.getRadius();
                // 滑动造成的偏差
                int offsetX = (int) c1.x;
                int offsetY = (int) c1.y;
                int moveX = (int) (c2.x - c1.x);
                int moveY = (int) (c2.y - c1.y);
                
                // Pinch example: fingers placed at (100,100) and (300,100) give center (200,100)
                // and radius 100. Spread to (50,100) and (350,100), they give radius 150, so ti is
                // (200,100,0,0,1.5). With an identity base, combin returns those same values.
                TransforInfo ti = new TransforInfo(offsetX, offsetY, 
                        moveX,moveY, scale);             
                // The pinch center c1 becomes the result's center, so the combined move is
                // expressed around where the fingers were placed.
                transfor = TransforInfo.combin(baseTransfor, ti, offsetX, offsetY);      
                touchListener.touchTransfor(transfor);
                secondState = state;
                // TouchOperateList keeps only the first move of a run, so consecutive moves leave
                // a single MOVE entry.
                operateList.addOperate((new TouchOperate(
                        MotionEvent.ACTION_MOVE, state)));
                break;
            }
            case MotionEvent.ACTION_POINTER_1_DOWN:
                Log.i("touchDebug", "ACTION_POINTER_1_DOWN:"
                        + state.toString());
                operateList.addOperate(new TouchOperate(
                        MotionEvent.ACTION_POINTER_1_DOWN, state));
                onPointerDown(state);
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                Log.i("touchDebug", "ACTION_POINTER_2_DOWN:"
                        + state.toString());
                operateList.addOperate(new TouchOperate(
                        MotionEvent.ACTION_POINTER_2_DOWN, state));
                onPointerDown(state);
                break;
            case MotionEvent.ACTION_POINTER_3_DOWN:
                Log.i("touchDebug", "ACTION_POINTER_3_DOWN:"
                        + state.toString());
                operateList.addOperate(new TouchOperate(
                        MotionEvent.ACTION_POINTER_3_DOWN, state));
                onPointerDown(state);
                break;
            case MotionEvent.ACTION_POINTER_1_UP:// 6
                Log.i("touchDebug", "ACTION_POINTER_1_UP:"
                        + state.toString());
                operateList.addOperate(new TouchOperate(
                        MotionEvent.ACTION_POINTER_1_UP, state));
                // The index passed is the lifted pointer's index, which onPointerUp removes from
                // the state before the state becomes the new reference.
                onPointerUp(state, 0);
                break;
            case MotionEvent.ACTION_POINTER_2_UP:// 262
                Log.i("touchDebug", "ACTION_POINTER_2_UP:"
                        + state.toString());
                operateList.addOperate(new TouchOperate(
                        MotionEvent.ACTION_POINTER_2_UP, state));
                onPointerUp(state, 1);
                break;
            case MotionEvent.ACTION_POINTER_3_UP:// 518
                Log.i("touchDebug", "ACTION_POINTER_3_UP:"
                        + state.toString());
                operateList.addOperate(new TouchOperate(
                        MotionEvent.ACTION_POINTER_3_UP, state));
                onPointerUp(state, 2);
                break;
            }
        }
        finally
        {
            // The detector's boolean result is discarded; MyGesture reports through the listener
            // instead.
            gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Freezes the current transform as the base for the next moves and makes state the new
     * reference. With more than one pointer the move buffers are emptied, so the next two moves
     * only fill them. multiTouchReset then tells the listener.
     */
    private void onPointerDown(TouchState state)
    {
        // clone gives the base its own copy, because transfor itself is cleared in place on up or
        // cancel.
        baseTransfor = this.transfor.clone();
        lastState = state;
        if (state.getPointNum() > 1)
        {
            firstState = null;
            secondState = null;
        }
        if (touchListener != null)
        {
            touchListener.multiTouchReset(transfor);
        }
    }

    /**
     * Works like onPointerDown, except that the event still lists the lifted pointer, so that
     * pointer is removed by list index first and the buffers are always emptied.
     */
    private void onPointerUp(TouchState state, int id)
    {
        baseTransfor = transfor.clone();
        // removePoint(int) removes by position in the list, not by TouchPoint id. For example,
        // index 1 in a three-finger state leaves the points that were at indices 0 and 2.
        state.removePoint(id);
        lastState = state;
        firstState = null;
        secondState = null;
        if (touchListener != null)
        {
            touchListener.multiTouchReset(transfor);
        }
    }

    /**
     * baseTransfor and transfor return to identity (scale 1, no move) and lastState loses its
     * points; all three objects are changed in place, not replaced.
     */
    private void resetState()
    {
        baseTransfor.clear();
        transfor.clear();
        lastState.clear();
    }

    /**
     * Looks up getPointerId(int) by reflection on every call. If the method is absent or the call
     * throws, the result is 0.
     */
    public static int getPointerId(MotionEvent ev, int id)
    {
        Method m = null;
        try
        {
            m = MotionEvent.class.getMethod("getPointerId",
                    new Class[] { Integer.TYPE });
        }
        catch (Throwable e)
        {
        }
        if (m != null)
        {
            try
            {
                return ((Integer) m.invoke(ev, new Object[] { id }))
                        .intValue();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Tries getX(int) first and falls back to the single-pointer getX() only when getX(int) is
     * absent. If getX(int) exists but the call fails, the result is 0 and the fallback is not
     * tried.
     */
    public static float getPointerX(MotionEvent ev, int id)
    {
        Method m = null;
        try
        {
            m = MotionEvent.class.getMethod("getX",
                    new Class[] { Integer.TYPE });
        }
        catch (Throwable e)
        {
        }
        if (m != null)
        {
            try
            {
                return ((Float) m.invoke(ev, new Object[] { id }))
                        .floatValue();
            }
            catch (Throwable e)
            {
            }
        }
        if (m == null)
        {
            try
            {
                m = MotionEvent.class.getMethod("getX", new Class[] {});
            }
            catch (Throwable e)
            {
            }
            if (m != null)
            {
                try
                {
                    return ((Float) m.invoke(ev, new Object[] {}))
                            .floatValue();
                }
                catch (Throwable e)
                {
                }
            }
        }
        return 0;
    }

    /**
     * Uses the same lookup order and fallbacks as getPointerX, for the y coordinate.
     */
    public static float getPointerY(MotionEvent ev, int id)
    {
        Method m = null;
        try
        {
            m = MotionEvent.class.getMethod("getY",
                    new Class[] { Integer.TYPE });
        }
        catch (Throwable e)
        {
        }
        if (m != null)
        {
            try
            {
                return ((Float) m.invoke(ev, new Object[] { id }))
                        .floatValue();
            }
            catch (Throwable e)
            {
            }
        }
        if (m == null)
        {
            try
            {
                m = MotionEvent.class.getMethod("getY", new Class[] {});
            }
            catch (Throwable e)
            {
            }
            if (m != null)
            {
                try
                {
                    return ((Float) m.invoke(ev, new Object[] {}))
                            .floatValue();
                }
                catch (Throwable e)
                {
                }
            }
        }
        return 0;
    }

    /**
     * Returns the pointer count through reflection, or 1 when it cannot be read, so callers fall
     * back to a single point.
     */
    public static int getPointerCount(MotionEvent ev)
    {
        Method m = null;
        try
        {
            m = MotionEvent.class.getMethod("getPointerCount",
                    new Class[] {});
        }
        catch (Throwable e)
        {
        }
        if (m != null)
        {
            try
            {
                return ((Integer) m.invoke(ev, new Object[] {}))
                        .intValue();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Receives every gesture result. touchStart, touchTransfor and touchOver frame one gesture,
     * multiTouchReset marks each finger change, and the other methods come from tap, fling and
     * long-press detection.
     */
    public interface TouchListener
    {
        void touchStart();

        void touchTransfor(TransforInfo info);

        void multiTouchReset(TransforInfo info);

        void touchOver(TransforInfo info);

        void doubleTap(int x, int y);

        void singleTap(int x, int y);

        /**
         * Called with the two points recorded when the second finger went down, for a quick
         * two-finger tap with no moves.
         */
        void doubleSingleTap(int x1, int y1, int x2, int y2);

        void fling(float velocityX, float velocityY);

        void onLongPress(int x, int y);
    }
}
