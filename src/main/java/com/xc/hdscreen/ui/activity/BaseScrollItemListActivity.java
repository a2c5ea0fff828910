/*
 * Lets a subclass reorder list rows by long-press and drag. setListView wraps the ListView in an
 * overlay FrameLayout and installs a long-click listener. The first long press asks the adapter to
 * enter scroll mode, and a second long press snapshots a row as a bitmap and hides that row. While
 * a snapshot exists, the overlay takes every touch, draws the snapshot under the finger and, for
 * each full row height moved, calls offsetData and shifts the hidden position. Lifting or
 * cancelling removes the snapshot and resets state through clear.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.xc.hdscreen.base.BaseActivity;

public abstract class BaseScrollItemListActivity extends BaseActivity {

    private ListView listView;
    /**
     * True once the adapter has accepted scroll mode.
     */
    private boolean scrollStatus = false;
    /**
     * Snapshot of the dragged row; null until the second long press.
     */
    private Bitmap scrollBitmapItem;
    private ScrollItemAdapterInterface adapterInterface;
    private ScrollItenGroupLayout parentLayout;

    /**
     * Does nothing unless the list already has an adapter. Throws if that adapter doesn't
     * implement ScrollItemAdapterInterface, and the adapter must also be a BaseAdapter for the
     * cast.
     */
    public void setListView(ListView listView) {
        if (null == listView || null == listView.getAdapter()) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
        if (adapter instanceof ScrollItemAdapterInterface) {
            adapterInterface = (ScrollItemAdapterInterface) adapter;
        } else {
            throw new IllegalArgumentException("This adapter should extends ScrollItemAdapterInterface.");
        }
        this.listView = listView;
        // Moves the list into the overlay with the list's own layout params, which must be
        // MarginLayoutParams; the overlay is added as the parent's last child.
        if (listView.getParent() != null) {
            ViewGroup parentView = (ViewGroup) listView.getParent();
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            if (param != null) {
                parentView.removeView(listView);
                parentLayout = new ScrollItenGroupLayout(this);
                parentLayout.addView(listView, param);
                parentView.addView(parentLayout);
            }
        }
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != view && parent.getAdapter() != null && parent.getAdapter() instanceof ScrollItemAdapterInterface) {
                    adapterInterface = (ScrollItemAdapterInterface) parent.getAdapter();
                    // The first long press only enters scroll mode. If the adapter refuses, state
                    // is reset, and the event is still consumed.
                    if (!scrollStatus) {
                        boolean success = adapterInterface.setScrollStatus(true, position);
                        if (!success) {
                            clear();
                            return true;
                        }
                        scrollStatus = true;
                        scrollBitmapItem = null;
                        if (parentLayout != null) {
                            parentLayout.setStatus(scrollStatus);
                            parentLayout.setResource(scrollBitmapItem);
                        }
                        return true;
                    }
                    // Later long presses take one snapshot and hide that row; while a snapshot
                    // exists, further long presses change nothing.
                    if (scrollBitmapItem == null) {
                        scrollBitmapItem = getCacheBitmapFromView(view);
                        adapterInterface.setInvisiblePosition(position);
                        if (parentLayout != null) {
                            parentLayout.setStatus(scrollStatus);
                            parentLayout.setResource(scrollBitmapItem);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Takes the adapter and this activity out of scroll mode and shows every row again; the
     * overlay's own status and bitmap fields are set separately.
     */
    public void clear() {
        if (adapterInterface != null) {
            adapterInterface.setScrollStatus(false, -1);
            adapterInterface.setInvisiblePosition(-1);
        }
        scrollStatus = false;
        scrollBitmapItem = null;
    }

    /**
     * Copies the drawing cache into a new bitmap so it outlives the cache being turned off;
     * returns null when no cache could be built.
     */
    private static Bitmap getCacheBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap = null;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }


    /**
     * Overlay that, while it holds both a true status and a snapshot, takes every touch to draw
     * and move the dragged row.
     */
    class ScrollItenGroupLayout extends FrameLayout {

        private static final String TAG = "ScrollItenGroupLayout";

        public ScrollItenGroupLayout(Context context) {
            this(context, null);
        }

        public ScrollItenGroupLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            ctx = context;
        }

        private Context ctx;
        private Bitmap scrollBitmapItem;
        private boolean scrollStatus = false;
        private ImageView scrollImgView; //移位的view
        private int y = 0;
        /**
         * 0 means no earlier sample yet, so the first move adds no distance.
         */
        private int lastY = 0;
        /**
         * Drag distance added up since the last row shift.
         */
        private int sunY = 0;

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {

            // Otherwise touches reach the list as usual.
            if ((scrollStatus) && scrollBitmapItem != null) {
                switch (ev.getAction()) {
                    // DOWN resets the sums and falls through to MOVE, so the snapshot appears at
                    // the touch point at once.
                    case MotionEvent.ACTION_DOWN: {
                        lastY = 0;
                        sunY = 0;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        y = (int) ev.getY();
                        if (lastY != 0) {
                            sunY += (y - lastY);
                        }
                        lastY = y;
                        // Example: with a 100px row, a drag of -230px gives offset -2 (division
                        // truncates toward zero), so the row moves up two places and the 30px
                        // remainder is dropped when sunY resets.
                        if (Math.abs(sunY) >= scrollBitmapItem.getHeight()) {
                            if (adapterInterface != null) {
                                int position = adapterInterface.getInvisiblePosition();
                                if (position != -1) {
                                    int offset = sunY / scrollBitmapItem.getHeight();
                                    offsetData(position, offset);
                                    adapterInterface.setInvisiblePosition(position + offset);
                                }
                                sunY = 0;
                            }
                        }
                        viewPosition(scrollBitmapItem.getWidth(), scrollBitmapItem.getHeight(), y, scrollBitmapItem);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        viewComplete();
                        lastY = 0;
                        sunY = 0;
                        break;


                }
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }


        /**
         * 设置view位置
         *
         * @param w
         * @param h
         * @param y
         */
        public void viewPosition(int w, int h, int y, Bitmap bitmap) {
            Log.d(TAG, "viewPosition: y = " + y);
            // Replaces any earlier snapshot view with a new one sized w by h and centred
            // vertically on y.
            if (null != scrollImgView) {
                this.removeView(scrollImgView);
            }
            LayoutParams params = new LayoutParams(w, h);
            params.topMargin = y - h / 2;
            scrollImgView = new ImageView(ctx);
            scrollImgView.setLayoutParams(params);
            scrollImgView.setImageBitmap(bitmap);
            this.addView(scrollImgView);
        }

        /**
         * 结束移位放view
         */
        public void viewComplete() {
            // Also recycles the snapshot bitmap, so it must not be drawn again, then resets the
            // activity side through clear.
            if (null != scrollImgView) {
                this.removeView(scrollImgView);
            }
            scrollImgView = null;
            if (!scrollBitmapItem.isRecycled()) {
                scrollBitmapItem.recycle();
            }
            scrollBitmapItem = null;
            clear();
            if (adapterInterface != null) {
                adapterInterface.setInvisiblePosition(-1);
            }
        }

        /**
         * Receives the same bitmap the activity holds; viewComplete recycles it.
         */
        public void setResource(Bitmap scrollBitmapItem) {
            this.scrollBitmapItem = scrollBitmapItem;
        }

        public void setStatus(boolean scrollStatus) {
            this.scrollStatus = scrollStatus;
        }
    }

    /**
     * Subclasses move the data row at position by offSet rows, negative meaning upward; the hidden
     * position is then moved by the same amount.
     */
    abstract void offsetData(int position, int offSet);

    /**
     * Adapter side of the drag: the invisible position is the row hidden while its snapshot is
     * dragged, -1 for none, and setScrollStatus returns false to refuse scroll mode.
     */
    public interface ScrollItemAdapterInterface {
        int getInvisiblePosition();

        void setInvisiblePosition(int position);

        boolean setScrollStatus(boolean show, int position);
    }
}
