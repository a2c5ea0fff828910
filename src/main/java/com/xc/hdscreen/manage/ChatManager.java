/*
 * Fetches, reads and deletes device alarm messages from a remote service and reports each result
 * as a local broadcast through Action.actionBroadcast rather than through return values. Each
 * request reports back through a StringCallback, whose handler parses the JSON reply, treats a
 * code of 0 as success, and turns each outcome into a status number plus an optional Bundle under
 * the key "responseDatakey". Listeners tell requests apart by the action string, so getEventMg and
 * getMsg share one action and one set of failure codes. init must supply the Context used for
 * these broadcasts before any reply arrives.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.EventDeviceList;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.ui.activity.EventDetailActivity;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.HTTPClients;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天模块管理类
 *
 */
public class ChatManager implements IManager {

    private static ChatManager manager;
    /**
     * Context set by init and used by every callback to send its broadcast.
     */
    private Context ctx;

    /**
     * Lazily creates the single instance while holding the class lock.
     */
    public static ChatManager getInstace() {
        synchronized (ChatManager.class) {
            if (null == manager)
                manager = new ChatManager();

            return manager;
        }
    }


    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * 获取所有消息
     *
     * @param am_id
     */
    public void getEventMg(final int am_id) {
        // Requests the full message list, passing am_id to HTTPClients. Outcomes on the
        // "geteventmsg" action are a parsed list with status 0, the server's msg with 401, or 501
        // for transport errors, unparseable replies, a missing data array or an error reply
        // without msg.
        LogUtil.e("chatmanager##-------am_id##", String.valueOf(am_id));
        new HTTPClients("http://www.alarm-cloud.example/as/device/checkDeviceAlarmMessage", am_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            	 // Logs the call and any exception, then reports 501 so listeners still get a
            	 // result.
            	 LogUtil.e("chatmanager##-------arg02##", String.valueOf(call));
                if (null != e) {
                    LogUtil.debugLog("getEventMg error exception = %s", e.getMessage());
                    LogUtil.e("chatmanager##-------arg1##", String.valueOf(e.getMessage()));
                }
                Action.actionBroadcast(ctx, 501, "com.longse.freeip.geteventmsg");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("chatmanager##-------response##", String.valueOf(arg0));
                try {
                    JSONObject json = new JSONObject(arg0);
                    // getInt throws when "code" is missing, and the catch below turns that into a
                    // 501.
                    int code = json.getInt("code");
                    
                    LogUtil.e("chatmanager##-------code-----",String.valueOf(code));

                    if (code == 0) {
                        // optJSONArray yields null when data is absent or not an array, which
                        // leads to the 501 below.
                        JSONArray datas = json.optJSONArray("data");
                        if (null != datas) {
                            int length = datas.length();
                            ArrayList<EventMsg> gets = new ArrayList<EventMsg>();
                            for (int i = 0; i < length; i++) {
                                // Entries that EventMsg.parse returns as null are skipped, so the
                                // list may be shorter than the array.
                                EventMsg eventMsg = EventMsg.parse(datas.optJSONObject(i));
                                if (null != eventMsg) {
                                    gets.add(eventMsg);
                                }
                            }

                            // With am_id 0, the first parsed message's create_time is remembered
                            // as "firstmsgtime"; any empty result clears it, while a non-empty
                            // result for another am_id leaves it unchanged.
                            if (am_id == 0 && gets.size() > 0) {
                                StringCache.getInstance().addCache("firstmsgtime", String.valueOf(gets.get(0).getCreate_time()));
                            } else if (gets.size() == 0) {
                                StringCache.getInstance().addCache("firstmsgtime", "");
                            }

                            // The ArrayList is stored as Serializable so it can travel inside the
                            // broadcast Bundle.
                            Bundle b_send = new Bundle();
                            b_send.putSerializable("responseDatakey", gets);

                            // The status sent is code itself, which is 0 here.
                            Action.actionBroadcast(ctx, code, "com.longse.freeip.geteventmsg", b_send);
                            return;//不用广播错误码
                        }
                    } else {//返回的错误码
                        String msg = json.optString("msg");
                        LogUtil.e("chatmanager##-------msg##", String.valueOf(msg));
                        // An error reply with an empty msg falls through to the generic 501 below.
                        if (!TextUtils.isEmpty(msg)) {
                            Bundle bData = new Bundle();
                            bData.putString("responseDatakey", msg);
                            Action.actionBroadcast(ctx, 401, "com.longse.freeip.geteventmsg", bData);
                            return;//不用广播错误码
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached by every path that did not return above.
                Action.actionBroadcast(ctx, 501, "com.longse.freeip.geteventmsg");
            }
        });
    }

    /**
     * 获取所有事件消息中的有事件消息的设备列表
     */
    public void getMsgDeviceList() {

        // Posts with no parameters. Results go to the "geteventmsgdevicelist" action: 200 with the
        // device list, 401 with the server's msg, and 601 for transport errors, empty or malformed
        // replies, or a missing data array.
        Map<String, String> params = new HashMap<>();
        String url = "http://www.alarm-cloud.example/as//device/getAlarmMessageDeviceList";

        new HTTPClient(HTTPClient.POST_METHOD, url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network errors are reported as 601 on this action, not 501.
                Action.actionBroadcast(ctx, 601, "com.longse.freeip.geteventmsgdevicelist");

            }

            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("getMsgDeviceList-------arg0", arg0);
                // An empty body is rejected before JSON parsing.
                if (TextUtils.isEmpty(arg0)) {
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.geteventmsgdevicelist");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(arg0);
                    LogUtil.e("getMsgDeviceList-------json", String.valueOf(json));
                    // optInt gives 0 when "code" is absent, so such a reply is handled as a
                    // success.
                    int code = json.optInt("code");
                    LogUtil.e("getMsgDeviceList-------code", String.valueOf(code));

                    if (code == 0) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (null != jsonArray) {
                            int num = jsonArray.length();
                            ArrayList<EventDeviceList> backLists = new ArrayList<>();

                            for (int i = 0; i < num; i++) {
                                // Null parse results are dropped from the device list.
                                EventDeviceList parse = EventDeviceList.parse(jsonArray.optJSONObject(i));

                                if (null != parse) {
                                    backLists.add(parse);
                                }
                            }
                            Bundle data = new Bundle();
                            data.putSerializable("responseDatakey", backLists);
                            // Success here is reported as 200, unlike the status 0 that the other
                            // list requests send.
                            Action.actionBroadcast(ctx, 200, "com.longse.freeip.geteventmsgdevicelist", data);
                        } else {
                            Action.actionBroadcast(ctx, 601, "com.longse.freeip.geteventmsgdevicelist");
                        }
                    } else {
                        // getString throws when "msg" is missing, and the catch turns that into
                        // 601.
                        String msg = json.getString("msg");
                        Bundle data = new Bundle();
                        data.putSerializable("responseDatakey", msg);
                        Action.actionBroadcast(ctx, 401, "com.longse.freeip.geteventmsgdevicelist", data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.geteventmsgdevicelist");
                }
            }
        }, null);
    }


    /**
     * 获取设备的消息
     *
     * @param am_id
     */
    public void getEventMgById(final int am_id, String deviceId) {
        // Because id comes from an int it is never empty, so in practice only an empty deviceId
        // leads to the 701 broadcast, and no request is sent.
        String id = am_id + "";

        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(id)) {
            Action.actionBroadcast(ctx, 701, "com.longse.freeip.geteventmsgbyid");
            return;
        }

        // The map goes to HTTPClient together with POST_METHOD.
        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("am_id", id);

        LogUtil.e("getEventMgById------params---", String.valueOf(params));

        String url = "http://www.alarm-cloud.example/as//device/CheckDeviceAlarmMessageByDeviceId";

        new HTTPClient(HTTPClient.POST_METHOD, url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("chatmanager##-------arg02##", String.valueOf(call));
                if (null != e) {
                    LogUtil.debugLog("getEventMg error exception = %s", e.getMessage());
                    LogUtil.e("chatmanager##-------arg1##", String.valueOf(e.getMessage()));
                }
                // Transport failures give 501, while an empty reply gives 601; both go to the
                // "geteventmsgbyid" action.
                Action.actionBroadcast(ctx, 501, "com.longse.freeip.geteventmsgbyid");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("getEventMgById-------arg0", arg0);
                if (TextUtils.isEmpty(arg0)) {
                    Action.actionBroadcast(ctx, 601, "com.longse.freeip.geteventmsgbyid");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(arg0);
                    LogUtil.e("getEventMgById-------json", String.valueOf(json));
                    // A missing "code" reads as 0 and is treated as success.
                    int code = json.optInt("code");
                    LogUtil.e("getEventMgById-------code", String.valueOf(code));
                    if (code == 0) {
                        JSONArray datas = json.optJSONArray("data");

                        if (null != datas) {
                            int length = datas.length();
                            // Entries that EventMsg.parse rejects with null are left out.
                            ArrayList<EventMsg> gets = new ArrayList<EventMsg>();
                            for (int i = 0; i < length; i++) {
                                EventMsg eventMsg = EventMsg.parse(datas.optJSONObject(i));
                                if (null != eventMsg) {
                                    gets.add(eventMsg);
                                }
                            }

                            Bundle b_send = new Bundle();
                            b_send.putSerializable("responseDatakey", gets);
                            // On success the parsed list is sent with status 0; a missing data
                            // array or an error reply without msg ends in the 501 below.
                            Action.actionBroadcast(ctx, code, "com.longse.freeip.geteventmsgbyid", b_send);
                            return;//不用广播错误码
                        }
                    } else {//返回的错误码
                        // An error reply with a non-empty msg is forwarded as 401; otherwise the
                        // code falls through to 501.
                        String msg = json.optString("msg");
                        LogUtil.e("chatmanager##-------msg##", String.valueOf(msg));
                        if (!TextUtils.isEmpty(msg)) {
                            Bundle bData = new Bundle();
                            bData.putString("responseDatakey", msg);
                            Action.actionBroadcast(ctx, 401, "com.longse.freeip.geteventmsgbyid", bData);
                            return;//不用广播错误码
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Action.actionBroadcast(ctx, 501, "com.longse.freeip.geteventmsgbyid");
            }
        }, null);
    }


    public void getMsg(int am_id, final Context context) {
        // Fetches one message by am_id and, on success, opens EventDetailActivity with it instead
        // of broadcasting. Failures go through ctx, not the context passed in, and reuse the
        // "geteventmsg" action with 401 or 501, so getEventMg listeners also receive them.
        LogUtil.e("chatmanager##-------am_id##", String.valueOf(am_id));
        new HTTPClients("http://www.alarm-cloud.example/as/device/checkDeviceAlarmMessageByAmId", am_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("chatmanager##-------arg02##", String.valueOf(call));
                if (null != e) {
                    LogUtil.debugLog("getEventMg error exception = %s", e.getMessage());
                    LogUtil.e("chatmanager##-------arg1##", String.valueOf(e.getMessage()));
                }
                Action.actionBroadcast(ctx, 501, "com.longse.freeip.geteventmsg");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("chatmanager##-------response##", String.valueOf(arg0));
                try {
                    JSONObject json = new JSONObject(arg0);
                    int code = json.getInt("code");

                    LogUtil.e("chatmanager##-------code-----",String.valueOf(code));

                    if (code == 0) {
                        // Here data is a single object, not an array as in the list requests.
                        JSONObject datas = json.optJSONObject("data");
                        EventMsg eventMsg = EventMsg.parse(datas);
                        LogUtil.e("chatmanager##-------eventMsg-----",String.valueOf(eventMsg));

                        Intent intent = new Intent(context, EventDetailActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not
                        // an Activity; CLEAR_TOP removes activities above an existing
                        // EventDetailActivity in its task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("event_msg",eventMsg);
                        context.startActivity(intent);
                        return;

                    } else {//返回的错误码
                        // Only a non-empty msg is forwarded, as 401; otherwise the 501 below is
                        // sent.
                        String msg = json.optString("msg");
                        LogUtil.e("chatmanager##-------msg##", String.valueOf(msg));
                        if (!TextUtils.isEmpty(msg)) {
                            Bundle bData = new Bundle();
                            bData.putString("responseDatakey", msg);
                            Action.actionBroadcast(ctx, 401, "com.longse.freeip.geteventmsg", bData);
                            return;//不用广播错误码
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a missing "code" or a failing startActivity, ends
                    // in the 501 broadcast.
                    e.printStackTrace();
                }

                Action.actionBroadcast(ctx, 501, "com.longse.freeip.geteventmsg");
            }
        });
    }

    /**
     * 删除事件消息
     */
    public void deleteMsg(List<Integer> amIds) {

        // Sends the list of am_ids to delete through HTTPClients with an empty extra argument. The
        // "deleventmsggroup" action receives 200 on success, 401 with the server's msg, or 501
        // otherwise.
        new HTTPClients("http://www.alarm-cloud.example/as/device/deleteAlarmMessage", amIds, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Reports 501 on transport failure, with or without an exception object.
                if (null != e) {
                    LogUtil.debugLog("getEventMg error exception = %s", e.getMessage());
                    LogUtil.e("chatmanager##-------arg1##", String.valueOf(e.getMessage()));
                }
                Action.actionBroadcast(ctx, 501, "com.longse.freeip.deleventmsggroup");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("chatmanager##-------response##", String.valueOf(arg0));

                try {
                    JSONObject json = new JSONObject(arg0);
                    // optInt makes a reply without "code" count as a successful delete.
                    int code = json.optInt("code");
                    
                    LogUtil.e("chatmanager##-------code-----",String.valueOf(code));

                    if (code == 0) {
                        // A successful delete carries no Bundle, only status 200.
                        Action.actionBroadcast(ctx, 200, "com.longse.freeip.deleventmsggroup");
                        return;
                    } else {//返回的错误码
                        String msg = json.optString("msg");
                        LogUtil.e("chatmanager##-------msg##", String.valueOf(msg));
                        if (!TextUtils.isEmpty(msg)) {
                            Bundle b_send = new Bundle();
                            b_send.putString("responseDatakey", msg);
                            Action.actionBroadcast(ctx, 401, "com.longse.freeip.deleventmsggroup", b_send);
                            return;//不用广播错误码
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Covers JSON parse failures and error replies whose msg is empty.
                Action.actionBroadcast(ctx, 501, "com.longse.freeip.deleventmsggroup");
            }
        }, "");
    }
}
