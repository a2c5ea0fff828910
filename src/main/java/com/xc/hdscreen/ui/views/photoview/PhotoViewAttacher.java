package com.xc.hdscreen.ui.views.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Adds pinch zoom, double-tap zoom, panning of the zoomed picture and a tap listener to an
 * ImageView. The picture is fitted into the view (centred) and may be zoomed up to three times.
 * While the zoomed picture can still move sideways the parent (a ViewPager) does not take the
 * drag; at its edge the parent may page on.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Tap on the picture; x and y are the tap's place within the shown picture, 0..1.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final boolean zoomable;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** Fits the picture into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fitted picture. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private OnPhotoTapListener photoTapListener;
    private Drawable lastDrawable;
    private int lastWidth, lastHeight;

    public PhotoViewAttacher(ImageView imageView, boolean zoomable, Context context) {
        this.imageView = imageView;
        this.zoomable = zoomable;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver observer = v.getViewTreeObserver();
                observer.removeGlobalOnLayoutListener(PhotoViewAttacher.this);
                observer.addOnGlobalLayoutListener(PhotoViewAttacher.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF shown = getDisplayRect();
                if (photoTapListener != null && shown != null && shown.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - shown.left) / shown.width(), (e.getY() - shown.top) / shown.height());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() < DOUBLE_TAP_SCALE - 0.01f) {
                    zoomBy(DOUBLE_TAP_SCALE / getScale(), e.getX(), e.getY());
                } else {
                    suppMatrix.reset();
                    apply();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress() || getScale() <= 1.01f) {
                    return false;
                }
                float before = translateX();
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkBounds();
                apply();
                // At a side edge the picture cannot follow the finger: the parent may page.
                boolean moved = Math.abs(translateX() - before) >= 0.5f;
                ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                if (parent != null && !moved && Math.abs(distanceX) > Math.abs(distanceY)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /**
     * Fits the picture into the view again and drops any zoom. Run it when the picture changes;
     * it runs once more after the current message, so a picture set right after the call is
     * fitted too.
     */
    public void update() {
        resetMatrix();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                resetMatrix();
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        if (imageView.getDrawable() != lastDrawable || imageView.getWidth() != lastWidth
                || imageView.getHeight() != lastHeight) {
            resetMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (parent != null && (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getPointerCount() > 1)) {
            // A zoomed picture, or a pinch, keeps the gesture from the parent.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (!zoomable) {
            return;
        }
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        float f = target / scale;
        suppMatrix.postScale(f, f, focusX - imageView.getPaddingLeft(), focusY - imageView.getPaddingTop());
        checkBounds();
        apply();
    }

    private void resetMatrix() {
        lastDrawable = imageView.getDrawable();
        lastWidth = imageView.getWidth();
        lastHeight = imageView.getHeight();
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable d = lastDrawable;
        int vw = contentWidth(), vh = contentHeight();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Keeps the zoomed picture covering the view, or centred on an axis where it is smaller.
     */
    private void checkBounds() {
        if (!mapPicture()) {
            return;
        }
        int vw = contentWidth(), vh = contentHeight();
        float dx = 0, dy = 0;
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private boolean mapPicture() {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return false;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return true;
    }

    /**
     * The shown picture in view coordinates, or null without a picture.
     */
    private RectF getDisplayRect() {
        if (!mapPicture()) {
            return null;
        }
        RectF shown = new RectF(rect);
        shown.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return shown;
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private float translateX() {
        suppMatrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private int contentWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int contentHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
