/*
 * Drives one LinearLayout cell of a video grid. It looks up the video area, add button, loading
 * bar, title, record icon, quality label and ptz layout, and forwards user input to a
 * ScreenClickListener. play() moves a GLPlayView into the video area and reset() returns the cell
 * to its empty state. Clicks on the video area report a selection, and two clicks close together
 * also report a double click. Two-finger scrolls are mapped to the channel shown here and passed
 * to DevicePlayer.changedScreenXY. Presses on the six ptz buttons call scale(action, up).
 */
package com.xc.hdscreen.ui.player;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.view.GLPlayView;

import java.util.Map;

public class PlayerScreen implements VideoLayoutFrameLayout.DoubleScrollEventListener, View.OnTouchListener {

    /**
     * Values for type. This class only stores and returns type; it does not act on it.
     */
    public static final int ONE_SCREEN_SIZE = 0;
    public static final int TWO_SCREEN_SIZE = 1;
    public static final int THR_SCREEN_SIZE = 2;
    public static final int FOUR_SCREEN_SIZE = 3;

    /**
     * 类型
     */
    private int type = ONE_SCREEN_SIZE;
    private static final String TAG = "Screen";
   /**
     * 双击时间
     */
    private long doubleClickTime = 0;
    private int mPhoneScreenWidth;
    private LinearLayout screen;
    private ImageView ensmall;
    private ImageView turnUp;
    private ImageView enlage;
    private ImageView turnLeft;
    private ImageView turnDown;
    private ImageView turnRight;
    private View ptzLayout;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The ptz layout holds the six buttons that onTouch handles.
     */
    public void showPtz(boolean show) {
        ptzLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean ptzIsShowing() {
        return ptzLayout.getVisibility() == View.VISIBLE;
    }

    public void showBDHD(boolean show) {
        videoQuality.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setAddActionImgResource(int resId) {
        addActionImg.setImageResource(resId);
    }

    /**
     * scale gets a button code from onTouch (0 enlarge, 1 norrow, 2 turnTop, 3 trunDowm, 4
     * trunLeft, 5 trunRight), with up 0 on press and 1 on release.
     */
    public interface ScreenClickListener {
        void scale(int action, int up);
        void addImgClickListener(PlayerScreen screen);

        void screenDoubleClickListener(PlayerScreen screen);

        void chooseScreenListener(PlayerScreen screen);

        void directChangeStream(int type);
    }

    /**
     * Separate from ID below: getId/setId and getID/setID read and write different fields.
     */
    private int id;

    private ScreenClickListener listener;

    private DevicePlayer devicePlayer;

    private int ID;

    /**
     * A null view returns at once and leaves devicePlayer and every view unset. Otherwise the view
     * must be a LinearLayout holding all the ids that init looks up.
     */
    public PlayerScreen(View view, DevicePlayer devicePlayer) {
        if (view == null) {
            return;
        }
        init(view);
        this.devicePlayer = devicePlayer;

    }


    private void init(View view) {
        if (view == null) {
            return;
        }
        // Stores the default display's width in pixels in mPhoneScreenWidth.
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        mPhoneScreenWidth = dm.widthPixels;
        // This cast requires the root view to be a LinearLayout.
        screen = (LinearLayout) view;

        ptzLayout = view.findViewById(R.id.ptz_layout);

        // Each ptz button sends its touches to onTouch, which tells them apart by view id.
        enlage = ptzLayout.findViewById(R.id.enlarge);
        enlage.setOnTouchListener(this);
        turnUp = ptzLayout.findViewById(R.id.turnTop);
        turnUp.setOnTouchListener(this);
        ensmall = ptzLayout.findViewById(R.id.norrow);
        ensmall.setOnTouchListener(this);
        turnLeft = ptzLayout.findViewById(R.id.trunLeft);
        turnLeft.setOnTouchListener(this);
        turnDown = ptzLayout.findViewById(R.id.trunDowm);
        turnDown.setOnTouchListener(this);
        turnRight = ptzLayout.findViewById(R.id.trunRight);
        turnRight.setOnTouchListener(this);

        videoLayout = view.findViewById(R.id.video_layout1);
        // Of the two video containers in the layout, video_layout is hidden and video_layout1 is
        // used.
        view.findViewById(R.id.video_layout).setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);

        addActionImg = (ImageView) view.findViewById(R.id.add_video_img);
        loadingBar = (ProgressBar) view.findViewById(R.id.videoprogress);
        videoTitle = (TextView) view.findViewById(R.id.video_item_title);
        recordStatusImg = (ImageView) view.findViewById(R.id.play_status_img);
        videoQuality = (TextView) view.findViewById(R.id.video_quality);
        // Keeps width and height equal to the video area's latest measured size. It runs on every
        // layout pass, so both are 0 until the first pass.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                width = videoLayout.getMeasuredWidth();
                height = videoLayout.getMeasuredHeight();
            }
        });
        addActionImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.debugLog(TAG + "addimg click");
                if (listener != null) {
                    listener.addImgClickListener(PlayerScreen.this);
                }
            }
        });
        videoLayout.setDoubleScrollEventListener(this);
        // Every click first reports a selection. If it comes less than 250 ms after the previous
        // click, it is also reported as a double click. For example, clicks at 1000 and 1200 ms
        // make the second one a double click; doubleClickTime then becomes 1200, so a third click
        // at 1400 is another double click.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debugLog(TAG + "video click");
                if (listener != null) {
                    listener.chooseScreenListener(PlayerScreen.this);
                }
                long clickTime = System.currentTimeMillis();
                if ((clickTime - doubleClickTime) < 250 && listener != null) {
                    listener.screenDoubleClickListener(PlayerScreen.this);
                }
                doubleClickTime = clickTime;
            }
        });
    }

    /**
     * Types 0, 1 and 2 each set the label to empty text; any other value leaves the label as it
     * is.
     */
    public void setStreamText(int type) {
        switch (type) {
            case 0:
                videoQuality.setText("");
                break;
            case 1:
                videoQuality.setText("");
                break;
            case 2:
                videoQuality.setText("");
                break;
        }
    }

    /**
     * A null argument is ignored, so this cannot remove a listener already set.
     */
    public void setScreenClickListener(ScreenClickListener listener) {
        LogUtil.debugLog(TAG + "set" + "click");
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Replaces the add-button and video-area click handlers installed by init. The new video-area
     * handler uses a 350 ms double-click window instead of 250 ms, and it reports the selection
     * before testing for a double click.
     */
    public void setClick() {
        addActionImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.debugLog(TAG + "addimg click");
                if (listener != null) {
                    listener.addImgClickListener(PlayerScreen.this);
                }

            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.debugLog(TAG + "video click");
                if (listener != null) {
                    listener.chooseScreenListener(PlayerScreen.this);
                }
                long clickTime = System.currentTimeMillis();
                if ((clickTime - doubleClickTime) < 350) {
                    if (listener != null) {
                        listener.screenDoubleClickListener(PlayerScreen.this);
                    }
                }
                doubleClickTime = clickTime;

            }

        });
    }


    /**
     * Holds the GLPlayView being shown and reports two-finger scrolls to doubleScroll.
     */
    private VideoLayoutFrameLayout videoLayout;

    /**
     * 层:添加按钮
     */
    private ImageView addActionImg;
    /**
     * 层:正在加载中
     */
    private ProgressBar loadingBar;
    /***
     * 播放组件的标题
     */
    private TextView videoTitle;
    /***
     * 播放组件的录制状态
     */
    private ImageView recordStatusImg;
    /***
     * 播放标清还是高清
     */
    private TextView videoQuality;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public LinearLayout getScreen() {
        return screen;
    }

    public VideoLayoutFrameLayout getVideoLayout() {
        return videoLayout;
    }

    public ImageView getAddActionImg() {
        return addActionImg;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    public TextView getVideoTitle() {
        return videoTitle;
    }

    public ImageView getRecordStatusImg() {
        return recordStatusImg;
    }

    /*
     * 控件的宽度
     */
    private int width;

    /***
     * 控件的高度
     */
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 播放的view
     */
    private GLPlayView glView;


    public GLPlayView getGlView() {
        return glView;
    }

    /**
     * 重置播放控件
     */
    public void reset() {
        // Clearing glView below makes doubleScroll return early until play() runs again.
        if (videoLayout.getChildCount() > 0) {
            videoLayout.removeAllViews();
        }
        addActionImg.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        videoTitle.setText(R.string.setPlayInfo);
        recordStatusImg.setImageResource(R.drawable.icon_video_nor_3x);
        glView = null;
        showPtz(false);
        // Stream type 2 leaves the quality label with empty text.
        setStreamText(2);
    }

    public void showChooseShape(boolean show) {
        if (show) {
            screen.setBackgroundResource(R.drawable.video_item_shape_two);
        } else {
            screen.setBackgroundResource(R.drawable.video_item_shape_one);
        }
    }

    /**
     * 往videoLayout中添加播放的控件
     *
     * @param glPlayView
     */
    public void play(GLPlayView glPlayView) {
        // A null view leaves the cell unchanged, add button included.
        if(glPlayView == null)
            return;
        addActionImg.setVisibility(View.GONE);
        if (videoLayout.getChildCount() > 0) {
            videoLayout.removeAllViews();
        }
        System.out.println("#######create ...........................");
        // A view can have only one parent, so it is detached first. removeAllViews on the old
        // parent detaches every child of that parent, not only this view.
        ViewGroup vg = (ViewGroup) glPlayView.getParent();
        if (vg != null)
            vg.removeAllViews();
        videoLayout.addView(glPlayView);
        glView = glPlayView;
    }

    public void closePlay() {
        // Same as reset().
        reset();
    }

    public void setTitle(String text) {
        videoTitle.setText(text);
    }

    public String getTitleString() {
        return videoTitle.getText().toString().trim();
    }

    /**
     * 播放器正在加载,隐藏添加按钮
     *
     * @param show
     */
    public void showLoadingBar(boolean show) {
        // Showing the bar hides the add button; hiding the bar does not show the add button again.
        if (show) {
            loadingBar.setVisibility(View.VISIBLE);
            addActionImg.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void showRecordingImg(boolean show) {
        if (show) {
            recordStatusImg.setImageResource(R.drawable.icon_video_play_3x);
        } else {
            recordStatusImg.setImageResource(R.drawable.icon_video_nor_3x);
        }
    }

    @Override
    public void doubleScroll(float dx, float dy, int x, int y, int previousX, int previousY) {
        // With no view in this cell there is no channel to move.
        if (glView == null) {
            return;
        }
        // Finds the channel whose GLPlayView is this cell's view (compared by identity), then
        // scales dx and dy by x and y over that channel's configured width and height. For
        // example, dx 10 with width 1920 and x 960 gives 10 / 1920 * 960 = 5. The cast truncates,
        // and only the first matching channel is used.
        Map<Integer, GLPlayView> views = devicePlayer.getViews();
        if (views != null) {
            for (Map.Entry<Integer, GLPlayView> entry : views.entrySet()) {
                if (entry.getValue() == glView) {
                    //获取通道
                    int channel = entry.getKey();
                    devicePlayer.changedScreenXY(channel, (int) (dx / devicePlayer.getConfig(channel).getWidth() * x), (int) (dy / devicePlayer.getConfig(channel).getHeight() * y), previousX, previousY);
                    break;
                }
            }
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down and up on each button send scale(code, 0) and scale(code, 1) and swap the button to
        // its pressed or normal drawable. The drawable changes only when a listener is set.
        switch (v.getId()) {
            case R.id.enlarge:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.scale(0,0);
                        enlage.setBackgroundResource(R.drawable.ptz_a11);
                    }
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.scale(0,1);
                        enlage.setBackgroundResource(R.drawable.ptz_a1);
                    }
                }
                    break;
            case R.id.norrow:

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.scale(1,0);
                        ensmall.setBackgroundResource(R.drawable.ptz_a22);
                    }
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.scale(1,1);
                        ensmall.setBackgroundResource(R.drawable.ptz_a2);
                    }
                }
                break;
            case R.id.turnTop:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.scale(2,0);
                        turnUp.setBackgroundResource(R.drawable.ptz_top1);
                    }
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.scale(2,1);
                        turnUp.setBackgroundResource(R.drawable.ptz_top);
                    }
                }
                break;
            case R.id.trunDowm:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.scale(3,0);
                        turnDown.setBackgroundResource(R.drawable.ptz_down1);
                    }
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.scale(3,1);
                        turnDown.setBackgroundResource(R.drawable.ptz_down);
                    }
                }
                break;
            case R.id.trunLeft:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.scale(4,0);
                        turnLeft.setBackgroundResource(R.drawable.ptz_left1);
                    }
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.scale(4,1);
                        turnLeft.setBackgroundResource(R.drawable.ptz_left);
                    }
                }
                break;
            case R.id.trunRight:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.scale(5,0);
                            turnRight.setBackgroundResource(R.drawable.ptz_right1);
                        }
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.scale(5,1);
                        turnRight.setBackgroundResource(R.drawable.ptz_right);
                    }
                }
                break;
        }

        // Returning true consumes every touch on these buttons; events other than down and up,
        // such as move, do nothing.
        return true;
    }


}
