package com.xc.hdscreen.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The newest client version the server offers.
 */
public class VersionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String versionName;// 例如 1.0.3

	/**
	 * Reads the key version_name of the reply's data. A null object gives null.
	 */
	public static VersionBean paseVersion(JSONObject json) {
		if (json == null) {
			return null;
		}
		VersionBean bean = new VersionBean();
		bean.versionName = json.optString("version_name");
		return bean;
	}

	public String getVersionName() {
		return versionName;
	}

	@Override
	public String toString() {
		return "VersionBean{" +
				"versionName='" + versionName + '\'' +
				'}';
	}
}
