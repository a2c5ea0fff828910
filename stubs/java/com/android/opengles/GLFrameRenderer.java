/*
 * Stand-in for the fisheye renderer of the camera SDK's renderer library
 * (com.android.opengles.GLFrameRenderer); no fisheye correction is drawn. The view mode and angles
 * are kept as the app sets them; each picture the surface passes on serves the snapshot, record
 * thumbnail and device cover captures the StringCache flags ask for (GLPlayView.takeCaptures:
 * 7524 / 7526 with an ImageInfo on the handler), and the GL frame is cleared to the picture's
 * colour.
 */
package com.android.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.xc.hdscreen.view.GLPlayView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {

    /** View mode (0 fisheye, 3..7 the corrected layouts). */
    public static int displayMode;
    /** Eye mode (0 normal, 2 carousel, 3 tilted). */
    public static int eyeMode;
    public static float vDegrees;
    public static float hDegrees;
    /** Handle of the fisheye window, for FHSDK. */
    public static int hwin;
    public static boolean isPlayer;

    private static GLFrameRenderer instance;

    private final GLFrameSurface surface;
    private final Handler handler;
    private int viewWidth, viewHeight;
    private int frameWidth, frameHeight;
    private volatile int colour = Color.BLACK;

    public GLFrameRenderer(Context context, GLFrameSurface surface, int viewWidth, int viewHeight, Handler handler, int frameWidth, int frameHeight) {
        this.surface = surface;
        this.handler = handler;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        surface.renderer = this;
        instance = this;
    }

    /** The renderer built last. */
    public static GLFrameRenderer getInstance() {
        return instance;
    }

    /** The stream's frames changed size. */
    public void refreshFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** A decoded picture of native player playerId from the surface. */
    void update(Bitmap frame, int playerId) {
        GLPlayView.takeCaptures(frame, handler, playerId, null, false);
        colour = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        surface.redraw();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int c = colour;
        GLES20.glClearColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
