/*
 * Runs the login screen. The user either enters an account name and password, or starts a WeChat,
 * Twitter or Google sign-in, and the credentials or token go to AccountManager. Results come back
 * as broadcasts to action(), whose action names match the list in getActions(). A password login
 * first triggers a user-info request, and only that second broadcast sets the logged-in flags.
 * Each third-party success sets those flags straight away, and every success ends in
 * RegisterToJni, which opens MainActivity. Saved account names live as one comma-joined string
 * under "history" in the "p2pUser" preferences, mirrored by Allhistories, and the prefix matches
 * in localhistory feed a drop-down PopupWindow.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mob.MobSDK;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.base.MyApplication;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.adapter.DelLoginHistoryAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ButtonUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.utils.facebook.FaceBookLogin;
import com.xc.hdscreen.utils.facebook.GoogleLogin;
import com.xc.hdscreen.utils.facebook.TwitterLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for its own buttons, as the history adapter's callback for picking or
 * deleting an entry, and as the ShareSDK listener that receives WeChat authorization results.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,DelLoginHistoryAdapter.DelHistoryListener,PlatformActionListener {
    private TitleView titleView;
    private ImageView touxiang;
    private ImageView down;
    private EditText username;
    private EditText password;
    private TextView googleTx;
    private TextView forget;
    private TextView register;
    private TextView login;
    private AccountManager accountManager;
    private UserControllerManager userControllerManager;
    /**
     * Measured height of the name field, filled in by the post() runnable in findViews once the
     * field has been laid out.
     */
    private int height = 0;

    private FaceBookLogin faceBookLogin;
    private Context context;
    private GoogleLogin googleLogin;
    private TwitterLogin twitterLogin;
    /**
     * Set once authorize() has started a WeChat authorization, so the next onResume shows the
     * progress dialog. onResume, onError and onCancel clear it.
     */
    private boolean isWechat = false;
    /**
     * Set to Wechat.NAME by authorize(). The three ShareSDK callbacks compare against it, so it
     * stays empty until a WeChat login has been attempted.
     */
    private String loginName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        context = this;
        // Initialises the Mob SDK with the app key and secret before authorize() looks up any
        // ShareSDK platform.
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        // findViews looks up views in the layout that setContentView has just inflated, so it must
        // run after it.
        findViews();

    }


    /**
     * Binds views and listeners, colours the Google label, loads the saved name history and
     * restores the cached name and password. It defers building the history popup until the name
     * field has a measured width.
     */
    public void findViews() {
        titleView = (TitleView) findViewById(R.id.login_title);
        touxiang = (ImageView) findViewById(R.id.touxiang);
        down = (ImageView) findViewById(R.id.down_img);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        googleTx = (TextView) findViewById(R.id.google_tx);
        // Gives the password field the name field's typeface, because a password input type can
        // switch an EditText to a monospace face.
        password.setTypeface(username.getTypeface());

        titleView.setStatus(R.drawable.background_shape);
        login = (TextView) findViewById(R.id.login);
        forget = (TextView) findViewById(R.id.forget_psw);
        register = (TextView) findViewById(R.id.register);
        userControllerManager = UserControllerManager.getInstance();
        accountManager = AccountManager.getInstance();
        down.setOnClickListener(this);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);
        login.setOnClickListener(this);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.weixin_login).setOnClickListener(this);
        findViewById(R.id.facebook_login).setOnClickListener(this);
        findViewById(R.id.twitter_login).setOnClickListener(this);
        findViewById(R.id.google_login).setOnClickListener(this);

        // Gives each of the first six characters of the Google label its own colour. The trimmed
        // label must be at least six characters long, or setSpan throws IndexOutOfBoundsException.
        String str = googleTx.getText().toString().trim();
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4794D0")), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#EE3D35")), 1, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#C5AA33")), 2, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4794D0")), 3, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#74B755")), 4, 5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#EE3D35")), 5, 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        googleTx.setText(ss);

        // Mode 0 is MODE_PRIVATE, the same preferences file that saveLoginHistory and delHistory
        // write.
        SharedPreferences sp= getSharedPreferences("p2pUser", 0);
        String str1 = sp.getString("history", "");

        LogUtil.debugLog("##LoginAtivity history===" + str1);
        // History is stored as "name1,name2," with the newest name first and a trailing comma.
        // split drops the trailing empty piece, so "bob,alice," gives [bob, alice]. With no stored
        // key the list holds a single empty entry, which no filter shows.
        String usernames[] = str1.split(",");
        for (String history : usernames) {

            Allhistories.add(history);
        }
        LogUtil.debugLog("AllLocaleHistories=====" + Allhistories.size());

        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The popup is filtered only while the name field has focus, so text set while it
                // is unfocused, such as the cached name restored below, does not open the list.
                isFilter = hasFocus;
            }
        });

        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.debugLog("loginactivity##watch onTextChanged str = %s", s.toString());
                // Compares the edit position with the number of replaced characters. Appending "c"
                // to "ab" gives start 2, before 0, which clears the password. setText into an
                // empty field gives start 0, before 0, which keeps it.
                if (start != before) {
                    password.setText("");
                }
                // An empty name hides the suggestions and re-enables the password field; any other
                // text is re-filtered by prefix, but only while the field is focused.
                if (TextUtils.isEmpty(s)) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        password.setEnabled(true);
                    }
                } else {
                    if (isFilter) {
                        inputFilter(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.debugLog("loginactivity##watch beforeTextChanged str = %s", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.debugLog("loginactivity##watch afterTextChanged str = %s", s.toString());

            }
        });
        // A cached name of "facebook" or "wechat" is not shown. Any other cached name is put in
        // the field with the cursor at its end.
        String strUsername = StringCache.getInstance().queryCache("username", "");
        if (strUsername != null && !strUsername.equals("facebook") && !strUsername.equals("wechat")) {
            username.setText(strUsername);
            username.setSelection(strUsername.length());
        }
        // The cached password is restored even when the cached name was skipped above.
        String strPassword = StringCache.getInstance().queryCache("password", "");
        password.setText(strPassword);

        // post() runs after layout, when the field has a measured size, and the popup gets the
        // field's width so it lines up beneath it. Until this runs, popupWindow is null, which the
        // popup code checks for.
        username.post(new Runnable() {
            @Override
            public void run() {
                height = username.getMeasuredHeight();
                LogUtil.debugLog("loginactivity##username height = %d", height);
                getLocaleHistoryMenu(username.getMeasuredWidth());
            }
        });

    }

    /**
     * Entries of Allhistories that match the typed prefix. The adapter holds this same list
     * object, so it is cleared and refilled in place rather than replaced.
     */
    private List<String> localhistory = new ArrayList<>();
    /**
     * Every saved name in stored order, newest first. It is loaded once in findViews, and
     * delHistory removes from it and rewrites the preference from it. It may hold an empty entry.
     */
    private List<String> Allhistories = new ArrayList<>();

    private boolean isFilter = false;

    /**
     * Rebuilds localhistory from the saved names that start with str but are not equal to it, so a
     * fully typed name does not suggest itself. With "alice" and "alan" saved, typing "al" lists
     * both, while typing "alice" lists none and hides the popup.
     */
    private void inputFilter(String str) {
        localhistory.clear();
        for (String history : Allhistories) {
            if (!history.equals(str)&&history.startsWith(str)) {
                localhistory.add(history);
            }
        }
        LogUtil.debugLog("##inputFilter   localhistory.size()=====" + localhistory.size());
        if (localhistory.size() == 0) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                username.setEnabled(true);
            }
        } else {
            // The popup is shown only if it exists and is hidden, so each further keystroke just
            // refreshes the list.
            if (popupWindow != null && !popupWindow.isShowing()) {
                popupWindow.showAsDropDown(username);
                password.setEnabled(true);
            }
        }
        // The adapter reads localhistory directly, so it has to be notified after every rebuild.
        delLoginHistoryAdapter.notifyDataSetChanged();

    }

    /**
     * Both fields are trimmed, and if either is then empty a toast is shown and nothing is sent.
     * Otherwise the progress dialog stays up until action() handles the result, which on success
     * means the later user-info broadcast.
     */
    public void CheckData() {
        String strName = username.getText().toString().trim();
        String strPassword = password.getText().toString().trim();
        if (TextUtils.isEmpty(strName) || TextUtils.isEmpty(strPassword)) {
            ToastUtils.ToastMessage(this, getString(R.string.paw_null));
            return;
        }
        showProgressDialog();
        accountManager.loginAction(strName, strPassword);
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<String>();
        list.add("com.longse.freeip.loginaction");
        list.add("com.longse.freeip.FBloginaction");
        list.add("com.longse.freeip.getuserinfoaction");
        list.add("com.longse.freeip.wechatloginaction");
        list.add("com.longse.freeip.TwitterLoginaction");
        list.add("com.longse.freeip.GoogleLoginaction");
        return list;
    }

    /**
     * Last step of every successful login. PlatformManager checks the login platform, and both
     * outcomes open MainActivity, so a failed check does not keep the user here. Only success sets
     * the two refresh preferences.
     */
    private void RegisterToJni() {
        PlatformManager.getInstance().checkLoginPlatform(new PlatformManager.LoginPlatformListener() {
            @Override
            public void loginSuccess() {
                StringCache.getInstance().saveBooleanPreference("canrefresh", true);
                StringCache.getInstance().saveBooleanPreference("canredevicefresh", true);
                toMain();
            }

            @Override
            public void loginError() {
                toMain();
            }
        });

    }

    /**
     * MyApplication.exit() runs first, then MainActivity is started and this activity finished, so
     * it is not left on the back stack.
     */
    private void toMain() {
        MyApplication myApplication = (MyApplication) getApplication();
        if (myApplication != null) {
            myApplication.exit();
        }
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver mBroadcastReceiver) {
        super.action(action, intent, mBroadcastReceiver);
        int errorcode = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (errorcode) {
            case 200:
                Log.e("loginaction-------->", action);
                // A password login is not finished here. The typed name is added to the history,
                // the stored third-party tokens are cleared and the user info is requested. The
                // getuserinfoaction branch below completes the login, so the dialog stays up.
                if (action.equals("com.longse.freeip.loginaction")) {
                    saveLoginHistory("history", username);
                    userControllerManager.getUserInfoaction();
                    StringCache.getInstance().addCache("wechat_token", "");
                    StringCache.getInstance().addCache("facebook_token", "");
                    StringCache.getInstance().addCache("twitter_token", "");
                    StringCache.getInstance().addCache("twitter_token_secret", "");
                    StringCache.getInstance().addCache("google_token", "");
                } else if (action.equals("com.longse.freeip.wechatloginaction")) {
                    dismissProgressDialog();
                    Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                    StringCache.getInstance().saveBooleanPreference("refresh", true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                    StringCache.getInstance().addCache("user_name", "");
                    StringCache.getInstance().addCache("username", "");
                    StringCache.getInstance().addCache("password", "");
                    StringCache.getInstance().addCache("facebook_token", "");
                    StringCache.getInstance().addCache("twitter_token", "");
                    StringCache.getInstance().addCache("twitter_token_secret", "");
                    StringCache.getInstance().addCache("google_token", "");
                    RegisterToJni();
                } else if (action.equals("com.longse.freeip.FBloginaction")) {
                    dismissProgressDialog();
                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                    StringCache.getInstance().saveBooleanPreference("refresh", true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                    StringCache.getInstance().addCache("user_name", "");
                    StringCache.getInstance().addCache("username", "");
                    StringCache.getInstance().addCache("password", "");
                    StringCache.getInstance().addCache("twitter_token", "");
                    StringCache.getInstance().addCache("twitter_token_secret", "");
                    StringCache.getInstance().addCache("wechat_token", "");
                    StringCache.getInstance().addCache("google_token", "");
                    Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    RegisterToJni();
                } else if (action.equals("com.longse.freeip.TwitterLoginaction")) {
                    dismissProgressDialog();
                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                    StringCache.getInstance().saveBooleanPreference("refresh", true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                    StringCache.getInstance().addCache("wechat_token", "");
                    StringCache.getInstance().addCache("google_token", "");
                    StringCache.getInstance().addCache("user_name", "");
                    StringCache.getInstance().addCache("username", "");
                    StringCache.getInstance().addCache("password", "");
                    Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    RegisterToJni();
                }else if (action.equals("com.longse.freeip.GoogleLoginaction")) {
                    dismissProgressDialog();
                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                    StringCache.getInstance().saveBooleanPreference("refresh", true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                    StringCache.getInstance().addCache("user_name", "");
                    StringCache.getInstance().addCache("username", "");
                    StringCache.getInstance().addCache("password", "");
                    StringCache.getInstance().addCache("twitter_token", "");
                    StringCache.getInstance().addCache("twitter_token_secret", "");
                    StringCache.getInstance().addCache("wechat_token", "");
                    Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    RegisterToJni();
                } else if (action.equals("com.longse.freeip.getuserinfoaction")) {
                    dismissProgressDialog();
                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                    StringCache.getInstance().saveBooleanPreference("refresh", true);
                    StringCache.getInstance().saveBooleanPreference("fromLogin", true);
                    ToastUtils.ToastMessage(this, getString(R.string.login_success));
                    RegisterToJni();
                }
                break;
            case 401:
                dismissProgressDialog();
                if (action.equals("com.longse.freeip.loginaction") || action.equals("com.longse.freeip.wechatloginaction")
                        || action.equals("com.longse.freeip.FBloginaction") || action.equals("com.longse.freeip.TwitterLoginaction")) {
                    // The server message is the Serializable stored under "responseDatakey" inside
                    // the bundle extra of the same name, cast to String and shown as is.
                    String msg = (String) intent.getBundleExtra("responseDatakey").getSerializable("responseDatakey");
                    StringCache.getInstance().saveBooleanPreference("islogin", false);
                    ToastUtils.ToastMessage(this, msg);
                } else if (action.equals("com.longse.freeip.GoogleLoginaction")) {
                    String msg = (String) intent.getBundleExtra("responseDatakey").getSerializable("responseDatakey");
                    StringCache.getInstance().saveBooleanPreference("islogin", false);
                    ToastUtils.ToastMessage(this, msg);
                    // A rejected Google login also signs out the GoogleLogin built by
                    // googleSignIn().
                    googleLogin.signOut();

                }else if (action.equals("com.longse.freeip.getuserinfoaction")) {
                    //读取用户信息失败  返回失败后清楚存储信息，重新登陆
                    dismissProgressDialog();
                    // Undoes the login flags for a failed user-info step. The typed name was
                    // already added to the history when the login broadcast arrived.
                    StringCache.getInstance().saveBooleanPreference("islogin", false);
                    StringCache.getInstance().saveBooleanPreference("refresh", false);
                    StringCache.getInstance().saveBooleanPreference("fromLogin", false);
                    ToastUtils.ToastMessage(this, getString(R.string.login_error));
                }
                break;
            // Any action gets a generic system-error toast, and a Google login also signs the
            // Google client out.
            case 601:
                if (action.equals("com.longse.freeip.GoogleLoginaction")){
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(this,getString(R.string.system_error));
                    googleLogin.signOut();
                }else {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(this, getString(R.string.system_error));
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_img:
                LogUtil.debugLog("##Loginactivity down_img start...");
                // The arrow toggles the popup with the current localhistory, which stays empty
                // until a prefix has been typed while the field had focus.
                if (popupWindow != null) {
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(username);
                    } else {
                        popupWindow.dismiss();
                    }
                }
                break;
            case R.id.register:
                Action.startRegisterActivity(LoginActivity.this);
                break;
            case R.id.forget_psw:
                Action.startForgetPswActivity(LoginActivity.this);
                break;
            case R.id.login:
                CheckData();
                break;
            case R.id.weixin_login:
                // A tap for which ButtonUtils.isFastDoubleClick returns true is ignored.
                if (ButtonUtils.isFastDoubleClick(R.id.weixin_login)) {
                    return;
                }
                authorize(Wechat.NAME);
                break;
            case R.id.facebook_login:
                 // The Facebook button only shows a toast and starts no login.
                 ToastUtils.ToastMessage(context,getString(R.string.being_develop));
                break;
            case R.id.google_login:
                if (ButtonUtils.isFastDoubleClick(R.id.weixin_login)) {
                    return;
                }
                googleSignIn();
                break;
            case R.id.twitter_login:
                if (ButtonUtils.isFastDoubleClick(R.id.facebook_login)) {
                    return;
                }
                // A new TwitterLogin is made on each tap and kept in twitterLogin, which
                // onActivityResult hands the auth result to. On success the token and secret go to
                // AccountManager and the TwitterLoginaction broadcast completes the login.
                // onFailure does nothing.
                twitterLogin = new TwitterLogin(this);
                twitterLogin.login();
                twitterLogin.setTwitterListener(new TwitterLogin.TwitterListener() {
                    @Override
                    public void onSuccess(String token, String secret) {
                        showProgressDialog();
                        accountManager.TwitterLogin(token, secret);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
                break;

        }
    }

    /**
     * Starts a ShareSDK authorization plus user-info request for the named platform. loginName is
     * set to Wechat.NAME, which is the value the listener callbacks check.
     */
    private void authorize(String name) {
        LogUtil.e("Login----------", "weixin_login");
        Platform plat = ShareSDK.getPlatform(name);
        LogUtil.e("mPlatform----------1", String.valueOf(plat));
        loginName = Wechat.NAME;


        if (!plat.isClientValid() && name.equals(Wechat.NAME)) { //判断微信是否存在
            Toast.makeText(this, getResources().getString(R.string.no_weixin_client), Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.e("mPlatform----------2", String.valueOf(plat.isAuthValid()));
        // 判断指定平台是否已经完成授权
        if (plat.isAuthValid()) {
            // Any earlier authorization is removed first, so showUser below runs a fresh one.
            plat.removeAccount(true);
        }
        //监听
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
        // Set after showUser returns. The next onResume, when the user comes back from the WeChat
        // client, shows the progress dialog, which action() or onError and onCancel later dismiss.
        isWechat = true;

    }

    /**
     * Builds a new GoogleLogin on each call, but only when Google Play services are available. A
     * token from it goes to AccountManager.GoogleLogin, and the GoogleLoginaction broadcast
     * completes the login. A failure signs out and shows a toast, and the sign-in result itself
     * comes back through onActivityResult.
     */
    private void googleSignIn() {
        if (GoogleLogin.isGooglePlayServiceAvailable(this)) {
            googleLogin = new GoogleLogin(this, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    ToastUtils.ToastMessage(context, getString(R.string.authorized_failed));
                }
            });
            googleLogin.setGoogleSignListener(new GoogleLogin.GoogleSignListener() {
                @Override
                public void googleLoginSuccess(String token) {
                    showProgressDialog();
                    accountManager.GoogleLogin(token);
                }

                @Override
                public void googleLoginFail() {
                    googleLogin.signOut();
                    ToastUtils.ToastMessage(context, getString(R.string.authorized_failed));
                }
            });
            googleLogin.signIn();
        } else {
            ToastUtils.ToastMessage(this, getString(R.string.device_not_support));
        }
    }


    @Override
    protected void onResume() {
        // The dialog is shown only on the first resume after authorize(), and the flag is cleared
        // either way so that later resumes do not show it again.
        super.onResume();
        if (isWechat) {
            showProgressDialog();
        }
        isWechat = false;
    }

    private PopupWindow popupWindow;
    private DelLoginHistoryAdapter delLoginHistoryAdapter;

    /**
     * Builds the suggestion popup once, at the given width with wrap-content height.
     * INPUT_METHOD_NEEDED with SOFT_INPUT_ADJUST_NOTHING keeps the keyboard usable while the popup
     * is open, without resizing the popup for it.
     */
    private void getLocaleHistoryMenu(int width) {

        popupWindow = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        View menuView = View.inflate(this, R.layout.username_listview, null);
        popupWindow.setContentView(menuView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ListView listViewUser = (ListView) menuView.findViewById(R.id.down_username);

        // The adapter is given localhistory itself, and this activity as the listener for item
        // clicks and deletes.
        delLoginHistoryAdapter = new DelLoginHistoryAdapter(this, localhistory, this);
        listViewUser.setAdapter(delLoginHistoryAdapter);
    }

    /**
     * 保存用户登录时输入的用户名
     *
     * @param key      SharedPreferences的key值
     * @param editText 用户登录时输入的用户名EditText框
     */
    public void saveLoginHistory(String key, EditText editText) {
        // The name is read from the field when the success broadcast arrives, not when Login was
        // tapped. Only the preference is updated here, and Allhistories keeps the list loaded in
        // findViews.
        String str = editText.getText().toString().trim();
        SharedPreferences sharedPerferences = getSharedPreferences("p2pUser", MODE_PRIVATE);
        String history = sharedPerferences.getString(key, "");
        LogUtil.debugLog("##saveLoginHistory  history===" + history);

        // The name is added at the front as "name," unless the stored text already holds that
        // whole name. With "alice," stored, saving "bob" gives "bob,alice,". commit() writes
        // synchronously.
        if (!("," + history).contains("," + str + ",")) {
            StringBuilder sb = new StringBuilder(history);
            sb.insert(0, str + ",");
            sharedPerferences.edit().putString("history", sb.toString()).commit();
        }
    }

    @Override
    public void clickItem(int index) {
        // setText fires the text watcher first, which clears the password when the old name was
        // not empty. The cached password is then written back only if the chosen name is the
        // cached account. An index outside localhistory changes nothing, but the popup is still
        // closed.
        if (index < localhistory.size()) {
            String usernameStr = localhistory.get(index);
            username.setText(usernameStr);
            username.setSelection(usernameStr.length());

            if (usernameStr.equals(StringCache.getInstance().queryCache("username", ""))) {
                String passwordStr = StringCache.getInstance().queryCache("password", "");
                if (!TextUtils.isEmpty(passwordStr)) {
                    password.setText(passwordStr);
                }
            }
        }
        popupWindow.dismiss();
        password.setEnabled(true);

    }

    @Override
    public void delHistory(int index) {
        if (index < localhistory.size()) {
            SharedPreferences sharedPerferences = getSharedPreferences("p2pUser", MODE_PRIVATE);
            String username = localhistory.get(index);
            if (TextUtils.isEmpty(username)) {
                return;
            }
            // remove(Object) drops only the first matching entry.
            Allhistories.remove(username);
            localhistory.remove(index);


            if (username.equals(StringCache.getInstance().queryCache("username", ""))) {
                StringCache.getInstance().addCache("username", "");
                StringCache.getInstance().addCache("password", "");
            }

            StringBuilder sb = new StringBuilder();
            for (String locale : Allhistories) {
                sb.append(locale + ",");
            }
            LogUtil.debugLog("##loginactivity##delusername locale = %s", sb.toString());
            sharedPerferences.edit().putString("history", sb.toString()).commit();
            // With nothing left to suggest, the popup is closed.
            if (localhistory.size() == 0) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    password.setEnabled(true);
                }
            }
            delLoginHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        LogUtil.e("onComplete", "授权成功");
        LogUtil.e("action", String.valueOf(i));

        if (loginName.equals(Wechat.NAME) && i == Platform.ACTION_USER_INFOR) {
            PlatformDb platDB = platform.getDb();
            platDB.getToken();
            String refresh_token = platDB.get("refresh_token");
            if (platDB.getPlatformNname().equals(Wechat.NAME)) {
                accountManager.weChatLogin(refresh_token, "com.longse.freeip.wechatloginaction");
            }


        }

    }

    @Override
    public void onError(final Platform platform, final int i, Throwable throwable) {
        LogUtil.e("onError", throwable.toString() + "");
        LogUtil.e("onError", "授权失败" + throwable.toString());
        if (loginName.equals(Wechat.NAME)) {
            if (i == Platform.ACTION_USER_INFOR) {
                platform.removeAccount(true);
            }
            isWechat = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Toast.makeText(LoginActivity.this, R.string.authorized_failed, Toast.LENGTH_SHORT).show();
                    LogUtil.e("dismissdialog", "dismissProgressDialog1111111111");

                }
            });
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        LogUtil.e("onCancel", "授权取消");
        if (i == Platform.ACTION_USER_INFOR) {
            platform.removeAccount(true);
        }
        if (loginName.equals(Wechat.NAME)) {
            isWechat = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Toast.makeText(LoginActivity.this, R.string.authorized_cancel, Toast.LENGTH_SHORT).show();
                    LogUtil.e("dismissdialog", "dismissProgressDialog2222222222");

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 140: Twitter auth request, 21: Google sign-in request
        if (requestCode == 140) {
            // Hands the result to the auth client of the TwitterLogin made by the last Twitter
            // tap.
            twitterLogin.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 21) {
            // The result is parsed and passed to the GoogleLogin from googleSignIn() before data
            // is checked, so the null check below only guards the log line.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            googleLogin.handleSignInResult(result);
           if (data==null){
               return;
           }
            LogUtil.e("GoogleSignInResult==", data + "");

        }
    }

}
