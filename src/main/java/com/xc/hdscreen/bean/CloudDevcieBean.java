/*
 * Holds a cloud device's id, name, model and end time as strings, filled from JSON text or an
 * object by two parse methods; the first parses the text and hands the object to the second.
 */
package com.xc.hdscreen.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDevcieBean implements Serializable{
	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	
	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	/**
	 * These public fields are the same ones the getters and setters touch, so callers may use
	 * either.
	 */
	public String device_id;
	public String end_time;
	public String device_name;
	public String device_model;
	
	/**
	 * Gives null when the text is null or empty, and also when it is not a valid JSON object,
	 * after printing the stack trace.
	 */
	public static CloudDevcieBean parse(String jsonString) {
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
	
	public static CloudDevcieBean parse(JSONObject json) {
		if(json == null ){
			return null;
		}
		CloudDevcieBean cloudDevcieBean = new CloudDevcieBean();
		// Each field comes from the matching snake-case key; optString turns an absent key into an
		// empty string, so no field is left null.
		cloudDevcieBean.setDevice_id(json.optString("device_id"));
		cloudDevcieBean.setEnd_time(json.optString("end_time"));
		cloudDevcieBean.setDevice_name(json.optString("device_name"));
		cloudDevcieBean.setDevice_model(json.optString("device_model"));
		return cloudDevcieBean;
	}

	@Override
	public String toString() {
		return "CloudDevcieBean{" +
				"device_id='" + device_id + '\'' +
				", end_time='" + end_time + '\'' +
				", device_name='" + device_name + '\'' +
				", device_model='" + device_model + '\'' +
				'}';
	}
}
