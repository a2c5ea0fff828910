package com.xc.hdscreen.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON reply or event of the camera SDK, delivered as message 7827. Keys: type, responseCode,
 * device_id, channel_id, percent, connType, HD, BD, Fluent and record_times (list of
 * {start_time, end_time, file_type}). Settings replies (get_param, set_param) carry the device's
 * settings as further keys, read from jsonData.
 */
public class JniResponseBean {

	/**
	 * The raw JSON text of the last reply built.
	 */
	public static String jsonData;

	private String type;
	private int responseCode;
	private String deviceId;
	private int channelId;
	private int percent;
	private int connType;
	private int HD;
	private int BD;
	private int Fluent;
	private List<RecordTimeBean> recordTimes = new ArrayList<RecordTimeBean>();

	/**
	 * Builds the bean from the SDK's JSON text and keeps that text in jsonData. A text that is
	 * not a JSON object gives a bean without type. Missing numbers are 0.
	 */
	public static JniResponseBean parse(String json) {
		JniResponseBean bean = new JniResponseBean();
		jsonData = json;
		try {
			JSONObject object = new JSONObject(json);
			bean.type = object.has("type") ? object.optString("type") : null;
			bean.responseCode = object.optInt("responseCode");
			bean.deviceId = object.optString("device_id");
			bean.channelId = object.optInt("channel_id");
			bean.percent = object.optInt("percent");
			bean.connType = object.optInt("connType");
			bean.HD = object.optInt("HD");
			bean.BD = object.optInt("BD");
			bean.Fluent = object.optInt("Fluent");
			JSONArray times = object.optJSONArray("record_times");
			if (times != null) {
				for (int i = 0; i < times.length(); i++) {
					JSONObject item = times.optJSONObject(i);
					if (item != null) {
						bean.recordTimes.add(RecordTimeBean.parse(item));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public String getType() {
		return type;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getChannelId() {
		return channelId;
	}

	public int getPercent() {
		return percent;
	}

	public int getConnType() {
		return connType;
	}

	public int getHD() {
		return HD;
	}

	public int getBD() {
		return BD;
	}

	public int getFluent() {
		return Fluent;
	}

	/**
	 * Never null; empty unless the reply listed segments.
	 */
	public List<RecordTimeBean> getRecordTimes() {
		return recordTimes;
	}

	@Override
	public String toString() {
		return "JniResponseBean [type=" + type + ", responseCode=" + responseCode + ", deviceId=" + deviceId
				+ ", channelId=" + channelId + ", percent=" + percent + ", connType=" + connType + ", HD=" + HD
				+ ", BD=" + BD + ", Fluent=" + Fluent + ", recordTimes=" + recordTimes.size() + "]";
	}
}
