package com.xc.hdscreen.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One video of a device's cloud storage.
 */
public class CloudVideoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String vl_id;// 分页用的视频id
	private String device_id;
	private String video_url;
	private String create_time;// 秒

	/**
	 * Keys vl_id, device_id, video_url and create_time (seconds). Absent keys become empty
	 * strings. A null object gives null.
	 */
	public static CloudVideoBean parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		CloudVideoBean bean = new CloudVideoBean();
		bean.vl_id = json.optString("vl_id");
		bean.device_id = json.optString("device_id");
		bean.video_url = json.optString("video_url");
		bean.create_time = json.optString("create_time");
		return bean;
	}

	public String getVl_id() {
		return vl_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getCreate_time() {
		return create_time;
	}

	@Override
	public String toString() {
		return "CloudVideoBean{" +
				"vl_id='" + vl_id + '\'' +
				", device_id='" + device_id + '\'' +
				", video_url='" + video_url + '\'' +
				", create_time='" + create_time + '\'' +
				'}';
	}
}
