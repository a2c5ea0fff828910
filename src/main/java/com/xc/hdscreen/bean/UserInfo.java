/*
 * Carries the profile of the signed-in user as seven strings, filled through setters and read
 * through getters. ifBind and phoneNumber have setters only, so toString is the one place their
 * values show. The object is Serializable, so it can be stored or passed as a whole.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * The signed-in user, kept in memory as business data "userInfo".
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed so Java serialization does not derive the id from the class shape; changing it makes
	 * objects serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String email;
	private String ifBind;// 邮箱是否已验证
	private String phoneNumber;
	private String realName;
	private String subName;// 昵称
	private String userIconPath;
	private String userId;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIfBind(String ifBind) {
		this.ifBind = ifBind;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getUserIconPath() {
		return userIconPath;
	}

	public void setUserIconPath(String userIconPath) {
		this.userIconPath = userIconPath;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Prints every field in quotes, userId first rather than in field order; a null field shows as
	 * the text null inside the quotes.
	 */
	@Override
	public String toString() {
		return "UserInfo{" +
				"userId='" + userId + '\'' +
				", subName='" + subName + '\'' +
				", realName='" + realName + '\'' +
				", email='" + email + '\'' +
				", ifBind='" + ifBind + '\'' +
				", phoneNumber='" + phoneNumber + '\'' +
				", userIconPath='" + userIconPath + '\'' +
				'}';
	}
}
