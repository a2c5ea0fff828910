/*
 * Moves the whole row by its own scroll offset: scrollX 0 shows only the content and menuWidth
 * shows the whole menu, because onLayout sets the children side by side. onMeasure works out
 * menuWidth from the visible menu children, and the touch methods use it both as the limit of the
 * drag and as the threshold for opening on release. onInterceptTouchEvent and onTouchEvent share
 * downX, downY, lastX and swiping. startSwipeIfNeeded turns a mostly sideways move beyond the
 * touch slop into a swipe. On release the Scroller animates to open or closed, and computeScroll
 * applies it frame by frame.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * List row that opens a menu (for example a delete button) by a swipe to the left. The first
 * child is the row's content and fills the width; the other children are the menu, laid out to
 * the right of it. Released past half the menu's width it opens, else it closes; a tap on the
 * content of an open row closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final Scroller scroller;
    /**
     * Distance in pixels a finger must travel before a move can count as a swipe.
     */
    private final int touchSlop;
    private boolean swipeEnable = true;
    /**
     * Sum of the measured widths of the visible menu children; while it is 0 no swipe can start.
     */
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean swiping;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Off, the row cannot be swiped and an open menu closes.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Closes at once, without animation; the running animation is aborted first so it cannot
        // scroll the row open again.
        if (!swipeEnable && getScrollX() != 0) {
            scroller.abortAnimation();
            scrollTo(0, 0);
        }
    }

    public void smoothClose() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        // Aborting first makes the new 200 ms animation start from the current offset; invalidate
        // leads to computeScroll.
        scroller.abortAnimation();
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames while the animation runs; scrollX ends at the target.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // Takes the parent's width unless it is unspecified, in which case it uses the content's
        // width plus padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        // The content is measured again to exactly the inner size so it fills the row; the menus
        // then get the same inner height.
        content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        menuWidth = 0;
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            // A fixed width in a menu's layout params is kept; otherwise the menu takes its
            // natural width.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    menu.getLayoutParams().width), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Children go left to right with no gaps, so the menus begin at the content's right edge,
        // out of view until scrolled; GONE children take no room.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts afresh. Example: width 400 and scroll 120 show the content
                // for x below 280. A down there is intercepted, and since no swipe follows, the up
                // closes the row. Downs on the menu reach its buttons.
                downX = lastX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // A touch on the content of an open row only closes it.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                // Once a move becomes a swipe, the gesture is taken from the child that held it.
                return startSwipeIfNeeded(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the rest of the gesture coming to this view.
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swiping || startSwipeIfNeeded(ev)) {
                    // A finger moving left raises scrollX, clamped to 0 through menuWidth: scroll
                    // 50 and a 30 px move left give 80.
                    int x = (int) (getScrollX() - (ev.getX() - lastX));
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With menuWidth 200 the row opens when released beyond 100; a release that never
                // became a swipe always closes.
                if (swiping && getScrollX() > menuWidth / 2) {
                    smoothScrollTo(menuWidth);
                } else {
                    smoothClose();
                }
                swiping = false;
                return true;
        }
        return true;
    }

    private boolean startSwipeIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Example with slop 16: dx -20 and dy 8 start a swipe, while dx -20 and dy 25 do not,
        // since the move is more vertical.
        if (!swiping && menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            // Starting from the current x keeps the slop distance from jerking the row.
            lastX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                // Stops a list parent from taking the gesture as a vertical scroll.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }
}
