/*
 * Measures pinch gestures over a video frame and reports them as a growing or shrinking size. The
 * measured size is taken on each global layout pass. On a two-pointer move, the distance between
 * the pointers is compared with the previous sample, and the average movement per pointer is added
 * to or subtracted from running offsets. Those offsets, clamped at zero, plus the measured size
 * give the computed size passed to DoubleScrollEventListener. requestSwitchPage and the
 * getmComputeLess getters read that size, and clearScroll resets it.
 */
package com.xc.hdscreen.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.xc.hdscreen.utils.LogUtil;

public class VideoLayoutFrameLayout extends FrameLayout {

    private static final String TAG = "VideoLayoutFrameLayout";

    private FrameLayoutScreenView mFrameLayoutScreenView;

    /**
     * Pointer positions from the last accepted sample; each accepted move replaces them, so deltas
     * are measured per step, not from the start of the gesture.
     */
    private int mOnePointerX = 0;

    private int mOnePointerY = 0;

    private int mTwoPointerX = 0;

    private int mTwoPointerY = 0;

    /**
     * Running zoom offsets in pixels; a positive value means the computed size is larger than the
     * measured one.
     */
    private int mVerticalOffsetSum = 0;

    private int mHorizontalOffsetSum = 0;

    private int mWidth = 0;
    
    private int mHeight = 0;

    /**
     * Zero until the first pinch reaches a listener, and zero again after clearScroll.
     */
    private int mComputeWidth = 0;
    
    private int mComputeHeight = 0;

    /**
     * Each tag is a distinct power of two, from 1 to 32768, one bit per screen, so tags can be
     * combined in one int mask.
     */
    public static final int ONE_SCREEN_TAG = 1;

    public static final int TWO_SCREEN_TAG = 2;

    public static final int THR_SCREEN_TAG = 4;

    public static final int FOUR_SCREEN_TAG = 8;

    public static final int FIVE_SCREEN_TAG = 16;

    public static final int SIX_SCREEN_TAG = 32;

    public static final int SEVEN_SCREEN_TAG = 64;

    public static final int EIGHT_SCREEN_TAG = 128;

    public static final int NINE_SCREEN_TAG = 256;

    public static final int TEN_SCREEN_TAG = 512;

    public static final int ELEVEN_SCREEN_TAG = 1024;

    public static final int TWELVE_SCREEN_TAG = 2048;

    public static final int THIRTEEN_SCREEN_TAG = 4096;

    public static final int FOURTEEN_SCREEN_TAG = 8192;

    public static final int FIFTEEN_SCREEN_TAG = 16384;

    public static final int SIXTEEN_SCREEN_TAG = 32768;

    private static final int[] mScreenList = new int[] {
            ONE_SCREEN_TAG,
            TWO_SCREEN_TAG,
            THR_SCREEN_TAG,
            FOUR_SCREEN_TAG,
            FIVE_SCREEN_TAG,
            SIX_SCREEN_TAG,
            SEVEN_SCREEN_TAG,
            EIGHT_SCREEN_TAG,
            NINE_SCREEN_TAG,
            TEN_SCREEN_TAG,
            ELEVEN_SCREEN_TAG,
            TWELVE_SCREEN_TAG,
            THIRTEEN_SCREEN_TAG,
            FOURTEEN_SCREEN_TAG,
            FIFTEEN_SCREEN_TAG,
            SIXTEEN_SCREEN_TAG,
    };

    private static final int mActionDown = 0x01; // touch按下

    private static final int mActionUp = 0x08; // touch离开

    private static final int mActionPointerDown = 0x02; // 多点触控按下

    private static final int mActionPointerUp = 0x04; // 多点触控离开

    /**
     * Holds the bits of the mAction constants seen in the current gesture; cleared at each
     * ACTION_DOWN.
     */
    private int mAction = 0;

    private boolean isCanScrollSmallBig = false;

    private int mScrollX = 0;

    private int mScrollY = 0;

    private int mScreenPosition = 0;

    public void setFrameLayoutScreenView(FrameLayoutScreenView mFrameLayoutScreenView) {
        this.mFrameLayoutScreenView = mFrameLayoutScreenView;
    }

    public void setScreenPosition(int screenPosition) {
        this.mScreenPosition = screenPosition;
    }

    public VideoLayoutFrameLayout(Context context) {
        this(context, null);
    }

