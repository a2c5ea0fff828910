package com.xc.hdscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports where its row stands, so that screens can show arrows for
 * the parts out of sight. onScrollDown: the row has become wider than the view (it can scroll,
 * also at the first layout); onScrollUp: the row fits again (no scrolling). While it can scroll,
 * reaching or leaving either end is reported with the MostLeft/MostRight calls.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface IScrollStateListener {
        void onScrollMostRight();

        void onScrollMostLeft();

        void onScrollFromMostLeft();

        void onScrollFromMostRight();

        void onScrollDown();

        void onScrollUp();
    }

    private IScrollStateListener scrollStateListener;
    /** null until the first layout. */
    private Boolean scrollable;
    private boolean atLeft = true;
    private boolean atRight;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        scrollStateListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        boolean canScroll = maxScrollX() > 0;
        if (scrollable == null || scrollable != canScroll) {
            scrollable = canScroll;
            if (scrollStateListener != null) {
                if (canScroll) {
                    scrollStateListener.onScrollDown();
                } else {
                    scrollStateListener.onScrollUp();
                }
            }
            atLeft = getScrollX() <= 0;
            atRight = canScroll && getScrollX() >= maxScrollX();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollStateListener == null || scrollable == null || !scrollable) {
            return;
        }
        boolean left = l <= 0;
        boolean right = l >= maxScrollX();
        if (left != atLeft) {
            if (left) {
                scrollStateListener.onScrollMostLeft();
            } else {
                scrollStateListener.onScrollFromMostLeft();
            }
        }
        if (right != atRight) {
            if (right) {
                scrollStateListener.onScrollMostRight();
            } else {
                scrollStateListener.onScrollFromMostRight();
            }
        }
        atLeft = left;
        atRight = right;
    }

    private int maxScrollX() {
        View child = getChildAt(0);
        if (child == null) {
            return 0;
        }
        return Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }
}
