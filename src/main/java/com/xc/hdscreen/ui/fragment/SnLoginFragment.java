/*
 * Lets the user sign in to a device by serial number plus a device account and password, which are
 * typed in, restored from the last successful login, or filled in by scanning a QR code. Saved
 * serial/account/password records are kept as one JSON document in StringCache. While the serial
 * field has focus, typing filters them by prefix into a dropdown popup, and picking an entry fills
 * in its account and password. The login button checks the input and starts a background thread
 * that posts the serial to a device-info service and then waits for the platform login check. Each
 * outcome is posted as a Message to MyHandler, which saves the credentials on success and opens
 * the device screen if the device reports online.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.QRActivity;
import com.xc.hdscreen.ui.activity.SNLoginActivity;
import com.xc.hdscreen.ui.adapter.DelLoginHistoryAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnLoginFragment extends BaseFragment implements View.OnClickListener, DelLoginHistoryAdapter.DelHistoryListener {

    /**
     * Serial numbers that match the current prefix, given to the adapter when it is built; the
     * list is cleared and refilled in place and never reassigned.
     */
    private List<String> localeHistories = new ArrayList<>();
    private DelLoginHistoryAdapter adapter;

    private EditText snText, deviceAccount, devicePwd;
    /**
     * Set in onClick before the login thread starts and read again by the handler on success, so
     * they must keep the values of the request in flight until its message arrives.
     */
    private String password;
    private String account, deviceId;
    /**
     * Set by a cast in onAttach and used by the handler for toasts and string resources.
     */
    private MainActivity context;
    private ImageView captureImg;
    /**
     * Message what-codes sent from the network callbacks to MyHandler.
     */
    private static final int SNLOGINERROR = 1125;
    private static final int SNLOGINSUCC = 1126;
    private static final int SNFAILURE = 1127;
    private static final int TEMPLOGINFAILURE = 1128;
    private Button snloginAction;
    private TitleView snTitle;

    private PopupWindow localeHistoryPopupWindow;

    /**
     * StringCache keys holding the fields of the last successful login, which initWwdget puts back
     * into the inputs.
     */
    private static final String ACCOUNT_KEY = "SN_LOGIN_ACCOUNT_KEY";
    private static final String PASSWORD_KEY = "SN_LOGIN_PASSWORD_KEY";
    private static final String DEVICE_KEY = "SN_LOGIN_DEVICE_KEY";

    /**
     * StringCache key for the JSON document whose "locale_arr" array holds every saved record.
     */
    private static final String LOCALE_RECORD_KEY = "locale_record_snkey";

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException when the host is not a MainActivity.
        context = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout params from the XML are not applied
        // against a container.
        View v = inflater.inflate(R.layout.snlogin_layout, null);
        // The widgets must be looked up first, because initToListener attaches click listeners to
        // them.
        initWwdget(v);
        initToListener();
        return v;
    }

    private void initToListener() {
        captureImg.setOnClickListener(this);
        snloginAction.setOnClickListener(this);
    }

    /**
     * True only while the serial field has focus. Text changes filter the history only then, so a
     * programmatic setText made while another field has focus does not open the popup.
     */
    private boolean isFilter = false;

    private void initWwdget(View v) {
        snTitle = (TitleView) v.findViewById(R.id.sn_login_title);
        snTitle.setTitle(R.string.serial_login);
        snTitle.setTitleLeftDrawable(
                R.drawable.icon_index_menu_3x);
        snTitle.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The menu opens only in portrait; in landscape a toast is shown instead.
                if (activity != null && activity instanceof MainActivity) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Toast.makeText(activity, R.string.switch_portrait,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        ((MainActivity) activity).openMenu();
                    }

                }

            }
        });
        snText = (EditText) v.findViewById(R.id.snInput);
        deviceAccount = (EditText) v.findViewById(R.id.deviceUser);
        devicePwd = (EditText) v.findViewById(R.id.devicepassWord);
        captureImg = (ImageView) v.findViewById(R.id.snScan);
        snloginAction = (Button) v.findViewById(R.id.snLoginAction);
        // Bound to the looper of the thread running onCreateView, which is the main thread, so the
        // network thread's messages do their UI work there.
        handler = new MyHandler(Looper.myLooper());

        // Restores the last successful login; an empty string is used when nothing is cached.
        account = StringCache.getInstance().queryCache(ACCOUNT_KEY, "");
        password = StringCache.getInstance().queryCache(PASSWORD_KEY, "");
        deviceId = StringCache.getInstance().queryCache(DEVICE_KEY, "");
        deviceAccount.setText(account);
        devicePwd.setText(password);
        snText.setText(deviceId);

        snText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isFilter = hasFocus;
            }
        });

        snText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.debugLog("SnLoginFragment##watch onTextChanged str = %s", s.toString());
                // Any edit where start differs from before clears the credentials. Appending to
                // "12" gives start 2 and before 0, so they clear; replacing "12" by setText gives
                // start 0 and before 2, so they clear. Because of this, clickItem and
                // setSnEdittext set the serial before the account and password.
                if (start != before) {
                    deviceAccount.setText("");
                    devicePwd.setText("");
                }
                // Empty text closes the popup, re-enables the credential fields and skips
                // filtering.
                if (TextUtils.isEmpty(s)) {
                    if (null != localeHistoryPopupWindow && localeHistoryPopupWindow.isShowing()) {
                        localeHistoryPopupWindow.dismiss();
                        deviceAccount.setEnabled(true);
                        devicePwd.setEnabled(true);
                    }
                    return;
                }
                if (isFilter) {
                    inputFilter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.debugLog("SnLoginFragment##watch beforeTextChanged str = %s", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.debugLog("SnLoginFragment##watch afterTextChanged str = %s", s.toString());
            }
        });
        // Loaded before the popup and adapter are built, since filtering and item clicks read this
        // list.
        AllLocaleHistories = readLocaleData();
        // Posted so it runs after layout, when the serial field's measured width is known and can
        // be used as the popup width.
        snText.post(new Runnable() {
            @Override
            public void run() {
                getLocaleHistoryMenu(snText.getMeasuredWidth());
            }
        });
    }

    /**
     * Keeps saved serials that start with the typed text, leaving out an exact match. With "1234",
     * "1250" and "12" saved, typing "12" lists 1234 and 1250; typing "1234" lists nothing, so the
     * popup closes.
     */
    private void inputFilter(String sn) {
        localeHistories.clear();
        for (LocaleData data : AllLocaleHistories) {
            if (data.getSn().equals(sn)) {
                continue;
            }
            if (data.getSn().startsWith(sn)) {
                localeHistories.add(data.getSn());
            }
        }
        // While the popup is showing, the account and password fields are disabled; every path
        // that closes it here enables them again.
        if (localeHistories.size() == 0) {
            if (null != localeHistoryPopupWindow && localeHistoryPopupWindow.isShowing()) {
                localeHistoryPopupWindow.dismiss();
                deviceAccount.setEnabled(true);
                devicePwd.setEnabled(true);
            }
        } else {
            // Shown only if it is not already visible, anchored below the serial field.
            if (null != localeHistoryPopupWindow && !localeHistoryPopupWindow.isShowing()) {
                localeHistoryPopupWindow.showAsDropDown(snText);
                deviceAccount.setEnabled(false);
                devicePwd.setEnabled(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the progress dialog and, when it is showing, the history popup.
     */
    public void Dissmiss() {
        dismissProgressDialog();
        if (null != localeHistoryPopupWindow) {
            if (localeHistoryPopupWindow.isShowing()) {
                localeHistoryPopupWindow.dismiss();
            }
        }
    }

    private void getLocaleHistoryMenu(int width) {
        // The popup is as wide as the serial field and as tall as its content.
        localeHistoryPopupWindow = new PopupWindow(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View popWindow = View.inflate(getActivity(), R.layout.locale_history_layout, null);
        localeHistoryPopupWindow.setContentView(popWindow);
        localeHistoryPopupWindow.setOutsideTouchable(false);
        // INPUT_METHOD_NEEDED keeps the keyboard usable for the serial field while the popup is
        // open, and ADJUST_NOTHING keeps the window from resizing around it.
        localeHistoryPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        localeHistoryPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ListView stations_lst = (ListView) popWindow.findViewById(R.id.locale_record);
        // This fragment is the adapter's listener and receives its clickItem and delHistory calls.
        adapter = new DelLoginHistoryAdapter(getActivity(), localeHistories, this);
        stations_lst.setAdapter(adapter);
    }

    @Override
    public void clickItem(int index) {
        String sn = localeHistories.get(index);
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        for (LocaleData data : AllLocaleHistories) {
            if (sn.equals(data.getSn())) {
                // The serial is set first because this change makes the TextWatcher clear the
                // credential fields, which are filled in right after.
                snText.setText(sn);
                snText.setSelection(sn.length());
                deviceAccount.setText(data.getAccount());
                devicePwd.setText(data.getPwd());
                break;
            }
        }
    }

    @Override
    public void delHistory(int index) {
        String sn = localeHistories.get(index);
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        // remove(Object) drops the first string equal to the serial.
        localeHistories.remove(sn);
        Iterator<LocaleData> it = AllLocaleHistories.iterator();
        while (it.hasNext()) {
            LocaleData data = it.next();
            if (data == null) {
                continue;
            }
            if (sn.equals(data.getSn())) {
                it.remove();
                break;
            }
        }
        adapter.notifyDataSetChanged();
        saveData(AllLocaleHistories);
    }

    /**
     * One saved login, stored as a JSON object with the keys "account", "pwd" and "sn";
     * saveLocaleData keeps at most one record per serial.
     */
    class LocaleData {
        private String account;
        private String pwd;
        private String sn;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        @Override
        public String toString() {
            // the password is masked so that logged records do not expose it
            return "LocaleData{"
                    + "account='" + account + '\''
                    + ", pwd='***'"
                    + ", sn='" + sn + '\''
                    + '}';
        }
    }

    /**
     * All saved records in memory. They are the source for filtering and for filling in the
     * fields, and they are replaced after each save.
     */
    private List<LocaleData> AllLocaleHistories = new ArrayList<>();

    /**
     * Returns an empty list when nothing is cached or the text is not a JSON object. optJSONObject
     * yields null for array entries that are not objects, and parse skips those entries.
     */
    private List<LocaleData> readLocaleData() {
        List<LocaleData> data = new ArrayList<>();
        String str = StringCache.getInstance().queryCache(LOCALE_RECORD_KEY, "");
        if (TextUtils.isEmpty(str)) {
            return data;
        }
        try {
            JSONObject obj = new JSONObject(str);
            JSONArray arr = obj.optJSONArray("locale_arr");
            if (null != arr) {
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    LocaleData tmp = parse(arr.optJSONObject(i));
                    if (null != tmp) {
                        data.add(tmp);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.debugLog("SnLoginFragment##readLocaleData  str = %s", data.toString());
        return data;
    }

    /**
     * Saves nothing unless all three values are non-empty.
     */
    private void saveLocaleData(String account, String pwd, String sn) {

        if (TextUtils.isEmpty(account)) {
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            return;
        }

        if (TextUtils.isEmpty(sn)) {
            return;
        }

        // Starts from the cache instead of the in-memory list, inserting or updating the record by
        // serial. With {sn A, account u1} stored, saving (u2, p, A) updates that record, while
        // saving for serial B appends a new one.
        List<LocaleData> data = readLocaleData();
        if (null == data) {
            data = new ArrayList<>();
        }
        boolean flag = false;
        for (LocaleData localeData : data) {
            if (sn.equals(localeData.getSn())) {
                localeData.setAccount(account);
                localeData.setPwd(pwd);
                flag = true;
                break;
            }
        }
        if (!flag) {
            LocaleData localeData = new LocaleData();
            localeData.setAccount(account);
            localeData.setPwd(pwd);
            localeData.setSn(sn);
            data.add(localeData);
        }
        LogUtil.debugLog("SnLoginFragment##saveLocaleData str = %s", data.toString());
        // The in-memory list is brought in line with what is written next, so the popup sees the
        // new record.
        AllLocaleHistories.clear();
        AllLocaleHistories.addAll(data);
        saveData(data);
    }

    /**
     * Serializes the whole list under "locale_arr" and overwrites the cached value; null entries
     * are skipped.
     */
    private void saveData(List<LocaleData> data) {
        if (null == data) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray arr = new JSONArray();
            for (LocaleData tmp : data) {
                JSONObject obj = localeData2JSON(tmp);
                if (null != obj) {
                    arr.put(obj);
                }
            }
            jsonObject.put("locale_arr", arr);
            LogUtil.debugLog("SnLoginFragment##saveData record count = %s", String.valueOf(arr.length()));
            StringCache.getInstance().addCache(LOCALE_RECORD_KEY, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snScan:
                // Starts the QR scanner in serial-login mode; the scanned value comes back in
                // onActivityResult.
                Intent intent = new Intent(getActivity(), QRActivity.class);
                intent.putExtra("startMode", QRActivity.SN_LOGIN_MODE);
                startActivityForResult(intent, 6);
                break;
            case R.id.snLoginAction:
                // Values are trimmed and checked in the order account, password, serial; the first
                // empty one shows a toast and gets focus.
                account = deviceAccount.getText().toString().trim();
                password = devicePwd.getText().toString().trim();
                deviceId = snText.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(getActivity(), R.string.account_is_null,
                            Toast.LENGTH_SHORT).show();
                    deviceAccount.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getActivity(), R.string.password_is_null,
                            Toast.LENGTH_SHORT).show();
                    devicePwd.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(deviceId)) {
                    Toast.makeText(getActivity(), R.string.inputHint,
                            Toast.LENGTH_SHORT).show();
                    snText.requestFocus();
                    return;
                }

                // Every message code MyHandler handles dismisses this dialog.
                showProgressDialog();
                // The network call runs off the main thread; run reads the fields when it starts.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        doLoginAction(account, password, deviceId);
                    }
                }).start();
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private MyHandler handler;

    /**
     * Runs on the main looper and turns each login outcome into UI: an error toast, the server's
     * message, or saving and navigating.
     */
    class MyHandler extends Handler {

        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent for an HTTP error, a failed platform login, or an exception while reading
                // the response.
                case SNLOGINERROR:
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(context, context.getResources().getString(R.string.connError));
                    break;

                case SNFAILURE:
                    dismissProgressDialog();

                    // The text comes from the "msg" field of a response whose code was not 0.
                    ToastUtils.ToastMessage(context, (String) msg.obj);
                    break;

                case SNLOGINSUCC:
                    EqupInfo info = (EqupInfo) msg.obj;
                    // The credentials are saved to the history and to the last-login keys before
                    // the online check, so they are remembered even when the device is offline.
                    saveLocaleData(account, password, deviceId);
                    StringCache.getInstance().addCache(ACCOUNT_KEY, account);
                    StringCache.getInstance().addCache(PASSWORD_KEY, password);
                    StringCache.getInstance().addCache(DEVICE_KEY, deviceId);
                    if (info != null) {
                        info.setLocalUser(account);
                        info.setLocalPwd(password);
                        // If the fragment has lost its activity, only the dialog is closed.
                        if (getActivity() == null) {
                            dismissProgressDialog();
                            return;
                        }
                        // Any value other than "1", including null, shows the offline toast and
                        // does not open the device screen.
                        if (!"1".equals((info.getIfOnLine()))) {
                            dismissProgressDialog();
                            Toast.makeText(getActivity(),
                                    R.string.device_unline, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The device info is cached under "sndevice" before the device screen is
                        // opened with it.
                        StringCache.getInstance().saveBusinessDate("sndevice", info);
                        SNLoginActivity.startSNLoginActivity(getActivity(), info);
                        dismissProgressDialog();
                    }
                    // Also reached when the parsed info is null, so the dialog closes in that case
                    // too.
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private void tempLoginPlatform(String acc) {
        PlatformManager.getInstance().checkLoginPlatform(null);
    }

    /**
     * Only device_id is posted; the account and password are not sent. After a successful HTTP
     * response the platform login check runs, and the body is parsed only once that check
     * succeeds. Whichever thread the callbacks run on, the results reach the UI through handler.
     */
    private void doLoginAction(String acc, String pwd, String deviceId) {
        String growUrl = "http://device-service.example/as/snDevice/getDeviceInfoByDid";

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);

        HttpInferaceFactory.getPostResponse(growUrl, params,
                new HttpInferaceFactory.postCallBack() {

                    @Override
                    public void responseSuccess(String response) {
                        PlatformManager.getInstance()
                                .checkLoginPlatform(new PlatformManager.LoginPlatformListener() {
                                    @Override
                                    public void loginSuccess() {
                                        try {
                                            System.out.println("sn device is " + response);
                                            JSONObject res = new JSONObject(response);

                                            // Code 0 means success: "data" is parsed into an
                                            // EqupInfo; otherwise the server's "msg" is passed on.
                                            if (res.getInt("code") == 0) {
                                                EqupInfo mEquInfo = new EqupInfo();
                                                // The instance created above is replaced by what
                                                // parse returns.
                                                mEquInfo = EqupInfo.parse(res
                                                        .optJSONObject("data"));
                                                Message msg = new Message();
                                                msg.what = SNLOGINSUCC;
                                                msg.obj = mEquInfo;
                                                handler.sendMessage(msg);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = SNFAILURE;
                                                msg.obj = res.getString("msg");
                                                handler.sendMessage(msg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Message msg = new Message();
                                            msg.what = SNLOGINERROR;
                                            handler.sendMessage(msg);
                                        }
                                    }

                                    @Override
                                    public void loginError() {
                                        Message msg = new Message();
                                        msg.what = SNLOGINERROR;
                                        handler.sendMessage(msg);
                                    }
                                });

                    }

                    @Override
                    public void responseError(int istat) {
                        Message msg = new Message();
                        msg.what = SNLOGINERROR;
                        handler.sendMessage(msg);
                    }
                });
    }


    @Override
    public void onDrawerOpened() {
        super.onDrawerOpened();
        // Closes the history popup when the drawer opens.
        if (null != localeHistoryPopupWindow && localeHistoryPopupWindow.isShowing()) {
            localeHistoryPopupWindow.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 equals Activity.RESULT_OK. The scan is accepted only if it is exactly 13 digits:
        // "1234567890123" passes, while "12345" or any text with letters shows the length-error
        // toast. The pattern also matches an empty string, but the length check rejects it.
        if (resultCode == -1) {
            String result = data.getStringExtra("scan_result");
            boolean isNum = Pattern.compile("[0-9]*").matcher(result).matches();
            if (isNum && result.length() == 13) {
                setSnEdittext(result);
            } else {
                ToastUtils.ToastMessage(getActivity(), getResources().getString(R.string.lengthError));
            }

        }
    }

    /**
     * Returns false after a toast when the id is empty; otherwise it returns false after a
     * different toast when the account or password is empty, and true when all are filled.
     */
    private boolean checkAccountOrPwd(String acc, String pwd, String id) {

        if (id.equals("")) {
            ToastUtils.ToastMessage(context, context.getResources().getString(R.string.sdk_init_failure));
            return false;
        }

        if (acc.equals("") || pwd.equals("")) {
            ToastUtils.ToastMessage(context, context.getResources().getString(R.string.snlogin_input));
            return false;
        }

        return true;
    }

    /**
     * Puts the serial in the field with the cursor at its end, then fills the credentials from the
     * first saved record with the same serial, if one exists.
     */
    private void setSnEdittext(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        snText.setText(sn);
        snText.setSelection(sn.length());
        for (LocaleData data : AllLocaleHistories) {
            if (sn.equals(data.getSn())) {
                deviceAccount.setText(data.getAccount());
                devicePwd.setText(data.getPwd());
                break;
            }
        }
    }

    /**
     * Returns null for empty or malformed JSON text.
     */
    private LocaleData parse(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return parse(new JSONObject(str));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * optString turns missing keys into empty strings, so a parsed record never holds null fields.
     */
    private LocaleData parse(JSONObject obj) {
        if (null == obj) {
            return null;
        }
        LocaleData result = new LocaleData();
        result.setAccount(obj.optString("account"));
        result.setPwd(obj.optString("pwd"));
        result.setSn(obj.optString("sn"));
        return result;
    }

    /**
     * Builds the object in the same key layout that parse(JSONObject) reads back.
     */
    private JSONObject localeData2JSON(LocaleData data) {
        if (null == data) {
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("account", data.getAccount());
            result.put("pwd", data.getPwd());
            result.put("sn", data.getSn());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
