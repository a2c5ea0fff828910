/*
 * Reads and writes device parameters through the native player and turns the native replies into
 * broadcasts. getDeviceSetting and setDeviceSetting queue work on a single worker thread. That
 * work builds a JSON request through createParams, creates a NativeMediaPlayer bound to handler
 * and calls the static JniSendJsonReqToPlatformV2. Replies arrive at handler as message 7827
 * carrying a JniResponseBean, while the payload is read from the static JniResponseBean.jsonData.
 * The handler also updates AppContext.getDeviceInfo and drops the player reference after each
 * reply.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.AppContext;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.utils.JniRequestUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNativeManager implements IManager {

    /**
     * Compared against mType. Only TYPENVR changes how a request is built, and only for set
     * requests.
     */
    public static final int TYPEIPC = 1;
    public static final int TYPENVR = 2;
    private static DeviceNativeManager instance;
    /**
     * A single worker thread runs requests one at a time in submission order, so each request's
     * mType write and createParams read happen in sequence.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Context ctx;
    /**
     * Holds the player created for the latest request. Each new request replaces it, and the
     * handler clears it once a 7827 reply is handled.
     */
    private NativeMediaPlayer nativeMediaPlayer;
    //设备类型 ipc还是nvr
    private int mType = -1;
    public static DeviceNativeManager getInstance() {
        synchronized (DeviceNativeManager.class) {
            if (instance == null) {
                instance = new DeviceNativeManager();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * 处理native返回的设备参数结果
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 7827 is handled. A null obj or an object of another type is
            // ignored and leaves nativeMediaPlayer set.
            if (msg.what == 7827) {
                if (msg.obj == null || !(msg.obj instanceof JniResponseBean)) {
                    return;
                }
                JniResponseBean response = (JniResponseBean) msg.obj;
                LogUtil.e("DeviceNativeManagerDeviceNativeManager");
                // A reply without a type clears the player and reports failure on the get action,
                // even when the request was a set.
                if (response.getType() == null) {
                    //释放
                    nativeMediaPlayer = null;
                    Action.actionBroadcast(ctx, 404, "com.longse.freeip.getnadevpa", null);
                    return;
                }
                LogUtil.e("JNImsg======", String.valueOf(msg.obj));
                LogUtil.e("responseresponse###", String.valueOf(response.getType()));
                switch (response.getType()) {
                    case "set_param":
                        if (response.getResponseCode() == 0) {
                            // A set succeeds only when the bean's code is 0 and jsonData holds its
                            // own "responseCode" of 0. optInt defaults to -1, so
                            // {"responseCode":0} gives success, while {} or {"responseCode":2}
                            // gives 404.
                            if (TextUtils.isEmpty(JniResponseBean.jsonData)) {
                                Action.actionBroadcast(ctx, 404, "com.longse.freeip.setnadevpa", null);
                                return;
                            } else {
                                try {
                                    JSONObject object = new JSONObject(JniResponseBean.jsonData);
                                    int responseCode = object.optInt("responseCode", -1);
                                    if (responseCode == 0) {
                                        Bundle extra = new Bundle();
                                        extra.putSerializable("responseDatakey", JniResponseBean.jsonData);
                                        // Success is reported here with code 0, not 200 as in the
                                        // HTTP managers.
                                        Action.actionBroadcast(ctx, 0, "com.longse.freeip.setnadevpa", extra);
                                    } else {
                                        Action.actionBroadcast(ctx, 404, "com.longse.freeip.setnadevpa", null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Action.actionBroadcast(ctx, 404, "com.longse.freeip.setnadevpa", null);
                                }
                            }
                        } else {
                            Action.actionBroadcast(ctx, 404, "com.longse.freeip.setnadevpa", null);
                        }
                        break;
                    case "get_param":
                        if (response.getResponseCode() == 0) {
                            // Records whether the latest parameter read succeeded, in a flag
                            // shared through AppContext.
                            AppContext.getDeviceInfo = true;
                            LogUtil.e("responseresponse==", JniResponseBean.jsonData);
                            Bundle extra = new Bundle();
                            extra.putSerializable("responseDatakey", JniResponseBean.jsonData);
                            Action.actionBroadcast(ctx, 0, "com.longse.freeip.getnadevpa", extra);
                        } else {
                            AppContext.getDeviceInfo = false;
                            Action.actionBroadcast(ctx, 404, "com.longse.freeip.getnadevpa", null);
                        }
                        break;
                    case "session_status":
                        LogUtil.e("response.getResponseCode()", String.valueOf(response.getResponseCode()));
                        if (response.getResponseCode() == 0) {
                            Action.actionBroadcast(ctx, 0, "com.longse.freeip.getsessionsuccess", null);
                        } else {
                            // A failed session status is reported on the get-parameters action
                            // rather than on a session action.
                            Action.actionBroadcast(ctx, 404, "com.longse.freeip.getnadevpa", null);
                        }
                        break;
                }
                //释放
                nativeMediaPlayer = null;
            }
        }
    };

    /**
     * native获取设备参数
     */
    public void getDeviceSetting(String deviceId, String dev_username, String dev_userpassword) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                LogUtil.e("getDeviceSettinggetDeviceSetting");
                // Records the get action in AppContext before sending. setDeviceSetting leaves
                // this tag unchanged.
                AppContext.setDeviceParamsTag = "com.longse.freeip.getnadevpa";
                String postParma = createGetParams(deviceId, dev_username, dev_userpassword);
                // The player is built with handler before the static send, so the reply can be
                // routed back to this manager.
                nativeMediaPlayer = new NativeMediaPlayer(handler);
                NativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId, postParma);
            }
        });
    }


    /**
     * native设置设备参数
     */

    public void setDeviceSetting(final String deviceId, final String dev_username, final String dev_userpassword, final Map<String, Object> param, final int type) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // mType is assigned inside the task so that createSetParams, running next on the
                // same worker thread, builds with this call's type.
                mType = type;
                String postParma = createSetParams(deviceId, dev_username, dev_userpassword, param);
                LogUtil.e("setDeviceSettingsetDeviceSettingsetDeviceSetting");
                nativeMediaPlayer = new NativeMediaPlayer(handler);
                NativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId, postParma);

            }
        });
    }


    private String createGetParams(String deviceId, String dev_username, String dev_userpassword) {
        String postParma = "";
        // If any credential is null this returns "", and getDeviceSetting still sends that empty
        // string.
        if (deviceId != null && dev_username != null && dev_userpassword != null) {
            Map<String, Object> params = new HashMap<>();
            postParma = createParams(params, deviceId, dev_username, dev_userpassword, false);
        }
        return postParma;
    }

    private String createSetParams(String deviceId, String dev_username, String dev_userpassword, Map<String, Object> param) {
        String postParma = "";
        if (deviceId != null && dev_username != null && dev_userpassword != null) {
            // The caller's map is passed through as is, so it gains the command, device and
            // credential keys.
            postParma = createParams(param, deviceId, dev_username, dev_userpassword, true);
        }
        return postParma;
    }

    private String createParams(Map<String, Object> param, String deviceId, String dev_username, String dev_userpassword, boolean isSet) {
        String postParma = "";
        if (param != null && deviceId != null && dev_username != null && dev_userpassword != null) {
            // Writes into the given map, so a map reused by the caller keeps these keys, including
            // the password.
            param.put("cmd", isSet ? "cmd_set_param" : "cmd_get_param");
            param.put("device_id", deviceId);
            param.put("dev_username", dev_username);
            param.put("dev_passwd", dev_userpassword);
            //注册时保存的设备编号
            param.put("channel_id", 0);
            //画面来源通道
            param.put("channel", 0);
            // Logs a fixed mask instead of the real password.
            LogUtil.debugLog("dev_native##password = %s", "******");
            // An NVR builder is used only for set requests made with TYPENVR. For example,
            // setDeviceSetting with type 2 uses getPostNVRNameParma, while any get, even after an
            // NVR set, uses getRequestToJni.
            if (isSet && mType == TYPENVR) {
                postParma = JniRequestUtils.getPostNVRNameParma(param);
            } else {
                postParma = JniRequestUtils.getRequestToJni(param);
            }
        }
        return postParma;
    }


}
