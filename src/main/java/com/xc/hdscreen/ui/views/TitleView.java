package com.xc.hdscreen.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.isenplus.R;

/**
 * Title bar of the screens: a left image (back by default), the title text, and on the right
 * either an image or a text. Showing one of the right views hides the other, so screens swap
 * between an edit image and a cancel text. Both right views start hidden.
 */
public class TitleView extends LinearLayout {

    private View status;
    private ImageView leftImg;
    private TextView titleText;
    private ImageView rightImg;
    private TextView rightText;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The bar colour is the view's own background, so a screen can replace it (for example
        // with a transparent one).
        if (getBackground() == null) {
            setBackgroundResource(R.color.views_title_bar);
        }
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        status = findViewById(R.id.title_status);
        leftImg = (ImageView) findViewById(R.id.title_left_img);
        titleText = (TextView) findViewById(R.id.title_text);
        rightImg = (ImageView) findViewById(R.id.title_right_img);
        rightText = (TextView) findViewById(R.id.title_right_text);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            CharSequence text = a.getText(R.styleable.TitleView_titleText);
            if (text != null) {
                titleText.setText(text);
            }
            a.recycle();
        }
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * For screens with a translucent status bar: shows a strip of the status bar's height above
     * the bar, with the given drawable or colour as its background.
     */
    public void setStatus(int resId) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        LayoutParams lp = (LayoutParams) status.getLayoutParams();
        lp.height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        status.setLayoutParams(lp);
        status.setBackgroundResource(resId);
        status.setVisibility(VISIBLE);
    }

    public void setTitleLeftDrawable(int resId) {
        leftImg.setImageResource(resId);
        leftImg.setVisibility(VISIBLE);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        leftImg.setOnClickListener(listener);
    }

    /**
     * Shows the right image and hides the right text.
     */
    public void setRightImg(int resId) {
        rightImg.setImageResource(resId);
        rightImg.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
    }

    public void setRightImgVisibility(int visibility) {
        rightImg.setVisibility(visibility);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        rightImg.setOnClickListener(listener);
    }

    /**
     * Shows the right text and hides the right image.
     */
    public void setTitleRightText(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(VISIBLE);
        rightImg.setVisibility(GONE);
    }

    public void setRightTextVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setRightTextOnClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
