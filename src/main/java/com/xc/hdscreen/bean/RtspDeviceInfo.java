package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * A direct (IP/RTSP) device kept in the local table "device".
 */
public class RtspDeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private String deviceName;
	private String deviceType;// IPC, DVR, NVR
	private String deviceIp;
	private int devicePort;// rtsp端口
	private String userName;
	private String userPwd;
	private int deviceChannels;
	private String url;
	/** 播放的通道, 从0开始; -1 表示整个设备 */
	public int playChannel = -1;

	/**
	 * The connection parameters for playing. The stream URL is rtsp://ip:port/ for the whole
	 * device and rtsp://ip:port/chN/ for channel N (1-based). It ends with "/", so the player keeps
	 * it unchanged and it can be compared with the URL of a playing window.
	 */
	public ConnctInfo toConnetcinfo() {
		ConnctInfo info = new ConnctInfo();
		info.setUuidString(uuid);
		info.setDeviceName(deviceName);
		info.setTypeString(deviceType);
		info.setpIpString(deviceIp);
		info.setPort(devicePort);
		info.setUser(userName);
		info.setPassword(userPwd);
		info.setDeviceChannels(deviceChannels);
		info.setPlayChann(playChannel);
		info.setRtspUrl(url);
		info.setUrlString("rtsp://" + deviceIp + ":" + devicePort + "/"
				+ (playChannel < 0 ? "" : "ch" + (playChannel + 1) + "/"));
		return info;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public int getDeviceChannels() {
		return deviceChannels;
	}

	public void setDeviceChannels(int deviceChannels) {
		this.deviceChannels = deviceChannels;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "RtspDeviceInfo{" +
				"uuid='" + uuid + '\'' +
				", deviceName='" + deviceName + '\'' +
				", deviceType='" + deviceType + '\'' +
				", deviceIp='" + deviceIp + '\'' +
				", devicePort=" + devicePort +
				", deviceChannels=" + deviceChannels +
				", playChannel=" + playChannel +
				'}';
	}
}
