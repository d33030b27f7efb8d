/*
 * Lays added views out as a horizontal cover-flow row. Each view is rendered once into a cached
 * bitmap, with an optional reflection. On each frame, cover i is centered at centerX + i * slot
 * width + offset, scaled by a Tracker according to its distance from the center, optionally warped
 * by rotateRate, and drawn from farthest to nearest. Scrolls shift offset, while flings and taps
 * start a decelerating animation that onDraw advances. On finger release, recovery() snaps offset
 * to a whole slot inside the range. A CoverFlowListener hears center changes and taps on the
 * center cover.
 */
package com.evrovan.map.mobile.utils.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.map.mobile.utils.android.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CoverFlow extends View {

    private View centerCover = null;
    /**
     * Number of nearest covers drawn; it also sets the slot spacing, since width / (visableCount -
     * 1) is the distance between cover centers.
     */
    private int visableCount = 7;
    /**
     * Pixel shift of cover 0 from the center point; offset = -i * slot width puts cover i in the
     * center.
     */
    private int offset = 0;
    private CoverFlowListener coverFlowListener;
    /**
     * Center and side cover widths are fractions of the view width; with a width of 720 they give
     * 288 and 115.2 pixels.
     */
    private float centerScale = .4f;
    private float sideScale = .16f;
    /**
     * Position of the center cover as a fraction of the view width and height.
     */
    private float centerXRate = .5f;
    private float centerYRate = .5f;
    /**
     * Duration in milliseconds of every fling animation.
     */
    private long flingTime = 500;
    /**
     * Multiplier for the perspective warp; 0 leaves covers flat.
     */
    private float rotateRate;
    private Tracker tracker;
    /**
     * Index asked for through setCenterIndex, re-applied on the next layout once the width is
     * known.
     */
    private int startupCenterIndex;

    /**
     * Resets every tuning field; reflectRate gets its only non-zero default here, since its
     * declaration has no initializer.
     */
    private void init(){
        visableCount = 7;
        offset = 0;
        centerScale = .4f;
        sideScale = .16f;
        centerXRate = .5f;
        centerYRate = .5f;
        reflectRate = 1f;
        flingTime = 500;
        flingOutOfRangeRage = 0.25f;
        rotateRate = 0;
    }

    public CoverFlow(Context context) {
        super(context);
        createGestureDetector();
        init();
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        createGestureDetector();
        init();
        // Runs after init so that layout attributes override the defaults.
        InjectableView.injectProperties(this, attrs);
    }

    private float reflectRate;
    private int centerIndex;

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Created lazily from getWidthByDistanceToCenter when no tracker has been set.
     */
    private void createDefaultTracker(){
        double base = 1.008;
        this.tracker = new ExponentTracker(base);
    }

    /**
     * Set the tracker
     *
     * @param tracker
     */
    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
        invalidate();
    }

    public CoverFlowListener getCoverFlowListener() {
        return coverFlowListener;
    }

    public void setCoverFlowListener(CoverFlowListener coverFlowListener) {
        this.coverFlowListener = coverFlowListener;
    }

    private ArrayList<Cover> covers = new ArrayList<Cover>();

    /**
     * Add a cover
     *
     * @param cover1
     */
    public void addCover(View cover1) {
        Cover cover = new Cover();
        cover.cover = cover1;
        covers.add(cover);
        invalidate();
    }

    /**
     * Update cover image, reconstruct draw cache.
     * Caution: Does not update width height rate.
     * To guarantee correct widthHeightRate, to call updateCover(View cover, int width, int height)
     *
     * @param cover
     */
    public void updateCover(View cover) {
        for (Cover c : covers) {
            if (c.cover == cover) {
                c.reflectedCover = null;
            }
        }
        invalidate();
    }

    /**
     * Set exponent, must greater 1. This will make track speed fast or slow.
     *
     * @param base
     */
    public void setExponentBase(float base) {
        // A larger base shrinks covers faster as they move away from the center.
        Tracker tracker = new ExponentTracker(base);
        setTracker(tracker);
    }

    /**
     * Update cover image, reconstruct draw cache.
     * With width and height, indicate correct widthHeightRate
     */
    public void updateCover(View cover, int width, int height) {
        for (Cover c : covers) {
            if (c.cover == cover) {
                c.reflectedCover = null;
                // Stored as height / width, so a 400x300 view gives 0.75, and the bitmap height
                // becomes 0.75 times the larger width.
                c.widthHeightRate = height / (width * 1.0f);
            }
        }
        invalidate();
    }

    /**
     * Real update and reconstruct cover image
     *
     * @param cover
     */
    private void updateCoverInternal(Cover cover) {
        // The old bitmap is recycled before a new one is rendered.
        if (cover.reflectedCover != null) {
            cover.reflectedCover.recycle();
            cover.reflectedCover = null;
        }
        int width = (int) getLargerWidth();
        // Before layout the width is 0, so no bitmap is made and onDraw tries again later.
        if (width > 0) {
            // Create cover bitmap
            int coverWidth = width;
            int coverHeight;
            if (cover.widthHeightRate > 0) {
                coverHeight = (int) (width * cover.widthHeightRate);
            } else {
                coverHeight = width;
            }
            cover.cover.layout(0, 0, coverWidth, coverHeight);
            Bitmap mBitmap = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasToDraw = new Canvas(mBitmap);
            cover.cover.draw(canvasToDraw);

            // Create reflect bitmap
            if (reflectRate > 0) {
                Bitmap reflect = BitmapUtils.createReflectedImage(mBitmap, reflectRate);
                mBitmap.recycle();
                cover.reflectedCover = reflect;
            } else {
                cover.reflectedCover = mBitmap;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bitmap size depends on the view width, so every cover is re-rendered when the bounds
        // change.
        if (changed) {
            for (Cover cover : covers) {
                updateCoverInternal(cover);
            }
        }
        // setCenterIndex called before layout computed offset from a zero width; the index is
        // re-applied now that the width is real, then cleared.
        if(startupCenterIndex > 0){
            setCenterIndex(startupCenterIndex);
        }else{
            setCenterIndex(getCenterIndex());
        }
        startupCenterIndex = 0;
    }

    /**
     * Make the fling end limit at correct position.
     *
     * @param distance
     * @return
     */
    private double getNormalnized(double distance) {
        // Stretches a fling so it ends on a slot boundary; with offset 0, slot 120 and distance
        // 200, n = 1.67 rounds up to 2 and 240 is returned.
        double normalWidth = getNormalWidth();
        double n = (offset + distance) / normalWidth;
        if (distance > 0) {
            n = Math.ceil(n);
        } else {
            n = Math.floor(n);
        }
        return n * normalWidth - offset;
    }

    private double getNormalWidth() {
        // Integer division on the width; 720 / 6 gives 120.
        double normalWidth = getWidth() / (visableCount - 1);
        return normalWidth;
    }

    private GestureDetector gestureDetector;

    private void createGestureDetector() {
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            // Set when a press stopped a running fling, so the following tap-up neither selects
            // nor moves.
            private boolean pressStopFling = false;

            public boolean onSingleTapUp(MotionEvent e) {
                Log.d("cover", "onSingleTapUp");
                // 点击时，如果之前有滑动，则此点击不进行任何动作
                if(!pressStopFling){
                    float centerX = getWidth() * centerXRate;
                    float centerY = getHeight() * centerYRate;
                    float clickX = e.getX();
                    float clickY = e.getY();
                    float distancex = Math.abs(clickX - centerX);
                    float distancey = Math.abs(clickY - centerY);
                    // A tap selects only inside a square of the larger cover width around the
                    // center point.
                    float limit = getLargerWidth() / 2;
                    if (distancex < limit && distancey < limit) {
                        Log.d("cover", "selected");
                        if (coverFlowListener != null) {
                            coverFlowListener.onSelected(centerCover);
                        }
                    }
                    else if (Math.abs(e.getY() - centerY) > getLargerWidth()) {
                        // Too far from the cover row vertically: ignore the tap
                    }
                    else{
                        // A tap on a side cover flings it to the center, rounded to a whole slot.
                        Double clickCoverCenterX = getClickedCoverCenterX(e.getX(), e.getY(), centerX, centerY);
                        if (clickCoverCenterX != null) {
                            flingBy(getNormalnized(centerX - clickCoverCenterX));
                        }
                    }
                }


                return true;
            }

            /**
             * Calculate the clicked cover current center X in this layout
             * @param x
             * @param y
             * @param centerX
             * @param centerY
             * @return might null if no cover at that position.
             */
            private Double getClickedCoverCenterX(float x, float y, float centerX, float centerY) {
                double width = getWidth();
                double height = getHeight();
                double centerWidth = getCenterWidth();
                double sideWdith = getSideWidth();

                // Walks slot by slot outward from the center, using the tracker to size each slot.
                // It returns the first slot whose outer edge passes x, or null when y falls
                // outside that cover's square.
                double normalWidth = getNormalWidth();
                if(x > centerX){
                    double cx = centerX;
                    while(true){
                        double delta = tracker.track(cx - centerX, width, height, centerWidth, sideWdith) / 2;
                        if(cx + delta > x){
                            if(y > centerY + delta || y < centerY - delta){
                                return null;
                            }
                            return cx;
                        }
                        cx += normalWidth;
                    }
                }
                else{
                    double cx = centerX;
                    while (true) {
                        // On this side the full width is kept and halved at each use, giving the
                        // same half-width as the right side.
                        double delta = tracker.track(cx - centerX, width, height, centerWidth, sideWdith);
                        if(cx - delta/2 < x){
                            if(y > centerY + delta/2 || y < centerY - delta/2){
                                return null;
                            }
                            return cx;
                        }
                        cx -= normalWidth;
                    }
                }
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                    float distanceY) {
                Log.d("cover", "onScroll e2:" +e2.getAction());
                scrollBy(distanceX);
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                Log.d("cover", "onFling");
                // The velocity maps to a target distance; 4000 px/s with a flingTime of 500 gives
                // 250 pixels, which is then snapped to a slot.
                double aimDistance = flingTime * velocityX / 8000;
                flingBy(getNormalnized(aimDistance));
                return true;
            }

            public boolean onDown(MotionEvent e) {
                Log.d("cover", "onDown");
                // A press during a fling halts it in place.
                if(fling){
                    stopFling();
                    pressStopFling = true;
                }else{
                    pressStopFling = false;
                }

                return true;
            }
        });
    }

    public void scrollBy(float distanceX) {
        // The detector reports the finger moving left as positive, so it is subtracted to move the
        // covers with the finger.
        offset -= distanceX;
        invalidate();
    }

    private boolean fling = false;
    private double vx = 0;
    private double acceleration = 0;
    private int flingStartOffset = 0;
    private long flingStartTime = 0;
    private double flingOffset = 0;

    public void flingBy(double distanceX) {
        fling = true;
        // Sets up uniform deceleration that covers distanceX in flingTime and ends at rest. For
        // 240 pixels over 500 ms, vx is 0.96 px/ms, the acceleration is 0.00192, and after 250 ms
        // the covers have moved 180 pixels.
        vx = 2 * distanceX / flingTime;
        flingStartOffset = offset;
        flingStartTime = System.currentTimeMillis();
        flingOffset = vx * flingTime / 2;
        acceleration = 2 * flingOffset / Math.pow(flingTime, 2);
        invalidate();
    }

    public void stopFling() {
        fling = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a fling it starts sets fling, and recovery then leaves that
        // fling alone.
        boolean ret = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            recovery();
        }
        return ret;
    }

    /**
     * Recovery to correct position
     */
    private void recovery() {
        if(!fling){
            double normalWidth = getNormalWidth();
            // If cover 0 is right of center it flings back to 0; if the last cover is left of
            // center, the last cover is centered. Otherwise it snaps to the nearest slot: with
            // slot 120, -300 moves 60 to -240 and -330 moves -30 to -360.
            if(this.offset > 0){
                flingBy(-this.offset);
            }
            else if(this.offset + (covers.size() - 1) * normalWidth < 0){
                flingBy(-this.offset - (covers.size() - 1) * normalWidth);
            }
            else{
                double n = offset / normalWidth;
                double f = Math.floor(n);
                if (n != f) {
                    if (n - f >= 0.5) {
                        flingBy((1 - n + f) * normalWidth);
                    } else {
                        flingBy((f - n) * normalWidth);
                    }
                }
            }
        }
    }

    /**
     * This value indicate out of range value of fling
     */
    private float flingOutOfRangeRage = 0.25f;

    @Override
    protected void onDraw(Canvas canvas) {
        // Caculate fling status
        if (fling) {
            long curr = System.currentTimeMillis();
            long ds = curr - flingStartTime;
            if (ds < flingTime) {
                // Distance so far under deceleration, s = v*t - a*t*t/2, mirrored for a leftward
                // fling.
                double s = Math.abs(vx) * ds - Math.abs(acceleration) * ds * ds / 2;
                if (vx < 0) {
                    s *= -1;
                }
                // A fling may overshoot the ends by a quarter of the width; at the limit it is
                // clamped and recovery pulls it back.
                double rightLimit = flingOutOfRangeRage * getWidth();
                double leftLimit = -rightLimit - (covers.size() - 1) * getNormalWidth();

                int toBeThere = (int) (flingStartOffset + s);
                if(toBeThere > rightLimit){
                    offset = (int)rightLimit;
                    fling = false;
                    recovery();
                }
                else if(toBeThere < leftLimit){
                    offset = (int)leftLimit;
                    fling = false;
                    recovery();
                }
                else{
                    offset = (int) (flingStartOffset + s);
                }
                // Keeps requesting frames while the fling runs, since onDraw is what advances it.
                invalidate();
            } else {
                // The time is up, so offset lands exactly on the target, and recovery corrects it
                // if the target lies out of range.
                offset = (int) (flingStartOffset + flingOffset);
                fling = false;
                recovery();
            }
        }

        int width = getWidth();
        int height = getHeight();
        int centerX = (int) (width * centerXRate);
        int centerY = (int) (height * centerYRate);

        // Draw every cover
        Matrix orignal = canvas.getMatrix();
        // A copy is sorted, so the order of covers and their indices stays unchanged.
        Cover[] sortables = new Cover[covers.size()];
        covers.toArray(sortables);
        double normalWidth = getNormalWidth();
        // Calculate matrix
        for (int i = 0; i < sortables.length; i++) {
            // Integer distance from the center, used only for depth order.
            sortables[i].distance = Math.abs((int) (i * normalWidth + offset));
            double distance = i * normalWidth + offset;
            double coverCenterX = centerX + distance;
            int largerWidth = (int) getLargerWidth();
            int coverWidth = largerWidth;
            int coverHeight;
            if (sortables[i].widthHeightRate > 0) {
                coverHeight = (int) (largerWidth * sortables[i].widthHeightRate);
            } else {
                coverHeight = largerWidth;
            }
            int coverHalfWidth = (int) ((float) (coverWidth) / 2);
            int coverHalfHeight = (int) ((float) (coverHeight) / 2);
            int x = ((int) coverCenterX);
            int y = ((int) centerY);
            // Displayed width from the tracker divided by the bitmap width; the bitmap is rendered
            // at the larger width, so the scale is at most 1 when the tracker stays within its
            // bounds.
            float scale = (float) getWidthByDistanceToCenter(width, distance) / coverWidth;

            Log.d("rotate", "scale:" + scale);
            Log.d("rotate", "distance:" + distance);

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.preConcat(orignal);
            // Moves the cover center to the origin, so the warp and scale act around the center
            // before postTranslate places it.
            scaleMatrix.setTranslate(-coverHalfWidth, -coverHalfHeight);
            rotateByDistance(scaleMatrix, coverWidth, width, distance);
            scaleMatrix.postScale(scale, scale, 0, 0);
            scaleMatrix.postTranslate(x, y);

            sortables[i].matrix = scaleMatrix;
        }

        // Farthest first, so nearer covers are painted over farther ones; the last element is the
        // center cover.
        Arrays.sort(sortables, new Comparator<Cover>() {

            public int compare(Cover obj0, Cover obj1) {
                return obj1.distance - obj0.distance;
            }
        });
        if (sortables.length > 0) {
            Cover center = sortables[sortables.length - 1];
            // The listener is called only when the nearest cover changes, not on every frame.
            if (centerCover != center.cover) {
                centerCover = center.cover;
                updateCenterIndex(centerCover);
                if (coverFlowListener != null) {
                    coverFlowListener.centerChanged(centerCover);
                }
            }
        }
        int startIndex;
        // Skips the farthest covers so that at most visableCount are drawn.
        if (visableCount < sortables.length) {
            startIndex = sortables.length - visableCount;
        } else {
            startIndex = 0;
        }
        // draw
        for (int i = startIndex; i < sortables.length; i++) {
            Cover sort = sortables[i];
            // Bitmaps cleared by updateCover or a scale change are rebuilt here, on first use.
            if (sort.reflectedCover == null) {
                updateCoverInternal(sort);
            }
            if (sort.reflectedCover != null) {
                canvas.drawBitmap(sort.reflectedCover, sort.matrix, new Paint());
            }
        }
    }

    private void updateCenterIndex(View cover) {
        for (int i = 0; i < covers.size(); i++) {
            if (covers.get(i).cover == cover) {
                centerIndex = i;
                break;
            }
        }
    }

    /**
     * Get the largest width of all
     *
     * @return
     */
    private float getLargerWidth() {
        float center = getCenterWidth();
        float side = getSideWidth();
        return center > side ? center : side;
    }

    private void rotateByDistance(Matrix scaleMatrix, int coverWidth, int width, double distance) {
        int x = (int) (coverWidth / 2);
        Matrix rotate = new Matrix();

        // Distance as a fraction of half the view width, times rotateRate; a cover 180 pixels
        // right in a 720-pixel view with a rotateRate of 1 gives 0.5.
        double rate = getRotateRateByDistanceToCenter(width, distance);
        rate *= rotateRate;
        if (rate < 0) {
            // rotate right
            float deltaX = (float) (coverWidth * -rate);
            float deltaY = deltaX / 4;
            // Maps a square of side coverWidth to a trapezoid. The edge toward the center stays
            // put; the outer edge moves in by deltaX and shrinks by deltaY at top and bottom,
            // which looks like a tilt.
            rotate.setPolyToPoly(new float[] {
                    -x, -x,
                    x, -x,
                    x, x,
                    -x, x
            }, 0, new float[] {
                    -x, -x,
                    x - deltaX, -x + deltaY,
                    x - deltaX, x - deltaY,
                    -x, x
            }, 0, 4);
            scaleMatrix.postConcat(rotate);
        } else if (rate > 0) {
            // rotate left
            float deltaX = (float) (coverWidth * rate);
            float deltaY = deltaX / 4;
            rotate.setPolyToPoly(new float[] {
                    -x, -x,
                    x, -x,
                    x, x,
                    -x, x
            }, 0, new float[] {
                    -x + deltaX, -x + deltaY,
                    x, -x,
                    x, x,
                    -x + deltaX, x - deltaY
            }, 0, 4);
            scaleMatrix.postConcat(rotate);
        }
    }

    // Distance trackers
    public static class ExponentTracker implements Tracker {

        private double base;

        public ExponentTracker(double base) {
            this.base = base;
        }

        /**
         * Returns bigWidth at x = 0 and falls toward smallWidth as |x| grows. With base 1.008, x =
         * 120, and widths 288 and 115.2, the result is about 182.
         */
        public double track(double x, double width, double height, double bigWidth, double smallWidth) {
            if (x > 0) {
                x *= -1;
            }
            return (float) (((double) bigWidth - smallWidth) * Math.pow(base, x) + smallWidth);
        }
    }

    public static class CosineTracker implements Tracker {
        /**
         * Gives bigWidth at x = 0 and smallWidth at x = ±width / 2, repeating with period width.
         */
        public double track(double x, double width, double height, double bigWidth, double smallWidth) {
            return (1 + Math.cos(Math.PI * x * 2 / width)) * (((double) bigWidth - smallWidth) / 2)
                    + smallWidth;
        }
    }

    public int getVisableCount() {
        return visableCount;
    }

    public void setVisableCount(int visableCount) {
        this.visableCount = visableCount;
        invalidate();
    }

    public float getSideScale() {
        return sideScale;
    }

    public void setSideScale(float sideScale) {
        this.sideScale = sideScale;
        // Bitmaps are rendered at the larger of the two widths, so they are rebuilt only when the
        // side width is the larger one.
        if (centerScale < sideScale) {
            updateAllCover();
        }
        invalidate();
    }

    public float getCenterScale() {
        return centerScale;
    }

    public int getCenterIndex(){
        return centerIndex;
    }

    /**
     * The cover width in center position,a value between 0 and 1(0 -> no
     * visable,1 -> full screen without side cover). NOTE: this value must
     * greater than side scale
     *
     * @param bigSmallRate
     */
    public void setCenterScale(float bigSmallRate) {
        this.centerScale = bigSmallRate;
        // Rebuilds only when the center width is the larger one, which is what sets the bitmap
        // size.
        if (centerScale > sideScale) {
            updateAllCover();
        }
        invalidate();
    }

    private void updateAllCover() {
        for (Cover cover : covers) {
            cover.reflectedCover = null;
        }
    }

    public void setReflectRate(float reflectRate) {
        this.reflectRate = reflectRate;
    }

    private float getSideWidth() {
        return getWidth() * sideScale;
    }

    private float getCenterWidth() {
        return getWidth() * centerScale;
    }

    public float getCenterXRate() {
        return centerXRate;
    }

    public void setCenterXRate(float centerXRate) {
        this.centerXRate = centerXRate;
    }

    public float getCenterYRate() {
        return centerYRate;
    }

    public void setCenterYRate(float centerYRate) {
        this.centerYRate = centerYRate;
    }

    private double getWidthByDistanceToCenter(double width, double distance) {
        if (tracker == null) {
            // init a default tracker
            createDefaultTracker();
        }
        return tracker.track(distance, getWidth(), getHeight(), getCenterWidth(), getSideWidth());
    }

    private double getRotateRateByDistanceToCenter(double width, double distance) {
        double rate = 2 * distance / width;
        return rate;
    }

    /**
     * Per-cover state: the cached bitmap, the height/width ratio (0 means square), and the matrix
     * and distance worked out each frame.
     */
    private class Cover {
        public Bitmap reflectedCover;
        public float widthHeightRate = 0f;
        public Matrix matrix;
        public int distance;
        public View cover;
    }

    public float getRotateRate() {
        return this.rotateRate;
    }

    /**
     * Set the rotate rate. 0 -> no rotate
     *
     * @param rotateRate
     */
    public void setRotateRate(float rotateRate) {
        this.rotateRate = rotateRate;
        invalidate();
    }

    public void setCenterIndex(int index){
        this.startupCenterIndex = index;
        this.centerIndex = index;
        // Jumps at once, with no animation, and relies on the slot width; the index is kept for
        // re-use on the next layout.
        this.offset = (int) (-getNormalWidth() * index);
        invalidate();
    }

    /**
     * Maps distance from the center to displayed cover width, given the view size and the center
     * and side widths.
     */
    public interface Tracker {
        double track(double x, double width, double height, double  bigWidth, double smallWidth);
    }

    /**
     * centerChanged fires when the nearest cover changes; onSelected fires on a tap near the
     * center cover.
     */
    public interface CoverFlowListener {
        void centerChanged(View cover);

        void onSelected(View cover);
    }
}
