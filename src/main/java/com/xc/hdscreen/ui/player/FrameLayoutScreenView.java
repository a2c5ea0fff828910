/*
 * Shows a grid of 1, 4, 9 or 16 video windows and drives a DevicePlayer to open, close, reconnect
 * and restream a channel in each one. Each window on the current page maps to one of 16 slots, and
 * each slot is identified by a single-bit ID. The PlayerConfig maps, DevicePlayer calls and status
 * intents all use that bit ID as their key. Status intents arrive through action() and are handled
 * on the main thread, where they update titles, retry failed connections or remove deleted
 * devices. Horizontal swipes change pages. The resource type set by setAddImgResourceType builds a
 * feature bit mask that gates reconnecting, screen switching, paging and saving the play list.
 */
package com.xc.hdscreen.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.db.DBUtils;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.AddDevicePlayActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.VideoDeviceListActivity;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the click and status listener for every PlayerScreen it creates, and as DevicePlayer's
 * status listener.
 */
public class FrameLayoutScreenView extends FrameLayout implements
		PlayerScreen.ScreenClickListener, DevicePlayer.PlayStatusListener {

	private static final String TAG = "FrameLayoutScreenView";
	public static final int PLAYER_VIDEO_MODE = 1;
	public static final int CUT_VIDEO_MODE = 0;
	public static final int CUT_PIC_VIDEO_MODE = 2;
	/**
	 * actionRun compares the PARAMS_TYPE_KEY extra against the literal 3 for play results and
	 * against CHANGED_STREAM_MODE for stream-change notices.
	 */
	public static final int VIDEO_DECODE_MODE = 3;
	public static final int CHANGED_STREAM_MODE = 4;
	/**
	 * 显示一屏
	 */
	public static final int ONE_SCREEN_MODE = 1;
	/**
	 * 显示四屏
	 */
	public static final int FOUR_SCREEN_MODE = 4;
	/**
	 * 显示九屏
	 */
	public static final int NINE_SCREEN_MODE = 9;
	/**
	 * 显示十六屏
	 */
	public static final int SIXTEEN_SCREEN_MODE = 16;
	/**
	 * view2Screen replaces this each time it rebuilds the windows, so it always points into the
	 * current layout's window set.
	 */
	private PlayerScreen mChooseScreen;
	/**
	 * 当前选中窗口号
	 */
	private int mScreenPosition = 0;// 0,1,2,3,4,5,6,7,8,9,A,B,C,D,E,F
	/**
	 * 当前屏幕数
	 */
	private int mScreenNum = FOUR_SCREEN_MODE;
	/**
	 * 显示View的容器
	 */
	private View mFourScreenView;// 四屏
	/**
	 * Each inflated layout is kept after first use, so switching back to a screen count reuses the
	 * same view tree instead of inflating again.
	 */
	private View mOneScreenView;// 单屏
	private View mNineScreenView;// 九屏
	private View mSixteenScreenView;// 十六屏
	/**
	 * 当前显示的View
	 */
	private View mScreenView;
	private ChooseScreenChangedListener listener;
	/**
	 * One-based page number. In single-window mode it equals slot + 1 and may exceed 16. The slot
	 * is then found with (mPage - 1) % 16, so page 18 shows slot 1.
	 */
	private int mPage = 1;
	private DevicePlayer devicePlayer;
	/**
	 * 是否从多屏切换到1屏
	 */
	private boolean isSingScreen = false;
	/**
	 * Screen count to return to when a double tap leaves single-window mode. It is recorded only
	 * when the switch starts from a multi-window layout.
	 */
	private int switchAfternum = 0;
	/**
	 * 16个窗口各自对应的位标志
	 */
	private static final int[] mScreenList = { 0x1, 0x2, 0x4, 0x8, 0x10, 0x20,
			0x40, 0x80, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000,
			0x8000, };
	/**
	 * Device whose channels fill the windows in SN, SN_VR and device playback. When it is
	 * non-null, titles use "CH<n>" and the play list is not saved.
	 */
	private EqupInfo info;
	private Context ctx;
	/**
	 * 界面填充信息
	 */
	private Map<Integer, PlayerScreen> mScreenCache = new HashMap<Integer, PlayerScreen>();
	/**
	 * 缓存所有播放view的实现
	 */
	private Map<Integer, PlayerConfig> mPlayerConfigs = Collections
			.synchronizedMap(new HashMap<Integer, PlayerConfig>());
	/**
	 * Copy of mPlayerConfigs that is taken before content changes in multi-window mode and emptied
	 * at the end of requestNowPagePlayer.
	 */
	private Map<Integer, PlayerConfig> mPlayerConfigsBackup = Collections
			.synchronizedMap(new HashMap<Integer, PlayerConfig>());
	/**
	 * int 保存屏号 int 保存重连次数
	 */
	private Map<Integer, Integer> mReconnectTag = new HashMap<Integer, Integer>();
	/**
	 * 用来存player播放的内容 保存设备id+channel即SN+ch 保存一份 备份方便后面使用，避免误操作，
	 */
	private List<ChooseItem> playerContentBackup = Collections
			.synchronizedList(new ArrayList<ChooseItem>());

	public static final String playerStatusBroadcastReceiver = "longse.screenview.PlayerStatusBroadcastReceiver";
	public static final String playerStatusBroadcastReceiverIntentActionKey = "longse.screenview.playerStatusBroadcastReceiverIntentAction";
	public static final String playerStatusBroadcastReceiverIntentScreenPositionKey = "longse.screenview."
			+ "PlayerStatusBroadcastReceiverIntentScreenPosition";
	public static final String playerStatusBroadcastReceiverIntentResultKey = "longse.screenview.playerStatusBroadcastReceiverIntentResult";

	public static final String streamIDKey = "longse.frame.screenview.streamidkey";
	public static final String objectDataKey = "longse.frame.screenview.objectkey";

	public static final String playerFaild = "longse.screenview.playerfaild";

	public static final String PARAMS_TYPE_KEY = "deviceplayeraction";

	/**
	 * Both reconnect actions carry the failing bit ID in "responseDatakey". RECONNECT_ACTION
	 * allows two retries per ID and the _415 variant allows one. UPDATA_CHANNWL carries the ID and
	 * a "conn_type" string.
	 */
	public static final String RECONNECT_ACTION = "jni_reconnect_action_tag";
	public static final String UPDATA_CHANNWL = "jni_updata_channel";
	public static final String RECONNECT_ACTION_415 = "jni_reconnect_action_tag_415";

	/**
	 * Feature bits OR-ed into playActionMode. Each feature checks its own bit before it acts.
	 */
	private static final int RECORED_TAG = 0x01;
	private static final int TAKE_PHOTO_TAG = 0x02;
	private static final int PTZ_TAG = 0x08;

	private static final int VOICE_TAG = 0x04;
	private static final int SWITCH_STREAM = 0x10;

	private static final int VR_TAG = 0x40;

	private static final int RECONNECT_TAG = 0x80;

	private static final int SCREEN_SCROLL_SWITCH_TAG = 0x100;
	private static final int SWITCH_MORE_SCREEN_TAG = 0x200;
	private static final int SAVE_LOCALE_DATA = 0x400;

	/**
	 * Same values as mScreenList. ONE_SCREEN_TAG is 1, equal to ONE_SCREEN_MODE, which lets snMode
	 * pass it to switchScreen and compare mScreenNum with it.
	 */
	public static final int ONE_SCREEN_TAG = 0x01;
	public static final int TWO_SCREEN_TAG = 0x02;
	public static final int THR_SCREEN_TAG = 0x4;
	public static final int FOUR_SCREEN_TAG = 0x8;
	public static final int FIVE_SCREEN_TAG = 0x10;
	public static final int SIX_SCREEN_TAG = 0x20;
	public static final int SEVEN_SCREEN_TAG = 0x40;
	public static final int EIGHT_SCREEN_TAG = 0x80;
	public static final int NINE_SCREEN_TAG = 0x100;
	public static final int TEN_SCREEN_TAG = 0x200;
	public static final int ELEVEN_SCREEN_TAG = 0x400;
	public static final int TWELVE_SCREEN_TAG = 0x800;
	public static final int THIRTEEN_SCREEN_TAG = 0x1000;
	public static final int FOURTEEN_SCREEN_TAG = 0x2000;
	public static final int FIFTEEN_SCREEN_TAG = 0x4000;
	public static final int SIXTEEN_SCREEN_TAG = 0x8000;
	/**
	 * Set to true when content is replaced in multi-window mode. It is reset to false after
	 * requestNowPagePlayer has walked the page.
	 */
	private boolean isShouldIntercept = false;
	/**
	 * play tag standard process
	 * 规划player标志 不同tag 决定不同的动作
	 */
	private int playActionMode = 0;
	/**
	 * 1 预览
	 */
	public static final int PRE_VIEW = 0x1;
	/**
	 * 2 回放
	 */
	public static final int PLAY_BACK = 0x2;
	/**
	 * 3 局域网播放
	 */
	public static final int DIRECT = 0x3;
	/**
	 * sn code
	 */
	public static final int SN = 0x5;
	/**
	 * vr mode
	 */
	public static final int VR = 0x04;
	/**
	 * sn vr mode
	 */
	public static final int SN_VR = 0x06;
	/**
	 * 资源类型
	 */
	private int resourceType = PRE_VIEW;
	/**
	 * Another playActionMode bit. PLAY_BACK and SN include it, and getPlayerCalendar and
	 * setBackplayTag do nothing without it.
	 */
	private static final int PLAY_BACK_SWITCH_TIME = 0x20;
	public static final int DECODE_NO = 1;
	public static final int DECODE_OK = 0;
	/**
	 * Snapshot name for direct playback. When it is not empty, each successful direct play result
	 * takes a background snapshot under this name.
	 */
	private String directImgName = "";

	/**
	 * 初始化视图
	 */
	public FrameLayoutScreenView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		// mScreenNum starts at FOUR_SCREEN_MODE, so the four-window layout is built first.
		super(context, attrs, defStyleAttr);
		LogUtil.debugLog(TAG + "##create view");
		// 初始化
		devicePlayer = new DevicePlayer();
		// 初始化实例
		devicePlayer.init(context.getApplicationContext());
		// The player is created and wired before view2Screen, because findScreen hands this same
		// devicePlayer to every PlayerScreen it builds.
		devicePlayer.setPlayStatusListener(this);
		// Must be assigned before view2Screen, which inflates layouts with ctx and resolves the
		// frame_screenN ids through ctx.getPackageName().
		ctx = context;
		// 初始化屏幕布局
		view2Screen();
		// 切换显示
		if (mScreenView != null) {
			// mScreenView is null only when getContentView has no layout for the current count.
			addView(mScreenView);
		}
	}

	public FrameLayoutScreenView(Context context) {
		this(context, null);
	}

	public FrameLayoutScreenView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Integer division that rounds toward negative infinity. For floorDiv(-7, 2): r = -3, the
	 * signs differ and -3 * 2 != -7, so r becomes -4. Positive arguments give the same result as x
	 * / y.
	 */
	private static int floorDiv(int x, int y) {
		int r = x / y;
		// if the signs are different and modulo not zero, round down
		if ((x ^ y) < 0 && (r * y != x)) {
			r--;
		}
		return r;
	}

	/**
	 * Must run before most features work, because it builds playActionMode. PLAY_BACK takes
	 * params[0] as a PlaybackListener and an optional params[1] EqupInfo. SN and SN_VR take an
	 * EqupInfo in params[0]. DIRECT takes an optional snapshot name.
	 */
	public void setAddImgResourceType(int pRESOURCE_TYPE, Object... params) {
		resourceType = pRESOURCE_TYPE;
		switch (resourceType) {
		case PRE_VIEW:
			// The mask is assigned before readLocalContentData, which returns at once unless
			// SAVE_LOCALE_DATA is already set.
			playActionMode = RECORED_TAG | TAKE_PHOTO_TAG | VOICE_TAG
					| PTZ_TAG | SWITCH_STREAM | RECONNECT_TAG
					| SCREEN_SCROLL_SWITCH_TAG | SWITCH_MORE_SCREEN_TAG
					| SAVE_LOCALE_DATA;
			readLocalContentData();
			break;
		case PLAY_BACK:
			playActionMode = RECORED_TAG | TAKE_PHOTO_TAG | VOICE_TAG
					| PTZ_TAG | SWITCH_STREAM | PLAY_BACK_SWITCH_TIME
					| RECONNECT_TAG | SWITCH_MORE_SCREEN_TAG | SAVE_LOCALE_DATA;

			readLocalContentData();

			// Works only because PLAY_BACK_SWITCH_TIME was just added to the mask. It marks the
			// configs loaded from storage as playback before any play request.
			setBackplayTag(true);
			// Playback windows hide the BD/HD stream toggle. view2Screen applies the same rule
			// when it rebuilds the windows later.
			for (Map.Entry<Integer, PlayerScreen> l : mScreenCache.entrySet()) {
				l.getValue().showBDHD(false);
			}

			if (params != null && params.length > 0) {
				DevicePlayer.PlaybackListener playerListener = (DevicePlayer.PlaybackListener) params[0];
				devicePlayer.setPlaybackListener(playerListener);

				if (params.length >= 2) {
					if (params[1] != null) {
						info = (EqupInfo) params[1];
						if (info != null) {
							// Loads the device's channels into the windows and pushes them to
							// DevicePlayer.
							snMode();
						}
					}
				}
			}

			break;
		case SN:
			playActionMode = RECORED_TAG | TAKE_PHOTO_TAG | VOICE_TAG
					| PTZ_TAG | SWITCH_STREAM | PLAY_BACK_SWITCH_TIME
					| RECONNECT_TAG | SCREEN_SCROLL_SWITCH_TAG
					| SWITCH_MORE_SCREEN_TAG;
			if (params != null && params.length > 0) {
				info = (EqupInfo) params[0];
				snMode();
			}
			break;
		case SN_VR:

			playActionMode = RECORED_TAG | TAKE_PHOTO_TAG | VOICE_TAG
					| VR_TAG | RECONNECT_TAG;
			if (params != null) {
				info = (EqupInfo) params[0];
				snMode();
			}
			break;

		// VR only sets the mask. No configs are loaded here.
		case VR:
			playActionMode = RECORED_TAG | TAKE_PHOTO_TAG | VOICE_TAG
					| VR_TAG | RECONNECT_TAG | SAVE_LOCALE_DATA;

			break;
		case DIRECT:
			playActionMode = RECORED_TAG | TAKE_PHOTO_TAG | SWITCH_STREAM
					| VR_TAG | RECONNECT_TAG | SCREEN_SCROLL_SWITCH_TAG
					| SAVE_LOCALE_DATA;
			// Calling with no extra arguments passes an empty array, not null. So only an explicit
			// null argument enables multi-window switching.
			if (params == null) {// 未指定抓拍图片名时允许切换多屏
				playActionMode |= SWITCH_MORE_SCREEN_TAG;
			} else if (params.length > 0) {
				directImgName = String.valueOf(params[0]);
				LogUtil.debugLog(TAG + "##setAddImgResourceType takephoto direct name = "
						+ directImgName);
			}
			// Calls switchScreenH directly, skipping switchScreen's SWITCH_MORE_SCREEN_TAG check.
			// Direct mode therefore always drops to one window, even when later switching is
			// disabled.
			switchScreenH(ONE_SCREEN_MODE);// 直连切换为1屏
			readLocalContentData();

			break;

		default:
			break;
		}
	}

	/**
	 * 返回当前播放器的准确播放时间
	 * 
	 * @return
	 */
	public Calendar getPlayerCalendar() {
		// Returns null outside modes that carry PLAY_BACK_SWITCH_TIME. The time comes from this
		// view's config; getNowPlayCalender reads DevicePlayer's config instead.
		if ((playActionMode & PLAY_BACK_SWITCH_TIME) == 0) {
			return null;
		}
		int ID = mScreenList[computeSixteenPosition(mScreenPosition)];
		PlayerConfig config = mPlayerConfigs.get(ID);
		if (config == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(config.getStartTime());
		return c;
	}

	public Calendar getBackPlayNowTime() {
		return devicePlayer
				.getBackPlayNowTime(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	public List<TVideoFile> getChooseBackplayRecordTime() {

		return devicePlayer
				.getbackplayTime(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	/**
	 * A null time is ignored. Otherwise the selected window's player is asked to jump within its
	 * playback.
	 */
	public void skipTime(Calendar pSkipCalendar) {
		if (pSkipCalendar == null)
			return;

		devicePlayer.skipBackplay(pSkipCalendar,
				mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	/**
	 * Restarts playback of the selected window at a new time. The player is closed, this view's
	 * config has its start and end cleared to 0, and DevicePlayer's config gets the new start. The
	 * reconnect then runs only if the mode has RECONNECT_TAG.
	 */
	public void backplayTimeChanged(Calendar c) {
		if (c == null) {
			return;
		}

		if (mChooseScreen != null) {
			mChooseScreen.reset();
			LogUtil.debugLog(TAG
					+ "##closeChooseScreen chooseID = "
					+ mScreenList[computeSixteenPosition(mChooseScreen.getId())]
					+ ",computeID = "
					+ mScreenList[computeSixteenPosition(mScreenPosition)]);
			devicePlayer
					.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen
							.getId())]);
		}
		PlayerConfig pc = devicePlayer
				.getConfig(mScreenList[computeSixteenPosition(mChooseScreen
						.getId())]);
		if (pc != null) {
			mPlayerConfigs.get(
					mScreenList[computeSixteenPosition(mChooseScreen.getId())])
					.setStartTime(0);
			mPlayerConfigs.get(
					mScreenList[computeSixteenPosition(mChooseScreen.getId())])
					.setEndTime(0);
			pc.setStartTime(c.getTimeInMillis());
			reConnect(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
		}
	}

	/**
	 * Callbacks to the hosting screen. chooseScreenChanged receives the selected window's stream,
	 * or -1 from requestSingPagePlayer when the slot has no config.
	 */
	public interface ChooseScreenChangedListener {
		public void chooseScreenChanged(int stream);

		public void screenNumberChanged(int number);

		/**
		 * 切换到界面的某一页
		 * 
		 * @param mPage
		 */
		public void page(int mPage, int maxPage);

		/**
		 * 重连和当前播放的网络状态回调
		 * 
		 * @param isPlaying
		 */
		public void reConnectStatus(boolean isPlaying);

		/**
		 * 广播监听器
		 * 
		 * @param i
		 */
		public void action(Intent i);

		/**
		 * 播放失败回调
		 */
		public void playFaild();

		public void clickAddView(Intent intent, int results);

	}

	public void setChooseScreenChangedListener(ChooseScreenChangedListener l) {
		listener = l;
	}

	/**
	 * Allows two retries per ID. Starting from 0 the calls return true (count 1), true (count 2),
	 * then false until the entry is removed on success or by closeAllScreen.
	 */
	public boolean addReconnectTag(int cc) {

		int rT = getReconnectTagNum(cc);
		LogUtil.debugLog(TAG + "##addReconnectTag now = "
				+ rT
				+ " , playPosition = "
				+ computeScreenPosition(cc));

		if (rT == 2) {

			return false;
		} else {
			rT++;
			mReconnectTag.put(cc, rT);
			return true;
		}
	}

	/**
	 * Same counter map as addReconnectTag, but it refuses once the count is 1, so this action gets
	 * a single retry.
	 */
	public boolean addReconnectTag_415(int cc) {
		int rT = getReconnectTagNum(cc);
		LogUtil.debugLog(TAG + "##addReconnectTag now = "
				+ rT
				+ " , playPosition = "
				+ computeScreenPosition(cc));
		if (rT == 1) {

			return false;
		} else {
			rT++;
			mReconnectTag.put(cc, rT);
			return true;
		}

	}

	/**
	 * A missing or null key counts as zero attempts.
	 */
	private int getReconnectTagNum(Integer cc) {
		if (cc == null)
			return 0;
		if (mReconnectTag.containsKey(cc)) {
			int tag = mReconnectTag.get(cc);
			return tag;
		} else {
			return 0;
		}

	}

	/**
	 * Keeps the screen awake only while DevicePlayer holds at least one view. It does nothing when
	 * the context is not an Activity or has no window.
	 */
	private void screenOn() {
		if (ctx != null) {// 唤醒
			if (ctx instanceof Activity) {
				Window w = ((Activity) ctx).getWindow();
				if (w == null) {
					return;
				}
				if (isPlaying()) {
					LogUtil.debugLog(TAG + "##screenOn keep screen on");
					w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					LogUtil.debugLog(TAG + "##screenOn keep screen on close");
					w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}

	@Override
	public void action(final Intent i) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			actionRun(i);
		} else {
			FrameLayoutScreenView.this.post(new Runnable() {
				@Override
				public void run() {
					actionRun(i);
				}
			});
		}
	}

	/**
	 * Order: refresh the keep-awake flag, hand the raw intent to the listener, then dispatch on
	 * the action. Four special actions return early; everything else is treated as a per-window
	 * status intent.
	 */
	private void actionRun(final Intent i) {
		screenOn();

		if (i == null) {
			return;
		}

		if (listener != null) {// 广播监听
			LogUtil.debugLog("changed password dialog framelayoutscreenview action = "
					+ i.getAction());
			LogUtil.debugLog("prewvideo deviceplayer##changedstr 000 stream = "
					+ i.getAction());
			listener.action(i);
		}
		String action = i.getAction();

		if (UPDATA_CHANNWL.equals(action)) {
			// p is a bit ID, not a window index.
			int p = i.getIntExtra("responseDatakey", -1);
			String conn = i.getStringExtra("conn_type");
			
			PlayerConfig config = mPlayerConfigs.get(p);
			if (config == null) {
				return;
			}
			// The leading comma lets the connection type be appended straight to a title.
			config.setConnType("," + conn);
			
			int least = computeSixteenPosition(0);
			int large = computeSixteenPosition(mScreenNum - 1);
			
			// The title is updated only when the ID falls in the current page's slot range. For
			// example, on page 2 of the four-window grid least is 4 and large is 7, so only 0x10
			// to 0x80 pass.
			if (p >= mScreenList[least] && p <= mScreenList[large]) {
				LogUtil.debugLog("jni method code  play success find channel title is "
						+ config.getDeviceName() + " type is " + conn);
				// 根据 ConfigList中的内容，从Map中取出播放窗口
				if (config != null) {
					int computeP = computeScreenPosition(p);
					LogUtil.debugLog(TAG + "##onReceive p = " + p + " computescreenP = "
							+ computeP);
					PlayerScreen ps = mScreenCache.get(computeP);
					String value_channelName = config.getDeviceName();
					// 根据Player类型，设置信息
					// sn mode
					if (config.getMode() >= 2001) {// sn
						if (resourceType != DIRECT && !config.isDirect()
								&& info == null) {// 非局域网 非导播图资源
							if (Action.isShowConnType) {
								value_channelName += ","
										+ config.getChannelName() + config.getConnType();
							} else {
								value_channelName += ","
										+ config.getChannelName();
							}
							
						} else {
							if (Action.isShowConnType) {
								value_channelName += ",CH"
										+ (config.gettMode() + 1) + config.getConnType();
							} else {
								value_channelName += ",CH"
										+ (config.gettMode() + 1);
							}
							
							
						}
					} else {// ONVIF
						if (Action.isShowConnType) {
							value_channelName += config.getConnType();
						}
					}
					ps.setStreamText(config.getStream());
					ps.setTitle(value_channelName);
					LogUtil.debugLog(TAG + "##onReceive settitle");
				}
			}
			return;
		} else if (RECONNECT_ACTION_415.equals(action)) {
			int p = i.getIntExtra("responseDatakey", -1);
			LogUtil.debugLog("player##connect###" + TAG + "##onReceive reconn ID = "
					+ p);
			// 计算最小屏数 当前页*当前屏幕数
			int least = computeSixteenPosition(0);
			// 计算最大屏数
			int large = computeSixteenPosition(mScreenNum - 1);
			// The player is closed for any ID, but the window is reset only if that ID is visible
			// on the current page.
			int computeP = computeScreenPosition(p);
			PlayerScreen ps = mScreenCache.get(computeP);
			devicePlayer.closePlayer(p);
			boolean shouldResetScreen = false;
			// In single-window mode visibility means the exact slot of this page. mPage 18 gives
			// page index 1, so only ID 0x2 matches.
			if (mScreenNum == 1) {
				int page = 0;
				if (mPage > SIXTEEN_SCREEN_MODE) {
					page = (mPage - 1) % SIXTEEN_SCREEN_MODE;
				} else {
					page = mPage - 1;
				}
				if (p == mScreenList[page]) {
					shouldResetScreen = true;
				}
			} else {
				if (p >= mScreenList[least] && p <= mScreenList[large]) {
					shouldResetScreen = true;
				}
			}
			// 根据当前页显示，计算重连范围
			if (ps != null && shouldResetScreen) {
				ps.reset();
			}
			PlayerConfig config = mPlayerConfigs.get(p);
			if (config != null) {
				// Playback channels are never retried here. The listener is refreshed and the
				// method returns.
				if (config.isPlayback()) {
					if (listener != null) {
						listener.reConnectStatus(isCanReConnect());
						listener.chooseScreenChanged(devicePlayer
								.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
					}
					return;
				}
			}
			// One retry at most for this action. A refused retry leaves the window closed.
			if (addReconnectTag_415(p)) {
				reConnect(p);
			}

			if (listener != null) {
				listener.reConnectStatus(isCanReConnect());
				listener.chooseScreenChanged(devicePlayer
						.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
			}
			return;
		} else if (RECONNECT_ACTION.equals(action)) {
			int p = i.getIntExtra("responseDatakey", -1);
			LogUtil.debugLog("player##connect###" + TAG + "##onReceive reconn ID = "
					+ p);
			// 计算最小屏数 当前页*当前屏幕数
			int least = computeSixteenPosition(0);
			// 计算最大屏数
			int large = computeSixteenPosition(mScreenNum - 1);
			// Same handling as the _415 branch above, except that addReconnectTag allows two
			// retries.
			int computeP = computeScreenPosition(p);
			PlayerScreen ps = mScreenCache.get(computeP);
			devicePlayer.closePlayer(p);
			boolean shouldResetScreen = false;
			if (mScreenNum == 1) {
				int page = 0;
				if (mPage > SIXTEEN_SCREEN_MODE) {
					page = (mPage - 1) % SIXTEEN_SCREEN_MODE;
				} else {
					page = mPage - 1;
				}
				if (p == mScreenList[page]) {
					shouldResetScreen = true;
				}
			} else {
				if (p >= mScreenList[least] && p <= mScreenList[large]) {
					shouldResetScreen = true;
				}
			}
			// 根据当前页显示，计算重连范围
			if (ps != null && shouldResetScreen) {
				ps.reset();
			}
			PlayerConfig config = mPlayerConfigs.get(p);
			if (config != null) {
				if (config.isPlayback()) {
					if (listener != null) {
						listener.reConnectStatus(isCanReConnect());
						listener.chooseScreenChanged(devicePlayer
								.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
					}
					return;
				}
			}
			if (addReconnectTag(p)) {
				reConnect(p);
			}

			if (listener != null) {
				listener.reConnectStatus(isCanReConnect());
				listener.chooseScreenChanged(devicePlayer
						.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
			}
			return;
		} else if ("com.longse.freeip.deldevice".equals(action)) {// a deleted device: its windows go
			Bundle data = i.getBundleExtra("responseDatakey");
			if (data != null) {
				delCacheData(data.getString("responseDatakey"));
			}
			return;
		}

		LogUtil.debugLog(TAG + "##onReceive intent = " + i.toString());
		i.getIntExtra(playerStatusBroadcastReceiverIntentActionKey, -1);
		int p = i
				.getIntExtra(
						playerStatusBroadcastReceiverIntentScreenPositionKey,
						-1);

		int result = i
				.getIntExtra(playerStatusBroadcastReceiverIntentResultKey, -1);
		// Selects the kind of status notice: CHANGED_STREAM_MODE or 3 for a play result.
		int tag = i.getIntExtra(PARAMS_TYPE_KEY, -1);
		// 计算最小屏数 当前页*当前屏幕数
		int least = computeSixteenPosition(0);
		// 计算最大屏数
		int large = computeSixteenPosition(mScreenNum - 1);
		LogUtil.debugLog(TAG + "##onReceive p = " + p + " computescreenP = "
				+ computeScreenPosition(p));

		// Notices for IDs outside the current page are dropped here. Windows are therefore only
		// updated for visible channels.
		if (mScreenNum == 1) {
			int page = 0;
			if (mPage > SIXTEEN_SCREEN_MODE) {
				page = (mPage - 1) % SIXTEEN_SCREEN_MODE;
			} else {
				page = mPage - 1;
			}
			if (p != mScreenList[page]) {
				return;
			}

		} else {
			if (p < mScreenList[least] || p > mScreenList[large]) {
				return;
			}
		}

		if (tag == CHANGED_STREAM_MODE) {// 切换分辨率通知

			// The stream badge changes only when the change succeeded (result 0).
			if (result == 0) {
				int streamID = i.getIntExtra(streamIDKey, -1);
				setScreenStream(p, streamID);// 设置流类型
			}

		} else if (tag == 3) {// 播放结果通知
			int computeP = computeScreenPosition(p);
			LogUtil.debugLog(TAG + "##onReceive p = " + p + " computescreenP = "
					+ computeP);
			PlayerScreen ps = mScreenCache.get(computeP);
			if (result == 0) {
				// 抓拍
				if (resourceType == PRE_VIEW) {
					devicePlayer.takePhotoDeviceBackground(p);
				} else if ((resourceType == DIRECT
						|| (mPlayerConfigs.get(p) != null && mPlayerConfigs
								.get(p).isDirect()))
						&& !TextUtils.isEmpty(directImgName)) {
					LogUtil.debugLog(TAG + "##onReceive takephoto direct name = "
							+ directImgName);
					devicePlayer.takePhotoDeviceBackground(p, directImgName);
				}

				mReconnectTag.remove(p);// connect
										// success ,remove
										// reconnect tag
				if (ps != null) {
					LogUtil.debugLog(TAG + "##onReceive player start p = " + p
							+ " computeP = " + computeP);
					
					ps.showLoadingBar(false);
					// 根据ConfigList中的内容，从Map中取出播放窗口
					PlayerConfig config = mPlayerConfigs.get(p);
					if (config != null) {
						String value_channelName = config.getDeviceName();
						// 根据Player类型，设置信息
						// sn mode
						if (config.getMode() >= 2001) {// sn
							if (resourceType != DIRECT && !config.isDirect()
									&& info == null) {// 非局域网 非导播图资源
								if (Action.isShowConnType) {
									value_channelName += ","
											+ config.getChannelName()
											+ config.getConnType();
								} else {
									value_channelName += ","
											+ config.getChannelName();
								}
								
							} else {
								if (Action.isShowConnType) {
									value_channelName += ",CH"
											+ (config.gettMode() + 1) + config.getConnType();
								} else {
									value_channelName += ",CH"
											+ (config.gettMode() + 1);
								}
								
							}
						} else {// ONVIF
							if (Action.isShowConnType) {
								value_channelName += config.getConnType();
							}
						}
						ps.setStreamText(config.getStream());
						ps.setTitle(value_channelName);
						LogUtil.debugLog(TAG + "##onReceive settitle");
						// A window that has no GL view yet gets DevicePlayer's view attached now.
						if (ps.getGlView() == null) {
							LogUtil.debugLog(TAG + "##onReceive glview == null play again ps == " + ps.toString());
							ps.play(devicePlayer.getPlayerView(p));
						}
					}
				} else {
					LogUtil.debugLog(TAG + "##onReceive ID = " + p + " ps == null");
				}
			} else {
				LogUtil.debugLog(TAG + "##onReceive player error start p = " + p
						+ " computeP = " + computeScreenPosition(p));
				if (ps != null && isSureValue(p)) {
					LogUtil.debugLog(TAG + "##onReceive player error reset start p = " + p
							+ " computeP = " + computeScreenPosition(p));
					ps.reset();
					PlayerConfig config = mPlayerConfigs.get(p);
					if (config != null) {
						String value_channelName = config.getDeviceName();
						if (config.getMode() >= 2001) {// sn
							if (resourceType == DIRECT || config.isDirect()
									|| info != null) {
								if (Action.isShowConnType) {
									value_channelName += ",CH"
											+ (config.gettMode() + 1) + config.getConnType();
								} else {
									value_channelName += ",CH"
											+ (config.gettMode() + 1);
								}
							} else {// 非局域网
								if (Action.isShowConnType) {
									value_channelName += ","
											+ config.getChannelName() + config.getConnType();
								} else {
									value_channelName += ","
											+ config.getChannelName();
								}
								
							}
						} else {
							if (Action.isShowConnType) {
								value_channelName+= config.getConnType();
							}
						}

						ps.setStreamText(config.getStream());

						if (devicePlayer.getPlayerView(p) != null) {
							ps.play(devicePlayer.getPlayerView(p));
							ps.setTitle(value_channelName);
						} else {
							ps.reset();
						}
					}
					i.getIntExtra(playerFaild, -1);
				}
				devicePlayer.closePlayer(p);
				
				if (listener != null) {
					listener.playFaild();
				}
			}
			// Runs after success or failure, so the reconnect button and the stream toggle always
			// match the selected window.
			if (listener != null) {
				LogUtil.debugLog("testallconn33333333333333");
				listener.reConnectStatus(isCanReConnect());
				listener.chooseScreenChanged(devicePlayer
						.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
			}

		}
		// Refreshes every window's recording icon. Each window index is mapped to its slot on the
		// current page first.
		for (Map.Entry<Integer, PlayerScreen> ps : mScreenCache.entrySet()) {
			if (devicePlayer.isRecording(mScreenList[computeSixteenPosition(ps.getKey())])) {
				ps.getValue().showRecordingImg(true);
			} else {
				ps.getValue().showRecordingImg(false);
			}
		}
	}



	/**
	 * Turns the device in info into one ChooseItem per channel and loads them. A model of 2000 or
	 * above is treated as a multi-channel device: "2150" gives 8 items with modes 0 to 7, and
	 * "2450" gives 32 channels but stops after mode 15. Lower models are ONVIF and give one item
	 * with the default mode. A model that cannot be parsed lands in the catch, and nothing is
	 * loaded.
	 */
	public void snMode() {
		if (info != null) {
			try {
				// 根据information参数，创建Player配置信息
				List<ChooseItem> chooseCS = new ArrayList<ChooseItem>();
				if (Integer.parseInt(info.getEquoModle()) >= 2000) {// SN

					int channelTatals = createTotalChannel(info.getEquoModle());
					for (int j = 0; j < channelTatals; j++) {
						ChooseItem mitem = new ChooseItem();
						mitem.setInfo(info);
						mitem.setMode(j);
						mitem.setLocalePlayer(info.isLocalePlayer());
						chooseCS.add(mitem);
						if (j == 15) {
							break;
						}
					}
				} else {// OnVif
					// Gated by SWITCH_MORE_SCREEN_TAG inside switchScreen, so SN_VR, which lacks
					// that bit, keeps its current layout.
					switchScreen(ONE_SCREEN_TAG);
					ChooseItem mitem = new ChooseItem();
					mitem.setInfo(info);
					mitem.setLocalePlayer(info.isLocalePlayer());
					chooseCS.add(mitem);
				}

				LogUtil.debugLog("framelayoutscreen##snmode list = "
						+ chooseCS.toString());

				if (chooseCS.size() == 0)
					return;

				// The backup is taken only when more than one window is shown.
				if (mScreenNum != ONE_SCREEN_TAG) {
					mPlayerConfigsBackup.clear();
					mPlayerConfigsBackup.putAll(mPlayerConfigs);
					isShouldIntercept = true;
				}

				// The labelled continue skips any item whose equpId and mode are already in the
				// backup list, so only new pairs are appended.
				if (playerContentBackup.size() > 0) {
					List<ChooseItem> tmp = new ArrayList<ChooseItem>();
					nextItem:
					for (ChooseItem item : chooseCS) {

						for (ChooseItem pc : playerContentBackup) {
							if (pc.getInfo().getEqupId()
									.equals(item.getInfo().getEqupId())
									&& pc.getMode() == item.getMode()) {
								continue nextItem;
							}
						}
						tmp.add(item);
					}

					playerContentBackup.addAll(tmp);

				} else {
					playerContentBackup.addAll(chooseCS);

				}
				// 初始化 PlayerConfig List
				setContentData(chooseCS);
				devicePlayer.setConfigs(mPlayerConfigs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setShowNoSupportToast(boolean showToast) {
		devicePlayer.setShowNoSupportToast(showToast);
	}

	public void setPreView(boolean isPreview) {

		devicePlayer.setPreView(isPreview);
	}

	public void setNativeHandler() {
		devicePlayer.setNativeHandler();
	}

	/**
	 * 切换屏幕数
	 * 
	 * @param number
	 *            1,4,9,16
	 */
	public void switchScreen(int number) {
		if (mScreenNum == number) {
			return;
		}

		if ((playActionMode & SWITCH_MORE_SCREEN_TAG) != 0) {// switch enable
			switchScreenH(number);
		}
	}

	/**
	 * Maps window index p on the current page to an absolute slot across pages. Four windows, page
	 * 3, p 1 gives 9. Nine windows uses blocks of 16, with even pages shifted by 7, so page 2, p 0
	 * gives 7. Sixteen windows, page 2, p 3 gives 19. One window ignores p and gives mPage - 1.
	 */
	private int playPosition(int p) {
		int result = 0;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
			result = mPage - 1;
			break;
		case FOUR_SCREEN_MODE:
			result = (mPage - 1) * FOUR_SCREEN_MODE + p;
			break;
		case NINE_SCREEN_MODE:
			if (mPage % 2 == 0) {
				result = (mPage - 1) / 2 * 16 + p + 7;
			} else {
				result = (mPage - 1) / 2 * 16 + p;
			}
			break;
		case SIXTEEN_SCREEN_MODE:
			result = SIXTEEN_SCREEN_MODE * (mPage - 1) + p;
			break;
		default:
			break;
		}

		LogUtil.debugLog("playPosition result = " + result);
		return result;
	}

	/**
	 * 切换屏幕数 显示相应画面
	 * 
	 * @param number
	 */
	private void switchScreenH(int number) {
		// 切换屏幕时同一页中选择的窗口
		devicePlayer.resetScroll();
		if (!isSingScreen) {
			switchAfternum = mScreenNum;
		}
		// Must come before mScreenNum changes, because playPosition reads the old count.
		int t = playPosition(mScreenPosition);
		mScreenNum = number;
		isSingScreen = false;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
			mPage = t + 1;
			isSingScreen = true;
			break;
		case FOUR_SCREEN_MODE:
			mPage = (int) Math.ceil((t + 1) * 1.0 / 4);
			if (mPage == 0) {
				mPage = 1;
			}
			break;
		case NINE_SCREEN_MODE:
			mPage = ((t + 1) % 16) / 8 + 1;
			break;
		case SIXTEEN_SCREEN_MODE:
			// Subtracts the old window index. From four windows, page 3, window 1, t = 9 gives (9
			// - 1) / 16 + 1 = 1.
			mPage = (t - mScreenPosition) / SIXTEEN_SCREEN_MODE + 1;
			break;
		default:
			break;
		}
		// In single-window mode page() is the rank among configured slots, so the clamp compares
		// that rank with maxPage.
		if (page() > maxPage()) {
			mPage = 1;
		}
		// 初始化布局
		view2Screen();
		// 切换显示
		if (mScreenView != null) {
			removeAllViews();
			addView(mScreenView);
		}
		// The same condition as reConnect(): play requests are sent only when logged in, when a
		// device is given, or in preview.
		if (StringCache.getInstance().getBooleanPreference("islogin")
				|| info != null || resourceType == PRE_VIEW) {// need reconnect init
			// 请求视频
			if (mScreenNum == ONE_SCREEN_MODE) {
				requestSingPagePlayer();
			} else {
				requestNowPagePlayer();
			}
		}

		if (listener != null) {
			LogUtil.debugLog("testallconn4444444444444");
			listener.reConnectStatus(isCanReConnect());
			listener.screenNumberChanged(mScreenNum);

		}
	}

	/**
	 * Asks DevicePlayer for the stream of the selected window's slot.
	 */
	public int getStream() {
		return devicePlayer
				.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	/**
	 * Resets only the windows. The players stay open.
	 */
	private void allScreenReset() {
		for (Map.Entry<Integer, PlayerScreen> ps : mScreenCache.entrySet()) {
			ps.getValue().reset();
		}
		if (listener != null) {
			LogUtil.debugLog("testallconn5555555555555");
			listener.reConnectStatus(isCanReConnect());
		}
	}

	/**
	 * 单屏时请求当前页的播放器
	 */
	private void requestSingPagePlayer() {
		devicePlayer.resetScroll();
		LogUtil.debugLog(TAG + "##requestSingPagePlayer  mPage = " + mPage);
		final int ID = mScreenList[(mPage - 1) % 16];
		mChooseScreen = mScreenCache.get(0);
		if (mChooseScreen != null) {
			mChooseScreen.reset();
		}
		mChooseScreen.getVideoLayout().postDelayed(new Runnable() {

			@Override
			public void run() {
				int width = mChooseScreen.getVideoLayout().getMeasuredWidth();
				int height = mChooseScreen.getVideoLayout().getMeasuredHeight();
				// 请求播放
				boolean isPlaying = devicePlayer.requestPlayer(ID, width,
						height);

				GLPlayView view = devicePlayer.getPlayerView(ID);

				PlayerConfig config = mPlayerConfigs.get(ID);
				if (mChooseScreen != null) {
					mChooseScreen.reset();
				}

				if (mChooseScreen != null) {
					// A view from DevicePlayer means a player exists for the ID. Only then are the
					// title, recording icon and loading bar set.
					if (view != null) {// 如果有值，说明有效的播放器
						if (config != null) {
							String value_channelName = config.getDeviceName();
							// 根据Player类型，设置信息
							// sn mode
							if (config.getMode() >= 2001) {// sn
								if (resourceType == DIRECT || config.isDirect()
										|| info != null) {
									value_channelName += ",CH"
											+ (config.gettMode() + 1);
								} else {
									value_channelName += ","
											+ config.getChannelName();
								}
							}
							mChooseScreen.setStreamText(config.getStream());
							mChooseScreen.setTitle(value_channelName);// 窗口标题
						}
						if (devicePlayer.isRecording(ID)) {
							mChooseScreen.showRecordingImg(true);
						} else {
							mChooseScreen.showRecordingImg(false);
						}
						mChooseScreen.showLoadingBar(isPlaying);
						mChooseScreen.play(view);// 切换播放器画面
						
						// The single ID is passed to savePlayer, except when the count remembered
						// for the double-tap return is four.
						if (switchAfternum != 4) {
							devicePlayer.savePlayer(ID);
						}
							
					}
				}
				// Called for the ID whether or not a view was found.
				devicePlayer.closeAllVoice(ID);
				if (listener != null) {
					LogUtil.debugLog("testallconn66666666666");

					listener.reConnectStatus(isCanReConnect());
					if (config != null) {
						listener.chooseScreenChanged(config.getStream());// 改变分辨率切换按钮
					} else {
						listener.chooseScreenChanged(-1);
					}
					// page() is the rank of the shown slot among configured slots, not mPage.
					listener.page(page(), maxPage());

				}
			}
		}, 200);

	}

	/**
	 * clear all resource
	 */
	public void clearConfig() {
		if (mPlayerConfigs != null) {
			mPlayerConfigs.clear();
		}
	}

	/**
	 * For an ONVIF model, window 0's add button shows the play icon. Window 0 exists in every
	 * layout. A model that cannot be parsed is only logged.
	 */
	public void setInfo(EqupInfo info) {
		this.info = info;
		if (info != null) {
			try {
				if (Integer.parseInt(info.getEquoModle()) < 2000) {// OnVif
					mScreenCache.get(0).setAddActionImgResource(R.drawable.icon_play);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Map<Integer, PlayerConfig> getmPlayerConfigs() {
		return mPlayerConfigs;
	}

	/**
	 * Marks every config as playback exactly when the resource type is PLAY_BACK. This view then
	 * keeps the caller's map object itself, not a copy, and hands it to DevicePlayer.
	 */
	public void setmPlayerConfigs(Map<Integer, PlayerConfig> mPlayerConfigs) {
		if (mPlayerConfigs == null) {
			return;
		}
		for (Map.Entry<Integer, PlayerConfig> pc : mPlayerConfigs.entrySet()) {
			pc.getValue().setPlayback(resourceType == PLAY_BACK);
		}
		this.mPlayerConfigs = mPlayerConfigs;
		devicePlayer.setConfigs(mPlayerConfigs);
		mPlayerConfigsBackup.clear();
		mPlayerConfigsBackup.putAll(mPlayerConfigs);
	}

	public int getmScreenPosition() {
		return mScreenPosition;
	}

	/**
	 * Also picks the window at that index. mChooseScreen becomes null if the index is not in the
	 * current layout.
	 */
	public void setmScreenPosition(int mScreenPosition) {
		this.mScreenPosition = mScreenPosition;
		mChooseScreen = mScreenCache.get(mScreenPosition);
	}

	public int getmPage() {
		return mPage;
	}

	public void setmPage(int mPage) {
		this.mPage = mPage;
	}

	/**
	 * get all screen
	 * 
	 * @return
	 */
	public Map<Integer, PlayerScreen> getScreen() {
		return mScreenCache;
	}

	/**
	 * get now screen number
	 * 
	 * @return
	 */
	public int getScreenSize() {
		return mScreenNum;
	}

	/**
	 * Rebuilds mScreenCache from the layout for mScreenNum. When the old cache held one window,
	 * that window's bit ID is remembered, so the grid selects the window showing the same slot.
	 */
	private void view2Screen() {
		LogUtil.debugLog(TAG + "##view2Screen start");
		int ID = 0;
		if (mScreenCache.size() == 1) {
			ID = mChooseScreen.getID();
		}

		mScreenView = getContentView();
		if (mScreenView == null) {
			return;
		}
		// 清空缓存
		mScreenCache.clear();
		PlayerScreen screen = null;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
			LogUtil.debugLog(TAG + "##view2Screen run ONE_SCREEN_MODE");
			screen = findScreen(mScreenView);
			if (screen != null) {
				// 初始化 窗口ID
				screen.setID(mScreenList[computeSixteenPosition(0)]);
				// 设置显示中需要的id
				screen.setId(ONE_SCREEN_MODE - 1);
				screen.setType(0);
				screen.getVideoLayout().setScrollSmallBig(true);

				if (resourceType != PLAY_BACK) {// 回放不显示标清高清
					screen.showBDHD(true);
				} else {
					screen.showBDHD(false);
				}
				mChooseScreen = screen;
				mChooseScreen.showChooseShape(true);
				// 放入界面设置，方便填充界面
				screen.getVideoLayout().setScreenPosition(0);
				screen.reset();
				mScreenCache.put(0, screen);

				LogUtil.debugLog(TAG + "##view2Screen run ONE_SCREEN_MODE return");
				// Returns before the listener call at the end, so single-window rebuilds do not
				// send chooseScreenChanged.
				return;
			}
			break;

		case FOUR_SCREEN_MODE:
		case NINE_SCREEN_MODE:
		case SIXTEEN_SCREEN_MODE:

			PlayerScreen findScreen;
			for (int i = 1; i <= mScreenNum; i++) {
				// Windows are found by resource name "frame_screen1" up to "frame_screenN". A
				// missing id yields 0 and that window is skipped.
				int idScreenLayout = getResources().getIdentifier(
						"frame_screen" + i, "id", ctx.getPackageName());

				LogUtil.debugLog(TAG + "##view2Screen for id = " + idScreenLayout);
				if (idScreenLayout != 0) {
					View view = mScreenView.findViewById(idScreenLayout);
					if (view != null) {
						findScreen = findScreen(view);
						if (findScreen != null) {
							LogUtil.debugLog(TAG + "##view2Screen put into cache");
							findScreen.setId(i - 1);
							findScreen.setID(mScreenList[computeSixteenPosition(i - 1)]);

							if (resourceType != PLAY_BACK) {
								findScreen.showBDHD(true);
							} else {
								findScreen.showBDHD(false);
							}

							// mScreenNum is only 1, 4, 9 or 16, so only the four-window grid sets
							// a type here.
							int scnum = mScreenNum;
							if (scnum == FOUR_SCREEN_MODE) {
								findScreen.setType(1);
							} else if (scnum == 2) {
								findScreen.setType(2);
							} else if (scnum == 3) {
								findScreen.setType(3);
							}
							// 放入界面设置，方便填充界面
							findScreen.getVideoLayout().setScreenPosition(i - 1);
							findScreen.reset();
							mScreenCache.put(i - 1, findScreen);
						}
					}
				}
			}
			// With no remembered ID (ID is 0) window 0 is selected. Otherwise the window showing
			// the remembered slot is selected. mScreenPosition then follows that window.
			mChooseScreen = mScreenCache
					.get((ID == 0) ? 0 : computeScreenPosition(ID));
			mScreenPosition = mChooseScreen.getId();
			for (Map.Entry<Integer, PlayerScreen> ps : mScreenCache.entrySet()) {
				if (ps.getValue() == mChooseScreen) {
					ps.getValue().showChooseShape(true);
				} else {
					ps.getValue().showChooseShape(false);
				}
			}

			break;
		default:
			break;
		}

		if (listener != null) {
			LogUtil.debugLog(TAG + "##view2Screen screenNum = " + mScreenNum);
			// 重置分辨率按钮 SD
			listener.chooseScreenChanged(devicePlayer
					.getStream(mScreenList[computeSixteenPosition(mChooseScreen
							.getId())]));// 改变分辨率切换按钮
		}
	}

	public boolean isNvr() {
		return isNvr(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	/**
	 * A model of 2001 or above counts as true. An ID with no config gives false.
	 */
	private boolean isNvr(int ID) {
		LogUtil.debugLog(TAG + "##isNvr ID = " + ID);
		PlayerConfig config = mPlayerConfigs.get(ID);
		if (config != null) {
			LogUtil.debugLog(TAG + "##isNvr mode = " + config.getMode());
			return config.getMode() >= 2001;
		}

		return false;
	}

	/**
	 * 得到content view 在相应的mode
	 * 
	 * @return view
	 */
	private View getContentView() {
		LogUtil.debugLog(TAG + "##getContentView start");
		View view = null;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
			LogUtil.debugLog(TAG + "##getContentView  run ONE_SCREEN_MODE");
			if (mOneScreenView != null) {
				return mOneScreenView;
			}
			LogUtil.debugLog(TAG + "##getContentView  init ONE_SCREEN_MODE");
			view = View.inflate(ctx,
					R.layout.video_conn_item_layout, null);
			mOneScreenView = view;
			break;

		case FOUR_SCREEN_MODE:
			LogUtil.debugLog(TAG + "##getContentView  run FOUR_SCREEN_MODE");
			if (mFourScreenView != null) {
				return mFourScreenView;
			}
			LogUtil.debugLog(TAG + "##getContentView  init FOUR_SCREEN_MODE");
			view = View.inflate(ctx, R.layout.frame_two_screen_layout, null);
			mFourScreenView = view;
			break;
		case NINE_SCREEN_MODE:
			LogUtil.debugLog(TAG + "##getContentView  run NINE_SCREEN_MODE");
			if (mNineScreenView != null) {
				return mNineScreenView;
			}
			LogUtil.debugLog(TAG + "##getContentView  init NINE_SCREEN_MODE");
			view = View.inflate(ctx, R.layout.frame_thr_screen_layout, null);
			mNineScreenView = view;
			break;
		case SIXTEEN_SCREEN_MODE:
			LogUtil.debugLog(TAG + "##getContentView  run SIXTEEN_SCREEN_MODE");
			if (mSixteenScreenView != null) {
				return mSixteenScreenView;
			}
			LogUtil.debugLog(TAG + "##getContentView  init SIXTEEN_SCREEN_MODE");
			view = View.inflate(ctx, R.layout.frame_four_screen_layout, null);
			mSixteenScreenView = view;
			break;
		default:
			break;
		}

		return view;
	}

	/**
	 * 创建播放器界面
	 * 
	 * @param view
	 * @return
	 */
	private PlayerScreen findScreen(View view) {
		LogUtil.debugLog(TAG + "##findScreen start");
		if (view == null) {
			return null;
		}
		PlayerScreen screen = new PlayerScreen(view, devicePlayer);
		screen.setScreenClickListener(this);
		LogUtil.debugLog(TAG + "##findScreen return");
		return screen;
	}

	


	@Override
	public void chooseScreenListener(PlayerScreen l) {
		if (l == null) {
			return;
		}
		if (mChooseScreen == l) {
			return;
		}
		LogUtil.debugLog(TAG + "##chooseScreenListener start");
		// 设置选中窗口
		for (Map.Entry<Integer, PlayerScreen> ps : mScreenCache.entrySet()) {
			if (ps.getValue() == l) {
				ps.getValue().showChooseShape(true);
			} else {
				ps.getValue().showChooseShape(false);
			}
		}
		mChooseScreen = l;
		if (mScreenNum != ONE_SCREEN_MODE) {
			mScreenPosition = l.getId();
		}

		// 改变分辨率下载按钮状态
		if (listener != null) {
			listener.chooseScreenChanged(devicePlayer
					.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));// 改变分辨率切换按钮
		}
	}

	@Override
	public void addImgClickListener(PlayerScreen l
			) {
		LogUtil.debugLog(TAG + "##addImgClickListener start");
		boolean isLogin = StringCache.getInstance().getBooleanPreference(
				"islogin");
		int requestCode = 2;
		if (!isLogin && info == null && resourceType != DIRECT) {// 未登录
			if (resourceType == PRE_VIEW) {
				Intent intent = new Intent();
				ArrayList<ChooseItem> datas = new ArrayList<ChooseItem>();
				// Each playing view's config is turned back into a ChooseItem, so the picker opens
				// with the current selection. Views without a config are skipped.
				for (Map.Entry<Integer, GLPlayView> item : devicePlayer
						.getViews().entrySet()) {
					ChooseItem c = new ChooseItem();
					EqupInfo mInfo = new EqupInfo();
					if (mPlayerConfigs.get(item.getKey()) == null) {
						continue;
					}
					mInfo.setEqupId(mPlayerConfigs.get(item.getKey())
							.getDeviceId());
					mInfo.setEquoModle(String.valueOf(mPlayerConfigs.get(
							item.getKey()).getMode()));
					mInfo.setDeviceConnectServer(mPlayerConfigs.get(
							item.getKey()).getUrl());
					mInfo.setDirect(mPlayerConfigs.get(item.getKey())
							.isDirect());
					c.setMode(mPlayerConfigs.get(item.getKey()).gettMode());
					c.setInfo(mInfo);
					datas.add(c);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("devicesSel", datas);
				intent.putExtra("deviceSelect", bundle);
				intent.putExtra("fromBack", 0);// 不显示cancel按钮
				intent.putExtra("responseDatakey", 3);
				intent.setClass(ctx, AddDevicePlayActivity.class);
				if (listener != null) {
					listener.clickAddView(intent, 2);
				}
				return;
			}
			Intent intent = new Intent(ctx, LoginActivity.class);
			ctx.startActivity(intent);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			Class<?> clss = null;
			LogUtil.e("实时预览",String.valueOf(resourceType));
			switch (resourceType) {
			case PLAY_BACK:
				LogUtil.e("PLAY_BACKPLAY_BACK");
				if (info == null) {
					clss = AddDevicePlayActivity.class;
					ArrayList<ChooseItem> datas = new ArrayList<ChooseItem>();
					for (Map.Entry<Integer, GLPlayView> item : devicePlayer
							.getViews().entrySet()) {
						ChooseItem c = new ChooseItem();
						EqupInfo mInfo = new EqupInfo();
						mInfo.setEqupId(mPlayerConfigs.get(item.getKey())
								.getDeviceId());
						mInfo.setEquoModle(String.valueOf(mPlayerConfigs.get(
								item.getKey()).getMode()));
						c.setMode(mPlayerConfigs.get(item.getKey()).gettMode());
						c.setInfo(mInfo);
						datas.add(c);
					}
					bundle.putSerializable("devicesSel", datas);
					intent.putExtra("deviceSelect", bundle);
					intent.putExtra("fromBack", 1);// cancle
					intent.putExtra("responseDatakey", 0);// 回放预览
				} else {
					ArrayList<Integer> playings = new ArrayList<Integer>();
					if (info != null) {
						try {
							if (Integer.parseInt(info.getEquoModle()) >= 2000) {// SN
								for (Map.Entry<Integer, GLPlayView> item : devicePlayer
										.getViews().entrySet()) {
									playings.add(mPlayerConfigs.get(
											item.getKey()).gettMode());
								}
							} else {// OnVif
								// ONVIF devices have one channel, so the tap replays that channel
								// instead of opening a picker. It returns before the window
								// selection below.
								reConnect();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}

					clss = AddDevicePlayActivity.class;
					if (info != null) {
						bundle.putSerializable("sndevice", info);
					}
					intent.putExtra("deviceSelect", bundle);
					intent.putIntegerArrayListExtra("playings", playings);
					intent.putExtra("fromBack", 1);// cancle
					intent.putExtra("responseDatakey", 0);// 回放预览
				}
				requestCode = 3;
				break;
			case PRE_VIEW:
				LogUtil.e("实时预览");
				ArrayList<ChooseItem> datas = new ArrayList<ChooseItem>();
				clss = AddDevicePlayActivity.class;
				if (info != null) {
					// 初始化设备以及通道
					for (Map.Entry<Integer, GLPlayView> item : devicePlayer
							.getViews().entrySet()) {
						ChooseItem c = new ChooseItem();
						EqupInfo mInfo = new EqupInfo();
						mInfo.setEqupId(mPlayerConfigs.get(item.getKey())
								.getDeviceId());
						mInfo.setEquoModle(String.valueOf(mPlayerConfigs.get(
								item.getKey()).getMode()));
						mInfo.setDeviceConnectServer(mPlayerConfigs.get(
								item.getKey()).getUrl());
						mInfo.setDirect(mPlayerConfigs.get(item.getKey())
								.isDirect());
						c.setMode(mPlayerConfigs.get(item.getKey()).gettMode());
						c.setInfo(mInfo);
						datas.add(c);
					}
				}
				bundle.putSerializable("devicesSel", datas);
				intent.putExtra("deviceSelect", bundle);
				intent.putExtra("fromBack", 0);// 不显示cancel按钮
				intent.putExtra("responseDatakey", 3);// 跳转回去tab是3
				break;

			case SN:
				ArrayList<Integer> playings = new ArrayList<Integer>();
				if (info != null) {
					try {
						if (Integer.parseInt(info.getEquoModle()) < 2000) {// OnVif
							reConnect();
							return;
						}
						clss = AddDevicePlayActivity.class;
						// 初始化设备以及通道
						for (Map.Entry<Integer, GLPlayView> item : devicePlayer
								.getViews().entrySet()) {

							playings.add(mPlayerConfigs.get(item.getKey())
									.gettMode());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (info != null) {
					bundle.putSerializable("sndevice", info);
				}
				intent.putExtra("deviceSelect", bundle);
				intent.putIntegerArrayListExtra("playings", playings);
				intent.putExtra("fromBack", 0);// 不显示cancel按钮
				intent.putExtra("responseDatakey", 3);// 预览
				break;
			case DIRECT:
				// Direct mode sends the URLs that are already playing, so the list screen can tell
				// them apart.
				clss = VideoDeviceListActivity.class;
				ArrayList<String> playingsD = new ArrayList<String>();
				for (Map.Entry<Integer, GLPlayView> item : devicePlayer
						.getViews().entrySet()) {
					PlayerConfig config = mPlayerConfigs.get(item.getKey());
					if (config != null) {
						playingsD.add(config.getUrl());
					}
				}
				intent.putStringArrayListExtra("playingsD", playingsD);
				requestCode = 1;
				break;
			case VR:
				return;
			default:
				clss = AddDevicePlayActivity.class;
				break;
			}
			if (clss == null) {
				return;
			}
			intent.setClass(ctx, clss);
			if (listener != null) {
				listener.clickAddView(intent, requestCode);
			}
		}
		// After navigation (including the login path), the tapped window becomes the selection.
		mChooseScreen = l;
		mScreenPosition = l.getId();
		if (listener != null) {
			// 改变分辨率切换按钮
			listener.chooseScreenChanged(devicePlayer
					.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
		}
	}

	@Override
	public void screenDoubleClickListener(PlayerScreen l
			) {
		LogUtil.debugLog(TAG + "##screenDoubleClickListener start");
		// 判断是否支持双击切换屏幕
		if ((playActionMode & SWITCH_MORE_SCREEN_TAG) == 0) {
			return;
		}

		if (info != null) {
			try {
				if (Integer.parseInt(info.getEquoModle()) < 2000) {// OnVif
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mChooseScreen = l;
		mScreenPosition = l.getId();
		if (isSingScreen == false) {
			switchScreen(ONE_SCREEN_MODE);
		} else {
			if (mChooseScreen != null) {
				// Pan offsets of the single window are cleared before returning to the grid.
				mChooseScreen.getVideoLayout().clearScroll();
			}
			mScreenPosition = l.getId();
			// 切换回之前那种模式
			switchScreen(switchAfternum);
		}
		if (listener != null) {
			// 改变分辨率切换按钮
			listener.chooseScreenChanged(devicePlayer
					.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
		}

	}

	/**
	 * The PTZ panel toggles only in single-window mode while the selected window is playing.
	 */
	public void ptzAction() {
		if (isSingScreen() && isChoosePlaying()) {
			LogUtil.debugLog(TAG + "##onClick ptzlin start");
			if (mChooseScreen.ptzIsShowing()) {
				LogUtil.debugLog(TAG + "##onClick ptzlin dismiss");
				mChooseScreen.showPtz(false);
			} else {
				LogUtil.debugLog(TAG + "##onClick ptzlin show");
				mChooseScreen.showPtz(true);
			}
		}
	}

	/**
	 * 根据选中的窗口获取视频信息
	 * 
	 * @return
	 */
	public PlayerConfig getPlayerConfig() {
		return devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	/**
	 * 计算ID对应开窗口
	 * 
	 * @param ID
	 * @return
	 */
	private int computeScreenPosition(int ID) {

		int index = 0;
		boolean isfind = false;
		int position = 0;// 0 1 2 3 或1
		for (int i : mScreenList) {
			if ((i & ID) != 0) {
				isfind = true;
				position = index;
			}
			index++;
		}
		int result = 0;

		if (isfind) {// 找到
			switch (mScreenNum) {
			case ONE_SCREEN_MODE:
				result = 0;
				break;
			case FOUR_SCREEN_MODE:
				if (position < 4) {// 1 2 3 4
					result = position;
				} else {
					result = position % 4;
				}
				break;
			case NINE_SCREEN_MODE:
				// Odd pages cover slots 0 to 8. Slots outside that range fall back to window 0.
				if ((mPage - 1) % 2 == 0) {// 0 1 2 3 4 5 6 7 8
					if (position >= 0 && position < 9) {
						result = position;
					} else {// 默认第一个
						result = 0;
					}
				} else {// 7 8 9 A B C D E F
					if (position < 7) {// 默认第一个
						result = 0;
					} else if (position < 16) {// 第二页 第一个图标
						result = position - 7;
					}

				}
				break;
			// 0 1 2 3 4 5 6 7 8 9 A B C D E F-》0 1 2 3 4 5 6 7 8 9 A B C D E F
			case SIXTEEN_SCREEN_MODE:
				result = position;
				break;

			default:
				break;
			}
		}
		return result;

	}

	/**
	 * 计算当前页窗口在16路中的位置
	 * 
	 * @param position
	 * @return
	 */
	public int computeSixteenPosition(int position) {
		int result = 0;
		switch (mScreenNum) {
		case FOUR_SCREEN_MODE:// 0 4 8 12
			int pp = (mPage - 1) * FOUR_SCREEN_MODE % SIXTEEN_SCREEN_MODE;
			result = position + pp;
			break;
		case NINE_SCREEN_MODE:
			result = position;
			if ((mPage - 1) % 2 != 0) {// 加入7
				result += NINE_SCREEN_MODE - 2;
			}
			break;
		case SIXTEEN_SCREEN_MODE:
			result = position;
			break;
		case ONE_SCREEN_MODE:
			// 0 1 2 3 4 5 6 7 8 9 A B C D E F
			if (mPage > SIXTEEN_SCREEN_MODE) {
				result = (mPage - 1) % SIXTEEN_SCREEN_MODE;

			} else {
				result = mPage - 1;
			}
			break;
		default:
			break;
		}
		// The result is clamped to 0 to 15, so it can always index mScreenList.
		if (result < 0) {// 防止出错 导致崩溃
			result = 0;
		}
		if (result > 15) {// 防止出错 导致崩溃
			result = 15;
		}
		return result;
	}

	/**
	 * set source and play
	 * 
	 * @param list
	 */
	public void setContentDataAndPlay(List<ChooseItem> list) {
		if (list == null) {
			return;
		}
		if (list.size() == 0) {
			return;
		}

		if (resourceType == PRE_VIEW && info == null) {// 预览
			setContentData(list);
			startPlay();
			return;
		}

		if (mScreenNum != ONE_SCREEN_MODE) {
			mPlayerConfigsBackup.clear();
			mPlayerConfigsBackup.putAll(mPlayerConfigs);
			isShouldIntercept = true;
		}

		if (playerContentBackup.size() > 0) {
			List<ChooseItem> tmp = new ArrayList<ChooseItem>();
			nextItem:
			for (ChooseItem item : list) {

				for (ChooseItem pc : playerContentBackup) {
					if (pc.getInfo().getEqupId()
							.equals(item.getInfo().getEqupId())
							&& pc.getMode() == item.getMode()) {
						continue nextItem;
					}
				}
				tmp.add(item);
			}

			playerContentBackup.addAll(tmp);

		} else {
			playerContentBackup.addAll(list);

		}

		setContentData(list);

		startPlay();
	}

	/**
	 * Removes every backup entry with the same device id and channel as the config at bit ID p.
	 * Any exception is only logged.
	 */
	private void removePlayerContentBackup(int p) {
		try {
			PlayerConfig pc = mPlayerConfigs.get(p);
			if (pc != null) {
				Iterator<ChooseItem> s = playerContentBackup.iterator();
				while (s.hasNext()) {
					ChooseItem item = s.next();
					if (item.getInfo().getEqupId()
							.equals(pc.getDeviceId())
							&& item.getMode() == pc.gettMode()) {
						s.remove();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getChooseID() {
		return mScreenList[computeSixteenPosition(mScreenPosition)];
	}

	public Calendar getNowPlayCalender() {
		PlayerConfig config = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
		if (config == null) {
			return null;
		}
		long time = config.getStartTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	/**
	 * True while DevicePlayer holds any view, whether loaded or still loading. screenOn uses this.
	 */
	public boolean isPlaying() {
		LogUtil.debugLog(TAG + "##isPlaying size = " + devicePlayer.getViews().size());
		if (devicePlayer.getViews().size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * True if DevicePlayer holds a view for this bit ID, even one that has not started playing.
	 */
	private boolean isPlayingAndLoading(int p) {
		Map<Integer, GLPlayView> gs = devicePlayer.getViews();

		return gs.containsKey(p);
	}

	public boolean isPlayingBest() {
		return devicePlayer.isPlaying();
	}

	public boolean isChoosePlaying() {
		return devicePlayer
				.isplaying(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	public boolean isChoosePlayingBest() {
		return isPlayingAndLoading(mScreenList[computeSixteenPosition(mScreenPosition)]);

	}

	/**
	 * 重连
	 */
	public void reConnect() {
		if (StringCache.getInstance().getBooleanPreference("islogin")
				|| info != null || resourceType == PRE_VIEW) {// login
			startPlay();
		}
	}

	/**
	 * 关闭当前窗口播放
	 */
	public void closeChooseScreen() {
		LogUtil.debugLog(TAG + "##closeChooseScreen start");
		if (mChooseScreen != null) {
			mChooseScreen.reset();
			LogUtil.debugLog(TAG
					+ "##closeChooseScreen chooseID = "
					+ mScreenList[computeSixteenPosition(mChooseScreen.getId())]
					+ ",computeID = "
					+ mScreenList[computeSixteenPosition(mScreenPosition)]);
			devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen
					.getId())], false);

			if (listener != null) {
				LogUtil.debugLog("testallconn88888888888888");
				listener.reConnectStatus(isCanReConnect());
			}
		}
	}

	public void reconnectChooseScreen() {
		LogUtil.debugLog(TAG + "##reconnectChooseScreen start");
		if (mChooseScreen != null) {
			mChooseScreen.reset();
			reConnect(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
		}
	}

	/**
	 * 关闭所有屏幕
	 */
	public void closeAllScreen() {

		for (Map.Entry<Integer, PlayerScreen> ps : mScreenCache.entrySet()) {
			ps.getValue().reset();
		}
		System.out
				.println("reset all................................");
		devicePlayer.closeAll();
		devicePlayer.resetScroll();
		mReconnectTag.clear();
		if (listener != null) {
			listener.reConnectStatus(isCanReConnect());
		}
		screenOn();
	}

	@Override
	public void scale(int x, int y) {
		if (isSingScreen()) {
			devicePlayer.scale(mScreenList[computeSixteenPosition(0)], x, y);
		}
	}

	public boolean isSingScreen() {
		return mScreenNum == ONE_SCREEN_MODE;
	}

	public boolean isOpeningVoice() {
		return devicePlayer
				.isOpeningVoice(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	/**
	 * Re-requests the current page after 500 ms, using the windows' measured size at that time.
	 * Nothing happens when there are no configs.
	 */
	public void hvChanged() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isCanconn()) {
					// 请求视频
					if (mScreenNum == ONE_SCREEN_MODE) {
						requestSingPagePlayer();
					} else {
						requestNowPagePlayer();
					}

				}
			}
		}, 500);

	}

	/**
	 * Only configs not already marked as playback are changed. So passing false leaves every
	 * config unchanged, and passing true marks them all.
	 */
	public void setBackplayTag(boolean b) {
		if ((playActionMode & PLAY_BACK_SWITCH_TIME) == 0) {
			return;
		}

		for (Map.Entry<Integer, PlayerConfig> pc : mPlayerConfigs.entrySet()) {
			if (!pc.getValue().isPlayback()) {
				pc.getValue().setPlayback(b);
			}
		}

		devicePlayer.setConfigs(mPlayerConfigs);
	}


	/**
	 * Configs already in playback keep their local-play flag.
	 */
	public void setLocaleplayTag(boolean b) {
		for (Map.Entry<Integer, PlayerConfig> pc : mPlayerConfigs.entrySet()) {
			if (!pc.getValue().isPlayback()) {
				pc.getValue().setLocalePlayer(b);
			}
		}
		devicePlayer.setConfigs(mPlayerConfigs);
	}



	/*************************************************** logic *********************************************************/

	/**
	 * start play
	 */
	private void startPlay() {
		LogUtil.debugLog(TAG + "##startPlay config size = "+mPlayerConfigs.size());
		if (isCanconn()) {
			devicePlayer.setConfigs(mPlayerConfigs);
			if (mScreenNum == ONE_SCREEN_MODE) {
				// 请求视频
				requestSingPagePlayer();
			} else {// >1
				requestNowPagePlayer();
			}
		}
	}

	private boolean isPlaying(int ID) {
		return devicePlayer.isplaying(ID);
	}

	/**
	 * Slot of an exact flag, or 0 when the ID is not one of the 16 flags.
	 */
	private int compute(int ID) {
		for (int i = 0; i < mScreenList.length; i++) {
			if (mScreenList[i] == ID) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 请求当前页数据 真实数据
	 */
	private void requestNowPagePlayer() {
		LogUtil.debugLog(TAG + "##requestNowPagePlayer start mScreenNum = " + mScreenNum);
		devicePlayer.resetScroll();
		final PlayerScreen ps = mScreenCache.get(0);
		if (ps != null) {
			ps.getVideoLayout().postDelayed(new Runnable() {
				@Override
				public void run() {
					int width = ps.getVideoLayout().getMeasuredWidth();
					int height = ps.getVideoLayout().getMeasuredHeight();
					int j = 0;
					int mplayered = 0;// 保存有views的
					for (int i = computeSixteenPosition(0); i <= computeSixteenPosition(mScreenNum - 1)
							&& j < mScreenNum; j++, i++) {
						int ID_f = mScreenList[i];
						LogUtil.debugLog(TAG + "##requestNowPagePlayer for i = " + i
								+ ", j = " + j + ", ID_f = " + ID_f + " , mplayerConfigs = " + mPlayerConfigs.toString());
						// 请求播放
						boolean isPlaying = devicePlayer.requestPlayer(ID_f,
								width, height);
						GLPlayView view = devicePlayer.getPlayerView(ID_f);
						PlayerConfig config = mPlayerConfigs.get(ID_f);

						// 查找屏幕
						PlayerScreen s = mScreenCache.get(j);
						if (s != null) {
							// Each window is reset first, so a slot without a player is left
							// blank.
							s.reset();
						}
						if (s != null && view != null) {// 只有数据的播放才可用，反之
							// Collects the bits of windows that got a view. Views at slots 4 and 6
							// give 0x10 | 0x40 = 0x50, which is passed to savePlayer.
							mplayered |= ID_f;
							if (config != null) {
								LogUtil.debugLog(TAG + "##requestNowPagePlayer for config = " + config.toString());
								String value_channelName = config.getDeviceName();
								
								LogUtil.debugLog(TAG + "##requestNowPagePlayer for config get name = " + value_channelName);

								if (config.getMode() >= 2001) {// sn
									if (resourceType == DIRECT || config.isDirect()
											|| info != null) {
										if (Action.isShowConnType) {
											value_channelName += ",CH"
													+ (config.gettMode() + 1) + config.getConnType();
										} else {
											value_channelName += ",CH"
													+ (config.gettMode() + 1);
										}
										
										
									} else {
										if (Action.isShowConnType) {
											value_channelName += ","
													+ config.getChannelName() + config.getConnType();	
										} else {
											value_channelName += ","
													+ config.getChannelName();
										}
										
									}
								} else {//ONVIF
									if (Action.isShowConnType) {
										value_channelName += config.getConnType();	
									}
								}
								s.setStreamText(config.getStream());
								s.setTitle(value_channelName);// 窗口标题
								LogUtil.debugLog(TAG + "##requestNowPagePlayer for config name = " + value_channelName);
								if (devicePlayer.isRecording(ID_f)) {
									s.showRecordingImg(true);
								} else {
									s.showRecordingImg(false);
								}
							}
							LogUtil.debugLog(TAG + "##requestNowPagePlayer for player start i = " + i
									+ ", j = " + j + ", ID_f = " + ID_f);
							s.showLoadingBar(isPlaying);
							s.play(view);// 切换播放器画面


							// A request that reports playing clears the retry count for that ID.
							if (isPlaying) {
								mReconnectTag.remove(ID_f);
							} else {
								// 自动切换码流播放，预览和SN播放
								if (!devicePlayer.isRecording(ID_f) && (resourceType == PRE_VIEW || resourceType == SN)
										&& config.getMode() >= 2001) {// sn
									PlayerConfig playerConfig = getPlayerConfig();
									if (playerConfig != null) {
										int stream = playerConfig.getStartStream();
										if (playerConfig.isDirect()) {//局域网
											directChangeStream(ID_f, stream);
										} else {
											devicePlayer.changedStream(ID_f, stream);
										}
									}
								}
							}
						}

					}

					// Runs after every slot has been visited.
					isShouldIntercept = false;
					mPlayerConfigsBackup.clear();
					devicePlayer.savePlayer(mplayered);

					for (Map.Entry<Integer, PlayerScreen> ps : mScreenCache.entrySet()) {
						if (ps.getValue().getGlView() == null) {
							LogUtil.debugLog(TAG + "##requestNowPagePlayer glview == null pos = " + ps.getKey());
						} else {
							LogUtil.debugLog(TAG + "##requestNowPagePlayer glview != null pos = " + ps.getKey() + " screen = " + ps.getValue().toString());
						}
					}

					if (listener != null) {
						LogUtil.debugLog("testallconn777777777777777");
						listener.reConnectStatus(isCanReConnect());
						listener.screenNumberChanged(mScreenNum);
						listener.page(page(), maxPage());

					}

				}
			}, 200);
		}
	}

	/**
	 * 连接视频
	 * 
	 * @param ID
	 */
	private void reConnect(final int ID) {
		if ((playActionMode & RECONNECT_TAG) == 0) {// do not support reconnect
			return;
		}

		LogUtil.debugLog(TAG + "##reConnect ID = " + ID);

		int pos = computeScreenPosition(ID);

		devicePlayer.resetScroll();
		final PlayerScreen ps = mScreenCache.get(pos);
		if (ps != null) {
			ps.getVideoLayout().post(new Runnable() {
				@Override
				public void run() {
					int width = ps.getVideoLayout().getMeasuredWidth();
					int height = ps.getVideoLayout().getMeasuredHeight();
					int i = ID;
					// 请求播放
					boolean isPlaying = devicePlayer.requestPlayer(i, width,
							height);
					LogUtil.debugLog(TAG
							+ "##requestNowPagePlayer reconnect for mScreenNum = "
							+ mScreenNum + " , resourceType = " + resourceType
							+ " , ID = " + ID + " , mChooseScreen.getID() = "
							+ mChooseScreen.getID());
					// In single-window non-direct mode, a request for a slot other than the shown
					// one is still sent, but its view is not attached.
					if (mScreenNum == ONE_SCREEN_MODE
							&& resourceType != DIRECT && ID != mChooseScreen.getID()) {
						LogUtil.debugLog(TAG + "##requestNowPagePlayer reconnect for return.");
						return;
					}

					GLPlayView view = devicePlayer.getPlayerView(i);
					PlayerConfig config = mPlayerConfigs.get(i);

					if (ps != null) {
						ps.reset();
					}
					if (ps != null && view != null) {// 只有数据的播放才可用，反之
						if (config != null) {
							LogUtil.debugLog(TAG + "##requestNowPagePlayer reconnect for config = " + config.toString());
							String value_channelName = config.getDeviceName();
							if (config.getMode() >= 2001) {
								if (resourceType != DIRECT && !config.isDirect()
										&& info == null) {
									if (Action.isShowConnType) {
										value_channelName += ","
												+ config.getChannelName()
												+ config.getConnType();	
									} else {
										value_channelName += ","
												+ config.getChannelName();
									}
									
								} else {
									if (Action.isShowConnType) {
										value_channelName += ",CH"
												+ (config.gettMode() + 1) + config.getConnType();	
									} else {
										value_channelName += ",CH"
												+ (config.gettMode() + 1);
									}
									
								}
							} else {
								if (Action.isShowConnType) {
									value_channelName += config.getConnType();	
								}
							}
							ps.setStreamText(config.getStream());
							ps.setTitle(value_channelName);// 窗口标题
							if (devicePlayer.isRecording(i)) {
								ps.showRecordingImg(true);
							} else {
								ps.showRecordingImg(false);
							}
						}
						ps.showLoadingBar(isPlaying);
						ps.play(view);// 切换播放器画面
					}
					if (listener != null) {
						listener.reConnectStatus(isCanReConnect());
					}
				}
			});
		} else {
			LogUtil.debugLog("reConnect screen == null");
		}
	}

	/**
	 * 判断ID是否属于当前页显示的窗口
	 * 
	 * @param ID
	 * @return
	 */
	private boolean isSureValue(int ID) {
		boolean val = false;
		// 计算最小屏数 当前页*当前屏幕数
		int least = computeSixteenPosition(0);
		// 计算最大屏数
		int large = computeSixteenPosition(mScreenNum - 1);

		switch (mScreenNum) {
		case FOUR_SCREEN_MODE:
			if (ID >= mScreenList[least] && ID <= mScreenList[large]) {
				val = true;
			} else {
				val = false;
			}
			break;
		case NINE_SCREEN_MODE:
			if ((mPage - 1) % 2 == 0) {

				if (ID >= mScreenList[computeSixteenPosition(0)]
						&& ID <= mScreenList[computeSixteenPosition(8)]) {
					val = true;
				} else {
					val = false;
				}
			} else {

				if (mPage == 2) {
					if (ID >= mScreenList[8] && ID <= mScreenList[15]) {
						val = true;
					} else {
						val = false;
					}
				} else {
					val = false;
				}
			}
			break;

		case ONE_SCREEN_MODE:

			int page = 0;
			if (mPage > 16) {
				page = (mPage - 1) % 16;
			} else {
				page = mPage - 1;
			}
			if (ID == mScreenList[page]) {
				val = true;
			} else {
				val = false;
			}
			break;
		case SIXTEEN_SCREEN_MODE:
			if (ID >= mScreenList[0] && ID <= mScreenList[15]) {
				val = true;
			} else {
				val = false;
			}
			break;
		default:
			val = false;
			break;
		}

		return val;

	}

	// ///////////////////////////////////////////////

	/**
	 * 初始化预览数据 保存到mPlayerConfigs和resourceAll中，先关闭所有屏幕
	 * 
	 * @param c
	 *            有序的ChooseItem
	 */

	private void setPreViewContentData(List<ChooseItem> c) {

		if (c == null || c.size() == 0) {
			return;
		}

		closeAllScreen();

		resourceAll.clear();
		mPlayerConfigs.clear();
		int i = 1;
		mPage = 1;
		PlayerConfig current = ChooseItem2PlayerConfig(c.get(0));
		c.remove(0);

		int cp = computeSixteenPosition(mScreenPosition);

		mPlayerConfigs.put(mScreenList[cp], current);

		resourceAll.put(cp, current);

		// The remaining items are numbered from 0, or from 1 when cp is 0, with index cp itself
		// skipped. Only indexes below 16 enter mPlayerConfigs, while resourceAll keeps them all:
		// 20 items give 16 configs and 20 resourceAll entries.
		if (cp != 0) {
			i = 0;
		}

		for (ChooseItem item : c) {

			if (i != cp) {
				PlayerConfig pc = ChooseItem2PlayerConfig(item);
				if (i < 16) {
					mPlayerConfigs.put(mScreenList[i], pc);
				}
				resourceAll.put(i, pc);
			}

			i++;

		}

		if (mPlayerConfigs.size() > 0) {
			saveLocalContentData();
		}
		devicePlayer.setConfigs(mPlayerConfigs);// save data
	}

	/**
	 * 初始化需要替换 需要播放的config 根据情况替换 将会按照p的位置替换相应的数据，以前的数据自动销毁
	 * 
	 * @param c
	 */
	private void setContentData(List<ChooseItem> c) {
		if (c == null || c.size() == 0) {
			return;
		}

		if (resourceType == PRE_VIEW && info == null) {// 预览
			setPreViewContentData(c);
			return;
		}

		Map<Integer, PlayerConfig> addCacheMap = new HashMap<Integer, PlayerConfig>();
		Map<Integer, PlayerConfig> tmpMap = new HashMap<Integer, PlayerConfig>();

		addCacheMap.putAll(mPlayerConfigs);

		// Cleared before the loop. Only the configs collected in tmpMap are stored afterwards.
		mPlayerConfigs.clear();// 保存旧的数据

		Map<Integer, ChooseItem> mapCs = contentDataSort(c, mScreenPosition);

		if (mapCs != null && mapCs.size() > 0) {

			for (Map.Entry<Integer, ChooseItem> item : mapCs.entrySet()) {

				int key = item.getKey();
				ChooseItem clist = item.getValue();
				PlayerConfig pc = null;

				if (clist.isNULLChoose()) {// 根据标志，截取当前保存数据缓存
					pc = addCacheMap.get(key);
					for (int i = 0; i < c.size(); i++) {
						if (pc != null && pc.getDeviceId().equals(c.get(i).getInfo().getEqupId())) {
							if (pc.gettMode() == Integer.valueOf(c.get(i).getMode())) {
								mScreenCache.get(computeScreenPosition(key)).reset();
								devicePlayer.closePlayer(key);
								pc = null;
							}
							break;
						}
					}

				} else {// 新数据
					pc = ChooseItem2PlayerConfig(clist);
					
					isSamePlayerConfigDel(pc);
				}

				if (pc != null) {
					if (resourceType == PLAY_BACK) {
						pc.setPlayback(true);
					}

					tmpMap.put(key, pc);
				}

			}

			// 保存
			mPlayerConfigs.putAll(tmpMap);
		}

		// With a device given, nothing is saved.
		if (mPlayerConfigs.size() > 0 && info == null) {
			saveLocalContentData();// save data
		}
		devicePlayer.setConfigs(mPlayerConfigs);// save data

	}

	/**
	 * Finds the first config equal to pc, closes it, drops it from DevicePlayer and the backup
	 * list, and removes it. It returns right after the removal, so the loop never advances past a
	 * changed map.
	 */
	private boolean isSamePlayerConfigDel(PlayerConfig pc) {
		if (pc == null) {
			return false;
		}

		for (Map.Entry<Integer, PlayerConfig> item : mPlayerConfigs
				.entrySet()) {
			if (pc.equals(item.getValue())) {// 避免多次查找，比较相同就不比较
				devicePlayer.closePlayer(item.getKey(), true);
				devicePlayer.rmConfig(item.getKey());
				removePlayerContentBackup(item.getKey());
				mPlayerConfigs.remove(item.getKey());
				return true;
			}
		}
		return false;
	}

	/**
	 * 按照顺序的ChooseItem列表 排列成上次保存的布局
	 * 
	 * @param chooseItem
	 * @param screenPosition
	 *            当前选中窗口
	 * @return Map<key ,value> value is ChooseItem and key is before position
	 */
	private Map<Integer, ChooseItem> contentDataSort(List<ChooseItem> chooseItem,
			int screenPosition) {
		if (chooseItem == null) {
			return null;
		}
		if (chooseItem.size() == 0) {
			return null;
		}
		Map<Integer, ChooseItem> m = new LinkedHashMap<Integer, ChooseItem>();

		int size = chooseItem.size();// 可用空间大小
		switch (mScreenNum) {
		case FOUR_SCREEN_MODE:
		case NINE_SCREEN_MODE:
		case SIXTEEN_SCREEN_MODE:
			int least = computeSixteenPosition(0);
			// 计算最大屏数 当前页*当前屏幕数
			int large = computeSixteenPosition(mScreenNum - 1);

			int p = 1;
			m.put(mScreenList[computeSixteenPosition(mScreenPosition)],
					chooseItem.get(0));
			for (int i = least; i <= large; i++) {
				if (i == computeSixteenPosition(mScreenPosition)) {
					continue;
				} else {
					LogUtil.debugLog(TAG + "##contentDataSort for1 p = " + p
							+ ", i = " + i);
					// Slots already holding a view keep their channel through a placeholder
					// instead of taking a new item.
					if (isPlayingAndLoading(mScreenList[i])) {
						LogUtil.debugLog(TAG
								+ "##contentDataSort playing for1 p = " + p
								+ ", i = " + i);
						ChooseItem nullC = new ChooseItem();
						nullC.setNULLChoose(true);
						m.put(mScreenList[i], nullC);
					} else {
						if (p < size) {
							m.put(mScreenList[i], chooseItem.get(p));
							p++;
						}
					}
				}
			}

			// large is clamped to at most 15, so this always runs. It fills the slots after the
			// page, then those before it.
			if (large <= 15) {// 当前页之后的位置
				for (int i = large + 1; i <= 15; i++) {
					if (p < size) {
						m.put(mScreenList[i], chooseItem.get(p));
						p++;
					}
				}
			}
			if (least > 0) {
				for (int i = 0; i < least; i++) {
					if (p < size) {
						m.put(mScreenList[i], chooseItem.get(p));
						p++;
					}
				}
			}

			// Items left over take the placeholder slots, and those players are closed. Replacing
			// the value of an existing key does not structurally change the map, so the iteration
			// continues.
			if (p < size) {// 剩余大小 新增
				for (Map.Entry<Integer, ChooseItem> item : m.entrySet()) {
					if (item.getValue().isNULLChoose()) {
						if (p < size) {// 必须小于列表值
							m.put(item.getKey(), chooseItem.get(p));
							int k = item.getKey();
							int cp = computeScreenPosition(item.getKey());
							LogUtil.debugLog(TAG
									+ "##contentDataSort key = "
									+ k
									+ ",computeScreenPos = "
									+ computeScreenPosition(item.getKey()) + ",msl = "
									+ item.getKey());
							PlayerScreen ps = mScreenCache.get(cp);
							ps.reset();
							devicePlayer.closePlayer(item.getKey(), true);
							p++;
						}
					}
				}
			}

			break;
		case ONE_SCREEN_MODE:
			// In single-window mode the selected slot takes the item with the same index, not the
			// first item. Item j then goes to slot j for j below 16.
			if (computeSixteenPosition(mScreenPosition) < size) {
				m.put(mScreenList[computeSixteenPosition(mScreenPosition)],
						chooseItem.get(computeSixteenPosition(mScreenPosition)));
			}
			for (int j = 0; j < chooseItem.size(); j++) {
				if (j < 16 && j != computeSixteenPosition(mScreenPosition)) {// 确保j不越界
					m.put(mScreenList[j], chooseItem.get(j));
				}
			}
			break;
		default:
			break;
		}

		return m;

	}

	/**
	 * Builds a PlayerConfig from a picked item. A null item or null info gives null. An empty
	 * model is read as "0", and a non-numeric model throws NumberFormatException out of this
	 * method.
	 */
	private PlayerConfig ChooseItem2PlayerConfig(ChooseItem item) {
		if (item == null) {
			return null;
		}
		if (item.getInfo() == null) {
			return null;
		}
		PlayerConfig pc;

		// 赋值 局域网连接
		if (item.getInfo().isDirect()) {
			
			
			String dcs = item.getInfo().getDeviceConnectServer();
			// For direct, non-remote devices whose server string does not end in "/", the last two
			// characters are replaced by the channel mode: "abc12" with mode 3 becomes "abc3". The
			// change is written back into the item's EqupInfo.
			if (!item.getInfo().isRemotePlay() && !TextUtils.isEmpty(dcs)) {//对IP设备进行通道处理
				if (!dcs.endsWith("/")) {
					LogUtil.e(
							"##setContentData sort datas 1server = ",
							dcs + " mode = " + item.getMode());
					
					item.getInfo().setDeviceConnectServer(dcs.substring(0,dcs.length()-2)+item.getMode());
					LogUtil.e(
							"##setContentData sort datas 2server = ",
							item.getInfo().getDeviceConnectServer());
				}
				
			}

			item.setPrivateServer(item.getInfo().getPrivateServer());
			LogUtil.e("FrameLayoutScreenView==getMode==", String.valueOf(item.getInfo().getMode()));
			item.setDeviceStreams(item.getInfo().getDeviceStreams());
			item.setPort(item.getInfo().getPort());
		}

		String equoModles = item.getInfo().getEquoModle();
		if (TextUtils.isEmpty(equoModles)) {
			equoModles = "0";
		}

		// Mode -1 marks an ONVIF entry. It is stored as channel 0 with a total from
		// createTotalChannel. Other modes keep their own number and a total of 0.
		if (item.getMode() == -1) {// onvif信息保存
			pc = new PlayerConfig(item.getMode() + 1, Integer.valueOf(equoModles),
					item.getInfo().getEqupId(), createTotalChannel(equoModles),
					item.getInfo().getDeviceName(), item.getPrivateName(),
					item.getPrivatePwd(), item.getPrivateServer(), 0,
					item.getInfo().getDeviceName(),
					item.getInfo().getLocalUser(), item.getInfo().getLocalPwd(),
					item.getInfo().getSysVersion());
			pc.setChannel(item.getMode() + 1);
		} else {
			pc = new PlayerConfig(item.getMode(), Integer.valueOf(equoModles),
					item.getInfo().getEqupId(), 0,
					item.getInfo().getDeviceName(), item.getPrivateName(),
					item.getPrivatePwd(), item.getPrivateServer(), 0,
					item.getInfo().getDeviceName(),
					item.getInfo().getLocalUser(), item.getInfo().getLocalPwd(),
					item.getInfo().getSysVersion());
			pc.setChannel(item.getMode());
		}
		pc.setLocalePlayer(item.getInfo().isLocalePlayer());
		
		pc.setLocaleDeviceIp(item.getInfo().getLocaleDeviceIp());
		pc.setLocaleDevicePost(item.getInfo().getLocaleDevicePort());
		
		// Read as A || B || (C && D): a non-empty server string alone makes the config direct.
		if (resourceType == DIRECT || item.getInfo().isDirect()
				|| item.getInfo().getDeviceConnectServer() != null
				&& !item.getInfo().getDeviceConnectServer().equals("")) {
			pc.setTypeString(item.getInfo().getDeviceType());// 记录设备种类
			pc.setDirect(true);

			pc.setRemotePlay(item.getInfo().isRemotePlay());

			// 直接连接
			pc.setUrl(item.getInfo().getDeviceConnectServer());
			pc.settMode(item.getMode());

			pc.setPrivatePort(item.getPort());
		} else {// 非局域网
			// Cloud channels get their display name by one-based channel number, but only when no
			// device is given.
			if (info == null) {
				pc.setChannelName(item.getInfo().getChannelOrderNamePlay(
						item.getMode() + 1));
			}
		}
		if (resourceType == PLAY_BACK) {
			pc.setPlayback(true);
		}
		return pc;
	}

	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * 根据设备型号 返回对应的channel总数
	 * 
	 * @param value10
	 *            设备型号
	 * @return
	 */
	private int createTotalChannel(String value10) {
		int mode = 4;
		int value = Integer.parseInt(value10);
		if (value > 2000 && value < 2101
				|| value > 4000 && value < 4101) {
			mode = 4;
		} else if (value > 2100 && value < 2201
				|| value > 4100 && value < 4201) {
			mode = 8;
		} else if (value > 2200 && value < 2301
				|| value > 4200 && value < 4301) {
			mode = 16;
		} else if (value > 2300 && value < 2401) {
			mode = 24;
		} else if (value > 2400 && value < 2501
				 || value > 4400 && value < 4501) {
			mode = 32;
		} else if (value > 4500 && value < 4601
				|| value > 4300 && value < 4401) {
			mode = 25;
		} else if (value > 4600 && value < 4701) {
			mode = 9;
		} else if (value > 4700 && value < 4801) {
			mode = 36;
		} else if (value > 4800 && value < 4901) {
			mode = 64;
		}
		return mode;
	}

	/**
	 * True when any slot of the current page has a config. In single-window mode only the page's
	 * slot is checked.
	 */
	private boolean isCanReConnect() {
		if (mScreenNum == ONE_SCREEN_MODE) {
			return mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(0)]);
		} else {// >=4
			// 计算最小屏数 当前页*当前屏幕数
			int least = computeSixteenPosition(0);
			// 计算最大屏数
			int large = computeSixteenPosition(mScreenNum - 1);

			for (int p = least; p <= large; p++) {

				if (mPlayerConfigs.containsKey(mScreenList[p])) {
					return true;
				}
			}
		}

		return false;
	}

	/*********************************************************************************************/

	private boolean checkSize(int id) {
		if (resourceAll == null) {
			return false;
		}
		if (id < 0 || id >= resourceAll.size()) {
			return false;
		}

		return true;
	}

	/**
	 * Keyed by absolute slot (0, 1, 2 ... across all pages), whereas mPlayerConfigs is keyed by
	 * bit ID within the current block of 16. It is filled on the main thread after a background
	 * read in readLocalContentData.
	 */
	private Map<Integer, PlayerConfig> resourceAll = new HashMap<Integer, PlayerConfig>();

	/**
	 * 翻页时根据当前页从resourceAll中取出对应的16路数据
	 */
	private void computeConfig() {
		Map<Integer, PlayerConfig> map = new HashMap<Integer, PlayerConfig>();
		int i = 0, n = 0;
		int de;
		switch (mScreenNum) {
		case ONE_SCREEN_MODE:
			// 1-0 16
			// 2-16 32
			// 3-32 48
			if (mPage < SIXTEEN_SCREEN_MODE) {
				return;
			}

			de = floorDiv(mPage, 16);

			if (mPage % 16 == 0) {
				i = (de - 1) * 16;
				n = de * 16 - 1;
			} else if (mPage % 16 == mScreenNum) {
				i = de * 16;
				n = (de + 1) * 16 - 1;
			} else {
				return;
			}

			break;
		case FOUR_SCREEN_MODE:
			// 1 4 -> 0 15
			// 5 8 -> 16 31
			// 9 12 -> 32 47
			if (mPage * mScreenNum < 16) {
				return;
			}
			de = floorDiv((mPage * mScreenNum), 16);

			if ((mPage * mScreenNum) % 16 == 0) {
				i = (de - 1) * 16;
				n = de * 16 - 1;
			} else if ((mPage * mScreenNum) % 16 == mScreenNum) {
				i = de * 16;
				n = (de + 1) * 16 - 1;
			} else {
				return;
			}

			break;
		case NINE_SCREEN_MODE:
			if (mPage < 2) {
				return;
			}
			de = floorDiv(mPage, 2);
			if ((mPage * mScreenNum - de * 2) % 16 == 0) {
				i = (de - 1) * 16;
				n = de * 16 - 1;
			} else if ((mPage * mScreenNum - de * 2) % 16 == mScreenNum) {
				i = de * 16;
				n = (de + 1) * 16 - 1;
			} else {
				return;
			}

			break;
		case SIXTEEN_SCREEN_MODE:
			i = (mPage - 1) * 16;
			n = mPage * 16 - 1;
			break;
		default:
			return;
		}

		if (i == n) {
			return;
		}

		// When the block start is out of range, the map stays empty and the configs below end up
		// cleared.
		if (checkSize(i)) {
			if (n >= resourceAll.size()) {
				n = resourceAll.size() - 1;
			}
			int k = 0;
			while (i <= n) {
				map.put(mScreenList[k], resourceAll.get(i));
				k++;
				i++;
			}
		}
		closeAllScreen();
		mPlayerConfigs.clear();
		mPlayerConfigs.putAll(map);
		devicePlayer.setConfigs(mPlayerConfigs);
	}

	/**
	 * 当前页码
	 * 
	 * @return
	 */
	private int page() {
		if (mScreenNum == ONE_SCREEN_MODE) {
			// 0 1 2 3 4 5 6 7 8 9 A B C D E F
			int k = mScreenList[(mPage - 1) % 16];
			int n = 0;
			for (int i : mScreenList) {
				if (mPlayerConfigs.containsKey(i)) {
					n++;
					if (i == k) {
						return n;
					}
				}
			}
		}
		return mPage;
	}

	/**
	 * Slot of an exact flag. An unknown key gives 0.
	 */
	private int computePos(int key) {
		int pos = 0;
		int i = 0;
		for (int mapKey : mScreenList) {
			if (key == mapKey) {
				pos = i;
				break;
			}
			i++;
		}
		return pos;
	}

	/**
	 * 根据ResourceAll 的长度计算最大 页码
	 * 
	 * @return
	 */
	private int maxPage() {
		int max = 0;
		if (resourceType == PRE_VIEW) {
			if (resourceAll == null) {
				return 1;
			}
			max = resourceAll.size();
			if (max < mPlayerConfigs.size()) {
				for (Map.Entry<Integer, PlayerConfig> item : mPlayerConfigs
						.entrySet()) {
					if (!resourceAll.containsKey(computePos(item.getKey()))) {
						resourceAll.put(computePos(item.getKey()),
								item.getValue());
					}
				}
				max = resourceAll.size();
			}

			if (mScreenNum == 4 || mScreenNum == 9) {
				if (mPlayerConfigs.size() < 16) {
					List<Integer> tmps = new ArrayList<Integer>();
					int lg = 0;
					for (int i : mScreenList) {
						if (!mPlayerConfigs.containsKey(i)) {
							tmps.add(i);
						} else {
							if (i > lg) {
								lg = i;
							}
						}
					}
					Iterator<Integer> t = tmps.iterator();
					while (t.hasNext()) {
						int child = t.next();
						if (child > lg) {
							t.remove();
						}
					}
					max += tmps.size();
				}
			}

		} else {
			max = mPlayerConfigs.size();
		}

		max = (int) Math.ceil(max * 1.0 / mScreenNum);
		if (max <= 0) {
			max = 1;
		}
		return max;
	}

	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	/**
	 * Single-window paging is allowed in any mode; multi-window paging needs
	 * SCREEN_SCROLL_SWITCH_TAG.
	 */
	private void scrollUpPage() {
		if ((playActionMode & SCREEN_SCROLL_SWITCH_TAG) == 0
				&& mScreenNum != ONE_SCREEN_MODE) {
			return;
		}
		if (mPage > 1) {
			--mPage;
			switch (mScreenNum) {
			case ONE_SCREEN_MODE:

				// If the previous slot has no config, the search walks back to the nearest
				// configured page. If none is found, mPage returns to its value before the swipe.
				if (!mPlayerConfigs
						.containsKey(mScreenList[computeSixteenPosition(((mPage - 1) % 16))])) {
					boolean has = false;
					int index = mPage;
					for (int i = index; i > 0; i--) {
						mPage = i;
						int key = mScreenList[computeSixteenPosition(((mPage - 1) % 16))];
						if (mPlayerConfigs.containsKey(key)) {
							has = true;
							break;
						}
					}

					int key = mScreenList[computeSixteenPosition(((mPage - 1) % 16))];
					if (has) {
						mChooseScreen.setID(mScreenList[((mPage - 1) % 16)]);
						if (resourceType == PRE_VIEW) {
							computeConfig();
						}
						requestSingPagePlayer();
					} else {
						mPage = index + 1;
					}

				} else {
					int key = mScreenList[computeSixteenPosition(((mPage - 1) % 16))];

					mChooseScreen.setID(key);

					if (resourceType == PRE_VIEW) {
						computeConfig();
					}

					requestSingPagePlayer();
				}
				break;
			case FOUR_SCREEN_MODE:
			case NINE_SCREEN_MODE:
			case SIXTEEN_SCREEN_MODE:

				// A page change in a grid always selects window 0.
				mScreenPosition = 0;
				mChooseScreen = mScreenCache.get(0);
				mChooseScreen.showChooseShape(true);
				if (resourceType == PRE_VIEW) {
					computeConfig();
				}
				requestNowPagePlayer();
				break;
			}
		}
	}

	/**
	 * Mirrors scrollUpPage forward, bounded by maxPage. The single-window search stops at page 16,
	 * and with no configured slot mPage returns to where it was.
	 */
	private void scrollDownPage() {
		if ((playActionMode & SCREEN_SCROLL_SWITCH_TAG) == 0
				&& mScreenNum != ONE_SCREEN_MODE) {
			return;
		}
		if (mPage < maxPage()) {
			++mPage;

			switch (mScreenNum) {
			case ONE_SCREEN_MODE:
				int index = mPage;
				LogUtil.debugLog(TAG + "##scrollDownPage mPlayerConfigs = " + mPlayerConfigs);
				if (!mPlayerConfigs
						.containsKey(mScreenList[computeSixteenPosition(((mPage - 1) % 16))])) {
					boolean has = false;
					for (int i = index; i <= 16; i++) {
						mPage = i;
						LogUtil.debugLog(TAG + "##scrollDownPage for i = " + i);
						int key = mScreenList[computeSixteenPosition(((mPage - 1) % 16))];
						if (mPlayerConfigs.containsKey(key)) {
							LogUtil.debugLog(TAG + "##scrollDownPage for has video i = " + i);
							has = true;
							break;
						}
					}

					int key = mScreenList[computeSixteenPosition(((mPage - 1) % 16))];
					if (has) {
						mChooseScreen.setID(mScreenList[((mPage - 1) % 16)]);
						if (resourceType == PRE_VIEW) {
							computeConfig();
						}
						requestSingPagePlayer();
					} else {
						mPage = index - 1;
					}

				} else {
					int key = mScreenList[computeSixteenPosition(((mPage - 1) % 16))];

					mChooseScreen.setID(key);

					if (resourceType == PRE_VIEW) {
						computeConfig();
					}

					requestSingPagePlayer();
				}
				break;
			case FOUR_SCREEN_MODE:
			case NINE_SCREEN_MODE:
			case SIXTEEN_SCREEN_MODE:
				mScreenPosition = 0;
				mChooseScreen = mScreenCache.get(0);
				mChooseScreen.showChooseShape(true);

				if (resourceType == PRE_VIEW) {
					computeConfig();
				}
				requestNowPagePlayer();
				break;
			}
		}
	}

	// 滑动
	private int mAction = 0;
	/**
	 * sumX and sumY add up absolute travel within one gesture. sumXS and sumYS are the pan
	 * offsets, which persist across gestures.
	 */
	private int sumX = 0;
	private int lastX = 0;
	private int moveX = 0;
	private int sumY = 0;
	private int lastY = 0;
	private int moveY = 0;
	private int sumXS = 0;
	private int sumYS = 0;
	private static final int mActionDown = 0x01;

	private static final int mActionPointerDown = 0x02;

	/**
	 * A page swipe fires on ACTION_UP when the selected layout allows switching, horizontal travel
	 * is at least vertical travel, no second finger came down, and horizontal travel exceeds 350.
	 * The direction comes from the last two x samples: a final leftward step goes to the next
	 * page.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		VideoLayoutFrameLayout chooseLayout = mChooseScreen != null ? mChooseScreen
				.getVideoLayout() : null;
		boolean canSwitchPage = true;
		if (chooseLayout != null) {
			canSwitchPage = chooseLayout.requestSwitchPage();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mAction = 0;
			mAction |= mActionDown;
			lastX = 0;
			lastY = 0;
			moveX = 0;
			moveY = 0;
			sumX = 0;
			sumY = 0;

			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
			LogUtil.debugLog("FrameLayoutScreenView## lastX = " + lastX);
			LogUtil.debugLog("FrameLayoutScreenViewfg## lastY = " + lastY);
			break;
		// 261 is ACTION_POINTER_DOWN (5) with pointer index 1 in the index bits (1 << 8).
		case 261:// 第二个手指按下

			mAction |= mActionPointerDown;

			break;

		case MotionEvent.ACTION_UP:
			if (canSwitchPage) {
				if (Math.abs(sumX) >= Math.abs(sumY) && (mAction & mActionPointerDown) == 0) {
					if (Math.abs(sumX) > 350) {
						LogUtil.debugLog("FrameLayoutScreenView## up sumX = " + sumX
								+ " move = " + moveX + " lastX = " + lastX);
						if (moveX < lastX) {
							scrollDownPage();
						} else if (moveX > lastX) {
							scrollUpPage();
						}

						if (listener != null) {
							LogUtil.debugLog("testallconn9999999999999");
							listener.reConnectStatus(isCanReConnect());
						}

					}

				}
			}

			break;
		case MotionEvent.ACTION_MOVE:

			// Multi-finger moves restart the swipe totals, so a pinch cannot turn into a page
			// swipe.
			if (ev.getPointerCount() > 1) {
				lastX = 0;
				lastY = 0;
				moveX = 0;
				moveY = 0;
				sumX = 0;
				sumY = 0;
			} else if (ev.getPointerCount() == 1) {

				if (moveX != 0) {
					lastX = moveX;
				}
				if (moveY != 0) {
					lastY = moveY;
				}
				moveY = (int) ev.getY();
				moveX = (int) ev.getX();

				int temp3 = moveY - lastY;

				sumY += Math.abs(temp3);

				int temp2 = moveX - lastX;

				sumX += Math.abs(temp2);

				LogUtil.debugLog("FrameLayoutScreenView## moveX = " + moveX
						+ " moveY = " + moveY + " lastX = " + lastX
						+ " lastY = " + lastY);
				LogUtil.debugLog("FrameLayoutScreenView## sumX = " + sumX
						+ " sumY = " + sumY);

				if (canSwitchPage) {// 可翻页时不滚动画面
					break;
				}

				if (chooseLayout != null && chooseLayout.getChildCount() > 0) {
					if (ev.getPointerCount() == 1) {// single point

						if ((mAction & mActionPointerDown) == 0) {// 2pointr not
																	// support
							// scroll

							// 保证有界面小于0
							LogUtil.debugLog("FrameLayoutScreenView##scroll start");
							int dx = moveX - lastX;
							int dy = moveY - lastY;
							sumXS += dx;
							sumYS += dy;
							// The pan offset is kept within x in [-lessWidth, 0] and y in [0,
							// lessHeight] of the selected layout.
							if (sumXS > 0) {
								sumXS = 0;
							}
							if (Math.abs(sumXS) > chooseLayout
									.getmComputeLessWidth()) {
								sumXS = -chooseLayout.getmComputeLessWidth();
							}

							if (sumYS < 0) {
								sumYS = 0;
							}
							if (sumYS > chooseLayout.getmComputeLessHeight()) {
								sumYS = chooseLayout.getmComputeLessHeight();
							}
							mChooseScreen.getVideoLayout().post(
									new Runnable() {
										@Override
										public void run() {
											int width = mChooseScreen
													.getVideoLayout()
													.getMeasuredWidth();
											int height = mChooseScreen
													.getVideoLayout()
													.getMeasuredHeight();

											int fact = devicePlayer
													.getConfig(
															mScreenList[computeSixteenPosition(mScreenPosition)])
													.getWidth();
											int facty = devicePlayer
													.getConfig(
															mScreenList[computeSixteenPosition(mScreenPosition)])
													.getHeight();
											// Panning is sent only when the video is more than 5
											// pixels larger than the view in some dimension. The y
											// offset is negated.
											if (fact - width > 5
													|| facty - height > 5) {
												devicePlayer
														.changedScreenXY(
																mScreenList[computeSixteenPosition(mScreenPosition)],
																sumXS, -sumYS);
											}
										}

									});

						}
					}
				}

			}
			break;
		default:
			break;
		}

		// Multi-finger events go to the selected layout first, and the method returns true when
		// that layout consumes them.
		if (ev.getPointerCount() > 1 && mChooseScreen != null
				&& chooseLayout != null && chooseLayout.dispatchTouchEvent(ev)) {

			return true;

		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Both credentials must be non-empty and p must have a config. Every config of the same device
	 * gets them, and the list is then saved and pushed to DevicePlayer.
	 */
	public void changedAccountPassword(int p, String local_account,
			String local_pwd) {
		if (TextUtils.isEmpty(local_account)
				|| TextUtils.isEmpty(local_pwd)) {
			return;
		}
		if (!mPlayerConfigs.containsKey(p)) {
			return;
		} else {
			PlayerConfig pc = mPlayerConfigs.get(p);
			if (pc == null) {
				return;
			}
			for (Map.Entry<Integer, PlayerConfig> item : mPlayerConfigs
					.entrySet()) {
				if (pc.getDeviceId().equals(item.getValue().getDeviceId())) {
					item.getValue().setLocalName(local_account);// same play
																// again
					item.getValue().setLocalPwd(local_pwd);
				}
			}
			mPlayerConfigsBackup.clear();
			mPlayerConfigsBackup.putAll(mPlayerConfigs);

			saveLocalContentData();// save data

			devicePlayer.setConfigs(mPlayerConfigs);
		}
	}

	/**
	 * A deleted device: its windows are closed and its configs leave every list and the saved
	 * layout. Runs only with SAVE_LOCALE_DATA. Keys are collected first so the map is not changed
	 * while it is iterated.
	 */
	private void delCacheData(String equoId) {
		if (TextUtils.isEmpty(equoId)) {
			return;
		}
		if ((playActionMode & SAVE_LOCALE_DATA) == 0) {
			return;
		}

		// The database row is deleted on the calling thread, which is the main thread when it
		// comes from actionRun.
		DBUtils.getInstance().deleteDeviceCacheUnbind(equoId);
		List<Integer> del = new ArrayList<Integer>();

		for (Map.Entry<Integer, PlayerConfig> item : mPlayerConfigs.entrySet()) {
			if (item.getValue() != null) {
				if (equoId.equals(item.getValue().getDeviceId())) {
					del.add(item.getKey());
				}
			}
		}
		Iterator<PlayerConfig> all = resourceAll.values().iterator();
		while (all.hasNext()) {
			PlayerConfig pc = all.next();
			if (pc != null && equoId.equals(pc.getDeviceId())) {
				all.remove();
			}
		}

		if (del.size() > 0) {
			for (int item : del) {
				// Only visible windows are reset. Players are closed for every matching ID.
				if (isSureValue(item)) {
					mScreenCache.get(computeScreenPosition(item)).reset();
				}
				devicePlayer.closePlayer(item);
				removePlayerContentBackup(item);
				mPlayerConfigs.remove(item);
				devicePlayer.delResourse(item);
			}
			saveLocalContentData();// save data
		}
	}

	/**
	 * Skipped when a device is given or the mode lacks SAVE_LOCALE_DATA. It writes the rule
	 * marker, so checkVersion stops clearing lists.
	 */
	private void saveLocalContentData() {
		if (info != null) {
			return;
		}

		if ((playActionMode & SAVE_LOCALE_DATA) == 0) {
			return;// not save local data
		}
		// 保存缓存，包括数据库
		StringCache.getInstance().addCache(CHANGE_PLAY_RULE , CHANGE_PLAY_RULE);
		
		if (StringCache.getInstance().getBooleanPreference("islogin")) {
			// A copy of resourceAll is written from a new thread, so later changes on the main
			// thread do not reach that write.
			final Map<Integer, PlayerConfig> copy = new HashMap<Integer, PlayerConfig>(resourceAll);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DBUtils.getInstance().insertDeviceCaches(
							copy,
							StringCache.getInstance().queryCache("user_name", ""));
				}
			}).start();
		}

		// 保存播放列表
		String content = playerList2String(mPlayerConfigs);
		LogUtil.debugLog(TAG + "##saveLocalContentData save data = " + content);
		if (!TextUtils.isEmpty(content)) {
			savePlayerListString(content);
		}
	}

	/******************************** 读取数据 *******************************************************/

	/**
	 * 播放列表保存规则标记
	 */
	private static final String CHANGE_PLAY_RULE = "new_version_check_20180403";
	
	/**
	 * 如果没有保存规则标记，清除旧的播放列表数据
	 */
	private void checkVersion() {
		// Without the rule marker, the lists for resource types 1 and 2 (preview and playback) are
		// cleared for the current user.
		if (!CHANGE_PLAY_RULE.equals(StringCache.getInstance().queryCache(CHANGE_PLAY_RULE, ""))) {
			for (int i = 1; i < 3; i++) {
				SharedPreferences sp = ctx.getSharedPreferences(PLAYER_LIST_KEY + i + StringCache.getInstance().queryCache("user_name", ""), 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
			}
		}
	}
	
	/**
	 * Gated by SAVE_LOCALE_DATA. When logged in, the database cache is read on a new thread, and
	 * resourceAll is replaced on the main thread through post. The saved list is then parsed and
	 * merged into mPlayerConfigs without clearing it.
	 */
	private void readLocalContentData() {
		if ((playActionMode & SAVE_LOCALE_DATA) == 0) {
			return;// read not support
		}
		// read device cache
		
		checkVersion();
		
		if (StringCache.getInstance().getBooleanPreference("islogin")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Map<Integer, PlayerConfig> tmp =
							DBUtils.getInstance().queryDeviceCache(StringCache.getInstance().queryCache("user_name", ""));

					post(new Runnable() {
						@Override
						public void run() {
							if (tmp != null) {
								resourceAll.clear();
								resourceAll.putAll(tmp);
							}
							if (listener != null) {
								listener.page(page(), maxPage());
							}
						}
					});
				}
			}).start();
		}

		String content = readPlayerListString();
		if (!TextUtils.isEmpty(content)) {
			Map<Integer, PlayerConfig> content2map = new HashMap<Integer, PlayerConfig>();
			// 解析本地数据 初始化config
			content2map.putAll(PlayerConfig.parase(content));
			// 赋值到容器中
			LogUtil.debugLog(TAG + "##readLocalContentData local data = "
					+ content2map.toString());
			if (content2map.size() > 0) {
				mPlayerConfigs.putAll(content2map);
			}
		}

		for (Map.Entry<Integer, PlayerConfig> item : mPlayerConfigs.entrySet()) {

			// tMode -1 (ONVIF) becomes channel 0. Other channels equal their tMode.
			if (item.getValue().gettMode() == -1) {
				item.getValue().setChannel((item.getValue().gettMode()+1));
			} else {
				item.getValue().setChannel(item.getValue().gettMode());
			}
			ChooseItem cTmp = new ChooseItem();
			EqupInfo infoTmp = new EqupInfo();
			infoTmp.setEqupId(item.getValue().getDeviceId());
			cTmp.setInfo(infoTmp);
			cTmp.setMode(item.getValue().gettMode());
			// Added without the duplicate check that new content gets.
			playerContentBackup.add(cTmp);
		}

		devicePlayer.setConfigs(mPlayerConfigs);
		if (listener != null) {

			listener.reConnectStatus(mPlayerConfigs.size() > 0 ? true : false);
			listener.page(page(), maxPage());
		}
	}

	/**
	 * Wraps each config's JSON, keyed by its bit ID, in {"playerlist": [ ... ]} with commas
	 * between entries. An empty map gives {"playerlist": []}, which is not empty text, so it is
	 * still saved.
	 */
	private String playerList2String(Map<Integer, PlayerConfig> configs) {
		if (configs == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append("{\"playerlist\": [");

		int index = 0;
		for (Map.Entry<Integer, PlayerConfig> item : configs.entrySet()) {

			index++;

			sb.append(item.getValue().createJSONStr(item.getKey()));

			if (index < configs.size()) {
				sb.append(",");
			}
		}
		sb.append("]}");

		LogUtil.debugLog(TAG + "##playerList2String result = " + sb.toString());
		return sb.toString();
	}

	/**
	 * 是否启动能连接
	 * 
	 * @return
	 */
	public boolean isCanconn() {
		if (mPlayerConfigs.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The file name combines the key, resourceType and user name, so each type and user has its
	 * own list. apply() writes it asynchronously.
	 */
	private void savePlayerListString(String lc) {
		if (TextUtils.isEmpty(lc)) {
			return;
		}

		LogUtil.debugLog(TAG + "##savePlayerListString value = " + lc);
		SharedPreferences sp = ctx.getSharedPreferences(PLAYER_LIST_KEY + resourceType + StringCache.getInstance().queryCache("user_name", ""), 0);
		SharedPreferences.Editor e = sp.edit();
		e.putString(PLAYER_LIST_KEY, lc);
		// 异步提交
		e.apply();
	}

	private static final String PLAYER_LIST_KEY = "playerlistsavekey";

	/**
	 * Reads the same per-type, per-user file. It returns "" when nothing is saved.
	 */
	public String readPlayerListString() {
		SharedPreferences sp = ctx.getSharedPreferences(PLAYER_LIST_KEY + resourceType + StringCache.getInstance().queryCache("user_name", ""), 0);
		return sp.getString(PLAYER_LIST_KEY, "");
	}

	/**
	 * Changes a channel's stream only when it differs from DevicePlayer's current one. The player
	 * is closed, both configs are updated, the selected window is reset and the channel
	 * reconnects.
	 */
	private void directChangeStream(int ID, int currentStream) {
		PlayerConfig pOld = mPlayerConfigs.get(ID);
		PlayerConfig playerConfig = devicePlayer.getConfig(ID);
		if (pOld != null && playerConfig.getStream() != currentStream) {
			// 保存退出
			devicePlayer.closePlayer(ID);
			// 修改分辨率，重新播放
			pOld.setStream(currentStream);
			playerConfig.setStream(currentStream);
			mChooseScreen.reset();
			reConnect(ID);
		}

	}

	@Override
	public void directChangeStream(int currentStream) {
		if (!isChoosePlaying()) {
			return;
		}
		int correctID = mScreenList[computeSixteenPosition(mChooseScreen.getId())];
		PlayerConfig pOld = mPlayerConfigs.get(correctID);
		PlayerConfig playerConfig = devicePlayer.getConfig(correctID);
		if (pOld != null && playerConfig.getStream() != currentStream) {
			devicePlayer.closePlayer(correctID);
			// 修改分辨率，重新播放
			pOld.setStream(currentStream);
			playerConfig.setStream(currentStream);
			mChooseScreen.reset();
			LogUtil.debugLog(TAG + "##closeChooseScreen chooseID = "
					+ mScreenList[computeSixteenPosition(mChooseScreen.getId())]
					+ ",computeID = "
					+ mScreenList[computeSixteenPosition(mScreenPosition)]);
			LogUtil.debugLog("DevicePlayer##createPlayer create player config  localconfig = "
					+ currentStream + " , ID = " + correctID);

			reConnect(correctID);
		}
	}

	/**
	 * Updates the badge of the window showing bit ID id. Hidden IDs with no window are ignored.
	 */
	public void setScreenStream(int id, int change_str) {
		int tpos = computeScreenPosition(id);

		PlayerScreen ps = mScreenCache.get(tpos);
		if (ps == null) {
			return;
		}
		ps.setStreamText(change_str);
	}

	public void changedStream(int stream) {
		devicePlayer.changedStream(mScreenList[computeSixteenPosition(mScreenPosition)], stream);
	}

	public boolean takePhoto() {
		return devicePlayer.takePhoto(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	public boolean isRecording() {
		return devicePlayer.isRecording(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	/**
	 * 0 means recording started: the icon is shown and a toast appears. Any other result hides the
	 * icon.
	 */
	public int recordAction() {
		int result = devicePlayer.actionRecord(mScreenList[computeSixteenPosition(mScreenPosition)]);
		LogUtil.debugLog(TAG + "##recordAction result = " + result);
		if (result == 0) {// success
			mChooseScreen.showRecordingImg(true);
			Toast.makeText(ctx,
					getResources().getString(R.string.beginRecord),
					Toast.LENGTH_SHORT).show();
		} else {
			mChooseScreen.showRecordingImg(false);
		}
		return result;
	}

	public void closeAll() {
		// Passes 1 through 16 to the native close, since i is incremented before the call.
		int i = 0;
		while (i < 16) {
			i++;
			NativeMediaPlayer.JniCloseVideoPlay(i, "");
		}
	}

	public int voiceAction() {
		return devicePlayer.voiceAction(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	public int talkClick() {
		return devicePlayer.voiceTalkAction(mScreenList[computeSixteenPosition(mScreenPosition)]);
	}

	public void closeTalk() {
		devicePlayer.closeTalk();
	}

	/**
	 * Closes every window and player, clears DevicePlayer, and empties both config maps.
	 */
	public void clearResource() {
		closeAllScreen();
		if (devicePlayer != null) {
			devicePlayer.clear();
		}
		if (mPlayerConfigs != null) {
			mPlayerConfigs.clear();
		}

		if (resourceAll != null) {
			resourceAll.clear();
		}

	}
}
