/*
 * A LinearLayout the user can drag with one finger inside its parent. The down event records the
 * touch point, and each move event computes the offset from that point and posts a margin update
 * to the parent. That update is skipped when the new bounds would leave the parent's measured
 * area. Other events, and moves when there is no parent, fall through to normal dispatch.
 */
package com.xc.hdscreen.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.xc.hdscreen.utils.LogUtil;

public class PTZLinearLayout extends LinearLayout {
    /**
     * Touch point from the last ACTION_DOWN, in this view's coordinates; move events do not update
     * it, so each delta is measured from the down point.
     */
    private float lastX = 0;
    private float lastY = 0;

    public PTZLinearLayout(Context context) {
        super(context);
    }

    public PTZLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtil.debugLog("playerscreen##dispatchTouchEvent ptz");
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.debugLog("playerscreen##dispatchTouchEvent down");
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.debugLog("playerscreen##dispatchTouchEvent move");
                // Example: down at (50, 40) and a move at (62, 31) give deltaX 12 and deltaY -9,
                // shifting all four edges by that much.
                int deltaX = (int) (x - lastX);
                int deltaY = (int) (y - lastY);
                // 拖动控件
                int left = getLeft() + deltaX;
                int top = getTop() + deltaY;
                int right = getRight() + deltaX;
                int bottom = getBottom() + deltaY;
                final View parent = (View) getParent();
                if (parent != null) {
                    // Posted to run after the current event, so the parent's measured size is read
                    // at that later time.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            // 设置不能出界
                            if (left < 0 || top < 0
                                    || right > parent.getMeasuredWidth()
                                    || bottom > parent.getMeasuredHeight()) {
                                return;
                            }
                            LogUtil.debugLog("playerscreen##dispatchTouchEvent move come on");
                            // The parent must supply MarginLayoutParams or this cast throws
                            // ClassCastException.
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                            // The right and bottom margins are the gaps from the new edges to the
                            // parent's measured edges, so the view keeps its own width and height.
                            params.setMargins(left, top, parent.getMeasuredWidth() - right,
                                    parent.getMeasuredHeight() - bottom);
                            setLayoutParams(params);
                        }
                    });
                    // Consuming the move means children do not receive it while the layout is
                    // being dragged.
                    return true;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
