/*
 * Drives recorded-video playback on a multi-screen view and keeps its controls in step with it.
 * The screen view does the playing. This fragment turns button taps, date picks and time-scale
 * drags into calls on that view. It answers the view's playback callbacks and broadcasts by
 * redrawing the timeline with the chosen screen's record segments and by swapping button icons and
 * labels to match what the view reports. When opened with a device argument it restores the screen
 * count, page, position and player configs cached in StringCache, and writes them back before
 * navigating away; a credential dialog sends a device's new local account to a backend on a worker
 * thread.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SNLoginActivity;
import com.xc.hdscreen.ui.player.DevicePlayer;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DensityUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.MyHorizontalScrollView;
import com.xc.hdscreen.view.ScalePanel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录像回放
 */
public class PlaybackFragment extends BaseFragment implements View.OnClickListener, FrameLayoutScreenView.ChooseScreenChangedListener, DevicePlayer.PlaybackListener, ScalePanel.OnValueChangeListener {
    private TitleView playbackTitle;
    /**
     * Bottom-bar buttons; all six share one layout params object and all route their taps to
     * onClick.
     */
    private TextView videoPlayback, screenPlayback, mutePlayback, switchPlayback, closePlayback, closeAllPlayback;
    private ScalePanel scalePanel;
    private FrameLayoutScreenView scview;
    /**
     * Minimum gap in milliseconds between two accepted taps on the close and close-all buttons.
     */
    private static final int TIME_INTERVAL = 1000;
    /**
     * Time of the last accepted close or close-all tap; both buttons share it, so a tap on either
     * blocks the other for TIME_INTERVAL too.
     */
    private long intervalTime;
    /**
     * One params instance reused for every bottom button, so the width set on it applies to all of
     * them.
     */
    private ViewGroup.LayoutParams lp;
    private LinearLayout bottomView;
    /**
     * Display size read in onCreateView before initView runs, because initView sizes the buttons
     * from width.
     */
    private int width, height;
    /**
     * Device passed in the arguments under "sndevice". When it is non-null, the title becomes a
     * back button, the screen count is restored from cache, and a credential broadcast finishes
     * the activity instead of opening the dialog.
     */
    private EqupInfo info;
    private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
    /**
     * Applies a picked day to the playback of the chosen screen and to the time scale.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            LogUtil.debugLog("PlaybackFragmentPlaybackFragment##year = %d,month = %d,day = %d", i, i1, i2);
            //选择的日期不一样
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are set, so the new calendar keeps the current time of day;
            // the month is zero-based from the picker, matching Calendar.MONTH.
            calendar.set(i, i1, i2);
            Calendar calendar1 = scview.getPlayerCalendar();
            // Calendar.equals compares the full instant and settings, so this early return only
            // fires when the picked date and the current clock time match the player's calendar
            // exactly.
            if (calendar.equals(calendar1)) {
                return;
            }
            // The player's own calendar is changed in place: its date becomes the picked day while
            // its time of day stays, and that same object then moves the scale and the playback.
            // With no player calendar the pick does nothing.
            if (calendar1 != null) {
                calendar1.set(i, i1, i2);
                LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 9999999999999 time = %s", DateFormat.getDateTimeInstance().format(new Date(calendar1.getTimeInMillis())));
                scalePanel.setCalendar(calendar1, false);
                scview.backplayTimeChanged(calendar1);
            }
        }
    };
    /**
     * Record segments per player id from queryRecordTimeResult; a later result for the same id
     * replaces the earlier list.
     */
    private Map<Integer, List<TVideoFile>> recordTimes = new HashMap<>();
    /**
     * When true, the single/multi switch button does nothing.
     */
    private boolean isVrBack = false;
    /**
     * Created with the fragment, so its Runnables run on the thread that built it; used for the
     * delayed fragment switches and the delayed reset in onHide.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback_layout, null);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        //初始化标题
        playbackTitle = (TitleView) view.findViewById(R.id.playback_title);
        playbackTitle.setTitle(R.string.prew_video);
        playbackTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        playbackTitle.setRightImg(R.drawable.icon_index_help_3x);
        playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).openMenu();
                }
            }
        });
        // initView finds the title again and resets its text, icons and left listener, replacing
        // the setup just above; the device branch below overrides the title once more when info is
        // present.
        initView(view);
        // The fragment listens for chosen-screen changes, and the next calls put the view into
        // preview mode with the no-support toast turned off.
        scview.setChooseScreenChangedListener(this);
        scview.setNativeHandler();
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);
        scview.setAddImgResourceType(2,PlaybackFragment.this);
        Bundle extras = getArguments();
        if (extras != null) {
            info = (EqupInfo) extras.getSerializable("sndevice");
            // Each cached value falls back to 0 when absent; these are the values the back handler
            // below saves when this screen is left.
            int page = StringCache.getInstance().getBusinessDate("mpage") != null ? (int) StringCache.getInstance().getBusinessDate("mpage") : 0;
            Map configsplay = (Map) StringCache.getInstance().getBusinessDate("configsplay");
            int screenPosition = StringCache.getInstance().getBusinessDate("mScreenPosition") != null ? (int) StringCache.getInstance().getBusinessDate("mScreenPosition") : 0;
            int screenNum = StringCache.getInstance().getBusinessDate("mscreenNum") != null ? (int) StringCache.getInstance().getBusinessDate("mscreenNum") : 0;
            if(StringCache.getInstance().getBusinessDate("configsplay")!=null){
                configsplay = (Map) StringCache.getInstance().getBusinessDate("configsplay");
            }

            if (info != null) {
                playbackTitle.setTitle(info.getEqupId());
                playbackTitle.setTitleLeftDrawable(R.drawable.icon_back_3x);
                playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity activity = getActivity();
                        SNLoginActivity mainActivity = (SNLoginActivity) activity;
                        // Devices of detail type IPC_5 return to the fragment tagged vr_fg_tag
                        // without saving the layout; all others save it and return to
                        // preview_fg_tag.
                        if ("IPC_5".equals(info.getDeviceDetatilType())) {
                            //VR设备
                            if (scview != null) {
                                scview.closeAllScreen();
                            }
                            // The switch is posted 300 ms after the screens are closed; without a
                            // handler it happens at once.
                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.showFg("vr_fg_tag");
                                    }
                                }, 300);
                            } else {
                                mainActivity.showFg("vr_fg_tag");
                            }
                        } else {
                            if (scview != null) {
                                scview.closeAllScreen();
                                scview.setShowNoSupportToast(false);
                                scview.setPreView(false);
                            }
                            if (activity != null && activity instanceof SNLoginActivity) {
                                if(scview!=null){
                                    // These four keys are the ones read at the top of
                                    // onCreateView, so the next open restores this screen
                                    // position, count, page and player configs.
                                    StringCache.getInstance().saveBusinessDate("mScreenPosition",scview.getmScreenPosition());
                                    StringCache.getInstance().saveBusinessDate("mscreenNum",scview.getScreenSize());
                                    StringCache.getInstance().saveBusinessDate("mpage",scview.getmPage());
                                    StringCache.getInstance().saveBusinessDate("configsplay",scview.getmPlayerConfigs());
                                }
                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainActivity.showFg("preview_fg_tag");
                                        }
                                    }, 300);
                                } else {
                                    mainActivity.showFg("preview_fg_tag");
                                }
                            }
                        }
                    }
                });
                // 型号小于2000的设备只支持单画面
                try {
                    // Models below 2000 are forced to one screen, so a model of "1500" sets
                    // screenNum to 1 whatever was cached.
                    if (Integer.parseInt(info.getEquoModle()) < 2000) {
                        screenNum = 1;
                        scview.switchScreen(1);
                    }
                } catch (Exception e) {
                    // A model that is not a number is logged and leaves screenNum as cached.
                    e.printStackTrace();
                }
                // Normalizes the count to 1 or 4: a cached 0 (nothing saved) or 9 becomes 4. For a
                // model below 2000 screenNum is already 1, so switchScreen(1) runs a second time
                // here.
                if (screenNum!=1&&screenNum != 4) {
                    scview.switchScreen(4);
                }else {
                    scview.switchScreen(screenNum);
                }
                // Page and position are applied only when positive, so an absent cache keeps the
                // view's own defaults.
                if(page>0){
                    scview.setmPage(page);
                }
                if(screenPosition>0){
                    scview.setmScreenPosition(screenPosition);
                }
                scview.setInfo(info);
                // Cached player configs take priority; without them the view is set up with
                // snMode, and reConnect then opens the streams in either case.
                if(configsplay!=null){
                    scview.setmPlayerConfigs(configsplay);
                }else {
                    scview.snMode();
                }
                scview.reConnect();
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scview != null) {
            scview.setShowNoSupportToast(false);
            scview.setPreView(true);
            // isClickHome is set when the close-system-dialogs broadcast has closed every screen;
            // only then are the streams reopened on return, and the flag is cleared either way.
            if (isClickHome) {
                scview.reConnect();
            }
        }
        isClickHome = false;
    }

    private void initView(View view) {
        //初始化标题
        playbackTitle = (TitleView) view.findViewById(R.id.playback_title);
        // These settings replace the ones made just before initView in onCreateView.
        playbackTitle.setTitle(R.string.playback);
        playbackTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        playbackTitle.setRightImg(R.drawable.icon_date3x);
        playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).openMenu();
                }
            }
        });
        playbackTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date being played; the
                // chosen date goes to dateListener.
                Calendar cal = Calendar.getInstance();
                MyDatePickerDialog dp = new MyDatePickerDialog(getActivity(), dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dp.show();
            }
        });
        scalePanel = (ScalePanel) view.findViewById(R.id.scalePanel);
        videoPlayback = (TextView) view.findViewById(R.id.video_playback);
        screenPlayback = (TextView) view.findViewById(R.id.screen_playback);
        mutePlayback = (TextView) view.findViewById(R.id.mute_playback);
        switchPlayback = (TextView) view.findViewById(R.id.switch_playback);
        closePlayback = (TextView) view.findViewById(R.id.close_playback);
        closeAllPlayback = (TextView) view.findViewById(R.id.close_all_playback);
        scview = (FrameLayoutScreenView) view.findViewById(R.id.back_screen_layout);
        bottomView = (LinearLayout) view.findViewById(R.id.bottom_view);
        final MyHorizontalScrollView scroller = (MyHorizontalScrollView) view.findViewById(R.id.scroller);
        scalePanel.setValueChangeListener(this);
        // Each button gets a fifth of the display width, e.g. 1080 px gives 216 px. Six of them
        // then take 1296 px, more than the display, so the row scrolls and the arrow callbacks
        // below track its ends.
        lp = videoPlayback.getLayoutParams();
        LogUtil.e("screen=====width",String.valueOf(width));
        lp.width = width / 5;
        videoPlayback.setLayoutParams(lp);
        screenPlayback.setLayoutParams(lp);
        mutePlayback.setLayoutParams(lp);
        switchPlayback.setLayoutParams(lp);
        closePlayback.setLayoutParams(lp);
        closeAllPlayback.setLayoutParams(lp);

        videoPlayback.setOnClickListener(this);
        screenPlayback.setOnClickListener(this);
        mutePlayback.setOnClickListener(this);
        switchPlayback.setOnClickListener(this);
        closePlayback.setOnClickListener(this);
        closeAllPlayback.setOnClickListener(this);

        // The two navigation arrows are found in the scroller's parent and show whether more
        // buttons lie to either side.
        scroller.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostRight() {
                (((View) scroller.getParent()).findViewById(R.id.navigation_right)).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                (((View) scroller.getParent()).findViewById(R.id.navigation_left)).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                (((View) scroller.getParent()).findViewById(R.id.navigation_left)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                (((View) scroller.getParent()).findViewById(R.id.navigation_right)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollDown() {
                // The first onScrollDown only reveals the right arrow; later calls restore the
                // arrow states that onScrollUp saved before hiding both.
                if (isFirst) {
                    (((View) scroller.getParent()).findViewById(R.id.navigation_right)).setVisibility(View.VISIBLE);
                    isFirst = false;
                    return;
                }
                if (leftArrow) {
                    (((View) scroller.getParent()).findViewById(R.id.navigation_left)).setVisibility(View.VISIBLE);
                } else {
                    (((View) scroller.getParent()).findViewById(R.id.navigation_left)).setVisibility(View.INVISIBLE);
                }
                if (rightArrow) {
                    (((View) scroller.getParent()).findViewById(R.id.navigation_right)).setVisibility(View.VISIBLE);
                } else {
                    (((View) scroller.getParent()).findViewById(R.id.navigation_right)).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrollUp() {
                // Remembers which arrows were visible so onScrollDown can restore them, then hides
                // both.
                leftArrow = (((View) scroller.getParent()).findViewById(R.id.navigation_left)).getVisibility() == View.VISIBLE;
                rightArrow = (((View) scroller.getParent()).findViewById(R.id.navigation_right)).getVisibility() == View.VISIBLE;
                (((View) scroller.getParent()).findViewById(R.id.navigation_left)).setVisibility(View.INVISIBLE);
                (((View) scroller.getParent()).findViewById(R.id.navigation_right)).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Arrow visibility saved by onScrollUp for onScrollDown.
     */
    private boolean leftArrow = false, rightArrow = false;
    /**
     * True until the first onScrollDown.
     */
    private boolean isFirst = true;

