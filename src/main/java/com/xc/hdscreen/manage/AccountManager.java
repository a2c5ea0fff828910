/*
 * Wraps the app's account, login and cloud-storage order requests in one lazily created singleton.
 * Each public method builds a POST parameter map, hands it with a StringCallback to HTTPClient,
 * and reports the outcome only through Action.actionBroadcast with a status number and an action
 * string. Most handlers use 200 for a server code of 0 and 401 with the server msg under
 * responseDatakey for any other code. They use 601 for transport errors, empty bodies or JSON
 * failures, and 701 for missing input that is checked before sending. init must run before any
 * request, because the callbacks broadcast through ctx and several paths read or write
 * stringCache. State passes between calls through StringCache: loginAction stores the credentials
 * autoLogin reads, autoLogin stores the cookie showCodeImg sends, and sendEmail stores the reset
 * session changePwdAction requires.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.AppContext;
import com.xc.hdscreen.bean.OrderItem;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.StringCache;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IManager so it can be set up through init. Apart from the cookie copy it keeps no
 * per-request state, so requests in flight at the same time share only ctx and the cache.
 */
public class AccountManager implements IManager {
    /**
     * Log tag used by the payment and order methods; the account methods log under their own
     * inline strings instead.
     */
    private static final String TAG = "AccountManager";
    /**
     * Context given to init and passed to every broadcast. It stays null until init runs, so any
     * callback that fires before that would hand null to Action.actionBroadcast.
     */
    private Context ctx;
    /**
     * Shared cache bound in init. Methods that call stringCache directly, such as autoLogin,
     * sendEmail, loginAction and changePwdAction, throw NullPointerException if init was skipped.
     * Lines that call StringCache.getInstance() do not depend on init.
     */
    private StringCache stringCache;
    /**
     * Lazily created single instance, written only inside getInstance while the class lock is
     * held.
     */
    private static AccountManager instance;
    /**
     * Holds the cookie read by the latest showCodeImg call. It is reloaded from the cache on every
     * call, so it is only a copy; the cached value written by autoLogin is the one that counts.
     */
    private String cookie;

    /**
     * Returns the one shared manager and creates it on the first call. The null check and the
     * creation both run under the class monitor, so two threads calling at once cannot both see
     * null and build two instances; the price is taking that lock on every call.
     */
    public static final AccountManager getInstance() {
        synchronized (AccountManager.class) {
            if (instance == null)
                instance = new AccountManager();
            return instance;
        }
    }

    /**
     * Must be called before any request method, because it binds the cache and the Context used
     * for broadcasts. Calling it again only replaces ctx, so later broadcasts go through the
     * newest Context while earlier ones have already used the old one.
     */
    @Override
    public void init(Context ctx) {
        stringCache = StringCache.getInstance();
        this.ctx = ctx;
    }


