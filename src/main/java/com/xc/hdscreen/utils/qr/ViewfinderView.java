/*
 * Paints a scanning mask over the camera preview: onDraw draws only while a CameraManager is set
 * and reports its camera open, then darkens four bands around a centred square and strokes that
 * square's outline. setCameraManager and drawViewfinder just request a redraw.
 */
package com.xc.hdscreen.utils.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.xc.hdscreen.isenplus.R;

/**
 * Drawn over the camera preview while the camera is open: darkens all but a centred square
 * where the user should hold the QR code, and frames that square.
 */
public class ViewfinderView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Rect frame = new Rect();
    private CameraManager cameraManager;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(getResources().getColor(R.color.views_viewfinder_mask));
        framePaint.setColor(getResources().getColor(R.color.views_viewfinder_frame));
        framePaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 3 dp in pixels, e.g. 9 px at density 3.
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cameraManager == null || !cameraManager.isOpen()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The side is five eighths of the shorter view side, e.g. a 1080 x 1920 view gives 675.
        int side = Math.min(width, height) * 5 / 8;
        // Integer halves centre the square: left = (1080 - 675) / 2 = 202, right = (1080 + 675) /
        // 2 = 877.
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        // Top and bottom bands span the full width, and the side bands cover only the square's
        // height, so no area is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
