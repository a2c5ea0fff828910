/*
 * Stand-in for the fisheye video surface of the camera SDK's renderer library
 * (com.android.opengles.GLFrameSurface); the fisheye picture is not rebuilt. A GLSurfaceView that
 * the camera SDK stand-in (NativeMediaPlayer) hands decoded pictures to, passed on to its
 * GLFrameRenderer; a drag turns the view (GLFrameRenderer.hDegrees / vDegrees) and runSmooth turns
 * it on its own while isRun.
 */
package com.android.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

public class GLFrameSurface extends GLSurfaceView {

    /** Auto-rotation (carousel) on. */
    public boolean isRun;

    /** Set by the GLFrameRenderer built for this surface. */
    GLFrameRenderer renderer;

    /** setRenderer was called: the GL thread exists and can be asked to draw. */
    private volatile boolean rendering;

    private float lastX, lastY;

    private final View.OnTouchListener dragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees + (event.getX() - lastX) / 4f) % 360f;
                    GLFrameRenderer.vDegrees += (event.getY() - lastY) / 4f;
                    lastX = event.getX();
                    lastY = event.getY();
                    redraw();
                    return true;
                default:
                    return true;
            }
        }
    };

    public GLFrameSurface(Context context) {
        super(context);
        setOnTouchListener(dragListener);
    }

    /**
     * Turns the view by one degree every 40 ms, on its own thread, until isRun is cleared.
     */
    public void runSmooth() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    GLFrameRenderer.hDegrees = (GLFrameRenderer.hDegrees + 1f) % 360f;
                    redraw();
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        rendering = true;
    }

    /** Asks the GL thread for a frame, once there is one. */
    void redraw() {
        if (rendering) {
            requestRender();
        }
    }

    /** Stops reacting to drags; called before the surface is removed. */
    public void unRigisterListener() {
        setOnTouchListener(null);
    }

    /**
     * A decoded picture of native player playerId; dropped until a renderer is set.
     */
    public void putFrame(Bitmap frame, int playerId) {
        GLFrameRenderer r = renderer;
        if (r != null) {
            r.update(frame, playerId);
        }
    }
}
