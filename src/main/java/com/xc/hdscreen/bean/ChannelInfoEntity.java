/*
 * Carries one recorder channel between the server's JSON and the app: parse reads a channel entry,
 * and toJson writes the same keys back. Missing string keys become empty strings and a missing
 * channel becomes 0. alarm_open counts as on only for the value "1", whether that comes as a
 * string or a number.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel of a recorder, from the "channels" array of a device entry.
 */
public class ChannelInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String device_id;
	private int channel;// 从1开始
	private String channel_name;
	private String order_num;
	private boolean alarm_open;// 移动侦测

	/**
	 * Keys device_id, channel (1-based int), channel_name, order_num and alarm_open ("1" = on).
	 * A null object gives null.
	 */
	public static ChannelInfoEntity parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		ChannelInfoEntity entity = new ChannelInfoEntity();
		entity.device_id = json.optString("device_id");
		// optInt gives 0 when the key is missing or not numeric, which is below the 1-based range.
		entity.channel = json.optInt("channel");
		entity.channel_name = json.optString("channel_name");
		entity.order_num = json.optString("order_num");
		entity.alarm_open = "1".equals(json.optString("alarm_open"));
		return entity;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("device_id", device_id);
			json.put("channel", channel);
			json.put("channel_name", channel_name);
			json.put("order_num", order_num);
			// Written as "1" or "0" rather than as a boolean, so that parse reads the flag back
			// the same way.
			json.put("alarm_open", alarm_open ? "1" : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getDevice_id() {
		return device_id;
	}

	public int getChannel() {
		return channel;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getOrder_num() {
		return order_num;
	}

	public boolean getAlarm_open() {
		return alarm_open;
	}

	public void setAlarm_open(boolean alarm_open) {
		this.alarm_open = alarm_open;
	}

	@Override
	public String toString() {
		return "ChannelInfoEntity{" +
				"device_id='" + device_id + '\'' +
				", channel=" + channel +
				", channel_name='" + channel_name + '\'' +
				", order_num='" + order_num + '\'' +
				", alarm_open=" + alarm_open +
				'}';
	}
}
