/*
 * Fragment that lists the user's device groups and lets them reorder the list by dragging, rename
 * or delete a group, and open an add-device dialog. At creation, loadData shows the list cached in
 * SharedPreferences, reading it on a single background thread and posting the result to the main
 * thread. onResume and onShow then ask GroupManager for fresh data. The result broadcast reaches
 * action(), which replaces the shared datas list, refreshes the adapter and saves the list again
 * under a key per account. Successful rename, delete and order changes trigger another fetch, and
 * a failed order change makes the adapter restore its order.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.DeviceNode;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.activity.AddDeviceByNetActivity;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.QRActivity;
import com.xc.hdscreen.ui.activity.SearchLocalDeviceActivity;
import com.xc.hdscreen.ui.adapter.SimpleListViewAdapter;
import com.xc.hdscreen.ui.dialog.AddDeviceDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManagerFragment extends BaseScrollitemListFragment
        implements View.OnClickListener,SimpleListViewAdapter.EditGroupListener {
    /**
     * Name of the SharedPreferences file that holds the cached lists; inside it, each account gets
     * its own key.
     */
    private static final String SAVE_DATA_KEY = "devmanagerdatakey";

    public DeviceManagerFragment() {
    }

    /**
     * Backing list shared by the executor thread and the main thread: executor tasks replace its
     * contents while holding its lock, and the main thread hands this same list to the adapter.
     */
    private List<DeviceNode> datas = new ArrayList<>();
    private SimpleListViewAdapter<DeviceNode> adapter;
    private static final String TAG = "DeviceManagerFragment";

    private TitleView titleView;
    private SharedPreferences sp;
    private AddDeviceDialog addDeviceDialog;
    /**
     * A single worker thread runs the cache read, the business-data reads and the cache writes one
     * at a time, in the order they are submitted; onDestroy shuts it down.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());
    private ListView device_list;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.device_manager_fg_layout, null);
        // sp must be set before loadData below runs, because getSharedData reads it on the
        // executor thread.
        sp = getActivity().getSharedPreferences(SAVE_DATA_KEY, Context.MODE_PRIVATE);
        titleView = (TitleView) view.findViewById(R.id.title);
        device_list = (ListView) view.findViewById(R.id.device_list);

        View search_layout = view.findViewById(R.id.search_layout);
        search_layout.setOnClickListener(this);

        view.findViewById(R.id.add_device).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.device_manager_icon_add_3x);


        titleView.setTitle(R.string.dev_manager);
        titleView.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        titleView.setRightImg(R.drawable.icon_edit_right_3x);
        //点击菜单按钮
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    Resources resources = getResources();
                    int orientation = resources.getConfiguration().orientation;
                    // The side menu opens only in portrait; in landscape a toast asks the user to
                    // switch orientation instead.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Toast.makeText(activity, R.string.switch_portrait, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((MainActivity) activity).openMenu();
                }
            }
        });
        //点击编辑按钮
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is null if its construction in the try block below threw, and then this
                // button does nothing.
                if (adapter != null) {
                    adapter.setEditStatus(true);
                    // In edit mode the right side shows cancel text in place of the edit image;
                    // the cancel listener below switches it back.
                    titleView.setTitleRightText(R.string.cancel);
                }
            }
        });
        //点击取消按钮
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.setEditStatus(false);
                    titleView.setRightImg(R.drawable.icon_edit_right_3x);
                }
            }
        });
        // If construction throws, the exception is only printed and adapter stays null.
        try {
             adapter = new SimpleListViewAdapter<>(device_list, getContext(),
                    datas, 0,null,0);
             adapter.setEditGroupListener(this);
            device_list.setAdapter(adapter);
            //设置滚动的对象,在对象的滑动事件中控制拖拽位置的变化
            setListView(device_list);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The add dialog is built once here and reused for each add_device click.
        createAddDeviceDialog();

        // Shows the cached list straight away; fresh data comes from the request in onResume.
        loadData();
        return view;
    }

    /**
     * Returns null when the item or its name is null, and editGroup checks for that; name is
     * captured so the save handler can compare against it.
     */
    private Dialog getDialog(final CateItem item) {

        final String name;
        if (item != null && (name = item.getCateName()) != null) {
            View inflate = View.inflate(getActivity(), R.layout.add_group_dialog_layout, null);
            final EditText newGroupNameEdt = (EditText) inflate.findViewById(R.id.dialog_edt);
            newGroupNameEdt.setText(name);
            // Puts the cursor at the end of the prefilled name.
            newGroupNameEdt.setSelection(name.length());
            TextView btn_del = (TextView) inflate.findViewById(R.id.cancel_button);
            TextView btn_ok = (TextView) inflate.findViewById(R.id.yes_button);
            TextView dialogTop = (TextView) inflate.findViewById(R.id.dialog_top);
            dialogTop.setText(R.string.edit_group_name);
            final Dialog dialog = new Dialog(getActivity(), R.style.dialog_notitle);
            dialog.setContentView(inflate);
            dialog.setCanceledOnTouchOutside(false);
            //取消按钮的点击事件
            btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //保存按钮的点击事件
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = newGroupNameEdt.getText().toString().trim();
                    // The trimmed text is checked: empty or longer than 64 characters shows a
                    // toast and keeps the dialog open. An unchanged name closes it without a
                    // request, e.g. " Home " trims to "Home", which equals the name "Home".
                    if (TextUtils.isEmpty(text)) {
                        //组名称为空
                        Toast.makeText(getActivity(), R.string.group_name_is_empty, Toast.LENGTH_SHORT).show();
                        newGroupNameEdt.requestFocus();
                        return;
                    } else if (text.length() > 64) {
                        //显示窗口的提示
                        Toast.makeText(getActivity(), R.string.params_max_length, Toast.LENGTH_SHORT).show();
                        newGroupNameEdt.requestFocus();
                        return;
                    }else if(!text.equals(name)){
                        // This progress dialog is dismissed in action() once the updatefenzuaction
                        // result arrives, either directly on failure or through the refetch on
                        // success.
                        showProgressDialog();
                        DeviceCateManager.getInstance().actionUpdateFenzuAction(text, item.getCateId());
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }
        return null;
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e(TAG,"onResumeonResume");
        // A logged-in user gets a server group request; otherwise GroupManager.getDaodata is
        // called instead.
        if(StringCache.getInstance().getBooleanPreference("islogin"))
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
        else {
            GroupManager.getInstance().getDaodata();
        }
    }

    private void createAddDeviceDialog() {
        addDeviceDialog = new AddDeviceDialog(getContext());
        addDeviceDialog.setSerialClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The serial, net and wifi options need a login: without one the login screen
                // opens and this dialog stays open. The shake and IP-address options do not check.
                if(!StringCache.getInstance().getBooleanPreference("islogin")){
                    //登录
                    Action.startLoginActivity(getActivity());
                    return;
                }
                //启动扫码添加
                QRActivity.startQRActivityForResult(getActivity(), QRActivity.ADD_DEVICE_MODE);
                addDeviceDialog.dismiss();
            }
        });
        addDeviceDialog.setNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StringCache.getInstance().getBooleanPreference("islogin")){
                    //登录
                    Action.startLoginActivity(getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), SearchLocalDeviceActivity.class);
                startActivity(intent);
                addDeviceDialog.dismiss();
            }
        });
        addDeviceDialog.setWifiClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StringCache.getInstance().getBooleanPreference("islogin")){
                    //登录
                    Action.startLoginActivity(getActivity());
                    return;
                }
                //启动配网
                AddDeviceByNetActivity.startConnActivity(getActivity(),2);
                addDeviceDialog.dismiss();
            }
        });
        addDeviceDialog.setYaoyiyaoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startShakeActivity(getActivity());
                addDeviceDialog.dismiss();
            }
        });
        addDeviceDialog.setIpaddressClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DirectAddDeviceActivity.class);
                // Opens the direct-add screen with a "type" extra of 1.
                intent.putExtra("type",1);
                startActivity(intent);
                addDeviceDialog.dismiss();
            }
        });



    }
    @Override
    boolean offsetData(int position, int offset) {
        return sortData(position, offset);
    }

    private boolean sortData(int position, int offset) {
        LogUtil.debugLog("DeviceManagerFragmentoffsetData: nowInvisiblePosition = %d , offset = %d", position, offset);
        // position -1 means no item is being dragged. The target index is position + offset, e.g.
        // position 2 with offset -1 moves the item to index 1. The result is false without a valid
        // position or an adapter.
        if (position != -1 && adapter != null) {

            return adapter.sortData(position, offset + position);
        }

        return false;
    }

    @Override
    void sortComplete() {
        // When completeSort reports true, a progress dialog is shown; action() dismisses it when
        // the order-update result comes back.
        if(adapter.completeSort()){
            showProgressDialog();
        }
    }

    private void loadData() {
        // The dialog is dismissed here only if a non-empty cache is found; otherwise it stays
        // until action() handles the getdevicegroup result.
        showProgressDialog();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final List<DeviceNode> sharedData = getSharedData();

                // sharedData is null when logged out and empty when nothing is cached; in both
                // cases the list is left unchanged.
                if (sharedData != null && sharedData.size() > 0 && adapter != null) {
                    // The lock on datas matches the one used in action().
                    synchronized (datas) {
                        datas.clear();
                        datas.addAll(sharedData);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Adapter updates run on the main thread through the handler.
                            adapter.setData(datas);
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });
    }

    @Override
    public List<String> getActions() {
        // Action names this fragment handles in action(): the group fetch, three order updates,
        // group delete and rename, and app quit.
        List<String> list = new ArrayList<>();
        list.add("com.longse.freeip.getdevicegroup");
        list.add("com.longse.freeip.updategrouporder");
        list.add("com.longse.freeip.updategroupdeviceorder");
        list.add("com.longse.freeip.updategroupdevicechannelorder");
        list.add("com.longse.freeip.deletefenzuaction");
        list.add("com.longse.freeip.updatefenzuaction");
        list.add("com.longse.freeip.action.quitapp");
        return list;
    }

    @Override
    public void action(final String actionName, Intent intent, BroadcastReceiver receiver) {
        super.action(actionName, intent, receiver);
        // On quit the shown list is cleared, but the saved cache is left as it is.
        if("com.longse.freeip.action.quitapp".equals(actionName)){
            datas.clear();
            adapter.setData(datas);
            return;
        }
        // 200 marks success; a missing result extra defaults to -1 and takes the failure branch.
        int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
        if (result == 200) {
            if (actionName.equals("com.longse.freeip.getdevicegroup")) {
                LogUtil.e(TAG,"getDeviceGroupListAction");
                executorService.execute(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        // The fetched list is read from StringCache under the action name, not
                        // from the intent.
                        final List<DeviceNode> list = (List<DeviceNode>) StringCache.getInstance().getBusinessDate("com.longse.freeip.getdevicegroup");
                        if (list != null) {
                            synchronized (datas) {
                                datas.clear();
                                LogUtil.e(TAG,String.valueOf(list));
                                datas.addAll(list);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setData(datas);
                                    adapter.notifyDataSetChanged();
                                    dismissProgressDialog();
                                }
                            });
                            // The list is saved on the executor thread after the UI update has
                            // been posted, so the cache holds what is shown.
                            saveSharedData(list);
                        }else{
                            LogUtil.e(TAG,"list==null");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(adapter==null)
                                        return;
                                    // A null result shows an empty list but does not overwrite the
                                    // saved cache.
                                    adapter.setData(new ArrayList<DeviceNode>());
                                    adapter.notifyDataSetChanged();
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                });
            }else{
                // Success of any other handled action (order update, delete, rename) triggers a
                // refetch, and its getdevicegroup result then refreshes the list.
                GroupManager.getInstance().getGroupDevice(0, 0, 1);
            }
        }else{
            dismissProgressDialog();
            LogUtil.debugLog("deviceManagerfg error");
            // Only failed order updates make the adapter restore its previous order; a failed
            // fetch, delete or rename leaves the list as it is.
            if(!actionName.equals("com.longse.freeip.getdevicegroup")&&!actionName.equals("com.longse.freeip.deletefenzuaction")
                    &&!actionName.equals("com.longse.freeip.updatefenzuaction")){
                if(adapter != null){
                    adapter.sortReSort();
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_device) {
            addDeviceDialog.show();
        }

    }

    @Override
    public void onShow() {
        super.onShow();
        LogUtil.e("DeviceManagerFragment==onShow","onShow");
        // Each time the fragment is shown, group data is requested again, whether or not the user
        // is logged in.
        GroupManager.getInstance().getGroupDevice(0, 0, 1);

    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown still runs tasks that were already submitted but accepts no new ones, so later
        // result broadcasts that reach execute would be rejected.
        executorService.shutdown();
    }




    ////////////////////////////////***************修改组*****************/////////////////////////////////////////////
    @Override
    public void delGroup(final CateItem item) {
        // Asks for confirmation first. The delete request is sent only when the group has a
        // cateId, and its progress dialog is closed through action() when the deletefenzuaction
        // result arrives.
        if(item==null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.deleteDevice);
        builder.setMessage(R.string.ensuredeletegroup);
        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(item.getCateId()!=null){
                    showProgressDialog();
                    DeviceCateManager.getInstance().actionDeleteFenZuAction(item);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void editGroup(final CateItem item) {
        if(item==null)
            return;
        Dialog dialog = getDialog(item);
        if (dialog != null) {
            dialog.show();
        }
    }



    /////////////////////////////////***************本地数据文件持久化*****************/////////////////////////////////////
    private List<DeviceNode> getSharedData(){
        boolean islogin =StringCache.getInstance().getBooleanPreference("islogin");
        if(!islogin){
            return null;
        }
        String account = StringCache.getInstance().queryCache("user_name", "");
        // One key per account keeps each user's cache separate, e.g. account "user1" gives key
        // "savedevmanageruser1"; with no account the key is just the prefix.
        String key = "savedevmanager" + account;
        String localedata = sp.getString(key, "");
        LogUtil.debugLog("getsharedata key = %s , localedata = %s", key, localedata);
        List<DeviceNode> datas = new ArrayList<>();
        if(!TextUtils.isEmpty(localedata)){
            try {
                JSONObject jsonObject = new JSONObject(localedata);
                JSONArray jsonArray = jsonObject.optJSONArray("localshareddata");
                if(jsonArray != null){
                    for(int i = 0 , size = jsonArray.length(); i < size; i ++){
                        JSONObject optJSONObject = jsonArray.optJSONObject(i);
                        DeviceNode deviceNode = DeviceNode.parseLocaleSharedData(optJSONObject);
                        if(deviceNode != null){
                            datas.add(deviceNode);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * Writes the same JSON format that getSharedData reads, under the current account's key.
     */
    private void saveSharedData(List<DeviceNode> datas) {
        String result = data2Str(datas);
        if(result == null){
            result = "";
        }
        //以当前用户帐号作为key存储到本地
        String account = StringCache.getInstance().queryCache("user_name", "");
        String key = "savedevmanager" + account;
        LogUtil.debugLog("localedata key = %s , save = %s", key, result);
        // apply queues the write to disk without blocking the calling thread.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, result);
        editor.apply();
    }

    /**
     * Builds {"localshareddata":[...]} from each node's toJson(); a null list yields an empty
     * string, which getSharedData treats as no cache.
     */
    private String data2Str(List<DeviceNode> datas) {
        if(datas == null){
            return "";
        }
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        for(DeviceNode data : datas){
            JSONObject shareDataJson = data.toJson();
            ja.put(shareDataJson);
        }
        try {
            jo.put("localshareddata", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

}
