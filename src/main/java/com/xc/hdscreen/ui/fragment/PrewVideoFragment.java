/*
 * Drives a live-preview screen: a FrameLayoutScreenView grid of players plus a toolbar for split
 * count, stream quality, mute, snapshot, recording, PTZ, and closing or reconnecting one screen or
 * all of them. When the arguments carry an "sndevice" EqupInfo, it previews that one device and
 * restores grid state from StringCache, which the title switch button saves before handing over to
 * the playback fragment. Without arguments it shows the paged grid with the menu button. The grid
 * reports back through ChooseScreenChangedListener and broadcast actions, and each callback
 * rebuilds the toolbar icons and labels from scview's current state; orientation changes switch
 * between the portrait layout and a full-screen landscape grid.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SNLoginActivity;
import com.xc.hdscreen.ui.player.DevicePlayer;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView.ChooseScreenChangedListener;
import com.xc.hdscreen.ui.player.PlayerConfig;
import com.xc.hdscreen.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DensityUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.MyUtils;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.MyHorizontalScrollView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OnClickListener both for the toolbar buttons and for the account dialog's complete
 * button (R.id.complete), and as the ChooseScreenChangedListener that the grid calls when
 * selection, split count, play state or paging changes.
 */
public class PrewVideoFragment extends BaseFragment implements OnClickListener,ChooseScreenChangedListener {


    private TextView oneScreen;
    private TextView fourScreen ;
    private TextView nineScreen ;
    private TextView sixteenScreen ;
    private TextView flunt ;
    private TextView videoPrew;
    private TextView screenPrew ;
    private TextView mutePrew ;
    private TextView ptzPrew ;
    private TextView closePrew ;
    private TextView closeAllPrew ;
    private FrameLayoutScreenView scview ;
    private LinearLayout bottomView ;
    private MyHorizontalScrollView scroller;
    /**
     * onScrollUp records whether each navigation arrow was visible before it hides both arrows,
     * and onScrollDown uses these two flags to put the arrows back as they were.
     */
    private boolean leftArrow = false;
    private boolean rightArrow = false;
    /**
     * True until the first onScrollDown. That first call only reveals the right arrow, because no
     * arrow state has been recorded yet.
     */
    private boolean isFirst = true;
    /**
     * Debounce window in milliseconds for the split and close buttons. Example: a click accepted
     * at t=5000 sets intervalTime to 5000; a click at 5800 fails 5000+1000<5800 and is ignored,
     * while one at 6100 passes.
     */
    private static final int TIME_INTERVAL=1000;

    /**
     * Time of the last accepted split or close click. All six debounced buttons share it, so a
     * click on any of them blocks the others for TIME_INTERVAL. It starts at 0, so the first click
     * passes.
     */
    private long intervalTime;
    /**
     * Layout params of videoPrew with the width set to one fifth of the screen. The same object is
     * given to all six action buttons, and showResolution copies it to size the popup rows.
     */
    private LayoutParams lp;
    /**
     * Most recent stream popup. It is kept so that onConfigurationChanged can dismiss it when the
     * toolbar it is anchored to is hidden in landscape.
     */
    private PopupWindow popupWindow;
    /**
     * Created lazily the first time a device rejects its stored credentials. After that it is
     * reused, and its complete button routes back to onClick.
     */
    private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
    /**
     * Device from the "sndevice" argument. When it is non-null the fragment is in single-device
     * mode: split changes are refused for models below 2000, and account errors finish the
     * activity instead of opening the dialog.
     */
    private EqupInfo info;
    /**
     * Display size in pixels, read in onCreateView before initView runs; initView divides width by
     * five.
     */
    private int width;
    private int height;
    private TitleView titleView;

