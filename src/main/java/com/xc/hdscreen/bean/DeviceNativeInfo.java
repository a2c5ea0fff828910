package com.xc.hdscreen.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device settings from a get_param / set_param reply of the camera SDK. "motDetOn" is a boolean
 * for a camera and an array of booleans (one per channel) for a recorder.
 */
public class DeviceNativeInfo {

	private boolean motDetOn;// 移动侦测
	private List<Boolean> motNVRDetOn;// 每个通道的移动侦测

	/**
	 * Null, empty or malformed JSON gives null.
	 */
	public static DeviceNativeInfo parse(String json) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			DeviceNativeInfo info = new DeviceNativeInfo();
			info.read(new JSONObject(json));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Applies the values of a set_param reply to this object and returns it. Values the reply
	 * does not carry, or malformed JSON, leave the object as it was.
	 */
	public DeviceNativeInfo parseParam(String json) {
		if (json == null || json.length() == 0) {
			return this;
		}
		try {
			read(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	private void read(JSONObject json) {
		JSONArray array = json.optJSONArray("motDetOn");
		if (array != null) {
			List<Boolean> list = new ArrayList<Boolean>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optBoolean(i));
			}
			motNVRDetOn = list;
			motDetOn = list.contains(Boolean.TRUE);
		} else if (json.has("motDetOn")) {
			motDetOn = json.optBoolean("motDetOn");
			motNVRDetOn = new ArrayList<Boolean>();
			motNVRDetOn.add(motDetOn);
		}
	}

	public boolean isMotDetOn() {
		return motDetOn;
	}

	public List<Boolean> getMotNVRDetOn() {
		return motNVRDetOn;
	}

	@Override
	public String toString() {
		return "DeviceNativeInfo{" +
				"motDetOn=" + motDetOn +
				", motNVRDetOn=" + motNVRDetOn +
				'}';
	}
}