    /**
     * Time of the last accepted record or screenshot tap; shared by both, so each throttles the
     * other.
     */
    private long lastTime = 0l;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_playback:
                //录像
                if (scview == null) {
                    break;
                }
                // Record, screenshot and mute act only when the chosen screen is playing.
                if (!scview.isChoosePlaying()) {
                    break;
                }
                // Taps less than one second apart are dropped. A record tap at 5000 ms followed by
                // a screenshot tap at 5600 ms leaves the screenshot untaken, since 600 is not
                // above 1000. lastTime is updated before the action runs.
                long tempTime = Calendar.getInstance().getTimeInMillis();
                if (tempTime - lastTime > 1000) {
                    lastTime = tempTime;
                } else {
                    break;
                }
                // A result of 0 shows the highlighted recording icon; any other value shows the
                // idle icon.
                int recordAction = scview.recordAction();
                if (recordAction == 0) {
                    videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                } else {
                    videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
                break;
            case R.id.screen_playback:
                //截屏
                if (scview == null) {
                    break;
                }
                if (!scview.isChoosePlaying()) {
                    break;
                }
                long curTime = Calendar.getInstance().getTimeInMillis();
                if (curTime - lastTime > 1000) {
                    lastTime = curTime;
                } else {
                    break;
                }
                scview.takePhoto();
                break;
            case R.id.mute_playback:
                //静音
                if (scview == null) {
                    break;
                }
                if (!scview.isChoosePlaying()) {
                    break;
                }

                // Mute has no one-second throttle; a result of 0 shows icon_index_mute3x, and
                // anything else shows btn_mute3x.
                int voiceAction = scview.voiceAction();
                if (voiceAction == 0) {
                    mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                } else {
                    mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                }
                break;
            case R.id.switch_playback:
                //单分
                if (isVrBack) {
                    break;
                }
                // Models below 2000 stay single-screen, so the switch is ignored for them; a model
                // that does not parse falls through to the toggle.
                if (info != null) {
                    try {
                        int equpModle = Integer.parseInt(info.getEquoModle());
                        if (equpModle < 2000) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Toggles between one and four screens. The label names the mode a tap would
                // switch to: after switching to 4 it reads single, and after switching to 1 it
                // reads multi.
                int screenNum = scview.getScreenSize();
                if (screenNum == 1) {
                    switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn1_planback_switch3x), null, null);
                    switchPlayback.setText(getString(R.string.single));
                    scview.switchScreen(4);
                } else {
                    switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
                    switchPlayback.setText(getString(R.string.multi));
                    scview.switchScreen(1);
                }
                break;
            case R.id.close_playback:
                //关闭或重连选中画面
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if (scview != null) {
                        // Closes the chosen screen if it is playing, otherwise reconnects it, and
                        // sets the button to offer the opposite action next.
                        if (scview.isChoosePlayingBest()) {
                            scview.closeChooseScreen();
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                            closePlayback.setText(getString(R.string.single_reconnection));
                        } else {
                            scview.reconnectChooseScreen();
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                            closePlayback.setText(getString(R.string.close));
                        }
                        // The close-all button follows whether any screen still plays; when none
                        // does, the mute and record icons also go back to idle.
                        boolean isplaying = scview.isPlaying();
                        if (!isplaying) {
                            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                            closeAllPlayback.setText(getString(R.string.reconnection));
                            mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        } else {
                            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                            closeAllPlayback.setText(getString(R.string.close_all));
                        }
                    }
                    intervalTime = System.currentTimeMillis();
                }
                break;
            case R.id.close_all_playback:
                //关闭或重连所有画面
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if (scview != null) {
                        // Closes every screen when any is playing and resets all dependent
                        // buttons; otherwise reconnects all and sets both close buttons back to
                        // close.
                        boolean isPlaying = scview.isPlaying();
                        if (isPlaying) {
                            scview.closeAllScreen();
                            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                            closeAllPlayback.setText(getString(R.string.reconnection));
                            mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                            closePlayback.setText(getString(R.string.single_reconnection));
                        } else {
                            scview.reConnect();
                            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                            closeAllPlayback.setText(getString(R.string.close_all));
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                            closePlayback.setText(getString(R.string.close));
                        }
                    }
                    intervalTime = System.currentTimeMillis();
                }
                break;
            // Complete button of the credential dialog; this fragment is set as its listener in
            // action(Intent).
            case R.id.complete:
                // The view's tag must hold the device id as a String; with no tag the tap is
                // ignored.
                if (v.getTag() == null) {
                    return;
                }
                final String deviceid = (String) v.getTag();
                final String account = changedDeviceAccountDialog.getInputAccount();
                final String password = changedDeviceAccountDialog.getInputPassword();
                // An empty account or password shows a toast, focuses that field and sends
                // nothing.
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(getActivity(), R.string.account_is_null, Toast.LENGTH_SHORT).show();
                    changedDeviceAccountDialog.requestInputAccountFocus();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getActivity(), R.string.password_is_null, Toast.LENGTH_SHORT).show();
                    changedDeviceAccountDialog.requestInputPasswordFocus();
                    return;
                }
                showProgressDialog();
                // The account and password are trimmed for the request.
                Map params = new HashMap<>();
                params.put("device_id", deviceid);
                params.put("local_user", account.trim());
                params.put("local_pwd", password.trim());
                // Captured here so the callbacks can reach the activity from the worker thread.
                final FragmentActivity activity = getActivity();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // prepare gives this worker a Looper, and loop below keeps the thread alive
                        // until a callback quits it. The toasts are shown on the main thread.
                        Looper.prepare();
                        final Looper looper = Looper.myLooper();
                        // The player id is read from the dialog on the worker thread, before
                        // clear() runs below.
                        final int deviceID = changedDeviceAccountDialog.getID();
                        // Both callbacks dismiss the progress dialog on the UI thread and quit
                        // this thread's looper, which lets Looper.loop below return and the thread
                        // end.
                        HttpInferaceFactory.getPostResponse("https://backend.example/as/device/checkDeviceLocalUserPwd", params, new HttpInferaceFactory.postCallBack() {
                            @Override
                            public void responseSuccess(String data) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                                looper.quit();
                                // Empty data and unparsable JSON both give the generic failure
                                // toast.
                                if (TextUtils.isEmpty(data)) {
                                    ToastUtils.ToastMessage(activity, activity.getString(R.string.operateFaile));
                                    return;
                                }
                                try {
                                    JSONObject json = new JSONObject(data);
                                    // A code of 0 applies the new credentials to the player with
                                    // the captured id; any other code shows the server's msg text.
                                    if (json.optInt("code") == 0) {
                                        if (scview != null) {
                                            scview.changedAccountPassword(deviceID, account, password);
                                        }
                                        ToastUtils.ToastMessage(activity, activity.getString(R.string.action_success));
                                    } else {
                                        String msg = json.optString("msg");
                                        ToastUtils.ToastMessage(activity, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.ToastMessage(activity, activity.getString(R.string.operateFaile));
                                }
                            }

                            @Override
                            public void responseError(int errorCode) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                                looper.quit();
                                ToastUtils.ToastMessage(activity, activity.getString(R.string.operateFaile));
                            }
                        });
                        // The dialog's inputs are cleared after the request is sent and before the
                        // loop starts.
                        changedDeviceAccountDialog.clear();
                        Looper.loop();
                    }
                }).start();
                // The dialog is dismissed on the calling thread right after start, without waiting
                // for the response.
                changedDeviceAccountDialog.dismiss();
                break;
        }
    }

    @Override
    public void nowPlayTime(int playerID, Calendar timestamp) {
        // Updates happen only for the chosen screen, only while it plays and only while the
        // fragment is attached, so position ticks from other screens never move the scale.
        if (!isAdded()) {
            return;
        }
        if (scalePanel == null) {
            return;
        }
        if (scview == null) {
            return;
        }
        if (scview.getChooseID() != playerID) {
            return;
        }
        if (!scview.isPlaying()) {
            return;
        }
        LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 7777777777777 time = %s", DateFormat.getDateTimeInstance().format(new Date(timestamp.getTimeInMillis())));
        // Moves the cursor to the reported time, then reloads the chosen screen's segments; a null
        // list clears the drawn segments.
        scalePanel.setCalendar(timestamp, false);
        List<TVideoFile> data = scview.getChooseBackplayRecordTime();
        if (data == null) {
            LogUtil.debugLog("playback##nowPlayTime changed clear time aaaaaaaaaaa");
            scalePanel.setTimeData(null);
            scalePanel.invalidate();
        } else {
            scalePanel.setTimeData(data);
            scalePanel.invalidate();
        }
    }

    @Override
    public void queryRecordTimeResult(final List<TVideoFile> tVideoFiles, int nowPlayerID) {
        if (!isAdded()) {
            return;
        }
        // A null list is ignored and leaves any stored segments for that player.
        if (tVideoFiles == null) {
            return;
        }
        // Stored for every player, but only the chosen screen's list is drawn.
        recordTimes.put(nowPlayerID, tVideoFiles);
        LogUtil.debugLog("playback## player length is %d", recordTimes.size());
        if (nowPlayerID != scview.getChooseID()) {
            return;
        }
        // Drawing is posted with runOnUiThread, so the result may arrive on any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debugLog("playback## time length is %d", tVideoFiles.size());
                scalePanel.setTimeData(tVideoFiles);
                scalePanel.invalidate();
                Calendar cal = scview.getNowPlayCalender();
                if (cal == null) {
                    return;
                }
                // A year of 1970 is treated as no position, leaving the cursor where it is.
                if (cal.get(Calendar.YEAR) == 1970) {
                    return;
                }
                scalePanel.setCalendar(cal, true);
            }
        });
    }

    @Override
    public boolean shouldScreenChangeListener() {
        return false;
    }

    @Override
    public void page(int currentPage, int totalPage) {

    }

    /**
     * Syncs the mute, record and close buttons to the newly chosen screen, then redraws the
     * timeline for it.
     */
    @Override
    public void chooseScreenChanged(int nowPlayerID) {
        if (!isAdded()) {
            return;
        }
        if (scview == null) {
            return;
        }
        boolean opening = scview.isOpeningVoice();
        if (opening) {
            mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
        } else {
            mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
        }

        boolean recording = scview.isRecording();
        if (recording) {
            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
        } else {
            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
        }
        boolean isClosePlaying = scview.isChoosePlayingBest();
        if (isClosePlaying) {
            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
            closePlayback.setText(getString(R.string.close));
        } else {
            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
            closePlayback.setText(getString(R.string.single_reconnection));
        }
        // Cursor source, in order: the view's back-play time; without it and with no segments, the
        // current clock time; otherwise the now-play calendar or, if that is null, the current
        // clock time. A 1970 year in that last case leaves the cursor as it is.
        Calendar cal = scview.getBackPlayNowTime();
        if (cal != null) {
            LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 4444444444444 time = %s", DateFormat.getDateTimeInstance().format(new Date(cal.getTimeInMillis())));
            scalePanel.setCalendar(cal, false);
            List<TVideoFile> data = scview.getChooseBackplayRecordTime();
            if (data == null) {
                LogUtil.debugLog("playback##nowPlayTime changed clear time 11111111111");
                scalePanel.setTimeData(null);
                scalePanel.invalidate();
            } else {
                scalePanel.setTimeData(data);
                scalePanel.invalidate();
            }
        } else {
            List<TVideoFile> data = scview.getChooseBackplayRecordTime();
            if (data == null) {
                LogUtil.debugLog("playback##nowPlayTime changed clear time 22222222222222");
                scalePanel.setTimeData(null);
                scalePanel.invalidate();
                LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 5555555555 time ");
                scalePanel.setCalendar(Calendar.getInstance(), false);
            } else {
                scalePanel.setTimeData(data);
                scalePanel.invalidate();
                Calendar nowCal = scview.getNowPlayCalender();
                if (nowCal == null) {
                    nowCal = Calendar.getInstance();
                    nowCal.setTimeInMillis(System.currentTimeMillis());
                }
                if (nowCal.get(Calendar.YEAR) == 1970) {
                    return;
                }
                scalePanel.setCalendar(nowCal, false);
            }
        }
    }

    @Override
    public void screenNumberChanged(int screenNumber) {
        if (!isAdded()) {
            return;
        }
        // Only 1 and 4 change the label; other counts leave it as it was.
        if (screenNumber == 4) {
            switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn1_planback_switch3x), null, null);
            switchPlayback.setText(getString(R.string.single));
        } else if (screenNumber == 1) {
            switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
            switchPlayback.setText(getString(R.string.multi));
        }
    }

    @Override
    public void playFaild() {
        // Resyncs the close-all and close buttons after a failed play; the timeline is left
        // unchanged.
        if (scview == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        boolean isPlaying = scview.isPlaying();
        if (!isPlaying) {
            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
            closeAllPlayback.setText(getString(R.string.reconnection));
            mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
        } else {
            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
            closeAllPlayback.setText(getString(R.string.close_all));
        }
        boolean isClosePlaying = scview.isChoosePlayingBest();
        if (isClosePlaying) {
            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
            closePlayback.setText(getString(R.string.close));
        } else {
            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
            closePlayback.setText(getString(R.string.single_reconnection));
        }
    }

    @Override
    public void reConnectStatus(boolean reconnection) {
        if (!isAdded()) {
            return;
        }
        // While nothing plays, the close-all label follows the reconnection flag; whenever
        // something plays, or scview is null, it offers close all.
        if (scview != null && !scview.isPlaying()) {
            if (reconnection) {
                //重连
                closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                closeAllPlayback.setText(getString(R.string.reconnection));
            } else {
                closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                closeAllPlayback.setText(getString(R.string.close_all));
            }
        } else {
            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
            closeAllPlayback.setText(getString(R.string.close_all));
        }
        if (scview != null && scview.isChoosePlayingBest()) {
            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
            closePlayback.setText(getString(R.string.close));
        } else {
            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
            closePlayback.setText(getString(R.string.single_reconnection));
        }
        // The timeline refresh below follows the same order as in chooseScreenChanged.
        if (scview == null) {
            return;
        }
        Calendar cal = scview.getBackPlayNowTime();
        if (cal != null) {
            LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 1111111111111 time = %s", DateFormat.getDateTimeInstance().format(new Date(cal.getTimeInMillis())));
            scalePanel.setCalendar(cal, false);
            List<TVideoFile> data = scview.getChooseBackplayRecordTime();
            if (data == null) {
                scalePanel.setTimeData(null);
                scalePanel.invalidate();
            } else {
                scalePanel.setTimeData(data);
                scalePanel.invalidate();
            }
        } else {
            List<TVideoFile> data = scview.getChooseBackplayRecordTime();
            if (data == null) {
                scalePanel.setTimeData(null);
                scalePanel.invalidate();
                LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 22222222222 time = ");
                scalePanel.setCalendar(Calendar.getInstance(), false);
            } else {
                scalePanel.setTimeData(data);
                scalePanel.invalidate();
                Calendar nowCal = scview.getNowPlayCalender();
                if (nowCal == null) {
                    nowCal = Calendar.getInstance();
                    nowCal.setTimeInMillis(System.currentTimeMillis());
                }
                if (nowCal.get(Calendar.YEAR) == 1970) {
                    return;
                }
                scalePanel.setCalendar(nowCal, false);
            }
        }
    }

    @Override
    public void action(Intent intent) {
        if (!isAdded()) {
            return;
        }
        if (intent == null) {
            return;
        }
        // Two actions are handled, a player status broadcast and a request to show the credential
        // dialog; any other action is ignored.
        String action = intent.getAction();
        if ("longse.action.PreviewActivity".equals(action)) {
            LogUtil.debugLog("PrewVideo##onReceive intent = " + intent.toString());
            // These extras are read, but their values are not used.
            intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentAction", -1);
            intent.getIntExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", -1);
            int result = intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", -1);
            // Only a deviceplayeraction of 4 together with a result of 0 continues; everything
            // else returns without changes.
            if (intent.getIntExtra("deviceplayeraction", -1) != 4) {
                return;
            }
            if (result != 0) {
                return;
            }
            intent.getIntExtra("longse.frame.screenview.streamidkey", -1);
            // Same button and timeline sync as chooseScreenChanged, except that the last branch
            // has no 1970 check.
            if (scview != null) {
                if (scview.isOpeningVoice()) {
                    mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                } else {
                    mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                }

                boolean recording = scview.isRecording();
                if (recording) {
                    videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                } else {
                    videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
                boolean isClosePlaying = scview.isChoosePlayingBest();
                if (isClosePlaying) {
                    closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    closePlayback.setText(getString(R.string.close));
                } else {
                    closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                    closePlayback.setText(getString(R.string.single_reconnection));
                }
                Calendar cal = scview.getBackPlayNowTime();
                if (cal != null) {
                    LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 4444444444444 time = %s", DateFormat.getDateTimeInstance().format(new Date(cal.getTimeInMillis())));
                    scalePanel.setCalendar(cal, false);
                    List<TVideoFile> data = scview.getChooseBackplayRecordTime();
                    if (data == null) {
                        LogUtil.debugLog("playback##nowPlayTime changed clear time 11111111111");
                        scalePanel.setTimeData(null);
                        scalePanel.invalidate();
                    } else {
                        scalePanel.setTimeData(data);
                        scalePanel.invalidate();
                    }
                } else {
                    List<TVideoFile> data = scview.getChooseBackplayRecordTime();
                    if (data == null) {
                        LogUtil.debugLog("playback##nowPlayTime changed clear time 22222222222222");
                        scalePanel.setTimeData(null);
                        scalePanel.invalidate();
                        LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 5555555555 time ");
                        scalePanel.setCalendar(Calendar.getInstance(), false);
                    } else {
                        scalePanel.setTimeData(data);
                        scalePanel.invalidate();
                        Calendar nowCal = scview.getNowPlayCalender();
                        if (nowCal == null) {
                            nowCal = Calendar.getInstance();
                            nowCal.setTimeInMillis(System.currentTimeMillis());
                        }
                        LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 666666666666666 time = %s", DateFormat.getDateTimeInstance().format(new Date(nowCal.getTimeInMillis())));
                        scalePanel.setCalendar(nowCal, false);
                    }
                }
            }
        } else if ("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG".equals(action)) {
            //显示 修改设备用户名密码广播
            if (scview != null) {
                // All screens are closed first, even when the dialog ends up not being shown.
                scview.closeAllScreen();
            }
            int ID = intent.getIntExtra("player_id", -1);
            final String deviceID = intent.getStringExtra("player_deviceid");
            String deviceName = intent.getStringExtra("player_devicename");
            int action1 = intent.getIntExtra("player_action", -1);
            if (action1 == DevicePlayer.SHOW_CHANGED_ACCOUNT_DIALOG) {
                // With a device argument the dialog is not offered: a username-error toast is
                // shown and the host activity finishes.
                if (info != null) {
                    ToastUtils.ToastMessage(getActivity(), getString(R.string.username_error));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return;
                }
                // The dialog is built once and reused; this fragment handles its complete button
                // in onClick.
                if (changedDeviceAccountDialog == null) {
                    changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
                    changedDeviceAccountDialog.setCompleteOnClickListener(this);
                }
                // Title, player id and device id are set only when the dialog is hidden, so a
                // second broadcast while it shows keeps the first device.
                if (!changedDeviceAccountDialog.isShowing()) {
                    changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog, deviceName, deviceID));
                    changedDeviceAccountDialog.setID(ID);
                    changedDeviceAccountDialog.setDeviceId(deviceID);
                    changedDeviceAccountDialog.show();
                }
            }
        }
    }

    @Override
    public void clickAddView(Intent intent, int requestCode) {
        if (!isAdded()) {
            return;
        }
        if (intent == null) {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Hands the chosen devices to the screen view to start playing them; a null list does nothing.
     */
    public void StartPlayBack(List<ChooseItem> mDevices) {
        if (mDevices == null) {
            return;
        }
        scview.setContentDataAndPlay(mDevices);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 with RESULT_OK is handled; the device list is read from the devices
        // bundle, and an empty list starts nothing.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getBundleExtra("devices");
            if (extras != null) {
                List<ChooseItem> mDevices = (List<ChooseItem>) extras.getSerializable("devices");
                if (mDevices.size() > 0) {
                    StartPlayBack(mDevices);
                }
            }
        }
    }

    /**
     * Date picker that keeps the soft keyboard hidden when its window is created.
     */
    class MyDatePickerDialog extends DatePickerDialog {
        MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        /**
         * The empty override replaces DatePickerDialog's onStop, so the base class's stop handling
         * does not run.
         */
        @Override
        protected void onStop() {

        }
    }

    /**
     * Values during a drag are ignored; seeking happens only in onValueChangeEnd.
     */
    @Override
    public void onValueChange(float value) {

    }

    /**
     * Seeks the chosen screen to the time where the scale was released, within the outer bounds of
     * its segments.
     */
    @Override
    public void onValueChangeEnd(Calendar calendar) {
        if (scview != null) {
            if (calendar != null) {
                long skipTime = calendar.getTimeInMillis();
                List<TVideoFile> records = scview.getChooseBackplayRecordTime();
                // Only the first start and the last end are checked, so the list is taken to be in
                // time order. With segments 08:00–09:00 and 13:00–14:00, a release at 07:30 or
                // 14:30 snaps the cursor back to the current play time with no seek, while 10:30
                // is still sought.
                if (records != null && records.size() > 0) {
                    int size = records.size();
                    if (records.get(0).startTime != null && skipTime < records.get(0).startTime.getTimeInMillis()) {
                        LogUtil.debugLog("skipTime##tagplayback##onValueChangeEnd skip < start");
                        scalePanel.setCalendar(scview.getBackPlayNowTime(), false);
                        return;
                    }
                    if (records.get(size - 1).endTime != null && skipTime > records.get(size - 1).endTime.getTimeInMillis()) {
                        LogUtil.debugLog("skipTime##tagplayback##onValueChangeEnd skip > start");
                        scalePanel.setCalendar(scview.getBackPlayNowTime(), false);
                        return;
                    }
                }
            }
            // A null calendar, or no segments, skips the bounds check and goes straight to
            // skipTime.
            scview.skipTime(calendar);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Reads the system auto-rotate setting; a missing setting throws and leaves the layout
            // unchanged.
            int mode = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            LogUtil.e("screenchangescreenchange==",String.valueOf(mode));
            // With auto-rotate on, portrait shows the title and bottom bar and gives the screen
            // view height 0 below a 48 dp top margin, while landscape hides both bars and lets the
            // view fill its parent. hvChanged is called only in this branch.
            if (mode == 1) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    playbackTitle.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    if (scview != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                        lp.height = 0;
                        lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                        scview.setLayoutParams(lp);
                    }
                }
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    playbackTitle.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    if (scview != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.setMargins(0, 0, 0, 0);
                        scview.setLayoutParams(lp);
                    }
                }
                if (scview != null) {
                    scview.hvChanged();
                }
            } else {
                // With auto-rotate off the portrait layout is always used, whatever the new
                // orientation.
                playbackTitle.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                if (scview != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                    lp.height = 0;
                    lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                    scview.setLayoutParams(lp);
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getActions() {
        // Broadcast actions handled by the action(String, Intent, BroadcastReceiver) override
        // below; the login action gets no handling of its own there beyond the super call.
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.loginaction");
        actions.add("com.longse.freeip.action.quitapp");
        actions.add("com.longse.freeip.closeplayer");
        actions.add("com.longse.freeip.deldevice");
        actions.add(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        return actions;
    }

    /**
     * Set when the close-system-dialogs broadcast arrives; onResume reconnects once and clears it.
     */
    private boolean isClickHome = false;

    @Override
    public void action(String action, Intent intent, BroadcastReceiver mBroadcastReceiver) {
        super.action(action, intent, mBroadcastReceiver);
        // Closing system dialogs closes every screen and marks the fragment so that onResume
        // reopens them.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            isClickHome = true;
            if (scview != null) {
                scview.closeAllScreen();
            }
        } else if ("com.longse.freeip.action.quitapp".equals(action)) {
            // Quitting closes all screens and then frees the view's resources.
            scview.closeAllScreen();
            scview.clearResource();
        } else {
            // The close-player action closes every screen; for the delete-device action with a
            // result extra of 200, the intent is passed on to the screen view.
            if ("com.longse.freeip.closeplayer".equals(action)) {
                scview.closeAllScreen();
            }
            int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
            if (result == 200) {
                if ("com.longse.freeip.deldevice".equals(action)) {
                    if (scview != null) {
                        scview.action(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onShow() {
        // Showing closes any open screens and puts the view back into preview mode.
        super.onShow();
        scview.closeAllScreen();
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Screens close at once, while preview mode is turned off one second later on the handler.
        scview.closeAllScreen();
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scview.setShowNoSupportToast(false);
                    scview.setPreView(false);
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Final teardown closes every screen and turns preview mode off.
        super.onDestroy();
        scview.closeAllScreen();
        scview.setShowNoSupportToast(false);
        scview.setPreView(false);
    }
}
