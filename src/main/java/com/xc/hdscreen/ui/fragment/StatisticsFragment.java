/*
 * Shows a statistics web page inside the main screen. When the view is built, a background thread
 * asks ExGetWebUrlModel for the page address using a fixed ExDeviceInfo, retrying briefly until it
 * gets one, then sends STARTLOAD to a handler bound to the creating thread's looper. The handler
 * loads that address into the WebView only if the fragment still has a view. The url field is
 * shared state: it is written on the worker thread and read on the handler's thread.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.base.ExDeviceInfo;
import com.xc.hdscreen.base.ExGetWebUrlModel;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.views.TitleView;

/** 手机客户端的统计页面 */
public class StatisticsFragment extends BaseFragment {

    /**
     * Message code the worker thread sends once url has been fetched; MyHandler acts only on this
     * value.
     */
    public static final int STARTLOAD = 20170720;
    private MainActivity mContext;
    private String url = null;
    private MyHandler handler;
    private WebView mWebView;
    private TitleView vrTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity or this cast throws ClassCastException; getUrl later
        // uses mContext for its application context.
        mContext = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_webviewshow, null);
        vrTitle = (TitleView) view.findViewById(R.id.data_title);
        vrTitle.setTitle(R.string.data_sol);
        vrTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        vrTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).openMenu();
                }
            }
        });
        // initWdget must run before the thread below starts, since the thread sends through
        // handler, which initWdget creates.
        initWdget(view);
        initWebView();
        // The address is fetched off the calling thread, and the resulting message hops back to
        // the handler's looper so the WebView is only touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                url = getUrl();
                Message message = new Message();
                message.what = STARTLOAD;
                handler.sendMessage(message);
            }
        }).start();
        return view;
    }

    private void initWdget(View view) {
        mWebView = (WebView) view.findViewById(R.id.web);
        // Looper.myLooper() is the looper of the thread running onCreateView, so handleMessage
        // runs on that same thread.
        handler = new MyHandler(Looper.myLooper());
    }

    private ExDeviceInfo getDeviceInfo() {
        ExDeviceInfo deviceInfo = new ExDeviceInfo();
        deviceInfo.appKey = "YOUR_APP_KEY";
        deviceInfo.appSecret = "YOUR_APP_SECRET";
        deviceInfo.gid = "3";
        deviceInfo.org_serials = "9872222849958";
        deviceInfo.dv_names = "9872222849958";
        return deviceInfo;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 1 is WebSettings.LOAD_CACHE_ELSE_NETWORK: cached content is used when present, even if
        // expired, otherwise the page comes from the network.
        mWebView.getSettings().setCacheMode(1);
        // 20 * 1024 * 1024 = 20,971,520 bytes.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //加载需要显示的网页
                view.loadUrl(url);
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                return true;
            }
        });
    }

    class MyHandler extends Handler {
        private MyHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // getView() is null once the view has been destroyed, so a message that arrives after
            // the user leaves is ignored.
            if (msg.what == STARTLOAD && getView() != null) {//开始加载网页
                mWebView.loadUrl(url);
            }

        }
    }

    private String getUrl() {
        ExDeviceInfo deviceInfo = getDeviceInfo();
        int i = 0;
        // Up to 10 tries, each followed by a 20 ms sleep, so about 200 ms plus request time before
        // giving up with null. The Runnable is called directly through run(), so each request runs
        // on this worker thread, not a new one.
        do {
            new Runnable() {
                @Override
                public void run() {
                    url = new ExGetWebUrlModel().showUrl(mContext.getApplicationContext(), deviceInfo);
                }
            }.run();
            i++;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared and stops retrying, returning
                // whatever url holds at that moment.
                Thread.currentThread().interrupt();
                break;
            }
        } while (url == null && i < 10);

        return url;
    }

}
