/*
 * Holds one device in three forms: parse fills it from a server list entry, toJson writes it to
 * the local cache, and parseLocaleSharedData reads that cache back by running parse and then
 * adding the phone-side keys. When a channel list is present, the per-channel name and order
 * lookups go through findChannel. getEquoModleStr turns the numeric model into a type label.
 * LocalDevice.item2EqupInfo builds instances for LAN play and sets the local IP, port and player
 * flag, which toJson does not keep.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One device of the account, as the server lists it (getAllDevices, getDeviceInfoByDid), or a
 * direct / LAN device built on the phone. Also the device info of a group row, which has no
 * equpId.
 */
public class EqupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String equpId;
	private String deviceName;
	/**
	 * These defaults hold only for objects built on the phone. parse overwrites them with
	 * optString, which gives "" for an absent key, not "0".
	 */
	private String cateId = "";
	private String cateName;
	private String groupOrderNum;
	private String order_num;
	private String ifOnLine = "0";// "1" 在线
	private String equoModle;// 数字型号, 1xxx IPC, 2xxx DVR, 4xxx NVR
	private String deviceDetatilType = "";// 例如 IPC_5 全景 (group rows: "")
	private String localUser;
	private String localPwd;
	private String useCloudStorage = "0";
	private String canUseCloudStorage = "0";
	/**
	 * toJson stores this as text, and parse reads it back with optInt, which converts it, e.g. "8"
	 * becomes 8. A missing key gives 0.
	 */
	private int channelSum;
	private String deviceConnectServer;
	private String sysVersion;
	/**
	 * Stays null when the reply has no "channels" array. The lookups below check for that.
	 */
	private List<ChannelInfoEntity> infoEntitys;

	/**
	 * Of the fields from here down, toJson writes only deviceType, direct, privateServer and port.
	 * After a cache round trip the others come back as null, false or 0.
	 */
	private String ifBind;
	private String version;
	private String checkStr;
	private String deviceType;
	private boolean direct;// 直连设备
	private boolean remotePlay;
	private String privateServer;
	private int mode;// 第几路
	private int deviceStreams;// 码流
	private int port;
	private boolean localePlayer;// 局域网播放
	private String localeDeviceIp;
	private int localeDevicePort;

	/**
	 * One entry of the server's device list. Absent keys read as "" (ints as 0). Returns null only
	 * for a null object.
	 */
	public static EqupInfo parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		EqupInfo info = new EqupInfo();
		info.setEqupId(json.optString("device_id"));
		info.setDeviceName(json.optString("device_name"));
		info.setCateId(json.optString("cate_id"));
		info.setCateName(json.optString("cate_name"));
		// These two fields have no setters, so they are assigned directly.
		info.order_num = json.optString("order_num");
		info.setIfOnLine(json.optString("device_online"));
		info.setEquoModle(json.optString("device_model"));
		info.setDeviceDetatilType(json.optString("device_detail_type"));
		info.setLocalUser(json.optString("local_user"));
		info.setLocalPwd(json.optString("local_pwd"));
		info.setUseCloudStorage(json.optString("use_cloud_storage"));
		info.canUseCloudStorage = json.optString("can_use_cloud_storage");
		info.channelSum = json.optInt("channel_sum");
		info.setDeviceConnectServer(json.optString("device_connect_server"));
		info.setSysVersion(json.optString("sys_version"));
		// An absent array leaves infoEntitys null rather than empty.
		JSONArray channels = json.optJSONArray("channels");
		if (channels != null) {
			List<ChannelInfoEntity> entitys = new ArrayList<ChannelInfoEntity>();
			for (int i = 0; i < channels.length(); i++) {
				// An entry for which ChannelInfoEntity.parse returns null is dropped. List
				// positions therefore need not match array indexes, and lookups go by channel
				// number.
				ChannelInfoEntity entity = ChannelInfoEntity.parse(channels.optJSONObject(i));
				if (entity != null) {
					entitys.add(entity);
				}
			}
			info.setInfoEntitys(entitys);
		}
		return info;
	}

	/**
	 * Written into the local device-list cache; read back by parseLocaleSharedData. Uses the keys
	 * of the server list, plus those of direct devices and group rows.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// A JSONException from put is logged, and the object is returned with the keys written up
		// to that point.
		try {
			// org.json's put with a null value removes the key, so a null field is absent from the
			// cache and reads back through optString as "".
			json.put("device_id", equpId);
			json.put("device_name", deviceName);
			json.put("cate_id", cateId);
			json.put("cate_name", cateName);
			json.put("order_num", order_num);
			json.put("device_online", ifOnLine);
			json.put("device_model", equoModle);
			json.put("device_detail_type", deviceDetatilType);
			json.put("local_user", localUser);
			json.put("local_pwd", localPwd);
			json.put("use_cloud_storage", useCloudStorage);
			json.put("can_use_cloud_storage", canUseCloudStorage);
			// Written as text, so the cached entry looks like the server's, and optInt converts it
			// on the way back.
			json.put("channel_sum", String.valueOf(channelSum));
			json.put("device_connect_server", deviceConnectServer);
			json.put("sys_version", sysVersion);
			// A null list writes no key and reads back null, while an empty list writes [] and
			// reads back as an empty list.
			if (infoEntitys != null) {
				JSONArray channels = new JSONArray();
				for (ChannelInfoEntity entity : infoEntitys) {
					channels.put(entity.toJson());
				}
				json.put("channels", channels);
			}
			// The keys from here on are ignored by parse and read back only by
			// parseLocaleSharedData.
			json.put("group_order_num", groupOrderNum);
			json.put("direct", direct);
			json.put("device_type", deviceType);
			json.put("private_server", privateServer);
			json.put("port", port);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Reads what toJson wrote. A null object gives null.
	 */
	public static EqupInfo parseLocaleSharedData(JSONObject json) {
		// parse reads the shared keys first, so both readers agree on them.
		EqupInfo info = parse(json);
		if (info == null) {
			return null;
		}
		// An absent key gives "" for text, false for direct and 0 for port.
		info.setGroupOrderNum(json.optString("group_order_num"));
		info.setDirect(json.optBoolean("direct"));
		info.setDeviceType(json.optString("device_type"));
		info.setPrivateServer(json.optString("private_server"));
		info.setPort(json.optInt("port"));
		return info;
	}

	/**
	 * Derived from the numeric model: 1000-1999 "IPC", 2000-2999 "DVR", 4000-4999 "NVR". Any other
	 * or non-numeric model gives "". A direct device of type "IPC" (model 2000) is "IPC".
	 */
	public String getEquoModleStr() {
		// Checked before the model, so a direct IPC is labelled "IPC" whatever number the model
		// holds.
		if (direct && "IPC".equals(deviceType)) {
			return "IPC";
		}
		int modle;
		try {
			// null, "" or text such as "NVR" throws here and yields "". For example "4101" gives
			// "NVR", and "3000" falls outside every range and gives "".
			modle = Integer.parseInt(equoModle);
		} catch (Exception e) {
			return "";
		}
		if (modle >= 1000 && modle <= 1999) {
			return "IPC";
		} else if (modle >= 2000 && modle <= 2999) {
			return "DVR";
		} else if (modle >= 4000 && modle <= 4999) {
			return "NVR";
		}
		return "";
	}

	/**
	 * Linear scan that returns the first entry with the given number. If two entries share a
	 * number, later ones are never found. A null list gives null.
	 */
	private ChannelInfoEntity findChannel(int channel) {
		if (infoEntitys != null) {
			for (ChannelInfoEntity entity : infoEntitys) {
				if (entity.getChannel() == channel) {
					return entity;
				}
			}
		}
		return null;
	}

	/**
	 * Order number of the 1-based channel, "0" when the channel is not listed.
	 */
	public String getChannelOrderNum(int channel) {
		ChannelInfoEntity entity = findChannel(channel);
		// For example, channel 3 that is missing from the list, or listed with an empty order
		// number, gives "0".
		if (entity == null || entity.getOrder_num() == null || entity.getOrder_num().length() == 0) {
			return "0";
		}
		return entity.getOrder_num();
	}

	/**
	 * Name of the 1-based channel; "CH" and the number when the channel has no name.
	 */
	public String getChannelOrderName(int channel) {
		ChannelInfoEntity entity = findChannel(channel);
		// For example, unnamed channel 2 gives "CH2". A named channel returns its stored name
		// unchanged.
		if (entity == null || entity.getChannel_name() == null || entity.getChannel_name().length() == 0) {
			return "CH" + channel;
		}
		return entity.getChannel_name();
	}

	/**
	 * Channel name shown in a player window title (1-based channel).
	 */
	public String getChannelOrderNamePlay(int channel) {
		// Gives the same text as getChannelOrderName, e.g. "CH4" for unnamed channel 4.
		return getChannelOrderName(channel);
	}

	public String getEqupId() {
		return equpId;
	}

	public void setEqupId(String equpId) {
		this.equpId = equpId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getGroupOrderNum() {
		return groupOrderNum;
	}

	public void setGroupOrderNum(String groupOrderNum) {
		this.groupOrderNum = groupOrderNum;
	}

	public String getOrder_num() {
		return order_num;
	}

	public String getIfOnLine() {
		return ifOnLine;
	}

	public void setIfOnLine(String ifOnLine) {
		this.ifOnLine = ifOnLine;
	}

	public String getEquoModle() {
		return equoModle;
	}

	public void setEquoModle(String equoModle) {
		this.equoModle = equoModle;
	}

	public String getDeviceDetatilType() {
		return deviceDetatilType;
	}

	public void setDeviceDetatilType(String deviceDetatilType) {
		this.deviceDetatilType = deviceDetatilType;
	}

	public String getLocalUser() {
		return localUser;
	}

	public void setLocalUser(String localUser) {
		this.localUser = localUser;
	}

	public String getLocalPwd() {
		return localPwd;
	}

	public void setLocalPwd(String localPwd) {
		this.localPwd = localPwd;
	}

	public String getUseCloudStorage() {
		return useCloudStorage;
	}

	public void setUseCloudStorage(String useCloudStorage) {
		this.useCloudStorage = useCloudStorage;
	}

	public String getCanUseCloudStorage() {
		return canUseCloudStorage;
	}

	public int getChannelSum() {
		return channelSum;
	}

	public String getDeviceConnectServer() {
		return deviceConnectServer;
	}

	public void setDeviceConnectServer(String deviceConnectServer) {
		this.deviceConnectServer = deviceConnectServer;
	}

	public String getSysVersion() {
		return sysVersion;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	public List<ChannelInfoEntity> getInfoEntitys() {
		return infoEntitys;
	}

	public void setInfoEntitys(List<ChannelInfoEntity> infoEntitys) {
		this.infoEntitys = infoEntitys;
	}

	public void setIfBind(String ifBind) {
		this.ifBind = ifBind;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCheckStr(String checkStr) {
		this.checkStr = checkStr;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public boolean isRemotePlay() {
		return remotePlay;
	}

	public void setRemotePlay(boolean remotePlay) {
		this.remotePlay = remotePlay;
	}

	public String getPrivateServer() {
		return privateServer;
	}

	public void setPrivateServer(String privateServer) {
		this.privateServer = privateServer;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getDeviceStreams() {
		return deviceStreams;
	}

	public void setDeviceStreams(int deviceStreams) {
		this.deviceStreams = deviceStreams;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isLocalePlayer() {
		return localePlayer;
	}

	public void setLocalePlayer(boolean localePlayer) {
		this.localePlayer = localePlayer;
	}

	public String getLocaleDeviceIp() {
		return localeDeviceIp;
	}

	public void setLocaleDeviceIp(String localeDeviceIp) {
		this.localeDeviceIp = localeDeviceIp;
	}

	public int getLocaleDevicePort() {
		return localeDevicePort;
	}

	public void setLocaleDevicePort(int localeDevicePort) {
		this.localeDevicePort = localeDevicePort;
	}

	@Override
	public String toString() {
		// The login fields localUser and localPwd, and several others, are left out of this text.
		return "EqupInfo{" +
				"equpId='" + equpId + '\'' +
				", deviceName='" + deviceName + '\'' +
				", cateId='" + cateId + '\'' +
				", cateName='" + cateName + '\'' +
				", order_num='" + order_num + '\'' +
				", ifOnLine='" + ifOnLine + '\'' +
				", equoModle='" + equoModle + '\'' +
				", deviceDetatilType='" + deviceDetatilType + '\'' +
				", channelSum=" + channelSum +
				", deviceConnectServer='" + deviceConnectServer + '\'' +
				", direct=" + direct +
				", localePlayer=" + localePlayer +
				", infoEntitys=" + infoEntitys +
				'}';
	}
}
