/*
 * Value type for a pan-and-zoom transform, with static algebra on it. combin composes two
 * transforms into one, and the reduce methods build a transform whose scale is the ratio of two
 * transforms' scales. TouchCtrl composes each move onto the transform saved at the last finger
 * change and resets it with clear.
 */
package com.evrovan.map.mobile.mapsdk.ui.android.touch;

/**
 * 偏移信息，包含缩放和平移：点 x 变换后为 scale*x + (1-scale)*centerX + moveX，y 同理。
 */
public class TransforInfo
{
    public int centerX;
    public int centerY;
    public int moveX;
    public int moveY;
    public double scale;

    /**
     * Identity transform: scale 1 and no move, which clear() also restores.
     */
    public TransforInfo()
    {
        this(0, 0, 0, 0, 1);
    }

    public TransforInfo(int centerX, int centerY, int moveX, int moveY,
            double scale)
    {
        this.centerX = centerX;
        this.centerY = centerY;
        this.moveX = moveX;
        this.moveY = moveY;
        this.scale = scale;
    }

    public String toString()
    {
        return centerX + "," + centerY + "," + moveX + "," + moveY
                + "," + scale;
    }

    public TransforInfo clone()
    {
        return new TransforInfo(centerX, centerY, moveX, moveY, scale);
    }

    public void clear()
    {
        centerX = 0;
        centerY = 0;
        moveX = 0;
        moveY = 0;
        scale = 1;
    }

    /**
     * Uses t1's center as the result's center.
     */
    public static TransforInfo combin(TransforInfo t1, TransforInfo t2)
    {
        return combin(t1, t2, (int) t1.centerX, (int) t1.centerY);
    }

    /**
     * The result applies t1, then t2: x maps to s1*s2*x plus the constants of both steps,
     * re-expressed around the given center. Example: t1 moves by 10 with scale 1, t2 has center
     * 100 and scale 2, and the center is 0. That gives moveX -80, matching 0 to 10 to 2*10-100.
     * Moves are truncated to int.
     */
    public static TransforInfo combin(TransforInfo t1, TransforInfo t2,
            int centerX, int centerY)
    {
        int moveX = (int) (t2.scale * (1 - t1.scale) * (t1.centerX)
                + t2.scale * t1.moveX + (1 - t2.scale) * (t2.centerX)
                + t2.moveX - (1 - t1.scale * t2.scale) * centerX);
        int moveY = (int) (t2.scale * (1 - t1.scale) * (t1.centerY)
                + t2.scale * t1.moveY + (1 - t2.scale) * (t2.centerY)
                + t2.moveY - (1 - t1.scale * t2.scale) * centerY);
        return new TransforInfo(centerX, centerY, moveX, moveY, t1.scale
                * t2.scale);
    }

    public static TransforInfo reduceSecond(TransforInfo t1, TransforInfo t2)
    {
        return reduceSecond(t1, t2, (int) (t1.centerX), (int) (t1.centerY));
    }

    /**
     * Returns t with the given center and scale t1.scale/t2.scale such that combin(t2, t,
     * t1.centerX, t1.centerY) reproduces t1, up to int truncation. Example: t1 = t2 =
     * (200,100,0,0,1.5) gives (200,100,0,0,1). Assumes t2.scale is nonzero.
     */
    public static TransforInfo reduceFirst(TransforInfo t1, TransforInfo t2,
            int centerX, int centerY)
    {
        double scale = t1.scale/t2.scale;
        int moveX = (int) (t1.moveX + (1 - t2.scale * scale)
                * t1.centerX + (t2.scale - 1) * scale * t2.centerX + (scale - 1)
                * centerX - t2.moveX * scale);
        int moveY = (int) (t1.moveY + (1 - t2.scale * scale)
                * t1.centerY + (t2.scale - 1) * scale * t2.centerY + (scale - 1)
                * centerY - t2.moveY * scale);
        return new TransforInfo(centerX, centerY, moveX, moveY, scale);
    }

    public static TransforInfo reduceFirst(TransforInfo t1, TransforInfo t2)
    {
        return reduceFirst(t1, t2, (int) (t1.centerX), (int) (t1.centerY));
    }

    /**
     * The scale is again t1.scale/t2.scale, and the bracketed constant terms are divided by
     * t2.scale, so t2.scale must be nonzero.
     */
    public static TransforInfo reduceSecond(TransforInfo t1, TransforInfo t2,
            int centerX, int centerY)
    {
        double scale = t1.scale/t2.scale;
        int moveX = (int) (t1.moveX + ((scale - 1) * t2.scale * centerX + (t2.scale - 1)
                * t2.centerX + (1 - t2.scale * scale) * t1.centerX - t2.moveX)
                / t2.scale);
        int moveY = (int) (t1.moveY + ((scale - 1) * t2.scale * centerY + (t2.scale - 1)
                * t2.centerY + (1 - t2.scale * scale) * t1.centerY - t2.moveY)
                / t2.scale);
        return new TransforInfo(centerX, centerY, moveX, moveY, scale);
    }
}
