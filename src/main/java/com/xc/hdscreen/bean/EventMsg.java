package com.xc.hdscreen.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One alarm message of a device.
 */
public class EventMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String am_id;
	private String create_time;// 毫秒
	private String pic;
	private String device_id;
	private String device_name;

	/**
	 * Keys am_id, create_time (seconds), pic, device_id and device_name. Absent keys become empty
	 * strings. create_time gets "000" appended, so it is held in milliseconds, as in
	 * EventDeviceList. A null object gives null.
	 */
	public static EventMsg parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		EventMsg msg = new EventMsg();
		msg.am_id = json.optString("am_id");
		msg.create_time = json.optString("create_time") + "000";
		msg.pic = json.optString("pic");
		msg.device_id = json.optString("device_id");
		msg.device_name = json.optString("device_name");
		return msg;
	}

	public String getAm_id() {
		return am_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPic() {
		return pic;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	@Override
	public String toString() {
		return "EventMsg{" +
				"am_id='" + am_id + '\'' +
				", create_time='" + create_time + '\'' +
				", pic='" + pic + '\'' +
				", device_id='" + device_id + '\'' +
				", device_name='" + device_name + '\'' +
				'}';
	}
}
