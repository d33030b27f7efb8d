/*
 * Draws on a background thread whose life follows the surface. surfaceCreated starts the thread,
 * and surfaceDestroyed clears running and waits for it to end. Each loop pass locks the canvas,
 * calls doDraw (which subclasses override) while holding the holder's monitor, and posts the
 * frame. A Thread can be started only once, so a fresh one is built when the surface is created
 * again.
 */
package com.evrovan.map.mobile.utils.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewTemplate extends SurfaceView {

    private Thread surfaceThread;
    /**
     * volatile so the draw thread sees a change made from the surface callback thread.
     */
    volatile boolean running = true;

    public SurfaceViewTemplate(Context context) {
        super(context);
        createSurfaceThread();
        createSurfaceCallback();
    }

    private void createSurfaceCallback() {
        SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                running = false;
                try {
                    // Waiting here means the loop has finished its last frame before
                    // surfaceDestroyed returns.
                    surfaceThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the join is abandoned in that case.
                    Thread.currentThread().interrupt();
                }
            }
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The first creation finds the NEW thread made by the constructor. Later ones find
                // a finished thread and build a new one.
                if (surfaceThread.getState() != Thread.State.NEW) {
                    createSurfaceThread();
                }
                running = true;
                surfaceThread.start();
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        };
        getHolder().addCallback(callback);
    }

    private void createSurfaceThread() {
        surfaceThread = new Thread(){
            @Override
            public void run() {
                while (running) {
                    Canvas canvas = null;
                    SurfaceHolder holder = getHolder();
                    try {
                        // lockCanvas may return null, in which case doDraw receives null and
                        // nothing is posted.
                        canvas = holder.lockCanvas(null);
                        synchronized (holder) {
                            doDraw(canvas);
                        }
                    } finally {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        };
        surfaceThread.setName(this.getClass().getSimpleName());
    }

    protected void doDraw(Canvas canvas){}
}
