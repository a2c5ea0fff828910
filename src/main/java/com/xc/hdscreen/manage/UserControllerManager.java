/*
 * A singleton that handles the user account: it fetches the profile, changes the nickname, real
 * name and password, and uploads the profile icon. Each result is reported through
 * Action.actionBroadcast with status 200, 401 or 601 and a fixed action string for each request.
 * init must store a Context first, since every callback broadcasts with ctx. getUserInfoaction
 * caches a UserInfo in StringCache and sends no data in its broadcast, while the setters forward
 * the server's "msg" in a Bundle under "responseDatakey". saveIcon compresses and uploads the
 * local icon and then hands the returned address to getHttpUserIcon, which downloads the file and
 * only then broadcasts success.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.StringCache;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserControllerManager implements IManager {
	private Context ctx;
	public static UserControllerManager controllerManager;

	/**
	 * Creation and return both happen under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static final UserControllerManager getInstance() {
		synchronized (UserControllerManager.class) {
			if (controllerManager == null) {
				controllerManager = new UserControllerManager();
			}
			return controllerManager;
		}
	}

	@Override
	public void init(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Every profile field is read with getString, so a code-0 reply that lacks any of these keys
	 * throws. The catch then broadcasts 601, and no UserInfo is cached.
	 */
	public void getUserInfoaction() {
		Map<String, String> newparams = new HashMap<String, String>();
		new HTTPClient(HTTPClient.POST_METHOD, "http://www.api-server.example/as/user/getUserInfo", newparams, new StringCallback() {

			@Override
			public void onResponse(String response, int id) {
				LogUtil.e("UserControllerMerager==response", response);
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 0) {
						JSONObject jsonData = json.getJSONObject("data");
						UserInfo user = new UserInfo();
						user.setEmail(jsonData.getString("email_addr"));
						user.setIfBind(jsonData.getString("email_check"));
						user.setPhoneNumber(jsonData.getString("phone_number"));

						user.setRealName(jsonData.getString("real_name"));
						user.setSubName(jsonData.getString("nickname"));
						user.setUserIconPath(jsonData.getString("user_img"));
						user.setUserId(jsonData.getString("user_id"));
						// Nothing is put in the success Bundle, so receivers of the 200 broadcast
						// must read the profile from StringCache under the key "userInfo".
						StringCache.getInstance().saveBusinessDate("userInfo", user);

						Action.actionBroadcast(ctx, 200, "com.longse.freeip.getuserinfoaction");
					} else {
						// If "msg" is missing here, getString throws and the catch turns the 401
						// into a 601.
						String msg = json.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putString("responseDatakey", msg);
						Action.actionBroadcast(ctx, 401, "com.longse.freeip.getuserinfoaction", bundle);
						
					}

				} catch (Exception e) {
					Action.actionBroadcast(ctx, 601, "com.longse.freeip.getuserinfoaction");
				}

			}

			@Override
			public void onError(Call call, Exception e, int id) {
				Action.actionBroadcast(ctx, 601, "com.longse.freeip.getuserinfoaction");
			}
		}, null);

	}

	/**
	 * Both branches forward the server's "msg", and only the status differs: 200 for code 0, 401
	 * otherwise. A reply without "code" or "msg" ends in 601. setRealNameAction and
	 * setPasswordAction follow the same pattern with their own action strings.
	 */
	public void setNickNameAction(String nickName) {
		Map<String, String> newparams = new HashMap<>();
		newparams.put("nickname", nickName);

		new HTTPClient(HTTPClient.POST_METHOD, "http://www.api-server.example/as/user/setNickName", newparams, new StringCallback() {

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 0) {
						String msg = json.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putString("responseDatakey", msg);
						Action.actionBroadcast(ctx, 200, "com.longse.freeip.setnicknameaction", bundle);
					} else {
						String msg = json.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putString("responseDatakey", msg);
						Action.actionBroadcast(ctx, 401, "com.longse.freeip.setnicknameaction", bundle);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Action.actionBroadcast(ctx, 601, "com.longse.freeip.setnicknameaction");
				}

			}

			@Override
			public void onError(Call call, Exception e, int id) {
				Action.actionBroadcast(ctx, 601, "com.longse.freeip.setnicknameaction");
			}
		}, null);
	}

	/**
	 * Sends real_name and reports the result under its own action string, with the same 200, 401
	 * and 601 rules as setNickNameAction.
	 */
	public void setRealNameAction(String realName) {
		Map<String, String> newparams = new HashMap<String, String>();
		newparams.put("real_name", realName);

		new HTTPClient(HTTPClient.POST_METHOD, "http://www.api-server.example/as/user/setRealName", newparams, new StringCallback() {

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 0) {
						String msg = json.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putString("responseDatakey", msg);
						Action.actionBroadcast(ctx, 200, "com.longse.freeip.setrealnameaction", bundle);
					} else {
						String msg = json.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putString("responseDatakey", msg);
						Action.actionBroadcast(ctx, 401, "com.longse.freeip.setrealnameaction", bundle);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Action.actionBroadcast(ctx, 601, "com.longse.freeip.setrealnameaction");
				}

			}

			@Override
			public void onError(Call call, Exception e, int id) {
				Action.actionBroadcast(ctx, 601, "com.longse.freeip.setrealnameaction");
			}
		}, null);
	}

	/**
	 * Both passwords are passed through MD5Util.getMD5Encoding before they are put in the form, so
	 * the raw strings are not sent as given.
	 */
	public void setPasswordAction(String oldpassword, String newpassword) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("old_pwd", MD5Util.getMD5Encoding(oldpassword));
		map.put("new_pwd", MD5Util.getMD5Encoding(newpassword));

		new HTTPClient(HTTPClient.POST_METHOD, "https://www.api-server.example/as/user/setPassword", map, new StringCallback() {

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 0) {
						String msg = json.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putString("responseDatakey", msg);
						Action.actionBroadcast(ctx, 200, "com.longse.freeip.setpasswordaction", bundle);
					} else {
						String msg = json.getString("msg");
						Bundle bundle = new Bundle();
						bundle.putString("responseDatakey", msg);
						Action.actionBroadcast(ctx, 401, "com.longse.freeip.setpasswordaction", bundle);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Action.actionBroadcast(ctx, 601, "com.longse.freeip.setpasswordaction");
				}

			}

			@Override
			public void onError(Call call, Exception e, int id) {
				Action.actionBroadcast(ctx, 601, "com.longse.freeip.setpasswordaction");
			}
		}, null);
	}

	public void saveIcon() {
		LogUtil.debugLog("saveIconsaveIconsaveIconsaveIcon");
		// compressIcon runs before getIcon is read, so the upload below picks up the file as it
		// stands after compression.
		LocaleFileManager.getInstance().compressIcon();
		Map<String, String> map = new HashMap<String, String>();
		Map<String, File> fileMap = new HashMap<String, File>();
		fileMap.put(LocaleFileManager.getInstance().getIcon().getName(), LocaleFileManager.getInstance().getIcon());
		// This HTTPClient constructor uploads the icon file under the form field "filename",
		// instead of sending a parameter map.
		new HTTPClient("http://www.api-server.example/as/user/SetUserImg", "filename", LocaleFileManager.getInstance().getIcon(),
				new StringCallback() {
					@Override
					public void onResponse(String response, int statusCode) {
						LogUtil.debugLog("cs------------" + "HTTPClient==saveIcon" + response);
						JSONObject obj = null;
						try {
							obj = new JSONObject(response);
							// optInt returns 0 when "code" is absent, so such a reply takes the
							// success branch.
							if (obj.optInt("code") == 0) {
								String head = obj.optJSONObject("data").optString("head_img");
								// false means the download step broadcasts its own outcome, so the
								// 200 for this action arrives only once the icon has been fetched
								// back.
								getHttpUserIcon(head, false);
							} else {
								Action.actionBroadcast(UserControllerManager.this.ctx, 401, "com.longse.freeip.setuserimgaction");
							}
						} catch (JSONException e) {
							// Only JSONException is caught here. A reply that cannot be parsed is
							// reported as 401 under the icon action.
							e.printStackTrace();
							Action.actionBroadcast(UserControllerManager.this.ctx, 401, "com.longse.freeip.setuserimgaction");
						}

					}

					@Override
					public void onError(Call call, Exception e, int id) {
						LogUtil.debugLog("action===setUserImgAction onerror");
						Action.actionBroadcast(ctx, 601, "com.longse.freeip.setuserimgaction");
					}

				});
	}

	// Downloads the uploaded icon into the local app directory as userIcon.jpeg
	private void getHttpUserIcon(String url, final boolean isInit) {
		// A null or empty address returns without any broadcast, so a code-0 upload with no
		// "head_img" ends with no result notice.
		if (TextUtils.isEmpty(url))
			return;
		String savePath = LocaleFileManager.getInstance().getPath(1);
		LogUtil.debugLog("AppSettingManager debug" + "##saveUserIcon name = userIcon.jpeg");
		// The file lands as userIcon.jpeg in the directory that LocaleFileManager.getPath(1)
		// returns.
		new HTTPClient(HTTPClient.GET_METHOD, url, null, new FileCallBack(savePath, "userIcon.jpeg") {

			@Override
			public void inProgress(float progress, long total, int id) {
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				// When isInit is true, both the error and the success path stay silent. saveIcon
				// always passes false.
				if (!isInit)
					Action.actionBroadcast(ctx, 601, "com.longse.freeip.setuserimgaction");
			}

			@Override
			public void onResponse(File file, int id) {
				// A 200 is broadcast only if the downloaded file exists, and otherwise no
				// broadcast is sent at all.
				if (file.exists()) {
					LogUtil.debugLog("AppSettingManager debug" + "##saveUserIcon " + "ok");
					if (!isInit)
						Action.actionBroadcast(ctx, 200, "com.longse.freeip.setuserimgaction");
				}

			}

		}, null);
	}
}
