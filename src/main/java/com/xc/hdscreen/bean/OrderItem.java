package com.xc.hdscreen.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cloud-storage package with its plans in CNY and in USD.
 */
public class OrderItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String salesPackageTitle;
	private List<CouldTypeBean> couldTypeCNYList = new ArrayList<CouldTypeBean>();
	private List<CouldTypeBean> couldTypeUSDList = new ArrayList<CouldTypeBean>();

	/**
	 * One entry of orderTypeList: keys salesPackageTitle, couldTypeCNYList and couldTypeUSDList
	 * (arrays of plans). Bad JSON gives an item with whatever was read before the error.
	 */
	public static OrderItem parse(String json) {
		OrderItem item = new OrderItem();
		try {
			JSONObject object = new JSONObject(json);
			item.salesPackageTitle = object.optString("salesPackageTitle");
			parseList(object.optJSONArray("couldTypeCNYList"), item.couldTypeCNYList);
			parseList(object.optJSONArray("couldTypeUSDList"), item.couldTypeUSDList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	private static void parseList(JSONArray array, List<CouldTypeBean> list) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			CouldTypeBean bean = CouldTypeBean.parse(array.optJSONObject(i));
			if (bean != null) {
				list.add(bean);
			}
		}
	}

	public String getSalesPackageTitle() {
		return salesPackageTitle;
	}

	public List<CouldTypeBean> getCouldTypeCNYList() {
		return couldTypeCNYList;
	}

	public List<CouldTypeBean> getCouldTypeUSDList() {
		return couldTypeUSDList;
	}

	@Override
	public String toString() {
		return "OrderItem{" +
				"salesPackageTitle='" + salesPackageTitle + '\'' +
				", couldTypeCNYList=" + couldTypeCNYList +
				", couldTypeUSDList=" + couldTypeUSDList +
				'}';
	}
}
