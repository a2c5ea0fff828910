/*
 * Full-screen text-input popup with a title, an edit field and cancel and complete buttons. The
 * setters return this so they can be chained before showing, and getEdit reads back the trimmed
 * text. On any dismissal the host Activity's window alpha is reset to 1.0, so a caller that dims
 * it with setBackgroundAlpha before showing gets it restored.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

public class InputPop extends PopupWindow {

    private TextView mTitletext;
    private EditText mInputEdittext;
    private Button mCancelButton, mCompeleteButton;
    private Context context;

    public InputPop(Activity mContext) {
        super(mContext);
        View v = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_input, null);
        mCancelButton = (Button) v.findViewById(R.id.btn_cancel);
        mTitletext = (TextView) v.findViewById(R.id.pop_title);
        mCompeleteButton = (Button) v.findViewById(R.id.btn_Compelete);
        mInputEdittext = (EditText) v.findViewById(R.id.ed_input);
        context = mContext;
        // Restores full opacity however the popup is closed, whether by button handler, outside
        // touch or Back.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Opaque black background behind the popup content.
        setBackgroundDrawable(new ColorDrawable(0xff000000));

    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole Activity window, not of the popup; the stored context
        // must be an Activity or the cast throws.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public InputPop setTitle(String title) {
        // A null or empty title leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(title)) {
            mTitletext.setText(title);
        }
        return this;
    }

    public InputPop setCancelOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored, leaving any earlier listener in place.
        if (listener != null) {
            mCancelButton.setOnClickListener(listener);
        }
        return this;
    }

    public InputPop setCompeleteOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mCompeleteButton.setOnClickListener(listener);
        }
        return this;
    }

    public InputPop setEdit(String content) {
        // Null or empty content leaves the field as it is.
        if (!TextUtils.isEmpty(content)) {
            mInputEdittext.setText(content);
        }
        return this;
    }

    public String getEdit() {
        // Leading and trailing whitespace is removed: "  cam1 " gives "cam1".
        return mInputEdittext.getText().toString().trim();
    }

}
