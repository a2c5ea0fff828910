/*
 * Edits one profile field, the nickname or the real name, chosen by the "type" extra and prefilled
 * from the "user" extra. Pressing Save in the title bar calls check, which rejects blank input,
 * closes when the text is unchanged, and otherwise shows progress and asks UserControllerManager
 * to set the field. The outcome arrives in action as a result code. On 200, the new text is
 * written into the cached userInfo, which UserMessageActivity reloads when it resumes.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息修改之后保存
 *
 */
public class UserMsg_SettingActivity extends BaseActivity {
	private TitleView titleView;
	private EditText detail_msg;
	private ImageView delete_all;

	private UserControllerManager userControllerManager;
	/**
	 * Title strings indexed by TYPE: 0 is the nickname title, 1 the real-name title, and the two
	 * type constants never reach index 2.
	 */
	private int titlegroup[] = { R.string.change_nick, R.string.change_real,
			R.string.help };
	private String data;
	public static final int User_nickName_setting=0;
	public static final int User_relname_setting=1;
	private int TYPE=-1;
	/**
	 * check stores the trimmed text here so action can write it into userInfo once the server
	 * confirms.
	 */
	private String detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusColor(R.color.bg_top);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information__setting);
		findViews();
		userControllerManager=UserControllerManager.getInstance();
	}

	public void findViews()
	{
		Intent intent = getIntent();
		// With no "type" extra, TYPE stays -1, which matches no case below.
		TYPE=intent.getIntExtra("type", -1);
		data=intent.getStringExtra("user");
		titleView=(TitleView)findViewById(R.id.title_information);
		detail_msg=(EditText)findViewById(R.id.detail_msg);
		delete_all=(ImageView)findViewById(R.id.delete_all);
		titleView.setTitleRightText(R.string.save_change);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		switch (TYPE) {
			case User_nickName_setting:
				detail_msg.setText(data);
				break;
			case User_relname_setting:
				detail_msg.setText(data);
		}
		// The title is taken from titlegroup by TYPE.
		titleView.setTitle(String.format(getString(titlegroup[TYPE])));
		titleView.setRightTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check();
			}
		});
		delete_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detail_msg.getText().clear();
			}
		});
	}

	private void check() {
		// The text is trimmed before the checks, so "  Ann " becomes "Ann" and counts as unchanged
		// when the original was "Ann".
		detail=detail_msg.getText().toString().trim();
		if(TextUtils.isEmpty(detail))
		{
			ToastUtils.ToastMessage(UserMsg_SettingActivity.this,getString(R.string.content_null));
		}
		else if(data.equals(detail))
		{
			// Unchanged text closes the screen without a network request.
			finish();
		}
		else
		{
			switch (TYPE) {
				case User_nickName_setting:
					showProgressDialog();
					userControllerManager.setNickNameAction(detail);
					break;
				case User_relname_setting:
				 showProgressDialog();
				 userControllerManager.setRealNameAction(detail);
				 break;
	
				default:
				break;
			}
		}
	 
	}
	

	@Override
	public List<String> getActions() {
		List<String> value=new ArrayList<String>();
		value.add("com.longse.freeip.setnicknameaction");
		value.add("com.longse.freeip.setrealnameaction");
		return value;
	}
	

	@Override
	public void action(String action, Intent intent,
					   BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		// A missing result code defaults to -1, which matches no case.
		int type=intent.getIntExtra("com.longse.freeipresultKey", -1);
		switch (type) {
		case 200:
			dismissProgressDialog();
			// On code 200, any action other than the nickname action is handled as a real-name
			// update.
			if (action.equals("com.longse.freeip.setnicknameaction")) {
				Bundle bunlde = intent.getBundleExtra("responseDatakey");
				LogUtil.debugLog("##UserMsg_SettingActivity bunlde===" + bunlde);
				if(null!=bunlde){

					// The server's reply text is shown as a toast when the bundle is present.
					String msg=(String) bunlde.getSerializable("responseDatakey");
					ToastUtils.ToastMessage(UserMsg_SettingActivity.this,msg);
				}
				UserInfo userinfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
				LogUtil.debugLog("##UserMsg_SettingActivity userinfo===" + userinfo);
				// The cached user is updated with the confirmed text and saved back before the
				// screen closes.
				userinfo.setSubName(detail);
				StringCache.getInstance().saveBusinessDate("userInfo",userinfo);
				this.finish();
			
			} else {
				Bundle bunlde = intent.getBundleExtra("responseDatakey");
				LogUtil.debugLog("##UserMsg_SettingActivity bunlde2===" + bunlde);
				if(null!=bunlde){
					String msg=(String) bunlde.getSerializable("responseDatakey");

					ToastUtils.ToastMessage(UserMsg_SettingActivity.this,msg);
				}
				UserInfo userinfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
				LogUtil.debugLog("##UserMsg_SettingActivity userinfo2===" + userinfo);
				userinfo.setRealName(detail);
				StringCache.getInstance().saveBusinessDate("userInfo",userinfo);
				this.finish();
			
			}
			break;

		// Codes 401 and 601 both dismiss progress and show the same system-error toast, and the
		// screen stays open.
		case 401:
			dismissProgressDialog();
			ToastUtils.ToastMessage(this,getString(R.string.system_error));
			break;
		case 601:
			dismissProgressDialog();
			ToastUtils.ToastMessage(this,getString(R.string.system_error));
			break;

		}
	
	}
}
