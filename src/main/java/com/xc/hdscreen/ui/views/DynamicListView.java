/*
 * Turns touch gestures at the list's top or end into pulls. While pulling, it grows a zero-height
 * header or footer row to half the finger's travel and switches that row's text and state between
 * PULLING and RELEASE_TO_START. On release, the state picks startRefresh or startMore, which fix
 * the row at triggerHeight and call the listener, or else doneRefresh or doneMore, which shrink
 * the row back. An internal scroll listener starts load-more when scrolling stops at the end, and
 * forwards every event to the listener the caller set.
 */
package com.xc.hdscreen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

/**
 * ListView with pull-down refresh and load-more. Pulling the top of the list down far enough and
 * releasing calls the refresh listener with isRefresh true; pulling its end up calls the more
 * listener with false, and so does reaching the end by scrolling while setDoMoreWhenBottom is on
 * (the default). A listener that returns true has finished, and the list closes its header or
 * footer at once; one that returns false calls doneRefresh() or doneMore() when it is done.
 * The refresh header is the list's first row, so adapter rows start at position 1.
 */
public class DynamicListView extends ListView {

    public interface DynamicListViewListener {
        boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
    }

    /**
     * Each of header and footer has its own state: IDLE at height 0, PULLING below triggerHeight,
     * RELEASE_TO_START at or past it, and WORKING while the listener's work runs.
     */
    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int RELEASE_TO_START = 2;
    private static final int WORKING = 3;

    private TextView header;
    private TextView footer;
    private int headerState = IDLE;
    private int footerState = IDLE;
    private DynamicListViewListener onRefreshListener;
    private DynamicListViewListener onMoreListener;
    private OnScrollListener userScrollListener;
    private boolean doMoreWhenBottom = true;
    /** Pull distance (half the finger's way) that starts the work, and the height while working. */
    private int triggerHeight;
    /**
     * Set once a move passes the touch slop in a direction that can be pulled; at most one is true
     * per gesture.
     */
    private boolean pullingDown, pullingUp;
    private int touchSlop;
    /**
     * downY is where the finger went down; pullStartY is where the pull began after the slop;
     * lastY is the previous move, used to read the direction.
     */
    private float downY;
    private float pullStartY;
    private float lastY;

    public DynamicListView(Context context) {
        super(context);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 56 dp in pixels; for example, density 2 gives 112 px, so the finger must travel 224 px
        // past pullStartY.
        triggerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = makeEdgeView(context);
        footer = makeEdgeView(context);
        // false makes the edge rows unselectable; they start at height 0 from makeEdgeView.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        // Goes to super so this listener stays attached; the overridden setOnScrollListener only
        // stores the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when the footer row is the last visible one and the header row
                // is scrolled away. A list whose rows all fit therefore does not load on its own;
                // getCount includes both edge rows.
                if (scrollState == SCROLL_STATE_IDLE && doMoreWhenBottom && onMoreListener != null
                        && footerState == IDLE && headerState != WORKING
                        && getLastVisiblePosition() == getCount() - 1 && getFirstVisiblePosition() > 0) {
                    startMore();
                }
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    private TextView makeEdgeView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Height 0 hides the row without removing it, so adapter positions stay shifted by one.
        view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    public void setOnRefreshListener(DynamicListViewListener listener) {
        onRefreshListener = listener;
    }

    public void setOnMoreListener(DynamicListViewListener listener) {
        onMoreListener = listener;
    }

    /**
     * On (the default), reaching the end of the list by scrolling loads more; off, only pulling
     * the end up does.
     */
    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored, not passed up, because replacing the internal listener would stop load-more at
        // the bottom.
        userScrollListener = l;
    }

    /**
     * For listeners that returned false; it changes layout params, so it must run on the UI
     * thread.
     */
    public void doneRefresh() {
        headerState = IDLE;
        setEdgeHeight(header, 0);
    }

    public void doneMore() {
        footerState = IDLE;
        setEdgeHeight(footer, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                pullingDown = false;
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until a pull starts, every move past the slop checks the direction against the
                // previous move, so a scroll that reaches the top can turn into a pull within the
                // same gesture.
                if (!pullingDown && !pullingUp && Math.abs(y - downY) > touchSlop) {
                    if (y > lastY && canPullDown()) {
                        pullingDown = true;
                    } else if (y < lastY && canPullUp()) {
                        pullingUp = true;
                    }
                    if (pullingDown || pullingUp) {
                        pullStartY = y;
                        // The list itself stops following this gesture (no scroll, no click).
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                lastY = y;
                if (pullingDown) {
                    // Half the finger's travel since pullStartY, never negative; for example, 150
                    // px down gives 75 px, which is still PULLING when triggerHeight is 112.
                    int h = (int) Math.max(0, (y - pullStartY) / 2);
                    headerState = h >= triggerHeight ? RELEASE_TO_START : PULLING;
                    header.setText(h >= triggerHeight ? R.string.views_release_to_refresh : R.string.views_pull_to_refresh);
                    setEdgeHeight(header, h);
                    // Consumed so the list does not scroll along with the pull.
                    return true;
                }
                if (pullingUp) {
                    int h = (int) Math.max(0, (pullStartY - y) / 2);
                    footerState = h >= triggerHeight ? RELEASE_TO_START : PULLING;
                    footer.setText(h >= triggerHeight ? R.string.views_release_to_more : R.string.views_pull_to_more);
                    setEdgeHeight(footer, h);
                    // Keeps the list at its last row so the growing footer stays in view.
                    setSelection(getCount() - 1);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel ends a pull the same way lifting the finger does, so a pull past the
            // trigger still starts the work.
            case MotionEvent.ACTION_CANCEL:
                if (pullingDown) {
                    pullingDown = false;
                    if (headerState == RELEASE_TO_START) {
                        startRefresh();
                    } else {
                        doneRefresh();
                    }
                    return true;
                }
                if (pullingUp) {
                    pullingUp = false;
                    if (footerState == RELEASE_TO_START) {
                        startMore();
                    } else {
                        doneMore();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPullDown() {
        // No new pull while either side is WORKING; the scroll trigger also checks the header, so
        // refresh and load-more do not run together.
        if (onRefreshListener == null || headerState == WORKING || footerState == WORKING) {
            return false;
        }
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        // The top counts as reached only when the header row, child 0 here, is not scrolled above
        // the top padding.
        return first == null || first.getTop() >= getPaddingTop();
    }

    private boolean canPullUp() {
        if (onMoreListener == null || headerState == WORKING || footerState == WORKING) {
            return false;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        // The end counts as reached only when the footer row's bottom is within the bottom
        // padding.
        return last == null || last.getBottom() <= getHeight() - getPaddingBottom();
    }

    private void startRefresh() {
        headerState = WORKING;
        header.setText(R.string.views_refreshing);
        setEdgeHeight(header, triggerHeight);
        // A true return means the work has already finished, so the header closes at once.
        if (onRefreshListener.onRefreshOrMore(this, true)) {
            doneRefresh();
        }
    }

    private void startMore() {
        footerState = WORKING;
        footer.setText(R.string.views_loading_more);
        setEdgeHeight(footer, triggerHeight);
        if (onMoreListener.onRefreshOrMore(this, false)) {
            doneMore();
        }
    }

    private void setEdgeHeight(View view, int height) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // Every move event calls this, so the row is re-laid out only when its height actually
        // changes.
        if (lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }
}
