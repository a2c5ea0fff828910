/*
 * Holds one device entry for an event list: device id, picture, last time and name. It is filled
 * from JSON text or an object, and the time string is adjusted during parsing.
 */
package com.xc.hdscreen.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDeviceList implements Serializable {
	
	private String device_id;
	private String pic;
	private String last_time;
	private String device_name;
	
	public EventDeviceList() {
	}
	
	/**
	 * Sets all four fields directly, with no parsing or time adjustment.
	 */
	public EventDeviceList(String device_id, String pic,String last_time,String device_name) {
		super();
		this.device_id = device_id;
		this.pic = pic;
		this.last_time = last_time;
		this.device_name = device_name;
	}
	
	/**
	 * Returns null for null or empty text, and for text that is not a JSON object, after printing
	 * the stack trace.
	 */
	public static EventDeviceList parse(String jsonString) {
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
	
	/**
	 * Null input gives null; each absent key reads as an empty string.
	 */
	public static EventDeviceList parse(JSONObject json) {
		if(json == null ){
			return null;
		}
		EventDeviceList eventDeviceList = new EventDeviceList();
		eventDeviceList.setDevice_id(json.optString("device_id"));
		eventDeviceList.setPic(json.optString("pic"));
		// The time gets three zeros appended as text, so "1234" becomes "1234000", a thousandfold
		// value; an absent key yields just "000".
		eventDeviceList.setLast_time(json.optString("last_time")+"000");
		eventDeviceList.setDevice_name(json.optString("device_name"));
		return eventDeviceList;
	}
	
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getLast_time() {
		return last_time;
	}
	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	@Override
	public String toString() {
		return "EventDeviceList{" +
				"device_id='" + device_id + '\'' +
				", pic='" + pic + '\'' +
				", last_time='" + last_time + '\'' +
				", device_name='" + device_name + '\'' +
				'}';
	}
}
