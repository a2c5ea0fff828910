/*
 * Holds one category's id, name and order value as strings, built from JSON text or an object. The
 * string parse turns text into a JSONObject and hands it to the object parse, which copies three
 * keys and logs both the input and the result.
 */
package com.xc.hdscreen.bean;

import android.text.TextUtils;

import com.xc.hdscreen.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CateItem implements Serializable{

	private static final long serialVersionUID = 1L;
	public String cateId;
	public String cateName;
	public String order_num;
	public String getCateId() {
		return cateId;
	}
	public void setCateId(String cateId) {
		this.cateId = cateId;
	}
	public String getCateName() {
		return cateName;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	
	
	/**
	 * Returns null for null or empty text, and also for text that is not a JSON object, after
	 * printing the stack trace.
	 */
	public static CateItem parse(String jsonString) {
		if(TextUtils.isEmpty(jsonString)){
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			return parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static CateItem parse(JSONObject json) {
		if(json == null ){
			return null;
		}
		LogUtil.debugLog("CateItem##parse josn = " + json.toString());
		CateItem cate = new CateItem();
		// optString gives an empty string, not null, for an absent key, so a parsed item never
		// holds null fields.
		cate.setCateId(json.optString("cate_id"));
		cate.setCateName(json.optString("cate_name"));
		cate.setOrder_num(json.optString("order_num"));
		LogUtil.debugLog("CateItem##parse result = " + cate.toString());
		return cate;
	}
	
	

	@Override
	public String toString() {
		return "CateItem{" +
				"cateId='" + cateId + '\'' +
				", cateName='" + cateName + '\'' +
				", order_num='" + order_num + '\'' +
				'}';
	}
}
