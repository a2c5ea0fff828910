package com.xc.hdscreen.bean;

import org.json.JSONObject;

/**
 * One recorded segment of a device channel, from an entry of the "record_times" list of a
 * record_search reply: start_time and end_time in epoch milliseconds, and file_type.
 */
public class RecordTimeBean {

	private long startTime;
	private long endTime;
	private int fileType;

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getFileType() {
		return fileType;
	}

	/**
	 * Missing keys give 0.
	 */
	public static RecordTimeBean parse(JSONObject json) {
		RecordTimeBean bean = new RecordTimeBean();
		bean.startTime = json.optLong("start_time");
		bean.endTime = json.optLong("end_time");
		bean.fileType = json.optInt("file_type");
		return bean;
	}

	@Override
	public String toString() {
		return "RecordTimeBean [startTime=" + startTime + ", endTime=" + endTime + ", fileType=" + fileType + "]";
	}
}
