package com.xc.hdscreen.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user bound to a shared device.
 */
public class MemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nickName;
	private String userImg;
	private String userId;

	/**
	 * Keys nickname, user_img and user_id, as in the user info reply. A null object gives null.
	 */
	public static MemberBean parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		MemberBean bean = new MemberBean();
		bean.nickName = json.optString("nickname");
		bean.userImg = json.optString("user_img");
		bean.userId = json.optString("user_id");
		return bean;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserImg() {
		return userImg;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "MemberBean{" +
				"nickName='" + nickName + '\'' +
				", userImg='" + userImg + '\'' +
				", userId='" + userId + '\'' +
				'}';
	}
}
