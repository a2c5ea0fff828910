/*
 * Plays one device's live video stream in a panoramic OpenGL view, and adds projection modes,
 * recording, snapshots, live audio and push-to-talk. A STARTVIDEO message on MyHandler asks the
 * native player for stream info. Native replies arrive as message 7827: a session_status of 0 asks
 * again for stream info, and a stream_info of 0 calls createVidePlayer. That call builds the
 * surface and starts live play, and message 7826 then attaches the renderer and sets isPlayer. The
 * device comes from info (fragment arguments) when present, otherwise from chooseItem (picked
 * through AddDevicePlayActivity), and the viewing mode lives in static fields of GLFrameRenderer.
 * closePlayer, onHide, action and onDestroy each send a stop command and detach the surface.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.FrameSize;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SNLoginActivity;
import com.xc.hdscreen.ui.dialog.TalkPopupWindow;
import com.xc.hdscreen.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.JniRequestUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ThreadPoolUtils;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全景
 */
public class PanoramicVRFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * 2 while the top row of modes (thang buttons) is in use and 1 while the side row (shang
	 * buttons) is; status1 and status2 read it to decide whether switching rows must also switch
	 * the rendering mode.
	 */
	private int nitialState = 1;	//全景界面的初始状态
	private FrameLayout surfaceParent;				//父view
	/**
	 * thang1 to thang6 pick the top-row modes, shang1 and shang2 the side-row modes, and status1
	 * and status2 switch between the two rows; all of them route to onClick.
	 */
	private ImageView playStatusImg,playDevice,thang1, thang2, thang3, thang4, thang5, thang6, shang1, shang2 ,status1,status2,
			leftImgArrow,rightAmgArrow;
	private LinearLayout status, topHang, sideHang;
	private ProgressBar vrprogress;

	//渲染开始
	private GLPlayView video;
	private GLFrameSurface glSurface;
	public GLFrameRenderer mFrameRender;
	/**
	 * Current pixel size of surfaceParent, refreshed by the global layout listener; both stay 0
	 * until the first layout pass, and they feed the renderer and the snapshot and recording size
	 * keys.
	 */
	private int Width = 0, Height = 0; //大小
	private TextView videoVr,screenVr,muteVr,closeVr,carouselVr,vrdeviceName,talkImg;
	/**
	 * isPlayer turns true only when the first frame size arrives (message 7826); isConnecting is
	 * true from createVidePlayer until that moment or until teardown.
	 */
	private boolean isPlayer = false;
	private boolean isConnecting = false;			//正在连接
	private boolean isconnecting = false;
	private ViewGroup.LayoutParams lp;
	/**
	 * Message code posted to MyHandler to (re)start the stream request chain; the handler ignores
	 * msg.obj for this code.
	 */
	private static final int STARTVIDEO = 0x31aa;	//开始播放
	/**
	 * Mode currently applied, 1 to 8; each mode button compares against it so a second tap on the
	 * active mode does nothing, and every teardown resets it to 1.
	 */
	private int currSelect = 1;
	private TitleView vrTitle;
	private LinearLayout vrPlayview, bottomView;
	/**
	 * Display size taken in onCreateView; only width is used, to size the bottom buttons.
	 */
	private int width, height;
	private boolean isRecording = false;
	private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
	/**
	 * True while live audio from the device is on; closeTalk uses it to restore audio after
	 * push-to-talk.
	 */
	private boolean isVoice = false;
	/**
	 * Directory and base file name of the recording in progress; openRecord sets both and the
	 * conversion thread in closeRecord reads them when it runs.
	 */
	private String dpath = ""; //文件目录
	private String orginStreamName = "";
	private MyHandler handler;
	private TalkPopupWindow talkPopupWindow;
	/**
	 * Replaced on every STARTVIDEO so that its callbacks come back to this fragment's handler.
	 */
	private NativeMediaPlayer nativePlayer;
	private Runnable timerRunnable;
	private int currModle = 1;
	private String userName = "";
	private Context context;
	private DAO dao;
	/**
	 * Time of the last recording start, used for a one-second guard against repeated starts.
	 */
	private long lastTime = 0;
	/**
	 * Connection type from the last nonzero progress report; the value 6 enables the stream
	 * exchange on p2p_status.
	 */
	private int currentConn = 0;
    /**
     * Device passed in the arguments; wherever both sources are checked, a non-null info wins over
     * chooseItem.
     */
    private EqupInfo info;
    /**
     * True only in mode 4; setBottomNum then shows the carousel button and splits the bar into six
     * instead of five.
     */
    private boolean isCarousel = false;
    /**
     * Audio format sent with cmd_start_voice_talk in openTalk.
     */
    private static final int EAudioEcodeType = 1;
	private static final int SampleRate = 8000;
	private static final int ChannelNum = 1;
	private static final int BitWidth = 8;
	/**
	 * Window id used for every native play, audio, talk and record call in this fragment.
	 */
	private int playerId = 1;
	private String streamType = "sub";
	private ChooseItem chooseItem = null;
	
	/**
	 * Builds the screen, puts the mode controls in their default state (top row, mode button
	 * thang2 highlighted) and, when a device came in the arguments, starts playing it at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vr_layout, null);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		vrTitle = (TitleView) view.findViewById(R.id.vr_title);
		vrTitle.setTitle(R.string.vr);
		vrTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
		vrTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity != null && activity instanceof MainActivity) {
					((MainActivity) activity).openMenu();
				}
			}
		});
		context = getActivity();
		initView(view);
		initOnTouch();
		// Runs on every layout pass, so Width and Height follow size changes such as rotation.
		surfaceParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Width = surfaceParent.getWidth();
				Height = surfaceParent.getHeight();
			}
		});

		// Same default state that the close button and onHide restore: top row shown, thang2 and
		// status1 highlighted.
		sideHang.setVisibility(View.GONE);
		rightAmgArrow.setVisibility(View.GONE);
		topHang.setVisibility(View.VISIBLE);
		leftImgArrow.setVisibility(View.VISIBLE);
		setClickMode(2);
		nitialState = 2;
		setClickMode(9);

		Bundle extras = getArguments();
		if (extras != null) {
			info = (EqupInfo) extras.getSerializable("sndevice");
			// With an argument device the left button finishes SNLoginActivity instead of opening
			// the menu, and a right button switches to the playback screen.
			if (info != null) {
				vrTitle.setTitle(info.getEqupId());
				playDevice.setImageResource(R.drawable.icon_play);
				vrTitle.setTitleLeftDrawable(R.drawable.icon_back_3x);
				vrTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = getActivity();
						if (activity != null && activity instanceof SNLoginActivity) {
							activity.finish();
						}
					}
				});
				vrTitle.setRightImg(R.drawable.icon_switch_3x);
				vrTitle.setRightOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = getActivity();
						if (activity != null && activity instanceof SNLoginActivity) {
							// Clears the cached screen position, screen count, page and config to
							// -1 or null before showing the playback fragment.
							StringCache.getInstance().saveBusinessDate("mScreenPosition", -1);
							StringCache.getInstance().saveBusinessDate("mscreenNum", -1);
							StringCache.getInstance().saveBusinessDate("mpage", -1);
							StringCache.getInstance().saveBusinessDate("configsplay", null);
							((SNLoginActivity) activity).showFg("play_back_fg_tag");
						}
					}
				});

				// chooseItem is filled as well because the retry paths, message 7526 and the
				// teardown in onHide, action and onDestroy read the device only from chooseItem.
				Message msg = new Message();
				msg.what = STARTVIDEO;
				msg.obj = info;
				chooseItem = new ChooseItem();
				chooseItem.setInfo(info);
				vrdeviceName.setText(info.getDeviceName());
				// Sent rather than handled inline, so the request chain starts on the main looper
				// after onCreateView has returned.
				handler.sendMessage(msg);
			}
		}
		return view;
	}

	@Override
	public boolean shouldScreenChangeListener() {
		return false;
	}

	/**
	 * The handler must exist before NativeMediaPlayer is built, because the player is handed this
	 * handler and its results arrive in MyHandler; Looper.myLooper here is the main looper since
	 * views are created on it.
	 */
	private void initView(View view) {
		dao = new DAO(context);
		handler = new MyHandler(Looper.myLooper());
		nativePlayer = new NativeMediaPlayer(handler);
		playDevice = (ImageView) view.findViewById(R.id.playDevice);
		vrprogress = (ProgressBar) view.findViewById(R.id.vrprogress);
		surfaceParent = (FrameLayout) view.findViewById(R.id.surfaceParent);
		vrdeviceName = (TextView) view.findViewById(R.id.vrdeviceName);
		playStatusImg = (ImageView) view.findViewById(R.id.play_status_img);
		thang1 = (ImageView) view.findViewById(R.id.thang1);
		thang2 = (ImageView) view.findViewById(R.id.thang2);
		thang3 = (ImageView) view.findViewById(R.id.thang3);
		thang4 = (ImageView) view.findViewById(R.id.thang4);
		thang5 = (ImageView) view.findViewById(R.id.thang5);
		thang6 = (ImageView) view.findViewById(R.id.thang6);
		topHang = (LinearLayout) view.findViewById(R.id.top_hang);
		shang1 = (ImageView) view.findViewById(R.id.shang1);
		shang2 = (ImageView) view.findViewById(R.id.shang2);
		sideHang = (LinearLayout) view.findViewById(R.id.side_hang);
		status1 = (ImageView) view.findViewById(R.id.status1);
		leftImgArrow = (ImageView)view.findViewById(R.id.left_img_arrow);
		status2 = (ImageView) view.findViewById(R.id.status2);
		rightAmgArrow = (ImageView) view.findViewById(R.id.right_img_arrow);
		status = (LinearLayout) view.findViewById(R.id.status);
		videoVr = (TextView) view.findViewById(R.id.video_vr);
		screenVr = (TextView) view.findViewById(R.id.screen_vr);
		muteVr = (TextView) view.findViewById(R.id.mute_vr);
		closeVr = (TextView) view.findViewById(R.id.close_vr);
		carouselVr = (TextView) view.findViewById(R.id.carousel_vr);
		vrPlayview = (LinearLayout) view.findViewById(R.id.vr_playview);
		bottomView = (LinearLayout) view.findViewById(R.id.bottom_view);
		talkImg = (TextView) view.findViewById(R.id.talk_vr);

		// isCarousel is still false here, so the bar starts with five buttons.
		setBottomNum();

		//设置按钮开启和关闭监听
		playDevice.setOnClickListener(this);		//连接设备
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
		carouselVr.setOnClickListener(this);
	}

	/**
	 * Push-to-talk on the talk button: pressing opens the talk popup, starts the elapsed-time
	 * display and opens voice talk, and releasing closes all three.
	 */
	private void initOnTouch() {
		talkImg.setOnTouchListener(new View.OnTouchListener() {
			float downY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.e("VR==motionEvent==", event.toString());
				// Stops the two parent levels from intercepting the gesture, so the ACTION_UP
				// still reaches this listener while the finger is held.
				talkImg.getParent().requestDisallowInterceptTouchEvent(true);
				talkImg.getParent().getParent().requestDisallowInterceptTouchEvent(true);

				if (talkPopupWindow == null) {
					talkPopupWindow = new TalkPopupWindow((Activity) context);
				}
				switch (event.getAction()) {					 //获得事件
					case MotionEvent.ACTION_DOWN:					//获得点下事件
						// Talk works only while connecting or playing; otherwise the event is
						// consumed with no effect.
						if (isConnecting || isPlayer) {
							countTimer(true);
							if (talkPopupWindow != null && !talkPopupWindow.isShowing()) {
								talkPopupWindow.showAtLocation(surfaceParent, Gravity.CENTER, 0, 0);
							}
							talkPopupWindow.setTalkImage(R.drawable.voice);
							talkPopupWindow.setTalkTip(getString(R.string.talk_tip_tx));
							Drawable drawable = getResources().getDrawable(R.drawable.talk_press);
							talkImg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
							downY = event.getY();
							openTalk();
						} else {
							return true;
						}
						break;
					case MotionEvent.ACTION_UP:						//获得抬起事件
						if (talkPopupWindow != null && talkPopupWindow.isShowing()) {
							talkPopupWindow.dismiss();
						}
						Drawable drawable = getResources().getDrawable(R.drawable.talk);
						talkImg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
						// countTimer(false) schedules nothing, so removeCallbacks is what stops
						// the repeating one-second tick.
						countTimer(false);
						handler.removeCallbacks(timerRunnable);
						downY = 0;
						if (isConnecting || isPlayer) {
							closeTalk();
						} else {
							return true;
						}
						break;
				}
				return true;
			}
		});
	}

	/**
	 * With true, posts a Runnable that shows the elapsed time and then reposts itself every 1000
	 * ms until removed; the one-element arrays let it change values captured as final. It shows
	 * formatTime(0) at once, then formatTime(1000) a second later, and so on.
	 */
	private void countTimer(boolean isRecord) {
		final long[] mGls = {0};
		final String[] mTimes = {""};
		if (isRecord) {
			timerRunnable = new Runnable() {

				@Override
				public void run() {
					mTimes[0] = FileUtil.formatTime(mGls[0]);
					if (talkPopupWindow != null) {
						talkPopupWindow.setTalkTime(mTimes[0]);
					}
					mGls[0] = mGls[0] + 1000;
					handler.postDelayed(this, 1000);
				}
			};
			handler.postDelayed(timerRunnable, 0);
		}
	}

	/**
	 * All bottom buttons receive the single LayoutParams object taken from videoVr, so they share
	 * one width: on a 1080-pixel-wide display that is 1080 / 6 = 180 with the carousel button and
	 * 1080 / 5 = 216 without it.
	 */
	private void setBottomNum() {
		lp = videoVr.getLayoutParams();
		if (isCarousel) {
			carouselVr.setVisibility(View.VISIBLE);
			LogUtil.e("screen=====width", String.valueOf(width));
			lp.width = width / 6;
			videoVr.setLayoutParams(lp);
			screenVr.setLayoutParams(lp);
			muteVr.setLayoutParams(lp);
			closeVr.setLayoutParams(lp);
			carouselVr.setLayoutParams(lp);
			talkImg.setLayoutParams(lp);
		} else {
			LogUtil.e("screen=====width", String.valueOf(width));
			carouselVr.setVisibility(View.GONE);
			lp.width = width / 5;
			videoVr.setLayoutParams(lp);
			screenVr.setLayoutParams(lp);
			muteVr.setLayoutParams(lp);
			closeVr.setLayoutParams(lp);
			talkImg.setLayoutParams(lp);
		}
	}



	/**
	 * Handles every tap in the fragment, including the Complete button of the account dialog,
	 * which uses this fragment as its listener.
	 */
	@Override							//设置按钮监听方法
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.playDevice://连接设备
				// With an argument device, tapping play simply restarts it; otherwise a logged-in
				// user picks a device through request code 5, which is answered in
				// onActivityResult, and anyone else is sent to login.
				if (info != null) {
					Message msg = new Message();
					msg.what = STARTVIDEO;
					handler.sendMessage(msg);
				} else {
					if (StringCache.getInstance().getBooleanPreference("islogin")) {
						Intent intent = new Intent(context, AddDevicePlayActivity.class);
						intent.putExtra("responseDatakey", 2);
						intent.putExtra("fromBack", 0);
						startActivityForResult(intent, 5);
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
				break;
			case R.id.thang1:
				// The mode buttons act only while playing. Each sets the static displayMode and
				// eyeMode that GLFrameRenderer reads, stops the automatic motion (isRun false)
				// unless the mode is 4, and marks the top row as active.
				if (currSelect != 2 && isPlayer) {
					currSelect = 2;
					glSurface.isRun = false;
					GLFrameRenderer.displayMode = 0;
					GLFrameRenderer.eyeMode = 3;
					// Mode 2 also sets the vertical angle to the maximum that FHSDK reports for
					// the renderer's hwin.
					GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
					setClickMode(1);
					nitialState = 2;
					isCarousel = false;
					setBottomNum();
				}
				break;
			case R.id.thang2:
				// currSelect 1 belongs to button thang2 (displayMode 0, eyeMode 0), while thang1
				// sets currSelect 2; the default mode is therefore the one shown on thang2.
				if (currSelect != 1 && isPlayer) {
					currSelect = 1;
					GLFrameRenderer.displayMode = 0;
					GLFrameRenderer.eyeMode = 0;
					glSurface.isRun = false;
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
					GLFrameRenderer.displayMode = 3;
					GLFrameRenderer.eyeMode = 0;
					setClickMode(3);
					nitialState = 2;
					isCarousel = false;
					setBottomNum();
				}
				break;
			case R.id.thang4:
				if (currSelect != 4 && isPlayer) {
					currSelect = 4;
					GLFrameRenderer.displayMode = 0;
					GLFrameRenderer.eyeMode = 2;
					// Mode 4 switches the automatic motion on and starts it with runSmooth;
					// isCarousel true then adds the carousel button that toggles it.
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
					GLFrameRenderer.displayMode = 4;
					GLFrameRenderer.eyeMode = 0;
					glSurface.isRun = false;
					setClickMode(5);
					nitialState = 2;
					isCarousel = false;
					setBottomNum();
				}
				break;
			case R.id.thang6:
				if (currSelect != 6 && isPlayer) {
					currSelect = 6;
					GLFrameRenderer.displayMode = 5;
					GLFrameRenderer.eyeMode = 0;
					glSurface.isRun = false;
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
						GLFrameRenderer.displayMode = 6;
						GLFrameRenderer.eyeMode = 0;
					}
					setClickMode(7);
					// Side-row modes set nitialState to 1, which makes status1 fall back to the
					// default mode when the top row is shown again.
					nitialState = 1;
					isCarousel = false;
					setBottomNum();
				}
				break;
			case R.id.shang2:
				if (currSelect != 8 && isPlayer) {
					currSelect = 8;
					glSurface.isRun = false;
					GLFrameRenderer.displayMode = 7;
					GLFrameRenderer.eyeMode = 0;
					setClickMode(8);
					nitialState = 1;
					isCarousel = false;
					setBottomNum();
				}
				break;
			// Shows the top row; if a side-row mode was playing, it also switches rendering back
			// to the default mode 1, so the highlighted button always matches what is drawn.
			case R.id.status1://收起
				sideHang.setVisibility(View.GONE);
				rightAmgArrow.setVisibility(View.GONE);
				topHang.setVisibility(View.VISIBLE);
				leftImgArrow.setVisibility(View.VISIBLE);
				setClickMode(9);
				if (nitialState == 1 && currSelect != 1 && isPlayer) {
					currSelect = 1;
					GLFrameRenderer.displayMode = 0;
					GLFrameRenderer.eyeMode = 0;
					glSurface.isRun = false;
					setClickMode(2);
					nitialState = 2;
					isCarousel = false;
					setBottomNum();
				}
				break;
			case R.id.carousel_vr: //轮播
				// Toggles the automatic motion and its icon; runSmooth is called only when turning
				// it on.
				if (glSurface.isRun) {
					glSurface.isRun = false;
					Drawable drawable = getResources().getDrawable(R.drawable.btn_round3x);
					carouselVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				} else {
					glSurface.isRun = true;
					Drawable drawable = getResources().getDrawable(R.drawable.btn_round_hov3x);
					carouselVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
					glSurface.runSmooth();
				}
				break;
			// Shows the side row with shang1 highlighted and, coming from a top-row mode while
			// playing, switches rendering to mode 7 (displayMode 6) to match.
			case R.id.status2://分栏
				sideHang.setVisibility(View.VISIBLE);
				rightAmgArrow.setVisibility(View.VISIBLE);
				topHang.setVisibility(View.GONE);
				leftImgArrow.setVisibility(View.GONE);
				setClickMode(10);
				setClickMode(7);
				if (nitialState == 2 && currSelect != 7 && isPlayer) {
					if (currSelect != 7) {
						currSelect = 7;
						glSurface.isRun = false;
						GLFrameRenderer.displayMode = 6;
						GLFrameRenderer.eyeMode = 0;
					}
					nitialState = 1;
					isCarousel = false;
					setBottomNum();
				}
				break;
			case R.id.video_vr: //视频
				if (!isPlayer) {
					return;
				}
				// Stopping is immediate, but a start within 1000 ms of the previous start is
				// ignored: start at t, stop, then tap again at t + 800 and nothing happens.
				if (isRecording) {
					stopRecord(playerId);
				} else {
					long time = Calendar.getInstance().getTimeInMillis();
					if (time - lastTime > 1000) {
						lastTime = time;
						startRecord(playerId);
					}
				}
				break;
			case R.id.screen_vr: //截屏
				if (!isPlayer) {
					return;
				}
				// Nothing is captured here; the request and its size are only stored in
				// StringCache under cutPage, CutWidth, CutHeight and dId, and message 7524 later
				// stores the resulting ImageInfo.
				StringCache.getInstance().saveBusinessDate("cutPage", true);
				StringCache.getInstance().saveBusinessDate("CutWidth", Width);
				StringCache.getInstance().saveBusinessDate("CutHeight", Height);
				if (info != null) {
					StringCache.getInstance().saveBusinessDate("dId", info.getEqupId());
				} else {
					StringCache.getInstance().saveBusinessDate("dId", chooseItem.info.getEqupId());
				}
				break;
			case R.id.mute_vr: //静音
				if (!isPlayer) {
					return;
				}
				// Toggles live audio on channel 0 with the open or close audio call; isVoice and
				// the icon follow the new state.
				if (isVoice) {
					Map<String, Object> audioParam = new HashMap<>();
					audioParam.put("cmd", "cmd_stop_live_audio");
					if (info != null) {
						audioParam.put("device_id", info.getEqupId());
					} else {
						audioParam.put("device_id", chooseItem.getInfo().getEqupId());
					}
					audioParam.put("channel_id", 0);
					NativeMediaPlayer.JniCloseAudio(playerId, JniRequestUtils.getRequestToJni(audioParam));
					isVoice = false;
					Drawable drawable = getResources().getDrawable(R.drawable.btn_mute3x);
					muteVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				} else {
					Map<String, Object> audioParam = new HashMap<>();
					audioParam.put("cmd", "cmd_play_live_audio");
					if (info != null) {
						audioParam.put("device_id", info.getEqupId());
					} else {
						audioParam.put("device_id", chooseItem.getInfo().getEqupId());
					}
					audioParam.put("channel_id", 0);
					NativeMediaPlayer.JniOpenAudio(playerId, JniRequestUtils.getRequestToJni(audioParam));
					isVoice = true;
					Drawable drawable = getResources().getDrawable(R.drawable.icon_index_mute3x);
					muteVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				}
				break;
			case R.id.close_vr: //关闭
				// Stops the stream, then restores the same default controls that onCreateView
				// sets, including five bottom buttons.
				closePlayer(playerId);
				vrdeviceName.setText("");
				isCarousel = false;
				setBottomNum();
				setClickMode(2);
				setClickMode(9);
				sideHang.setVisibility(View.GONE);
				rightAmgArrow.setVisibility(View.GONE);
				topHang.setVisibility(View.VISIBLE);
				leftImgArrow.setVisibility(View.VISIBLE);
				break;
			case R.id.complete://Complete按钮监听
				// Acts only when the button's tag holds a device id and there is no argument
				// device, which is the case in which MyHandler shows the account dialog.
				if (v.getTag() != null && info == null) {
					final String deviceId = (String) v.getTag();
					final String account = changedDeviceAccountDialog.getInputAccount();
					final String password = changedDeviceAccountDialog.getInputPassword();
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
					// The stored credentials are checked by an HTTP POST on a worker thread, so
					// the network call does not run on the main thread; the progress dialog is
					// dismissed on the UI thread in both callbacks.
					final Map requestParams = new HashMap<>();
					requestParams.put("device_id", deviceId);
					requestParams.put("local_user", account.trim());
					requestParams.put("local_pwd", password.trim());
					final Activity activity = getActivity();
					//校验设备本地账号密码
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Looper.prepare gives this worker a Looper, and loop below keeps the
							// thread alive until a callback quits it. The toasts are shown on the
							// main thread.
							Looper.prepare();
							final Looper looper = Looper.myLooper();
							changedDeviceAccountDialog.getID();
							HttpInferaceFactory.getPostResponse("https://api.example/as/device/checkDeviceLocalUserPwd", requestParams, new HttpInferaceFactory.postCallBack() {
								
								@Override
								public void responseSuccess(final String result) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissProgressDialog();
										}
									});
									looper.quit();
									if (TextUtils.isEmpty(result)) {
										ToastUtils.ToastMessage(activity, activity.getString(R.string.operateFaile));
										return;
									}
									try {
										JSONObject obj = new JSONObject(result);
										final int code = obj.optInt("code");
										// Code 0 means the server accepted the pair, so it is
										// copied into chooseItem, where startgetStreamInfo and
										// createVidePlayer read the device login on the next
										// start.
										if (code == 0) {
											if (chooseItem != null) {
												chooseItem.getInfo().setLocalUser(account);
												chooseItem.getInfo().setLocalPwd(password);
											}
											ToastUtils.ToastMessage(activity, activity.getString(R.string.action_success));
										} else {
											// Any other code shows the server's msg text.
											String msg = obj.optString("msg");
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
							changedDeviceAccountDialog.clear();
							Looper.loop();
						}
					}).start();
					// Runs right after the worker thread starts, without waiting for the server's
					// answer.
					changedDeviceAccountDialog.dismiss();
				}
				break;
		}
	}

	/**
	 * Updates only the icons of one button group: modes 1 to 6 highlight one top-row button, 7 and
	 * 8 one side-row button, and 9 and 10 one of the row toggles, which is why callers pair a mode
	 * call with a 9 or 10 call.
	 */
	private void setClickMode(int mode) {
		switch (mode) {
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
				//轮播按钮设置
				Drawable drawable = getResources().getDrawable(R.drawable.btn_round_hov3x);
				carouselVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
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
	 * Receives the native player's results and the STARTVIDEO requests on the main looper, and
	 * drives the whole connect, play and retry cycle.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper myLooper) {
			super(myLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImageInfo image = null;
			switch (msg.what) {
				// Message 4040 while active: stop, wait 500 ms on a worker thread so the main
				// thread is not blocked, then post STARTVIDEO again.
				case 4040:
					if (isConnecting || isPlayer) {
						closePlayer(playerId);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = STARTVIDEO;
								msg.obj = chooseItem;
								handler.sendMessage(msg);
							}
						}).start();
					}
					break;
				// Message 7524 carries an ImageInfo, which is saved with the device name of
				// whichever device source is set.
				case 7524: //截屏
					image = (ImageInfo) msg.obj;
					if (info != null) {
						image.setdName(info.getDeviceName());
					} else {
						image.setdName(chooseItem.info.getDeviceName());
					}
					dao.addImage(image);
					ToastUtils.ToastMessage(context, getString(R.string.cutSucc));
					System.out.println("cut success.......................");
					break;
				// Message 7526 reads the device only from chooseItem for both id and name.
				case 7526:
					image = (ImageInfo) msg.obj;
					image.setdId(chooseItem.info.getEqupId());
					image.setdName(chooseItem.info.getDeviceName());
					dao.addImage(image);
					break;
				case 7827:
					JniResponseBean action = (JniResponseBean) msg.obj;
					if (action != null) {
						System.out.println("JNIRESPONSECODE............................." + action.getType());
						switch (action.getResponseCode()) {
							// Response code 415 stops the stream with no retry, and the return
							// skips the type checks below.
							case 415:
								closePlayer(playerId);
								return;
							// Each listed code stops and restarts the stream with the same 500 ms
							// delay as message 4040, then returns before the type checks.
							case 500:
							case 505:
							case 515:
							case 516:
							case 517:
							case 518:
							case 519:
							case 520:
							case 600:
							case 601:
							case 602:
							case 603:
							case 604:
								if (isConnecting || isPlayer) {
									closePlayer(playerId);
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											Message msg = new Message();
											msg.what = STARTVIDEO;
											msg.obj = chooseItem;
											handler.sendMessage(msg);
										}
									}).start();
								}
								return;
							default:
								break;
						}
						// Playing-progress reports with a nonzero percent record the connection
						// type in currentConn; the connection-name strings fetched in each branch
						// are not used further.
						if (("live_playing_percent".equals(action.getType()) || "record_playing_percent".equals(action.getType())) && action.getPercent() != 0) {
							LogUtil.debugLog("jni method code  play success find channel1 22    ");
							if (action.getConnType() == 0 || action.getConnType() == 1) {
								context.getString(R.string.local_conn);
							} else if (action.getConnType() == 4) {
								context.getString(R.string.p2p_conn);
							} else if (action.getConnType() == 3) {
								context.getString(R.string.upnp_conn);
							} else if (action.getConnType() == 6) {
								context.getString(R.string.relay_conn);
							} else {
								context.getString(R.string.local_conn);
							}
							currentConn = action.getConnType();
						} else if ("p2p_status".equals(action.getType()) && currentConn == 6) {
							LogUtil.debugLog("jni method code  play success playerid is %d", playerId);
							//创建转发和创建连接
							Map<String, Object> stopParam = new HashMap<>();
							stopParam.put("cmd", "cmd_stop_live_video");
							stopParam.put("device_id", chooseItem.getInfo().getEqupId());
							stopParam.put("channel_id", 0);
							stopParam.put("dev_username", chooseItem.getInfo().getLocalUser());
							stopParam.put("dev_passwd", chooseItem.getInfo().getLocalPwd());
							Map<String, Object> playParam = new HashMap<>();
							playParam.put("cmd", "cmd_play_live_video");
							playParam.put("device_id", chooseItem.getInfo().getEqupId());
							playParam.put("channel_id", 0);
							playParam.put("stream_id", 0);
							playParam.put("dev_username", chooseItem.getInfo().getLocalUser());
							playParam.put("dev_passwd", chooseItem.getInfo().getLocalPwd());
							NativeMediaPlayer.JniVideoStreamExchange(playerId, JniRequestUtils.getRequestToJni(stopParam), JniRequestUtils.getRequestToJni(playParam));
						} else if (action.getType().equals("session_status")) {
							if (action.getResponseCode() == 0) { //服务器连接通知
								startgetStreamInfo(0); //设备信息
							} else {
								if (action.getResponseCode() == 402 || action.getResponseCode() == 6) {
									onHide(); //停止
									if (info != null) {
										ToastUtils.ToastMessage(getActivity(), getString(R.string.username_error));
										if (getActivity() != null) {
											getActivity().finish();
										}
									} else {
										if (changedDeviceAccountDialog == null) {
											changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
											changedDeviceAccountDialog.setCompleteOnClickListener(PanoramicVRFragment.this);
										}

										// The dialog is created once and reused, and it is not
										// shown a second time while already on screen.
										if (!changedDeviceAccountDialog.isShowing()) {
											changedDeviceAccountDialog.setID(playerId);
											if (info != null) {
												changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog, info.getDeviceName(), info.getEqupId()));
												changedDeviceAccountDialog.setDeviceId(info.getEqupId());
											} else if (chooseItem != null) {
												changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog, chooseItem.getInfo().getDeviceName(), chooseItem.getInfo().getEqupId()));
												changedDeviceAccountDialog.setDeviceId(chooseItem.getInfo().getEqupId());
											}
											changedDeviceAccountDialog.show();
										}
									}
								} else {
									closePlayer(playerId);
								}
							}
						} else if (action.getType().equals("stream_info")) { //流信息
							if (action.getResponseCode() == 0) { //获取设备数据返回
								if (chooseItem != null) {
									createVidePlayer(chooseItem.getInfo().getEqupId(), 0, 0); //创建视频链接
								}
							} else {
								if (action.getResponseCode() == 402 || action.getResponseCode() == 6) {
									onHide(); //停止
									if (info != null) {
										ToastUtils.ToastMessage(getActivity(), getString(R.string.username_error));
										if (getActivity() != null) {
											getActivity().finish();
										}
									} else {
										if (changedDeviceAccountDialog == null) {
											changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
											changedDeviceAccountDialog.setCompleteOnClickListener(PanoramicVRFragment.this);
										}

										if (!changedDeviceAccountDialog.isShowing()) {
											changedDeviceAccountDialog.setID(playerId);
											if (info != null) {
												changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog, info.getDeviceName(), info.getEqupId()));
												changedDeviceAccountDialog.setDeviceId(info.getEqupId());
											} else if (chooseItem != null) {
												changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog, chooseItem.getInfo().getDeviceName(), chooseItem.getInfo().getEqupId()));
												changedDeviceAccountDialog.setDeviceId(chooseItem.getInfo().getEqupId());
											}
											changedDeviceAccountDialog.show();
										}
									}
								} else {
									closePlayer(playerId);
								}
							}
						}
					}
					break;

				// Message 7826 carries the decoded frame size. The first one ends the connecting
				// phase: it creates the renderer, resets the view angles and requests a cover
				// image. Later ones, while playing, only resize the renderer.
				case 7826: //设置连接
					final FrameSize frameSize = (FrameSize) msg.obj;
					if (isPlayer) {
						System.out.println("post frameWidth.==" + frameSize.getFrameWidth() + "  frameHeight ==" + frameSize.getFrameHeight());
						GLFrameRenderer.getInstance().refreshFrameSize(frameSize.getFrameWidth(), frameSize.getFrameHeight());
					} else {
						vrprogress.setVisibility(View.GONE);
						initSurfaceView(frameSize.getFrameWidth(), frameSize.getFrameHeight());
						isPlayer = true;
						isConnecting = false;
						GLFrameRenderer.isPlayer = true;
						setWinSel(isPlayer, currModle, currSelect);
						takePhotoDeviceBackground();
					}
					break;

				case 7650://解码
					System.out.println("decode success....................");
					break;
				case 7651:
					System.out.println("connect failure...........................");
					closePlayer(playerId);
					break;
				// Resets the mode controls and the native player, then requests stream info;
				// currSelect is not reset here but by the teardown that precedes a restart.
				case STARTVIDEO: //开始播放
					playDevice.setVisibility(View.GONE);
					vrprogress.setVisibility(View.VISIBLE);
					setClickMode(2);
					setClickMode(9);
					sideHang.setVisibility(View.GONE);
					rightAmgArrow.setVisibility(View.GONE);
					topHang.setVisibility(View.VISIBLE);
					leftImgArrow.setVisibility(View.VISIBLE);

					// The screens shown meanwhile bound the native player to their own handlers.
					nativePlayer = new NativeMediaPlayer(handler);
					startgetStreamInfo(0);
					break;
			}
		}
	}

	//获取设备流信息
	private void startgetStreamInfo(int streamId) {
		if (chooseItem == null || chooseItem.getInfo() == null) {
			if (info == null) {
				return;
			}
		}
		Map<String, Object> infoO = new HashMap<>();
		infoO.put("cmd", "cmd_get_stream_info");
		String mDId = "";
		if (info != null) {
			mDId = info.getEqupId();
			infoO.put("device_id", info.getEqupId());
			infoO.put("dev_username", info.getLocalUser());
			infoO.put("dev_passwd", info.getLocalPwd());
		} else {
			mDId = chooseItem.getInfo().getEqupId();
			infoO.put("device_id", chooseItem.getInfo().getEqupId());
			infoO.put("dev_username", chooseItem.getInfo().getLocalUser());
			infoO.put("dev_passwd", chooseItem.getInfo().getLocalPwd());
		}
		infoO.put("channel_id", streamId);
		NativeMediaPlayer.JniGetDeviceStreamStates(mDId, JniRequestUtils.getRequestToJni(infoO));
	}

	//创建渲染窗口
	private void initSurfaceView(int width, int height) {
		mFrameRender = new GLFrameRenderer(getActivity(), glSurface, Width, Height, handler, width, height);
		glSurface.setRenderer(mFrameRender);
		surfaceParent.addView(glSurface);
	}

	//播放时重置视角
	private void setWinSel(boolean ishave, int selMode, int currSelect) {
		if (ishave) {
			GLFrameRenderer.vDegrees = 0.0f;
			GLFrameRenderer.hDegrees = 0.0f;
		}
	}

	//录像
	private void startRecord(int winId) {
		ToastUtils.showToast(context, getResources().getString(R.string.beginRecord), Toast.LENGTH_SHORT);
		isRecording = true;
		playStatusImg.setImageResource(R.drawable.ico_connect_sign_down);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_video_hov3x);
		videoVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		openRecord(winId);
	}

	//开始录像
	private void openRecord(int winId) {
		dpath = Environment.getExternalStorageDirectory().getPath() + "/p2p/h264/";
		FileUtil.getDir(dpath);
		orginStreamName = "thum_" + getCurrentTime();
		StringCache.getInstance().saveBusinessDate("thumbName", orginStreamName);
		StringCache.getInstance().saveBusinessDate("VideoCutWidth", Width);
		StringCache.getInstance().saveBusinessDate("VideoCutHeight", Height);
		if (info != null) {
			StringCache.getInstance().saveBusinessDate("dId", info.getEqupId());
		} else {
			StringCache.getInstance().saveBusinessDate("dId", chooseItem.info.getEqupId());
		}
		StringCache.getInstance().saveBusinessDate("thubmills", true);

		NativeMediaPlayer.JniVideoPlayerStartRecord(winId, dpath + orginStreamName + ".h264");
		System.out.println("startRecord::::::winid==::" + winId + ":::path ==:" + (dpath + orginStreamName + ".h264"));
	}

	/**
	 * Format is year-month-day!hour,minute,second with two-digit fields; Calendar.MONTH counts
	 * from 0, hence the + 1, so month index 0 prints as 01.
	 */
	public String getCurrentTime() {
		Calendar mCal = Calendar.getInstance();
		String dateTime = mCal.get(Calendar.YEAR) + "-" + formatTime(mCal.get(Calendar.MONTH) + 1) + "-" + formatTime(mCal.get(Calendar.DATE)) + "!" + formatTime(mCal.get(Calendar.HOUR_OF_DAY)) + "," + formatTime(mCal.get(Calendar.MINUTE)) + "," + formatTime(mCal.get(Calendar.SECOND));
		return dateTime;
	}

	/**
	 * Zero-pads one-digit values: 7 gives 07, while 12 stays 12.
	 */
	private String formatTime(int hour) {
		return (hour >= 10 ? "" : "0") + hour;

	}

	//停止录像
	private void stopRecord(int winId) {
		ToastUtils.ToastMessage(context, getString(R.string.stopRecord));
		playStatusImg.setImageResource(R.drawable.ico_connect_sign_nor);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_index_video3x);
		videoVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		isRecording = false;
		closeRecord(winId);
	}

	//关闭录像
	private void closeRecord(final int winId) {
		NativeMediaPlayer.JniVideoPlayerStopRecord(winId);
		final String dPath = Environment.getExternalStorageDirectory().getPath() + "/p2p/video/";
		final String imgPath = Environment.getExternalStorageDirectory().getPath() + "/p2p/image/";
		final String h264 = Environment.getExternalStorageDirectory().getPath() + "/p2p/h264/";

		FileUtil.getDir(dPath);

		new Thread(new Runnable() {
			@Override
			public void run() {
				int value = NativeMediaPlayer.JniToMp4File(dpath + orginStreamName + ".h264", dPath + orginStreamName + ".mp4", winId);
				if (value < 0) { //文件转换失败...删除图片文件
					File imagefile = new File(imgPath + orginStreamName + ".jpeg");
					File videofile = new File(h264 + orginStreamName + ".h264");
					if (imagefile.exists()) {
						imagefile.delete();
					}
					if (videofile.exists()) {
						videofile.delete();
					}
					dao.deleteImage(orginStreamName);
				}
			}
		}).start();
	}

	//创建视频解码播放链接
	private void createVidePlayer(String picUrl, int width, int height) {
		isConnecting = true;
		userName = StringCache.getInstance().queryCache("user_name", "");
		glSurface = new GLFrameSurface(context);
		nativePlayer.NativeCreateMediaPlayer(glSurface, 2, "rtspUrl", picUrl, width, height, playerId, 0, userName, "privateName", "privatePwd", "privateServer", 0, 1);
		Map<String, Object> infoO = new HashMap<>();
		infoO.put("cmd", "cmd_play_live_video");
		if (info != null) {
			infoO.put("device_id", info.getEqupId());
			infoO.put("dev_username", info.getLocalUser());
			infoO.put("dev_passwd", info.getLocalPwd());
		} else {
			infoO.put("device_id", chooseItem.getInfo().getEqupId());
			infoO.put("dev_username", chooseItem.getInfo().getLocalUser());
			infoO.put("dev_passwd", chooseItem.getInfo().getLocalPwd());
		}
		infoO.put("channel_id", 0);
		infoO.put("stream_id", 0);
		System.out.println("PanoramicVRFragment.createVidePlayer");
		NativeMediaPlayer.JniVideoPlay(playerId, JniRequestUtils.getRequestToJni(infoO));
	}

	//关闭解码链接
	public void closePlayer(int win_id) {
		if (!isPlayer && !isConnecting) {
			vrprogress.setVisibility(View.GONE);
			playDevice.setVisibility(View.VISIBLE);
			return;
		}
		if (isRecording) {
			stopRecord(win_id);
		}
		glSurface.isRun = false;
		isVoice = false;
		Drawable drawable = getResources().getDrawable(R.drawable.btn_mute3x);
		muteVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		if (isConnecting || isPlayer) {
			Map<String, Object> stopParam = new HashMap<>();
			stopParam.put("cmd", "cmd_stop_live_video");
			if (info != null) {
				stopParam.put("device_id", info.getEqupId());
			} else {
				stopParam.put("device_id", chooseItem.getInfo().getEqupId());
			}
			stopParam.put("channel_id", 0);
			stopParam.put("stream_id", 0);
			NativeMediaPlayer.JniCloseVideoPlay(win_id, JniRequestUtils.getRequestToJni(stopParam));
		}
		isPlayer = false;
		GLFrameRenderer.displayMode = 0;
		GLFrameRenderer.isPlayer = false;
		GLFrameRenderer.eyeMode = 0;
		System.out.println("close 1111111111111111111111");
		if (glSurface != null) {
			glSurface.unRigisterListener();
		}
		surfaceParent.removeView(glSurface);
		System.out.println("close 3333333333333333333");
		currSelect = 1;
		isConnecting = false;
		vrprogress.setVisibility(View.GONE);
		playDevice.setVisibility(View.VISIBLE);
	}

	//截取背景封面
	public void takePhotoDeviceBackground() {
		LogUtil.debugLog("vrcutpage##start");
		if (info != null) {
			return;
		}
		LogUtil.debugLog("vrcutpage##true");
		StringCache.getInstance().saveBusinessDate("cutDeviceBgAll", true);
		StringCache.getInstance().saveBusinessDate("CutWidth", Width);
		StringCache.getInstance().saveBusinessDate("CutHeight", Height);
		StringCache.getInstance().saveBusinessDate("deviceName", chooseItem.getInfo().getEqupId());
	}

	/**
	 * Handles the device list returned for request code 5: the first entry gets this fragment's
	 * playerId, becomes chooseItem and is started through STARTVIDEO; an empty list does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		Bundle bundle = data.getBundleExtra("devices");
		List<ChooseItem> dChooses = (List<ChooseItem>) bundle.getSerializable("devices");
		if (requestCode == 5 && resultCode == FragmentActivity.RESULT_OK && data != null) {
			bundle = data.getBundleExtra("devices");
			dChooses = (List<ChooseItem>) bundle.getSerializable("devices");
			if (dChooses != null && dChooses.size() > 0) {
				dChooses.get(0).setPlayerId(playerId);
				Message msg = new Message();
				msg.what = STARTVIDEO;
				msg.obj = dChooses.get(0);
				chooseItem = dChooses.get(0);
				vrdeviceName.setText(dChooses.get(0).getInfo().getDeviceName());
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Only when the system auto-rotate setting is 1 does landscape hide the title and bottom bar
	 * and set the play area height to -1 (match parent); portrait, or auto-rotate off, restores
	 * them with height 0.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			int value = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			LogUtil.e("screenchangescreenchange==", String.valueOf(value));
			if (value == 1) {
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					vrTitle.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
					if (vrPlayview != null) {
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vrPlayview.getLayoutParams();
						layoutParams.height = 0;
						vrPlayview.setLayoutParams(layoutParams);
					}
				}
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					vrTitle.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
					if (vrPlayview != null) {
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vrPlayview.getLayoutParams();
						layoutParams.height = -1;
						vrPlayview.setLayoutParams(layoutParams);
					}
				}
			} else {
				vrTitle.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				if (vrPlayview != null) {
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vrPlayview.getLayoutParams();
					layoutParams.height = 0;
					vrPlayview.setLayoutParams(layoutParams);
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	/**
	 * Leaving the screen stops the stream through onHide, so returning shows the play button
	 * again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		onHide();
	}

	/**
	 * Same teardown as closePlayer, plus resetting the mode controls and clearing the device name;
	 * unlike closePlayer, it takes the stop command's device id only from chooseItem.
	 */
	@Override
	public void onHide() {
		super.onHide();
		if (isRecording) {
			stopRecord(playerId);
		}
		if (glSurface != null) {
			glSurface.isRun = false;
		}
		isVoice = false;
		if (isConnecting || isPlayer) {
			Map<String, Object> stopParam = new HashMap<>();
			stopParam.put("cmd", "cmd_stop_live_video");
			stopParam.put("device_id", chooseItem.getInfo().getEqupId());
			stopParam.put("channel_id", 0);
			stopParam.put("stream_id", 0);
			NativeMediaPlayer.JniCloseVideoPlay(playerId, JniRequestUtils.getRequestToJni(stopParam));
		}
		isPlayer = false;
		GLFrameRenderer.displayMode = 0;
		GLFrameRenderer.isPlayer = false;
		GLFrameRenderer.eyeMode = 0;
		System.out.println("close 1111111111111111111111");
		if (glSurface != null) {
			glSurface.unRigisterListener();
		}
		surfaceParent.removeView(glSurface);
		System.out.println("close 3333333333333333333");
		currSelect = 1;
		isConnecting = false;
		vrprogress.setVisibility(View.GONE);
		playDevice.setVisibility(View.VISIBLE);

		setClickMode(2);
		nitialState = 2;
		setClickMode(9);
		vrdeviceName.setText("");
	}

	/**
	 * Subscribes this fragment to the app-quit broadcast handled in action.
	 */
	@Override
	public List<String> getActions() {
		List<String> actions = new ArrayList<>();
		actions.add("com.longse.freeip.action.quitapp");
		return actions;
	}

	/**
	 * On the quit broadcast, it ends any recording and, if a surface was ever created, stops the
	 * stream and detaches the surface; the play button is left as it is.
	 */
	@Override
	public void action(String action, Intent intent, BroadcastReceiver receiver) {
		super.action(action, intent, receiver);
		if ("com.longse.freeip.action.quitapp".equals(action)) {
			if (isRecording) {
				stopRecord(playerId);
			}
			if (glSurface == null) {
				return;
			}
			glSurface.isRun = false;
			isVoice = false;
			if (isConnecting || isPlayer) {
				Map<String, Object> stopParam = new HashMap<>();
				stopParam.put("cmd", "cmd_stop_live_video");
				stopParam.put("device_id", chooseItem.getInfo().getEqupId());
				stopParam.put("channel_id", 0);
				stopParam.put("stream_id", 0);
				NativeMediaPlayer.JniCloseVideoPlay(playerId, JniRequestUtils.getRequestToJni(stopParam));
			}
			isPlayer = false;
			GLFrameRenderer.displayMode = 0;
			GLFrameRenderer.isPlayer = false;
			GLFrameRenderer.eyeMode = 0;
			System.out.println("close 1111111111111111111111");
			if (glSurface != null) {
				glSurface.unRigisterListener();
			}
			surfaceParent.removeView(glSurface);
			System.out.println("close 3333333333333333333");
			currSelect = 1;
			isConnecting = false;
			vrprogress.setVisibility(View.GONE);
		}
	}

	/**
	 * Same teardown as the quit broadcast, skipped when no surface was ever created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRecording) {
			stopRecord(playerId);
		}
		if (glSurface == null) {
			return;
		}
		glSurface.isRun = false;
		isVoice = false;
		if (isConnecting || isPlayer) {
			Map<String, Object> stopParam = new HashMap<>();
			stopParam.put("cmd", "cmd_stop_live_video");
			stopParam.put("device_id", chooseItem.getInfo().getEqupId());
			stopParam.put("channel_id", 0);
			stopParam.put("stream_id", 0);
			NativeMediaPlayer.JniCloseVideoPlay(playerId, JniRequestUtils.getRequestToJni(stopParam));
		}
		isPlayer = false;
		GLFrameRenderer.displayMode = 0;
		GLFrameRenderer.isPlayer = false;
		GLFrameRenderer.eyeMode = 0;
		System.out.println("close 1111111111111111111111");
		if (glSurface != null) {
			glSurface.unRigisterListener();
		}
		surfaceParent.removeView(glSurface);
		System.out.println("close 3333333333333333333");
		currSelect = 1;
		isConnecting = false;
		vrprogress.setVisibility(View.GONE);
	}

	/**
	 * Called on release: it puts live audio back to its state before talking (reopened if isVoice,
	 * otherwise stopped) and then ends voice talk. The native calls run on pool threads, away from
	 * the touch handler.
	 */
	private void closeTalk() {
		if (isVoice) {
			final Map audioParam = new HashMap<>();
			audioParam.put("cmd", "cmd_play_live_audio");
			if (info != null) {
				audioParam.put("device_id", info.getEqupId());
			} else {
				audioParam.put("device_id", chooseItem.getInfo().getEqupId());
			}
			audioParam.put("channel_id", 0);
			ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
				@Override
				public void run() {
					NativeMediaPlayer.JniOpenAudio(playerId, JniRequestUtils.getRequestToJni(audioParam));
				}
			});
			isVoice = true;
			Drawable drawable = getResources().getDrawable(R.drawable.icon_index_mute3x);
			muteVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		} else {
			final Map audioParam = new HashMap<>();
			audioParam.put("cmd", "cmd_stop_live_audio");
			if (info != null) {
				audioParam.put("device_id", info.getEqupId());
			} else {
				audioParam.put("device_id", chooseItem.getInfo().getEqupId());
			}
			audioParam.put("channel_id", 0);
			ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
				@Override
				public void run() {
					NativeMediaPlayer.JniCloseAudio(playerId, JniRequestUtils.getRequestToJni(audioParam));
				}
			});
			Drawable drawable = getResources().getDrawable(R.drawable.btn_mute3x);
			muteVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		}

		ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
			@Override
			public void run() {
				final Map params = new HashMap<>();
				params.put("cmd", "cmd_stop_voice_talk");
				params.put("device_id", info == null ? chooseItem.getInfo().getEqupId() : info.getEqupId());
				params.put("channel_id", 0);
				params.put("stream_id", info == null ? chooseItem.getInfo().getDeviceStreams() : info.getDeviceStreams());
				LogUtil.debugLog("DevicePlayer##closeTalk intent action down start ");
				int ret = NativeMediaPlayer.JniCloseVoiceTalk(playerId, JniRequestUtils.getRequestToJni(params));
				LogUtil.debugLog("DevicePlayer##closeTalk intent action down ret = " + ret);
			}
		});
	}

	/**
	 * If live audio is on, it stops the audio but leaves isVoice true, so closeTalk knows to
	 * reopen it. It then starts voice talk with the fixed format of 1, 8000, 1 and 8 on a pool
	 * thread.
	 */
	private void openTalk() {
		if (isVoice) {
			ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> audioParam = new HashMap<>();
					audioParam.put("cmd", "cmd_stop_live_audio");
					if (info != null) {
						audioParam.put("device_id", info.getEqupId());
					} else {
						audioParam.put("device_id", chooseItem.getInfo().getEqupId());
					}
					audioParam.put("channel_id", 0);
					NativeMediaPlayer.JniCloseAudio(playerId, JniRequestUtils.getRequestToJni(audioParam));
				}
			});
			Drawable drawable = getResources().getDrawable(R.drawable.btn_mute3x);
			muteVr.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		}
		ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
			@Override
			public void run() {
				final Map params = new HashMap<>();
				params.put("cmd", "cmd_start_voice_talk");
				params.put("device_id", info == null ? chooseItem.getInfo().getEqupId() : info.getEqupId());
				params.put("channel_id", 0);
				params.put("audioencodetype", EAudioEcodeType);
				params.put("samplerate", SampleRate);
				params.put("audiochannelnum", ChannelNum);
				params.put("audiobitwidth", BitWidth);
				params.put("stream_id", info == null ? chooseItem.getInfo().getDeviceStreams() : info.getDeviceStreams());
				LogUtil.debugLog("DevicePlayer##openTalk intent action down start ");
				int ret = NativeMediaPlayer.JniOpenVoiceTalk(playerId, JniRequestUtils.getRequestToJni(params));
				LogUtil.debugLog("DevicePlayer##openTalk intent action down ret = " + ret);
			}
		});
	}
}
