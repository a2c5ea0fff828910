/*
 * Logs the app into a remote platform through a native library and shares the logged-in state.
 * checkLoginPlatform runs the login on a single background thread: it resolves the platform host,
 * starts the native side with a Handler on the main looper, then blocks in loginWait. Native
 * progress messages reach that handler, which records percent. When a login message reports 100,
 * the handler sets isLogin and wakes the waiting thread through the shared lock. The listener is
 * then called on the main thread with success or error, and exitPlatform clears the state so the
 * next check logs in again.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xc.hdscreen.base.AppContext;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformManager {
    /**
     * Total milliseconds loginWait waits for a result, counted from its start, not per wakeup.
     */
    private static final int LOCK_TIME_OUT = 20000;
    private static PlatformManager instance;
    private Object lock = new Object();
    /**
     * One worker thread, so login tasks queue up and run one at a time.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private boolean isLogin = false;
    private boolean isExecLogin = false; //是否正在执行平台登陆操作
    public static Context context;
    private NativeMediaPlayer nativeMediaPlayer;
    /**
     * Holds the latest progress from any JNI response. It is stored before the type is checked, so
     * it may come from a non-login message.
     */
    public static int percent;

    public static PlatformManager getInstance() {
        synchronized (PlatformManager.class) {
            if (instance == null) {
                instance = new PlatformManager();
            }
            return instance;
        }
    }

    public static void setContext(Context context) {
        PlatformManager.context = context;
    }

    /**
     * Forwards a copy of msg only while not logged in. Message.obtain(msg) copies it, so the
     * caller's message can still be reused or recycled.
     */
    public void handlerMsg(Message msg) {
        if (handler != null && !isLogin && msg != null) {
            Message tmpMsg = Message.obtain(msg);
            handler.sendMessage(tmpMsg);
        }
    }

    public void checkLoginPlatform(final LoginPlatformListener listener) {
        // A login already under way counts as success here, so the listener may hear success
        // before the running attempt has finished.
        if (isLogin || isExecLogin) {
            if (listener != null)
                listener.loginSuccess();
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker thread, because a queued task may start after an
                // earlier one has logged in.
                if (isLogin) {
                    if (listener != null)
                        listener.loginSuccess();
                    return;
                }
                if (isExecLogin) {
                    return;
                }
                isExecLogin = true;
                String userName = StringCache.getInstance().queryCache("user_name", "");
                if (android.text.TextUtils.isEmpty(userName)) {
                    userName = "wechat_fb";
                    //指定为调试使用用户。
                }
                String IPAddress;
                try {
                    // Resolves the platform host by DNS; if that fails, the host string is passed
                    // on unchanged.
                    IPAddress = InetAddress.getByName(AppContext.reginPlatform).getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    IPAddress = AppContext.reginPlatform;
                }
                LogUtil.e("JniAppInit==IPAddress", IPAddress);
                LogUtil.e("JniAppInit==userName", userName);
                // The handler is given to the native player. JniAppInit's return value is only
                // logged; success is decided by the handler through loginWait.
                nativeMediaPlayer = new NativeMediaPlayer(handler);
                int result = NativeMediaPlayer.JniAppInit(IPAddress, userName);
                LogUtil.debugLog("platformManager##login result = " + result);
                // Blocks this worker thread, not the main thread, for up to 20 seconds.
                if (loginWait()) {
                    isExecLogin = false;
                    LogUtil.debugLog("platformManager##login result : ok.");
                    if (handler != null && listener != null) {
                        // Posted to the main looper, so listener callbacks run on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debugLog("platformManager##exec success");
                                listener.loginSuccess();
                            }
                        });
                    }
                } else {
                    isExecLogin = false;
                    LogUtil.debugLog("platformManager##login result : error.");
                    if (handler != null && listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debugLog("platformManager##exec error");
                                listener.loginError();
                            }
                        });
                    }
                }

            }
        });
    }

    public interface LoginPlatformListener {

        void loginSuccess();

        void loginError();
    }

    /**
     * Runs on the main thread; once logged in, every message is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isLogin) {
                return;
            }
            LogUtil.debugLog("platformManager##handler msg .");
            JniResponseBean responseBean;
            switch (msg.what) {
                case 7827: // JNI 回调消息
                    if (msg.obj != null && msg.obj instanceof JniResponseBean) {
                        responseBean = (JniResponseBean) msg.obj;
                        LogUtil.debugLog("platformManager##handler msg msg = " + responseBean);

                        if (responseBean != null) {
                            percent = responseBean.getPercent();
                            LogUtil.e("PlatformManager--getPercent---",String.valueOf(percent));
                        }
                        if (responseBean != null && "login".equals(responseBean.getType())) {
                            // Only a login message reporting 100 percent completes the login; any
                            // other percent leaves isLogin false.
                            if (percent == 100) {
                                isLogin = true;
                                expanLock();
                            } else {
                                isLogin = false;
                            }
                        }
                    }
                    break;
            }
        }
    };

    public void exitPlatform() {
        NativeMediaPlayer.JniAppExit();
        isLogin = false;
    }

    /**
     * Wakes the thread waiting in loginWait.
     */
    private void expanLock() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * 设备登录等待处理
     *
     * @return
     */
    private boolean loginWait() {
        try {
            long start = System.currentTimeMillis();
            long waitTime = LOCK_TIME_OUT;
            while (true) {
                // Waits only while not logged in, so a notify that came before the wait is not
                // missed: isLogin is already true and the check below returns.
                synchronized (lock) {
                    LogUtil.debugLog("platformManager##login wait time .");
                    if (!isLogin) {
                        lock.wait(waitTime);
                    }
                }
                if (isLogin) {
                    LogUtil.debugLog("platformManager##login wait ok.");
                    return true; //登录成功
                }
                // Recomputes the remaining time after each wakeup. Example: if woken at 5000 ms
                // without a login, the next wait lasts 15000 ms; at 20000 ms or later it gives up.
                long diffTime = System.currentTimeMillis() - start;
                if (diffTime >= LOCK_TIME_OUT) {
                    LogUtil.debugLog("platformManager##login wait time out.");
                    return false;
                }
                waitTime = LOCK_TIME_OUT - diffTime;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
}
