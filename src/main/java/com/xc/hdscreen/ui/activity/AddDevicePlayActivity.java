/*
 * Shows a device list from which the user picks devices or channels, and returns the picks to the
 * caller as the activity result. onCreate reads the launch extras, builds the adapter for the
 * requested type, and then works on a single background thread. That thread fills the list either
 * with a channel tree for one passed-in device or from a per-type, per-user JSON cache in
 * SharedPreferences, and then asks GroupManager for fresh groups. The fresh list arrives through
 * the "com.longse.freeip.getdevicegroup" broadcast handled in action, which replaces the shared
 * datas list, refreshes the adapter on the main thread and rewrites the cache. isPlaying and isSN
 * tell the adapter which rows are already playing.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.DeviceNode;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.adapter.SimpleListViewAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDevicePlayActivity extends BaseActivity implements View.OnClickListener, SimpleListViewAdapter.ChooseStatusChangedListener {

    private static final String TAG = "AddDevicePlayActivity";
    /**
     * Type value for which a logged-in fetch goes through getGroupDeviceFreeIp instead of
     * getGroupDevice.
     */
    public static final int OLD_FREEIP_TAG = -1; //微旧版本免费服务器
    public static final int PERFECT_FREEIP_TAG = 0; //完美免费服务器
    /**
     * Suffix of the SharedPreferences file name; the type is put in front, so each type gets its
     * own file, e.g. type 2 gives "2deviceselectordatakey".
     */
    private static final String SAVE_DATA_KEY = "deviceselectordatakey";

    private TitleView titleView;
    private ListView device_list;
    private SimpleListViewAdapter<DeviceNode> adapter;
    /**
     * Backing list shared by the background tasks and the adapter; writers lock on it while
     * changing it.
     */
    private List<DeviceNode> datas = new ArrayList<DeviceNode>();
    /**
     * Read from the deviceSelect bundle; isPlaying compares rows against it when no single device
     * is given.
     */
    private List<ChooseItem> playCurrent = new ArrayList<ChooseItem>(); // 预览当前
    /**
     * Channel indexes already playing in the single-device case, from the playings extra.
     */
    private List<Integer> playingChannel = new ArrayList<>();
    /**
     * Read from the fromBack extra and forwarded to GroupManager for most types.
     */
    private int fromPlayBack = -1;  //1回放  0预览
    /**
     * One worker thread, so the cache load and broadcast results run one at a time in submission
     * order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Posts adapter refreshes from the worker back to the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Type whose adapter is built with mode 4 and whose fetch always passes 1 in place of
     * fromPlayBack.
     */
    public static final int VRDEVICEE = 2;

    /**
     * Type whose adapter is built with mode 3.
     */
    public static final int VRELSEDEVICE = 3;

    private SharedPreferences sp;

    /**
     * Taken from the responseDatakey extra, -1 when absent; it picks the adapter mode, the
     * preferences file and the fetch call.
     */
    public int type = 0;

    /**
     * Single device from the bundle; when set, the list shows only this device and its channels
     * instead of cached groups.
     */
    private EqupInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manager_fg_layout);
        titleView = findViewById(com.facebook.R.id.title);
        device_list = findViewById(R.id.device_list);
        TextView actionText = findViewById(com.facebook.R.id.action_text);
        ImageView img = findViewById(R.id.img);
        img.setImageResource(R.drawable.icon_preview_action_3x);
        findViewById(R.id.search_layout).setOnClickListener(this);
        findViewById(R.id.add_device).setOnClickListener(this);
        titleView.setTitle(R.string.dev_manager);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the adapter is built, because type, info and fromPlayBack decide the
        // adapter mode and the preferences file.
        getData();

        try {
            // Maps type to adapter mode: types 2 and 4 give mode 4, type 3 gives 3, and any other
            // type (including -1 and 0) gives 1.
            if (type == VRELSEDEVICE || type == 2 || type == 4) {
                if (type == VRDEVICEE || type == 4) {
                    adapter = new SimpleListViewAdapter<DeviceNode>(device_list, AddDevicePlayActivity.this,
                            datas, 0, AddDevicePlayActivity.this, 4);
                } else {
                    adapter = new SimpleListViewAdapter<DeviceNode>(device_list, AddDevicePlayActivity.this,
                            datas, 0, AddDevicePlayActivity.this, VRELSEDEVICE);
                }
            } else {
                adapter = new SimpleListViewAdapter<DeviceNode>(device_list, AddDevicePlayActivity.this,
                        datas, 0, AddDevicePlayActivity.this, 1);
            }

            device_list.setAdapter(adapter);
            adapter.setStartMode(SimpleListViewAdapter.CHOOSE_DEVICE_MODE);

            // sp must be set before the worker task below runs getSharedData, which reads from it.
            sp = getSharedPreferences(type + SAVE_DATA_KEY, Context.MODE_PRIVATE);
            LogUtil.debugLog("addDevicePlayActivity##savedata file key = %s", type + SAVE_DATA_KEY);

            // Any other fromPlayBack value leaves the action text as laid out.
            if (fromPlayBack == 1) {
                actionText.setText(R.string.playback_action);
            } else if (fromPlayBack == 0) {
                actionText.setText(R.string.preview);
            }
            // Closed by the worker once rows are shown, or by action when the fetch answers.
            showProgressDialog();

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Returns null when the user is not logged in, and an empty list when nothing
                    // is cached.
                    List<DeviceNode> local = getSharedData(type); // 获取本地缓存的数据
                    // Skipped when the user is logged out and no single device was given; then
                    // only the fetch below runs.
                    if (local != null || info != null) {
                        // With no single device, cached rows are shown first while the fetch below
                        // refreshes them.
                        if (info == null) {
                            synchronized (datas) {
                                datas.addAll(local); // 先加载本地数据
                            }
                        } else {
                            // createNodeDevice never returns null, so with a single device its own
                            // tree is shown and the task returns before any network fetch.
                            List<DeviceNode> sn = createNodeDevice(info);
                            if (sn != null) {
                                synchronized (datas) {
                                    datas.addAll(sn);
                                }
                                adapter.setData(datas);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                                return;
                            }
                        }
                        adapter.setData(datas);
                        // An empty cache keeps the dialog up until the broadcast answer arrives.
                        if (datas.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                    // Logged-out users get getDaodata; logged-in users get a call chosen by type,
                    // and a type other than -1, 0, 2, 3 or 4 starts no fetch.
                    if (!StringCache.getInstance().getBooleanPreference("islogin")) {
                        GroupManager.getInstance().getDaodata();
                    } else {
                        if (type == OLD_FREEIP_TAG) {
                            GroupManager.getInstance().getGroupDeviceFreeIp(fromPlayBack, 1);
                        } else if (type == PERFECT_FREEIP_TAG) {
                            GroupManager.getInstance().getGroupDevice(fromPlayBack, type, 1);
                        } else if (type == VRDEVICEE) {
                            GroupManager.getInstance().getGroupDevice(1, type, 1);
                        } else if (type == VRELSEDEVICE) {
                            GroupManager.getInstance().getGroupDevice(fromPlayBack, type, 1);
                        } else if (type == 4) {
                            GroupManager.getInstance().getGroupDevice(fromPlayBack, type, 1);
                        }
                    }
                }
            });
            // Hides the online count when the list shows only a single device.
            if (info != null) {
                adapter.setShowOnlineNum(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the adapter whether the list is the single-device channel tree.
     */
    @Override
    public boolean isSN() {
        return info != null;
    }

    /**
     * Without a single device, it walks playCurrent. A direct playing item matches when the row's
     * connect server, with its last two characters replaced by the row's mode, equals the item's
     * server; e.g. "srv01" with mode 5 becomes "srv5". Any other item matches on equal equipment
     * id: on any channel if its model number is below 2001, otherwise only on the same mode. With
     * a single device, only cl.mode is checked against playingChannel.
     */
    @Override
    public boolean isPlaying(ChooseItem cl) {
        if (info == null) {
            if (playCurrent == null) {
                return false;
            }
            LogUtil.e("isPlaying==", playCurrent.toString());
            LogUtil.e("isPlaying==item", cl.toString());
            for (int i = 0; i < playCurrent.size(); i++) {

                if (playCurrent.get(i).info.isDirect()) {

                    String itemdeviceurllink = cl.getInfo().getDeviceConnectServer();
                    // A server string of two characters or fewer can't be trimmed, so that playing
                    // item is skipped.
                    if (itemdeviceurllink == null || itemdeviceurllink.length() <= 2) {
                        continue;
                    }
                    itemdeviceurllink = itemdeviceurllink.substring(0, itemdeviceurllink.length() - 2) + cl.getMode();
                    LogUtil.e("isPlaying==item url = ", itemdeviceurllink);

                    if (itemdeviceurllink.equals(playCurrent.get(i).info.getDeviceConnectServer())) {
                        return true;
                    }

                } else {

                    if (playCurrent.get(i).info.getEqupId().equals(cl.info.getEqupId())) {
                        // getEquoModle must hold a decimal number; Integer.parseInt throws
                        // NumberFormatException otherwise.
                        if (Integer.parseInt(playCurrent.get(i).info.getEquoModle()) < 2001) {
                            return true;
                        } else {
                            if (playCurrent.get(i).mode == cl.mode) {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            if (playingChannel == null) {
                return false;
            }
            for (Integer i : playingChannel) {
                if (i == cl.mode) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a two-level tree for one device: a root with id 1 and parent 0, then, unless the
     * model string is "IPC", one child per channel with parent 1. For 4 channels the children get
     * ids 2–5, modes 0–3 and labels ending 1–4. It also marks the passed EqupInfo online and
     * clears its category, changing that object itself.
     */
    private List<DeviceNode> createNodeDevice(EqupInfo info) {
        List<DeviceNode> list = new ArrayList<DeviceNode>();
        if (info == null) {
            return list;
        }
        info.setIfOnLine("1");
        DeviceNode node = new DeviceNode();
        node.setId(1);
        node.setpId(0);
        node.setLabel(info.getDeviceName());
        info.setCateId("0");
        info.setCateName("");
        node.setDeviceInfo(info);
        node.setIfOnLine("1"); //默认在线
        node.setType(1);
        list.add(node);
        if (!info.getEquoModleStr().equals("IPC")) {
            int modesum = info.getChannelSum();
            LogUtil.debugLog("adddevice##modesum = %d", modesum);
            //通道节点
            for (int i = 1; i <= modesum; i++) {
                LogUtil.debugLog("adddevice##modesum for = %d", i);
                DeviceNode modeNode = new DeviceNode();
                modeNode.setId(i + 1);
                modeNode.setpId(1);
                modeNode.setLabel(getString(R.string.device_mode_name) + i);
                info.setCateId("0");
                info.setCateName("");
                modeNode.setDeviceInfo(info);
                // Copies the online flag that was forced to "1" above.
                modeNode.setIfOnLine(info.getIfOnLine());
                modeNode.setMode(i - 1);
                modeNode.setType(2);
                list.add(modeNode);
            }
        }
        return list;
    }

    /**
     * fromBack and responseDatakey default to -1; the deviceSelect bundle supplies playCurrent and
     * the single device, and playings is read only when a single device is present.
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            fromPlayBack = intent.getIntExtra("fromBack", -1);
            type = intent.getIntExtra("responseDatakey", -1);
            Bundle bd = intent.getBundleExtra("deviceSelect");
            if (bd != null) {
                System.out.println("item bundle is not null");
                // Becomes null if the bundle lacks this key; isPlaying checks for that.
                playCurrent = (List<ChooseItem>) bd.getSerializable("devicesSel");
                info = (EqupInfo) bd.getSerializable("sndevice");
                if (info != null && intent.hasExtra("playings")) {
                    playingChannel = intent.getIntegerArrayListExtra("playings");
                }
            }
        }
    }

    /**
     * 获取保存在本地的数据
     */
    private List<DeviceNode> getSharedData(int type) {
        // Cached rows are used only for a logged-in user; null tells onCreate there is nothing to
        // show.
        if (!StringCache.getInstance().getBooleanPreference("islogin")) {
            return null;
        }
        // The key joins type, stored user name and a fixed suffix, so each user has a separate
        // cache inside the per-type file; e.g. type 0 and user "u" give "0usaveShareddatanode".
        String localDataKey = type + StringCache.getInstance().queryCache("user_name", "") + "saveShareddatanode";
        LogUtil.debugLog("addDevicePlayActivity##savedata get key = %s", localDataKey);
        String localdata = sp.getString(localDataKey, "");
        LogUtil.debugLog("getsharedata key = %s , localedata = %s", localDataKey, localdata);
        List<DeviceNode> datanodes = new ArrayList<DeviceNode>();
        // Expects an object whose "localshareddata" array holds one node per entry; entries that
        // parse to null are dropped, and text that isn't a JSON object gives an empty list.
        if (!TextUtils.isEmpty(localdata)) {
            try {
                JSONObject jo = new JSONObject(localdata);
                JSONArray jr = jo.optJSONArray("localshareddata");
                if (jr != null) {
                    for (int i = 0; i < jr.length(); i++) {
                        DeviceNode n = DeviceNode.parseLocaleSharedData(jr.optJSONObject(i));
                        if (n != null) {
                            datanodes.add(n);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datanodes;
    }

    /**
     * Writes under the same key getSharedData reads; apply stores it in the background.
     */
    private void saveSharedData(int type, List<DeviceNode> datanodes) {
        String datastr = data2Str(datanodes);
        if (datastr == null) {
            datastr = "";
        }
        String localDataKey = type + StringCache.getInstance().queryCache("user_name", "") + "saveShareddatanode";
        LogUtil.debugLog("addDevicePlayActivity##savedata key = %s", localDataKey);
        LogUtil.e("localedata str", datastr);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(localDataKey, datastr);
        ed.apply();
    }

    /**
     * Serializes to {"localshareddata":[...]} through each node's toJson, the format getSharedData
     * parses back; a null list becomes the empty string, which reads back as no cache.
     */
    private String data2Str(List<DeviceNode> datas) {
        if (datas == null) {
            return "";
        }
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        for (DeviceNode item : datas) {
            array.put(item.toJson());
        }
        try {
            obj.put("localshareddata", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Nothing to do on selection changes; the chosen list is read from the adapter when the user
     * confirms.
     */
    @Override
    public void chooseStatusChanged(int I) {
    }

    /**
     * The single action returned here is the one action() handles.
     */
    @Override
    public List<String> getActions() {
        List<String> filter = new ArrayList<>();
        filter.add("com.longse.freeip.getdevicegroup");
        return filter;
    }

    /**
     * Only result key 200 with the group action is processed; any other key just closes the
     * dialog. The worker takes the list GroupManager left in StringCache, swaps it into datas,
     * refreshes on the main thread and caches it. A null list shows an empty list instead.
     */
    @Override
    public void action(String action, Intent intent, BroadcastReceiver context) {
        super.action(action, intent, context);

        int key = intent.getIntExtra("com.longse.freeipresultKey", -1);
        if (key == 200) {
            if (action.equals("com.longse.freeip.getdevicegroup")) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<DeviceNode> data = (List<DeviceNode>) StringCache.getInstance().getBusinessDate("com.longse.freeip.getdevicegroup");
                        // Clears the slot right after reading, so a later reader doesn't get this
                        // list again.
                        StringCache.getInstance().saveBusinessDate("com.longse.freeip.getdevicegroup", null);
                        LogUtil.e(TAG, data + "");
                        if (data != null) {
                            synchronized (datas) {
                                datas.clear();
                                datas.addAll(data);
                            }
                            adapter.setData(datas);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    dismissProgressDialog();
                                }
                            });
                            // Cached after the UI post, so the next launch can show these rows
                            // before its own fetch returns.
                            saveSharedData(type, data);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // adapter is still null if setup in onCreate threw before
                                    // creating it.
                                    if (adapter == null) {
                                        return;
                                    }
                                    adapter.setData(new ArrayList<>());
                                    adapter.notifyDataSetChanged();
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                });
            }
        } else {
            dismissProgressDialog();
            LogUtil.debugLog("deviceManagerfg error");
        }
    }

    /**
     * Confirm puts the adapter's chosen items as a serializable list under "devices", inside a
     * bundle also named "devices", then closes with RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_device) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("devices", (Serializable) adapter.getChooseList());
            intent.putExtra("devices", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * shutdown refuses new tasks but lets queued ones finish; the shared result slot is cleared so
     * a later screen does not pick up this fetch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
        StringCache.getInstance().saveBusinessDate("com.longse.freeip.getdevicegroup", null);
    }
}
