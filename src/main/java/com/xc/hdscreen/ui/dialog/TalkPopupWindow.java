/*
 * Full-screen popup for a talk session that shows an image, a time text and a tip text. The caller
 * sets each one through its setter, and a setter does nothing if its view is missing from the
 * layout. The popup doesn't change these values by itself.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

public class TalkPopupWindow extends PopupWindow {

	private Context ctx;

	private TextView mTalkTime;

	private TextView mTalkTip;

	private ImageView mTalkImg;

	/**
	 * The suppression covers FILL_PARENT, the deprecated alias of MATCH_PARENT.
	 */
	@SuppressWarnings("deprecation")
	public TalkPopupWindow(Activity context) {
		super(context);
		ctx = context;
		View rootViews = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.talk_pop, null);
		mTalkTime = (TextView) rootViews.findViewById(R.id.talk_time);
		mTalkTip = (TextView) rootViews.findViewById(R.id.talk_tip);
		mTalkImg = (ImageView) rootViews.findViewById(R.id.talk_img);
		setContentView(rootViews);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setOutsideTouchable(false); // 设置点击非Pop区域时 不会影响外部界面
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * resource is a drawable resource id.
	 */
	public void setTalkImage(int resource) {
		if (mTalkImg != null)
			mTalkImg.setImageResource(resource);
	}

	/**
	 * The time is shown exactly as given, with no formatting.
	 */
	public void setTalkTime(String time) {
		if (mTalkTime != null)
			mTalkTime.setText(time);
	}

	public void setTalkTip(String tip) {
		if (mTalkTip != null)
			mTalkTip.setText(tip);
	}

}
