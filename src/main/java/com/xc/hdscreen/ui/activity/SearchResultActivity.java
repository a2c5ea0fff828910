/*
 * Shows the devices passed in the intent under "searchs" and lets the user open one for local
 * playback after entering its account and password. Tapping a row opens a popup titled with the
 * device ID and, when StringCache holds a JSON entry for that ID, prefills the saved account and
 * password. The popup's confirm button checks the trimmed input, stores it on the selected device,
 * deletes any native local session for its ID, and opens the VR player for type IPC_5 or the local
 * player otherwise. Pull-to-refresh and load-more end at once; the list never changes here.
 */
package com.xc.hdscreen.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索本地设备
 * 
 */
public class SearchResultActivity extends BaseActivity implements DynamicListView.DynamicListViewListener,View.OnClickListener{

	private searchAdapter adapter;
	/**
	 * Replaced in getData by the list from the intent; the adapter and the row click handler both
	 * index into it.
	 */
	private List<LocalDevice> localDevices=new ArrayList<LocalDevice>();
	private TitleView titleView;
	private DynamicListView listView;
	private PopupWindow accountPop;
	private TextView locaPreview,canclePreview,accountTitle;
	private EditText deviceAccount,devicePwd;
	/**
	 * Device whose row was tapped last; set before the popup's buttons can act on it.
	 */
	private LocalDevice selectDevice;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult_layout);
		getData();
		initWedget();
        initToListener();
        // With no devices no adapter is set, so the list stays empty.
        if (localDevices != null && localDevices.size() > 0) {
            adapter = new searchAdapter(localDevices);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 搜索到的本地设备
                if (accountPop != null && !accountPop.isShowing()) {
                    deviceAccount.setText("");
                    devicePwd.setText("");
                    accountPop.showAtLocation(listView, Gravity.CENTER, 0, 0);
                    accountTitle.setText(localDevices.get(position - 1).getDeviceId());
                    selectDevice=localDevices.get(position-1);
                    //查询是否已设置过默认的设备账号密码
                    String sAccount=StringCache.getInstance().queryCache(selectDevice.getDeviceId(), "");
                    // With no saved entry the fields stay empty.
                    if(TextUtils.isEmpty(sAccount)){
                        return;
                    }
                    // asyncDevice writes into selectDevice and the fields are read back from it,
                    // so if parsing fails they show whatever the device already held, such as
                    // credentials entered earlier for it.
                    asyncDevice(sAccount);
                    deviceAccount.setText(selectDevice.getDeviceAccount());
                    devicePwd.setText(selectDevice.getDevicePwd());
                }
            }

        });

	}
	
	/**
	 * @param jsString
	 * @Description 解析返回字符串
	 */
	protected void asyncDevice(String jsString) {
		// Expects {"localName":…,"localPwd":…}. getString throws on a missing key, so a missing
		// localName sets neither value and a missing localPwd sets only the account.
		try {
			JSONObject json = new JSONObject(jsString);
			selectDevice.setDeviceAccount(json.getString("localName"));
			selectDevice.setDevicePwd(json.getString("localPwd"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private PopupWindow getAccountPop() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.changed_device_password_dialog_layout, null);
		PopupWindow permissionPop = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		locaPreview = (TextView) view.findViewById(R.id.complete);
		canclePreview = (TextView) view.findViewById(R.id.cancel);
		accountTitle = (TextView) view.findViewById(R.id.title);
		deviceAccount = (EditText) view.findViewById(R.id.account);
		devicePwd = (EditText) view.findViewById(R.id.password);
		permissionPop.setBackgroundDrawable(new BitmapDrawable());
		permissionPop.setOutsideTouchable(false);
		// Focusable so the account and password fields can take keyboard input.
		permissionPop.setFocusable(true);
		return permissionPop;
	}
	
	private void getData(){
		// Expects the intent to carry a parcelable list under "searchs".
		localDevices=getIntent().getExtras().getParcelableArrayList("searchs");
		System.out.println("get bundle is :::"+localDevices.size());
	}
	
	private void initToListener(){
		listView.setOnRefreshListener(this);
		// These views exist only because initWedget already built the popup, so this must run
		// after initWedget.
		locaPreview.setOnClickListener(this);
		canclePreview.setOnClickListener(this);
	}
	
	/**
	 * 初始化控件
	 * 
	 * @Description
	 */
	private void initWedget() {
		initTitleView();
		listView=(DynamicListView) findViewById(R.id.searchList);
		accountPop = getAccountPop();
	}
	
	/**
	 * 初始化标题栏
	 * 
	 * @Description
	 */
	private void initTitleView() {
		titleView = (TitleView) findViewById(R.id.searchresult);
		titleView.setTitle(R.string.vlandevice);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * 适配器
	 */
	class searchAdapter extends BaseAdapter {

		List<LocalDevice> devices=new ArrayList<LocalDevice>();
		public searchAdapter(List<LocalDevice> devices){
			// Keeps the caller's list instead of the empty one created above.
			this.devices=devices;
		}
		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the LocalDevice.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				convertView=LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.search_item_layout, null);
				holder=new ViewHolder();
				holder.localId=(TextView)convertView.findViewById(R.id.localId);
				holder.localIp=(TextView)convertView.findViewById(R.id.localIp);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.localId.setText(devices.get(position).getDeviceId());
			holder.localIp.setText(devices.get(position).getDeviceIp()+":"+devices.get(position).getDevicePort());
			// "IPC_5" gets the fisheye icon, other "IPC" types the camera icon, and any other
			// non-empty type the NVR icon. An empty type clears the image.
			String deviceType= devices.get(position).getDEVICE_TYPE();
			if(!TextUtils.isEmpty(deviceType)){
				if(deviceType.startsWith("IPC")){
					if("IPC_5".equals(deviceType)){
						holder.img.setImageResource(R.drawable.icon_fish_locale3x);
					}else{
						holder.img.setImageResource(R.drawable.icon_ipc_locale3x);
					}
				}else{
					holder.img.setImageResource(R.drawable.icon_nvr_locale3x);
				}
			}else{
				holder.img.setImageDrawable(null);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView localId;
			TextView localIp;
			ImageView img;
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView listView,
			boolean isRefreshOrMore) {
		// Ends both the refresh and load-more indicators at once, since there is nothing to
		// reload.
		listView.doneRefresh();
		listView.doneMore();
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete:
			// The popup closes and its fields clear even when trunToLocalPlay rejected empty
			// input, so after the toast the user must tap the row again.
			trunToLocalPlay();
			if (accountPop != null && accountPop.isShowing()) {
				deviceAccount.setText("");
				devicePwd.setText("");
				accountPop.dismiss();
			}
			
			break;

		case R.id.cancel:
			if (accountPop != null && accountPop.isShowing()) {
				deviceAccount.setText("");
				devicePwd.setText("");
				accountPop.dismiss();
			}
			break;

		default:
			break;
		}
	}
	
    private void trunToLocalPlay(){
        String username = deviceAccount.getText().toString().trim();
        String pwd = devicePwd.getText().toString().trim();
        // The input is trimmed, so whitespace-only input counts as empty.
        if (username.equals("") || pwd.equals("")) {
            ToastUtils.showToast(SearchResultActivity.this,getResources().getString(R.string.device_account), 0);
            return;
        }
        selectDevice.setDeviceAccount(username);
        selectDevice.setDevicePwd(pwd);
        if(!TextUtils.isEmpty(selectDevice.getDeviceId())){
            // Deletes any existing native local session for this device before a player opens.
            NativeMediaPlayer.JniDeleteDevLocalSession(selectDevice.getDeviceId());
        }
        // Type IPC_5 opens the VR player; every other type, including none, opens the local
        // player.
        if("IPC_5".equals(selectDevice.getDEVICE_TYPE())){
            VRPlayerActivity.startVRPlayerActivity(SearchResultActivity.this, selectDevice);
        }else{
            LocalePlayerActivity.startLocalePlayerActivity(SearchResultActivity.this, selectDevice);
        }
    }
}
