/*
 * Full-screen popup for download progress, with a title, a progress text, a progress bar and a
 * cancel icon whose handler the caller supplies. The caller drives it by calling the setters as
 * the download advances. None of the setters dismiss the popup.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

public class DownLoadPopupWindow extends PopupWindow {

	private ImageView cancelDownload;

	private Context ctx;

	private TextView popTitle, popMb;

	private ProgressBar progressBar;

	public DownLoadPopupWindow(Activity context) {
		super(context);
		ctx = context;
		View rootViews = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.download_pop, null);
		cancelDownload = (ImageView) rootViews
				.findViewById(R.id.cancel_download);
		popTitle = (TextView) rootViews.findViewById(R.id.pop_title);
		popMb = (TextView) rootViews.findViewById(R.id.pop_mb);
		progressBar = (ProgressBar) rootViews.findViewById(R.id.pop_progress);
		setContentView(rootViews);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true); // 获取焦点
		setOutsideTouchable(false); // 设置点击非Pop区域时 不会影响外部界面
		setBackgroundDrawable(new ColorDrawable(0));

	}

	/**
	 * Skipped when the layout lacks the cancel view; the handler must dismiss the popup itself if
	 * needed.
	 */
	public void setCancelClickListener(View.OnClickListener mOnClickListener) {
		if (cancelDownload != null)
			cancelDownload.setOnClickListener(mOnClickListener);
	}

	/**
	 * Joins the two strings with a slash with no unit conversion: "2.1MB" and "10MB" show
	 * "2.1MB/10MB".
	 */
	public void setfileLengthText(String length, String size) {
		if (popMb != null)
			popMb.setText(length + "/" + size);
	}

	/**
	 * value goes straight to ProgressBar, which clamps it to 0..max.
	 */
	public void setProgressBar(int value) {
		if (progressBar != null)
			progressBar.setProgress(value);
	}

	public void setfileTitle(String title) {
		if (popTitle != null)
			popTitle.setText(title);
	}
}
