/*
 * Shows one device's cloud-storage service page: a device picture, a VIP badge, a list of
 * purchasable plans and the flow for buying them. The device comes in through the launching
 * intent. The plan list, payment orders and gift redemptions are requested through AccountManager,
 * and the answers arrive as broadcasts that action() handles, keyed by the strings from
 * getActions(). Tapping a row's pay button opens a plan picker. The chosen plan is then either
 * redeemed as a gift or paid through a bottom sheet offering WeChat or PayPal, with PayPal's
 * outcome coming back through onActivityResult. The fields orderNumber, pfcId and couldTypeBean
 * carry the selection between these separate callbacks.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CouldTypeBean;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.OrderItem;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.ui.adapter.OrderListAdapter;
import com.xc.hdscreen.ui.dialog.BottomPayPopWindow;
import com.xc.hdscreen.ui.dialog.ChooseDetailCouldTypePop;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.utils.facebook.JPay;
import com.xc.hdscreen.utils.facebook.PayPalHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG ="ServiceActivity";
    private TitleView serviceTitle;
    private ImageView deviceImg;
    private TextView deviceName;
    private LinearLayout deviceInfo;
    private TextView serviceTxt;
    private ListView listView;
    private EqupInfo equpInfo;
    private List<OrderItem> orderItems;
    private OrderListAdapter adapter;
    private Context context;
    private PayPalHelper palHelper;
    private BottomPayPopWindow payPopupWindow;
    /**
     * moneyType is set to "USD" just before a PayPal payment; pfcId is the id of the plan last
     * picked in the chooser; endTime and isActive come from the plan-list response; language is
     * the locale's language code read once at creation, where "zh" selects CNY prices and anything
     * else USD.
     */
    private String moneyType, pfcId, endTime, language, isActive;
    private ChooseDetailCouldTypePop chooseDetailCouldTypePop;
    private List<CouldTypeBean> showCouldType;
    /**
     * Index into orderItems of the row whose pay button was tapped last; both currency lookups
     * read the plan lists of this row.
     */
    private int orderNumber;
    /**
     * Plan that the next gift, WeChat order or PayPal payment is made for; it is replaced on each
     * plan pick and each switch between WeChat and PayPal, and read again when PayPal confirms.
     */
    private CouldTypeBean couldTypeBean;
    private TextView expirationTime;
    private ImageView imgVip;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_service);
        Intent intent =getIntent();
        if (intent != null && intent.hasExtra("equpInfo")) {
            equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo");
        }

        // Without a device there is nothing to show, so the screen closes before any view is bound
        // or any request is sent.
        if (equpInfo == null) {
            finish();
            return;
        }
        // May be null; a PayPal payment then returns early, since the user id is part of the
        // payment call.
        userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");

        // Order matters: showContent needs the views bound by initView, and the pay sheet must
        // exist before the plan list arrives, because the pay-tap handler opens the sheet only
        // when payPopupWindow is not null; the list request goes last and is answered in action().
        initView();
        showContent();
        initData();
        initMenuDialog();
        lodaingOrderlist();
    }

    private void initView() {
        serviceTitle = findViewById(R.id.service_title);
        serviceTitle.setTitle(R.string.service);
        serviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deviceImg = findViewById(R.id.device_img);
        deviceName = findViewById(R.id.device_name);
        deviceInfo = findViewById(R.id.device_info);
        serviceTxt = findViewById(R.id.service_txt);
        expirationTime = (TextView) findViewById(R.id.expiration_time);
        imgVip = (ImageView) findViewById(R.id.img_vip);
        listView = (ListView) findViewById(R.id.order_list);
        //文字下划线+监听事件
        String text = String.valueOf(serviceTxt.getText());
        SpannableString content = new SpannableString(text);
        // The span covers the whole text, from 0 to its length, so the full label is underlined; a
        // tap is handled in onClick.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        serviceTxt.setText(content);
        serviceTxt.setOnClickListener(this);
    }

    private void initData() {
        //payPal初始化
        palHelper = PayPalHelper.getInstance();
        // Started here and stopped in onDestroy.
        palHelper.startPayPalService(this);
        language = Locale.getDefault().getLanguage();
    }

    private void showContent() {
        String equoModleStr = equpInfo.getEquoModleStr();
        // IPC models show the fisheye picture when the detail type is "IPC_5" and the IPC picture
        // otherwise; any other non-null model shows the NVR picture; a null model keeps the
        // layout's default image.
        if(equoModleStr!=null){
            if("IPC".equals(equoModleStr)){
                if("IPC_5".equals(equpInfo.getDeviceDetatilType())){
                    deviceImg.setImageResource(R.drawable.fish_detail);
                }else{
                    deviceImg.setImageResource(R.drawable.ipc_detail);
                }
            }else{
                deviceImg.setImageResource(R.drawable.nvr_detail);
            }
        }
        //显示VIP
        String useCouldStorage = equpInfo.getUseCloudStorage();
        // The badge shows only for "1"; INVISIBLE keeps its space in the layout.
        imgVip.setVisibility(useCouldStorage.equals("1") ? View.VISIBLE : View.INVISIBLE);
    }

    private void lodaingOrderlist() {
        // The dialog is dismissed in action() when a 200, 601 or 401 result arrives.
        showProgressDialog();
        LogUtil.e(TAG,"lodaingOrderlist");
        AccountManager.getInstance().getOrderType(equpInfo.getEqupId());
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.service_txt){
            Action.startWebActivity(this);
        }
    }

    /**
     * Runs after each plan-list response builds a new adapter, so the handler is attached to the
     * adapter currently shown. A pay tap stores the row, opens the chooser with that row's CNY
     * plans for "zh" or its USD plans otherwise, and keeps the same list in showCouldType so the
     * chooser's index maps back to a plan.
     */
    private void initListener() {
        if (adapter != null) {
            adapter.setOnItemPayClickListener(new OrderListAdapter.OnItemPayClickListener() {
                @Override
                public void onItemPayClick(View v, final int position) {
                    orderNumber = position;
                    //根据不同的语言 设置不同的数据
                    if (language.equals("zh")) {
                        chooseDetailCouldTypePop = new ChooseDetailCouldTypePop(
                                context, orderItems.get(position).getCouldTypeCNYList());
                        chooseDetailCouldTypePop.showAtLocation(serviceTitle, Gravity.CENTER, 0, 0);
                        showCouldType=orderItems.get(position).getCouldTypeCNYList();
                    } else if (!language.equals("zh")) {
                        chooseDetailCouldTypePop = new ChooseDetailCouldTypePop(
                                context, orderItems.get(position).getCouldTypeUSDList());
                        chooseDetailCouldTypePop.showAtLocation(serviceTitle, Gravity.CENTER, 0, 0);
                        showCouldType=orderItems.get(position).getCouldTypeUSDList();
                    }

                    chooseDetailCouldTypePop.setChooseTypeListener(new ChooseDetailCouldTypePop.ChooseTypeListener() {
                        @Override
                        public void isCouldTypeChoose(int position) {
                            LogUtil.e("CouldTypeChoose==",showCouldType.get(position).toString());
                            couldTypeBean=showCouldType.get(position);
                            pfcId = couldTypeBean.getPfcId();
                            chooseDetailCouldTypePop.dismiss();
                            // When isActive is "0" and the plan's canBeGift is "1", the plan is
                            // redeemed as a gift with no payment, answered as
                            // actionTheGiftForDeviceFromUs; otherwise the pay sheet opens.
                            if (isActive.equals("0")&&couldTypeBean.getCanBeGift().equals("1")){
                                showProgressDialog();
                                AccountManager.getInstance().usingTheGiftForDeviceFromUs(couldTypeBean.getPfeId(),equpInfo.getEqupId());
                            }else{
                                if (payPopupWindow != null) {
                                    payPopupWindow.showAtLocation((View) findViewById(R.id.activity_service),
                                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    // The adapter's currency flag and couldTypeBean follow the
                                    // method already selected in the sheet: WeChat switches to CNY
                                    // prices and PayPal to USD, and the plan is looked up again by
                                    // pfcId in that currency's list of the same row.
                                    if (payPopupWindow.isWeChatPay()){
                                        adapter.mIsZH=true;
                                        adapter.notifyDataSetChanged();
                                        couldTypeBean=getPayCNYCouldTypeBean();
                                    }else{
                                        adapter.mIsZH=false;
                                        adapter.notifyDataSetChanged();
                                        couldTypeBean=getPayUSDCouldTypeBean();
                                    }
                                }
                            }

                        }
                    });
                }
            });
        }
    }
    //初始化弹窗
    private void initMenuDialog() {
        // Built once; its method listener does the same currency swap as the plan picker, so the
        // plan paid for is priced in the currency of the chosen method.
        payPopupWindow = new BottomPayPopWindow(this);
        payPopupWindow.setWechatListener(new BottomPayPopWindow.IChoosePayListener() {
            @Override
            public void isWeChatChoose() {
                adapter.mIsZH=true;
                adapter.notifyDataSetChanged();
                couldTypeBean=getPayCNYCouldTypeBean();
            }

            @Override
            public void isPaypalChoose() {
                adapter.mIsZH=false;
                adapter.notifyDataSetChanged();
                couldTypeBean=getPayUSDCouldTypeBean();
            }
        });

        payPopupWindow.setPayNowTextOnClickLicener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // WeChat asks the server for an order, whose reply arrives as wechatpayaction
                    // and is handed to JPay in action(); PayPal pays couldTypeBean's price in USD
                    // directly, and its result returns through onActivityResult.
                    if (payPopupWindow.isWeChatPay()) {
                        showProgressDialog();
                        LogUtil.e("couldTypeBean=WeChat=",couldTypeBean.toString());
                      AccountManager.getInstance().weChatPay(couldTypeBean.getPfeId(),equpInfo.getEqupId());
                      payPopupWindow.dismiss();
                    } else {
                        moneyType = "USD";
                        LogUtil.e(TAG,""+userInfo);
                        if (userInfo==null) return;
                        LogUtil.e("couldTypeBean=PayPal=",couldTypeBean.toString());
                        // The price string is parsed exactly, so "9.99" becomes 9.99 with no
                        // binary rounding; a non-numeric string makes the BigDecimal constructor
                        // throw NumberFormatException.
                        palHelper.doPayPalPay(context, new BigDecimal(couldTypeBean.getPrice()),
                                moneyType,userInfo.getUserId(),equpInfo.getEqupId());
                        payPopupWindow.dismiss();
                    }
            }
        });
    }

    /**
     * Scans the whole CNY list of the selected row, so the last plan whose pfcId matches wins;
     * returns null when none matches.
     */
    private CouldTypeBean getPayCNYCouldTypeBean() {
        CouldTypeBean couldTypeBean=null;
        List<CouldTypeBean> couldTypeCNYList = orderItems.get(orderNumber).getCouldTypeCNYList();
        for (CouldTypeBean typeBean: couldTypeCNYList) {
            if (typeBean.getPfcId().equals(pfcId)){
                couldTypeBean=typeBean;
            }
        }
        return couldTypeBean;
    }
    /**
     * Same lookup in the USD list, but it returns the first match; null when none matches.
     */
    private CouldTypeBean getPayUSDCouldTypeBean() {
        List<CouldTypeBean> couldTypeUSDList = orderItems.get(orderNumber).getCouldTypeUSDList();
        for (CouldTypeBean typeBean: couldTypeUSDList) {
            if (typeBean.getPfcId().equals(pfcId)){
                return typeBean;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // PayPalHelper reads the activity result; on confirmation the server is asked to check the
        // PayPal order for the plan in couldTypeBean, answered as checkPayPalOrder; cancel,
        // network and configuration outcomes only show a toast, and a future-payment confirmation
        // is only logged.
        palHelper.confirmPayResult(this,requestCode,resultCode,data, new PayPalHelper.DoResult() {
            @Override
            public void confirmSuccess(String orderId) {
                LogUtil.e(TAG,"confirmSuccesscouldTypeBean=="+couldTypeBean.toString());
                    AccountManager.getInstance().checkPaypalOrder(orderId,couldTypeBean.getPfeId(),equpInfo.getEqupId());
            }

            @Override
            public void confirmNetWorkError() {
                LogUtil.e(TAG,"网络异常");
                ToastUtils.ToastMessage(context,getString(R.string.system_error));
            }

            @Override
            public void customerCanceled() {
                LogUtil.e(TAG,"取消支付");
                ToastUtils.ToastMessage(context,getString(R.string.payment_cancle));
            }

            @Override
            public void confirmFuturePayment() {
                LogUtil.e(TAG,"确认未来支付");
            }

            @Override
            public void invalidPaymentConfiguration() {
                LogUtil.e(TAG,"无效的支付配置");
                ToastUtils.ToastMessage(context,getString(R.string.pay_failure));
            }
        });
    }

    @Override
    public List<String> getActions() {
        // Each action matches one AccountManager request made on this screen and is dispatched by
        // action().
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.wechatpayaction");
        actions.add("com.longse.freeip.getordertypeaction");
        actions.add("com.longse.freeip.checkwechatorder");
        actions.add("com.longse.freeip.checkPayPalOrder");
        actions.add("com.longse.freeip.actionTheGiftForDeviceFromUs");
        return actions;
    }

    @Override
    public void action(String action, Intent intent,BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // A missing result code reads as -1; codes other than 200, 601 and 401 match no case and
        // are ignored, and the progress dialog is not dismissed for them.
        int serviceResult = intent.getIntExtra("com.longse.freeipresultKey", -1);

        switch (serviceResult) {
            case 200:
                dismissProgressDialog();
                if("com.longse.freeip.wechatpayaction".equals(action)){
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle!=null) {
                        String item = (String) bundle.getSerializable("responseDatakey");
                        LogUtil.e(TAG, "item" + item);
                        // The server's order payload is passed to JPay as a string; after a
                        // successful payment its order_id is read and the server is asked to
                        // confirm the order, answered as checkwechatorder. If the payload is not
                        // JSON the exception is printed and orderId stays null.
                        JPay.getIntance(this).toPay(item, new JPay.JPayListener() {
                            @Override
                            public void onPaySuccess() {
                                showProgressDialog();
                                String orderId=null;
                                try {
                                    JSONObject json = new JSONObject(item);
                                    orderId = json.optString("order_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LogUtil.e(TAG,"orderItem"+orderId);
                                AccountManager.getInstance().checkWeChatOrder(orderId,equpInfo.getEqupId());
                            }
                            @Override
                            public void onPayError(int error_code, String message) {
                                ToastUtils.ToastMessage(context,message);
                            }

                            @Override
                            public void onPayCancel() {
                                ToastUtils.ToastMessage(context,getString(R.string.payment_cancle));
                            }
                        });
                    }

                } else if ("com.longse.freeip.getordertypeaction".equals(action)){
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle!=null) {
                        // responseDatakey holds the plan rows, responseDatakey2 the service end
                        // time and responseDatakey3 the active flag used by the gift check.
                        orderItems = (List<OrderItem>) bundle.getSerializable("responseDatakey");
                        endTime = (String) bundle.getSerializable("responseDatakey2");
                        isActive = (String) bundle.getSerializable("responseDatakey3");
                        LogUtil.e(TAG,"endTime"+endTime);
                        LogUtil.e(TAG,"usdOrderItem"+orderItems);
                        if (orderItems==null) return;
                        // A new adapter replaces the old one on every plan-list response,
                        // including the reload after a gift, which is why the pay handler is
                        // attached again just below.
                        if (language.equals("zh")) {
                            adapter = new OrderListAdapter(context, orderItems, true,isActive);
                            listView.setAdapter(adapter);
                        } else if (!language.equals("zh")) {
                            adapter = new OrderListAdapter(context, orderItems, false,isActive);
                            listView.setAdapter(adapter);
                        }

                        initListener();
                        if (endTime!=null){
                            // An end time of "0" hides the expiry line; any other value is
                            // formatted by FileUtil.timedate into the valid_date string.
                            expirationTime.setVisibility(endTime.equals("0") ? View.GONE : View.VISIBLE);
                            expirationTime.setText(String.format(getString(R.string.valid_date), FileUtil.timedate(endTime)));
                        }
                    }
                } else if ("com.longse.freeip.checkwechatorder".equals(action)){
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle!=null) {
                        // A confirmed payment returns the new end time and cloud flag, which
                        // refresh the expiry line and the VIP badge; the PayPal and gift branches
                        // below do the same.
                        String useCloudStorage = (String) bundle.getSerializable("useCloud");
                        String endTime = (String) bundle.getSerializable("endTime");
                        expirationTime.setText(String.format(getString(R.string.valid_date), FileUtil.timedate(endTime)));
                        imgVip.setVisibility(useCloudStorage.equals("1") ? View.VISIBLE : View.INVISIBLE);
                        ToastUtils.ToastMessage(this,getString(R.string.pay_success));
                    }
                }else if ("com.longse.freeip.checkPayPalOrder".equals(action)){
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle!=null) {
                        String useCloudStorage = (String) bundle.getSerializable("useCloud");
                        String endTime = (String) bundle.getSerializable("endTime");
                        expirationTime.setText(String.format(getString(R.string.valid_date), FileUtil.timedate(endTime)));
                        imgVip.setVisibility(useCloudStorage.equals("1") ?  View.VISIBLE : View.INVISIBLE);
                        ToastUtils.ToastMessage(this,getString(R.string.pay_success));
                    }
                }else if ("com.longse.freeip.actionTheGiftForDeviceFromUs".equals(action)){
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle!=null) {
                        String useCloudStorage = (String) bundle.getSerializable("useCloud");
                        String endTime = (String) bundle.getSerializable("endTime");
                        expirationTime.setText(String.format(getString(R.string.valid_date), FileUtil.timedate(endTime)));
                        imgVip.setVisibility(useCloudStorage.equals("1") ? View.VISIBLE : View.INVISIBLE);
                        ToastUtils.ToastMessage(this,getString(R.string.get_the_success));
                        //再次加载商品
                        AccountManager.getInstance().getOrderType(equpInfo.getEqupId());
                    }
                }

                break;

            case 601:
                // 601 covers every action with one generic error toast.
                dismissProgressDialog();
                ToastUtils.ToastMessage(this,getString(R.string.system_error));
                break;
            case 401:
                dismissProgressDialog();
                // For these three actions the server's message in responseDatakey is shown, or
                // system_error when it is absent; a failed gift shows its message and reloads the
                // plan list with the progress dialog up; any other action shows system_error.
                if ("com.longse.freeip.checkPayPalOrder".equals(action)||
                        "com.longse.freeip.getordertypeaction".equals(action)||
                        "com.longse.freeip.checkwechatorder".equals(action)){
                    Bundle pay = intent.getBundleExtra("responseDatakey");
                    if (pay!=null) {
                        String payPal = (String) pay.getSerializable("responseDatakey");
                        if (payPal == null) {
                            ToastUtils.ToastMessage(this, getString(R.string.system_error));
                        } else {
                            ToastUtils.ToastMessage(this, payPal);
                        }
                    }
                } else if ("com.longse.freeip.actionTheGiftForDeviceFromUs".equals(action)){
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle!=null) {
                        String message = (String) bundle.getSerializable("responseDatakey");
                        if (message == null) {
                            ToastUtils.ToastMessage(this, getString(R.string.system_error));
                        } else {
                            ToastUtils.ToastMessage(this, message);
                        }
                    }
                    showProgressDialog();
                    AccountManager.getInstance().getOrderType(equpInfo.getEqupId());
                } else {
                    ToastUtils.ToastMessage(this, getString(R.string.system_error));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early finish in onCreate, which returns before initData starts
        // the service.
        if (palHelper != null) palHelper.stopPayPalService(this);
        super.onDestroy();
    }
}
