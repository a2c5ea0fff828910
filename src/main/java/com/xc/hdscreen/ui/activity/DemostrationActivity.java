/*
 * Plays a demo device's video stream and lets the user switch VR view modes and stream quality.
 * After the first layout pass a worker thread posts the device name, the current GMT+8 hour and a
 * stream type to an HTTP service. The reply travels through MyHandler on the main looper: the JSON
 * is parsed into a URL, a native player is started on a GLFrameSurface (VR) or a GLPlayView, and
 * later player messages attach the view and mark playback live. The isconnecting and isPlayer
 * flags gate every start and stop: getVideoPath raises isconnecting, the handler turns it into
 * isPlayer, and closeDemo clears both and restores the idle UI. View-mode buttons change the
 * renderer's displayMode and eyeMode and move the highlight through setClickMode, while most other
 * controls only show a toast.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.FrameSize;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class DemostrationActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Full display size in pixels, filled by getScreenPlexis before the layout is set.
     */
    private int ScWidth = 0;
    private int ScHeight = 0;
    private TitleView vrTitle;
    /**
     * Which button row owns the current mode: 2 for the top thang row, 1 for the side shang row.
     * The status1 and status2 handlers read it to decide whether switching rows must also switch
     * the render mode.
     */
    private int nitialState = 1;
    private String deviceName = "";
    private ImageView playDevice;
    private ProgressBar vrprogress;
    private FrameLayout surfaceParent;
    private ImageView playStatusImg;
    private TextView vrdeviceName;
    private boolean isVR = false;
    /**
     * Measured size of surfaceParent, captured once on the first global layout. Passed to the
     * renderer and GLPlayView as the view size and cached by cutDevicePage.
     */
    private int Width = 0;
    private int Height = 0;
    /**
     * Message code whose obj is the stream URL taken from a successful response; the handler
     * passes it to createVideoPlay.
     */
    private static final int STARTVIDEO = 12714;
    /**
     * True from the start of getVideoPath until the handler gets message 7826 or 7650. If it has
     * been cleared by a close when STARTVIDEO or 7826 arrives, the handler tears down instead of
     * starting.
     */
    private boolean isconnecting = false;
    private GLPlayView video;
    /**
     * Window display size from WindowManager; bottom buttons are sized as a fifth or a quarter of
     * width.
     */
    private int width ;
    private int height ;
    /**
     * Requested quality, "sub" by default. getVideoPath forces "main" in VR mode, closeDemo resets
     * it to "sub", and the resolution popup sets it before reconnecting.
     */
    private String streamType = "sub";
    public GLFrameRenderer mFrameRender;
    private GLFrameSurface glSurface;
    /**
     * True once the player has reported 7826 or 7650; mode buttons do nothing while it is false
     * because the renderer and surface are only ready then.
     */
    private boolean isPlayer = false;
    private NativeMediaPlayer mPlayer;
    private String userName = "";
    /**
     * Id given to the native player. It alternates between 1 and 2 on each resolution switch, and
     * a 7651 message carrying any other id is ignored, so a late failure from the previous player
     * cannot close the new one.
     */
    private int playerId = 1;
    private LinearLayout topHang;
    private ImageView thang1;
    private ImageView thang2;
    private ImageView thang3;
    private ImageView thang4;
    private ImageView thang5;
    private ImageView thang6;
    private ImageView shang1;
    private ImageView shang2;
    /**
     * Active view mode: 1 to 6 for the top row and 7 or 8 for the side row. thang1 stores 2 and
     * thang2 stores 1, so the default value 1 matches the thang2 highlight.
     */
    private int currSelect = 1;
    private LinearLayout sideHang;
    private ImageView status1;
    private ImageView leftImgArrow;
    private ImageView status2;
    private ImageView rightAmgArrow;
    private LinearLayout status;
    private ImageView videoVr;
    private ImageView screenVr;
    private ImageView muteVr;
    private ImageView closeVr;
    private ImageView ptzDemo;
    private LinearLayout isVRDemo;
    private LinearLayout notVRDemo;
    /**
     * Time of the last accepted close/start or resolution click; with TIME_INTERVAL it ignores a
     * repeat within 1000 ms.
     */
    private long intervalTime;
    private static final int TIME_INTERVAL = 1000;
    private MyHandler handler;
    private ImageView carousel;
    /**
     * The LayoutParams object of videoVr, assigned to its sibling buttons, so one width change
     * sizes them all.
     */
    private ViewGroup.LayoutParams lp;
    /**
     * True only in the thang4 mode; setBottomNum then shows the carousel button and lays out five
     * buttons instead of four.
     */
    private boolean isCarousel = false;
    private TextView one_screen;
    private TextView four_screen;
    private TextView nine_screen;
    private TextView sixteen_screen;
    private TextView flunt;
    private LinearLayout bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate runs.
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        getScreenPlexis();
        setContentView(R.layout.activity_demostration);
        // Display size from WindowManager, used for button widths in initView, setBottomNum and
        // showResolution.
        WindowManager wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        vrTitle = (TitleView) findViewById(R.id.vr_title);
        vrTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any native playback before the activity finishes.
                closeDemo();
                finish();
            }
        });
        // initView must run first: getPlayerInfo reads isVR and deviceName, and the layout
        // listener below uses surfaceParent and vrprogress.
        initView();
        getPlayerInfo();
        // Waits for the first layout so surfaceParent has a real size before the stream is
        // requested. The listener removes itself, so the automatic start happens once, and the
        // request runs on a worker thread with its results coming back through the handler.
        surfaceParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                surfaceParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Width = surfaceParent.getWidth();
                Height = surfaceParent.getHeight();
                vrprogress.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getVideoPath();
                    }
                }).start();
            }
        });
        // Default VR state: the top row is shown, thang2 is highlighted to match currSelect 1,
        // nitialState marks the top row, and status1 is highlighted.
        sideHang.setVisibility(View.GONE);
        rightAmgArrow.setVisibility(View.GONE);
        topHang.setVisibility(View.VISIBLE);
        leftImgArrow.setVisibility(View.VISIBLE);
        setClickMode(2);
        nitialState = 2;
        setClickMode(9);
    }


    /**
     * Reads the intent extras and binds every control. The handler is created on the looper of
     * onCreate's thread, so all handler work runs there.
     */
    private void initView() {
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceString");
        isVR = intent.getBooleanExtra("isVR", false);
        handler = new MyHandler(Looper.myLooper());
        userName = StringCache.getInstance().queryCache("user_name", "");
        playDevice = (ImageView) findViewById(R.id.playDevice);
        vrprogress = (ProgressBar) findViewById(R.id.vrprogress);
        surfaceParent = (FrameLayout) findViewById(R.id.surfaceParent);
        vrdeviceName = (TextView) findViewById(R.id.vrdeviceName);
        playStatusImg = (ImageView) findViewById(R.id.play_status_img);
        thang1 = (ImageView) findViewById(R.id.thang1);
        thang2 = (ImageView) findViewById(R.id.thang2);
        thang3 = (ImageView) findViewById(R.id.thang3);
        thang4 = (ImageView) findViewById(R.id.thang4);
        thang5 = (ImageView) findViewById(R.id.thang5);
        thang6 = (ImageView) findViewById(R.id.thang6);
        topHang = (LinearLayout) findViewById(R.id.top_hang);
        shang1 = (ImageView) findViewById(R.id.shang1);
        shang2 = (ImageView) findViewById(R.id.shang2);
        sideHang = (LinearLayout) findViewById(R.id.side_hang);
        status1 = (ImageView) findViewById(R.id.status1);
        leftImgArrow = (ImageView) findViewById(R.id.left_img_arrow);
        status2 = (ImageView) findViewById(R.id.status2);
        rightAmgArrow = (ImageView) findViewById(R.id.right_img_arrow);
        status = (LinearLayout) findViewById(R.id.status);
        videoVr = (ImageView) findViewById(R.id.video_vr);
        screenVr = (ImageView) findViewById(R.id.screen_vr);
        muteVr = (ImageView) findViewById(R.id.mute_vr);
        closeVr = (ImageView) findViewById(R.id.close_vr);
        ptzDemo = (ImageView) findViewById(R.id.ptz_demo);
        isVRDemo = (LinearLayout) findViewById(R.id.is_vr);
        notVRDemo = (LinearLayout) findViewById(R.id.not_vr);
        carousel = (ImageView) findViewById(R.id.carousel);
        one_screen = (TextView) findViewById(R.id.one_screen);
        four_screen = (TextView) findViewById(R.id.four_screen);
        nine_screen = (TextView) findViewById(R.id.nine_screen);
        sixteen_screen = (TextView) findViewById(R.id.sixteen_screen);
        flunt = (TextView) findViewById(R.id.flunt);
        bottomView = (LinearLayout) findViewById(R.id.bottom_view);
        // VR mode hides the PTZ button and sizes the bar through setBottomNum. Otherwise five
        // buttons each get a fifth of the width, e.g. 1080 px wide gives 216 px each.
        if (isVR) {
            ptzDemo.setVisibility(View.GONE);
            carousel.setVisibility(View.VISIBLE);
            setBottomNum();
        } else {
            ptzDemo.setVisibility(View.VISIBLE);
            carousel.setVisibility(View.GONE);
            lp = videoVr.getLayoutParams();
            lp.width = width / 5;
            videoVr.setLayoutParams(lp);
            screenVr.setLayoutParams(lp);
            muteVr.setLayoutParams(lp);
            closeVr.setLayoutParams(lp);
            ptzDemo.setLayoutParams(lp);
        }
        playDevice.setOnClickListener(this);
        thang1.setOnClickListener(this);
        thang2.setOnClickListener(this);
        thang3.setOnClickListener(this);
        thang4.setOnClickListener(this);
        thang5.setOnClickListener(this);
        thang6.setOnClickListener(this);
        shang1.setOnClickListener(this);
        shang2.setOnClickListener(this);
        status1.setOnClickListener(this);
        status2.setOnClickListener(this);
        videoVr.setOnClickListener(this);
        screenVr.setOnClickListener(this);
        muteVr.setOnClickListener(this);
        closeVr.setOnClickListener(this);
        ptzDemo.setOnClickListener(this);
        carousel.setOnClickListener(this);
        one_screen.setOnClickListener(this);
        four_screen.setOnClickListener(this);
        nine_screen.setOnClickListener(this);
        sixteen_screen.setOnClickListener(this);
        flunt.setOnClickListener(this);
    }

    /**
     * Lays out the VR bottom bar. With the carousel shown there are five buttons at width/5, e.g.
     * 1080 gives 216 px; without it there are four at width/4, e.g. 1080 gives 270 px. One shared
     * lp object is set once and assigned to each button.
     */
    private void setBottomNum() {
        lp = videoVr.getLayoutParams();
        if (isCarousel) {
            carousel.setVisibility(View.VISIBLE);
            LogUtil.e("screen=====width", String.valueOf(width));
            lp.width = width / 5;
            videoVr.setLayoutParams(lp);
            screenVr.setLayoutParams(lp);
            muteVr.setLayoutParams(lp);
            closeVr.setLayoutParams(lp);
            carousel.setLayoutParams(lp);
        } else {
            carousel.setVisibility(View.GONE);
            LogUtil.e("screen=====width", String.valueOf(width));
            lp.width = width / 4;
            videoVr.setLayoutParams(lp);
            screenVr.setLayoutParams(lp);
            muteVr.setLayoutParams(lp);
            closeVr.setLayoutParams(lp);
        }
    }

    /**
     * Shows the VR or the plain bottom panel to match the isVR extra, and titles the screen with
     * the device name.
     */
    private void getPlayerInfo() {
        if (isVR){
            isVRDemo.setVisibility(View.VISIBLE);
            notVRDemo.setVisibility(View.GONE);
        }else {
            isVRDemo.setVisibility(View.GONE);
            notVRDemo.setVisibility(View.VISIBLE);
        }
        vrTitle.setTitle(deviceName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playDevice:
                // Starts a connection only when idle, so a second tap while connecting or playing
                // does nothing.
                if (!isPlayer && (!isconnecting)) {
                    vrprogress.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getVideoPath();
                        }
                    }).start();
                    closeVr.setImageResource(R.drawable.icon_index_close3x);
                    playDevice.setVisibility(View.GONE);
                }
                break;
            case R.id.thang1:
                // Each mode button acts only during playback and only when its mode is not already
                // active, so repeated taps leave the renderer alone.
                if (currSelect != 2 && isPlayer) {
                    currSelect = 2;
                    glSurface.isRun = false;
                    mFrameRender.displayMode = 0;
                    mFrameRender.eyeMode = 3;
                    // The vertical angle comes from FHSDK for GLFrameRenderer.hwin.
                    mFrameRender.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
                    setClickMode(1);
                    nitialState = 2;
                    isCarousel = false;
                    setBottomNum();
                }
                break;
            case R.id.thang2:
                if (currSelect != 1 && isPlayer) {
                    currSelect = 1;
                    glSurface.isRun = false;
                    mFrameRender.displayMode = 0;
                    mFrameRender.eyeMode = 0;
                    setClickMode(2);
                    nitialState = 2;
                    isCarousel = false;
                    setBottomNum();

                }
                break;
            case R.id.thang3:
                if (currSelect != 3 && isPlayer) {
                    currSelect = 3;
                    glSurface.isRun = false;
                    mFrameRender.displayMode = 3;
                    mFrameRender.eyeMode = 0;
                    setClickMode(3);
                    nitialState = 2;
                    isCarousel = false;
                    setBottomNum();
                }
                break;
            case R.id.thang4:
                if (currSelect != 4 && isPlayer) {
                    currSelect = 4;
                    mFrameRender.displayMode = 0;
                    mFrameRender.eyeMode = 2;
                    // The only top-row mode that turns on smooth rotation; isCarousel then shows
                    // the carousel button so it can be toggled.
                    glSurface.isRun = true;
                    glSurface.runSmooth();
                    setClickMode(4);
                    nitialState = 2;
                    isCarousel = true;
                    setBottomNum();
                }
                break;
            case R.id.thang5:
                if (currSelect != 5 && isPlayer) {
                    currSelect = 5;
                    glSurface.isRun = false;
                    mFrameRender.displayMode = 4;
                    mFrameRender.eyeMode = 0;
                    setClickMode(5);
                    nitialState = 2;
                    isCarousel = false;
                    setBottomNum();
                }
                break;
            case R.id.thang6:
                if (currSelect != 6 && isPlayer) {
                    currSelect = 6;
                    glSurface.isRun = false;
                    mFrameRender.displayMode = 5;
                    mFrameRender.eyeMode = 0;
                    setClickMode(6);
                    nitialState = 2;
                    isCarousel = false;
                    setBottomNum();
                }
                break;
            case R.id.shang1:
                if (currSelect != 7 && isPlayer) {
                    if (currSelect != 7) {
                        currSelect = 7;
                        glSurface.isRun = false;
                        mFrameRender.displayMode = 6;
                        mFrameRender.eyeMode = 0;
                    }
                    setClickMode(7);
                    // Side-row modes set nitialState to 1 so the next status1 tap switches back to
                    // a top-row mode.
                    nitialState = 1;
                    isCarousel = false;
                    setBottomNum();
                }
                break;
            case R.id.shang2:
                if (currSelect != 8 && isPlayer) {
                    currSelect = 8;
                    glSurface.isRun = false;
                    mFrameRender.displayMode = 7;
                    mFrameRender.eyeMode = 0;
                    setClickMode(8);
                    nitialState = 1;
                    isCarousel = false;
                    setBottomNum();

                }
                break;
            case R.id.status1:    //左侧竖版
                sideHang.setVisibility(View.GONE);
                rightAmgArrow.setVisibility(View.GONE);
                topHang.setVisibility(View.VISIBLE);
                leftImgArrow.setVisibility(View.VISIBLE);
                setClickMode(9);
                // Coming from the side row, and only during playback, this resets to the thang2
                // mode. The inner break leaves the switch before the bottom bar is recomputed.
                if (nitialState == 1) {
                    if (currSelect == 1 || !isPlayer) {
                        break;
                    }
                    currSelect = 1;
                    mFrameRender.displayMode = 0;
                    mFrameRender.eyeMode = 0;
                    glSurface.isRun = false;
                    setClickMode(2);
                    nitialState = 2;
                }
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.status2:     //右侧横版
                sideHang.setVisibility(View.VISIBLE);
                rightAmgArrow.setVisibility(View.VISIBLE);
                topHang.setVisibility(View.GONE);
                leftImgArrow.setVisibility(View.GONE);
                // Highlights the side row and shang1 even when idle; only during playback and when
                // coming from the top row does it enter displayMode 6.
                setClickMode(10);
                setClickMode(7);
                if (nitialState == 2) {
                    if (currSelect == 7 || !isPlayer) {
                        break;
                    }
                    if (currSelect != 7) {
                        currSelect = 7;
                        glSurface.isRun = false;
                        mFrameRender.displayMode = 6;
                        mFrameRender.eyeMode = 0;
                    }
                    nitialState = 1;
                }
                isCarousel = false;
                setBottomNum();
                break;
            case R.id.video_vr:
                ToastUtils.ToastMessage(DemostrationActivity.this,getString(R.string.demo_inoperable));
                break;
            case R.id.screen_vr:
                ToastUtils.ToastMessage(DemostrationActivity.this,getString(R.string.demo_inoperable));
                break;
            case R.id.mute_vr:
                ToastUtils.ToastMessage(DemostrationActivity.this,getString(R.string.demo_inoperable));
                break;
            case R.id.close_vr:
                // Debounce, e.g. intervalTime 5000 and a click at 5800: 6000 < 5800 is false, so
                // the click is ignored until after 6000.
                if ((intervalTime + TIME_INTERVAL) < System.currentTimeMillis()) {
                    // The same button toggles: it connects when idle and closes when playing or
                    // connecting.
                    if (!isPlayer && (!isconnecting)) {
                            vrprogress.setVisibility(View.VISIBLE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getVideoPath();
                                }
                            }).start();
                            closeVr.setImageResource(R.drawable.icon_index_close3x);
                            playDevice.setVisibility(View.GONE);
                        } else {
                            LogUtil.debugLog("handler##close player999999999999999999");
                            closeDemo();
                            isPlayer = false;
                            isconnecting = false;
                            closeVr.setImageResource(R.drawable.icon_index_ercon3x);
                            playDevice.setVisibility(View.VISIBLE);
                    }
                    // In VR every toggle resets the UI to its default: top row, thang2 mode, no
                    // carousel.
                    if (isVR){
                        currSelect = 1;
                        nitialState = 2;
                        isCarousel = false;
                        setBottomNum();
                        setClickMode(2);
                        setClickMode(9);
                        sideHang.setVisibility(View.GONE);
                        rightAmgArrow.setVisibility(View.GONE);
                        topHang.setVisibility(View.VISIBLE);
                        leftImgArrow.setVisibility(View.VISIBLE);
                    }
                    intervalTime = System.currentTimeMillis();

                }
                break;
            case R.id.ptz_demo:
                ToastUtils.ToastMessage(DemostrationActivity.this,getString(R.string.demo_inoperable));
                break;
            case R.id.one_screen:
                ToastUtils.ToastMessage(DemostrationActivity.this,getString(R.string.demo_inoperable));
                break;
            case R.id.four_screen:
                ToastUtils.ToastMessage(DemostrationActivity.this,getString(R.string.demo_inoperable));
                break;
            case R.id.nine_screen:
                ToastUtils.ToastMessage(DemostrationActivity.this,getString(R.string.demo_inoperable));
                break;
            case R.id.sixteen_screen:
                ToastUtils.ToastMessage(DemostrationActivity.this,getString(R.string.demo_inoperable));
                break;
            case R.id.flunt:
                // The resolution menu opens only while a stream is active or being fetched.
                if (isPlayer||isconnecting){
                    showResolution();
                    flunt.setBackgroundResource(R.drawable.bg_shap);
                }
                break;
            case R.id.carousel:
                // Toggles the rotation loop and its icon. The button is visible only in the thang4
                // mode, which requires playback, so glSurface already exists.
                if (glSurface.isRun) {
                    glSurface.isRun = false;
                    ((ImageView) v).setImageResource(R.drawable.btn_round3x);
                } else {
                    glSurface.isRun = true;
                    ((ImageView) v).setImageResource(R.drawable.btn_round_hov3x);
                    glSurface.runSmooth();
                }
                break;
        }
    }

    /**
     * Updates one highlight group per call: ids 1 to 6 the top row, 7 and 8 the side row, 9 and 10
     * the status pair. Groups are independent, so callers combine calls such as 2 then 9.
     */
    private void setClickMode(int id) {
        switch (id) {
            case 1:
                thang1.setImageResource(R.drawable.icon_1_hov3x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 2:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_2_hov3x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 3:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_3_hov3x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 4:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_4_hov3x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 5:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_5_hov3x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 6:
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_6_hov3x);
                break;
            case 7:
                shang1.setImageResource(R.drawable.icon_7_hov3x);
                shang2.setImageResource(R.drawable.icon_83x);
                break;
            case 8:
                shang1.setImageResource(R.drawable.icon_73x);
                shang2.setImageResource(R.drawable.icon_8_hov3x);
                break;
            case 9:
                status1.setImageResource(R.drawable.icon_down_hov3x);
                status2.setImageResource(R.drawable.icon_side_nor3x);
                break;
            case 10:
                status1.setImageResource(R.drawable.icon_down_nor3x);
                status2.setImageResource(R.drawable.icon_side_hov3x);
                break;
        }
    }

    /**
     * Reads the display metrics into ScWidth and ScHeight.
     */
    private void getScreenPlexis() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScWidth = dm.widthPixels;
        ScHeight = dm.heightPixels;
    }

    /**
     * Runs on a worker thread. It raises isconnecting before sending, so a close during the
     * request makes the later STARTVIDEO message tear down instead of play.
     */
    private void getVideoPath() {
        isconnecting = true;
        if (isVR) {
            streamType = "main";
        }
        Map<String, String> postData = new HashMap<>();
        postData.put("device_name", deviceName);
        System.out.println("current time is " + getCuttHoure());
        // The time field is the current hour 0 to 23 in GMT+8, from getCuttHoure.
        postData.put("time", getCuttHoure() + "");
        postData.put("type", streamType);
        // Both callbacks hand off to the handler: success as message 200 with the raw body,
        // failure as 7651 with no obj, so closeDemo always runs.
        HttpInferaceFactory.getPostResponse("http://www.demo-service.example/as/testDevice/getDeviceVideo", postData, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String fg) {
                System.out.println("httpresponse fg = " + fg);
                Message msg = Message.obtain();
                msg.what = 200;
                msg.obj = fg;
                handler.sendMessage(msg);
            }

            @Override
            public void responseError(int fg) {
                System.out.println("httpresponse fg errorCode = " + fg);
                Message msg = Message.obtain();
                LogUtil.debugLog("handler##closCONNFILURE111111111111");
                msg.what = 7651;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs on the looper given at construction, the main one here, so it may touch views and the
     * playback flags directly.
     */
    class MyHandler extends android.os.Handler {

        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // Expects JSON with an integer code. Code 0 sends data.url on as STARTVIDEO,
                    // with optString giving an empty string if url is absent. Any other code or a
                    // parse error sends 7651 without obj.
                    String response = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("code") == 0) {
                            JSONObject data = json.getJSONObject("data");
                            Message m = new Message();
                            m.obj = data.optString("url");
                            LogUtil.debugLog("handler##closstart22222222222");
                            m.what = STARTVIDEO;
                            handler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            LogUtil.debugLog("handler##closCONNFILURE22222222222");
                            m.what = 7651;
                            handler.sendMessage(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg1 = new Message();
                        LogUtil.debugLog("handler##closCONNFILURE3333333333");
                        msg1.what = 7651;
                        handler.sendMessage(msg1);
                    }
                    break;
                case STARTVIDEO:
                    // A close that arrived while the request was in flight has cleared
                    // isconnecting; this tears down instead of starting the player.
                    if (!isconnecting) {
                        LogUtil.debugLog("handler##close player111111111111");
                        closeDemo();
                    } else {
                        if (isVR) {
                            isVRDemo.setVisibility(View.VISIBLE);
                            notVRDemo.setVisibility(View.GONE);
                                setClickMode(2);
                            setClickMode(9);
                            sideHang.setVisibility(View.GONE);
                            rightAmgArrow.setVisibility(View.GONE);
                            topHang.setVisibility(View.VISIBLE);
                            leftImgArrow.setVisibility(View.VISIBLE);
                        }else {
                            isVRDemo.setVisibility(View.GONE);
                            notVRDemo.setVisibility(View.VISIBLE);
                        }
                        LogUtil.debugLog("handler##start player");
                        closeVr.setImageResource(R.drawable.icon_index_close3x);
                        playDevice.setVisibility(View.GONE);
                        // The start button shows as stop before createVideoPlay begins the native
                        // stream.
                        createVideoPlay((String) msg.obj);
                    }
                    break;
                case 7826:      //创建gl surface
                    vrprogress.setVisibility(View.GONE);
                    if (!isconnecting) {
                        LogUtil.debugLog("handler##close player3333333333333");
                        closeDemo();
                    } else {
                        // obj must be a FrameSize carrying the decoded frame dimensions.
                        FrameSize frameSize = (FrameSize) msg.obj;
                        // Switches from connecting to playing before the renderer is built, so the
                        // mode buttons work as soon as the surface is attached.
                        isconnecting = false;
                        isPlayer = true;
                        Log.e("surfaceParent size ", surfaceParent.getChildCount() + "");
                        // Builds the renderer from the view size in Width and Height and the frame
                        // size, then adds the VR surface to surfaceParent.
                        initSurfaceView(frameSize.getFrameWidth(), frameSize.getFrameHeight());
                        System.out.println("POSTFRAMESIZE...........getFrameWidth is." + frameSize.getFrameWidth() + "  getFrameHeight is " + frameSize.getFrameHeight());
                        mFrameRender.isPlayer = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                scanDeviceVideo();
                            }
                        }).start();
                        // After playback starts, a scan request for the device runs on a worker
                        // thread and the screenshot details are saved.
                        cutDevicePage();
                    }
                    break;
                case 7650:      //播放成功
                    isconnecting = false;
                    isPlayer = true;
                    LogUtil.debugLog("player ok12144545121212");
                    vrprogress.setVisibility(View.GONE);
                    closeVr.setImageResource(R.drawable.icon_index_close3x);
                    playDevice.setVisibility(View.GONE);
                    // createVideoPlay cleared surfaceParent, so the non-VR GLPlayView is attached
                    // only here, once playback succeeds.
                    if (surfaceParent != null) {
                        if (video != null) {
                            surfaceParent.addView(video);
                        }
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            scanDeviceVideo();
                        }
                    }).start();
                    cutDevicePage();
                    break;
                case 7651:      //播放失败
                    LogUtil.debugLog("handler##close player222222222222");
                    // Only a failure whose obj equals the current playerId closes playback.
                    // Failures sent from the HTTP path carry no obj and close it too.
                    if (msg.obj != null) {
                        // obj must be a boxed Integer here.
                        int stramCodec = (int) msg.obj;
                        if (stramCodec == playerId) {
                            closeDemo();
                        }
                    } else {
                        closeDemo();
                    }
                    break;
            }
        }
    }

    /**
     * Hour of day in GMT+8, whatever the device's zone; e.g. 02:30 UTC gives 10.
     */
    private int getCuttHoure() {
        Calendar localTime = Calendar.getInstance();
        localTime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return localTime.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The width and height parameters are the decoded frame size, unlike the Width and Height
     * fields, which are the view size. glSurface must already exist from the VR branch of
     * createVideoPlay.
     */
    private void initSurfaceView(int width, int height) {
        mFrameRender = new GLFrameRenderer(this, glSurface, Width, Height, handler, width, height);
        glSurface.setRenderer(mFrameRender);
        surfaceParent.addView(glSurface);
    }

    /**
     * The native close and VR renderer reset run only if a stream is active or connecting. The
     * remaining steps always run, so the method is harmless on an idle screen and leaves the idle
     * UI with an empty surfaceParent.
     */
    private void closeDemo() {
        if (isPlayer || isconnecting) {
            NativeMediaPlayer.JniCloseVideoPlay(playerId, "");
            isPlayer = false;
            isconnecting = false;
            if (isVR) {
                // Resets the renderer to the default mode, stops rotation and unregisters the
                // surface listener before the renderer reference is dropped.
                if (glSurface != null && mFrameRender != null) {
                    glSurface.isRun = false;
                    mFrameRender.displayMode = 0;
                    mFrameRender.isPlayer = false;
                    mFrameRender.eyeMode = 0;
                    if (glSurface != null) {
                        glSurface.unRigisterListener();
                    }
                    mFrameRender = null;
                }
            }
        }
        surfaceParent.removeAllViews();
        vrprogress.setVisibility(View.GONE);
        closeVr.setImageResource(R.drawable.icon_index_ercon3x);
        playDevice.setVisibility(View.VISIBLE);
        LogUtil.debugLog("handler##set BD111111111");
        // Resets the quality to "sub". The resolution popup therefore sets streamType inside its
        // worker thread, after this reset.
        streamType = "sub";
    }

    /**
     * Starts the native player on a new surface: a GLFrameSurface in VR mode, otherwise a
     * GLPlayView whose holder callbacks come to this activity. Both branches start direct video
     * under playerId and then empty surfaceParent. The new surface is attached later, by message
     * 7826 for VR or 7650 otherwise.
     */
    private void createVideoPlay(String urlString) {
        LogUtil.e("createVideoPlay==isVR",String.valueOf(isVR));
        if (isVR) {
            userName = "demo.user@mail.example";
            glSurface = new GLFrameSurface(this);
            mPlayer = new NativeMediaPlayer(handler);
            mPlayer.NativeCreateMediaPlayer(glSurface, 1, urlString, "deviceId", 0, 0, playerId, 0, userName, "", "", "", 0, 1);
            NativeMediaPlayer.JniStartDirectVideo(playerId);
            surfaceParent.removeAllViews();
        } else {
            video = new GLPlayView(this, playerId, Width, Height, handler, "0");
            video.getHolder().addCallback(this);
            mPlayer = new NativeMediaPlayer(handler);
            LogUtil.e("createVideoPlayp==video",String.valueOf(video));
            LogUtil.e("createVideoPlayp==Action.RTSP_DATA_MODE",String.valueOf(1));
            LogUtil.e("createVideoPlayp==urlString",urlString);
            LogUtil.e("createVideoPlayp==playerId",String.valueOf(playerId));
            LogUtil.e("createVideoPlayp==userName",userName);
            mPlayer.NativeCreateMediaPlayer(video, 1, urlString, "deviceId", 0, 0, playerId, 1, userName, "", "", "", 0, 0);
            NativeMediaPlayer.JniStartDirectVideo(playerId);
            surfaceParent.removeAllViews();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Posts the device name to the scan service. The response is only printed and errors are
     * ignored.
     */
    private void scanDeviceVideo() {
        Map<String, String> postData = new HashMap<>();
        postData.put("device_name", deviceName);
        HttpInferaceFactory.getPostResponse("http://www.demo-service.example/as/testDevice/ScanDeviceByName", postData, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String fg) {
                System.out.println("response............" + fg);
            }

            @Override
            public void responseError(int fg) {

            }
        });
    }

    //记录设备截图所需的信息
    private void cutDevicePage() {
        // Saves a screenshot flag, the surfaceParent size and the device name in StringCache under
        // these keys.
        StringCache.getInstance().saveBusinessDate("cutDeviceBg", true);
        StringCache.getInstance().saveBusinessDate("CutWidth", Width);
        StringCache.getInstance().saveBusinessDate("CutHeight", Height);
        StringCache.getInstance().saveBusinessDate("deviceName", deviceName);
    }

    /**
     * Inflates the quality menu with both options at width/5 through the shared lp object.
     */
    private void showResolution() {
        View root = LayoutInflater.from(this).inflate(R.layout.pop_demo_resolution, null);
        lp.width = width / 5;
        root.findViewById(R.id.bd_resolution).setLayoutParams(lp);
        root.findViewById(R.id.hd_resolution).setLayoutParams(lp);
        final PopupWindow popupWindow = new PopupWindow(root,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        // 获取该控件的宽高
        int popupWidth = flunt.getMeasuredWidth();
        int popupHeight = flunt.getMeasuredHeight();
        // Places the popup from flunt's own measured size: x = left + width/2 − width/2, which is
        // flunt's left edge, and y = top − 2×height − 1. E.g. flunt at (100, 1500), 200×60 gives
        // (100, 1379).
        flunt.getLocationOnScreen(location);
        // 显示位置
        popupWindow.showAtLocation(flunt,
                Gravity.NO_GRAVITY, location[0] + flunt.getWidth() / 2 - popupWidth / 2,
                location[1] - popupHeight * 2 - 1);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the highlight that onClick set on flunt when the menu opens.
                flunt.setBackgroundResource(R.color.transparent);
            }
        });
        root.findViewById(R.id.hd_resolution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced like the close button. Choosing the quality already in use only
                // dismisses the menu.
                if ((intervalTime + TIME_INTERVAL) < System.currentTimeMillis()){
                if (streamType.equals("main")){
                    popupWindow.dismiss();
                    return;
                }
                // Reconnecting is needed only while a stream is active or connecting; when idle
                // the menu just closes.
                if (isPlayer || isconnecting){
                    LogUtil.debugLog("handler##close player666666666666");
                    closeDemo();
                    // Flips playerId 1↔2 so a late 7651 from the old player, which carries the old
                    // id, is ignored.
                    if (playerId == 1) {
                        playerId = 2;
                    } else {
                        playerId = 1;
                    }
                    isPlayer = false;
                    isconnecting = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Set here, after closeDemo has reset the type to "sub", so the new
                            // request asks for the main stream.
                            streamType = "main";
                            getVideoPath();
                        }
                    }).start();
                    vrprogress.setVisibility(View.VISIBLE);
                    closeVr.setImageResource(R.drawable.icon_index_close3x);
                    playDevice.setVisibility(View.GONE);
                    flunt.setText(R.string.hd_text);
                    flunt.setBackgroundResource(R.color.transparent);
                }
                popupWindow.dismiss();
                    intervalTime = System.currentTimeMillis();
                }
            }
        });
        root.findViewById(R.id.bd_resolution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((intervalTime + TIME_INTERVAL) < System.currentTimeMillis()) {
                    if (streamType.equals("sub")) {
                        popupWindow.dismiss();
                        return;
                    }
                    if (isPlayer || isconnecting) {
                        LogUtil.debugLog("handler##close player7777777777777");
                        closeDemo();
                        if (playerId == 1) {
                            playerId = 2;
                        } else {
                            playerId = 1;
                        }
                        isPlayer = false;
                        isconnecting = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // closeDemo already set "sub"; getVideoPath still switches it to
                                // "main" in VR mode.
                                streamType = "sub";
                                getVideoPath();
                            }
                        }).start();
                        vrprogress.setVisibility(View.VISIBLE);
                        closeVr.setImageResource(R.drawable.icon_index_close3x);
                        playDevice.setVisibility(View.GONE);
                        flunt.setText(R.string.bd_text);
                        flunt.setBackgroundResource(R.color.transparent);

                    }
                    popupWindow.dismiss();
                    intervalTime = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            int s = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            LogUtil.e("screenchangescreenchange==", String.valueOf(s));
            View layoutView = findViewById(R.id.playerLin);
            View deviceParmsLin = findViewById(R.id.device_params);
            if (s == 1) {
                // Portrait shows the title, bottom bar and device panel, restores the R.dimen.demo
                // top and bottom margins and leaves full screen.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    vrTitle.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    deviceParmsLin.setVisibility(View.VISIBLE);
                    if (surfaceParent != null) {
                        ViewGroup.MarginLayoutParams margin = ((ViewGroup.MarginLayoutParams) layoutView.getLayoutParams());
                        int fivemm = getResources().getDimensionPixelSize(R.dimen.demo);
                        margin.setMargins(0, fivemm, 0, fivemm);
                        layoutView.setLayoutParams(margin);
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                // Landscape hides the chrome, removes the margins and goes full screen so the
                // player fills the display.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    vrTitle.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    deviceParmsLin.setVisibility(View.GONE);
                    if (surfaceParent != null) {
                        ViewGroup.MarginLayoutParams margin = ((ViewGroup.MarginLayoutParams) layoutView.getLayoutParams());
                        margin.setMargins(0, 0, 0, 0);
                        layoutView.setLayoutParams(margin);
                    }
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                // Only the non-VR GLPlayView is re-rendered. Its measured size is read 300 ms
                // later, after the new layout has had time to run.
                if (video != null) {
                    surfaceParent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debugLog("demowidthheight = %d , %d", surfaceParent.getMeasuredWidth(), surfaceParent.getMeasuredHeight());
                            GLRenderer.renderVideo(playerId, 0, 0, surfaceParent.getMeasuredWidth(), surfaceParent.getMeasuredHeight());
                            NativeMediaPlayer.drawFrame(video);
                        }
                    }, 300);
                }
            } else {
                    vrTitle.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    deviceParmsLin.setVisibility(View.VISIBLE);
                if (surfaceParent != null) {
                    ViewGroup.MarginLayoutParams margin = ((ViewGroup.MarginLayoutParams) layoutView.getLayoutParams());
                    int fivemm = getResources().getDimensionPixelSize(R.dimen.demo);
                    margin.setMargins(0, fivemm, 0, fivemm);
                    layoutView.setLayoutParams(margin);
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity, then closeDemo stops the native player.
        super.onBackPressed();
        closeDemo();
    }
}
