/*
 * A shared base for the app's fragments. It owns a progress dialog that is closed whenever the
 * fragment pauses, stops or is destroyed. It can forward broadcast action names and fragment
 * switches to a hosting BaseActivity. It can also run a sensor listener that moves the activity
 * between full-screen landscape and portrait. onCreate builds the listener only when
 * shouldScreenChangeListener() returns true. After that, onCreateView and onShow enable it, and
 * onHide and onDestroy disable it. onShow and onHide are reached from both onHiddenChanged and
 * setUserVisibleHint.
 */
package com.xc.hdscreen.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.xc.hdscreen.ui.dialog.ProcessDialog;
import com.xc.hdscreen.utils.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseFragment extends Fragment implements IFragment {

    /**
     * <p>Description:异步线程池子 </p>
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Dialog prodialog;
    /**
     * Created only in onCreate when shouldScreenChangeListener() returns true. Otherwise it stays
     * null, and each enable or disable call below is skipped by its null check.
     */
    private OrientationEventListener orientationListener;

    /**
     * Angle of the previous reading that fell in a landscape range. Only the landscape branch
     * writes it, so portrait readings do not reset the debounce.
     */
    private int lastOrientation = 0;
    /**
     * Wall-clock time in milliseconds of that same landscape reading. It is compared against the
     * current time to form the 500 ms debounce window.
     */
    private long lastOrientationTime = 0;

    private static final String TAG = "BaseFragment";

    /**
     * Only builds the listener and does not enable it. The sensor starts reporting once
     * onCreateView, onShow or enableScreenChangListener calls enable().
     */
    private void startListener() {
        orientationListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }
                    // Reads the system auto-rotate switch on every sensor event. If the setting is
                    // missing, the catch below logs it and that event changes nothing.
                    int accelerometerRotation = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                    LogUtil.e("screenchangescreenchange==", String.valueOf(accelerometerRotation));
                    // 系统设置开启了自动旋转
                    if (accelerometerRotation == 1) {
                        LogUtil.debugLog("BaseFragment##onOrientationChanged orientation = %d", orientation);
                        if (getActivity() == null) {
                            return;
                        }
                        // Landscape needs two readings in a row. The current one must be within
                        // 85-95 or 265-275, and the previous one within 85-105 or 255-275, no more
                        // than 500 ms earlier. Example: a reading of 90 at t=0 is only recorded. A
                        // reading of 92 at t=300 then requests landscape. If the second reading
                        // came at t=700, it would only be recorded again.
                        if ((orientation >= 265 && orientation <= 275) || (orientation >= 85 && orientation <= 95)) {
                            /**
                             * 防抖
                             */
                            if (!(System.currentTimeMillis() - lastOrientationTime <= 500 && ((lastOrientation >= 255 && lastOrientation <= 275) || (lastOrientation >= 85 && lastOrientation <= 105)))) {

                            } else if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                // Landscape also sets the full-screen window flag and each
                                // portrait switch clears it, so the flag follows the requested
                                // orientation.
                                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }

                            lastOrientation = orientation;
                            lastOrientationTime = System.currentTimeMillis();
                        } else if (((orientation >= 175 && orientation <= 195) || (orientation >= 355 && orientation <= 360) || (orientation >= 0 && orientation <= 5)) && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            // Portrait is requested at once, with no debounce, for readings of
                            // 175-195, 0-5 or 355-360. A reading of -1 (device lying flat) matches
                            // no range and leaves the orientation alone.
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    } else if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        // With auto-rotate off, a landscape request made earlier is turned back to
                        // portrait on the next sensor event.
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debugLog(getClass().getName() + "##onCreate running");
        // The dialog and action registration both use getActivity(), which is attached by the time
        // onCreate runs. The listener is created last and only when the subclass opts in.
        initDialog();
        registerAction();
        if (shouldScreenChangeListener()) {
            startListener();
        }
    }

    /**
     * Public switches for subclasses. Both are no-ops when no listener was created.
     */
    public void enableScreenChangListener() {
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    public void disableScreenChangListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debugLog(getClass().getName() + "##onCreateView running");
        // Enables the listener as soon as the view is created, so rotation handling starts without
        // waiting for onShow.
        if (getActivity() != null) {
            if (orientationListener != null) {
                orientationListener.enable();
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    public int getStatusHeight() {
        int statusHeight = 0;
        // Looks up the framework dimension by name. If the id is not found, resId is 0 and the
        // method returns 0 pixels.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resId);
        }
        return statusHeight;
    }

    /**
     * 注册广播
     */
    private void registerAction() {
        // Registers only when the host is a BaseActivity and getActions() is non-null.
        // getActions() returns null here, so nothing is registered unless a subclass overrides it.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                List<String> allActions = getActions();
                if (allActions != null) {
                    baseActivity.registerActions(allActions);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.debugLog(getClass().getName() + "##onStart running");
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debugLog(getClass().getName() + "##onResume running");

    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debugLog(getClass().getName() + "##onPause running");
        // Closing the dialog here, in onStop and in onDestroy means a visible dialog is dismissed
        // whichever of these callbacks arrives first. The isShowing check makes the repeats
        // harmless.
        if (prodialog != null) {
            if (prodialog.isShowing()) {
                prodialog.dismiss();
            }
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debugLog(getClass().getName() + "##onStop running");
        if (prodialog != null) {
            if (prodialog.isShowing()) {
                prodialog.dismiss();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orientationListener != null) {
            // Stops sensor callbacks. The anonymous listener holds a reference to this fragment
            // and calls getActivity() on every event.
            orientationListener.disable();
        }
        if (prodialog != null) {
            if (prodialog.isShowing()) {
                prodialog.dismiss();
            }
        }

        LogUtil.debugLog(getClass().getName() + "##onDestroy running");
    }

    /**
     * <p>Description: 初始化提示框 </p>
     */
    private void initDialog() {
        // Outside touches do not close the dialog. showProgressDialog and dismissProgressDialog,
        // plus the lifecycle callbacks above, control it.
        prodialog = new ProcessDialog(getActivity());
        prodialog.setCanceledOnTouchOutside(false);

    }

    /**
     * <p>Description: 显示提示框 </p>
     */
    public void showProgressDialog() {
        // The isShowing check keeps repeated calls from showing the same dialog twice.
        if (prodialog != null && !prodialog.isShowing()) {
            prodialog.show();
        }
    }

    /**
     * <p>Description: 关闭提示框  </p>
     */
    public void dismissProgressDialog() {
        if (prodialog != null && prodialog.isShowing()) {
            prodialog.dismiss();
        }
    }

    @Override
    public boolean shouldScreenChangeListener() {
        // The default is false, so rotation handling is off. Subclasses return true to have
        // onCreate build the listener.
        return false;
    }

    /**
     * 显示fragment
     *
     * @param fragmentClassName
     */
    @Override
    public void showFragment(String fragmentClassName) {

        // Null or empty names are ignored. Hosts that are not a BaseActivity also ignore the
        // request.
        if (TextUtils.isEmpty(fragmentClassName)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                BaseActivity act = (BaseActivity) activity;
                act.showFragment(fragmentClassName);
            }
        }
    }


    /**
     * 返回的广播
     */
    @Override
    public List<String> getActions() {
        // The null default means registerAction() registers nothing for this fragment.
        return null;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        LogUtil.debugLog(getClass().getName() + "##action action = %s", action);
        if (getActions() != null) {
            if (!getActions().contains(action)) {
            }
        }
    }

    @Override
    public void onShow() {
        LogUtil.debugLog(getClass().getName() + "##BaseFragmentonShow running");
        // Shared by both visibility paths below. Showing enables the listener and hiding disables
        // it, so only visible fragments react to rotation.
        if (orientationListener != null) {
            orientationListener.enable();
        }

    }

    @Override
    public void onHide() {
        LogUtil.debugLog(getClass().getName() + "##BaseFragmentonHide running");
        if (orientationListener != null) {
            orientationListener.disable();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.debugLog(getClass().getName() + "##onHiddenChanged hidden = %s", String.valueOf(hidden));
        // Fired by show/hide fragment transactions, which are mapped onto the same onShow/onHide
        // pair.
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.debugLog(getClass().getName() + "##setUserVisibleHint isVisibleToUser = %s", String.valueOf(isVisibleToUser));
        // This can run before onCreate, for example from a pager adapter. At that point the
        // listener is still null and onShow/onHide only log.
        if (isVisibleToUser) {
            onShow();
        } else {
            onHide();
        }
    }

    /**
     * No-op hooks for subclasses that react to a navigation drawer opening or closing.
     */
    public void onDrawerOpened() {
    }

    public void onDrawerClosed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.debugLog(getClass().getName() + "##onConfigurationChanged running");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debugLog(getClass().getName() + "##BaseFragment onActivityResult running");
    }
}
