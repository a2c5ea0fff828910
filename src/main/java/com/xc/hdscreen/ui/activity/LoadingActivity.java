/*
 * Splash screen that animates a progress bar while login runs in the background, then opens
 * MainActivity. A worker thread posts progress values to the main-thread handler, which opens
 * MainActivity once 100 arrives. Login is a broadcast chain: the getLocaleIP reply starts
 * autoLogin, which uses stored credentials or a social token, and each success ends in
 * RegisterToJni setting startJni, the flag that lets the bar pass 98. Codes 401 and 601 clear the
 * stored login and go straight to the main screen through Action.startMainActivity.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends BaseActivity {

    private ProgressBar progressBar;
    private NativeMediaPlayer nativeMediaPlayer;
    private AccountManager accountManager;
    private UserControllerManager userControllerManager;
    /**
     * Volatile because it is set on the main thread and read by the progress thread.
     */
    private volatile boolean startJni= false;
    /**
     * Kept so onResume does not start a second thread and onDestroy can interrupt it.
     */
    private Thread loadingThread;

    /**
     * Created with no looper argument, so it is bound to the main thread building the activity and
     * may update the progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                progressBar.setProgress(msg.arg1);
                // Only a value of 100 ends the splash; 98 and lower just move the bar.
                if(msg.arg1 == 100) {
                    Intent intent= new Intent(LoadingActivity.this,MainActivity.class);
                    startActivity(intent);
                    LoadingActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loding);
        progressBar = (ProgressBar)findViewById(R.id.loading_progress);
        nativeMediaPlayer = new NativeMediaPlayer(handler);
        accountManager=AccountManager.getInstance();
        userControllerManager=UserControllerManager.getInstance();

        // First link of the login chain: a 200 reply to this request arrives as getlocaleip in
        // action() and calls autoLogin.
        accountManager.getLocaleIP();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Progress waits at 98 until autoLogin() or RegisterToJni()
        // sets startJni.
        loading();
    }

    private void loading() {
        // onResume runs again after each pause, so a live thread is reused instead of doubling the
        // progress updates.
        if (loadingThread != null && loadingThread.isAlive()) {
            return;
        }
        loadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                while (count <= 100) {
                    try {
                        // A random pause of 0 to 149 ms per step gives the bar an uneven pace.
                        Thread.sleep((int) (Math.random() * 150));
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        // PlatformManager.percent can force count to 50 or 100. For example, count
                        // 30 with percent 50 jumps to 50; while percent stays 50 each pass resets
                        // count to 50, holding the bar there. Percent 100 sends 100 at once and
                        // ends the loop.
                        if (PlatformManager.percent == 50) {
                            count = PlatformManager.percent;
                        }else if (PlatformManager.percent == 100) {
                            count = PlatformManager.percent;
                        }
                        // At 99 with the platform not yet at 100, an extra 500 ms pause slows the
                        // waiting loop.
                        if(count == 99 && PlatformManager.percent != 100) {
                            Thread.sleep(500);
                        }
                        // Without startJni, 98 is sent and the increment brings count back to 99,
                        // so the bar holds at 98 until the flag is set; then 100 is sent and the
                        // loop ends.
                        if(count == 99) {
                            //100的进度只能在startJni置位后得到
                            if (!startJni) {
                                count = 98;
                            } else {
                                count = 100;
                            }
                        }
                        msg.arg1 = count;
                        handler.sendMessage(msg);

                        count++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        loadingThread.start();
    }

    /**
     * Picks a single login path in priority order: saved username and password with the islogin
     * flag, then WeChat, Facebook, Twitter and Google tokens. With none of these, it only sets
     * startJni so the bar can finish without a login.
     */
    private void autoLogin() {
        String username= StringCache.getInstance().queryCache("user_name","");
        String password=StringCache.getInstance().queryCache("password","");
        String wechattoken=StringCache.getInstance().queryCache("wechat_token","");
        String facebooktoken=StringCache.getInstance().queryCache("facebook_token","");
        String twittertoken=StringCache.getInstance().queryCache("twitter_token","");
        String twittertokensecret=StringCache.getInstance().queryCache("twitter_token_secret","");
        String googletoken=StringCache.getInstance().queryCache("google_token","");
        if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)&&  StringCache.getInstance().getBooleanPreference("islogin")){
            LogUtil.e("LoadingActivity","##LoadingActivity autoLogin action...");
            accountManager.autoLogin();
        } else if(!TextUtils.isEmpty(wechattoken)){
            LogUtil.e("LoadingActivity","weChatLogin");
            accountManager.weChatLogin(wechattoken,"com.longse.freeip.wechatloginaction");
        }else if(!TextUtils.isEmpty(facebooktoken)){
            LogUtil.e("LoadingActivity===","FBlogin");
            accountManager.FBlogin(facebooktoken);
        }else if(!TextUtils.isEmpty(twittertoken)){
            LogUtil.e("LoadingActivity===","twitterLogin");
            accountManager.TwitterLogin(twittertoken,twittertokensecret);
        }else if(!TextUtils.isEmpty(googletoken)){
            LogUtil.e("LoadingActivity===","googleLogin");
            accountManager.GoogleLogin(googletoken);
        }else{
            startJni = true;
        }
    }

    /**
     * Sets startJni before the platform check; the listener callbacks are empty, so the bar's last
     * step does not depend on that check's outcome.
     */
    private void RegisterToJni(){
        startJni = true;
        PlatformManager.getInstance().checkLoginPlatform(new PlatformManager.LoginPlatformListener() {
            @Override
            public void loginSuccess() {

            }

            @Override
            public void loginError() {

            }
        });
    }

    @Override
    public List<String> getActions() {
        List<String> actionList=new ArrayList<String>();
        actionList.add("com.longse.freeip.autoLogin");
        actionList.add("com.longse.freeip.getuserinfoaction");
        actionList.add("com.longse.freeip.wechatloginaction");
        actionList.add("com.longse.freeip.TwitterLoginaction");
        actionList.add("com.longse.freeip.GoogleLoginaction");
        actionList.add("com.longse.freeip.FBloginaction");
        actionList.add("com.longse.freeip.getlocaleip");
        return actionList;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        LogUtil.debugLog("##LoadingActivity action start-----");
        // Defaults to -1, which matches no case, so an intent without a status code does nothing.
        int result=intent.getIntExtra("com.longse.freeipresultKey",-1);
        switch (result){
            case 200:
                if("com.longse.freeip.getlocaleip".equals(action)){
                    LogUtil.e("LoadingActivity===","autoLogin");
                    autoLogin();
                }else if("com.longse.freeip.wechatloginaction".equals(action)||"com.longse.freeip.FBloginaction".equals(action)||"com.longse.freeip.TwitterLoginaction".equals(action)||"com.longse.freeip.GoogleLoginaction".equals(action)){
                    StringCache.getInstance().saveBooleanPreference("islogin",true);
                    StringCache.getInstance().saveBooleanPreference("refresh",true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin",true);
                    RegisterToJni();
                }else if(action.equals("com.longse.freeip.autoLogin")){
                    userControllerManager.getUserInfoaction();
                }else if(action.equals("com.longse.freeip.getuserinfoaction")){
                    StringCache.getInstance().saveBooleanPreference("islogin",true);
                    StringCache.getInstance().saveBooleanPreference("refresh",true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin",true);
                    RegisterToJni();
                }
                break;
            case 401:
                // For a rejected login request the server message is shown, saved credentials and
                // flags are cleared, and the splash is replaced by the main screen.
                if(action.equals("com.longse.freeip.autoLogin")||action.equals("com.longse.freeip.wechatloginaction")||action.equals("com.longse.freeip.FBloginaction")||action.equals("com.longse.freeip.TwitterLoginaction")||action.equals("com.longse.freeip.GoogleLoginaction")) {
                    Bundle responseData = intent.getBundleExtra("responseDatakey");
                    if (responseData != null) {
                        ToastUtils.ToastMessage(this, (String) responseData.getSerializable("responseDatakey"));
                    }
                    StringCache.getInstance().saveBooleanPreference("islogin",false);
                    StringCache.getInstance().saveBooleanPreference("refresh",false);
                    StringCache.getInstance().saveBooleanPreference("fromLogin",false);
                    StringCache.getInstance().addCache("user_name", "");
                    StringCache.getInstance().addCache("password", "");
                    LoadingActivity.this.finish();
                    Action.startMainActivity(this);
                }else if(action.equals("com.longse.freeip.getuserinfoaction")){
                    StringCache.getInstance().saveBooleanPreference("islogin",false);
                    StringCache.getInstance().saveBooleanPreference("refresh",false);
                    StringCache.getInstance().saveBooleanPreference("fromLogin",false);
                    StringCache.getInstance().addCache("user_name", "");
                    StringCache.getInstance().addCache("password", "");
                    LoadingActivity.this.finish();
                    Action.startMainActivity(this);
                }
             break;
            // For 601 the toast appears only for the listed actions, but the login state is
            // cleared and the main screen opened for every action, including autoLogin and
            // getlocaleip.
            case 601:
                if(action.equals("com.longse.freeip.wechatloginaction")||action.equals("com.longse.freeip.FBloginaction")||action.equals("com.longse.freeip.TwitterLoginaction")||action.equals("com.longse.freeip.GoogleLoginaction")||action.equals("com.longse.freeip.getuserinfoaction")) {
                    ToastUtils.ToastMessage(this,getString(R.string.login_failed));
                }
                StringCache.getInstance().saveBooleanPreference("islogin",false);
                StringCache.getInstance().saveBooleanPreference("refresh",false);
                StringCache.getInstance().saveBooleanPreference("fromLogin",false);
                StringCache.getInstance().addCache("user_name", "");
                StringCache.getInstance().addCache("password", "");
                LoadingActivity.this.finish();
                Action.startMainActivity(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the thread from its sleep so the progress loop exits instead of
        // posting to a finished activity.
        if (loadingThread != null) {
            loadingThread.interrupt();
        }
        nativeMediaPlayer = null;
    }

}
