/*
 * Feedback form with text, an account that must look like an email address, a phone number and an
 * optional gallery image. On submit, check() validates the fields; with an image it first calls
 * sendImage, and the broadcast for the picture action carries the uploaded path, which is then
 * sent along with the text by SendSugMsg. Without an image the text is sent at once with an empty
 * path. Results of both steps arrive in action(), which dismisses the progress dialog, shows
 * errors or finishes on success. The sugg, num and phoneNumber fields set in check() are reused
 * when the upload result arrives.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.SendSuggManager;
import com.xc.hdscreen.ui.dialog.PicChangeDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.MyUtils;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private EditText suggest, write_num,writePhoneDown;
	private TextView commit, add_img_text;
	private ImageView add_img;
	private List<String> list = new ArrayList<String>();

	FrameLayout frameLayout;
	private Context context;
	private GridView gridview;
	/**
	 * Request code for the gallery pick, matched again in onActivityResult.
	 */
	private static int request_pic = 1;// 图片请求码
	private ImageView show_img;// 显示图片
	/**
	 * A non-empty address selects the upload-first path in check(); the three text values are kept
	 * so the second send after the upload uses what was validated.
	 */
	private String address, sugg, num,phoneNumber;// 图片地址
	private PicChangeDialog dialog;
	private SendSuggManager suggManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		context = this;
		findViews();
		// Shared manager whose sends report back through the broadcasts handled in action().
		suggManager = SendSuggManager.getinstance();

	}

	/** 初始化 **/
	private void findViews() {
		titleView = (TitleView) findViewById(R.id.sugg_title);
		suggest = (EditText) findViewById(R.id.sugg_edit);
		add_img_text = (TextView) findViewById(R.id.add_text);
		write_num = (EditText) findViewById(R.id.write_down);
		writePhoneDown = (EditText) findViewById(R.id.write_phone_down);
		add_img = (ImageView) findViewById(R.id.add_img);
		commit = (TextView) findViewById(R.id.tj);
		show_img = (ImageView) findViewById(R.id.show_img);
		frameLayout = (FrameLayout) findViewById(R.id.frame);

		titleView.setTitle(R.string.suggest);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit.setOnClickListener(this);
		add_img.setOnClickListener(this);
	}

	/** 检查输入值是否合法 **/
	public void check() {
		sugg = suggest.getText().toString().trim();
		num = write_num.getText().toString().trim();
		phoneNumber = writePhoneDown.getText().toString().trim();
		if (TextUtils.isEmpty(sugg)) {
			ToastUtils.ToastMessage(this, getString(R.string.content_null));
		} else if (TextUtils.isEmpty(num)) {
			ToastUtils.ToastMessage(this, getString(R.string.account_null));
		} else if (!TextUtils.isEmpty(num)
				&& !num.matches("^([a-zA-Z0-9_\\-\\.]+)@"
						+ "((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))"
						+ "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
			ToastUtils.ToastMessage(this, getString(R.string.error_input));
		} else {
			// The progress dialog is shown before either send and only closed by a result in
			// action().
			if (!TextUtils.isEmpty(address)) {
				showProgressDialog();
				suggManager.sendImage(address);
			} else {
				showProgressDialog();
				suggManager.SendSugMsg(sugg, "", num,phoneNumber);
			}

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tj:// 提交
			check();
			break;
		case R.id.add_img:
			// A pick intent on the external images URI with an image type opens the gallery; the
			// chosen item returns to onActivityResult with request_pic.
			Intent intent2 = new Intent("android.intent.action.PICK", null);
			intent2.setDataAndType(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent2, request_pic);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.debugLog("##data===" + data);
		// A cancelled pick changes nothing, so an image chosen earlier stays attached.
		if (resultCode == RESULT_CANCELED) {// 取消
		} else if (resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK
					&& requestCode == request_pic) {
				/** 打开手机相册选择图片 获取图片路径 **/
				address = MyUtils.getRealPathFromURI(this, data.getData());
				LogUtil.debugLog("##data==address=" + address);
				/** 刷新 **/
				Glide.with(this).load(address)
						.into(show_img);
				add_img_text.setVisibility(View.GONE);
				add_img.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public List<String> getActions() {
		List<String> actions = new ArrayList<String>();
		actions.add("com.longse.freeip.feedbackMessage");
		actions.add("com.longse.freeip.setPic");
		return actions;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		LogUtil.debugLog("#SuggestionActivity  action......");
		// Result code from the extra; the default -1 matches no case and is ignored.
		int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
		switch (result) {
		// Codes 601 and 701 both end in the generic system error toast.
		case 601:
			dismissProgressDialog();
			ToastUtils.ToastMessage(this, getString(R.string.system_error));
			break;
		case 401:
			dismissProgressDialog();
			// Code 401 carries a message string in the bundle, shown as is, or the generic error
			// when it is empty.
			Bundle bundle = intent.getBundleExtra("responseDatakey");
			String bean = (String) bundle
					.getSerializable("responseDatakey");
			if (!TextUtils.isEmpty(bean)) {
				ToastUtils.ToastMessage(this, bean);
			} else {
				ToastUtils.ToastMessage(this, getString(R.string.system_error));
			}

			break;
		case 200:
			// On success of the picture action the payload is the uploaded path; the feedback is
			// then sent with it and the dialog stays up until the feedback action's own success
			// closes it, while an empty path only closes the dialog.
			if (action.equals("com.longse.freeip.setPic")) {
				Bundle bundle3 = intent
						.getBundleExtra("responseDatakey");
				String path = (String) bundle3
						.getSerializable("responseDatakey");
				if (!TextUtils.isEmpty(path)) {
					suggManager.SendSugMsg(sugg, path, num,phoneNumber);
				} else {
					dismissProgressDialog();
				}
			} else if (action.equals("com.longse.freeip.feedbackMessage")) {
				dismissProgressDialog();
				ToastUtils.ToastMessage(this, getString(R.string.send_success));
				finish();
			}

			break;
		case 701:
			dismissProgressDialog();
			ToastUtils.ToastMessage(this, getString(R.string.system_error));
			break;
		}

	}

}
