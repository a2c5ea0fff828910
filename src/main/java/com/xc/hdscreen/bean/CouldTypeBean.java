/*
 * Holds one cloud-storage plan offer as read from a server JSON object. Every value, price and
 * duration included, is kept as the string that optString returns, so a numeric price of 9.9 reads
 * as "9.9" and a missing key as "". Nothing is converted or checked here.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One cloud-storage plan in one currency.
 */
public class CouldTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pfcId;// 同一套餐在各币种中相同
	private String pfeId;// 下单用的套餐id
	private String title;
	private String price;
	private String duration;// 天数
	private String canBeGift;// "1" 可免费赠送

	/**
	 * Keys pfc_id, pfe_id, title, price, duration and can_be_gift. Absent keys become empty
	 * strings. A null object gives null.
	 */
	public static CouldTypeBean parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		CouldTypeBean bean = new CouldTypeBean();
		bean.pfcId = json.optString("pfc_id");
		bean.pfeId = json.optString("pfe_id");
		bean.title = json.optString("title");
		bean.price = json.optString("price");
		bean.duration = json.optString("duration");
		// Kept as a string, so callers compare it with "1" instead of reading a boolean.
		bean.canBeGift = json.optString("can_be_gift");
		return bean;
	}

	public String getPfcId() {
		return pfcId;
	}

	public String getPfeId() {
		return pfeId;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getDuration() {
		return duration;
	}

	public String getCanBeGift() {
		return canBeGift;
	}

	@Override
	public String toString() {
		return "CouldTypeBean{" +
				"pfcId='" + pfcId + '\'' +
				", pfeId='" + pfeId + '\'' +
				", title='" + title + '\'' +
				", price='" + price + '\'' +
				", duration='" + duration + '\'' +
				", canBeGift='" + canBeGift + '\'' +
				'}';
	}
}
