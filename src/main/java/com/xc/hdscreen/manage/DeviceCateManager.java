/*
 * Sends device-group and cloud-storage requests to fixed HTTPS endpoints, parses the JSON replies
 * and reports each outcome as a broadcast. Each public method builds a parameter map and hands it
 * to an HTTPClient with a POST method and a StringCallback. The result then comes back through
 * onError or onResponse. Every callback calls Action.actionBroadcast with the ctx stored by init,
 * a result code and a per-request action string. Some also attach a Bundle under
 * "responseDatakey". The methods return before any reply arrives, so callers learn results only by
 * listening for these action strings.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.CloudDevcieBean;
import com.xc.hdscreen.bean.CloudVideoBean;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCateManager implements IManager {

    private static final String TAG = "DeviceCateManager";
    /**
     * Shared instance that getInstance creates lazily under the class lock. The field is public,
     * so other code can read or replace it directly.
     */
    public static DeviceCateManager cateManager;
    /**
     * Context that every callback passes to Action.actionBroadcast. It stays null until init runs,
     * so requests issued before init broadcast with a null context.
     */
    private Context ctx;

    /**
     * Takes the class lock on every call, not only on first creation, so concurrent first calls
     * still produce a single instance.
     */
    public static final DeviceCateManager getInstance() {
        synchronized (DeviceCateManager.class) {
            if (cateManager == null) {
                cateManager = new DeviceCateManager();
            }
            return cateManager;
        }
    }

    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 获取设备分组列表
     *
     * @return void
     */
    public void actionGetFenzuAction() {
        // The group list request sends an empty parameter map.
        Map<String, String> params = new HashMap<String, String>();
        String host = "https://www.cloudserver.example/as/deviceCate/getFenZuList";
        new HTTPClient(HTTPClient.POST_METHOD, host, params, new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                // Transport failures report 601, while parse and decode failures further down
                // report 401.
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.getfenzuaction");
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("cs======actionGetFenzuAction", arg0);
                // An empty or null body is treated like a transport failure and also reports 601.
                if (TextUtils.isEmpty(arg0)) {
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.getfenzuaction");
                    return;
                }
                JSONObject object = null;
                try {
                    object = new JSONObject(arg0);
                    // optInt returns 0 when "code" is absent or not numeric, so a body with no
                    // code at all is taken as success. The update, delete and save requests below
                    // use getInt, which throws in that case.
                    if (object.optInt("code") == 0) {
                        List<CateItem> list = new ArrayList<>();
                        JSONArray jsonArray = object.optJSONArray("data");
                        //缓存分组详情列表到本地
                        StringCache.getInstance().addCache("savegroup", String.valueOf(jsonArray));
                        list.clear();
                        // The null check sits in the loop condition, so a missing array gives zero
                        // iterations instead of an exception.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            // getJSONObject throws JSONException when an element is not an object,
                            // which aborts the whole list and reports 401.
                            JSONObject item = jsonArray.getJSONObject(i);
                            CateItem cateItem = new CateItem();
                            cateItem.cateId = item.optString("cate_id");
                            // Names arrive URL-encoded and are decoded as UTF-8; for example
                            // "Home%20A" or "Home+A" becomes "Home A". A malformed escape such as
                            // "%zz" throws IllegalArgumentException, which neither catch block
                            // below handles.
                            cateItem.cateName = URLDecoder.decode(item.optString("cate_name"), "UTF-8");
                            list.add(cateItem);
                        }
                        Bundle extra = new Bundle();
                        // The ArrayList is serializable itself, which is why the cast to
                        // Serializable succeeds.
                        extra.putSerializable("responseDatakey", (Serializable) list);
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.getfenzuaction", extra);
                    } else {
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.getfenzuaction");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.getfenzuaction");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 401, "com.longse.freeip.getfenzuaction");
                }


            }

        }, null);
    }

    /**
     * 更新分组名字
     *
     * @param cat_name 当前分组名字
     * @param cat_id   当前分组id
     * @return void
     */
    public void actionUpdateFenzuAction(String cat_name, String cat_id) {
        Map<String, String> params = new HashMap<String, String>();
        // The server receives the new name under "cate_name" and the group under "cate_id".
        params.put("cate_name", cat_name);
        params.put("cate_id", cat_id);
        String host = "https://www.cloudserver.example/as/deviceCate/updateFenZu";
        new HTTPClient(HTTPClient.POST_METHOD, host, params, new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.updatefenzuaction");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    LogUtil.debugLog("update group name response = %s", arg0);
                    JSONObject object = new JSONObject(arg0);
                    // getInt throws when "code" is missing or not numeric, so such replies go to
                    // the catch block and report 601.
                    int code = object.getInt("code");
                    if (code == 0) {
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.updatefenzuaction");
                    } else {
                        // A non-zero server code is passed through unchanged as the broadcast
                        // code. For example, {"code":3,"msg":"exists"} broadcasts 3 with "exists".
                        // A reply missing "msg" makes getString throw, so 601 is reported instead.
                        String msg = object.getString("msg");
                        Bundle extra = new Bundle();
                        extra.putSerializable("responseDatakey", msg);
                        Action.actionBroadcast(ctx, code, "com.longse.freeip.updatefenzuaction", extra);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.updatefenzuaction");
                }
            }

        }, null);
    }

    /**
     * @param item 删除的的分组对象
     * @return void
     */
    public void actionDeleteFenZuAction(CateItem item) {
        Map<String, String> params = new HashMap<String, String>();
        // item must be non-null, because getCateId is called on it before any request is made.
        params.put("cate_id", item.getCateId());
        String host = "https://www.cloudserver.example/as/deviceCate/deleteFenZu";
        new HTTPClient(HTTPClient.POST_METHOD, host, params, new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.deletefenzuaction");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    JSONObject object = new JSONObject(arg0);
                    int code = object.getInt("code");
                    if (code == 0) {
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.deletefenzuaction");
                    } else {
                        String msg = object.getString("msg");
                        Bundle extra = new Bundle();
                        extra.putSerializable("responseDatakey", msg);
                        // Unlike the update request, any non-zero server code is reported as a
                        // fixed 401, with the server message attached.
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.deletefenzuaction", extra);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.deletefenzuaction");
                }
            }

        }, null);
    }

    /**
     * 保存分组
     *
     * @param cateName
     */
    public void actionSaveFenZuAction(String cateName) {
        Map<String, String> params = new HashMap<String, String>();
        // This endpoint receives the new name under the key "cat_name", while the update request
        // sends "cate_name".
        params.put("cat_name", cateName);
        String host = "https://www.cloudserver.example/as/deviceCate/saveFenzu";
        new HTTPClient(HTTPClient.POST_METHOD, host, params, new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.savefenzuaction");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    JSONObject object = new JSONObject(arg0);
                    int code = object.getInt("code");
                    if (code == 0) {
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.savefenzuaction");
                    } else {
                        String msg = object.getString("msg");
                        Bundle extra = new Bundle();
                        extra.putSerializable("responseDatakey", msg);
                        // Non-zero server codes become a fixed 401 carrying the server message. A
                        // missing message throws and falls to 601.
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.savefenzuaction", extra);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.savefenzuaction");
                }
            }

        }, null);
    }

    /**
     * 更改设备所属组
     *
     * @param device_id 更改设备所属组
     * @param cate_id   更改设备所属组
     */
    public void actionChangeDeviceCateAction(String device_id, String cate_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", device_id);
        params.put("cate_id", cate_id);
        String host = "https://www.cloudserver.example/as/deviceCate/changDeviceCate";
        new HTTPClient(HTTPClient.POST_METHOD, host, params, new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                // Every broadcast of this method uses this exact action string, so receivers must
                // register with the same spelling.
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.cahngedeviceaction");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    JSONObject object = new JSONObject(arg0);
                    int code = object.getInt("code");
                    if (code == 0) {
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.cahngedeviceaction");
                    } else {
                        // A non-zero code reports 401 with no extra, so receivers get no server
                        // message for this request.
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.cahngedeviceaction");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.cahngedeviceaction");
                }
            }

        }, null);

    }

    /**
     * 获取云存查询列表
     *
     * @param device_id 需要查询云存的设备ID
     * @param vl_id     数据库中数据的编号
     */
    public void actionGetCloudVideoList(String device_id, String vl_id) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", device_id);
        // vl_id is sent as given alongside the device id; neither value is checked for null before
        // the request.
        params.put("vl_id", vl_id);

        LogUtil.e("actionGetCloudDeviceList===device_id====", device_id + ";;;;" + vl_id);


        final String url = "https://www.cloudserver.example/as/device/getDeviceCloudStorageVideoList";
        new HTTPClient(HTTPClient.POST_METHOD, url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The three cloud-storage methods report every failure as 501, whether it comes
                // from transport, parsing or a server error. Only success uses 200.
                Action.actionBroadcast(ctx, 501, "com.longse.freeip.getCloudVideoList");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.e("actionGetCloudDeviceList===arg0", response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // When code is 0 but "data" is missing or not an array, control falls through
                    // to the plain 501 at the end of the try block.
                    if (code == 0) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null) {
                            int size = jsonArray.length();
                            ArrayList<CloudVideoBean> arrayList = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                // optJSONObject yields null for entries that are not objects.
                                // Entries for which parse returns null are dropped, so the list
                                // can be shorter than the array. For example, a data array of
                                // three items with one unparseable entry broadcasts 200 with two
                                // beans.
                                CloudVideoBean bean = CloudVideoBean.parse(jsonArray.optJSONObject(i));
                                LogUtil.e("actionGetCloudDeviceList===CloudVideoBean", String.valueOf(bean));
                                if (bean != null) {
                                    arrayList.add(bean);
                                }
                            }
                            Bundle extra = new Bundle();
                            // The whole ArrayList goes into the Bundle as a single Serializable
                            // under the shared "responseDatakey".
                            extra.putSerializable("responseDatakey", arrayList);
                            LogUtil.e("actionGetCloudDeviceList===BundleBundle", String.valueOf(arrayList));
                            Action.actionBroadcast(ctx, 200, "com.longse.freeip.getCloudVideoList", extra);
                            return;
                        }
                    } else {
                        // optString returns an empty string when "msg" is absent, which the
                        // isEmpty check below treats as having no message.
                        String msg = json.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            Bundle extra = new Bundle();
                            // The message is stored with putString rather than putSerializable, so
                            // receivers read a String under the same key used for the list on
                            // success.
                            extra.putString("responseDatakey", msg);
                            Action.actionBroadcast(ctx, 501, "com.longse.freeip.getCloudVideoList", extra);
                            return;
                        }
                    }
                    // Reached for code 0 without a data array, or for a non-zero code with an
                    // empty message. For example, {"code":5} broadcasts 501 with no extra, while
                    // {"code":5,"msg":"x"} broadcasts 501 with "x".
                    Action.actionBroadcast(ctx, 501, "com.longse.freeip.getCloudVideoList");
                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 501, "com.longse.freeip.getCloudVideoList");
                }
            }
        }, null);
    }

    /**
     * 查询所有开启了云存功能的设备列表
     */
    public void actionGetAllCloudDeviceList() {

        Map<String, String> params = new HashMap<String, String>();
        // No parameters are sent for the list of devices with cloud storage turned on.
        String host = "https://www.cloudserver.example/as/device/getAllDevicesHadTurnOnCloudStorage";
        new HTTPClient(HTTPClient.POST_METHOD, host, params, new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg) {
                Action.actionBroadcast(ctx, 501, "com.longse.freeip.getCloudDeviceList");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("actionGetCloudDeviceList===arg0", arg0);

                try {
                    JSONObject json = new JSONObject(arg0);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        // Follows the same decision path as actionGetCloudVideoList, except that
                        // entries are parsed into CloudDevcieBean. Missing data therefore falls
                        // through to the plain 501.
                        if (jsonArray != null) {
                            int size = jsonArray.length();
                            ArrayList<CloudDevcieBean> arrayList = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                CloudDevcieBean bean = CloudDevcieBean.parse(jsonArray.optJSONObject(i));
                                LogUtil.e("actionGetCloudDeviceList===CloudDevcieBean", String.valueOf(bean));
                                if (bean != null) {
                                    arrayList.add(bean);
                                }
                            }
                            Bundle extra = new Bundle();
                            extra.putSerializable("responseDatakey", arrayList);
                            LogUtil.e("actionGetCloudDeviceList===BundleBundle", String.valueOf(arrayList));
                            Action.actionBroadcast(ctx, 200, "com.longse.freeip.getCloudDeviceList", extra);
                            return;
                        }
                    } else {
                        // A server error carrying a non-empty message broadcasts 501 with that
                        // text; without a message it falls through to the plain 501 below.
                        String msg = json.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            Bundle extra = new Bundle();
                            extra.putString("responseDatakey", msg);
                            Action.actionBroadcast(ctx, 501, "com.longse.freeip.getCloudDeviceList", extra);
                            return;
                        }
                    }
                    Action.actionBroadcast(ctx, 501, "com.longse.freeip.getCloudDeviceList");
                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 501, "com.longse.freeip.getCloudDeviceList");
                }
            }

        }, null);
    }

    /**
     * 根据指定的时间查询当前设备的云存视频列表
     *
     * @param device_id 设备ID
     * @param time      时间
     */
    public void actionGetDevcieCloudByTime(String device_id, String time) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", device_id);
        // time is forwarded exactly as the caller passes it, with no formatting or validation
        // here.
        params.put("time", time);
        String host = "https://www.cloudserver.example/as/device/getDeviceCloudStorageVideoListByTime";
        new HTTPClient(HTTPClient.POST_METHOD, host, params, new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg) {
                // Logs the call, the exception and the request id before reporting 501.
                LogUtil.e("actionGetDevcieCloudByTime===call", arg0 + "%%Exception==" + arg1 + "%%int==" + arg);
                Action.actionBroadcast(ctx, 501, "com.longse.freeip.actionGetDevcieCloudByTime");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("actionGetDevcieCloudByTime===arg0", arg0);
                try {
                    JSONObject json = new JSONObject(arg0);
                    int code = json.getInt("code");
                    if (code == 0) {
                        // Uses the same decision path as the other cloud lists: a data array gives
                        // 200 with the parsed CloudVideoBean list, and anything else gives 501.
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null) {
                            int size = jsonArray.length();
                            ArrayList<CloudVideoBean> arrayList = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                CloudVideoBean bean = CloudVideoBean.parse(jsonArray.optJSONObject(i));
                                LogUtil.e("actionGetDevcieCloudByTime===CloudVideoBean", String.valueOf(bean));
                                if (bean != null) {
                                    arrayList.add(bean);
                                }
                            }
                            Bundle extra = new Bundle();
                            extra.putSerializable("responseDatakey", arrayList);
                            LogUtil.e("actionGetDevcieCloudByTime===BundleBundle", String.valueOf(arrayList));
                            Action.actionBroadcast(ctx, 200, "com.longse.freeip.actionGetDevcieCloudByTime", extra);
                            return;
                        }
                    } else {
                        // A non-zero code with a non-empty message broadcasts that message under
                        // "responseDatakey"; otherwise the plain 501 at the end is sent.
                        String msg = json.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            Bundle extra = new Bundle();
                            extra.putString("responseDatakey", msg);
                            Action.actionBroadcast(ctx, 501, "com.longse.freeip.actionGetDevcieCloudByTime", extra);
                            return;
                        }
                    }
                    Action.actionBroadcast(ctx, 501, "com.longse.freeip.actionGetDevcieCloudByTime");
                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 501, "com.longse.freeip.actionGetDevcieCloudByTime");
                }
            }

        }, null);
    }

}
