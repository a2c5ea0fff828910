/*
 * Loads a web page built for the user's devices whose detail type ends in "_js". onCreate shows a
 * progress dialog and queues a group-device request on a single-thread executor. action() takes
 * the group broadcast; on code 200 it reads the cached device list on the executor and filters it
 * into jsdatas. A separate thread then joins the device serials and names into an ExDeviceInfo,
 * asks ExGetWebUrlModel for a URL and sends STARTLOAD to MyHandler on the main looper, which loads
 * the URL. The dialog closes on an error code, null cached data, a null URL, or when the page
 * reaches 100 percent.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.base.ExDeviceInfo;
import com.xc.hdscreen.base.ExGetWebUrlModel;
import com.xc.hdscreen.bean.DeviceNode;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebviewActivity extends BaseActivity {
    /**
     * Bound to the creating thread's looper in initWedget; worker threads send the URL result here
     * so the WebView is only touched on that thread.
     */
    private MyHandler handler;
    private WebView mWebView;
    public static final int STARTLOAD = 20170720;
    /**
     * Written by getUrl on a worker thread and read by MyHandler after the STARTLOAD message.
     */
    private String url = null;
    /**
     * One worker, so the group request and the broadcast handling run one at a time in the order
     * they were queued.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Each successful group broadcast appends matching nodes here; the list is never cleared.
     */
    private List<DeviceNode> jsdatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.color_blue);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initWedget();
        initWebView();
        // Shown before the request; one of the paths listed in action(), MyHandler or the progress
        // callback closes it.
        showProgressDialog();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing is read back from this call; this screen reacts to the group broadcast
                // handled in action().
                GroupManager.getInstance().getGroupDevice(-1, 4, 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops new tasks; work already queued may still finish after the activity is gone.
        executorService.shutdown();
    }

    private void initWedget() {
        mWebView = (WebView) findViewById(R.id.web);
        handler = new MyHandler(Looper.myLooper());
    }

    /**
     * 配置WebView属性
     */
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.getSettings().setLoadsImagesAutomatically(true);

        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Uses a cached copy even if it is stale, and goes to the network only when no cached copy
        // exists.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 20971520 bytes is 20 × 1024 × 1024.
        mWebView.getSettings().setAppCacheMaxSize(20971520L);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView rather than handing it to another app;
                // true means the load was already done here.
                view.loadUrl(url);

                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog closes only at 100, so a page that never finishes leaves it showing.
                if (newProgress == 100) {
                    dismissProgressDialog();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Joins each node's equipment id and device name with ";", adding the separator only when i <
     * size - 1; two nodes with ids A1, B2 and names X, Y give "A1;B2" and "X;Y".
     */
    private ExDeviceInfo getDeviceInfo(List<DeviceNode> jsdatas) {
        ExDeviceInfo exDeviceInfo = new ExDeviceInfo();
        exDeviceInfo.appKey = "YOUR_APP_KEY";
        exDeviceInfo.appSecret = "YOUR_APP_SECRET";
        exDeviceInfo.gid = "3";
        StringBuffer org_serials = new StringBuffer();
        StringBuffer dv_names = new StringBuffer();
        for (int i = 0; i < jsdatas.size(); i++) {
            org_serials.append(jsdatas.get(i).getDeviceInfo().getEqupId());
            dv_names.append(jsdatas.get(i).getDeviceInfo().getDeviceName());
            if (i < jsdatas.size() - 1) {
                org_serials.append(";");
                dv_names.append(";");
            }
        }
        exDeviceInfo.org_serials = org_serials.toString();
        exDeviceInfo.dv_names = dv_names.toString();

        return exDeviceInfo;
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.getdevicegroup");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadCastReceiver) {
        super.action(action, intent, broadCastReceiver);
        // A missing extra reads as -1 and takes the failure branch, as does any code other than
        // 200.
        int code = intent.getIntExtra("com.longse.freeipresultKey", -1);
        if (code == 200) {
            if (action.equals("com.longse.freeip.getdevicegroup")) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<DeviceNode> datas = (List<DeviceNode>) StringCache.getInstance().getBusinessDate("com.longse.freeip.getdevicegroup");
                        if (datas != null) {
                            synchronized (jsdatas) {
                                for (int i = 0; i < datas.size(); i++) {
                                    // Keeps only nodes whose detail type ends in "_js"; the others
                                    // are ignored.
                                    if (datas.get(i).getDeviceInfo().getDeviceDetatilType().endsWith("_js")) {
                                        jsdatas.add(datas.get(i));
                                    }
                                }
                            }
                            System.out.print("jsdatas size is " + jsdatas.size());
                            // getUrl can sleep between retries, so it runs on its own thread and
                            // leaves the executor free.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    url = getUrl();
                                    Message message = new Message();
                                    message.what = STARTLOAD;
                                    handler.sendMessage(message);
                                }
                            }).start();

                        } else {
                            // Posting to the handler closes the dialog on the handler's thread
                            // rather than on the executor.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                });

            }
        } else {
            dismissProgressDialog();
            LogUtil.debugLog("deviceManagerfg error");
        }
    }

    /**
     * Calls showUrl synchronously, since run() is invoked directly, up to 10 times and sleeps 20
     * ms after each null result; if all attempts fail that is 10 sleeps, about 200 ms, and null is
     * returned. An interrupt restores the flag and stops early with url still null.
     */
    private String getUrl() {
        final ExDeviceInfo deviceInfo = getDeviceInfo(jsdatas);
        int i = 0;
        do {
            new Runnable() {
                @Override
                public void run() {
                    url = new ExGetWebUrlModel().showUrl(getApplicationContext(), deviceInfo);
                }
            }.run();
            i++;
            if (url == null) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } while (url == null && i < 10);

        return url;
    }

    class MyHandler extends Handler {

        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STARTLOAD) {
                // A null URL only closes the dialog; otherwise the dialog stays up until the page
                // reports 100 percent progress.
                if (url == null) {
                    dismissProgressDialog();
                } else {
                    mWebView.loadUrl(url);
                }
            }
        }
    }
}
