/*
 * Lets a list's rows be reordered by long-pressing a row and dragging a snapshot of it up or down.
 * setListView, called after the adapter is set, checks that the adapter implements
 * ScrollItemAdapterInterface, wraps the ListView in a ScrollItenGroupLayout frame and installs a
 * long-click listener. The long click asks the adapter to enter drag mode, takes a bitmap of the
 * row and hands it to the frame. The frame then intercepts touches and draws the bitmap under the
 * finger. Each time the finger has travelled one row height, it calls the subclass's offsetData
 * and moves the adapter's hidden position. Lifting or cancelling the touch removes the preview,
 * resets the adapter and calls sortComplete.
 */
package com.xc.hdscreen.ui.fragment;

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

import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.BaseScrollItemListActivity;
import com.xc.hdscreen.utils.LogUtil;

/**
 * <p>Description:列表排序基础类</p>
 */


public abstract class BaseScrollitemListFragment extends BaseFragment {

    /**
     * Set only by setListView; null until a list with a suitable adapter is passed in.
     */
    private ListView listView;
    /**
     * True from a long click the adapter accepted until clear(); while true, further long clicks
     * are ignored and return false.
     */
    private boolean scrollStatus = false;
    /**
     * Taken from the list's adapter in setListView and refreshed on each long click; the inner
     * frame's touch logic reads it to move the hidden row.
     */
    private BaseScrollItemListActivity.ScrollItemAdapterInterface adapterInterface;
    private Bitmap scrollBitmapItem;
    /**
     * Frame that wraps the list and draws the dragged row; stays null when the list had no parent
     * or no layout params, and cancel() then does nothing.
     */
    private ScrollItenGroupLayout parentLayout;