    /**
     * @category 获取用户服务器信息
     */
    public void getLocaleIP() {
        // An empty map is posted, so this request carries no user data.
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the other handlers, this one reports success with status 0 rather than 200 and
        // every failure with 601. Receivers of this action must therefore test for 0.
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/common/account/getUserServerIP", params,
                new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure leaves AppContext.reginPlatform unchanged and
                        // reports 601.
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.debugLog("accountmanager##getlocaleip = %s", response);
                        // A null body is treated as a failure here. An empty string is not caught
                        // by this test; it makes the JSONObject constructor throw JSONException,
                        // which reaches the 601 in the catch.
                        if (response == null) {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only the data object is read and the server's code field is
                                // never checked, so success depends solely on a non-empty
                                // user_server_ip inside data. A missing data object gives 601
                                // below.
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                if (dataObject != null) {
                                    String userServerIP = dataObject.optString("user_server_ip");
                                    String userServerPort = dataObject.optString("user_server_port");
                                    String videoRecordUrl = dataObject.optString("videoRecordUrl");
                                    // The video record URL is cached whenever it is present, and
                                    // this happens before the IP check. It is therefore kept even
                                    // when the IP turns out to be missing and 601 is broadcast.
                                    if(!TextUtils.isEmpty(videoRecordUrl)){
                                        StringCache.getInstance().saveBusinessDate("videoRecordUrl", videoRecordUrl);
                                    }
                                    if (!TextUtils.isEmpty(userServerIP)) {
                                        // Stores the returned address in the static
                                        // AppContext.reginPlatform, which the whole process
                                        // shares. It is written before the broadcast, so receivers
                                        // of status 0 already see the new value when they react.
                                        AppContext.reginPlatform = userServerIP;
                                        Action.actionBroadcast(ctx, 0, "com.longse.freeip.getlocaleip");
                                        LogUtil.debugLog("accountmanager##getlocaleip AppContext.reginPlatform = %s", AppContext.reginPlatform);
                                    } else {
                                        // optString returns an empty string for a missing key, so
                                        // an absent or blank user_server_ip lands here and is
                                        // reported as 601.
                                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");
                                    }
                                } else {
                                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaleip");
                            }
                        }
                    }
                }, null);
    }


    /**
     * @category 获取视频记录url
     */
    public void getVideoRecordUrl(String urlName, Map<String, String> params) {
        // Posts the caller's params to the URL the caller supplies. Both callbacks only log:
        // nothing is broadcast and nothing is cached, so callers get no signal of success or
        // failure from this method.
        new HTTPClient(HTTPClient.POST_METHOD, urlName, params,
                new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.debugLog("accountmanager#getVideoRecordUrl#onResponse = %s", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.debugLog("accountmanager#getVideoRecordUrl#onResponse = %s", response);

                    }
                }, null);
    }

    /**
     * @category 获取验证码
     */
    public void showCodeImg(final ImageView img) {
        System.out.println("RegisterActivity=====showCodeImg");
        // Reads the cookie that autoLogin caches after a successful re-authorisation. Because the
        // default is empty, no captcha can be fetched until that has happened at least once.
        cookie = StringCache.getInstance().queryCache("cookie", "");

        // With no cookie the method returns silently: the ImageView is left as it is and no
        // broadcast is sent.
        if (!TextUtils.isEmpty(cookie)) {
            System.out.println("RegisterActivity=====showCodeImg++cookie");
            // The cookie is sent as a form parameter named Cookie, not as an HTTP header, and
            // BitmapCallback decodes the response body into a Bitmap for the handler below.
            OkHttpUtils.post().
                    url("http://www.cloudserver.example/as/account/getCaptcha").
                    addParams("Cookie", cookie).
                    build().
                    execute(new BitmapCallback() {
                        @Override
                        public void onResponse(Bitmap bitmap, int arg1) {
                            System.out.println("RegisterActivity=====showCodeImg" + bitmap);

                            // A null bitmap leaves the ImageView showing whatever it showed
                            // before.
                            if (bitmap != null) {
                                img.setImageBitmap(bitmap);
                                System.out.println("loginmanager##showcodeimg##ok");
                            }

                        }

                        // Failures are only printed; the ImageView keeps its old content and
                        // nothing is broadcast.
                        @Override
                        public void onError(Call call, Exception arg1, int arg2) {

                            System.out.println("loginmanager##showcodeimg##error===" + arg1.getMessage());

                        }
                    });
        }
    }


    /**
     * @param userName
     * @category 查询用户名称
     */
    public void checkUsername(String userName) {
        Map<String, String> params = new HashMap<String, String>();
        // The name goes out as user_name. A server code of 0 becomes broadcast 200; any other code
        // becomes 401 carrying the server's msg.
        params.put("user_name", userName);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/checkUsername", params,
                new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        // Empty or null bodies skip parsing and go straight to 601.
                        if (!TextUtils.isEmpty(response)) {
                            System.out.println("##checkUsername response = %s" + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.optInt("code");
                                if (code == 0) {
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.checkUsername");
                                } else {
                                    // getString throws JSONException when msg is absent, so a
                                    // rejection without a message reaches the catch and is
                                    // reported as 601 instead of 401. Every other handler in this
                                    // class that reads msg with getString behaves the same way.
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);
                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.checkUsername", bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkUsername");

                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkUsername");
                        }

                    }

                    // Transport errors and timeouts reported by the HTTP layer all become 601 on
                    // the same action used for the parsed replies.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkUsername");
                    }
                }, null);
    }

    /**
     * @param userName
     * @category 发送邮件
     */
    public void sendEmail(String userName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", userName);
        // This request starts the password-reset flow. Its success stores the session id that
        // changePwdAction needs, so that method can only succeed after this one has.
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/sendForgetPwdMail", params,
                new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        // The body is parsed without an emptiness check. An empty string makes the
                        // JSONObject constructor throw JSONException, which is reported as 601.
                        LogUtil.e("sendEmailsendEmailsendEmailsendEmail", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.optInt("code");

                            LogUtil.e("codecodecodecodecode", String.valueOf(code));

                            if (code == 0) {
                                // On success data must hold both email_addr and session_id; if
                                // either is missing, getString throws and the broadcast is 601.
                                // The session id is stored before the 200 broadcast, so a receiver
                                // that calls changePwdAction straight away can already read it.
                                JSONObject data = json.getJSONObject("data");
                                String email = data.getString("email_addr");
                                stringCache.saveBusinessDate("resetSessionId", data.getString("session_id"));
                                Bundle bundle = new Bundle();
                                // The receiver gets the address the mail was sent to, which may
                                // differ from the user name passed in.
                                bundle.putSerializable("responseDatakey", email);
                                Action.actionBroadcast(ctx, 200, "com.longse.freeip.geBackPasswordCheckEmail", bundle);
                            } else {
                                String errorMsg = json.getString("msg");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("responseDatakey", errorMsg);
                                Action.actionBroadcast(ctx, 401, "com.longse.freeip.geBackPasswordCheckEmail", bundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.geBackPasswordCheckEmail");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.geBackPasswordCheckEmail");
                    }
                }, null);
    }


    /**
     * @param user_name
     * @param pwd
     * @category 用户名密码登录
     */

    public void loginAction(final String user_name, final String pwd) {
        // Both fields must be non-empty, otherwise no request is made and 701 is broadcast at
        // once. For example, a set user_name with an empty pwd gives 701 synchronously, before any
        // network activity.
        if (!TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(pwd)) {
            // Only the MD5 digest is sent. Every method in this class that posts a password hashes
            // it first, so the server receives the digest form from each of them.
            String password = MD5Util.getMD5Encoding(pwd);
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_name", user_name);
            params.put("password", password);
            System.out.println("##loginAction request params = %s" + params.keySet().toString());
            new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/login", params,
                    new StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            // An empty reply is a 601, the same status as a transport error, so
                            // receivers cannot tell the two apart.
                            if (!TextUtils.isEmpty(response)) {
                                System.out.println("##loginAction response = %s" + response);

                                try {
                                    JSONObject json = new JSONObject(response);
                                    Log.e("loginAction-------json", String.valueOf(json));
                                    int code = json.optInt("code");
                                    JSONObject data = json.optJSONObject("data");
                                    if (code == 0) {
                                        // On success the name is stored under two keys, user_name
                                        // and username, and the password is cached in its plain
                                        // form. autoLogin reads user_name and password and hashes
                                        // the password itself, so the cached value must stay
                                        // unhashed; otherwise the server would receive a digest of
                                        // a digest.
                                        stringCache.addCache("user_name", user_name);
                                        stringCache.addCache("username", user_name);
                                        stringCache.addCache("password", pwd);
                                        // The islogin flag is set before the 200 broadcast, so
                                        // receivers already see the logged-in state.
                                        StringCache.getInstance().saveBooleanPreference("islogin", true);
                                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.loginaction");
                                    } else {
                                        System.out.println("loginmanager" + json);
                                        String errorMsg = json.getString("msg");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("responseDatakey", errorMsg);

                                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.loginaction", bundle);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    System.out.println("failure");
                                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.loginaction");
                                }
                            } else {
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.loginaction");
                            }
                        }

                        // A transport failure changes none of the cached credentials or the login
                        // flag.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.loginaction");
                        }
                    }, null);
        } else {
            Action.actionBroadcast(ctx, 701, "com.longse.freeip.loginaction");
        }
    }

    /**
     * @param email
     * @param code
     * @param pwd
     * @category 用户提交注册信息
     */
    public void submitResgisterInfo(String code, final String email, String pwd) {
        // Parameters arrive as code, email, pwd in that order. The email doubles as the account
        // user name and code is posted as captcha. No input is checked before sending, so empty
        // fields reach the server and come back as whatever code it returns.
        Map<String, String> params = new HashMap<String, String>();
        String password = MD5Util.getMD5Encoding(pwd);
        params.put("user_name", email);
        params.put("password", password);
        params.put("captcha", code);
        System.out.println("##submitResgisterInfo request params = %s" + params.keySet().toString());
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/signupAdd", params,
                new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            System.out.println("##submitResgisterInfo response = %s" + response);

                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.optInt("code");
                                if (code == 0) {
                                    // Registration success only broadcasts 200. No credentials or
                                    // login flag are stored here, so logging in still goes through
                                    // loginAction.
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.registeraction");
                                } else {
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);
                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.registeraction", bundle);
                                }
                            } catch (JSONException e) {
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.registeraction");
                                e.printStackTrace();
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.registeraction");
                        }
                    }

                    // Network failures during registration are reported as 601, the same as an
                    // unreadable reply.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.registeraction");
                    }
                }, null);
    }

    /**
     * @param email
     * @param code
     * @param pwd
     * @category 用户修改密码
     */
    public void changePwdAction(String code, final String email, String pwd) {
        // All three inputs must be non-empty; otherwise the method returns without any broadcast,
        // whereas loginAction reports 701 in that case.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
            // Reads the session id saved by a successful sendEmail; the cast matches the String
            // that sendEmail stores. If no id is found, the branch below broadcasts 601 without
            // contacting the server.
            String resetSession = (String) stringCache.getBusinessDate("resetSessionId");

            Map<String, String> params = new HashMap<String, String>();
            String password = MD5Util.getMD5Encoding(pwd);
            params.put("user_name", email);
            params.put("password", password);
            params.put("code", code);
            // The map is filled before the session check. A null session id is allowed in a
            // HashMap, and in that case the map is simply discarded.
            params.put("session_id", resetSession);
            if (!TextUtils.isEmpty(resetSession)) {
                System.out.println("##changePwdAction request params = %s" + params.keySet().toString());
                new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/resetPwd", params,
                        new StringCallback() {

                            @Override
                            public void onResponse(String response, int id) {
                                if (!TextUtils.isEmpty(response)) {
                                    System.out.println("##changePwdAction response = %s" + response);
                                    try {
                                        JSONObject json = new JSONObject(response);

                                        int code = json.optInt("code");
                                        // On success the server's msg is forwarded with 200, so
                                        // msg is required even here: without it, getString throws
                                        // and the result becomes 601 although the reset succeeded.
                                        if (code == 0) {
                                            String errorMsg = json.getString("msg");
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("responseDatakey", errorMsg);

                                            Action.actionBroadcast(ctx, 200, "com.longse.freeip.resetPassword", bundle);
                                        } else {
                                            String errorMsg = json.getString("msg");
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("responseDatakey", errorMsg);

                                            Action.actionBroadcast(ctx, 401, "com.longse.freeip.resetPassword", bundle);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.resetPassword");
                                    }
                                } else {
                                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.resetPassword");
                                }

                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.resetPassword");

                            }
                        }, null);
            } else {
                // A missing reset session is reported with the same 601 as a network failure, so
                // the receiver sees no separate status for it.
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.resetPassword");
                System.out.println("AccountManager##changePwdAction##error===no resetSession");

            }
        }
    }

    /**
     * @category 自动登录
     */
    public void autoLogin() {
        // Uses the credentials cached by loginAction, or the user id and empty password cached by
        // the social logins. There is no emptiness check, so the request is sent even when nothing
        // has been cached.
        final String userName = stringCache.queryCache("user_name", "");
        final String password = stringCache.queryCache("password", "");

        Map<String, String> params = new HashMap<>();
        // The cached password is hashed here because loginAction caches it in plain form.
        params.put("password", MD5Util.getMD5Encoding(password));
        params.put("user_name", userName);

        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/reAuthority", params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // getInt, unlike the optInt used elsewhere, throws when code is missing or not
                    // numeric. Together with the broad catch below, such a reply becomes 601
                    // rather than 401.
                    int login_status = json.getInt("code");
                    if (login_status == 0) {
                        System.out.println("autoLogin=========");
                        // The data field, read as a string, becomes the cookie that showCodeImg
                        // sends with captcha requests. It is written before the 200 broadcast so a
                        // receiver can request a captcha right away.
                        stringCache.addCache("cookie", json.getString("data"));
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.autoLogin");
                    } else {
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.autoLogin");
                    }
                } catch (Exception e) {
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.autoLogin");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.autoLogin");
            }
        }, null);
    }

    /**
     * @param re_token
     * @param action
     * @category 微信自动登录
     */
    public void weChatLogin(final String re_token, final String action) {
        // The caller chooses the broadcast action, so the same flow can report to different
        // receivers. An empty refresh token gets 701 on that action, and no request is made.
        if (TextUtils.isEmpty(re_token)) {
            Action.actionBroadcast(ctx, 701, action);
            return;
        }
        Map<String, String> params = new HashMap<>();

        params.put("refresh_token", re_token);
        LogUtil.e("weChatLogin----params", String.valueOf(params.keySet()));
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/WxLogin", params,
                new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        LogUtil.e("weChatLogin----arg0", String.valueOf(arg1));
                        Action.actionBroadcast(ctx, 601, action);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.e("weChatLogin-------arg0", arg0);
                        if (!TextUtils.isEmpty(arg0)) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                LogUtil.e("weChatLogin-------json", String.valueOf(json));
                                int code = json.optInt("code");

                                LogUtil.e("weChatLogin-------code", arg0);
                                if (code == 0) {
                                    // data is taken with optJSONObject. Each of the seven fields
                                    // is then read with getString, so a missing field throws
                                    // JSONException before anything is saved, giving 601 with the
                                    // cache untouched.
                                    JSONObject data = json.optJSONObject("data");
                                    UserInfo info = new UserInfo();
                                    info.setEmail(data.getString("email_addr"));
                                    info.setIfBind(data.getString("email_check"));
                                    info.setPhoneNumber(data.getString("phone_number"));
                                    info.setRealName(data.getString("real_name"));
                                    info.setSubName(data.getString("nickname"));
                                    info.setUserIconPath(data.getString("user_img"));
                                    info.setUserId(data.getString("user_id"));
                                    // The UserInfo record is saved only after every field has
                                    // parsed, so a half-filled record is never stored by this
                                    // flow.
                                    StringCache.getInstance().saveBusinessDate("userInfo", info);
                                    //保存微信token
                                    stringCache.addCache("wechat_token", re_token);
                                    // The user id replaces the cached user name under both keys
                                    // and the password is set to empty. Credentials from an
                                    // earlier password login are therefore overwritten, and a
                                    // later autoLogin sends this user id with the digest of an
                                    // empty password.
                                    stringCache.addCache("user_name", info.getUserId());
                                    stringCache.addCache("username", info.getUserId());
                                    stringCache.addCache("password", "");
                                    // islogin is set last, just before the 200 broadcast on the
                                    // caller's action.
                                    StringCache.getInstance().saveBooleanPreference("islogin", true);

                                    Action.actionBroadcast(ctx, 200, action);
                                } else {
                                    System.out.println("loginmanager" + json);
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);

                                    Action.actionBroadcast(ctx, 401, action, bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Action.actionBroadcast(ctx, 601, action);
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, action);
                        }
                    }
                }, null);
    }

    /**
     * @param Token
     * @category 脸书登录
     */
    public void FBlogin(final String Token) {
        // Follows the weChatLogin rule: an empty token gives 701 without a request, but here the
        // action string is fixed.
        if (TextUtils.isEmpty(Token)) {
            Action.actionBroadcast(ctx, 701, "com.longse.freeip.FBloginaction");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", Token);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/FbLogin", params,
                new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.FBloginaction");
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.e("AccountManager", arg0);
                        if (!TextUtils.isEmpty(arg0)) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                int code = json.optInt("code");
                                JSONObject data = json.optJSONObject("data");
                                if (code == 0) {
                                    // Unlike weChatLogin, data is read with getJSONObject, so a
                                    // missing data object throws JSONException and is reported as
                                    // 601.
                                    JSONObject jsonObject = json.getJSONObject("data");
                                    UserInfo info = new UserInfo();
                                    info.setEmail(jsonObject.getString("email_addr"));
                                    info.setIfBind(jsonObject.getString("email_check"));
                                    info.setPhoneNumber(jsonObject.getString("phone_number"));
                                    info.setRealName(jsonObject.getString("real_name"));
                                    info.setSubName(jsonObject.getString("nickname"));
                                    info.setUserIconPath(jsonObject.getString("user_img"));
                                    info.setUserId(jsonObject.getString("user_id"));
                                    StringCache.getInstance().saveBusinessDate("userInfo", info);
                                    //保存FB的token
                                    stringCache.addCache("facebook_token", Token);
                                    // The account keys are overwritten as in weChatLogin, while
                                    // the token stays under its own cache key.
                                    stringCache.addCache("user_name", info.getUserId());
                                    stringCache.addCache("username", info.getUserId());
                                    stringCache.addCache("password", "");
                                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.FBloginaction");

                                } else {
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);

                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.FBloginaction", bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("failure");
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.FBloginaction");
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.FBloginaction");
                        }
                    }

                }, null);
    }

    /**
     * @param accessToken
     * @param tokenSecret
     * @category 推特登录
     */
    public void TwitterLogin(final String accessToken, final String tokenSecret) {
        // Neither value is checked for emptiness, so empty tokens are still posted. The access
        // token and its secret are cached only after a successful login.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("token_secret", tokenSecret);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/Twitter", params,
                new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        LogUtil.e("TwitterLogin==onError", arg0 + "###" + arg1 + "###" + arg2);
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.TwitterLoginaction");

                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.e("AccountManager", arg0);
                        if (!TextUtils.isEmpty(arg0)) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                int code = json.optInt("code");
                                JSONObject data = json.optJSONObject("data");
                                if (code == 0) {
                                    // Parsing and caching follow FBlogin: getJSONObject for data,
                                    // seven required string fields, the UserInfo record, then the
                                    // shared account keys and the login flag.
                                    JSONObject jsonObject = json.getJSONObject("data");
                                    UserInfo info = new UserInfo();
                                    info.setEmail(jsonObject.getString("email_addr"));
                                    info.setIfBind(jsonObject.getString("email_check"));
                                    info.setPhoneNumber(jsonObject.getString("phone_number"));
                                    info.setRealName(jsonObject.getString("real_name"));
                                    info.setSubName(jsonObject.getString("nickname"));
                                    info.setUserIconPath(jsonObject.getString("user_img"));
                                    info.setUserId(jsonObject.getString("user_id"));
                                    StringCache.getInstance().saveBusinessDate("userInfo", info);
                                    //保存twitter_token
                                    stringCache.addCache("twitter_token", accessToken);
                                    // The secret is cached next to the token so that both halves
                                    // are stored together.
                                    stringCache.addCache("twitter_token_secret", tokenSecret);
                                    stringCache.addCache("user_name", info.getUserId());
                                    stringCache.addCache("username", info.getUserId());
                                    stringCache.addCache("password", "");
                                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.TwitterLoginaction");

                                } else {
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);

                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.TwitterLoginaction", bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("failure");
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.TwitterLoginaction");
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.TwitterLoginaction");
                        }
                    }

                }, null);
    }


    /**
     * @param clientId
     * @category 谷歌登录
     */
    public void GoogleLogin(final String clientId) {
        // Posts the client id together with a google parameter that carries an empty value. The
        // client id is not checked for emptiness before sending.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("google", "");
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/account/google", params,
                new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.GoogleLoginaction");
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.e("AccountManager", arg0);
                        if (!TextUtils.isEmpty(arg0)) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                int code = json.optInt("code");
                                JSONObject data = json.optJSONObject("data");
                                if (code == 0) {
                                    // Same required fields and caching order as FBlogin; the
                                    // client id is what ends up cached as the token.
                                    JSONObject jsonObject = json.getJSONObject("data");
                                    UserInfo info = new UserInfo();
                                    info.setEmail(jsonObject.getString("email_addr"));
                                    info.setIfBind(jsonObject.getString("email_check"));
                                    info.setPhoneNumber(jsonObject.getString("phone_number"));
                                    info.setRealName(jsonObject.getString("real_name"));
                                    info.setSubName(jsonObject.getString("nickname"));
                                    info.setUserIconPath(jsonObject.getString("user_img"));
                                    info.setUserId(jsonObject.getString("user_id"));
                                    StringCache.getInstance().saveBusinessDate("userInfo", info);
                                    //保存useridToken
                                    stringCache.addCache("google_token", clientId);
                                    stringCache.addCache("user_name", info.getUserId());
                                    stringCache.addCache("username", info.getUserId());
                                    stringCache.addCache("password", "");
                                    StringCache.getInstance().saveBooleanPreference("islogin", true);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.GoogleLoginaction");

                                } else {
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);

                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.GoogleLoginaction", bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("failure");
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.GoogleLoginaction");
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.GoogleLoginaction");
                        }
                    }

                }, null);
    }

    /**
     * @param pfeId
     * @param deviceId
     * @category 微信支付
     */
    public void weChatPay(final String pfeId, final String deviceId) {
        // Posts the package id and the device id without checking either one; the log line below
        // records both values.
        Map<String, String> params = new HashMap<>();
        params.put("pfe_id", pfeId);
        params.put("device_id", deviceId);

        LogUtil.e(TAG, "pfe_id" + pfeId + "===" + "deviceId" + deviceId);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/order/payCloudStorageOrderByWeChat", params,
                new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        LogUtil.e(TAG, "weChatPay==onError" + arg0 + "Exception" + arg1 + "arg2" + arg2);
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.wechatpayaction");
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.e(TAG, "weChatPay" + arg0);
                        if (!TextUtils.isEmpty(arg0)) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                int code = json.optInt("code");
                                JSONObject data = json.optJSONObject("data");
                                if (code == 0) {
                                    // The whole data object is turned back into JSON text and sent
                                    // under responseDatakey, so the receiver must parse it again.
                                    // A missing data object throws here and becomes 601.
                                    JSONObject jsonObject = json.getJSONObject("data");
                                    String orderList = jsonObject.toString();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", orderList);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.wechatpayaction", bundle);
                                } else {
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);

                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.wechatpayaction", bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.wechatpayaction");
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.wechatpayaction");
                        }
                    }

                }, null);
    }

    /**
     * @param deviceId
     * @category 我的套餐信息
     */
    public void getOrderType(final String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        // Fetches the packages for one device. On success the receiver gets the parsed list plus
        // two status strings; failures follow the usual 401 and 601 pattern.
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/order/getOrderType", params,
                new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        LogUtil.e(TAG, "getOrderType==onError" + arg0 + "Exception" + arg1 + "arg2" + arg2);
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.getordertypeaction");
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.e(TAG, "getOrderType" + arg0);
                        if (!TextUtils.isEmpty(arg0)) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                int code = json.optInt("code");
                                if (code == 0) {
                                    List<OrderItem> orderItems = new ArrayList<>();
                                    // data and its orderTypeList array are required, because
                                    // getJSONObject and getJSONArray throw when either is missing,
                                    // giving 601. endTime and isActive are read with optString and
                                    // fall back to an empty string.
                                    JSONObject data = json.getJSONObject("data");
                                    String  endTime =  data.optString("endTime");
                                    String  isActive =  data.optString("isActive");
                                    JSONArray jTypeList = data.getJSONArray("orderTypeList");
                                    // Each array element is turned back into text and handed to
                                    // OrderItem.parse, keeping the server's order. For example,
                                    // three entries yield three items at indexes 0, 1 and 2; an
                                    // empty array yields an empty list and still a 200 broadcast.
                                    for (int i = 0; i < jTypeList.length(); i++) {
                                        OrderItem item = OrderItem.parse(String.valueOf(jTypeList.get(i)));
                                        orderItems.add(item);
                                    }
                                    Bundle bundle = new Bundle();
                                    // ArrayList is Serializable, so the cast holds. The list,
                                    // endTime and isActive travel under responseDatakey,
                                    // responseDatakey2 and responseDatakey3.
                                    bundle.putSerializable("responseDatakey", (Serializable) orderItems);
                                    bundle.putSerializable("responseDatakey2", endTime);
                                    bundle.putSerializable("responseDatakey3", isActive);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.getordertypeaction", bundle);
                                } else {
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);

                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.getordertypeaction", bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.getordertypeaction");
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.getordertypeaction");
                        }
                    }

                }, null);
    }

    /**
     * @param orderId
     * @param deviceId
     * @category 查询微信支付订单
     */
    public void checkWeChatOrder(final String orderId, final String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("device_id", deviceId);
        // Asks the server for the state of an order on a device. Success replies use the keys
        // useCloud and endTime instead of responseDatakey, while rejections still use
        // responseDatakey.
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/order/checkWeChatOrder", params,
                new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        LogUtil.e(TAG, "checkWeChatOrder==onError" + arg0 + "Exception" + arg1 + "arg2" + arg2);
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkwechatorder");
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.e(TAG, "checkWeChatOrder" + arg0);
                        if (!TextUtils.isEmpty(arg0)) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                int code = json.optInt("code");
                                if (code == 0) {
                                    // data is required, but check_result and end_time are optional
                                    // and become empty strings when absent, so a 200 can carry two
                                    // empty values.
                                    JSONObject data = json.getJSONObject("data");
                                    String useCloud = data.optString("check_result");
                                    String endTime = data.optString("end_time");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("useCloud", useCloud);
                                    bundle.putSerializable("endTime", endTime);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.checkwechatorder", bundle);
                                } else {
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);

                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.checkwechatorder", bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkwechatorder");
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkwechatorder");
                        }
                    }

                }, null);
    }

    /**
     * @param txnId
     * @param pfeId
     * @param deviceId
     * @category 查询PayPal支付订单
     */
    public void checkPaypalOrder(final String txnId, final String pfeId, final String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("txn_id", txnId);
        params.put("pfe_id", pfeId);
        params.put("device_id", deviceId);

        // Reply handling matches checkWeChatOrder, but the request also carries the transaction id
        // and the package id, and the result goes to its own action.
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/order/checkOrder", params,
                new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        LogUtil.e(TAG, "checkPayPalOrder==onError" + arg0 + "Exception" + arg1 + "arg2" + arg2);
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkPayPalOrder");
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.e(TAG, "checkPayPalOrder" + arg0);
                        if (!TextUtils.isEmpty(arg0)) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                int code = json.optInt("code");
                                if (code == 0) {
                                    JSONObject data = json.getJSONObject("data");
                                    String useCloud = data.optString("check_result");
                                    String endTime = data.optString("end_time");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("useCloud", useCloud);
                                    bundle.putSerializable("endTime", endTime);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.checkPayPalOrder", bundle);
                                } else {
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);

                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.checkPayPalOrder", bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkPayPalOrder");
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.checkPayPalOrder");
                        }
                    }

                }, null);
    }

    /**
     * @param pfeId
     * @param deviceId
     * @category 领取赠送云空间
     */
    public void usingTheGiftForDeviceFromUs(final String pfeId, final String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("pfe_id", pfeId);
        params.put("device_id", deviceId);
        // Claims the package for a device and reports like the order checks: 200 with useCloud and
        // endTime, 401 with the server msg, and 601 for everything else.
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudserver.example/as/order/usingTheGiftForDeviceFromUs", params,
                new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        LogUtil.e(TAG, "usingTheGiftForDeviceFromUs==onError" + arg0 + "Exception" + arg1 + "arg2" + arg2);
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.actionTheGiftForDeviceFromUs");
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtil.e(TAG, "usingTheGiftForDeviceFromUs" + arg0);
                        if (!TextUtils.isEmpty(arg0)) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                int code = json.optInt("code");
                                if (code == 0) {
                                    // As in the order checks, only data is mandatory; check_result
                                    // and end_time fall back to empty strings when absent.
                                    JSONObject data = json.getJSONObject("data");
                                    String useCloud = data.optString("check_result");
                                    String endTime = data.optString("end_time");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("useCloud", useCloud);
                                    bundle.putSerializable("endTime", endTime);
                                    Action.actionBroadcast(ctx, 200, "com.longse.freeip.actionTheGiftForDeviceFromUs", bundle);
                                } else {
                                    String errorMsg = json.getString("msg");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("responseDatakey", errorMsg);

                                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.actionTheGiftForDeviceFromUs", bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Action.actionBroadcast(ctx, 601, "com.longse.freeip.actionTheGiftForDeviceFromUs");
                            }
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.actionTheGiftForDeviceFromUs");
                        }
                    }
                }, null);
    }
}