    public VideoLayoutFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLayoutFrameLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs on every layout pass, so the sizes follow resizes; before the first pass they stay
        // 0.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mWidth = getMeasuredWidth();
                mHeight = getMeasuredHeight();

            }
        });
    }

    /**
     * 双指缩放监听器
     */
    public interface DoubleScrollEventListener {
        /**
         * 在画面发生变化时执行的
         *
         * @param x 缩放事件X中心点
         * @param y 缩放事件Y中心点
         * @param offsetX X变量的偏移量
         * @param offsetY Y变量的偏移量
         */
        public void doubleScroll(float x, float y, int offsetX, int offsetY,int scrollWidth,int scrollHeight);

    }

    private DoubleScrollEventListener listener;

    public void setDoubleScrollEventListener(DoubleScrollEventListener listener) {
        this.listener = listener;

    }

    public int getmComputeLessWidth() {
        // Extra width of the zoomed size over the layout. Before any pinch, or after clearScroll,
        // this equals minus the measured width, since mComputeWidth is 0.
        return mComputeWidth - mWidth;
    }

    public int getmComputeLessHeight() {
        return mComputeHeight - mHeight;
    }

    /**
     * 启用双指缩放
     *
     * @param scroll
     */
    public void setScrollSmallBig(boolean scroll) {
        this.isCanScrollSmallBig = scroll;
    }

    /**
     * 通知『分割画面表示ビュー』请求切换分割画面的界面
     */
    public boolean requestSwitchPage() {
        // True only when the computed size fits within the layout on both axes, e.g. after
        // clearScroll or after a pinch that shrinks back to zero offset.
        if (mComputeWidth > mWidth || mComputeHeight > mHeight) {
            return false;
        }
        return true;
    }

    /**
     * 清除缩放所需的参数
     */
    public void clearScroll() {
        // Resets only the zoom state; the action bits and pointer positions are set again by the
        // next ACTION_DOWN.
        mComputeWidth = 0;
        mComputeHeight = 0;
        mHorizontalOffsetSum = 0;
        mVerticalOffsetSum = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        LogUtil.debugLog(
                TAG + "##dispatchTouchEvent action = %d,",
                event.getActionMasked());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with only the down bit, dropping pointer bits left over
                // from the previous one.
                mAction = 0;
                mAction |= mActionDown;
                mOnePointerX = (int) event.getX();
                mOnePointerY = (int) event.getY();
                mScrollX = (int) event.getX();
                mScrollY = (int) event.getY();
                LogUtil.debugLog(TAG + "##dispatchTouchEvent down mOnePointerX = %d,mOnePointerY = %d",
                        mOnePointerX, mOnePointerY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second pointer's first down is recorded; a third finger makes the count
                // 3 and is ignored here.
                if (event.getPointerCount() == 2) {
                    mAction |= mActionPointerDown;
                    mTwoPointerX = (int) event.getX(1);
                    mTwoPointerY = (int) event.getY(1);
                    LogUtil.debugLog(TAG + "##dispatchTouchEvent pointer_down mTwoPointerX = %d,mTwoPointerY = %d",
                            mTwoPointerX, mTwoPointerY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mAction |= mActionPointerUp;
                break;
            case MotionEvent.ACTION_UP:
                mAction |= mActionUp;
                break;
            case MotionEvent.ACTION_MOVE:
                // With scaling off, moves return false without reaching children or the base
                // FrameLayout.
                if (!isCanScrollSmallBig) {
                    return false;
                }
                if (event.getPointerCount() == 2) {
                    int mOneLastPointerX = (int) event.getX(0);
                    int mOneLastPointerY = (int) event.getY(0);

                    int mTwoLastPointerX = (int) event.getX(1);
                    int mTwoLastPointerY = (int) event.getY(1);

                    float moveCenterX = (mOneLastPointerX + mTwoLastPointerX) / 2F;
                    float moveCenterY = (mOneLastPointerY + mTwoLastPointerY) / 2F;

                    Context context = this.getContext();
                    int minMove = ViewConfiguration.get(context).getScaledTouchSlop();
                    LogUtil.debugLog(TAG + "##dispatchTouchEvent mOnePointerX = %d,mOnePointerY = %d,mTwoPointerX = %d,mTwoPointerY = %d",
                            mOnePointerX, mOnePointerY, mTwoPointerX, mTwoPointerY);
                    LogUtil.debugLog(TAG + "##dispatchTouchEvent mOneLastPointerX = %d,mOneLastPointerY = %d,mTwoLastPointerX = %d,mTwoLastPointerY = %d",
                            mOneLastPointerX, mOneLastPointerY, mTwoLastPointerX, mTwoLastPointerY);
                    // A sample is skipped and returns false when both pointers moved less than the
                    // touch slop along X, or both moved less along Y, so a pinch is taken only
                    // once it passes the slop on both axes. Skipped samples leave the stored
                    // positions unchanged, so small moves build up until they pass.
                    if (((Math.abs(mOnePointerX - mOneLastPointerX) < minMove)
                            && (Math.abs(mTwoPointerX - mTwoLastPointerX) < minMove))
                            || ((Math.abs(mOnePointerY - mOneLastPointerY) < minMove)
                                    && (Math.abs(mTwoPointerY - mTwoLastPointerY) < minMove))) {
                        return false;
                    } else {
                        double length = computeLength(mOnePointerX, mOnePointerY, mTwoPointerX, mTwoPointerY);
                        double lengthLast = computeLength(mOneLastPointerX, mOneLastPointerY, mTwoLastPointerX,
                                mTwoLastPointerY);
                        LogUtil.debugLog(TAG + "##dispatchTouchEvent length = %f,lengthLast = %f",length,lengthLast);
                        // Example with a slop of 8: old pointers (100,100) and (200,200), new ones
                        // (80,80) and (220,220), give distances of about 141.4 and 198.0. The
                        // second branch then adds (20+20)/2 = 20 to each offset, and with a
                        // 1080-pixel width the listener gets offset -20 and width 1100.
                        if (length > lengthLast) {
                            mHorizontalOffsetSum -= (Math.abs(mOnePointerX - mOneLastPointerX) + Math
                                    .abs(mTwoPointerX - mTwoLastPointerX)) / 2;
                            mVerticalOffsetSum -= (Math.abs(mOnePointerY - mOneLastPointerY) + Math
                                    .abs(mTwoPointerY - mTwoLastPointerY)) / 2;
                            LogUtil.debugLog(TAG + "##dispatchTouchEvent 缩小");
                        } else if (length < lengthLast) {
                            LogUtil.debugLog(TAG + "##dispatchTouchEvent 放大");
                            mHorizontalOffsetSum += (Math.abs(mOnePointerX - mOneLastPointerX) + Math
                                    .abs(mTwoPointerX - mTwoLastPointerX)) / 2;
                            mVerticalOffsetSum += (Math.abs(mOnePointerY - mOneLastPointerY) + Math
                                    .abs(mTwoPointerY - mTwoLastPointerY)) / 2;
                        }

                        LogUtil.debugLog(TAG + "##dispatchTouchEvent mWidth = %d,mHoffset = %d; mHeight = %d,mVoffset = %d"
                                ,mWidth ,mHorizontalOffsetSum ,mHeight ,mVerticalOffsetSum);
                        // Clamping and the computed size are updated only while a listener is set;
                        // without one, the sums can go below zero.
                        if (listener != null) {
                            if (mHorizontalOffsetSum < 0) {
                                mHorizontalOffsetSum = 0;
                            }
                            if (mVerticalOffsetSum < 0) {
                                mVerticalOffsetSum = 0;
                            }
                            mComputeWidth = Math.abs(mWidth + mHorizontalOffsetSum);
                            mComputeHeight = Math.abs(mHeight + mVerticalOffsetSum);
                                    // Offsets are passed negated, so zooming in gives negative
                                    // offsets together with the larger width and height.
                                    listener.doubleScroll(moveCenterX, moveCenterY, -mHorizontalOffsetSum, -mVerticalOffsetSum,mComputeWidth,mComputeHeight);
                        }
                        // Stored only for accepted samples, so the next comparison is made against
                        // this one.
                        mOnePointerX = mOneLastPointerX;
                        mOnePointerY = mOneLastPointerY;
                        mTwoPointerX = mTwoLastPointerX;
                        mTwoPointerY = mTwoLastPointerY;
                    }
                }
                break;
            default:
                break;
        }
        // Once a second pointer has gone down in this gesture, every later event that gets this
        // far is consumed here and not dispatched to children; the final ACTION_UP returns false.
        if ((mAction & mActionPointerDown) != 0) {
            return (mAction & mActionUp) == 0;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Straight-line distance between the two points; the parameters shadow the fields of the same
     * names.
     */
    private double computeLength(int mOnePointerX, int mOnePointerY, int mTwoPointerX, int mTwoPointerY) {
        double length = Math.abs(mOnePointerX - mTwoPointerX)
                * Math.abs(mOnePointerX - mTwoPointerX)
                + Math.abs(mOnePointerY - mTwoPointerY)
                * Math.abs(mOnePointerY - mTwoPointerY);
        return Math.sqrt(length);
    }

}
