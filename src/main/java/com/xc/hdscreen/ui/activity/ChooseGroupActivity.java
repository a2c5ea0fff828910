/*
 * Lets the user pick a device group from a list, create a new group in a dialog, and then submit
 * that choice to the server. The "group_edit_only" extra selects the mode. In bind mode, the
 * submit button first binds the device with its local credentials, and on success assigns the
 * device name and the chosen group. In edit mode, it moves the device to the chosen group and
 * returns the group name to the caller. Every network callback posts a message to one handler, and
 * that handler updates the shared group list, the progress dialog and the "canupdate" preference
 * flags. The adapter holds the selected row index, which both submit paths read.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.net.HttpInferaceFactory.postCallBack;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseGroupActivity extends BaseActivity implements OnClickListener{

	/**
	 * Result extra key under which edit mode returns the chosen group's name.
	 */
	public static final String CHANGE_GROUP_KEY = "change_group_only";
	private final int TITLE_CENTER_TEXT = R.string.choose_group_s;
	private final int TITLE_RIGHT_TEXT = R.string.choose_group_send_s;
	/**
	 * Handler code for a bind rejected by the server; msg.obj carries the server's "msg" text to
	 * toast.
	 */
	private final static int DEVICEBINDERROR = 2649;

	private ListView groupListView;
	private DeviceListAdapter groupListAdapter;
	/**
	 * The adapter keeps a reference to this same list, so the handler refreshes it with clear and
	 * addAll rather than by reassigning it.
	 */
	private List<CateItem> groupList = new ArrayList<CateItem>();
	private RelativeLayout addNewGroupLayout;
	private String deviceId = "";
	private String deviceName = "";
	/**
	 * Holds the name typed in the dialog so the reloaded list can preselect it; in edit mode the
	 * device-list step overwrites it with the device's category id.
	 */
	private String newGroupName = "";
	private Dialog addNewGroupDialog;
	private final static int USERNAMEERROR = 2650;

	/**
	 * Handler message codes; they differ from each other and from the literal codes 200, 1008,
	 * 7514 and 7515 used in the handler and callbacks.
	 */
	private final int ADD_GROUP_NAME_OK = 2000;
	private final int ADD_GROUP_NAME_ERROR = 404;
	
	private final int ADD_DEVICE_TO_GROUP_OK = 201;
	private final int ADD_DEVICE_TO_GROUP_ERROR = 405;
	private final int GET_GROUP_LIST_OK = 202;
	private final static int ADD_GROUP_FAILURE = 2651;
	private final int GET_GROUP_LIST_ERROR = 406;

	/**
	 * Chosen in getData; it decides whether submitting binds the device or only changes its group,
	 * and whether a group reload also fetches devices.
	 */
	private boolean editGroupOnly = false;
	private String change_groupName = "";

	private List<EqupInfo> deviceList =new ArrayList<EqupInfo>();
	private String deviceVerfy = "";
	private String devicepassword = "";
	private String verify = "";

	/**
	 * Bound to the looper of the thread that builds the activity, so every case below runs there
	 * even though the HTTP callbacks post from worker threads.
	 */
	private Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				// Sent after a successful bind; the group assignment then runs on a new thread
				// because sendDeviceGroup does not start one itself.
				case 1008: // device bound
					new Thread(new Runnable() {
						@Override
						public void run() {
							sendDeviceGroup();
						}
					}).start();
					break;
				case 7514: // server error
					dismissProgressDialog();
					ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.serverWrong), 0);
					break;
				case 7515: // connection error
					dismissProgressDialog();
					ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.connError), 0);
					break;
				case ADD_GROUP_NAME_ERROR:
					dismissProgressDialog();
					ToastUtils.showToast(ChooseGroupActivity.this, getString(R.string.add_group_error), 0);

					break;
				case ADD_GROUP_FAILURE:
					dismissProgressDialog();
					ToastUtils.showToast(ChooseGroupActivity.this, (String)msg.obj, 0);

					break;
				// A new group was saved, so the list is reloaded; getGroupList shows the progress
				// dialog again and the reload's result dismisses it.
				case ADD_GROUP_NAME_OK:
					getGroupList();
					addNewGroupDialog.dismiss();
					SharedPreferences sp = getSharedPreferences("canupdate", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("can", true);
					editor.putBoolean("candevicelist", true);
					editor.commit();
					break;
				case ADD_DEVICE_TO_GROUP_ERROR:
					dismissProgressDialog();
					ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.add_group_error), 0);
					break;
				case USERNAMEERROR:
					dismissProgressDialog();
					ToastUtils.showToast(ChooseGroupActivity.this, getString(R.string.bind_usererror), 0);
					break;
				case DEVICEBINDERROR:
					dismissProgressDialog();
					ToastUtils.showToast(ChooseGroupActivity.this, (String)msg.obj, 0);
					break;
				// In edit mode the progress dialog stays up while all devices are fetched to find
				// the device's current group; otherwise the list is redrawn at once.
				case GET_GROUP_LIST_OK:
					groupList.clear();
					groupList.addAll((List<CateItem>)msg.obj);
					StringCache.getInstance().saveBusinessDate("CateList", groupList);
					if(editGroupOnly) {

						new Thread(new Runnable() {
							@Override
							public void run() {
								getAllDevicePost();
							}
						}).start();
					}else{
						System.out.println("11111111111111111222222222222222222222==="+groupList.size());
						dismissProgressDialog();
						for(int i=0;i<groupList.size();i++){
							// Preselects the group just created; for example, after creating
							// "Office" with a reply of [Home, Office], row 1 is chosen, and if
							// nothing matches the previous selection stays.
							if(!TextUtils.isEmpty(newGroupName) && newGroupName.equals(groupList.get(i).cateName)){
								groupListAdapter.setChoosePosition(i);
								break;
							}
						}
						groupListAdapter.notifyDataSetChanged();
					}
					break;
				// Both modes toast success and close; bind mode sets the refresh flags, while edit
				// mode hands the chosen name back through setResult.
				case ADD_DEVICE_TO_GROUP_OK:
					if(!editGroupOnly) {
						System.out.println("11111111111111111");
						ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.addsucc), 0);
						dismissProgressDialog();
						SharedPreferences sps = getSharedPreferences("canupdate", 0);
						SharedPreferences.Editor editors = sps.edit();
						editors.putBoolean("can", true);
						editors.putBoolean("candevicelist", true);
						editors.commit();
						finish();
					}else{

						dismissProgressDialog();
						ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.addsucc), 0);
						Intent data = new Intent();
						data.putExtra(CHANGE_GROUP_KEY, change_groupName);
						setResult(RESULT_OK, data);
						finish();
					}
					break;
				// Reads the devices cached by getAllDevicePost, takes the category id of the
				// device whose id is deviceId, and selects each group row whose cateId equals it,
				// so the last matching row wins.
				case 200: // device list loaded
					deviceList.clear();
					deviceList.addAll((List<EqupInfo>)StringCache.getInstance().getBusinessDate("equps"));
					for(int i=0;i<deviceList.size();i++){
						if(deviceId.equals(deviceList.get(i).getEqupId())){
							newGroupName =deviceList.get(i).getCateId();
							break;
						}

					}
					for(int i=0;i<groupList.size();i++){
						if(newGroupName.equals(groupList.get(i).cateId)){
							groupListAdapter.setChoosePosition(i);
						}
					}
					System.out.println("12121212121212121212122");
					groupListAdapter.notifyDataSetChanged();
					dismissProgressDialog();
					break;
				case GET_GROUP_LIST_ERROR:
					dismissProgressDialog();
					break;
			}
		}
	};

	/**
	 * getData must run before initView, because initView attaches the adapter that getData
	 * creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_choose_group_layout);
		getData();
		initView();
	}

	/**
	 * Posts with no parameters and turns each non-null element of "data" into an EqupInfo,
	 * skipping entries that parse to null. It caches the list under "equps" and sends 200; a
	 * nonzero code or any parse exception sends 7514, and a transport error sends 7515.
	 */
	private void getAllDevicePost(){
		Map<String, String> params = new HashMap<String, String>();
		HttpInferaceFactory.getPostResponse("http://www.server.example/as/device/getAllDevices", params, new postCallBack() {
			@Override
			public void responseSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if(code==0){
						JSONArray jsonArray = json.getJSONArray("data");
						List<EqupInfo> deviceInfoList = new ArrayList<EqupInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject mJsonObject = jsonArray.getJSONObject(i);
							if (mJsonObject != null) {
								EqupInfo mEqupInfo = EqupInfo.parse(mJsonObject);
								if (mEqupInfo != null) {
									deviceInfoList.add(mEqupInfo);
								}
							}
						}
						StringCache.getInstance().saveBusinessDate("equps", deviceInfoList);
						handler.sendEmptyMessage(200);
					}else{
						handler.sendEmptyMessage(7514);
					}
				}catch (Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(7514);
				}
			}

			@Override
			public void responseError(int code) {
				handler.sendEmptyMessage(7515);
			}
		});
	}

	/**
	 * Sends the device id, the local user and password, and the verify value from the intent on
	 * its own thread. Code 0 leads through message 1008 to the group assignment; any other code
	 * shows the server's "msg".
	 */
	private void bindDevice() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("device_id", deviceId);
				params.put("local_user", deviceVerfy);
				params.put("local_pwd", devicepassword);
				params.put("verify", verify);
				HttpInferaceFactory.getPostResponse("https://www.server.example/as/device/bindDevice", params, new postCallBack() {
					@Override
					public void responseSuccess(String result) {
						try {

							JSONObject mJsonObject = new JSONObject(result);
							int code = mJsonObject.getInt("code");
							if (code == 0) {
								Message message = new Message();
								message.what = 1008;
								handler.sendMessage(message);
							} else {
								Message message = new Message();
								message.obj = mJsonObject.getString("msg");
								message.what = DEVICEBINDERROR;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message message = new Message();
							message.what = 7514;
							handler.sendMessage(message);
						}
					}

					@Override
					public void responseError(int code) {
						Message message = new Message();
						message.what = 7515;
						handler.sendMessage(message);
					}
				});
			}
		}).start();
	}

	/**
	 * Copies the mode, device fields and credentials from the intent. When no "cateitemList" was
	 * passed, an empty list backs the adapter and is filled from the server.
	 */
	private void getData(){
		Intent intent = getIntent();
		editGroupOnly = intent.getBooleanExtra("group_edit_only", false);
		deviceId = intent.getStringExtra("deviceid");
		deviceName = intent.getStringExtra("devicename");
		groupList = (List<CateItem>) intent.getExtras().getSerializable("cateitemList");
		deviceVerfy = intent.getStringExtra("device_verfy");
		devicepassword = intent.getStringExtra("device_password");
		verify = intent.getStringExtra("verify");
		if(groupList != null) {
			groupListAdapter = new DeviceListAdapter(this, groupList);
		}else{
			groupList= new ArrayList<CateItem>();
			groupListAdapter = new DeviceListAdapter(this, groupList);
			getGroupList();
		}
	}

	private void initView(){
		TitleView titleView = (TitleView)findViewById(R.id.title);
		titleView.setTitle(TITLE_CENTER_TEXT);
		titleView.setTitleRightText(TITLE_RIGHT_TEXT);
		titleView.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setRightTextOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before either path starts; the handler dismisses it on each result or
				// error code.
				showProgressDialog();
				if(editGroupOnly){
					new Thread(new Runnable() {
						@Override
						public void run() {
							sendDevice2Group();
						}
					}).start();
				}else{
					bindDevice();
				}
			}
		});
		addNewGroupLayout = (RelativeLayout)findViewById(R.id.put_new_group);
		addNewGroupLayout.setOnClickListener(this);
		groupListView = (ListView)findViewById(R.id.device_list);
		// getData creates the adapter on both of its branches, so this check passes in normal
		// flow.
		if(groupListAdapter != null) {
			groupListView.setAdapter(groupListAdapter);
		}
		// The dialog is built once here and reused by each tap on the add-group row.
		addNewGroupDialog = getDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.put_new_group:
				if(addNewGroupDialog != null) {
					addNewGroupDialog.show();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Assigns the bound device to the selected group together with its name. An empty deviceId or
	 * a missing adapter returns without sending any message. A selection past the end of the list
	 * reports an error, for example index 0 on an empty list, since 0 >= 0.
	 */
	private void sendDeviceGroup(){
		if(groupListAdapter == null){
			return;
		}
		if(TextUtils.isEmpty(deviceId)){
			return;
		}
		if(groupListAdapter.getChoosePosition() >= groupList.size()){
			handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
			return;
		}
		// The group is identified to the server by its cateId, not by its display name.
		String cateId = groupList.get(groupListAdapter.getChoosePosition()).cateId;
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("cate_id", cateId);
		params.put("device_name", deviceName);
		HttpInferaceFactory.getPostResponse("http://www.server.example/as/device/setDeviceNameAndType", params, new postCallBack() {
			
			@Override
			public void responseSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if(code==0){
						handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_OK);
					}else{
						handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
				}
			}
			
			@Override
			public void responseError(int code) {
				handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
			}
		});
		
	}

	/**
	 * Edit-mode counterpart of sendDeviceGroup; it changes only the device's group and sends no
	 * device name.
	 */
	private void sendDevice2Group(){
		if(groupListAdapter == null){
			return;
		}
		if(TextUtils.isEmpty(deviceId)){
			return;
		}
		if(groupListAdapter.getChoosePosition() >= groupList.size()){
			handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
			return;
		}
		String cateId = groupList.get(groupListAdapter.getChoosePosition()).cateId;
		// Stored before the request so that ADD_DEVICE_TO_GROUP_OK can return this name to the
		// caller.
		change_groupName = groupList.get(groupListAdapter.getChoosePosition()).cateName;
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("cate_id", cateId);
		HttpInferaceFactory.getPostResponse("https://www.server.example/as/deviceCate/changDeviceCate", params, new postCallBack() {

			@Override
			public void responseSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if(code==0){
						handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_OK);
					}else{
						handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
				}
			}

			@Override
			public void responseError(int code) {
				handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
			}
		});

	}
	
	/**
	 * Creates a group named name on a worker thread; a null or empty name returns before the
	 * progress dialog is shown.
	 */
	private void putNewGroup(String name){
		if(name==null || TextUtils.isEmpty(name)){
			return;
		}
		showProgressDialog();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("cat_name", name);

		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpInferaceFactory.getPostResponse("https://www.server.example/as/deviceCate/saveFenzu", params, new postCallBack() {

					@Override
					public void responseSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// Code 0 triggers a list reload, another code toasts the server's
							// "msg", and parse or transport failures show the generic add-group
							// error.
							if(code==0){
								handler.sendEmptyMessage(ADD_GROUP_NAME_OK);
							}else{

								Message message = new Message();
								message.what = ADD_GROUP_FAILURE;
								message.obj = json.getString("msg");
								handler.sendMessage(message);
							}

						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(ADD_GROUP_NAME_ERROR);
						}
					}

					@Override
					public void responseError(int code) {
						handler.sendEmptyMessage(ADD_GROUP_NAME_ERROR);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Fetches all groups on a worker thread. Each "data" entry becomes a CateItem from cate_id and
	 * cate_name, where a missing key gives an empty string. If "data" is absent, optJSONArray
	 * returns null, the loop throws, and the catch sends GET_GROUP_LIST_ERROR.
	 */
	public void getGroupList() {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				HttpInferaceFactory.getPostResponse("https://www.server.example/as/deviceCate/getFenZuList", params, new postCallBack() {
					
					@Override
					public void responseSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if(code==0){
								JSONArray jsonArray = json.optJSONArray("data");
								List<CateItem> newList = new ArrayList<CateItem>();
								for(int i=0; i < jsonArray.length(); i ++) {
									JSONObject mJsonObject = jsonArray.getJSONObject(i);
									CateItem group = new CateItem();
									group.cateId = mJsonObject.optString("cate_id");
									group.cateName = mJsonObject.optString("cate_name");
									newList.add(group);
								}
								Message message = new Message();
								message.what = GET_GROUP_LIST_OK;
								message.obj = newList;
								handler.sendMessage(message);
							}else{
								handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
							}

						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
						}
					}
					
					@Override
					public void responseError(int code) {
						handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
					}
				});
			}
		}).start();
		
	}
	
	
	/**
	 * Builds the add-group dialog; touches outside it do not close it, so only cancel or a valid
	 * confirm ends input.
	 */
	private Dialog getDialog(){
		View layout = View.inflate(this, R.layout.add_group_dialog_layout, null);
		final EditText newGroupNameEdt = (EditText)layout.findViewById(R.id.dialog_edt);
		TextView cancelButton = (TextView)layout.findViewById(R.id.cancel_button);
		TextView yesButton = (TextView)layout.findViewById(R.id.yes_button);
		TextView dialogTop = (TextView)layout.findViewById(R.id.dialog_top);
		dialogTop.setText(R.string.add_group_dialog);
		final Dialog dialog = new Dialog(this, R.style.dialog_notitle);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed first, so a name of only spaces counts as empty and gets the
				// "please input" toast.
				newGroupName = newGroupNameEdt.getText().toString().trim();
				if(!TextUtils.isEmpty(newGroupName)){
					// A name of 65 or more characters is refused with the text kept and focus
					// returned; a valid name is sent and the field cleared for next time.
					if (newGroupName.length() > 64) {
						Toast.makeText(ChooseGroupActivity.this, R.string.params_max_length, Toast.LENGTH_SHORT).show();
						newGroupNameEdt.requestFocus();
						return;
					}
					putNewGroup(newGroupName);
					newGroupNameEdt.setText("");
				}else{
					Toast.makeText(ChooseGroupActivity.this,
							getResources().getString(R.string.please_input_group_name), 0).show();
				}
			}
		});
		return dialog;
	}
	
	/**
	 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		public RelativeLayout viewItem;
		public TextView groupName;
		public ImageView choiceImg;
	}
	
	/**
	 * Renders group names and tracks one selected row; IMG_SHOW_POSITION starts at 0, so the first
	 * group is preselected.
	 */
	private class DeviceListAdapter extends BaseAdapter{
		private List<CateItem> groupList;
		private Context context;
		private int IMG_SHOW_POSITION = 0;
		public DeviceListAdapter(Context ct, List<CateItem> list){
			context = ct;
			groupList = list;
		}
		/**
		 * Negative positions are ignored; no upper bound is checked here, so the send methods
		 * compare it with the list size themselves.
		 */
		public void setChoosePosition(int position){
			if(position< 0){
				return;
			}
			IMG_SHOW_POSITION = position;
		}
		
		public int getChoosePosition(){
			return IMG_SHOW_POSITION;
		}

		@Override
		public int getCount() {
			return groupList == null ? 0 : groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList == null ? null : groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The click listener is attached only when a row is first inflated. Each bind stores the
		 * current position as a tag on the name view, so a recycled row reports the row it now
		 * shows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(groupList == null) return null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.device_group_listview_item, null);
				holder.viewItem =  (RelativeLayout)convertView.findViewById(R.id.item_layout);
				holder.groupName = (TextView)convertView.findViewById(R.id.group_name);
				holder.choiceImg =(ImageView)convertView.findViewById(R.id.choice_img);
				convertView.setTag(holder);
				holder.viewItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// the row position is kept as tag on the name view
						int realPositon = (Integer)v.findViewById(R.id.group_name).getTag();
						// A click only moves the selection and redraws; nothing is sent until the
						// title's right text is pressed.
						IMG_SHOW_POSITION = realPositon;
						notifyDataSetChanged();
					}
				});
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.groupName.setTag(position);
			holder.groupName.setText(groupList.get(position).cateName);
			// Exactly one row shows the selected icon, and all other rows get the normal icon so
			// recycled rows don't keep a stale mark.
			if(IMG_SHOW_POSITION == position){
				holder.choiceImg.setImageResource(R.drawable.icon_choose_hov_3x);
			}else{
				holder.choiceImg.setImageResource(R.drawable.icon_choose_nor_3x);
			}
			return convertView;
		}
	}
	
	/**
	 * After teardown it calls GroupManager's getGroupDevice with the fixed arguments 0, 0 and 1.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GroupManager.getInstance().getGroupDevice(0, 0, 1);
	}
	
}