    /**
     * 设置listview, 需要在加载完数据后调用
     *
     * @param listView
     */
    public void setListView(ListView listView) {
        // Must be called once the adapter is set, since with no adapter nothing is installed. An
        // adapter that is not a BaseAdapter fails the cast below with ClassCastException; a
        // BaseAdapter lacking the interface gets IllegalArgumentException.
        if (listView == null || listView.getAdapter() == null) {  //判断长按条目适配器是否为空
            return;
        }
        BaseAdapter baseAdapter = (BaseAdapter) listView.getAdapter();  //获取适配器
        if (baseAdapter instanceof BaseScrollItemListActivity.ScrollItemAdapterInterface) {  //判断baseAdapter是否属于ScrollItemAdapterInterface实例
            adapterInterface = (BaseScrollItemListActivity.ScrollItemAdapterInterface) baseAdapter;  //获取适配器监听者
        } else {
            throw new IllegalArgumentException("This adapter should extends ScrollItemAdapterInterface.");
        }

        this.listView = listView;  //获取当前的listview
        // 转换viewParent 结构
        if (listView.getParent() != null) {  //判断当前listview的父控件是否为空
            ViewGroup viewParent = (ViewGroup) listView.getParent();  //获取父控件
            // This cast throws ClassCastException unless the list's current params are
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams(); //获取布局参数
            if (lp != null) {  //布局参数不为空
                // The list is moved into a ScrollItenGroupLayout that takes its layout params and
                // its place among the parent's children. With no params, parentLayout
                // stays null and no drag preview is ever drawn.
                int index = viewParent.indexOfChild(listView);
                viewParent.removeView(listView);  //移除通用listview
                parentLayout = new ScrollItenGroupLayout(listView.getContext()); //创建父控件
                // The list fills the frame, so frame and list share the same origin for touch
                // coordinates.
                parentLayout.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));  //setting parameterts
                viewParent.addView(parentLayout, index, lp);  //add to parent
            }
        }
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true when a drag starts or the adapter refuses it, so the press is
                // consumed; stays false when a drag is already running.
                boolean result = false;
                if (view != null) {
                    if (parent.getAdapter() != null && parent.getAdapter() instanceof BaseScrollItemListActivity.ScrollItemAdapterInterface) {  //如果代用的Adapter不为空且属于BaseScrollItemListActivity.ScrollItemAdapterInterface的实例
                        LogUtil.debugLog("baseScrollitemlistfg##long click position = %d", position);
                        adapterInterface = (BaseScrollItemListActivity.ScrollItemAdapterInterface) parent.getAdapter();
                        if (!scrollStatus) {  //当前未处于拖动状态
                            // The adapter decides whether the row at this position may be dragged;
                            // on refusal clear() resets both the adapter and this fragment's drag
                            // state.
                            if (adapterInterface.setScrollStatus(true, position)) {  //判断setScrollStatus是否为ture或加载对应条目的显示
                                scrollStatus = true;
                                scrollBitmapItem = null;
                                // Status is passed before the snapshot exists; the frame keeps
                                // passing touches to the list until a non-null bitmap is set.
                                if (parentLayout != null) {
                                    parentLayout.setStatus(scrollStatus);
                                    parentLayout.setResource(scrollBitmapItem);
                                }
                                if (scrollBitmapItem == null) {
                                    //control each group to get bitmap item.
                                    View groupLayout = view.findViewById(R.id.group_layout);  //分组的控件
                                    if (groupLayout != null && groupLayout.getVisibility() == View.VISIBLE) { //判断分组控件是否显示
                                        View lineCenter = view.findViewById(R.id.line_center); //获取线的id
                                        if (lineCenter != null && lineCenter.getVisibility() == View.VISIBLE) {
                                            scrollBitmapItem = getCacheBitmapFromView(view.findViewById(R.id.group_layout));  //获取缓存图片
                                        } else {
                                            scrollBitmapItem = getCacheBitmapFromView(view);
                                        }
                                    } else {
                                        scrollBitmapItem = getCacheBitmapFromView(view);
                                    }
                                    // The pressed row becomes the adapter's hidden position, which
                                    // the frame later reads as the drag origin and advances as
                                    // rows move.
                                    adapterInterface.setInvisiblePosition(position);
                                    if (parentLayout != null) {
                                        parentLayout.setStatus(scrollStatus);
                                        parentLayout.setResource(scrollBitmapItem);
                                    }
                                }
                                result = true;
                            } else {
                                result = true;
                                clear();
                            }
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * 父容器
     */
    class ScrollItenGroupLayout extends FrameLayout {

        private static final String TAG = "ScrollItenGroupLayout";
        /**
         * These fields shadow the fragment's scrollStatus and scrollBitmapItem and are filled only
         * through setStatus and setResource, while adapterInterface below refers to the fragment's
         * field.
         */
        private boolean scrollStatus = false;
        private ImageView scrollImgView;
        private Bitmap scrollBitmapItem;
        private Context ctx;

        public ScrollItenGroupLayout(Context context) {
            this(context, null);
        }

        public ScrollItenGroupLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.ctx = context;
        }

        /**
         * y is the latest finger Y in frame coordinates, lastY the previous sample (0 meaning none
         * yet) and sunY the movement summed since the last row shift.
         */
        private int y = 0;
        private int lastY = 0;
        private int sunY = 0;

        /**
         * 重写触摸事件
         * @param ev
         * @return
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Interception needs both a running drag and a snapshot; otherwise touches go to the
            // list as usual.
            if (scrollStatus && scrollBitmapItem != null) {
                int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture starts with no previous sample, so the first event adds no
                        // offset.
                        lastY = 0;
                        sunY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Ending the touch removes the preview and resets drag state before the
                        // subclass is told to finish sorting.
                        if (scrollBitmapItem != null) {
                            viewComplete();
                            sortComplete();
                        }
                        lastY = 0;
                        sunY = 0;
                        return true;
                    // Every other action is consumed without resetting the drag.
                    default:
                        return true;
                }
                y = (int) ev.getY();
                if (lastY != 0) {
                    int offsetY = y - lastY;
                    sunY += offsetY;
                }
                lastY = y;
                int h = scrollBitmapItem.getHeight();
                if (Math.abs(sunY) >= h && adapterInterface != null) {
                    int fromPoision = adapterInterface.getInvisiblePosition();
                    if (fromPoision != -1) {
                        // Integer division truncates toward zero: with h = 60, sunY = 130 gives 2
                        // rows down and sunY = -70 gives 1 row up; the leftover is dropped when
                        // sunY is reset below.
                        int offsetCount = sunY / h;
                        // If the subclass refuses the move, the drag ends at once without calling
                        // sortComplete.
                        if (offsetData(fromPoision, offsetCount)) {
                            adapterInterface.setInvisiblePosition(fromPoision + offsetCount);
                        } else {
                            viewComplete();
                            lastY = 0;
                            sunY = 0;
                            return true;
                        }
                    } else {
                        // A hidden position of -1 means there is no drag origin, so the preview is
                        // removed and the drag ends.
                        viewComplete();
                        lastY = 0;
                        sunY = 0;
                        return true;
                    }
                    sunY = 0;
                }
                int x = scrollBitmapItem.getWidth();
                // The preview is redrawn at the finger's current Y on every down or move event.
                viewPosition(x, h, y, scrollBitmapItem);
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }

        /**
         * 设置条目位置
         * @param x
         * @param h
         * @param y
         * @param scrollBitmapItem
         */
        public void viewPosition(int x, int h, int y, Bitmap scrollBitmapItem) {
            Log.d(TAG, "viewPosition: y = " + y);
            // The previous preview is discarded and a new ImageView is added on each call.
            if (scrollImgView != null) {
                removeView(scrollImgView);
            }
            // The top margin centers the preview on the finger, e.g. y = 300 and h = 60 give a
            // margin of 270.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(x, h);
            lp.topMargin = y - h / 2;
            scrollImgView = new ImageView(ctx);
            scrollImgView.setLayoutParams(lp);
            scrollImgView.setImageBitmap(scrollBitmapItem);
            addView(scrollImgView);
        }

        /**
         * 条目校准
         */
        public void viewComplete() {
            if (scrollImgView != null) {
                removeView(scrollImgView);
            }
            scrollImgView = null;
            // Recycles the snapshot's pixels, then clear() drops the fragment's reference and
            // resets the adapter; the -1 below again marks no hidden row.
            if (scrollBitmapItem != null && !scrollBitmapItem.isRecycled()) {
                scrollBitmapItem.recycle();
            }
            scrollBitmapItem = null;
            clear();
            if (adapterInterface != null) {
                adapterInterface.setInvisiblePosition(-1);
            }
        }

        public void setResource(Bitmap resource) {
            this.scrollBitmapItem = resource;
        }

        public void setStatus(boolean scrollStatus) {
            this.scrollStatus = scrollStatus;
        }
    }

    /**
     * Tells the adapter the drag is off, with -1 as no row, and resets the fragment's flag and
     * snapshot; the frame's own copies change only through setStatus, setResource or viewComplete.
     */
    public void clear() {  //归还
        if(adapterInterface != null){
            adapterInterface.setScrollStatus(false, -1);
            adapterInterface.setInvisiblePosition(-1);
        }
        scrollStatus = false;
        scrollBitmapItem = null;
    }
    /**
     * 截图
     * @param view
     * @return
     */
    private static Bitmap getCacheBitmapFromView(View view) {
        // Copies the drawing cache with createBitmap so the cache can be turned off afterwards;
        // returns null when no cache was built, leaving the cache enabled in that case.
        final boolean drawingCacheEnabled = true;
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        view.buildDrawingCache(drawingCacheEnabled);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Moves the data offsetCount rows from fromPoision, negative meaning up; returning false ends
     * the drag without sortComplete.
     */
    abstract boolean offsetData(int fromPoision, int offsetCount);

    /**
     * Called after a touch up or cancel ends a drag, once the preview is removed and drag state
     * reset.
     */
    abstract void sortComplete();

    /**
     * Ends a drag from outside the touch flow, without calling sortComplete.
     */
    public void cancel() {
        if (parentLayout != null) {
            parentLayout.viewComplete();
        }
    }
}
