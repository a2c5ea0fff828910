/*
 * Wraps the cloud device endpoints: each public method builds a parameter map, posts it through
 * HTTPClient (or HTTPClients for alarm deletion), and in the response callback turns the JSON
 * reply into a local broadcast whose action string names the operation and whose integer code
 * reports the outcome. Replies are read as an object with an integer code, where 0 means success,
 * plus data or msg fields. List endpoints parse data into EqupInfo or MemberBean lists and attach
 * them to a Bundle under responseDatakey. Results reach callers only through these broadcasts,
 * never through return values, so screens listen for the action strings. The shared instance holds
 * the Context given to init, which every callback and the cache cleanup use, so init has to run
 * before any reply arrives.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.bean.MemberBean;
import com.xc.hdscreen.db.DBUtils;
import com.xc.hdscreen.ui.player.PlayerConfig;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.HTTPClients;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton implementing IManager. Apart from ctx it keeps no state between
 * requests. Each request's callback is an anonymous StringCallback that captures ctx and the
 * method's final arguments.
 */
public class DeviceControllerManager implements IManager {

    private static final String TAG = "DeviceControllerManager";
    /**
     * Public and mutable; obtain it through getInstance, which creates it on first use.
     */
    public static DeviceControllerManager controllerManager;
    /**
     * Set only by init and null until then. Every response callback passes it to
     * Action.actionBroadcast, and delCache opens SharedPreferences through it.
     */
    private Context ctx;

    /**
     * 单例模式：获取设备控制管理的实例
     *
     * @return DeviceControllerManager
     */
    public static final DeviceControllerManager getInstance() {
        // Creation happens inside a synchronized block, so concurrent first calls build a single
        // instance. The lock is taken on every call, not only the first.
        synchronized (DeviceCateManager.class) {
            if (controllerManager == null) {
                controllerManager = new DeviceControllerManager();
            }
            return controllerManager;
        }
    }

    @Override
    public void init(Context mContext) {
        // A later call replaces the context, and that newer context is also used for replies still
        // pending.
        this.ctx = mContext;
    }


