/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager.
 */
package com.xc.hdscreen.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

	/**
	 * Requests the keyboard for this field with SHOW_FORCED, then also calls toggleSoftInput.
	 */
	public static void openKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		 // 很重要 ，该函数调用后会控制键盘的弹出与关闭
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Hides the keyboard using the field's window token with no flags, so the field should be
	 * attached to a window for the call to act.
	 */
	public static void closeKeybord(EditText mEditText, Context mContext) {
		LogUtil.e("KeyBoardUtils");
		InputMethodManager imm;
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		LogUtil.e("hideSoftInputFromWindow");
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
}
