/*
 * Holds the three strings of one SN box login (serial string, owner and password) as a plain
 * serializable bean read and written through getters and setters.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * Login of one SN box, a row of the table sntable.
 */
public class SnDevice implements Serializable {

	/**
	 * Fixed so Java serialization does not derive the id from the class shape; changing it makes
	 * objects serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String snString;
	private String deviceOwner;
	private String password;

	public String getSnString() {
		return snString;
	}

	public void setSnString(String snString) {
		this.snString = snString;
	}

	public String getDeviceOwner() {
		return deviceOwner;
	}

	public void setDeviceOwner(String deviceOwner) {
		this.deviceOwner = deviceOwner;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