    /**
     * searchStatus switches between this view and the result text below it.
     */
    private View yao_yao;
    private TextView yaoyiyao_result;
    /**
     * Message code that MyHandler reacts to; it ignores any other what value.
     */
    private static final int SEARCHOVER = 20170328 ;
    /**
     * Shows either the device-count text, built from searchs.size(), or the yao_yao view, never
     * both. With isHave false the text is cleared and hidden.
     */
    private void searchStatus(boolean isHave){
        if(isHave){
            yaoyiyao_result.setText(getString(R.string.find_num_dev, searchs.size()));
            yaoyiyao_result.setVisibility(View.VISIBLE);
            yao_yao.setVisibility(View.GONE);
        }else{
            yaoyiyao_result.setText("");
            yaoyiyao_result.setVisibility(View.GONE);
            yao_yao.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout params are left for the container to
        // assign.
        View getView = inflater.inflate(R.layout.prew_fg_layout, null);

        // The display width has to be read before initView, which sizes the toolbar buttons from
        // it.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();

        titleView = (TitleView) getView.findViewById(R.id.title);
        titleView.setTitle(R.string.prew_video);

        titleView.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);

        titleView.setRightImg(R.drawable.icon_index_help_3x);
        titleView.setRightImgVisibility(View.INVISIBLE);
        // Default left button: opens the side menu only when the host is MainActivity.
        // Single-device mode replaces this with a back button below.
        titleView.setLeftButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = PrewVideoFragment.this.getActivity();
                if(activity != null && activity instanceof MainActivity){
                    ((MainActivity)activity).openMenu();
                }
            }
        });
        initView(getView);
        // Starts every instance in the 4-way split. The single-device branch may override it with
        // a cached or model-forced size.
        screenTextNum(4);

        // Arguments mean single-device mode. The StringCache keys read here are the same ones the
        // switch button writes, so coming back from the playback fragment restores the same page,
        // selected screen, split and configs. Each value stays -1 or null when it is not cached.
        Bundle bundle= getArguments();
        int screenPosition =-1;
        if(bundle !=null){
            this.info = (EqupInfo) bundle.getSerializable("sndevice");
            int metaPage =-1;
            if(StringCache.getInstance().getBusinessDate("mpage")!=null){
                metaPage = (Integer) StringCache.getInstance().getBusinessDate("mpage");
            }
            int metamScreenPosition =-1;
            if(StringCache.getInstance().getBusinessDate("mScreenPosition")!=null){
                metamScreenPosition = (Integer) StringCache.getInstance().getBusinessDate("mScreenPosition");
            }

            if(StringCache.getInstance().getBusinessDate("mscreenNum")!=null){
                screenPosition = (Integer) StringCache.getInstance().getBusinessDate("mscreenNum");
            }
            Map<Integer,PlayerConfig> metaMap = null;
            if(StringCache.getInstance().getBusinessDate("configsplay")!=null){
                // Unchecked cast: the cache holds the map that the switch button stored from
                // scview.getmPlayerConfigs().
                metaMap =  (Map<Integer, PlayerConfig>) StringCache.getInstance().getBusinessDate("configsplay");
            }

            // Without an EqupInfo in the bundle, none of the grid setup below runs and no
            // reconnect is started.
            if(this.info != null){
                titleView.setTitle(info.getEqupId());
                titleView.setTitleLeftDrawable(R.drawable.icon_back_3x);
                // In single-device mode the left button closes the host activity instead of
                // opening the menu.
                titleView.setLeftButtonOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = PrewVideoFragment.this.getActivity();
                        if(activity != null){
                            activity.finish();
                        }
                    }
                });

                // The switch-to-playback button is offered only for devices that are not local
                // players; for local ones the right image is removed.
                if(!info.isLocalePlayer()) {
                    titleView.setRightImg(R.drawable.icon_switch_3x);
                    titleView.setRightOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Acts only under SNLoginActivity. The grid state is saved first, then
                            // every screen is closed, and showFg is posted 300 ms later; if there
                            // is no handler, showFg runs at once.
                            final Activity ac =  PrewVideoFragment.this.getActivity();
                            if(ac != null && ac instanceof SNLoginActivity){
                                if(scview != null){
                                    StringCache.getInstance().saveBusinessDate("mScreenPosition",scview.getmScreenPosition());
                                    StringCache.getInstance().saveBusinessDate("mscreenNum",scview.getScreenSize());
                                    StringCache.getInstance().saveBusinessDate("mpage",scview.getmPage());
                                    StringCache.getInstance().saveBusinessDate("configsplay",scview.getmPlayerConfigs());
                                }

                                if(scview != null)
                                    scview.closeAllScreen();
                                if(handler != null){
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((SNLoginActivity)ac).showFg("play_back_fg_tag");
                                        }
                                    }, 300);
                                }else{
                                    ((SNLoginActivity)ac).showFg("play_back_fg_tag");
                                }

                            }
                        }
                    });
                } else {
                    titleView.setRightImgVisibility(View.GONE);
                }
                scview.setAddImgResourceType(5);
                // A non-numeric model throws NumberFormatException, which is caught, so the cached
                // split count stays in effect. Example: model "1500" forces screenPosition to 1
                // and overrides a cached 9, while "3000" with a cached 9 leaves 9.
                try {
                    // models below 2000 only support a single screen
                    if(Integer.parseInt(info.getEquoModle()) < 2000){
                        screenPosition = 1;
                        scview.switchScreen(1);
                        screenTextNum(1);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Only the four supported split sizes are applied. The -1 default, or any other
                // cached value, keeps the split already chosen above.
                if(screenPosition == 1 || screenPosition == 4 || screenPosition == 9 || screenPosition == 16) {
                    scview.switchScreen(screenPosition);
                    screenTextNum(screenPosition);
                }

                // Only positive cached values are restored, so a cached 0 is skipped just like the
                // -1 default.
                if(metaPage > 0 ){
                    scview.setmPage(metaPage);
                }

                // The selected screen is restored after the page, and both are restored before
                // setInfo and the configs are handed over.
                if(metamScreenPosition > 0) {
                    scview.setmScreenPosition(metamScreenPosition);
                }
                scview.setInfo(info);
                // Restored configs have their playback flag cleared so that they reopen as live
                // preview. With nothing cached, snMode sets up the grid for the single device
                // instead.
                if(metaMap != null){
                    for (Map.Entry<Integer, PlayerConfig> entry : metaMap.entrySet()) {
                        entry.getValue().setPlayback(false);
                    }
                    scview.setmPlayerConfigs(metaMap);
                }else{
                    scview.snMode();
                }
                // Opens the streams only after split, page, selection, device and configs are all
                // in place.
                scview.reConnect();

            }


        }else{
            // Launched directly in landscape: the title and toolbar are hidden and the grid fills
            // the screen with no margins, matching what onConfigurationChanged does on rotation.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                titleView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                if(scview !=null){
                    MarginLayoutParams layoutParams = (MarginLayoutParams) scview.getLayoutParams();
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.setMargins(0, 0, 0, 0);
                    scview.setLayoutParams(layoutParams);
                }

            }
            // Paging is shown only in the multi-device mode; page() fills in the "current/max"
            // text.
            page.setVisibility(View.VISIBLE);
            scview.setAddImgResourceType(1);
            screenTextNum(4);


            // Sensor and vibrator services are fetched only in this no-argument mode; in
            // single-device mode both stay null.
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            scview.reConnect();
        }
        return getView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume restores the preview flags. Only when a close-system-dialogs broadcast
        // closed the screens since the last resume does it reconnect, and the flag is then cleared
        // so that ordinary resumes do not reopen streams.
        if(scview!=null) {
            scview.setShowNoSupportToast(false);
            scview.setPreView(true);
            if(isClickHome)
                scview.reConnect();
        }
        isClickHome=false;
    }
    private void initView(View getView) {
        oneScreen = (TextView) getView.findViewById(R.id.one_screen);
        fourScreen = (TextView) getView.findViewById(R.id.four_screen) ;
        nineScreen = (TextView) getView.findViewById(R.id.nine_screen);
        sixteenScreen = (TextView)getView.findViewById(R.id.sixteen_screen);
        flunt = (TextView) getView.findViewById(R.id.flunt);
        videoPrew = (TextView) getView.findViewById(R.id.video_prew) ;
        screenPrew = (TextView) getView.findViewById(R.id.screen_prew) ;
        mutePrew = (TextView) getView.findViewById(R.id.mute_prew) ;
        ptzPrew = (TextView) getView.findViewById(R.id.ptz_prew) ;
        closePrew = (TextView) getView.findViewById(R.id.close_prew) ;
        closeAllPrew = (TextView) getView.findViewById(R.id.close_all_prew);
        scview = (FrameLayoutScreenView) getView.findViewById(R.id.screen_frame) ;
        bottomView = (LinearLayout) getView.findViewById(R.id.bottom_view);
        scroller = (MyHorizontalScrollView) getView.findViewById(R.id.scroller);
        page = (TextView) getView.findViewById(R.id.page);
        // The grid is reset and wired to this fragment as its listener before any screen is
        // opened.
        scview.closeAll();
        scview.setChooseScreenChangedListener(this);
        scview.setNativeHandler();
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);


        lp = videoPrew.getLayoutParams();
        LogUtil.e("screen=====width",String.valueOf(width));
        // Example: on a 1080 px wide display each of the six action buttons becomes 216 px wide.
        // They share one params object, so a later change to lp affects all of them.
        lp.width = width/5;
        videoPrew.setLayoutParams(lp);
        screenPrew.setLayoutParams(lp);
        mutePrew.setLayoutParams(lp);
        ptzPrew.setLayoutParams(lp);
        closePrew.setLayoutParams(lp);
        closeAllPrew.setLayoutParams(lp);
        oneScreen.setOnClickListener(this);
        fourScreen.setOnClickListener(this);
        nineScreen.setOnClickListener(this);
        sixteenScreen.setOnClickListener(this);
        flunt.setOnClickListener(this);
        videoPrew.setOnClickListener(this);
        screenPrew.setOnClickListener(this);
        mutePrew.setOnClickListener(this);
        ptzPrew.setOnClickListener(this);
        closePrew.setOnClickListener(this);
        closeAllPrew.setOnClickListener(this);

        // The left and right navigation arrows are siblings of the scroller, so each callback
        // reaches them through the scroller's parent.
        scroller.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {

            @Override
            public void onScrollMostRight() {
                ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollDown() {
                // The first scroll-down has no recorded state, so it only reveals the right arrow
                // and clears isFirst.
                if(isFirst){
                    ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                }else{
                    if(leftArrow){
                        ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                    }else{
                        ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                    }
                    if(rightArrow){
                        ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    }else{
                        ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrollUp() {
                // Records the current arrow visibility before hiding both arrows, so that
                // onScrollDown can put them back as they were.
                leftArrow = ((View)scroller.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View)scroller.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

        });
    }

    /**
     * Does nothing for a null list; otherwise hands the chosen items to the grid, which loads and
     * plays them.
     */
    private void startVideo(List<ChooseItem> list) {
        if(list == null) return;
        scview.setContentDataAndPlay(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The stream menu opens only while the selected screen is playing.
            case R.id.flunt:
                if(scview != null && scview.isChoosePlaying())
                {
                    PlayerConfig playerConfig = scview.getPlayerConfig();
                    // On an NVR shown in a multi-screen split, the menu opens only for a direct
                    // config; a null config in that case also returns without highlighting.
                    if(scview.isNvr() && scview.getScreenSize()!=1 && (playerConfig ==null || !playerConfig.isDirect())){
                        return;
                    }

                    flunt.setBackgroundResource(R.drawable.bg_shap);
                    showResolution();
                }
                break;
            case R.id.mute_prew:
                if(scview != null && scview.isChoosePlaying())
                {
                    // The value voiceAction returns picks the icon: 0 selects the same icon that
                    // chooseScreenChanged shows when isOpeningVoice is true.
                    if(scview.voiceAction() == 0){
                        mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                    }else {
                        mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    }
                }
                break;
            case R.id.one_screen :
                // Debounced through the shared intervalTime, so a split change within 1000 ms of
                // the last split or close click is dropped.
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    // In single-device mode a model below 2000 returns before intervalTime is
                    // updated, so the split stays at one and the refusal does not start a debounce
                    // window.
                    if(info != null){
                        try {
                            if(Integer.parseInt(info.getEquoModle()) < 2000){
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    screenTextNum(1);
                    intervalTime = System.currentTimeMillis();
                }
                break;
            case R.id.four_screen :
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if(info != null){
                        try {
                            if(Integer.parseInt(info.getEquoModle()) < 2000){
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    screenTextNum(4);
                    intervalTime = System.currentTimeMillis();
                }
                break;
            case R.id.nine_screen :
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if(info != null){
                        try {
                            if(Integer.parseInt(info.getEquoModle()) < 2000){
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    screenTextNum(9);
                    intervalTime = System.currentTimeMillis();
                }
                break;
            case R.id.sixteen_screen :
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if(info != null){
                        try {
                            if(Integer.parseInt(info.getEquoModle()) < 2000){
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    screenTextNum(16);
                    intervalTime = System.currentTimeMillis();
                }
                break;
            // PTZ toggling has no debounce and does not require the selected screen to be playing.
            case R.id.ptz_prew :
                if(scview != null){
                    scview.ptzAction();
                }
                break;
            case R.id.screen_prew :
                if(scview != null && scview.isChoosePlaying())
                {
                    // Snapshot and record share lastTime. Example: a snapshot at t=10000 makes a
                    // record click at 10600 do nothing, because 600 is not greater than 1000.
                    Calendar calendar = Calendar.getInstance();
                    long now = calendar.getTimeInMillis();
                    if(now-lastTime>1000){
                        lastTime = now;
                        scview.takePhoto();
                    }
                }
                break;
            case R.id.video_prew :
                if(scview != null && scview.isChoosePlaying())
                {
                    Calendar calendar = Calendar.getInstance();
                    long now = calendar.getTimeInMillis();
                    if(now-lastTime>1000){
                        lastTime = now;
                        // A return value of 0 selects the highlighted recording icon, the same one
                        // chooseScreenChanged shows when isRecording is true.
                        if(scview.recordAction() == 0) {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        }else {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        }
                    }
                }
                break;
            case R.id.close_prew :
                // Toggles only the selected screen, debounced through intervalTime like the split
                // buttons.
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if(scview != null){
                        // A selected screen that is playing is closed and the button turns into
                        // single-reconnect; otherwise that screen is reconnected and the button
                        // goes back to close.
                        if(scview.isChoosePlayingBest()){
                            scview.closeChooseScreen();
                            closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                            closePrew.setText(getString(R.string.single_reconnection));
                        }else{
                            scview.reconnectChooseScreen();
                            closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                            closePrew.setText(getString(R.string.close));
                        }

                        // The close-all button is rebuilt from whether any screen is still playing
                        // after the toggle.
                        if(scview.isPlaying()){
                            closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                            closeAllPrew.setText(getString(R.string.close_all));
                        }else{

                            closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                            closeAllPrew.setText(getString(R.string.reconnection));
                        }
                        // Mute and record icons are reset to their off state after either action.
                        mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                        videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                    }
                    intervalTime = System.currentTimeMillis();
                }
                break;
            case R.id.close_all_prew :
                // If anything is playing, every screen is closed and all action buttons change to
                // their closed look; otherwise reConnect reopens the grid and both close buttons
                // go back to their close labels.
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if(scview != null){
                        if(scview.isPlaying()){
                            scview.closeAllScreen();
                            closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                            closeAllPrew.setText(getString(R.string.reconnection));
                            mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                            closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                            closePrew.setText(getString(R.string.single_reconnection));
                        }else{
                            scview.reConnect();
                            closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                            closeAllPrew.setText(getString(R.string.close_all));
                            closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                            closePrew.setText(getString(R.string.close));
                        }
                    }
                    intervalTime = System.currentTimeMillis();
                }
                break;
            case R.id.complete:
                // Handles the account dialog's complete button. Its tag carries the device id
                // string, and a null tag does nothing.
                if(v.getTag()!=null){
                    final String deviceid = (String) v.getTag();
                    final String account = changedDeviceAccountDialog.getInputAccount();
                    final String password = changedDeviceAccountDialog.getInputPassword();
                    // An empty account or password shows a toast, moves focus to the empty field
                    // and leaves the dialog open.
                    if(TextUtils.isEmpty(account)){
                        Toast.makeText(getActivity(), R.string.account_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputAccountFocus();
                        return;
                    }

                    if(TextUtils.isEmpty(password)){
                        Toast.makeText(getActivity(), R.string.password_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputPasswordFocus();
                        return;
                    }

                    showProgressDialog();
                    // The trimmed credentials and the device id are posted as form parameters.
                    final Map<String,String> params = new HashMap<>();
                    params.put("device_id", deviceid);
                    params.put("local_user", account.trim());
                    params.put("local_pwd", password.trim());
                    // The activity is captured on the UI thread, because the callbacks run on the
                    // worker thread and use it for runOnUiThread, toasts and strings.
                    final Activity activity = getActivity();
                    // The request runs on a new worker thread. Looper.prepare gives that thread a
                    // message queue, and Looper.loop then keeps the thread alive, handling
                    // messages until a callback quits its looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            final Looper looper = Looper.myLooper();
                            // The screen id is read before changedDeviceAccountDialog.clear()
                            // below runs on this thread.
                            final int id = changedDeviceAccountDialog.getID();
                            HttpInferaceFactory.getPostResponse("https://www.device-service.example/as/device/checkDeviceLocalUserPwd",
                                    params,new HttpInferaceFactory.postCallBack() {
                                        @Override
                                        public void responseSuccess(String success) {
                                            // The progress dialog is dismissed on the UI thread,
                                            // since this callback runs on the worker thread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                }
                                            });
                                            // Quitting the looper lets Looper.loop return so the
                                            // worker thread can finish; the rest of this callback
                                            // still runs first.
                                            looper.quit();
                                            // An empty body counts as a failure and shows the
                                            // generic error toast.
                                            if (TextUtils.isEmpty(success)) {
                                                ToastUtils.ToastMessage(activity, activity.getString(R.string.operateFaile));
                                                return;
                                            }
                                            try {
                                                JSONObject jsonObject = new JSONObject(success);
                                                int code = jsonObject.optInt("code");
                                                // A JSON code of 0 means the server accepted the
                                                // credentials: the grid screen with the captured id
                                                // gets the new account and password, and a success
                                                // toast follows.
                                                if (code == 0) {
                                                    if (scview != null) {
                                                        scview.changedAccountPassword(id, account, password);
                                                    }
                                                    ToastUtils.ToastMessage(activity, activity.getString(R.string.action_success));
                                                } else {
                                                    // Any non-zero code shows the server's msg text as
                                                    // the toast; a body that is not valid JSON falls to
                                                    // the catch and shows the generic error.
                                                    String mssageString = jsonObject.optString("msg");
                                                    ToastUtils.ToastMessage(activity, mssageString);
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
                            // Clears the dialog inputs after the request has been issued; the
                            // values sent were already copied into params.
                            changedDeviceAccountDialog.clear();
                            Looper.loop();
                        }
                    }).start();
                    // Runs on the UI thread right after the worker starts, without waiting for the
                    // response.
                    changedDeviceAccountDialog.dismiss();
                }
                break;
            default :
                break;
        }
    }
    @SuppressWarnings("deprecation")
    private void screenTextNum(int screenPosition) {
        // Highlights the button for the given split, clears the other three and switches the grid
        // to that split. Values other than 1, 4, 9 and 16 change nothing.
        switch (screenPosition) {
            case 1:
                oneScreen.setBackgroundResource(R.drawable.bg_shap);
                fourScreen.setBackgroundResource(R.color.transparent);
                nineScreen.setBackgroundResource(R.color.transparent);
                sixteenScreen.setBackgroundResource(R.color.transparent);
                if(scview != null){
                    scview.switchScreen(1);
                }
                break;
            case 4:
                oneScreen.setBackgroundResource(R.color.transparent);
                fourScreen.setBackgroundResource(R.drawable.bg_shap);
                nineScreen.setBackgroundResource(R.color.transparent);
                sixteenScreen.setBackgroundResource(R.color.transparent);
                if(scview != null){
                    scview.switchScreen(4);
                }

                break;
            case 9:
                oneScreen.setBackgroundResource(R.color.transparent);
                fourScreen.setBackgroundResource(R.color.transparent);
                nineScreen.setBackgroundResource(R.drawable.bg_shap);
                sixteenScreen.setBackgroundResource(R.color.transparent);
                if(scview != null){
                    scview.switchScreen(9);
                }

                break;
            case 16:
                oneScreen.setBackgroundResource(R.color.transparent);
                fourScreen.setBackgroundResource(R.color.transparent);
                nineScreen.setBackgroundResource(R.color.transparent);
                sixteenScreen.setBackgroundResource(R.drawable.bg_shap);
                if(scview != null){
                    scview.switchScreen(16);
                }

                break;
            default:
                break;
        }

    }
    private void showResolution() {
        // Builds and shows the stream-quality popup above the stream button; each row lets the
        // selected screen switch to that stream.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_resolution, null);
        // Rows copy the shared button params, so they keep the one-fifth-screen width, and are
        // given a height of 40 dp.
        if(lp != null){
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(lp);
            lp2.height = (int) MyUtils.dp2px(getActivity(), 40);
            contentView.findViewById(R.id.bd_resolution).setLayoutParams(lp2);
            contentView.findViewById(R.id.hd_resolution).setLayoutParams(lp2);
            contentView.findViewById(R.id.flu_resolution).setLayoutParams(lp2);
        }
        if (scview != null) {
            PlayerConfig playerConfig = scview.getPlayerConfig();
            if (playerConfig != null){
                // For a direct config the counts are overwritten so that HD and BD are offered and
                // fluency is not.
                if (playerConfig.isDirect()) {
                    playerConfig.setBd(1);
                    playerConfig.setHd(1);
                    playerConfig.setFluency(0);
                }
                // Example: bd=1, hd=0, fluency=1 gives a total of 2, and the HD row is hidden. A
                // total of 0 returns before the popup is created, so no menu appears.
                final int totalStream = playerConfig.getBd() + playerConfig.getHd() + playerConfig.getFluency();
                if (totalStream == 0){
                    return;
                }
    
                if (playerConfig.getFluency() == 0) {
                    contentView.findViewById(R.id.flu_resolution).setVisibility(View.GONE);
                }
                if (playerConfig.getBd() == 0) {
                    contentView.findViewById(R.id.bd_resolution).setVisibility(View.GONE);
                }
                if (playerConfig.getHd() == 0) {
                    contentView.findViewById(R.id.hd_resolution).setVisibility(View.GONE);
                }
            }
        }

        // Focusable popup sized to its content.
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // A background drawable is set so that touching outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        int[] location = new int[2];
        // Measured size and screen position of the stream button, which anchors the popup.
        int width = flunt.getMeasuredWidth();
        int height = flunt.getMeasuredHeight();
        flunt.getLocationOnScreen(location);

        // show the popup three button heights above the stream button
        popupWindow.showAtLocation(flunt, Gravity.NO_GRAVITY, location[0], location[1] - height * 3);
        // Every dismissal, including those from the row clicks and from rotation, removes the
        // stream button's highlight.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                flunt.setBackgroundResource(R.color.transparent);
            }
        });

        // HD row: stream 0, the same id that stream2SetText maps to the HD label.
        contentView.findViewById(R.id.hd_resolution).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(scview != null && scview.isChoosePlaying()){
                    // If the selected screen is recording, recordAction is called before the
                    // switch and the record icon is updated from its result.
                    if(scview.isRecording()){
                        if(scview.recordAction() == 0) {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        }else {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        }
                    }
                    // Direct configs go through switchStream and return early; the dismiss
                    // listener has already cleared the highlight.
                    if(scview.getPlayerConfig() != null && scview.getPlayerConfig().isDirect()){
                        switchStream(0);
                        return;
                    }else{
                        scview.changedStream(0);
                    }
                }
                flunt.setBackgroundResource(R.color.transparent);
            }
        });

        // BD row: stream 1.
        contentView.findViewById(R.id.bd_resolution).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(scview != null && scview.isChoosePlaying()){
                    if(scview.isRecording()){
                        if(scview.recordAction() == 0) {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        }else {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        }
                    }
                    if(scview.getPlayerConfig() != null && scview.getPlayerConfig().isDirect()){
                        switchStream(1);
                        return;
                    }else{
                        scview.changedStream(1);
                    }

                }
                flunt.setBackgroundResource(R.color.transparent);
            }
        });

        // Fluency row: stream 2.
        contentView.findViewById(R.id.flu_resolution).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(scview != null && scview.isChoosePlaying()){
                    if(scview.isRecording()){
                        if(scview.recordAction() == 0) {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        }else {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        }
                    }
                    if(scview.getPlayerConfig() != null && scview.getPlayerConfig().isDirect()){
                        switchStream(2);
                        return;
                    }else{
                        scview.changedStream(2);
                    }

                }
                flunt.setBackgroundResource(R.color.transparent);
            }
        });
    }
    /**
     * Switch path for direct configs. It runs the same recording check as the popup rows, then
     * asks the grid for directChangeStream with the requested id.
     */
    private void switchStream(int newStream){
        if(scview != null && scview.isChoosePlaying()){
            if(scview.isRecording()){
                if(scview.recordAction() == 0) {
                    videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                }else {
                    videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
            }
            scview.directChangeStream(newStream);
        }
    }
    @SuppressWarnings("deprecation")
    @Override
    public void chooseScreenChanged(int stream) {
        // Ignored while the fragment is detached, because getResources and getString need an
        // attached fragment.
        if(!isAdded()) return;
        if(scview != null){
            if(scview.isOpeningVoice()){
                mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
            }else{
                mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
            }

            if(scview.isRecording()){
                videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
            }else{
                videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
            }

            if(scview.isChoosePlayingBest()){
                closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                closePrew.setText(getString(R.string.close));
            }else{
                closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                closePrew.setText(getString(R.string.single_reconnection));
            }
            // The stream id supplied by the grid sets the stream button label.
            stream2SetText(stream);
        }
    }

    @Override
    public boolean shouldScreenChangeListener() {
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void screenNumberChanged(int screenSize) {
        // Highlights the new split. screenTextNum also calls switchScreen with the same size, then
        // the stream label is refreshed from the grid.
        if(!isAdded()) return;
        screenTextNum(screenSize);
        LogUtil.debugLog("prewvideofg##screenNumberChanged stream = %d ;"+scview.getStream());
        stream2SetText(scview.getStream());
    }
    @SuppressWarnings("deprecation")
    @Override
    public void playFaild() {

        // Called after a failed play. It rebuilds the close-all and close buttons from the current
        // state, and when nothing is playing it also resets the mute and record icons.
        if(scview !=null&& isAdded()) {

            if(scview.isPlaying()){
                closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                closeAllPrew.setText(getString(R.string.close_all));
            }else{
                closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                closeAllPrew.setText(getString(R.string.reconnection));
                mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
            }
            if(scview.isChoosePlayingBest()){
                closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                closePrew.setText(getString(R.string.close));
            }else{
                closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                closePrew.setText(getString(R.string.single_reconnection));
            }
        }

    }
    @SuppressWarnings("deprecation")
    @Override
    public void reConnectStatus(boolean isWork) {
        // When nothing is playing, isWork false gives the close-all label and true gives the
        // reconnect label; when something is playing, close-all is always shown. The close button
        // follows isChoosePlayingBest.
        if(!isAdded()) return;
        if(scview != null && !scview.isPlaying()){
            if(!isWork) {
                closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                closeAllPrew.setText(getString(R.string.close_all));
            }else{
                closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                closeAllPrew.setText(getString(R.string.reconnection));
            }
        }else{
            closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
            closeAllPrew.setText(getString(R.string.close_all));
        }
        if(scview != null && scview.isChoosePlayingBest()){
            closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
            closePrew.setText(getString(R.string.close));
        }else{
            closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
            closePrew.setText(getString(R.string.single_reconnection));
        }

    }
    @Override
    public void clickAddView(Intent intent, int type) {
        // Starts the grid's add-device activity with type as the request code; onActivityResult
        // reacts only to code 2.
        if (intent != null && isAdded()) {
            startActivityForResult(intent, type);
        }
    }
    /**
     * Page indicator, shown only in multi-device mode.
     */
    private TextView page ;
    @Override
    public void page(int mPage, int maxPage) {
        if (page != null) {
            // Example: page 2 of 5 shows "2/5".
            page.setText(mPage + "/" + maxPage);
        }
    }
    private SensorManager sensorManager = null;
    private Vibrator vibrator = null;

    /**
     * Time of the last accepted snapshot or record click, in milliseconds.
     */
    private long lastTime = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled. The chosen items arrive as a serialized
        // list under "devices" in a "devices" bundle.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Bundle devices = data.getBundleExtra("devices");

            if (devices != null) {
                @SuppressWarnings("unchecked")
                List<ChooseItem> s = (List<ChooseItem>) devices.getSerializable("devices");
                // An empty selection starts nothing.
                if(s.size() > 0) {
                    for (int i = 0; i < s.size(); i++) {
                        System.out.println("result modle is :::" + s.get(i));
                    }
                    startVideo(s);
                }
            }
        }
    }

    @Override
    public void action(Intent intent) {
        // Handles player broadcasts that the grid forwards. A null intent or an unknown action
        // does nothing.
        if(intent == null) return;
        String intentActionString = intent.getAction();
        if("longse.action.PreviewActivity".equals(intentActionString)){
            LogUtil.debugLog("PrewVideo##onReceive intent = "+intent.toString());
            @SuppressWarnings("unused")
            int playerBroadcastReceiverIntentAction = intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentAction", -1);
            @SuppressWarnings("unused")
            int playerBroadcastReceiverIntentID = intent.getIntExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", -1);
            int playerBroadcastReceiverIntentResult= intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", -1);
            int deviceplayerIntentAction= intent.getIntExtra("deviceplayeraction", -1);
            // Player action 4 with result 0 carries a new stream id. The label is updated before
            // the isAdded check, while the icon updates below need the fragment attached.
            if(deviceplayerIntentAction==4 && playerBroadcastReceiverIntentResult == 0){
                int changedstr = intent.getIntExtra("longse.frame.screenview.streamidkey",-1);
                LogUtil.debugLog("prewvideo deviceplayer##changedstr 000 stream = %d",changedstr);
                stream2SetText(changedstr);
                if(!isAdded()) return;
                if(scview != null){
                    if(scview.isOpeningVoice()){
                        mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                    }else{
                        mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    }

                    if(scview.isRecording()){
                        videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                    }else{
                        videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                    }

                    if(scview.isChoosePlayingBest()){
                        closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                        closePrew.setText(getString(R.string.close));
                    }else{
                        closePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                        closePrew.setText(getString(R.string.single_reconnection));
                    }
                }
            }
        }else if("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG".equals(intentActionString)){
            if(scview != null){
                scview.closeAllScreen();
            }
            int id = intent.getIntExtra("player_id", -1);
            String deviceId = intent.getStringExtra("player_deviceid");
            String deviceName = intent.getStringExtra("player_devicename");
            int action = intent.getIntExtra("player_action", -1);
            // device rejected the stored user name / password
            if(action == DevicePlayer.SHOW_CHANGED_ACCOUNT_DIALOG){
                // In single-device mode, the user is not asked for new credentials: a toast is
                // shown and the host activity is closed.
                if(info != null) {
                    ToastUtils.ToastMessage(getActivity(), getString(R.string.username_error));
                    if(getActivity()!=null)
                        getActivity().finish();
                    return;
                }
                // Created on first use with this fragment as the complete listener, so the submit
                // is handled by the R.id.complete case of onClick.
                if(changedDeviceAccountDialog == null) {
                    changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
                    changedDeviceAccountDialog.setCompleteOnClickListener(this);
                }
                // While the dialog is already showing, further events do not retitle it or change
                // its target id.
                if(!changedDeviceAccountDialog.isShowing()){
                    changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog,deviceName,deviceId));
                    changedDeviceAccountDialog.setID(id);
                    changedDeviceAccountDialog.setDeviceId(deviceId);
                    changedDeviceAccountDialog.show();
                }

            }
        }
    }
    /**
     * Maps a stream id to the stream button label: 0 is HD, 1 is BD, 2 is fluency. Any other id
     * leaves the label as it is.
     */
    private void stream2SetText(int type){

        LogUtil.debugLog("prewvideo deviceplayer##changedstr 111 stream = %d",type);
        if(flunt == null){
            return;
        }
        LogUtil.debugLog("prewvideo deviceplayer##changedstr 222 stream = %d",type);
        switch (type) {
            case 1:
                flunt.setText(R.string.bd_text);
                break;
            case 0:
                flunt.setText(R.string.hd_text);
                break;
            case 2:
                flunt.setText(R.string.fluency_tv);
                break;
            default:
                break;
        }
    }

    /**
     * Results of the local device search; MyHandler reads its size when SEARCHOVER arrives.
     */
    private List<LocalDevice> searchs = new ArrayList<LocalDevice>();
    /**
     * Bound to the main looper, so handleMessage and posted runnables run on the UI thread.
     */
    private MyHandler handler = new MyHandler(Looper.getMainLooper());
    /**
     * Set when a close-system-dialogs broadcast closes the screens, so that the next onResume
     * reconnects.
     */
    private boolean isClickHome = false;
    @Override
    public List<String> getActions() {
        List<String> actios = new ArrayList<String>();
        actios.add("com.longse.freeip.loginaction");
        actios.add("com.longse.freeip.closeplayer");
        actios.add("com.longse.freeip.action.quitapp");
        actios.add("com.longse.freeip.deldevice");
        actios.add(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        return actios;
    }


    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        // A close-system-dialogs broadcast closes every screen and marks the home press so that
        // onResume reopens them.
        if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
            isClickHome=true;
            if(scview != null){
                scview.closeAllScreen();
            }
            return;
        }else if("com.longse.freeip.action.quitapp".equals(action)){
            scview.closeAllScreen();
            scview.clearResource();
            return;
        }else if("com.longse.freeip.closeplayer".equals(action)){
            scview.closeAllScreen();
        }
        // Only a result of 200 on a delete-device broadcast is passed on to the grid.
        int resultCode = intent.getIntExtra("com.longse.freeipresultKey", -1);
        if(resultCode == 200){
            if("com.longse.freeip.deldevice".equals(action)){
                if(scview != null){
                    scview.action(intent);
                }
            }
        }
    }

    @Override
    public void onShow() {

        super.onShow();
        // Showing the fragment closes every screen and restores the preview flags; it does not
        // reconnect.
        scview.closeAllScreen();
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Screens are closed at once, but the preview flag is cleared only 1000 ms later through
        // the main-thread handler.
        scview.closeAllScreen();
        if(handler!=null) {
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
        super.onDestroy();
        // Closes every screen and clears the preview flags.
        if(scview != null){
            scview.closeAllScreen();
            scview.setShowNoSupportToast(false);
            scview.setPreView(false);
        }
    }

    /**
     * Main-thread handler. It reacts only to SEARCHOVER, and shows either a no-device toast or the
     * found count.
     */
    class MyHandler extends  Handler{
        private MyHandler(Looper loop) {
            super(loop);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == SEARCHOVER){
                // An empty searchs shows the search view and a no-device toast; otherwise the
                // count text replaces it.
                if(searchs.size() < 1){
                    searchStatus(false);
                    ToastUtils.showToast(getActivity(),
                            getActivity().getResources().getString(R.string.findnodevice), Toast.LENGTH_SHORT);
                }else{

                    searchStatus(true);
                }
            }
        }
    }
    /**
     * Clears searchs and returns it, still empty, in single-device mode. Otherwise it asks the
     * native player for the local device JSON, returns an empty list when that string is empty,
     * and else returns the list parsed by asyncDevice.
     */
    private List<LocalDevice> searchLocalDevices(){
        searchs.clear();
        if(info != null) return searchs;
        System.out.println("5555555555555555555.............");
        List<LocalDevice> devices = new ArrayList<LocalDevice>();
        System.out.println("777777777777777777777777777");
        // 设备信息列表
        String deviceDetail = NativeMediaPlayer.JniGetLocalDevices();
        if (TextUtils.isEmpty(deviceDetail))
            return devices;
        else
            System.out.println("6666666666deviceDetail is "+ deviceDetail);
        return asyncDevice(deviceDetail);
    }
    /**
     * Expects an object with a "devices" array and adds each entry that LocalDevice.parse accepts.
     * Example: three entries where the second parses to null give two devices. Any exception keeps
     * the devices added up to that point.
     */
    protected List<LocalDevice> asyncDevice(String deviceDetail) {
        List<LocalDevice> devices = new ArrayList<LocalDevice>();
        try {
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(deviceDetail);
            JSONArray jsonArray = jsonObject.getJSONArray("devices");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                LocalDevice device = LocalDevice.parse(jsonObject);
                if (device != null) devices.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // layout only follows the orientation while auto-rotate is enabled
            int oritation = Settings.System.getInt(getContext().getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
            LogUtil.e("screenchangescreenchange==",String.valueOf(oritation));
            if(oritation == 1){
                if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                    titleView.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    // Back in portrait, every toolbar child is set to 70 dp wide, which replaces
                    // the one-fifth-screen width that initView applied.
                    LinearLayout linear = (LinearLayout) scroller.getChildAt(0);
                    for(int i = 0; i < linear.getChildCount(); i++){
                        View chView = linear.getChildAt(i);
                        if(chView != null){
                            MarginLayoutParams layoutParams = (MarginLayoutParams) chView.getLayoutParams();
                            if(layoutParams != null){
                                layoutParams.width = (int) MyUtils.dp2px(getActivity(), 70);
                                chView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                    if(scview !=null){
                        MarginLayoutParams layoutParams = (MarginLayoutParams) scview.getLayoutParams();
                        // Portrait grid: height 0 and a 48 dp top margin.
                        layoutParams.height = 0;
                        layoutParams.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                        scview.setLayoutParams(layoutParams);
                    }

                }
                if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                    titleView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    // The popup is dismissed because the stream button it is anchored to is hidden
                    // along with the toolbar.
                    if(popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if(scview !=null){
                        MarginLayoutParams layoutParams = (MarginLayoutParams) scview.getLayoutParams();
                        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.setMargins(0, 0, 0, 0);
                        scview.setLayoutParams(layoutParams);
                    }
                }
                // Tells the grid that the orientation has changed once its layout params are
                // updated.
                if(scview !=null){
                    scview.hvChanged();
                }
            }else{
                titleView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                if(scview !=null){
                    MarginLayoutParams layoutParams = (MarginLayoutParams) scview.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                    scview.setLayoutParams(layoutParams);
                }
            }
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
            // If the rotation setting cannot be read, the same orientation handling as the
            // auto-rotate-on branch runs here.
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                titleView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                LinearLayout linear = (LinearLayout) scroller.getChildAt(0);
                for(int i = 0; i < linear.getChildCount(); i++){
                    View chView = linear.getChildAt(i);
                    if(chView != null){
                        MarginLayoutParams layoutParams = (MarginLayoutParams) chView.getLayoutParams();
                        if(layoutParams != null){
                            layoutParams.width = (int) MyUtils.dp2px(getActivity(), 70);
                            chView.setLayoutParams(layoutParams);
                        }
                    }
                }
                if(scview !=null){
                    MarginLayoutParams layoutParams = (MarginLayoutParams) scview.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                    scview.setLayoutParams(layoutParams);
                }

            }
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                titleView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if(scview !=null){
                    MarginLayoutParams layoutParams = (MarginLayoutParams) scview.getLayoutParams();
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.setMargins(0, 0, 0, 0);
                    scview.setLayoutParams(layoutParams);
                }
            }
            if(scview !=null){
                scview.hvChanged();
            }
        }
    }
}
