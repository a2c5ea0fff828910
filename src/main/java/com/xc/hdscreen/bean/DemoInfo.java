package com.xc.hdscreen.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One demo device offered by the server.
 */
public class DemoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String device_name;
	private String deviceType;
	private String num;// 播放次数
	private boolean vr;// 全景设备

	/**
	 * Reads the whole reply {"code":0,"data":[...]}. Each entry has the keys device_name,
	 * device_type, num and is_vr ("1" = panoramic). Another code or bad JSON gives the devices read
	 * so far, possibly none, never null.
	 */
	public static List<DemoInfo> parse(String response) {
		List<DemoInfo> demos = new ArrayList<DemoInfo>();
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("code", -1) != 0) {
				return demos;
			}
			JSONArray data = json.optJSONArray("data");
			if (data == null) {
				return demos;
			}
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.optJSONObject(i);
				if (item == null) {
					continue;
				}
				DemoInfo demo = new DemoInfo();
				demo.device_name = item.optString("device_name");
				demo.deviceType = item.optString("device_type");
				demo.num = item.optString("num");
				demo.vr = "1".equals(item.optString("is_vr"));
				demos.add(demo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return demos;
	}

	public String getDevice_name() {
		return device_name;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getNum() {
		return num;
	}

	public boolean isVr() {
		return vr;
	}

	@Override
	public String toString() {
		return "DemoInfo{" +
				"device_name='" + device_name + '\'' +
				", deviceType='" + deviceType + '\'' +
				", num='" + num + '\'' +
				", vr=" + vr +
				'}';
	}
}
