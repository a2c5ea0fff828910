/*
 * Describes what one cell of the playback screen shows: the device, which channel of it, the
 * stream, the player slot it holds and, for direct connections, the server, credentials and port.
 * Items round-trip through JSON only in part. toJson writes the channel, player and stream plus
 * three device fields, but parse reads back just the first three and leaves the device null.
 * getBackUp makes a reduced copy of the same core fields.
 */
package com.xc.hdscreen.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放界面，每格对应的设备配置封装bean
 */
public class ChooseItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public EqupInfo info;
	public int mode;//第几路
	/**
	 * -1 marks a cell that holds no player; parse does not keep this default, because optInt
	 * returns 0 for a missing key.
	 */
	public int playerId = -1;//占的播放器id
	public int deviceStreams;//码流
	private boolean isNULLChoose = false;
	private Calendar calendar;

	/**
	 * 是否点对点直连
	 */
	private boolean isDirect = false;

	/**
	 * These start as fixed placeholder text rather than null, so toString and callers see that
	 * text until a setter replaces it.
	 */
	private String privateName = "privateName";
	private String privatePwd = "privatePwd";
	private String privateServer = "privateServer";
    /**
     * 是否本地播放器播放
     */
	private boolean isLocalePlayer = false;

	public boolean isLocalePlayer() {
		return isLocalePlayer;
	}

	public void setLocalePlayer(boolean localePlayer) {
		isLocalePlayer = localePlayer;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	private int port;
	public String getPrivateName() {
		return privateName;
	}

	public void setPrivateName(String privateName) {
		this.privateName = privateName;
	}

	public String getPrivatePwd() {
		return privatePwd;
	}

	public void setPrivatePwd(String privatePwd) {
		this.privatePwd = privatePwd;
	}

	public String getPrivateServer() {
		return privateServer;
	}

	public void setPrivateServer(String privateServer) {
		this.privateServer = privateServer;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public void setDirect(boolean direct) {
		isDirect = direct;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public boolean isNULLChoose() {
		return isNULLChoose;
	}
	public void setNULLChoose(boolean nULLChoose) {
		isNULLChoose = nULLChoose;
	}
	public EqupInfo getInfo() {
		return info;
	}
	public void setInfo(EqupInfo info) {
		this.info = info;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getPlayerId() {
		return playerId;
	}
	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public int getDeviceStreams() {
		return deviceStreams;
	}
	public void setDeviceStreams(int deviceStreams) {
		this.deviceStreams = deviceStreams;
	}
	
	public String toJson(){
		JSONObject object = new JSONObject();
		try {
			object.put("mode", mode);
			object.put("playerId", playerId);
			object.put("deviceStreams", deviceStreams);
			// info must be set here. On an item built by parse it is null, the
			// NullPointerException lands in the catch below, and the output keeps only the three
			// keys already put.
			object.put("deviceId", info.getEqupId());
			object.put("deviceModle", info.getEquoModle());
			object.put("deviceName", info.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}
	
	
	/**
	 * Returns null for empty text, or for text that is not a JSON object.
	 */
	public static ChooseItem parse(String jsonString) {
		if(TextUtils.isEmpty(jsonString)){
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			return parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static ChooseItem parse(JSONObject json) {
		if(json == null ){
			return null;
		}
		
		ChooseItem choose = new ChooseItem() ;
		choose.mode =json.optInt("mode");
		choose.playerId =json.optInt("playerId");
		choose.deviceStreams =json.optInt("deviceStreams");
		
		return choose;
	}
	
	/**
	 * Copies the player id, stream, channel and device into a new item. The device is the same
	 * EqupInfo reference, not a copy. The direct-connection settings, port, calendar, id and
	 * empty-cell flag are left at their defaults.
	 */
	public ChooseItem getBackUp() {
		ChooseItem backItem = new ChooseItem();
		backItem.setPlayerId(this.playerId);
		backItem.setDeviceStreams(this.deviceStreams);
		backItem.setInfo(this.info);
		backItem.setMode(this.mode);
		return backItem;
	}

	@Override
	public String toString() {
		return "ChooseItem{" +
				"id=" + id +
				", info=" + info +
				", mode=" + mode +
				", playerId=" + playerId +
				", deviceStreams=" + deviceStreams +
				", isNULLChoose=" + isNULLChoose +
				", calendar=" + calendar +
				", isDirect=" + isDirect +
				", privateName='" + privateName + '\'' +
				", privatePwd='" + privatePwd + '\'' +
				", privateServer='" + privateServer + '\'' +
				", isLocalePlayer=" + isLocalePlayer +
				", port=" + port +
				'}';
	}
}
