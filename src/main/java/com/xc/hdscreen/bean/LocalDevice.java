/*
 * Holds one LAN search hit. parse fills it from a search entry, the Parcelable members pass it
 * between Android components, and item2EqupInfo turns it into an EqupInfo for local playback.
 * modleOf maps the type text to model numbers within the ranges that EqupInfo.getEquoModleStr
 * reads. The converted device therefore labels as IPC (1000), DVR (2xxx) or NVR (4xxx).
 */
package com.xc.hdscreen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A device found by the LAN search of the camera SDK.
 */
public class LocalDevice implements Parcelable {

	private String deviceId;
	private String deviceAccount;
	private String devicePwd;
	private String deviceIp;
	private int devicePort;
	private String DEVICE_TYPE;// 例如 IPC_1, IPC_5, NVR_4
	private String deviceName;

	public LocalDevice() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
	 * the other shifts every later value.
	 */
	protected LocalDevice(Parcel in) {
		deviceId = in.readString();
		deviceAccount = in.readString();
		devicePwd = in.readString();
		deviceIp = in.readString();
		devicePort = in.readInt();
		DEVICE_TYPE = in.readString();
		deviceName = in.readString();
	}

	/**
	 * One entry of the search result's "devices" array: keys device_id, device_user, device_pwd,
	 * device_ip, device_port, device_type and device_name. Absent keys read as "" or 0. A null
	 * object gives null.
	 */
	public static LocalDevice parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		LocalDevice device = new LocalDevice();
		device.deviceId = json.optString("device_id");
		device.deviceAccount = json.optString("device_user");
		device.devicePwd = json.optString("device_pwd");
		device.deviceIp = json.optString("device_ip");
		device.devicePort = json.optInt("device_port");
		device.DEVICE_TYPE = json.optString("device_type");
		device.deviceName = json.optString("device_name");
		return device;
	}

	/**
	 * The device as a locally played EqupInfo: LAN address and port, the entered login, and a
	 * numeric model taken from the type ("IPC..." 1000, "DVR_n" 2xxx, other "X_n" 4xxx by the
	 * channel count n).
	 */
	public EqupInfo item2EqupInfo() {
		EqupInfo info = new EqupInfo();
		info.setEqupId(deviceId);
		// A null or empty name falls back to the device id, so the list always shows some label.
		info.setDeviceName(deviceName == null || deviceName.length() == 0 ? deviceId : deviceName);
		// Set to "1" in place of EqupInfo's default "0".
		info.setIfOnLine("1");
		info.setEquoModle(modleOf(DEVICE_TYPE));
		info.setDeviceDetatilType(DEVICE_TYPE);
		info.setLocalUser(deviceAccount);
		info.setLocalPwd(devicePwd);
		// These LAN fields mark the device for local play. EqupInfo.toJson does not store them.
		info.setLocalePlayer(true);
		info.setLocaleDeviceIp(deviceIp);
		info.setLocaleDevicePort(devicePort);
		return info;
	}

	private static String modleOf(String type) {
		// null, any "IPC..." type, and any type without "_" all give 1000. An untyped "NVR"
		// therefore labels as IPC.
		if (type == null || type.startsWith("IPC") || !type.contains("_")) {
			return "1000";
		}
		int channels;
		try {
			// Takes the text after the first "_". "NVR_16" gives 16, while "NVR_4_x" fails to
			// parse and falls back to 4.
			channels = Integer.parseInt(type.substring(type.indexOf("_") + 1));
		} catch (NumberFormatException e) {
			channels = 4;
		}
		// 首位表示类型，2:DVR，4:NVR；其后表示通道数档位
		if (type.startsWith("DVR")) {
			// For example, "DVR_16" fails the first two checks and returns "2201".
			if (channels <= 4) return "2001";
			if (channels <= 8) return "2101";
			if (channels <= 16) return "2201";
			if (channels <= 24) return "2301";
			return "2401";
		}
		// Every type that does not start with "DVR" reaches this point and gets a 4xxx model.
		if (channels <= 4) return "4001";
		if (channels <= 8) return "4101";
		// Must stay ahead of the "<= 16" test. "NVR_9" gives "4601", while "NVR_10" gives "4201".
		if (channels == 9) return "4601";
		if (channels <= 16) return "4201";
		if (channels <= 25) return "4301";
		if (channels <= 32) return "4401";
		if (channels <= 36) return "4701";
		return "4801";
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceAccount() {
		return deviceAccount;
	}

	public void setDeviceAccount(String deviceAccount) {
		this.deviceAccount = deviceAccount;
	}

	public String getDevicePwd() {
		return devicePwd;
	}

	public void setDevicePwd(String devicePwd) {
		this.devicePwd = devicePwd;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public String getDEVICE_TYPE() {
		return DEVICE_TYPE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must mirror the Parcel constructor.
		dest.writeString(deviceId);
		dest.writeString(deviceAccount);
		dest.writeString(devicePwd);
		dest.writeString(deviceIp);
		dest.writeInt(devicePort);
		dest.writeString(DEVICE_TYPE);
		dest.writeString(deviceName);
	}

	public static final Creator<LocalDevice> CREATOR = new Creator<LocalDevice>() {
		@Override
		public LocalDevice createFromParcel(Parcel in) {
			return new LocalDevice(in);
		}

		@Override
		public LocalDevice[] newArray(int size) {
			return new LocalDevice[size];
		}
	};

	@Override
	public String toString() {
		// The account and password are left out of this text.
		return "LocalDevice{" +
				"deviceId='" + deviceId + '\'' +
				", deviceIp='" + deviceIp + '\'' +
				", devicePort=" + devicePort +
				", DEVICE_TYPE='" + DEVICE_TYPE + '\'' +
				", deviceName='" + deviceName + '\'' +
				'}';
	}
}
