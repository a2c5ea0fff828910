/*
 * Plays a live stream from one device passed in the launching Intent, draws it on an OpenGL
 * surface and offers display-mode switching, recording, snapshot flags, live audio and
 * push-to-talk. After the first layout measures the video container into Width and Height, a
 * STARTVIDEO message goes to MyHandler, which asks the native layer for stream info. Response
 * codes arriving back at the same handler lead to createVidePlayer and, once a frame size arrives,
 * to building the renderer and marking playback active. The flags isConnecting, isPlayer,
 * isRecording and isVoice are shared by the click handlers, the touch listener, closePlayer and
 * the lifecycle methods. Every native request is a key/value map turned into a request string by
 * JniRequestUtils.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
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

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.FrameSize;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.dialog.TalkPopupWindow;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VRPlayerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code that starts a connection. It is posted from the first-layout listener, from the
	 * play button and by the 4040 reconnect path, and handled in MyHandler.
	 */
	private static final int STARTVIDEO = 12714;
	/**
	 * Which button row owns the current mode: 2 means the top row (thang1–thang6), 1 means the
	 * side row (shang1–shang2). status1 and status2 read it to decide whether switching rows must
	 * also switch the mode.
	 */
	private int nitialState = 1;
	/**
	 * Selected display mode, 1 to 8. Each mode button ignores a click when its own value is
	 * already selected, and closePlayer resets this to 1.
	 */
	private int currSelect = 1;
	private TitleView vrTitle;
	private boolean isconnecting = false;

	private int currModle = 1;

	private NativeMediaPlayer nativePlayer;

	/**
	 * Full display size in pixels, read in onCreate. setBottomNum divides the width to size the
	 * bottom buttons.
	 */
	private int height, width;

	private GLPlayView video;
	private TextView vrdeviceName;
	private ImageView playStatusImg;
	private TextView videoVr;
	private TextView screenVr;
	private TextView muteVr;
	private TextView closeVr;
	private TextView carouselVr;

	private LinearLayout vrPlayview;

	private ImageView playDevice;
	private ProgressBar vrprogress;
	private FrameLayout surfaceParent;
	private ImageView thang1, thang2, thang3, thang4, thang5, thang6, shang1,
			shang2, status1, status2, leftImgArrow, rightAmgArrow;
	private LinearLayout status, topHang, sideHang;
	private DAO dao;
	private GLFrameSurface glSurface;
	public GLFrameRenderer mFrameRender;
	private MyHandler handler;
	private LocalDevice device;
	private LinearLayout bottomView;
	private Context context;

	private String dpath = "";
	private String orginStreamName = "";
	private String userName = "";

	private long lastTime = 0;
	/**
	 * Measured size of surfaceParent after its first layout. It is handed to the renderer and
	 * saved for snapshots and recordings.
	 */
	private int Width = 0;
	private int Height = 0;
	/**
	 * isPlayer becomes true only when a frame size arrives (7826). isConnecting runs from
	 * createVidePlayer until that message or a close.
	 */
	private boolean isPlayer = false;
	private boolean isConnecting = false;
	private boolean isRecording = false;

	/**
	 * Whether live audio from the device is on. The mute button toggles it, and closeTalk reads it
	 * to restore audio after talking.
	 */
	private boolean isVoice = false;

	/**
	 * Audio format sent with the voice-talk request. ChannelId 0 also serves as the channel and
	 * stream id in most requests.
	 */
	private static final int SampleRate = 8000;
	private static final int BitWidth = 8;
	private static final int ChannelNum = 1;
	private static final int EAudioEcodeType = 1;
	private static final int ChannelId = 0;
	private TalkPopupWindow talkPopupWindow;

	/**
	 * Whether the fifth bottom button (carousel) is shown. Only mode thang4 sets it true.
	 */
	private boolean isCarousel = false;
	private ViewGroup.LayoutParams lp;
	/**
	 * Talk-timer runnable currently posted on the handler. It is kept so ACTION_UP can remove it.
	 */
	private Runnable timerRunnable;

	/**
	 * Returns silently on a null context or device. The device travels as a Parcelable under the
	 * "LocalDevice" key, which onCreate reads back.
	 */
	public static void startVRPlayerActivity(Context context,
			LocalDevice device) {
		if (context == null) {
			return;
		}
		if (device == null) {
			return;
		}
		Intent intent = new Intent(context, VRPlayerActivity.class);
		intent.putExtra("LocalDevice", device);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_vr_layout);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Read before initView because setBottomNum, called inside initView, divides this width.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("LocalDevice")) {
				device = intent.getParcelableExtra("LocalDevice");
			}
		}
		// Almost every method dereferences device, so the activity cannot run without one.
		if (device == null) {
			finish();
			return;
		}

		vrTitle = (TitleView) findViewById(R.id.vr_title);
		vrTitle.setTitle(device.getDeviceId());
		vrTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops native playback and recording before the activity finishes.
				closePlayer(playerId);
				finish();
			}
		});
		// Must be set before initView, which builds the DAO from it.
		context = this;
		initView();
		initOnTouch();

		// View sizes are known only after layout. The listener removes itself on its first call,
		// so it runs once and captures Width and Height before STARTVIDEO is sent.
		surfaceParent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						surfaceParent.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						Width = surfaceParent.getWidth();
						Height = surfaceParent.getHeight();
						// Avoids opening a second connection when one is already in progress or
						// playing.
						if(!isConnecting&&!isPlayer){
							Message msg = new Message();
							msg.what = STARTVIDEO;
							msg.obj = device;
							handler.sendMessage(msg);	
						}
					}
				});

		// Default UI: top row shown, thang2 highlighted (it corresponds to currSelect 1) and
		// status1 highlighted, with nitialState 2 marking the top row as active.
		sideHang.setVisibility(View.GONE);
		rightAmgArrow.setVisibility(View.GONE);
		topHang.setVisibility(View.VISIBLE);
		leftImgArrow.setVisibility(View.VISIBLE);
		setClickMode(2);
		nitialState = 2;
		setClickMode(9);

	}

	/**
	 * Window id passed to every native player, record and audio call in this activity.
	 */
	private int playerId = 1;

	/**
	 * Builds {"localName":name,"localPwd":pwd}; if the JSON building throws, it returns an empty
	 * string. The result is cached under the device id once playback starts.
	 */
	private String stringToJson(String name, String pwd) {
		String content = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("localName", name);
			jsonObject.put("localPwd", pwd);
			content = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	private String streamType = "sub";

	private TextView talk_vr;

	private void initView() {
		dao = new DAO(context);
		// Bound to the looper of the thread running onCreate, the main thread, so handled messages
		// and the timer runnables run there.
		handler = new MyHandler(Looper.myLooper());
		// The native player receives the same handler that MyHandler's result codes are dispatched
		// on.
		nativePlayer = new NativeMediaPlayer(handler);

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
		videoVr = (TextView) findViewById(R.id.video_vr);
		screenVr = (TextView) findViewById(R.id.screen_vr);
		muteVr = (TextView) findViewById(R.id.mute_vr);
		closeVr = (TextView) findViewById(R.id.close_vr);
		carouselVr = (TextView) findViewById(R.id.carousel_vr);
		vrPlayview = (LinearLayout) findViewById(R.id.vr_playview);
		bottomView = (LinearLayout) findViewById(R.id.bottom_view);
		talk_vr = (TextView) findViewById(R.id.talk_vr);
		// Runs after the bottom buttons are found, because it resizes them.
		setBottomNum();
		playDevice.setImageResource(R.drawable.icon_play);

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
		carouselVr.setOnClickListener(this);
	}

	/**
	 * Splits the screen width evenly across the bottom buttons: five when the carousel button is
	 * visible, four otherwise. For example, a width of 1080 gives 216 or 270. All buttons receive
	 * the same LayoutParams instance taken from videoVr.
	 */
	private void setBottomNum() {
		lp = videoVr.getLayoutParams();

		if (isCarousel) {
			carouselVr.setVisibility(View.VISIBLE);
			LogUtil.e("screen=====width", String.valueOf(width));
			lp.width = width / 5;
			videoVr.setLayoutParams(lp);
			screenVr.setLayoutParams(lp);
			muteVr.setLayoutParams(lp);
			closeVr.setLayoutParams(lp);
			carouselVr.setLayoutParams(lp);
		} else {
			carouselVr.setVisibility(View.GONE);
			LogUtil.e("screen=====width", String.valueOf(width));
			lp.width = width / 4;
			videoVr.setLayoutParams(lp);
			screenVr.setLayoutParams(lp);
			muteVr.setLayoutParams(lp);
			closeVr.setLayoutParams(lp);
		}
	}

	@Override
	public void onClick(View v) {
		// Each mode button acts only while playing and when its mode isn't already selected. It
		// sets currSelect, the renderer's displayMode and eyeMode, and glSurface.isRun, highlights
		// itself, then resizes the bottom bar. Note that thang1 maps to currSelect 2 and thang2 to
		// currSelect 1.
		switch (v.getId()) {
		case R.id.thang1:
			if (currSelect != 2) {
				if (isPlayer) {
					currSelect = 2;
					glSurface.isRun = false;
					mFrameRender.displayMode = 0;
					mFrameRender.eyeMode = 3;
					// Mode 2 also sets the vertical view angle to the maximum FHSDK reports for
					// the renderer's window.
					mFrameRender.vDegrees = FHSDK
							.getMaxVDegress(mFrameRender.hwin);
					setClickMode(1);
					nitialState = 2;
					isCarousel = false;
					setBottomNum();
				}
			}
			break;
		case R.id.thang2:
			if (currSelect != 1) {
				if (isPlayer) {
					currSelect = 1;
					mFrameRender.displayMode = 0;
					mFrameRender.eyeMode = 0;
					glSurface.isRun = false;
					setClickMode(2);

					nitialState = 2;
					isCarousel = false;
					setBottomNum();
					System.out.println("displayMode is displayMode=="
							+ mFrameRender.displayMode);
				}
			}
			break;
		case R.id.thang3:
			if (currSelect != 3) {
				if (isPlayer) {
					currSelect = 3;
					glSurface.isRun = false;
					mFrameRender.displayMode = 3;
					mFrameRender.eyeMode = 0;
					setClickMode(3);
					nitialState = 2;
					isCarousel = false;
					setBottomNum();
				}
			}
			break;
		case R.id.thang4:
			if (currSelect != 4) {
				if (isPlayer) {
					currSelect = 4;
					mFrameRender.displayMode = 0;
					mFrameRender.eyeMode = 2;
					// The only mode that turns on automatic rotation (isRun plus runSmooth) and
					// reveals the carousel button to toggle it.
					glSurface.isRun = true;
					glSurface.runSmooth();
					setClickMode(4);
					nitialState = 2;
					isCarousel = true;
					setBottomNum();
				}
			}
			break;
		case R.id.thang5:
			if (currSelect != 5) {
				if (isPlayer) {
					currSelect = 5;
					mFrameRender.displayMode = 4;
					mFrameRender.eyeMode = 0;
					glSurface.isRun = false;
					setClickMode(5);
					nitialState = 2;
					isCarousel = false;
					setBottomNum();
				}
			}
			break;
		case R.id.thang6:
			if (currSelect != 6) {
				if (isPlayer) {
					currSelect = 6;
					glSurface.isRun = false;
					mFrameRender.displayMode = 5;
					mFrameRender.eyeMode = 0;
					setClickMode(6);
					nitialState = 2;
					isCarousel = false;
					setBottomNum();
				}
			}
			break;
		// Side-row modes set nitialState to 1, so a later status1 click knows to fall back to a
		// top-row mode.
		case R.id.shang1:
			if (currSelect != 7) {
				if (isPlayer) {
					if (currSelect != 7) {
						currSelect = 7;
						glSurface.isRun = false;
						mFrameRender.displayMode = 6;
						mFrameRender.eyeMode = 0;
					}
					setClickMode(7);
					nitialState = 1;
					isCarousel = false;
					setBottomNum();
				}
			}
			break;
		case R.id.shang2:
			if (currSelect != 8) {
				if (isPlayer) {
					currSelect = 8;
					glSurface.isRun = false;
					mFrameRender.displayMode = 7;
					mFrameRender.eyeMode = 0;
					setClickMode(8);
					nitialState = 1;
					isCarousel = false;
					setBottomNum();
				}
			}
			break;
		// Shows the top row. If a side-row mode was active while playing, it switches to mode 1
		// (thang2) so that the visible row holds the active mode.
		case R.id.status1:
			sideHang.setVisibility(View.GONE);
			rightAmgArrow.setVisibility(View.GONE);
			topHang.setVisibility(View.VISIBLE);
			leftImgArrow.setVisibility(View.VISIBLE);
			setClickMode(9);
			if (nitialState == 1 && currSelect != 1) {
				if (isPlayer) {
					currSelect = 1;
					mFrameRender.displayMode = 0;
					mFrameRender.eyeMode = 0;
					glSurface.isRun = false;
					setClickMode(2);
					nitialState = 2;
					isCarousel = false;
					setBottomNum();
				}
			}

			break;
		// Shows the side row and highlights shang1 even when not playing. If a top-row mode was
		// active while playing, it switches to mode 7.
		case R.id.status2:
			sideHang.setVisibility(View.VISIBLE);
			rightAmgArrow.setVisibility(View.VISIBLE);
			topHang.setVisibility(View.GONE);
			leftImgArrow.setVisibility(View.GONE);
			setClickMode(10);
			setClickMode(7);
			if (nitialState == 2) {
				if (currSelect != 7) {
					if (isPlayer) {
						if (currSelect != 7) {
							currSelect = 7;
							glSurface.isRun = false;
							mFrameRender.displayMode = 6;
							mFrameRender.eyeMode = 0;
						}
						nitialState = 1;
						isCarousel = false;
						setBottomNum();
					}
				}
			}

			break;

		case R.id.playDevice:// 播放设备
			// Playback needs the "islogin" preference to be true; otherwise the login screen opens
			// instead.
			if (StringCache.getInstance().getBooleanPreference("islogin")) {
				if (!isConnecting && !isPlayer) {
					Message msg = new Message();
					msg.what = STARTVIDEO;
					msg.obj = device;
					handler.sendMessage(msg);
				}
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}

			break;
		// Toggles recording. Starting is limited to once per 1000 ms through lastTime: a tap at
		// 5000 ms followed by one at 5800 ms starts nothing the second time. Stopping is not
		// limited.
		case R.id.video_vr:// 录像
			if (!isPlayer) {
				return;
			}
			if (isRecording) {
				stopRecord(playerId);

			} else {
				long currentTimeMillis = Calendar.getInstance()
						.getTimeInMillis();
				if (currentTimeMillis - lastTime > 1000) {
					lastTime = currentTimeMillis;
					startRecord(playerId);
				}
			}

			break;
		// Only stores a capture flag, the container size and the device id in StringCache; no
		// frame is grabbed in this method.
		case R.id.screen_vr:
			if (!isPlayer) {
				return;
			}
			StringCache.getInstance().saveBusinessDate("cutPage", true);
			StringCache.getInstance().saveBusinessDate("CutWidth",
					Width);
			StringCache.getInstance().saveBusinessDate("CutHeight",
					Height);
			StringCache.getInstance().saveBusinessDate("dId",
					device.getDeviceId());
			break;
		// Toggles live audio with a start or stop request on channel 0 and swaps the button icon
		// to match.
		case R.id.mute_vr:
			if (!isPlayer) {
				return;
			}
			if (isVoice) {
				Map<String, Object> configData = new HashMap<String, Object>();
				configData.put("cmd", "cmd_stop_live_audio");
				configData.put("device_id", device.getDeviceId());
				configData.put("channel_id", 0);
				NativeMediaPlayer.JniCloseAudio(playerId,
						JniRequestUtils.getRequestToJni(configData));
				isVoice = false;
				muteVr.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.btn_mute3x),
						null, null);
			} else {
				Map<String, Object> configData = new HashMap<String, Object>();
				configData.put("cmd", "cmd_play_live_audio");
				configData.put("device_id", device.getDeviceId());
				configData.put("channel_id", 0);
				NativeMediaPlayer.JniOpenAudio(playerId,
						JniRequestUtils.getRequestToJni(configData));
				isVoice = true;
				muteVr.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.icon_index_mute3x),
						null, null);
			}

			break;
		// Stops playback and resets the bottom bar, highlights and rows to their onCreate
		// defaults.
		case R.id.close_vr:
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
		// Toggles automatic rotation. runSmooth is called only when turning it on.
		case R.id.carousel_vr:
			if (glSurface.isRun) {
				glSurface.isRun = false;
				carouselVr.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.btn_round3x),
						null, null);
			} else {
				glSurface.isRun = true;
				carouselVr.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.btn_round_hov3x),
						null, null);
				glSurface.runSmooth();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Highlights buttons by code. Codes 1–6 pick one of the top-row buttons, 7–8 one of the
	 * side-row buttons, and 9–10 one of the row toggles; other values do nothing. Each group is
	 * independent, so callers set each group separately.
	 */
	private void setClickMode(int fla) {
		switch (fla) {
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
		default:
			break;
		}
	}

	private void initOnTouch() {
		// Push-to-talk: talking lasts while the button is held. Returning true consumes every
		// event, so this listener also receives the matching ACTION_UP.
		talk_vr.setOnTouchListener(new View.OnTouchListener() {
			float downY = 0F;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				LogUtil.e("VR==motionEvent==", motionEvent.toString());

				// Stops the two enclosing parents from intercepting the gesture while the button
				// is held.
				talk_vr.getParent().requestDisallowInterceptTouchEvent(true);
				talk_vr.getParent().getParent()
						.requestDisallowInterceptTouchEvent(true);
				// Created once and reused for every press.
				if (talkPopupWindow == null) {
					talkPopupWindow = new TalkPopupWindow(VRPlayerActivity.this);
				}
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 判断是否在播放，在播放时对讲
					if (isConnecting || isPlayer) {
						// 开始计时
						countTimer(true);

						// 显示自定义接听的悬浮窗口
						if (talkPopupWindow != null
								&& !talkPopupWindow.isShowing()) {
							talkPopupWindow.showAtLocation(surfaceParent,
									Gravity.CENTER, 0, 0);
						}
						talkPopupWindow.setTalkImage(R.drawable.voice);
						talkPopupWindow.setTalkTip(getString(R.string.talk_tip_tx));
						talk_vr.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(R.drawable.talk_press),
								null, null);
						downY = motionEvent.getY();
						openTalk();
					}
					break;
				// Release always dismisses the popup, restores the icon and removes the timer
				// runnable, but closes the talk only while connecting or playing.
				case MotionEvent.ACTION_UP:
					if (talkPopupWindow != null && talkPopupWindow.isShowing()) {
						talkPopupWindow.dismiss();
					}
					talk_vr.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.talk),
							null, null);
					// 停止计时
					countTimer(false);
					// 移除计时任务
					handler.removeCallbacks(timerRunnable);
					downY = 0F;
					if (isConnecting || isPlayer) {
						// 关闭语音对讲
						closeTalk();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * If live audio is on, it is stopped first, then voice talk starts; both requests run on pool
	 * threads. isVoice is left unchanged here, and closeTalk reads it to decide whether to reopen
	 * live audio.
	 */
	private void openTalk() {
		// 如果开了音频,则关闭
		if (isVoice) {
			ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> configData = new HashMap<String, Object>();
					configData.put("cmd", "cmd_stop_live_audio");
					if (device != null) {
						configData.put("device_id", device.getDeviceId());
					} else {
						configData.put("device_id", device.getDeviceId());
					}
					configData.put("channel_id", ChannelId);
					NativeMediaPlayer.JniCloseAudio(playerId, JniRequestUtils
							.getRequestToJni(configData));
				}
			});
			muteVr.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_mute3x), null,
					null);
		}

		// 开启语音对讲
		ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> configData = new HashMap<String, Object>();
				configData.put("cmd", "cmd_start_voice_talk");
				configData.put("device_id", device.getDeviceId());
				configData.put("channel_id", ChannelId);
				configData.put("dev_local_ip", device.getDeviceIp());
				configData.put("dev_local_port", device.getDevicePort());
				configData.put("audioencodetype", EAudioEcodeType);
				configData.put("samplerate", SampleRate);
				configData.put("audiochannelnum", ChannelNum);
				configData.put("audiobitwidth", BitWidth);
				configData.put("stream_id", ChannelId);
				LogUtil
						.debugLog("DevicePlayer##openTalk intent action down start ");
				int ret = NativeMediaPlayer.JniOpenLocalVoiceTalk(playerId,
						JniRequestUtils.getRequestToJni(configData));
				LogUtil
						.debugLog("DevicePlayer##openTalk intent action down ret = "
								+ ret);
			}
		});
	}

	/**
	 * Returns audio to its state from before talking: it reopens live audio if isVoice is set,
	 * otherwise it sends a stop. It then sends the stop-voice-talk request. The maps are final so
	 * the pool runnables can capture them.
	 */
	private void closeTalk() {
		if (isVoice) {
			final Map<String, Object> configData = new HashMap<String, Object>();
			configData.put("cmd", "cmd_play_live_audio");
			configData.put("device_id", device.getDeviceId());
			configData.put("channel_id", ChannelId);
			ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
				@Override
				public void run() {
					NativeMediaPlayer.JniOpenAudio(playerId, JniRequestUtils
							.getRequestToJni(configData));
				}
			});
			isVoice = true;
			muteVr.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_index_mute3x),
					null, null);
		} else {
			final Map<String, Object> configData = new HashMap<String, Object>();
			configData.put("cmd", "cmd_stop_live_audio");
			configData.put("device_id", device.getDeviceId());
			configData.put("channel_id", ChannelId);
			ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
				@Override
				public void run() {
					NativeMediaPlayer.JniCloseAudio(playerId, JniRequestUtils
							.getRequestToJni(configData));
				}
			});
			muteVr.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_mute3x), null,
					null);
		}
		ThreadPoolUtils.newCachedThreadPool(5).execute(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> configData = new HashMap<String, Object>();
				configData.put("cmd", "cmd_stop_voice_talk");
				configData.put("device_id", device.getDeviceId());
				configData.put("channel_id", ChannelId);
				configData.put("dev_local_ip", device.getDeviceIp());
				configData.put("dev_local_port", device.getDevicePort());
				configData.put("stream_id", ChannelId);
				LogUtil
						.debugLog("DevicePlayer##closeTalk intent action down start ");
				int ret = NativeMediaPlayer.JniCloseLocalVoiceTalk(playerId,
						JniRequestUtils.getRequestToJni(configData));
				LogUtil
						.debugLog("DevicePlayer##closeTalk intent action down ret = "
								+ ret);
			}
		});
	}

	/**
	 * Each start creates a fresh one-element counter, which lets the anonymous runnable update
	 * captured state. The runnable shows the elapsed milliseconds (0, 1000, 2000, …) through
	 * FileUtil.formatTime and reposts itself every second. Stopping relies on the caller removing
	 * timerRunnable; passing false does nothing.
	 */
	private void countTimer(boolean start) {
		final long[] timer = new long[] { 0 };
		final String[] timeStr = new String[] { "" };
		if (start) {
			timerRunnable = new Runnable() {

				@Override
				public void run() {
					timeStr[0] = FileUtil.formatTime(timer[0]);
					if (talkPopupWindow != null) {
						// 更新计时时间
						talkPopupWindow.setTalkTime(timeStr[0]);
					}
					timer[0] += 1000;
					handler.postDelayed(this, 1000);
				}
			};

			handler.postDelayed(timerRunnable, 0);
		}
	}

	/**
	 * Dispatches result codes on the main looper. 7524 and 7526 store an ImageInfo with device
	 * details. 7651 closes the player. 7827 drives the connect steps. 7826 starts rendering. 4040
	 * reconnects.
	 */
	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 7524:
				// Snapshot result: saved with the device account as its name, and the user is told
				// it succeeded.
				ImageInfo info = (ImageInfo) msg.obj;
				info.setdName(device.getDeviceAccount());
				dao.addImage(info);
				ToastUtils.ToastMessage(context, getString(R.string.cutSucc));
				System.out.println("cut success.......................");
				break;
			case 7526:
				ImageInfo info1 = (ImageInfo) msg.obj;
				info1.setdId(device.getDeviceId());
				info1.setdName(device.getDeviceAccount());
				dao.addImage(info1);
				break;

			case 7650:
				System.out.println("decode success....................");
				break;
			case 7651:
				System.out.println("connect failure...........................");
				closePlayer(playerId);
				break;
			// session_status and stream_info responses: a code of 200 closes the player. Any other
			// code moves on, from session status to a stream-info request and from stream info to
			// creating the player.
			case 7827: {
				JniResponseBean bean = (JniResponseBean) msg.obj;
				System.out
						.println("JNIRESPONSECODE............................."
								+ bean.getType());
				if (bean.getType().equals("session_status")) {
					if (bean.getResponseCode() == 200) {
						closePlayer(playerId);
					} else {
						startgetStreamInfo(ChannelId);
					}
				} else if (bean.getType().equals("stream_info")) {
					if (bean.getResponseCode() == 200) {
						closePlayer(playerId);
					} else {
						if (device != null) {
							createVidePlayer(device.getDeviceId(), ChannelId, 0);
						}
					}
				}
			}
				break;
			// Resets highlights and rows to the defaults that match currSelect 1, then starts the
			// connection by requesting stream info on channel 0.
			case STARTVIDEO:
				playDevice.setVisibility(View.GONE);
				vrprogress.setVisibility(View.VISIBLE);
				setClickMode(2);
				setClickMode(9);
				sideHang.setVisibility(View.GONE);
				rightAmgArrow.setVisibility(View.GONE);
				topHang.setVisibility(View.VISIBLE);
				leftImgArrow.setVisibility(View.VISIBLE);

				startgetStreamInfo(0);
				break;
			// The frame size arrives, so the renderer is built here and only now is isPlayer set.
			// Mode clicks and setWinSel dereference mFrameRender, so they rely on this step having
			// run.
			case 7826: {
				FrameSize frameSize = (FrameSize) msg.obj;
				StringCache.getInstance().addCache(device.getDeviceId(),
						stringToJson(device.getDeviceAccount(), device.getDevicePwd()));
				vrprogress.setVisibility(View.GONE);
				initSurfaceView(frameSize.getFrameWidth(),
						frameSize.getFrameHeight());
				isPlayer = true;
				isConnecting = false;
				mFrameRender.isPlayer = true;
				setWinSel(isPlayer, currModle, currSelect);
				takePhotoDeviceBackground();
			}
				break;

			// Reconnects while active: it closes now, then after 500 ms a new thread posts
			// STARTVIDEO, which this handler receives back on the main looper.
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
							msg.obj = device;
							handler.sendMessage(msg);
						}
					}).start();
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * First connection step. It sends the device credentials and local address with the given code
	 * as channel_id to query the device's stream state.
	 */
	private void startgetStreamInfo(int code) {
		Map<String, Object> configData = new HashMap<String, Object>();
		configData.put("cmd", "cmd_get_stream_info");
		configData.put("device_id", device.getDeviceId());
		configData.put("channel_id", code);
		configData.put("dev_username", device.getDeviceAccount());
		configData.put("dev_passwd", device.getDevicePwd());
		configData.put("dev_local_ip", device.getDeviceIp());
		configData.put("dev_local_port", device.getDevicePort());

		System.out.println(".... deviceid = " + device.getDeviceId());
		NativeMediaPlayer.JniGetDeviceStreamStates(device.getDeviceId(),
				JniRequestUtils.getRequestToJni(configData));
	}

	/**
	 * Uses the glSurface created in createVidePlayer. The renderer gets the measured container
	 * size (Width, Height) and the stream's frame size (width, height). The surface is added to
	 * surfaceParent, from which close paths later remove it.
	 */
	private void initSurfaceView(int width, int height) {
		mFrameRender = new GLFrameRenderer(VRPlayerActivity.this, glSurface,
				Width, Height, handler, width, height);
		glSurface.setRenderer(mFrameRender);
		surfaceParent.addView(glSurface);
	}

	/**
	 * When playing, it points the view straight ahead by zeroing both angles. Only isPlayer is
	 * read.
	 */
	private void setWinSel(boolean isPlayer, int currModle, int currSelect) {
		if (isPlayer) {
			mFrameRender.vDegrees = 0;
			mFrameRender.hDegrees = 0;
		}
	}

	/**
	 * Updates the toast, status icon and button, then starts the native recording.
	 */
	private void startRecord(int playerId) {
		ToastUtils.showToast(context, getResources()
				.getString(R.string.beginRecord), 0);
		isRecording = true;
		playStatusImg.setImageResource(R.drawable.ico_connect_sign_down);
		videoVr.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.btn_video_hov3x), null,
				null);
		openRecord(playerId);
	}

	/**
	 * Records raw H.264 to <external storage>/p2p/h264/thum_<time>.h264. The name is kept in dpath
	 * and orginStreamName because closeRecord rebuilds the same paths for conversion. The name and
	 * size are also saved in StringCache.
	 */
	private void openRecord(int playerId) {
		dpath = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		FileUtil.getDir(dpath);
		orginStreamName = "thum_" + getCurrentTime();
		StringCache.getInstance().saveBusinessDate("thumbName",
				orginStreamName);
		StringCache.getInstance().saveBusinessDate("VideoCutWidth",
				Width);
		StringCache.getInstance().saveBusinessDate("VideoCutHeight",
				Height);
		StringCache.getInstance().saveBusinessDate("thubmills", true);
		NativeMediaPlayer.JniVideoPlayerStartRecord(playerId, dpath
				+ orginStreamName + ".h264");
		System.out.println("startRecord::::::winid==::" + playerId
				+ ":::path ==:" + dpath + orginStreamName + ".h264");
	}

	/**
	 * Format is year-month-day!hour,minute,second with two-digit fields. Month adds 1 because
	 * Calendar.MONTH counts from 0.
	 */
	public String getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		String time = calendar.get(Calendar.YEAR) + "-"
				+ formatTime(calendar.get(Calendar.MONTH) + 1) + "-"
				+ formatTime(calendar.get(Calendar.DAY_OF_MONTH)) + "!"
				+ formatTime(calendar.get(Calendar.HOUR_OF_DAY)) + ","
				+ formatTime(calendar.get(Calendar.MINUTE)) + ","
				+ formatTime(calendar.get(Calendar.SECOND));
		return time;
	}

	/**
	 * Pads single digits to two: 7 becomes "07", 12 stays "12".
	 */
	private String formatTime(int value) {
		return (value >= 10) ? "" + value : "0" + value;
	}

	/**
	 * Resets the recording UI and flag, then finishes the file.
	 */
	private void stopRecord(int playerId) {
		ToastUtils.ToastMessage(context, getString(R.string.stopRecord));

		playStatusImg.setImageResource(R.drawable.ico_connect_sign_nor);
		videoVr.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.icon_index_video3x), null,
				null);
		isRecording = false;
		closeRecord(playerId);
	}

	/**
	 * Stops native recording, then on a new thread converts the .h264 into <external
	 * storage>/p2p/video/<name>.mp4. If the conversion returns a negative value, it deletes the
	 * matching .jpeg and .h264 and removes the image record for that name.
	 */
	private void closeRecord(final int playerId) {
		NativeMediaPlayer.JniVideoPlayerStopRecord(playerId);
		final String dPath = Environment.getExternalStorageDirectory()
				.getPath() + "/p2p/video/";
		final String imgPath = Environment.getExternalStorageDirectory()
				.getPath() + "/p2p/image/";
		final String h264 = Environment.getExternalStorageDirectory().getPath()
				+ "/p2p/h264/";
		FileUtil.getDir(dPath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int ret = NativeMediaPlayer.JniToMp4File(dpath
						+ orginStreamName + ".h264", dPath + orginStreamName
						+ ".mp4", playerId);
				if (ret < 0) {
					File file = new File(imgPath + orginStreamName + ".jpeg");
					File file2 = new File(h264 + orginStreamName + ".h264");
					if (file.exists()) {
						file.delete();
					}
					if (file2.exists()) {
						file2.delete();
					}
					dao.deleteImage(orginStreamName);
				}
			}
		}).start();
	}

	/**
	 * Marks the connection as started and creates a fresh GLFrameSurface for each connection. It
	 * passes that surface to the native player and then sends the live-video play request. threume
	 * is passed through to the player unchanged.
	 */
	private void createVidePlayer(String deviceId, int channelId, int threume) {
		isConnecting = true;
		userName = StringCache.getInstance().queryCache(
				"user_name", "");
		glSurface = new GLFrameSurface(context);
		nativePlayer.NativeCreateMediaPlayer(glSurface, 2, "",
				deviceId, channelId, threume, playerId, 0, userName, "", "", "", 0, 1);
		Map<String, Object> configData = new HashMap<String, Object>();
		configData.put("cmd", "cmd_play_live_video");
		configData.put("device_id", device.getDeviceId());
		configData.put("dev_username", device.getDeviceAccount());
		configData.put("dev_passwd", device.getDevicePwd());
		configData.put("dev_local_ip", device.getDeviceIp());
		configData.put("dev_local_port", device.getDevicePort());
		configData.put("channel_id", ChannelId);
		configData.put("stream_id", ChannelId);
		NativeMediaPlayer.JniVideoPlay(playerId,
				JniRequestUtils.getRequestToJni(configData));
	}

	 /**
	  * When neither playing nor connecting, it only restores the play button. Otherwise it
	  * finishes any recording first, stops video, resets the renderer's modes, detaches the
	  * surface and resets currSelect to 1. Mode and row highlights are left to the caller.
	  */
	 public void closePlayer(int closeWinId) {
		 if (!isPlayer&&!isConnecting) {
			 vrprogress.setVisibility(View.GONE);
			 playDevice.setVisibility(View.VISIBLE);
				return;
			}
			if (isRecording) {
				stopRecord(closeWinId);
			}
			
			glSurface.isRun = false;
			isVoice = false;
			muteVr.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_mute3x), null,
					null);
			if (isConnecting || isPlayer) {
				Map<String, Object> configData = new HashMap<String, Object>();
				configData.put("cmd", "cmd_stop_live_video");
				configData.put("device_id", device.getDeviceId());
				configData.put("channel_id", 0);
				NativeMediaPlayer.JniCloseVideoPlay(closeWinId,
						JniRequestUtils.getRequestToJni(configData));
			}

			isPlayer = false;
			mFrameRender.displayMode = 0;
			mFrameRender.isPlayer = false;
			mFrameRender.eyeMode = 0;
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

	/**
	 * Sets a StringCache flag for a device background capture, plus the container size and the
	 * device id. It is called once the first frame size has arrived.
	 */
	public void takePhotoDeviceBackground() {
		LogUtil.debugLog("vrcutpage##start");
		if (device == null) {
			return;
		}
		LogUtil.debugLog("vrcutpage##true");
		StringCache.getInstance().saveBusinessDate("cutDeviceBgAll", true);
		StringCache.getInstance().saveBusinessDate("CutWidth", Width);
		StringCache.getInstance().saveBusinessDate("CutHeight", Height);
		StringCache.getInstance().saveBusinessDate("deviceName", device.getDeviceId());
	}

	/**
	 * Android calls this only when the activity handles configuration changes itself. Portrait
	 * shows the title and bottom bar and sets the play view height to 0. Landscape hides them and
	 * lets the play view fill the parent.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			vrTitle.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			if (vrPlayview != null) {
				ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) vrPlayview
						.getLayoutParams();
				linearParams.height = 0;
				vrPlayview.setLayoutParams(linearParams);
			}
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			vrTitle.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			if (vrPlayview != null) {
				ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) vrPlayview
						.getLayoutParams();
				linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				vrPlayview.setLayoutParams(linearParams);
			}
		}
	}

	/**
	 * Repeats closePlayer's teardown inline, so leaving the screen always stops playback.
	 * Afterwards both flags are false, so a new STARTVIDEO (for example from the play button) is
	 * needed to reconnect.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isRecording) {
			stopRecord(playerId);
		}
		if (glSurface != null) {
			glSurface.isRun = false;
		}

		isVoice = false;
		if (isConnecting || isPlayer) {
			Map<String, Object> configData = new HashMap<String, Object>();
			configData.put("cmd", "cmd_stop_live_video");
			configData.put("device_id", device.getDeviceId());
			configData.put("channel_id", ChannelId);
			NativeMediaPlayer.JniCloseVideoPlay(playerId,
					JniRequestUtils.getRequestToJni(configData));
		}

		isPlayer = false;
		mFrameRender.displayMode = 0;
		mFrameRender.isPlayer = false;
		mFrameRender.eyeMode = 0;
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

	/**
	 * Finishes any recording, then returns early when no surface was ever created, since no
	 * connection was made. Otherwise it runs the same teardown as onPause.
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
			Map<String, Object> configData = new HashMap<String, Object>();
			configData.put("cmd", "cmd_stop_live_video");
			configData.put("device_id", device.getDeviceId());
			configData.put("channel_id", ChannelId);
			NativeMediaPlayer.JniCloseVideoPlay(playerId,
					JniRequestUtils.getRequestToJni(configData));
		}

		isPlayer = false;
		mFrameRender.displayMode = 0;
		mFrameRender.isPlayer = false;
		mFrameRender.eyeMode = 0;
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
