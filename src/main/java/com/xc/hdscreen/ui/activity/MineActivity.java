/*
 * Profile and settings screen. On each resume it rebuilds the header (avatar, nickname, email,
 * summary text) from StringCache. When the cache has no user info or the login flag is false, it
 * shows a login prompt instead. Clicks on the rows open other screens, and the login-gated rows
 * send logged-out users to the login screen. A user-info broadcast refreshes the header.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseActivity implements View.OnClickListener {
	private TextView summ_show,nick_name,email;
	private RelativeLayout version_rel, suggest,summer,download,mainSetting,imgSet;
	private TitleView mine_title;
	private LinearLayout about_me;
	private CircleImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// "itemchoose" is read with default "0" and shown as the summary. Reading it on every
		// resume shows changes made in SummerTimeSetActivity on return.
		String str = StringCache.getInstance().queryCache("itemchoose","0");
		summ_show.setText(str);
		UserInfo userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
		// Both a cached UserInfo and the "islogin" preference are needed for the logged-in header;
		// either one missing gives the placeholder icon and login prompt.
		if(userInfo!=null&&StringCache.getInstance().getBooleanPreference("islogin")){
			// Nickname falls back from the sub name to the email, then to empty text.
			if(!TextUtils.isEmpty(userInfo.getSubName())){
				nick_name.setText(userInfo.getSubName());
			}
			else{
				if(!TextUtils.isEmpty(userInfo.getEmail())){
				 nick_name.setText(userInfo.getEmail());
				}else{
					nick_name.setText("");
				}
			}

			if(!TextUtils.isEmpty(userInfo.getEmail())){
			// The email is inserted into the R.string.email_mine format; with no email, the line
			// is cleared.
			email.setText(String.format(getString(R.string.email_mine),userInfo.getEmail()));
			}
			else{
				email.setText("");
			}
			// Glide loads the avatar from the user's icon path into the circular view.
			Glide.with(this).load(userInfo.getUserIconPath()).into(imageView);
		}else{
			imageView.setImageResource(R.drawable.icon_channel_3x);
			nick_name.setText(R.string.please_login);
			email.setText("");
		}
	}

	private void findViews() {
		mine_title = (TitleView) findViewById(R.id.m_title);
		nick_name = (TextView) findViewById(R.id.name_mine);
		summ_show = (TextView) findViewById(R.id.summ_show);
		imageView = (CircleImageView) findViewById(R.id.mine_img);
		email= (TextView) findViewById(R.id.email_mine);
		version_rel = (RelativeLayout) findViewById(R.id.version_look);
		summer = (RelativeLayout) findViewById(R.id.sum_set);
		about_me = (LinearLayout) findViewById(R.id.about_me);
		suggest = (RelativeLayout) findViewById(R.id.suggest);
		download = (RelativeLayout) findViewById(R.id.download);
		imgSet=(RelativeLayout)findViewById(R.id.img_set);
		mainSetting = (RelativeLayout) findViewById(R.id.main_setting);
		version_rel.setOnClickListener(this);
		summer.setOnClickListener(this);
		about_me.setOnClickListener(this);
		suggest.setOnClickListener(this);
		imgSet.setOnClickListener(this);
		mainSetting.setOnClickListener(this);
		download.setOnClickListener(this);
		// These two rows are looked up only to attach the shared click listener.
		findViewById(R.id.msg_set).setOnClickListener(this);
		findViewById(R.id.cloud_device).setOnClickListener(this);
		mine_title.setTitle(R.string.mine);
		// The title's left button finishes the activity.
		mine_title.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The login flag is read once per click and gates the about, settings, message and
		// cloud-device rows. When it is false, those rows open the login screen.
		boolean flag = StringCache.getInstance().getBooleanPreference("islogin");
		switch (v.getId()) {
		case R.id.version_look:
			Action.startCheckVersionActivity(MineActivity.this);
			break;
		case R.id.about_me:
			if(flag){
				// Passes the raw cached "userInfo" string, default empty, to the user message
				// screen.
				Action.startUserMessageActivity(this,StringCache.getInstance().queryCache("userInfo",""));
			}else{
				Action.startLoginActivity(this);
			}
			break;
		case R.id.suggest:
			Action.startSuggestionActivity(this);
			break;
		case R.id.sum_set:
			// The current summary text is cached under "str" before SummerTimeSetActivity starts,
			// so that screen can read it.
			StringCache.getInstance().addCache("str",summ_show.getText().toString());
			startActivity(new Intent(this,SummerTimeSetActivity.class));
			break;
		case R.id.download:
			Action.startDownLoadActivity(this);
			break;
		case R.id.img_set:
			Intent intent = new Intent(this, ImageActivity.class);
			startActivity(intent);
			break;
		case R.id.main_setting:
			if(flag){	
				Action.startSettingActivity(this);
			}else{
				Action.startLoginActivity(this);
			}

			break;
		case R.id.msg_set:
			if(flag){
				Action.startEventDeviceActivity(this);
			}else{
				Action.startLoginActivity(this);
			}
			break;
		case R.id.cloud_device:
			if(flag){
				Action.startCloudDeviceActivity(this);
			}else{
				Action.startLoginActivity(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public List<String> getActions() {
		List<String> list = new ArrayList<String>();
		// The only broadcast this screen receives; it is handled in action().
		list.add("com.longse.freeip.getuserinfoaction");
		return list;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastreceiver) {
		super.action(action, intent, broadcastreceiver);
		LogUtil.debugLog("##MineActivity getuserinfo action start...");
		// The progress dialog is dismissed before the result is checked, so it closes for every
		// result code.
		dismissProgressDialog();
		int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
		switch (result) {
		case 200:
			// Result 200 re-reads UserInfo from the cache. Unlike onResume, this sets the sub name
			// and raw email directly, with no fallback and no format string.
			UserInfo bean = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
			if (bean != null) {
				nick_name.setText(bean.getSubName());
				email.setText(bean.getEmail());
				Glide.with(this).load(bean.getUserIconPath()).into(imageView);
			}
			break;
		case 601:
			// Result 601 shows the system error toast; other codes, including a missing extra
			// (-1), change nothing.
			ToastUtils.ToastMessage(this, getString(R.string.system_error));
			break;
		}
	}
}
