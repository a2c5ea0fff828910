/*
 * A lazily created singleton that sends POST requests through HTTPClient for version data and demo
 * device data, and reports each outcome to the app with Action.actionBroadcast as a status number
 * plus an action string. init must store a Context before any request is made, because every
 * callback broadcasts with that ctx. Where a reply's "code" is checked, 0 leads to status 200 with
 * the parsed payload in a Bundle under "responseDatakey", any other code leads to 401, and
 * transport errors lead to 601.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.os.Bundle;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.DemoInfo;
import com.xc.hdscreen.bean.VersionBean;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class TestDeviceControllerManager implements IManager {
	private Context ctx;
	public static TestDeviceControllerManager controllerManager;
	/**
	 * The class-level lock covers both the null check and the creation, so two threads calling
	 * this for the first time still get one shared instance.
	 */
	public static final TestDeviceControllerManager getInstance(){
		synchronized (TestDeviceControllerManager.class) {
			if(controllerManager==null){
				controllerManager=new TestDeviceControllerManager();
			}
			return controllerManager;
		}
	}
	@Override
	public void init(Context ctx) {
		this.ctx=ctx;
	}  

	/**
	 * The caller's action string is echoed in every broadcast, so the receiver that asked can
	 * match the answer. A reply without "code" or "data" throws inside the try and is reported as
	 * 401, not 601.
	 */
	public void actionUpdateVersion(final String action){
		Map<String, String> newparams =new HashMap<String, String>();
		new HTTPClient(HTTPClient.POST_METHOD, "http://www.api-server.example/as/version/client", newparams, new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				LogUtil.e("actionUpdateVersion==arg0",response);
				try {
					int code=-1;
					JSONObject json=new JSONObject(response);
					code=json.getInt("code");
					System.out.println("start get version ::::::::::"+response);
					if(code==0){
							// The parsed VersionBean travels in the Bundle as a Serializable under
							// "responseDatakey".
							VersionBean version=VersionBean.paseVersion(json.getJSONObject("data"));
					    	Bundle bundle=new Bundle();
					    	bundle.putSerializable("responseDatakey", version);
					    	Action.actionBroadcast(ctx, 200, action, bundle);
					}else{
						Action.actionBroadcast(ctx, 401, action);
					}
				} catch (Exception e) {
					Action.actionBroadcast(ctx, 401, action);
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				Action.actionBroadcast(ctx, 601, action);
			}
		}, null);
	}
	
	/**
	 * Unlike the other requests, the whole reply is handed to DemoInfo.parse without checking a
	 * code, and the action string is fixed rather than passed in.
	 */
	public void actionGetDemoDeviceParams(){
		Map<String, String> newparams =new HashMap<String, String>();
		new HTTPClient(HTTPClient.POST_METHOD, "http://www.api-server.example/as/testDevice/getDeviceList", newparams, new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				System.out.println("httpresponse fg = "+ response);
				List<DemoInfo> demos = DemoInfo.parse(response);
				
				
				Bundle bundle=new Bundle();
				// The cast is needed because putSerializable takes a Serializable, and the
				// declared type is only List.
				bundle.putSerializable("responseDatakey", (Serializable)demos);
				Action.actionBroadcast(ctx, 200, "com.longse.freeip.getdemodeviceparams",bundle);
				
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				Action.actionBroadcast(ctx, 601, "com.longse.freeip.getdemodeviceparams");
			}
		}, null);
	}
	
	/**
	 * The three arguments are sent as the form fields device_name, time and type. On code 0 only
	 * the "url" field of "data" is broadcast, as a plain String.
	 */
	public void getDemoDeviceAction(String deviceName,String time,String type){
		Map<String, String> newparams =new HashMap<String, String>();
		newparams.put("device_name", deviceName);
		newparams.put("time", time);
		newparams.put("type", type);
		new HTTPClient(HTTPClient.POST_METHOD, "http://www.api-server.example/as/testDevice/getDeviceVideo", newparams, new StringCallback() {

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject ob = new JSONObject(response);
					int code = ob.getInt("code");
					if (code == 0) {
						JSONObject json = ob.getJSONObject("data");
						// optString does not throw when "url" is absent, so a code-0 reply still
						// ends in a 200 broadcast.
						String url = json.optString("url");
						Bundle bundle=new Bundle();
						bundle.putString("responseDatakey", url);
						Action.actionBroadcast(ctx, 200, "com.longse.freeip.getdemodeviceurlaction",bundle);
					}else{
						Action.actionBroadcast(ctx, 401, "com.longse.freeip.getdemodeviceurlaction");
					}
				
				} catch (Exception e) {
					// Here a parse failure is reported as 601, whereas actionUpdateVersion reports
					// the same kind of failure as 401.
					e.printStackTrace();
					Action.actionBroadcast(ctx, 601, "com.longse.freeip.getdemodeviceurlaction");
				}
				
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				Action.actionBroadcast(ctx, 601, "com.longse.freeip.getdemodeviceurlaction");
				
			}
		}, null);
	}
	
	public void scanDeviceVideo(String deviceName) {
		Map<String, String> params = new HashMap<>();
		params.put("device_name", deviceName);
		new HTTPClient(HTTPClient.POST_METHOD, "http://www.api-server.example/as/testDevice/ScanDeviceByName",params, new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				
			}
		},null);
	}
}