    /**
     * Maps a numeric device type string to a channel count using fixed bands of 100, each with an
     * inclusive upper bound. For example, "2150" falls in 2101–2200 and yields 8, and "4350" falls
     * in 4301–4400 and yields 25. Codes outside every band, such as 1000 or exactly 2000, keep the
     * default of 4. A null or non-numeric string makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    public int createTotalChannel(String deviceType) {
        int count = 4;
        int type = Integer.parseInt(deviceType);
        // The 2xxx and 4xxx families share the counts 4, 8 and 16 for their first three bands;
        // above that they differ.
        if ((type > 2000 && type < 2101) || (type > 4000 && type < 4101)) {
            count = 4;
        } else if ((type > 2100 && type < 2201) || (type > 4100 && type < 4201)) {
            count = 8;
        } else if ((type > 2200 && type < 2301) || (type > 4200 && type < 4301)) {
            count = 16;
        } else if (type > 2300 && type < 2401) {
            count = 24;
        } else if ((type > 2400 && type < 2501) || (type > 4400 && type < 4501)) {
            count = 32;
        } else if ((type > 4500 && type < 4601) || (type > 4300 && type < 4401)) {
            count = 25;
        } else if (type > 4600 && type < 4701) {
            count = 9;
        } else if (type > 4700 && type < 4801) {
            count = 36;
        } else if (type > 4800 && type < 4901) {
            count = 64;
        }
        return count;
    }

    /**
     * <br>Description: 本地设备列表
     */
    public void getLocalDeviceAction() {
        // The request carries an empty parameter map.
        Map<String, String> maps = new HashMap<>();
        new HTTPClient(HTTPClient.POST_METHOD,
                "http://www.cloudservice.example/as/device/getLocaleDevices", maps,
                new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String arg0, int arg1) {
                        // Any parse failure, such as a missing code or data field or a body that
                        // is not JSON, lands in the catch and is broadcast as 601. That is the
                        // same code onError uses, so listeners cannot tell a bad reply from a
                        // failed transport.
                        try {
                            JSONObject jobj = new JSONObject(arg0);
                            // getInt throws when code is absent or not numeric. Such a reply goes
                            // to the 601 branch rather than 401.
                            int code = jobj.getInt("code");
                            if (code == 0) {
                                JSONArray jArray = jobj.getJSONArray("data");
                                List<EqupInfo> Equpinfos = new ArrayList<>();
                                // getJSONObject throws on a non-object element, which discards the
                                // whole list and yields 601. Entries that EqupInfo.parse returns
                                // null for are simply dropped, so the list can be shorter than the
                                // array.
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jobject = jArray.getJSONObject(i);
                                    if (jobject != null) {
                                        EqupInfo deviceInfo = EqupInfo.parse(jobject);
                                        if (deviceInfo != null) {
                                            Equpinfos.add(deviceInfo);
                                        }
                                    }
                                }
                                // The list is attached under responseDatakey. An empty data array
                                // still produces 200 with an empty list.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("responseDatakey", (Serializable) Equpinfos);
                                Action.actionBroadcast(ctx, 200, "com.longse.freeip.getlocaldeviceaction", bundle);
                            } else {
                                // A nonzero server code sends 401 with no bundle, so the server's
                                // msg does not reach listeners, unlike the rename and bind
                                // methods.
                                Action.actionBroadcast(ctx, 401, "com.longse.freeip.getlocaldeviceaction");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaldeviceaction");
                        }
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.getlocaldeviceaction");
                    }
                },
                null);
    }

    /**
     * <br>Description: VR设备列表
     */
    public void getVrDeviceAction() {
        // Same flow as getLocalDeviceAction, but against the VR list endpoint and under its own
        // action string. Each accepted device is also written to the debug log with its index and
        // the array size.
        Map<String, String> maps = new HashMap<>();
        new HTTPClient(HTTPClient.POST_METHOD,
                "http://www.cloudservice.example/as/device/getVrDevices", maps,
                new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String arg0, int arg1) {
                        try {
                            JSONObject jobj = new JSONObject(arg0);
                            int code = jobj.getInt("code");
                            if (code == 0) {
                                JSONArray jArray = jobj.getJSONArray("data");
                                List<EqupInfo> Equpinfos = new ArrayList<EqupInfo>();
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jobject = jArray.getJSONObject(i);
                                    if (jobject != null) {
                                        EqupInfo deviceInfo = EqupInfo
                                                .parse(jobject);
                                        if (deviceInfo != null) {
                                            LogUtil.debugLog("DeviceControllerManager##getDeviceList parse Equpinfo = " + deviceInfo.toString() +"##size = "+jArray.length()+"## i = "+i);
                                            Equpinfos.add(deviceInfo);
                                        }
                                    }
                                }
                                    // Reached only when code is 0, with whatever entries survived
                                    // parsing.
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(
                                            "responseDatakey",
                                            (Serializable) Equpinfos);
                                    Action.actionBroadcast(ctx,
                                            200,
                                            "com.longse.freeip.getvrdeviceaction",
                                            bundle);

                            } else {
                                // Nonzero server code: 401 with no bundle.
                                Action.actionBroadcast(ctx,
                                        401,
                                        "com.longse.freeip.getvrdeviceaction");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached for parse failures and for any exception thrown by
                            // EqupInfo.parse or the logging call.
                            Action.actionBroadcast(ctx,
                                    601,
                                    "com.longse.freeip.getvrdeviceaction");
                        }
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        Action.actionBroadcast(ctx,
                                601,
                                "com.longse.freeip.getvrdeviceaction");
                    }
                },
                null);
    }

    /**
     * <br>Description: 综合设备列表
     */
    public void getAllDevicesAction() {
        // Fetches the combined device list. This is the only list method here that also caches the
        // raw reply.
        Map<String, String> maps = new HashMap<>();
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudservice.example/as/device/getAllDevices", maps, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    JSONObject jobj = new JSONObject(arg0);
                    int code = jobj.getInt("code");
                    if(code == 0) {
                        JSONArray jArray = jobj.getJSONArray("data");
                        // The raw data array is cached as a string under saveDevice before any
                        // element is parsed. The cache is therefore replaced even if a later
                        // element makes parsing fail and the broadcast is 601.
                        StringCache.getInstance().addCache("saveDevice", String.valueOf(jArray));
                        List<EqupInfo> Equpinfos = new ArrayList<EqupInfo>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobject = jArray.getJSONObject(i);
                            if (jobject != null) {
                                EqupInfo deviceInfo = EqupInfo.parse(jobject);
                                if (deviceInfo != null) {
                                    LogUtil.debugLog("DeviceControllerManager##getDeviceList parse Equpinfo = " + deviceInfo.toString() + "##size = " + jArray.length() + "## i = " + i);
                                    Equpinfos.add(deviceInfo);
                                }
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("responseDatakey", (Serializable) Equpinfos);
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.getalldeviceaction", bundle);
                        LogUtil.debugLog("DeviceControllerManager##getDeviceList response parse ok");
                    } else {
                        // A nonzero code leaves the saveDevice cache untouched, because caching
                        // happens only on the code-0 path.
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.getalldeviceaction");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.getalldeviceaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                // Transport failure: 601 with no bundle, and the cache is not touched.
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.getalldeviceaction");
            }
        }, null);
    }

    /**
     * <br>Description: 设置设备名称
     *
     * @param deviceId
     * @param deviceName
     */
    public void setDeviceNameAction(String deviceId, final String deviceName) {
        // Sends device_id and device_name. Nothing local is changed; the only outcome is the
        // setdevice broadcast.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("device_name", deviceName);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudservice.example/as/device/setDeviceName", params, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    JSONObject jobj = new JSONObject(arg0);
                    int code = jobj.getInt("code");
                    if (code == 0) {
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.setdevice");
                    } else {
                        // getString throws if msg is absent, which turns a server refusal into 601
                        // instead of 401 with a message.
                        String msg = jobj.getString("msg");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("responseDatakey", msg);
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.setdevice", bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.setdevice");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                // Transport errors use the same 601 as parse errors.
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.setdevice");
            }
        }, null);
    }

    /**
     * 解绑设备
     *
     * @param deviceId
     */
    public void breakDeviceAction(final String deviceId) {
        // Asks the server to unbind deviceId. Only after a code-0 reply does it purge the device
        // from local caches, then it announces success with the id in the bundle.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudservice.example/as/device/breakDevice", params, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    JSONObject jobj = new JSONObject(arg0);
                    // optInt returns 0 when code is missing, so a reply without code counts as
                    // success here, unlike the methods that use getInt.
                    int code = jobj.optInt("code");
                    if (code == 0) {
                        Bundle bundle = new Bundle();
                        // The id is put into the bundle as a plain String so receivers can remove
                        // that device from their lists.
                        bundle.putString("responseDatakey", deviceId);
                        // Both saved layouts, modes 1 and 2, are purged. The database cleanup
                        // inside delCache runs on each of the two calls.
                        delCache(deviceId, 1);
                        delCache(deviceId, 2);
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.deldevice", bundle);
                    } else {
                        String msg = jobj.optString("msg");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("responseDatakey", msg);
                        // A server refusal is reported as 404 here, not 401. optString turns a
                        // missing msg into an empty string rather than an exception.
                        Action.actionBroadcast(ctx, 404, "com.longse.freeip.deldevice", bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception thrown by delCache also ends up here, so a cleanup failure is
                    // reported as 601 even though the server had already unbound the device.
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.deldevice");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.deldevice");
            }
        }, null);
    }

    /**
     * 清除该设备下，所有的有关设备ID和所有通道的缓存数据
     *
     * @param deviceId
     */
    private void delCache(final String deviceId, int mode) {
        // Removes one device from local storage in two steps: first the database rows through
        // DBUtils, then the player layout JSON stored in the per-user preferences file for the
        // given mode. A null or empty id returns before either step.
        if (TextUtils.isEmpty(deviceId)) return;
        // 根据设备ID删除未绑定设备的所有缓存
        DBUtils.getInstance().deleteDeviceCacheUnbind(deviceId);
        // 从SharePreference重新保存一份没有该设备所有通道的视频分割信息
        String spFileName = "playerlistsavekey" + mode
                + StringCache.getInstance().queryCache("user_name", "");
        // The file name is the key prefix, then the mode, then the cached user name; for example,
        // mode 1 and user "demo" give playerlistsavekey1demo. Mode 0 opens the file as private to
        // the app.
        SharedPreferences sp = ctx.getSharedPreferences(spFileName, 0);
        // An empty string means nothing was saved, and in that case the file is left as it is.
        String playerListJson = sp.getString("playerlistsavekey", "");
        if (!TextUtils.isEmpty(playerListJson)) {
            Map<Integer, PlayerConfig> playerMap = new HashMap<>();
            // 从sp获取播放器通道信息
            try {
                JSONObject jobj = new JSONObject(playerListJson);
                JSONArray array = jobj.optJSONArray("playerlist");
                // A stored object with no playerlist array is left unchanged on disk.
                if (array == null) return;
                PlayerConfig player = null;
                // key and player are declared outside the loop, so each iteration overwrites the
                // previous element's values.
                int arrLength = array.length(), key = 0;
                LogUtil.debugLog("PlayerConfig##parase arrLength = %d", arrLength);
                for (int i = 0; i < arrLength; i++) {
                    JSONObject subJObj = array.optJSONObject(i);
                    if (subJObj != null) {
                        // The map below is keyed by mapKey, so when two saved elements share a
                        // mapKey the later one replaces the earlier.
                        key = subJObj.optInt("mapKey");
                        String deviceIdTmp = subJObj.optString("deviceId");
                        if (deviceId.equals(deviceIdTmp)) // 根据设备ID判断是哪个设备，找到即跳过
                            continue;
                        // The constructor arguments and the setters below copy the JSON keys one
                        // for one. Any key missing from the element becomes 0, false or an empty
                        // string through the opt getters.
                        player = new PlayerConfig(subJObj.optInt("tMode"), subJObj.optInt("mode")
                                , subJObj.optString("deviceId"), subJObj.optInt("maxChannel")
                                , subJObj.optString("userName"), subJObj.optString("privateName")
                                , subJObj.optString("privatePWD"), subJObj.optString("privateServer")
                                , subJObj.optInt("privatePort"), subJObj.optString("deviceName")
                                , subJObj.optString("local_user"), subJObj.optString("local_pwd")
                                , subJObj.optString("sys_version"));
                        player.setDirect(subJObj.optBoolean("isdirect"));
                        player.setTypeString(subJObj.optString("typestring"));
                        player.setUrl(subJObj.optString("url"));
                        player.setStream(subJObj.optInt("stream"));
                        player.setChannel(subJObj.optInt("channel"));
                        player.setChannelName(subJObj.optString("channelName"));
                    }
                    if (player != null) {
                        playerMap.put(key, player);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also reached after a JSONException, in which case whatever was collected before the
            // error is written back. An empty map still serializes to {"playerlist": []}, which is
            // not empty, so removing the last saved device writes an empty list rather than
            // keeping the old one.
            String mes = playerList2String(playerMap);
            if (!TextUtils.isEmpty(mes)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("playerlistsavekey", mes);
                // apply updates the in-memory preferences immediately and writes them to disk
                // asynchronously.
                editor.apply();
            }
        }
    }

    /**
     * 播放器列表转JSON字符串
     *
     * @param playerMap
     * @return
     */
    private String playerList2String(Map<Integer, PlayerConfig> playerMap) {
        // Builds the JSON by hand: each entry contributes PlayerConfig.createJSONStr called with
        // its map key, and entries are joined by commas. A null map gives an empty string, which
        // delCache treats as nothing to save.
        if (playerMap == null) return "";
        StringBuilder result = new StringBuilder();
        result.append("{\"playerlist\": [");
        Set<Map.Entry<Integer, PlayerConfig>> playerSet = playerMap.entrySet();
        // count runs from 1 to the set size, so a comma follows every entry except the last. With
        // two entries the output is {"playerlist": [A,B]}.
        int count = 0;
        Iterator<Map.Entry<Integer, PlayerConfig>> iterator = playerSet.iterator();
        Map.Entry<Integer, PlayerConfig> playerEntry;
        // HashMap iteration order is unspecified, so entries are not guaranteed to come out in key
        // order.
        while (iterator.hasNext()) {
            count++;
            playerEntry = iterator.next();
            result.append(playerEntry.getValue().createJSONStr(playerEntry.getKey()));
            if (count < playerSet.size()) result.append(",");
        }
        result.append("]}");
        // Logs the full serialized list, including every field createJSONStr emits.
        LogUtil.debugLog("DeviceControllerManager##playerList2String result = %s", result.toString());
        return result.toString();
    }


    /**
     * <br>描述: 绑定设备
     *
     * @param deviceId
     * @param localUser
     * @param localPwd
     * @param verify
     */
    public void bindDeviceAction(String deviceId, String localUser, String localPwd, String verify) {
        // Sends the device id, its local user and password, and the verify value. A code-0 reply
        // produces only a bare 200 broadcast with no device data, so listeners need to refetch
        // lists themselves.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("local_user", localUser);
        params.put("local_pwd", localPwd);
        params.put("verify", verify);
        new HTTPClient(HTTPClient.POST_METHOD, "https://www.cloudservice.example/as/device/bindDevice", params, new StringCallback() {
            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    // The raw reply is logged before parsing, so it is visible even when parsing
                    // fails.
                    LogUtil.e("bindDeviceAction==arg0", arg0);
                    JSONObject jobj = new JSONObject(arg0);
                    int code = jobj.getInt("code");
                    if (code == 0) {
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.binddeviceaction");
                    } else {
                        // The server's msg is forwarded under responseDatakey with 401. A missing
                        // msg throws and becomes 601.
                        String errorCode = jobj.getString("msg");
                        LogUtil.e("bindDeviceAction==arg0", errorCode);
                        Bundle bundle = new Bundle();
                        bundle.putString("responseDatakey", errorCode);
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.binddeviceaction", bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch covers every Exception, including a non-JSON body.
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.binddeviceaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.binddeviceaction");
            }
        }, null);
    }

    /**
     * <br>描述: 设置设备名称和类型
     *
     * @param deviceId
     * @param cateId
     * @param deviceName
     */
    public void setDeviceNameAndTypeAction(String deviceId, String cateId, String deviceName) {
        // Same request shape as setDeviceNameAction, plus cate_id. A refusal broadcasts 401
        // without the server's msg.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("cate_id", cateId);
        params.put("device_name", deviceName);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudservice.example/as/device/setDeviceNameAndType", params, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    JSONObject jobj = new JSONObject(arg0);
                    int code = jobj.getInt("code");
                    if (code == 0) {
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.setdevicenameandtypeaction");
                    } else {
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.setdevicenameandtypeaction");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures and transport errors share 601.
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.setdevicenameandtypeaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.setdevicenameandtypeaction");
            }
        }, null);
    }

    /**
     * 修改设备帐号
     *
     * @param deviceId
     * @param localUser
     * @param localPwd
     */
    public void changedAccountAction(String deviceId, String localUser, String localPwd) {
        // Posts device_id with the local user and password to checkDeviceLocalUserPwd. The outcome
        // is reported only through the changeaccountaction broadcast.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("local_user", localUser);
        params.put("local_pwd", localPwd);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudservice.example/as/device/checkDeviceLocalUserPwd", params, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    JSONObject jobj = new JSONObject(arg0);
                    // optInt treats a missing code as 0, and so as success.
                    int code = jobj.optInt("code");
                    if (code == 0) {
                        // Success broadcasts code itself, which is 0 here, not 200 as in most
                        // other methods, so receivers for this action must test for 0.
                        Action.actionBroadcast(ctx, code, "com.longse.freeip.changeaccountaction");
                    } else {
                        String msg = jobj.getString("msg");
                        Bundle bundle = new Bundle();
                        bundle.putString("responseDatakey", msg);
                        // A server refusal is reported as 601 with msg attached. A 601 with a
                        // bundle therefore means refusal, while a 601 without one means a missing
                        // msg, a parse failure or a transport error.
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.changeaccountaction", bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.changeaccountaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                // Transport failure: 601 with no bundle, the same as a parse error.
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.changeaccountaction");
            }
        }, null);
    }

    /**
     * 获取设备的绑定用户
     *
     * @param deviceId
     */
    public void getBindDeviceUserList(String deviceId) {
        // Fetches the users bound to deviceId and broadcasts them as a MemberBean list. Parsing
        // follows the device-list methods, and entries that MemberBean.parse returns null for are
        // dropped.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudservice.example/as/device/getBindDeviceUserList", params, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    LogUtil.e("getBindDeviceUserList", arg0);
                    JSONObject jobj = new JSONObject(arg0);
                    int code = jobj.getInt("code");
                    if (code == 0) {
                        // getJSONArray throws if data is missing or not an array, which turns a
                        // code-0 reply into 601.
                        JSONArray jArray = jobj.getJSONArray("data");
                        List<MemberBean> Memberinfo = new ArrayList<MemberBean>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobject = jArray.getJSONObject(i);
                            if (jobject != null) {
                                MemberBean arrayConfig = MemberBean.parse(jobject);
                                if (arrayConfig != null) {
                                    Memberinfo.add(arrayConfig);
                                }
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("responseDatakey",
                                (Serializable) Memberinfo);
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.getbinddeviceuserlistaction",
                                bundle);
                    } else {
                        // On a refusal, msg is attached with 401. A missing msg throws and is
                        // caught as 601.
                        String msg = jobj.getString("msg");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("responseDatakey",
                                msg);
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.getbinddeviceuserlistaction",
                                bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("getBindDeviceUserList", "actionResponseError");
                    // The failure is logged under a fixed tag before the 601 broadcast, so the
                    // cause is visible only in the printed stack trace.
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.getbinddeviceuserlistaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int i) {
                LogUtil.e("getBindDeviceUserList", "onError");
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.getbinddeviceuserlistaction");
            }
        }, null);

    }

    /**
     * 绑定共享设备
     *
     * @param deviceId
     * @param localUser
     * @param localPwd
     */
    public void bindSharedDevice(String deviceId, String localUser, String localPwd) {
        // Binds a shared device using its local credentials. Because code is read with optInt, a
        // reply with no code counts as success.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("local_user", localUser);
        params.put("local_pwd", localPwd);
        new HTTPClient(HTTPClient.POST_METHOD,
                "http://www.cloudservice.example/as/device/BindSharedDevice", params,
                new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String arg0, int arg1) {
                        try {
                            JSONObject jobj = new JSONObject(arg0);
                            int code = jobj.optInt("code");
                            if (code == 0) {
                                Action.actionBroadcast(ctx, 200, "com.longse.freeip.bindsharedeviceaction");
                            } else {
                                // getString throws when msg is absent, which moves the refusal
                                // into the catch as 601.
                                String msg = jobj.getString("msg");
                                Bundle bundle = new Bundle();
                                bundle.putString("responseDatakey", msg);
                                Action.actionBroadcast(ctx, 401, "com.longse.freeip.bindsharedeviceaction",
                                        bundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Action.actionBroadcast(ctx, 601,
                                    "com.longse.freeip.bindsharedeviceaction");
                        }
                    }

                    @Override
                    public void onError(Call request, Exception arg1, int arg2) {
                        // Transport failure: 601 with no bundle.
                        Action.actionBroadcast(ctx, 601, "com.longse.freeip.bindsharedeviceaction");
                    }
                }, null);
    }

    /**
     * 取消绑定设备
     *
     * @param deviceId
     * @param userIds
     */
    public void bindSharedDevice(String deviceId, String userIds) {
        // Shares its name with the three-argument overload, but this one posts to
        // cancleBindDeviceByUserIds and broadcasts under its own action. Java picks the overload
        // by argument count, so passing two strings removes the listed users' bindings. user_ids
        // is sent as the single string given.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("user_ids", userIds);
        new HTTPClient(HTTPClient.POST_METHOD,
                "http://www.cloudservice.example/as/device/cancleBindDeviceByUserIds", params,
                new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String arg0, int arg1) {
                        try {
                            JSONObject jobj = new JSONObject(arg0);
                            // A missing code counts as success through optInt, as in the other
                            // shared-device method.
                            int code = jobj.optInt("code");
                            if (code == 0) {
                                Action.actionBroadcast(ctx, 200, "com.longse.freeip.canclebinddevicebyuseraction");
                            } else {
                                String msg = jobj.getString("msg");
                                Bundle bundle = new Bundle();
                                bundle.putString("responseDatakey", msg);
                                Action.actionBroadcast(ctx, 401, "com.longse.freeip.canclebinddevicebyuseraction",
                                        bundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Action.actionBroadcast(ctx, 601,
                                    "com.longse.freeip.canclebinddevicebyuseraction");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception arg1, int arg2) {
                        // The call and the exception are logged before the generic 601 broadcast.
                        LogUtil.e("onError", String.valueOf(call));
                        LogUtil.e("onError Exception", String.valueOf(arg1));
                        Action.actionBroadcast(ctx, 601,
                                "com.longse.freeip.canclebinddevicebyuseraction");
                    }
                }, null);
    }

    /**
     * 修改通道名称
     *
     * @param deviceId
     * @param channel
     * @param channelName
     */
    public void changeChannelName(String deviceId, String channel,
                                  String channelName) {
        Map<String, String> params = new HashMap<>();
        // Null arguments are replaced with empty strings, so the parameter map never holds a null
        // value.
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("channel", channel == null ? "" : channel);
        params.put("channel_name", channelName == null ? "" : channelName);
        // This HTTPClient constructor takes the context and an action name instead of a callback,
        // so no reply parsing for channel renames happens in this class.
        new HTTPClient(ctx,
                "http://www.cloudservice.example/as/device/setDeviceChannelName", params,
                "com.longse.freeip.changeChannelNameaction");
    }

    /**
     * 删除报警消息
     *
     * @param msg
     */
    public void delEventMsg(List<EventMsg> msg) {
        if (msg == null || msg.size() == 0) {
            // A null or empty list broadcasts 701 and sends no request.
            Action.actionBroadcast(ctx, 701, "com.longse.freeip.deleventmsg");
            return;
        }
        LogUtil.e("delEventMsg------1---msg", String.valueOf(msg));
        // Each message's am_id is converted to an Integer. Null messages and ids that fail
        // conversion are skipped after a stack trace, and if every id fails an empty list is still
        // sent.
        List<Integer> params = new ArrayList<>();
        for (EventMsg m : msg) {
            if (m != null) {
                try {
                    params.add(Integer.valueOf(m.getAm_id()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.e("delEventMsg------2----params", String.valueOf(params));
        // 网络请求
        new HTTPClients(
                "http://www.cloudservice.example/as/device/deleteAlarmMessage", params,
                new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String arg0, int arg1) {
                        try {
                            LogUtil.debugLog("delEventMsg##response = %s",arg0);
                            LogUtil.e("delEventMsg------3----arg0", String.valueOf(arg0));
                            JSONObject jobj = new JSONObject(arg0);
                            int code = jobj.getInt("code");
                            if (code == 0) {
                                // Success is broadcast as 0 here. Every failure, whether a
                                // refusal, a parse error or a transport error, is broadcast as
                                // 404, so this action never uses 200 or 601.
                                Action.actionBroadcast(ctx, 0, "com.longse.freeip.deleventmsg");
                            } else {
                                Action.actionBroadcast(ctx, 404, "com.longse.freeip.deleventmsg");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Action.actionBroadcast(ctx, 404, "com.longse.freeip.deleventmsg");
                        }
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        // A transport error is reported the same way as a refusal.
                        Action.actionBroadcast(ctx, 404, "com.longse.freeip.deleventmsg");
                    }
                }, "");
    }

    /**
     * 根据设备ID检测此设备是否可以绑定
     */
    public void checkDevice(String deviceId) {
        // Asks the account endpoint whether deviceId can be bound. On code 0, the boolean data
        // field is sent out under responseDatakey with 200.
        LogUtil.e("checkDevice", deviceId);
        LogUtil.e("CheckDeviceUrl", "http://www.cloudservice.example/common/account/checkDevice");
        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        new HTTPClient(HTTPClient.POST_METHOD, "http://www.cloudservice.example/common/account/checkDevice", params, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("checkDevice==arg0", arg0);
                try {
                    JSONObject jobj = new JSONObject(arg0);
                    // A missing code is read as 0, so such a reply goes down the success path.
                    int code = jobj.optInt("code");
                    if (code == 0) {
                        Bundle bundle = new Bundle();
                        // optBoolean yields false when data is missing or cannot be read as a
                        // boolean, so listeners cannot tell an absent answer from a negative one.
                        bundle.putBoolean("responseDatakey", jobj.optBoolean("data"));
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.actionCheckDevice", bundle);
                    } else {
                        // getString throws on a missing msg, which lands in the catch as 601.
                        String msg = jobj.getString("msg");
                        Bundle bundle = new Bundle();
                        bundle.putString("responseDatakey", msg);
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.actionCheckDevice", bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only JSONException is caught in this callback.
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.actionCheckDevice");
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtil.e("checkDevice", String.valueOf(call) +"Exception==" + e);
                // A transport failure is logged with the call and exception, then reported as 601
                // with no bundle.
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.actionCheckDevice");
            }
        }, null);
    }

}
