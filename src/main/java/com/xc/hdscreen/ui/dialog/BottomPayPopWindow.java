/*
 * Full-screen popup for choosing between PayPal and WeChat payment, with a pay-now button. Tapping
 * an option swaps the chosen and unchosen backgrounds of the two markers, records the choice in
 * isWechat and then notifies the IChoosePayListener. The pay-now handler is supplied by the caller
 * and can read isWeChatPay() to act on the current choice. Tapping the background view dismisses
 * the popup.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.xc.hdscreen.isenplus.R;

public class BottomPayPopWindow extends PopupWindow {
    private static final String TAG = "BottomPayPopWindow";

    private View wechatChoose, paypalChoose, payNowText, payBg;

    private View paypalPay, wechatPay;

    private IChoosePayListener choosePayListener;

    /**
     * Starts false, so isWeChatPay reports PayPal until the WeChat option is tapped.
     */
    private boolean isWechat = false;

    public boolean isWeChatPay() {
        return isWechat;
    }

    /**
     * Each callback runs after isWechat and the marker backgrounds have been updated.
     */
    public interface IChoosePayListener {
        void isWeChatChoose();

        void isPaypalChoose();
    }

    public void setPayNowTextOnClickLicener(View.OnClickListener listener) {
        if (payNowText != null) {
            payNowText.setOnClickListener(listener);
        }
    }

    /**
     * setWechatListener must be called before the user can tap an option, since both option
     * handlers call the listener without a null check.
     */
    public BottomPayPopWindow(final Activity context) {
        super(context);
        final View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pay_layout, null);
        paypalPay = v.findViewById(R.id.paypal_pay);
        wechatPay = v.findViewById(R.id.wechat_pay);
        payBg = v.findViewById(R.id.pay_bg);
        paypalChoose = v.findViewById(R.id.paypal_choose);
        wechatChoose = v.findViewById(R.id.wechat_choose);
        payNowText = v.findViewById(R.id.pay_now_text);
        paypalPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two markers are always set as a pair, so exactly one shows pay_choose after
                // any tap.
                wechatChoose.setBackgroundResource(R.drawable.pay_nchoose);
                paypalChoose.setBackgroundResource(R.drawable.pay_choose);
                isWechat = false;
                choosePayListener.isPaypalChoose();
            }
        });
        wechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paypalChoose.setBackgroundResource(R.drawable.pay_nchoose);
                wechatChoose.setBackgroundResource(R.drawable.pay_choose);
                isWechat = true;
                choosePayListener.isWeChatChoose();
            }
        });
        payBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable with outside touches allowed, over a transparent ColorDrawable, so Back and
        // outside taps can also close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Animation);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setWechatListener(IChoosePayListener listener) {
        this.choosePayListener = listener;
    }
}
