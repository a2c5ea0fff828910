package com.xc.hdscreen.bean;

/**
 * A snapshot or record thumbnail kept in the image table. time is the file's base name under
 * p2p/image (for example "thum_2024-01-02!10,20,30"), tag is "thum" for record thumbnails and
 * "img" for snapshots. playerId is the native player (1..16) that took it; it is not stored.
 */
public class ImageInfo {

	private String tag;
	private String currUser;
	private String dId;
	private String time;
	private String dName;
	private String playerId;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCurrUser() {
		return currUser;
	}

	public void setCurrUser(String currUser) {
		this.currUser = currUser;
	}

	public String getdId() {
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getdName() {
		return dName;
	}

	public void setdName(String dName) {
		this.dName = dName;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
}
