/*
 * Main screen of the app: it hosts a slide-in menu drawer over a container whose content fragment
 * is switched by tag. At most once per day it asks the controller manager for a version check, and
 * it handles the broadcast results for the version check and for login. When a newer version
 * exists it shows an update dialog. MyHandler drives a download progress dialog and then launches
 * the package installer. A platform login starts at creation and sets isRegister; two back presses
 * within two seconds exit the app.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.VersionBean;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.manage.TestDeviceControllerManager;
import com.xc.hdscreen.ui.fragment.DemoFragment;
import com.xc.hdscreen.ui.fragment.DeviceManagerFragment;
import com.xc.hdscreen.ui.fragment.DirectFragment;
import com.xc.hdscreen.ui.fragment.ImageFragment;
import com.xc.hdscreen.ui.fragment.MainMenuFragment;
import com.xc.hdscreen.ui.fragment.PanoramicVRFragment;
import com.xc.hdscreen.ui.fragment.PlaybackFragment;
import com.xc.hdscreen.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.ui.fragment.SnLoginFragment;
import com.xc.hdscreen.ui.fragment.StatisticsFragment;
import com.xc.hdscreen.utils.DialogUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity {

	private DrawerLayout drawerLayout;

	/**
	 *  动态fragment tag值定义
	 */
	private static final String MAIN_MENU_FRAGMENT_TAG = "fragment_mainmenufg";
	/**
	 * Public tags that showFragment takes; addFragment binds each tag to the fragment class it
	 * creates.
	 */
	public static final String PLAYBACK_FRAGMENT_TAG = "mainac_playback_manager_fg";
	public static final String IMAGE_FRAGMENT_TAG = "mainac_image_manager_fg";
	public static final String DATA_FRAGMENT_TAG = "mainac_data_manager_fg";
	public static final String SNLOGIN_FRAGMENT_TAG = "mainac_snlofin_manager_fg";
	public static final String DEVICE_MANAGER_FRAGMENT_TAG = "mainac_device_manager_fg";
	public static final String PREW_VIDEO_FRAGMENT_TAG = "mainac_prewvideo_fg";
	public static final String VR_FRAGMENT_TAG = "mainac_vr_manager_fg";
	public static final String DEMO_FRAGMENT_TAG = "mainac_demo_manager_fg";
	public static final String DIRECT_FRAGMENT_TAG = "mainac_direct_manager_fg";
	
	private BaseFragment mContent;
	/**
	 * Becomes true only through the loginSuccess callback registered in RegisterToJni; nothing
	 * here sets it back to false.
	 */
	public boolean isRegister = false;
	public boolean isTempRegister = false;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
	 * the first press always fall into the toast branch.
	 */
	private long exist = 0;

	/**
	 *  通信BroadCaset中action标识
	 */
	public static final String ACTION = "com.longse.brodcast";
	public static final String OrginAction = "com.longse.orign";
	private Context context;

	/**
	 * The dialog and the two length fields are read by MyHandler when it receives messages 0 and
	 * 1.
	 */
	private ProgressDialog downLoadDialog;
	private int dowmloadFileLength = 0;
	private int fileLength;
	private MyHandler handler;
	private static final int UPFAILED = 731;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusColor(0);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		context = this;
		// Must be assigned before the version check just below, because the field is declared
		// further down the class.
		controllerManager = TestDeviceControllerManager.getInstance();
		mContent = new MainMenuFragment();
		// The handler runs messages on the looper of the thread calling onCreate, so MyHandler
		// touches the dialog on that thread.
		handler = new MyHandler(Looper.myLooper());
		// "checkVersion" holds the yyyy-MM-dd date of the last check that found no newer version.
		// If it is not today's date, a new check is broadcast. Example: cache "2000-01-01" on a
		// later day triggers the request. While an update stays pending, the date is never saved,
		// so every launch checks again.
		String str = StringCache.getInstance().queryCache(
				"checkVersion", "");
		LogUtil.e("mian==saveData.equals(getCurrData()",
				String.valueOf(!str.equals(getCurrData())));
		if (!str.equals(getCurrData())) {
			controllerManager.actionUpdateVersion("com.longse.freeip.checkversionaction");
		}
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			// Moves the first child, the content, sideways by drawer width times offset. A 300px
			// drawer at offset 0.5 shifts the content by 150px.
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// content follows the drawer as it slides in
				drawerLayout.getChildAt(0).setTranslationX((int) (drawerView.getWidth()*slideOffset));
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// While the drawer is open, the current content fragment stops its screen-change
				// listener; onDrawerClosed turns it back on. Both calls happen only when the
				// fragment is a BaseFragment.
				Fragment fragment = getContentFragment();
				if (fragment != null && fragment instanceof BaseFragment) {
					BaseFragment baseFragment = (BaseFragment) fragment;
					baseFragment.disableScreenChangListener();
					baseFragment.onDrawerOpened();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {

				Fragment fragment = getContentFragment();
				if (fragment != null && fragment instanceof BaseFragment) {
					BaseFragment baseFragment = (BaseFragment) fragment;
					baseFragment.enableScreenChangListener();
					baseFragment.onDrawerClosed();
				}
			}
		});
		RegisterToJni();
	}

	@Override
	public void showFragment(String fragmentTag) {
		// After the base class switches fragments, the drawer is closed with animation so the new
		// content is visible.
		super.showFragment(fragmentTag);
		if(drawerLayout!=null){
			LogUtil.debugLog("mainactivity showfrg close ##onConfigurationChanged running");
			drawerLayout.closeDrawer(Gravity.START, true);
		}
	}
	
	public void openMenu(){
		if(drawerLayout!=null){
			LogUtil.debugLog("mainactivity showfrg open ##onConfigurationChanged running");
			drawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * @return   fragment框架父布局LayoutID
	 */
	@Override
	public int getFramentLayoutID(String fragmentTag) {

		// The main-menu fragment gets container id 0, unlike every other tag, which is placed in
		// R.id.fg_content.
		if(MAIN_MENU_FRAGMENT_TAG.equals(fragmentTag)){
			return 0;
		}

		return R.id.fg_content;
	}
	
	@Override
	public boolean hasFragment() {
		return true;
	}

	@Override
	public void addFragment() {
		super.addFragment();

		// Registers each tag with its fragment class so that showFragment can later create or show
		// the fragment by tag.
		addFragment(MAIN_MENU_FRAGMENT_TAG, MainMenuFragment.class);
		addFragment(PREW_VIDEO_FRAGMENT_TAG, PrewVideoFragment.class);
		addFragment(DEVICE_MANAGER_FRAGMENT_TAG, DeviceManagerFragment.class);
		addFragment(DEMO_FRAGMENT_TAG, DemoFragment.class);
		addFragment(PLAYBACK_FRAGMENT_TAG, PlaybackFragment.class);
		addFragment(IMAGE_FRAGMENT_TAG, ImageFragment.class);
		addFragment(VR_FRAGMENT_TAG, PanoramicVRFragment.class);
		addFragment(SNLOGIN_FRAGMENT_TAG, SnLoginFragment.class);
		addFragment(DIRECT_FRAGMENT_TAG, DirectFragment.class);
		addFragment(DATA_FRAGMENT_TAG, StatisticsFragment.class);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The drawer closes 500 ms after any configuration change. After that, portrait unlocks
		// the drawer and landscape locks it closed, so it cannot be opened by swiping in
		// landscape.
		drawerLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				drawerLayout.closeDrawer(Gravity.START, true);
			}
		}, 500);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	private String getCurrData() {
		// Day-precision date string in the default locale and time zone. It is compared against
		// the "checkVersion" cache entry.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String curr = dateFormat.format(new Date(System.currentTimeMillis()));
		System.out.println("current data is " + curr);
		return curr;
	}

	/**
	 * Removes the dots and compares the versions as integers. Example: local "1.2.3" gives 123 and
	 * server "1.3.0" gives 130, so 130 > 123 returns true. If either parse throws, serverint
	 * becomes 0 and the result is false.
	 */
	private boolean isneedUpdata(String local, String server) { // 判断是否需要更新版本

		boolean isup = false;
		System.out.println("local::" + local);
		System.out.println("server:::" + server);
		int serverint = 0;
		int localint = 0;
		try {
			serverint = Integer.parseInt(server.replace(".", ""));
			localint = Integer.parseInt(local.replace(".", ""));
		} catch (Exception e) {
			serverint = 0;
		}
		LogUtil.e("server > local", String.valueOf(serverint > localint));
		LogUtil.e("local", String.valueOf(localint));
		LogUtil.e("server", String.valueOf(serverint));
		if (serverint > localint) {
			isup = true;
		}
		return isup;
	}

	/**
	 * 获取本地软件版本号
	 */
	public String getversion() {
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		// Returned unchanged when the package lookup throws NameNotFoundException.
		String version = "  ";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

	private TestDeviceControllerManager controllerManager;
	
	@Override
	public List<String> getActions() {
		List<String> list = new ArrayList<>();
		// Broadcast actions this activity receives; each one is handled in action().
		list.add("com.longse.freeip.checkversionaction");
		list.add("com.longse.freeip.loginaction");
		return list;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastreceiver) {
		super.action(action, intent, broadcastreceiver);
		LogUtil.e("main   action",action);
		LogUtil.e("main",String.valueOf(intent.getIntExtra("com.longse.freeipresultKey", -1)));
		// A missing result extra defaults to -1 and reaches the default branch, which does
		// nothing.
		int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
		switch (result) {
		case 200:
			if (action.equals("com.longse.freeip.checkversionaction")) {
				Bundle bundle = intent.getBundleExtra("responseDatakey");
				if (bundle != null) {
					VersionBean bean = (VersionBean) bundle.getSerializable("responseDatakey");
					LogUtil.e("VersionBean.String==", bean.toString());
					LogUtil.e("VersionBean.bean.getVersionName()==", bean.getVersionName());
					// When no newer version exists, today's date is cached so the check is skipped
					// until tomorrow. Otherwise the update dialog is shown and nothing is cached.
					if (!isneedUpdata(getversion(), bean.getVersionName())) {
						StringCache.getInstance().addCache("checkVersion",
								getCurrData());
					} else {
						showUpdateDialog(bean);
					}
				}
				// The progress dialog is dismissed for the version action even when the bundle is
				// null.
				dismissProgressDialog();
			}else if("com.longse.freeip.loginaction".equals(action)){
				// When the login action returns 200, the current content fragment's onShow runs so
				// it can refresh itself.
				Fragment fragment = getContentFragment();
				if(fragment!=null&&fragment instanceof BaseFragment){
					BaseFragment baseFragment = (BaseFragment) fragment;
					baseFragment.onShow();
				}

			}
			break;
		// For result 401 only the version action dismisses the dialog; the login action does
		// nothing here.
		case 401:
			if (action.equals("com.longse.freeip.checkversionaction")) {
				dismissProgressDialog();
			}
			break;
		// Result 601 dismisses the dialog and shows the network error toast for either action.
		case 601:
			dismissProgressDialog();
			ToastUtils.ToastMessage(this,
					getString(R.string.intent_or_web));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a one-button dialog whose message includes the server's version name.
	 */
	public void showUpdateDialog(final VersionBean bean) {
		DialogUtil.showDialogWithPositivBnt(getString(R.string.examine_version),
				getString(R.string.new_version, bean.getVersionName()), getString(R.string.positive), this);
	}

	@Override
	public boolean requestAction2Fragment(String action) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// 判断时间间隔
		if ((System.currentTimeMillis() - exist) > 2000) {
			// First press, or a press more than 2000 ms after the last toast: show the hint and
			// restart the window. A second press within 2000 ms calls the native exit hook and
			// then exitApp.
			ToastUtils.ToastMessage(this,getString(R.string.twopress));
			exist = System.currentTimeMillis();
		} else {
			NativeMediaPlayer.JniAppClassExist();
			exitApp();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. If storage write permission is missing, it either shows the denied
		// toast, when a rationale is due, or requests the permission with request code 1.
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
		            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		        // 用户之前已经拒绝过授权
		    	ToastUtils.ToastMessage(this, getString(R.string.authorized_failed));

		    } else {
		        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
		    }
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 1:
	            // Request code 1 matches the request in onResume; both outcomes currently take no
	            // action.
	            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // 授权成功
	            } else {
	                // 权限被拒绝
	            }
	            return;
	    }
	}

	private void RegisterToJni() {
		// Starts the platform login as soon as the activity is created. Only success changes
		// state, by setting isRegister; loginError is ignored.
		PlatformManager.getInstance().checkLoginPlatform(new PlatformManager.LoginPlatformListener() {
			@Override
			public void loginSuccess() {
				isRegister = true;
			}

			@Override
			public void loginError() {
			}
		});
	}

	/**
	 * Message what codes: 0 sets the dialog maximum to fileLength; 1 sets progress to
	 * dowmloadFileLength; 2 finishes the download; UPFAILED reports a failure.
	 */
	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				downLoadDialog.setMax(fileLength);
				break;
			case 1:
				downLoadDialog.setProgress(dowmloadFileLength);
				break;
			case 2:
				// Resets the download counter before opening the finished APK at a fixed path
				// under external storage.
				dowmloadFileLength = 0;
				downLoadDialog.dismiss();
				String str = Environment.getExternalStorageDirectory()
						+ "/p2p/apk/iSentinel_Plus.apk";
				File file = new File(str);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case UPFAILED: {
				downLoadDialog.dismiss();
				ToastUtils.ToastMessage(context,
						getString(R.string.upfailed));
				// An obj of "1" makes the failure fatal: it calls the native exit hook, exitApp,
				// then System.exit(1). Any other obj only shows the toast.
				if (msg.obj.equals("1")) {
					NativeMediaPlayer.JniAppClassExist();
					exitApp();
					System.exit(1);
				}
			}
				break;
			}
		}
	}
}
