/*
 * Holds one album cell. The constructor sets all five values and only getters follow, so a changed
 * picture needs a new item.
 */
package com.xc.hdscreen.bean;

/**
 * One picture or recording thumbnail of the album.
 */
public class GridItem {

	private String path;// 文件路径
	private String time;// 日期 yyyy-MM-dd
	private String tag;
	private String dName;// 设备名
	private String detailTime;// HH:mm:ss

	/**
	 * All five arguments are Strings and are taken in field order, so swapping time and detailTime
	 * compiles without error.
	 */
	public GridItem(String path, String time, String tag, String dName, String detailTime) {
		this.path = path;
		this.time = time;
		this.tag = tag;
		this.dName = dName;
		this.detailTime = detailTime;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public String getTag() {
		return tag;
	}

	public String getdName() {
		return dName;
	}

	public String getDetailTime() {
		return detailTime;
	}

	@Override
	public String toString() {
		return "GridItem{" +
				"path='" + path + '\'' +
				", time='" + time + '\'' +
				", tag='" + tag + '\'' +
				", dName='" + dName + '\'' +
				", detailTime='" + detailTime + '\'' +
				'}';
	}
}
