/*
 * Hosts a grid of video tiles (FrameLayoutScreenView) with a bottom bar for the tile count (1, 4,
 * 9 or 16), stream quality, recording, snapshots, closing and a pause toggle. When created with an
 * EqupInfo argument, it titles the screen with that device and plays it again on every resume.
 * Without arguments, tiles are filled from results returned by activities that the screen view
 * starts through clickAddView. The screen view reports tile selection, tile-count changes and play
 * failures back through ChooseScreenChangedListener, and those calls keep the bar's highlight,
 * record icon and quality label in step. Broadcasts handled by the two action methods update the
 * label, show an account-changed dialog, or close playback and the host activity.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.ConnctInfo;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.player.DevicePlayer;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DensityUtils;
import com.xc.hdscreen.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the single click listener for all nine bottom-bar buttons and as the screen view's
 * event listener.
 */
public class DirectFragment extends BaseFragment implements
		View.OnClickListener, FrameLayoutScreenView.ChooseScreenChangedListener {

	private FrameLayoutScreenView screenFrame;

	/**
	 * Device passed under "cloudvideoplay"; when it is null (menu mode), play does nothing and
	 * playFaild leaves the activity open.
	 */
	private EqupInfo info;

	private TextView oneScreen;

	private TextView fourScreen;

	private TextView nineScreen;

	private TextView sixteenScreen;

	/**
	 * Quality button: its text follows the current stream id (0 HD, 1 BD, 2 fluency) and it
	 * anchors the quality popup.
	 */
	private TextView flunt;

	private ImageView videoDirect;

	private ImageView screenDirect;

	private ImageView closeDirect;

	private ImageView closeAllDirect;

	private LinearLayout bottomView;

	/**
	 * Debounce timestamp shared by record and snapshot, so a tap on either within 1000 ms of the
	 * last accepted one is ignored; e.g. record accepted at 5000 ms, then snapshot at 5800 ms
	 * gives 800, which is not over 1000, so no photo.
	 */
	private long lastTime = 0;

	/**
	 * Display width in pixels at creation; text buttons get a fifth of it and icon buttons a
	 * quarter, e.g. 1080 gives 216 and 270.
	 */
	private int width;

	/**
	 * flunt's own layout params object, which after resizing is handed to the five text buttons
	 * and the popup's three entries alike.
	 */
	private ViewGroup.LayoutParams pop;

	private ViewGroup.LayoutParams lp;

	private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;

	/**
	 * Drives only the icon of the pause/close-all button; starting true means the first tap while
	 * playing shows play_img.
	 */
	private boolean isPause = true;

	private Activity ac;

	/**
	 * Appended to the device id to build the image resource key passed to the screen view.
	 */
	private String time;

	private int lwidth;

	private TitleView direvtTitle;

	/**
	 * Builds the view in one of three ways: menu mode with no arguments, device mode when an
	 * EqupInfo is present, or finishing the host when arguments exist but hold no device.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_direct_layout, null);
		WindowManager systemService = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// getWidth reports the width for the current orientation, so bar sizing depends on how the
		// device is held at creation.
		width = systemService.getDefaultDisplay().getWidth();
		lwidth = systemService.getDefaultDisplay().getWidth();
		Bundle arguments = getArguments();
		if (arguments == null) {
			// Opened from the menu: empty tiles that pick direct devices to play.
			initView(view);
			// Must follow initView, because it uses the text buttons that initView looks up.
			screenTextNum(1);
		} else {
			info = (EqupInfo) arguments.getSerializable("cloudvideoplay");
			time = arguments.getString("time");
			if (info != null) {
				initView(view);
				screenTextNum(1);
				// Replaces the menu title and menu button that initView set with the device id and
				// a back button that finishes the activity.
				direvtTitle.setTitle(info.getEqupId());
				direvtTitle.setTitleLeftDrawable(R.drawable.icon_back_3x);
				direvtTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ac = getActivity();
						if (ac!=null) {
							ac.finish();
						}
					}
				});


				// Only prepares the view here; the device's stream is handed over in onResume
				// through play.
				screenFrame.reConnect();
			}else {
				// Arguments exist but carry no device, so there is nothing to show and the host
				// activity is closed.
				ac = getActivity();
				if (ac!=null) {
					ac.finish();
				}
			}
		}
		return view;
	}

	@Override
	public void onResume() {
        // Runs on every resume, so returning to the screen rebuilds the one-item list and starts
        // the device again.
        play();
		super.onResume();
	}

	/**
	 * Wraps the argument device in a single ChooseItem marked direct and hands that one-element
	 * list to the screen view.
	 */
	private void play() {
		if (info == null) {
			return;
		}
		ChooseItem item = new ChooseItem();
		item.setInfo(info);
		item.setDirect(true);
		List<ChooseItem> list = new ArrayList<ChooseItem>();
		LogUtil.e("DirectFragment==cc",item.toString());
		list.add(item);
		screenFrame.setContentDataAndPlay(list);
	}

	/**
	 * Looks up every view, resets and configures the screen view, sizes the bar buttons from width
	 * and registers the shared click listener.
	 */
	private void initView(View view) {
		direvtTitle = (TitleView) view
				.findViewById(R.id.direvt_title);
		direvtTitle.setTitle(R.string.direct);
		direvtTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
		// Opens the side menu only when the host is MainActivity; device mode overwrites this
		// listener afterwards.
		direvtTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity!=null) {
					if (activity instanceof MainActivity) {
						((MainActivity) activity).openMenu();
					}
				}
			}
		});
		screenFrame = (FrameLayoutScreenView) view
				.findViewById(R.id.screen_frame);
		oneScreen = (TextView) view.findViewById(R.id.one_screen);
		fourScreen = (TextView) view.findViewById(R.id.four_screen);
		nineScreen = (TextView) view.findViewById(R.id.nine_screen);
		sixteenScreen = (TextView) view.findViewById(R.id.sixteen_screen);
		flunt = (TextView) view.findViewById(R.id.flunt);
		videoDirect = (ImageView) view.findViewById(R.id.video_direct);
		screenDirect = (ImageView) view.findViewById(R.id.screen_direct);
		closeDirect = (ImageView) view.findViewById(R.id.close_direct);
		closeAllDirect = (ImageView) view.findViewById(R.id.close_all_direct);
		bottomView = (LinearLayout) view.findViewById(R.id.bottom_view);
		screenFrame.closeAll();
		screenFrame.setChooseScreenChangedListener(this);
		LogUtil.e("DirectFragment==timetime", (info == null ? null : info.getEqupId())+"=="+ time);
		// The image resource key is the device id joined to the time argument; without a device
		// there is none, which lets the view switch between several screens.
		screenFrame.setAddImgResourceType(3, info == null ? null : new Object[] {info.getEqupId() + time});
		// The screen view is reset to an empty state, with no-support toasts off and preview on,
		// before any content is set.
		screenFrame.setNativeHandler();
		screenFrame.setShowNoSupportToast(false);
		screenFrame.setPreView(true);
		// Each text button gets a width of one fifth of the display; the height is whatever
		// flunt's params already hold.
		pop = flunt.getLayoutParams();
		pop.width = width / 5;
		oneScreen.setLayoutParams(pop);
		fourScreen.setLayoutParams(pop);
		nineScreen.setLayoutParams(pop);
		sixteenScreen.setLayoutParams(pop);
		flunt.setLayoutParams(pop);
		lp = videoDirect.getLayoutParams();
		LogUtil.e("screen=====width",String.valueOf(width));
		lp.width = width / 4;
		videoDirect.setLayoutParams(lp);
		screenDirect.setLayoutParams(lp);
		closeDirect.setLayoutParams(lp);
		closeAllDirect.setLayoutParams(lp);
		oneScreen.setOnClickListener(this);
		fourScreen.setOnClickListener(this);
		nineScreen.setOnClickListener(this);
		sixteenScreen.setOnClickListener(this);
		flunt.setOnClickListener(this);
		videoDirect.setOnClickListener(this);
		screenDirect.setOnClickListener(this);
		closeDirect.setOnClickListener(this);
		closeAllDirect.setOnClickListener(this);
	}

	/**
	 * Record and snapshot both require a playing selected tile and pass through the shared 1000 ms
	 * debounce.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one_screen:
			screenTextNum(1);
			break;
		case R.id.four_screen:
			screenTextNum(4);
			break;
		case R.id.nine_screen:
			screenTextNum(9);
			break;
		case R.id.sixteen_screen:
			screenTextNum(16);
			break;
		// The popup only opens while something plays; the button stays highlighted until an entry
		// is chosen or the popup is dismissed.
		case R.id.flunt:
			if (screenFrame != null && screenFrame.isPlaying()) {
				flunt.setBackgroundResource(R.drawable.bg_shap);
				showResolution();
			}
			break;
		case R.id.video_direct:
			if (screenFrame != null && screenFrame.isChoosePlaying()) {
				long cur = Calendar.getInstance().getTimeInMillis();
				if (cur - lastTime > 1000) {
					lastTime = cur;
					// recordAction returning 0 shows the recording icon; any other value shows the
					// idle icon.
					if (screenFrame.recordAction() == 0) {
						videoDirect.setImageResource(R.drawable.btn_video_hov3x);
					} else {
						videoDirect.setImageResource(R.drawable.icon_index_video3x);
					}
				}
			}
			break;
		case R.id.screen_direct:
			if (screenFrame != null && screenFrame.isChoosePlaying()) {
				long cur = Calendar.getInstance().getTimeInMillis();
				if (cur - lastTime > 1000) {
					lastTime = cur;
					screenFrame.takePhoto();
				}
			}
			break;
		case R.id.close_direct:
			ac = getActivity();
			if (ac!=null) {
				ac.finish();
			}
			break;
		// Only flips the icon and isPause; when nothing plays, the icon resets to no_play_img but
		// isPause keeps its value.
		case R.id.close_all_direct:
			if (screenFrame != null && screenFrame.isPlaying()) {
				if (isPause) {
					closeAllDirect.setImageResource(R.drawable.play_img);
					isPause = false;
				} else {
					closeAllDirect.setImageResource(R.drawable.no_play_img);
					isPause = true;
				}
			} else {
				closeAllDirect.setImageResource(R.drawable.no_play_img);
			}
			break;
		}
	}

	/**
	 * Highlights the matching tile-count button, clears the other three and switches the grid;
	 * values other than 1, 4, 9 and 16 change nothing.
	 */
	private void screenTextNum(int num) {
		switch (num) {
		case 1:
			oneScreen.setBackgroundResource(R.drawable.bg_shap);
			fourScreen.setBackgroundResource(R.color.transparent);
			nineScreen.setBackgroundResource(R.color.transparent);
			sixteenScreen.setBackgroundResource(R.color.transparent);
			if (screenFrame != null) {
				screenFrame.switchScreen(1);
			}
			break;
		case 4:
			oneScreen.setBackgroundResource(R.color.transparent);
			fourScreen.setBackgroundResource(R.drawable.bg_shap);
			nineScreen.setBackgroundResource(R.color.transparent);
			sixteenScreen.setBackgroundResource(R.color.transparent);
			if (screenFrame != null) {
				screenFrame.switchScreen(4);
			}
			break;
		case 9:
			oneScreen.setBackgroundResource(R.color.transparent);
			fourScreen.setBackgroundResource(R.color.transparent);
			nineScreen.setBackgroundResource(R.drawable.bg_shap);
			sixteenScreen.setBackgroundResource(R.color.transparent);
			if (screenFrame != null) {
				screenFrame.switchScreen(9);
			}
			break;
		case 16:
			oneScreen.setBackgroundResource(R.color.transparent);
			fourScreen.setBackgroundResource(R.color.transparent);
			nineScreen.setBackgroundResource(R.color.transparent);
			sixteenScreen.setBackgroundResource(R.drawable.bg_shap);
			if (screenFrame != null) {
				screenFrame.switchScreen(16);
			}
			break;
		}
	}

	/**
	 * The screen view calls this to open a device picker; the result comes back in
	 * onActivityResult under the same request code, and a null intent is ignored.
	 */
	@Override
	public void clickAddView(Intent intent, int requestCode) {
		if (intent == null) {
			return;
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void page(int page, int count) {

	}

	/**
	 * When another tile becomes selected, the record icon and quality label are refreshed to that
	 * tile's state.
	 */
	@Override
	public void chooseScreenChanged(int streamID) {
		if (screenFrame != null) {
			if (screenFrame.isRecording()) {
				videoDirect.setImageResource(R.drawable.btn_video_hov3x);
			} else {
				videoDirect.setImageResource(R.drawable.icon_index_video3x);
			}
			stream2SetText(streamID);
		}
	}

	@Override
	public void reConnectStatus(boolean isFaild) {

	}

	/**
	 * Keeps the bar's highlight in step when the screen view changes its own tile count.
	 */
	@Override
	public void screenNumberChanged(int screenNumber) {
		screenTextNum(screenNumber);
	}

	/**
	 * Closes the screen only in device mode; in menu mode a failed tile leaves the screen open.
	 */
	@Override
	public void playFaild() {
		ac = getActivity();
		if (ac!=null && info != null) {
			ac.finish();
		}
	}

	/**
	 * Shows a three-entry quality popup above flunt; each entry sets the label, clears the
	 * highlight, dismisses the popup and requests stream 0 (HD), 1 (BD) or 2 (fluency).
	 */
	private void showResolution() {
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(getActivity());
		View resolutionView = mLayoutInflater.inflate(R.layout.pop_resolution,
				null);
		resolutionView.findViewById(R.id.bd_resolution).setLayoutParams(pop);
		resolutionView.findViewById(R.id.hd_resolution).setLayoutParams(pop);
		resolutionView.findViewById(R.id.flu_resolution).setLayoutParams(pop);
		final PopupWindow popupWindow = new PopupWindow(resolutionView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// A background drawable lets the focusable popup close on outside touches on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		int xOffest = 0;
		int yOffest = 0;
		int[] location = new int[2] ;
		int measuredWidth = flunt.getMeasuredWidth();
		int measuredHeight = flunt.getMeasuredHeight();
		flunt.getLocationOnScreen(location); //获得控件在屏幕中的绝对位置，与下面的区别在于，这个方法是控件在手机屏幕上的绝对位置，而view.getLocationInWindow(int[] location)包括了状态栏高度
		// The popup's left edge is set to the button's centre minus half its measured width; e.g.
		// a button at x 432 and 216 wide gives 432 + 108 - 108 = 432.
		xOffest = location[0] + flunt.getWidth()/2 - measuredWidth / 2 ;
		// Raises the popup three button heights plus 4 px above the button's top, since its three
		// entries share flunt's layout params.
		yOffest = location[1] - measuredHeight*3 - 4; //-4是为了增加一定的间隔

		popupWindow.showAtLocation(flunt, Gravity.NO_GRAVITY, xOffest, yOffest);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				flunt.setBackgroundResource(R.color.transparent);
			}
		});
		resolutionView.findViewById(R.id.hd_resolution).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						flunt.setText(R.string.hd_text);
						flunt.setBackgroundResource(R.color.transparent);
						popupWindow.dismiss();
						switchStream(0);
					}
				});
		resolutionView.findViewById(R.id.bd_resolution).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						flunt.setText(R.string.bd_text);
						flunt.setBackgroundResource(R.color.transparent);
						popupWindow.dismiss();
						switchStream(1);
					}
				});
		resolutionView.findViewById(R.id.flu_resolution).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						flunt.setText(R.string.fluency_tv);
						flunt.setBackgroundResource(R.color.transparent);
						popupWindow.dismiss();
						switchStream(2);
					}
				});
	}

	/**
	 * Acts only while the selected tile plays; if it is recording, recordAction is called first
	 * and the icon is set from its result before the stream change is requested.
	 */
	private void switchStream(int streamID) {
		if (screenFrame != null && screenFrame.isChoosePlaying()) {
			if (screenFrame.isRecording()) {
				if (screenFrame.recordAction() == 0) {
					videoDirect.setImageResource(R.drawable.btn_video_hov3x);
				} else {
					videoDirect.setImageResource(R.drawable.icon_index_video3x);
				}
			}
			screenFrame.directChangeStream(streamID);
		}
	}

	/**
	 * Ids outside 0 to 2, such as the -1 default from a broadcast, leave the label unchanged.
	 */
	private void stream2SetText(int streamID) {
		if (flunt == null) {
			return;
		}
		switch (streamID) {
		case 2:
			flunt.setText(R.string.fluency_tv);
			break;
		case 0:
			flunt.setText(R.string.hd_text);
			break;
		case 1:
			flunt.setText(R.string.bd_text);
			break;
		}
	}

	/**
	 * Request 1 converts a ConnctInfo list from "direct_data" into ChooseItems; request 2 passes
	 * the "choose_device" list on as is; -1 is Activity.RESULT_OK.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("cap onActivityResult 111111..............requestCode is ::::"+requestCode);
		switch (requestCode) {
		case 1:
			if (resultCode == -1) {
				System.out.println("RESULT_OK............");
				List<ChooseItem> chooseItems = new ArrayList<ChooseItem>();
				List<ConnctInfo> direct_data = (List<ConnctInfo>) data.getSerializableExtra("direct_data");
				if(direct_data != null){

					for (ConnctInfo connctInfo : direct_data) {
						chooseItems.add(connctInfo.toChooseItem());

						System.out.println("direct 222 playchannel is "+connctInfo.getPlayChann());
					}
					screenFrame.setContentDataAndPlay(chooseItems);
				}

			}
			break;
			case 2:
				if (resultCode == -1 && data != null) {
					// Raw list, so the screen view receives whatever element type the picker
					// serialised.
					List chooseDevices = (List) data.getSerializableExtra("choose_device");
					if(chooseDevices != null && chooseDevices.size() > 0){
						screenFrame.setContentDataAndPlay(chooseDevices);
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles player status and account-change broadcasts; extras that are read but marked unused
	 * have no effect here.
	 */
	@Override
	public void action(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("longse.action.PreviewActivity".equals(action)) {
				@SuppressWarnings("unused")
				int viewStatusAchieve = intent
						.getIntExtra(
								"longse.screenview.playerStatusBroadcastReceiverIntentAction",
								-1);
				@SuppressWarnings("unused")
				int screenPosition = intent
						.getIntExtra(
								"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
								-1);
				int viewStatusResult = intent
						.getIntExtra(
								"longse.screenview.playerStatusBroadcastReceiverIntentResult",
								-1);
				int deviceplayeraction = intent.getIntExtra(
						"deviceplayeraction", -1);
				// 4: stream switched, 0: succeeded
				if (deviceplayeraction == 4
						&& viewStatusResult == 0) {
					int streamID = intent.getIntExtra(
							"longse.frame.screenview.streamidkey", -1);
					stream2SetText(streamID);
				}
			} else if ("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG".equals(action)) {
				if (screenFrame != null) {
					screenFrame.closeAllScreen();
				}
				int id = intent.getIntExtra("player_id", -1);
				String deviceid = intent.getStringExtra("player_deviceid");
				String devicename = intent.getStringExtra("player_devicename");
				int plauerAction = intent.getIntExtra("player_action", -1);
				if (plauerAction == DevicePlayer.SHOW_CHANGED_ACCOUNT_DIALOG) {
					if (changedDeviceAccountDialog == null) {
						changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(
								getActivity());
					}
					if (!changedDeviceAccountDialog.isShowing()) {
						String format = getString(R.string.changed_account_dialog,
								devicename, deviceid);
						changedDeviceAccountDialog.setTitle(format);
						changedDeviceAccountDialog.setID(id);
						changedDeviceAccountDialog.setDeviceId(deviceid);
						changedDeviceAccountDialog.show();
					}
				}
			}
		}
	}

	// 屏幕方向旋转
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Stays 0 when the auto-rotate setting is missing; the exception is caught and the layout
		// is left untouched.
		int result = 0;
		try {
			result = Settings.System.getInt(getContext().getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
			LogUtil.e("screenchangescreenchange==", String.valueOf(result));
			// 0 未开启自动旋转  1 开启自动旋转
			if (result == 1) {
				// 竖屏
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					direvtTitle.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
					if (screenFrame != null) {
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) screenFrame
								.getLayoutParams();
						layoutParams.height = 0;
						layoutParams.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
						screenFrame.setLayoutParams(layoutParams);
					}
				}
				// 横屏
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					direvtTitle.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
					if (screenFrame != null) {
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) screenFrame
								.getLayoutParams();
						// -1 is MATCH_PARENT, so in landscape the grid fills the screen with the
						// title and bar hidden.
						layoutParams.height = -1;
						layoutParams.setMargins(0, 0, 0, 0);
						screenFrame.setLayoutParams(layoutParams);
					}
				}
				if (screenFrame != null) {
					// Only the auto-rotate branch tells the screen view that the orientation
					// changed.
					screenFrame.hvChanged();
				}
			} else {
				// With auto-rotate off, the portrait layout (48 dp top margin, bars visible) is
				// applied whatever the new orientation.
				direvtTitle.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				if (screenFrame != null) {
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) screenFrame
							.getLayoutParams();
					layoutParams.height = 0;
					layoutParams.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
					screenFrame.setLayoutParams(layoutParams);
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entering view closes all tiles and turns preview on, while onHide closes them and turns
	 * preview off.
	 */
	@Override
	public void onShow() {
		super.onShow();
		screenFrame.closeAllScreen();
		screenFrame.setShowNoSupportToast(false);
		screenFrame.setPreView(true);
	}

	@Override
	public void onHide() {
		super.onHide();
		screenFrame.closeAllScreen();
		screenFrame.setShowNoSupportToast(false);
		screenFrame.setPreView(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (screenFrame == null) {
			return;
		}
		screenFrame.closeAllScreen();
		screenFrame.setShowNoSupportToast(false);
		screenFrame.setPreView(false);
	}

	/**
	 * Names the two actions that action(String, Intent, BroadcastReceiver) tests for.
	 */
	@Override
	public List<String> getActions() {
		List<String> list = new ArrayList<String>();
		list.add("com.longse.freeip.action.quitapp");
		list.add("com.longse.freeip.actionCloudVideoPlayFinish");
		return list;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver receiver) {
		super.action(action, intent, receiver);
		// Quitting the app closes every tile and releases the screen view's resources, while the
		// play-finish action closes the host activity.
		if ("com.longse.freeip.action.quitapp".equals(action)) {
			screenFrame.closeAllScreen();
			screenFrame.clearResource();
		} else if ("com.longse.freeip.actionCloudVideoPlayFinish".equals(action)) {
			ac = getActivity();
			if (ac!=null) {
				ac.finish();
			}
		}
	}

}
