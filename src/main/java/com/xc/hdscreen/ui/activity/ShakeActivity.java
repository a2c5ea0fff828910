/*
 * Runs a shake-to-search for local devices. An accelerometer reading above a threshold starts an
 * animation and two short vibrations. A worker thread then asks the native player for a JSON
 * device list, parses it into LocalDevice objects and posts a message to a main-looper handler.
 * The handler stops the animation and either shows a toast when nothing was found or a bottom
 * popup with the count; tapping the popup opens SearchResultActivity with the list. The searchs
 * list, the isShake flag and the timeMills stamp are shared between the sensor callback, the
 * worker thread and the handler.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.dialog.BottomPopupWindow;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeActivity extends BaseActivity implements
		SensorEventListener {
	/**
	 * Message code the worker posts when a search ends; handleMessage switches on it.
	 */
	private static final int SEARCHOVER = 20170328;
	private ImageView shakeImg;
	private TitleView shakeTitle;
	private AnimationDrawable animationDrawable;
	private CardView shakeHasDevice;
	private EqupInfo info;
	private Context context;
	private BottomPopupWindow bottomPopupWindow;
	/**
	 * Devices from the latest search; the worker replaces the reference, while the handler and the
	 * popup click read it.
	 */
	private List<LocalDevice> searchs = new ArrayList<LocalDevice>();
	private RelativeLayout activityShake;
	/**
	 * Set when a shake is accepted and reset on the UI thread about 1.1 s later (600 ms plus 500
	 * ms of sleeps), so further readings during the vibration sequence start no second worker.
	 */
	private boolean isShake = false; // 是否已开始震动.
	/**
	 * Stamped by the worker after the vibrations; onSensorChanged drops every event within 2000 ms
	 * of it.
	 */
	private long timeMills = 0;
	private Vibrator vibrator = null;
	/**
	 * Bound to the main looper so handleMessage touches views on the UI thread even though the
	 * worker sends the message.
	 */
	private MyHandler handler = new MyHandler(Looper.getMainLooper());
	private SensorManager sensorManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		context = this;
		initView();
		initMenuDialog();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration depends on the same info check as the unregister in onPause, so the two
		// calls stay paired.
		if (info == null)
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (info == null)
			sensorManager.unregisterListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		shakeTitle = (TitleView) findViewById(R.id.shake_title);
		shakeTitle.setTitle(R.string.shake_add_device);
		shakeTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shakeImg = (ImageView) findViewById(R.id.shake_img);
		shakeHasDevice = (CardView) findViewById(R.id.shake_has_device);
		activityShake = (RelativeLayout) findViewById(R.id.activity_shake);

		// Clears the background so only the animation frames show; the cast needs the resource to
		// inflate to an AnimationDrawable, and stop() keeps it idle until a shake.
		shakeImg.setBackgroundDrawable(null);
		shakeImg.setImageResource(R.drawable.shake_animation);
		animationDrawable = (AnimationDrawable) shakeImg.getDrawable();
		animationDrawable.stop();
	}

	/**
	 * 初始化底部弹窗，点击后跳转到搜索结果
	 */
	private void initMenuDialog() {
		bottomPopupWindow = new BottomPopupWindow(this);
		bottomPopupWindow.setShakeHasDeviceClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				animationDrawable.stop();
				bottomPopupWindow.dismiss();
				// With no devices the click only closes the popup; otherwise the list goes to the
				// results screen and is then cleared for the next shake.
				if (searchs.size() < 1)
					return;
				searchStatus(false);
				Intent intent = new Intent(context, SearchResultActivity.class);
				Bundle bundle = new Bundle();
				// The cast holds because every list assigned to searchs in this class is an
				// ArrayList.
				bundle.putParcelableArrayList("searchs",
						(ArrayList<LocalDevice>) searchs);
				intent.putExtras(bundle);
				startActivity(intent);
				searchs.clear();
			}
		});
	}

	/**
	 * 是否搜索到设备.
	 * 
	 * @param isHave
	 */
	private void searchStatus(boolean isHave) {
		// True shows the popup at the bottom centre of the root layout with the device count as
		// text; false dismisses it.
		if (isHave) {
			if (bottomPopupWindow != null)
				bottomPopupWindow.showAtLocation((View) findViewById(R.id.activity_shake),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			bottomPopupWindow.setShakeDeviceText(String.valueOf(searchs.size()));
		} else
			bottomPopupWindow.dismiss();
	}

	/**
	 * 传感器监听方法, 震动就触发
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (info != null)
			return;

		int sensorType = sensorEvent.sensor.getType();
		float[] values = sensorEvent.values;
		// Debounce against timeMills: a reading 1500 ms after the stamp is ignored, one at 2100 ms
		// is checked.
		if (System.currentTimeMillis() - timeMills < 2 * 1000) {
			return;
		}

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Resting gravity is about 9.8 m/s², so only a hard shake passes; for example values
			// (3, 18.5, 9) pass on the second axis.
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
					.abs(values[2]) > 17)) {
				if (!isShake) {
					isShake = true;
					animationDrawable.start();
					// Worker sequence: vibrate 200 ms, wait 600 ms, vibrate again, wait 500 ms,
					// reset isShake, stamp timeMills, wait 2 s, search, then post SEARCHOVER.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Each vibrate call is posted to the UI thread, while the waits
								// happen here on the worker.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										vibrator.vibrate(200);
									}
								});

								Thread.sleep(600);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										vibrator.vibrate(200);
									}
								});

								Thread.sleep(500);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										isShake = false;
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							timeMills = System.currentTimeMillis();
							try {
								Thread.sleep(2 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Replaces the list reference with the result; the handler reads it
							// after the message arrives.
							searchs = searchLocalDevices();
							LogUtil.debugLog("searchs_result = %s",
									searchs.toString());
							Message message = new Message();
							message.what = SEARCHOVER;
							handler.sendMessage(message);
						}
					}).start();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Clears the current results first, so an early return with info set gives back the now empty
	 * list; a null or empty native reply gives a new empty list.
	 */
	private List<LocalDevice> searchLocalDevices() {
		searchs.clear();
		if (info != null)
			return searchs;
		List<LocalDevice> devices = new ArrayList<LocalDevice>();
		String result = NativeMediaPlayer.JniGetLocalDevices();
		if (TextUtils.isEmpty(result))
			return devices;
		return asyncDevice(result);
	}

	/**
	 * Expects an object with a "devices" array and keeps each element LocalDevice.parse turns into
	 * non-null; for example three elements with the second parsing to null give two devices. Any
	 * exception, such as malformed JSON or a missing key, is logged and the devices parsed so far
	 * are returned.
	 */
	protected List<LocalDevice> asyncDevice(String str) {
		List<LocalDevice> devices = new ArrayList<LocalDevice>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray jsonArray = jsonObject.getJSONArray("devices");
			for (int i = 0; i < jsonArray.length(); i++) {
				LocalDevice bean = LocalDevice
						.parse(jsonArray.optJSONObject(i));
				if (bean != null)
					devices.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return devices;
	}

	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The search can finish after the user has left, so a closing activity gets no popup
			// or toast.
			if (isFinishing() || isDestroyed())
				return;
			switch (msg.what) {
			case SEARCHOVER:
				// An empty result ends in a toast; otherwise searchStatus(true) shows the popup
				// with the count.
				if (searchs.size() < 1) {
					animationDrawable.stop();
					searchStatus(false);
					ToastUtils.showToast(context, getResources().getString(R.string.findnodevice), Toast.LENGTH_SHORT);
				} else {
					animationDrawable.stop();
					searchStatus(true);
				}
				break;
			// Any other message code only stops the animation.
			default:
				animationDrawable.stop();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
