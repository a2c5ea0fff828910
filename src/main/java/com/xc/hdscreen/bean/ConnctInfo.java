/*
 * Carries the settings entered to create a direct-connect device: address, server, port,
 * credentials, channel count and the channel to play. toChooseItem first builds an EqupInfo marked
 * online, bound and direct, and picks a model code from the device type and channel count. It then
 * wraps that device in a ChooseItem that repeats the server, credentials, channel and port.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * 
 * 远程创建直连设备的时候需要配置的直连参数封装bean
 */
public class ConnctInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Channel count; together with typeString it picks the model code in toChooseItem.
	 */
	private int deviceChannels;
	public int getDeviceChannels() {
		return deviceChannels;
	}
	public void setDeviceChannels(int deviceChannels) {
		this.deviceChannels = deviceChannels;
	}
	private String rtspUrl;
	public String getRtspUrl() {
		return rtspUrl;
	}
	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}
	private String uuidString;
	public String getUuidString() {
		return uuidString;
	}
	public void setUuidString(String uuidString) {
		this.uuidString = uuidString;
	}
	private String typeString;
	public String getTypeString() {
		return typeString;
	}
	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}
	private String urlString;
	public String getUrlString() {
		return urlString;
	}
	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
	private String pIpString;
	public String getpIpString() {
		return pIpString;
	}
	public void setpIpString(String pIpString) {
		this.pIpString = pIpString;
	}
	private int port;
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	private String user;
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	private String password;
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	private int playChann;
	public int getPlayChann() {
		return playChann;
	}
	public void setPlayChann(int playChann) {
		this.playChann = playChann;
	}
	private String deviceName;
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public ChooseItem toChooseItem(){
		
		
		EqupInfo equp = new EqupInfo();
		equp.setEqupId(uuidString);
		// A direct device is always reported as online and bound, with empty version and check
		// fields.
		equp.setIfOnLine("1");  //是否在线
		equp.setIfBind("1");//是否已绑定
		equp.setVersion("");//软件版本
		equp.setCheckStr("");
		equp.setDeviceName(deviceName);
		equp.setDeviceType(typeString);
		equp.setSysVersion("");
		equp.setDeviceDetatilType("");
		equp.setDeviceConnectServer(urlString);
		equp.setLocalUser(this.user);
		equp.setLocalPwd(this.password);
		equp.setDirect(true);
		equp.setPrivateServer(pIpString);
		equp.setMode(playChann);//第几路
		equp.setDeviceStreams(0);//码流
		equp.setPort(port);
		// For "DVR" the channel count picks a code by range: 12 channels falls in 9 to 16, gives
		// "2201", and the type becomes "DVR_12". Counts of zero or below take the first range, and
		// counts above 32 match no branch, so no model code is set here.
		if ("DVR".equals(typeString)) {
			if (deviceChannels<=4) {
				equp.setEquoModle("2001");  //首位表示类型，4:NVR，2:DVR；其后表示通道数档位
			}else if (deviceChannels>4 && deviceChannels<=8) {
				equp.setEquoModle("2101");
			}else if (deviceChannels>8 && deviceChannels<=16) {
				equp.setEquoModle("2201");
			}else if (deviceChannels>16 && deviceChannels<=25) {
				equp.setEquoModle("2301");
			}else if (deviceChannels>25  && deviceChannels<=32) {
				equp.setEquoModle("2401");
			}
			equp.setDeviceType(typeString+"_"+deviceChannels);
		}else if("NVR".equals(typeString)){
			if (deviceChannels<=4) {
				equp.setEquoModle("4001");
			}else if (deviceChannels>4 && deviceChannels<=8) {
				equp.setEquoModle("4101");
			}else if (deviceChannels==9) {
				equp.setEquoModle("4610");//4610特殊处理，不采用后面两位进行分辨
			}else if (deviceChannels>9 && deviceChannels<=16) {
				equp.setEquoModle("4201");
			}else if (deviceChannels>16 && deviceChannels<=25) {
				equp.setEquoModle("4301");
			}else if (deviceChannels>25  && deviceChannels<=32) {
				equp.setEquoModle("4401");
			}else if (deviceChannels>32  && deviceChannels<=36) {
				equp.setEquoModle("4701");
			}else if (deviceChannels>36  && deviceChannels<=64) {
				equp.setEquoModle("4801");
			}
			equp.setDeviceType(typeString+"_"+deviceChannels);
		}else {
			equp.setEquoModle("2000");
		}
		// The detail type is copied after the branches, so it carries the channel-suffixed type,
		// such as "NVR_9", not the raw one.
		equp.setDeviceDetatilType(equp.getDeviceType());
		ChooseItem choose = new ChooseItem();
		// The ChooseItem takes the same server, user, password, channel and port, with stream 0,
		// so the cell and its device agree on how to connect.
		choose.setPrivateServer(pIpString);
		choose.setPrivateName(user);
		choose.setPrivatePwd(password);
		choose.setDirect(true);
		choose.setInfo(equp);		
		choose.setMode(playChann);//第几路
		choose.setDeviceStreams(0);//码流
		choose.setPort(this.port);
		System.out.println("direct 111 playchannel is "+playChann);
		return choose;
	}

	@Override
	public String toString() {
		return "ConnctInfo{" +
				"typeString='" + typeString + '\'' +
				", urlString='" + urlString + '\'' +
				", pIpString='" + pIpString + '\'' +
				", port=" + port +
				", user='" + user + '\'' +
				", password='" + password + '\'' +
				", playChann=" + playChann +
				", deviceName='" + deviceName + '\'' +
				", uuidString='" + uuidString + '\'' +
				", rtspUrl='" + rtspUrl + '\'' +
				'}';
	}
}
