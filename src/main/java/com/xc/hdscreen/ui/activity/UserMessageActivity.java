/*
 * Shows the signed-in user's nickname, real name, email and avatar, all read from the StringCache
 * "userInfo" entry, and opens screens to edit the names or change the password. It also replaces
 * the avatar: camera or gallery, then the crop intent, then onActivityResult and setPicToView,
 * which writes the cropped bitmap as a JPEG and starts UploadUserIconTask on a new thread. The
 * task reports its outcome to MyHandler on the main looper. On success, MyHandler asks
 * UserControllerManager for fresh user info, and that result comes back through action(). The
 * fields photo, tempFile and tempIconName carry state from one step of this chain to the next.
 */
package com.xc.hdscreen.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.dialog.PicChangeDialog;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * This class is its own click listener, so one onClick switch handles its rows and also the camera
 * and picture buttons inside PicChangeDialog, telling them apart by view id.
 */
public class UserMessageActivity extends BaseActivity implements View.OnClickListener{
    private TitleView titleView;
    private LinearLayout nickname_rel;
    private LinearLayout realname_rel;
    private RelativeLayout change_psw_rel;
    private View include_icon, password_view;
    private TextView  name_nick,name_real,email_addr,username;
    /**
     * Shared manager, used only after a successful upload to request the user info again.
     */
    private UserControllerManager instance;
    private CircleImageView circleImageView;
    /**
     * Held so MyHandler can pass a Context to the toasts it shows.
     */
    private Context context;
    /**
     * Created in findViews on the looper of the thread that runs onCreate, so uploads started on
     * worker threads report back to the UI thread through it.
     */
    private MyHandler myhandler;
    /**
     * The three request codes are distinct, and onActivityResult switches on them to tell camera,
     * gallery and crop results apart.
     */
    private final int requestCode = 0x193;   //相机
    private final int requestSystemPic = 0x3EB; //本地相册
    private final int resultCrop = 0x400; //剪切图
    private PicChangeDialog picChangeDialog;
    /**
     * Holds the bitmap from the last crop result, so MyHandler can show it in the avatar view once
     * the upload reports success.
     */
    private Bitmap photo;

    /**
     * takePhoto sets this before it launches the camera, and onActivityResult reads it back to
     * crop the captured file.
     */
    private File tempFile = null; //创建的缓存文件
    private File tempDir = null; //图片目录

    /**
     * Holds the file name of the last saved avatar JPEG, which setPicToView builds from the
     * current time in milliseconds.
     */
    private String tempIconName = "";

    private String   userIconDir;
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        instance = UserControllerManager.getInstance();
        context=this;
        // findViews looks up views in the layout, so it must run after setContentView.
        findViews();

        //外部文件
        userIconDir = Environment.getExternalStorageDirectory().getPath();//获取外部路径
        // Both takePhoto and setPicToView write into tempDir, and the upload path in setPicToView
        // is rebuilt from the same root and folder name, so the two must stay in step.
        tempDir = FileUtil.getDir(userIconDir+"/isentinelIcon");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes name edits show on return, because
        // UserMsg_SettingActivity saves its changes back into this same cache entry.
        UserInfo userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
        if (null != userInfo) {
            name_nick.setText(userInfo.getSubName());
            name_real.setText(userInfo.getRealName());
            email_addr.setText(userInfo.getEmail());
            // When the nickname text is the literal string "null", the header shows the email
            // address instead.
            if (!name_nick.getText().equals("null")) {
                username.setText(userInfo.getSubName());
            }else{
                username.setText(userInfo.getEmail());
            }
            Glide.with(this).load(userInfo.getUserIconPath()).into(circleImageView);
        }else{
            username.setText(R.string.please_login);
            // With no cached user, the screen closes instead of showing empty fields.
            finish();
        }
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.msg_set_title);
        circleImageView=(CircleImageView)findViewById(R.id.pic);
        username=(TextView)findViewById(R.id.username);
        name_nick=(TextView)findViewById(R.id.name_nick);
        name_real=(TextView)findViewById(R.id.name_real);
        email_addr=(TextView)findViewById(R.id.email_textview);
        titleView.setTitle(R.string.msg_person);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setBackgroundResource(android.R.color.transparent);
        nickname_rel=(LinearLayout)findViewById(R.id.nickname_rel);
        realname_rel=(LinearLayout)findViewById(R.id.realname_rel);
        change_psw_rel=(RelativeLayout)findViewById(R.id.changepsw_rel);
        password_view = findViewById(R.id.password_view);


        // Both lookups default to an empty string, so the check below hides the password row and
        // its divider only when at least one third-party token was saved.
        String refcode = StringCache.getInstance().queryCache("wechat_token", "");
        String token = StringCache.getInstance().queryCache("facebook_token", "");
        LogUtil.e("MsgAc--------ref_token", refcode);
        // 第三方登录时隐藏修改密码
        if (!TextUtils.isEmpty(refcode) || !TextUtils.isEmpty(token)) {
            change_psw_rel.setVisibility(View.GONE);
            password_view.setVisibility(View.GONE);
        }

        include_icon=findViewById(R.id.include_icon);
        nickname_rel.setOnClickListener(this);
        realname_rel.setOnClickListener(this);
        change_psw_rel.setOnClickListener(this);
        findViewById(R.id.test_version).setOnClickListener(this);
        circleImageView.setOnClickListener(this);
        // The dialog must exist before its camera and picture buttons are wired to this listener,
        // whose ids icon_camera and choose_picture are handled in onClick.
        createDialog();
        picChangeDialog.setCameraClick(this);
        picChangeDialog.setPitureClick(this);
        myhandler=new MyHandler(Looper.myLooper());

    }

    public void createDialog()
    {
        picChangeDialog = new PicChangeDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nickname_rel:
                // Passes the current text so the setting screen can prefill it and skip saving
                // when nothing changed.
                Action.startUserMsg_SettingActivity(this,
                        UserMsg_SettingActivity.User_nickName_setting,
                        name_nick.getText().toString());
                break;
            case R.id.realname_rel:
                Action.startUserMsg_SettingActivity(this,
                        UserMsg_SettingActivity.User_relname_setting,
                        name_real.getText().toString());
                break;
            case R.id.changepsw_rel:
                Action.startChangePswActivity(this);
                break;
            case R.id.pic:
                picChangeDialog.show();
                break;
            case R.id.icon_camera:   //相机
                // If the permission is missing and no rationale is needed, the code requests it
                // with code 1, which onRequestPermissionsResult matches. If a rationale would be
                // shown, because the user declined before, it only shows a failure toast.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        ToastUtils.ToastMessage(this, getString(R.string.authorized_failed));
                    }
                }else{
                    takePhoto();
                }
                break;
            case R.id.choose_picture:   //本地相册
                // The picked image's Uri comes back under requestSystemPic, and onActivityResult
                // sends it on to be cropped.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, requestSystemPic);
                if (picChangeDialog.isShowing())
                {
                    picChangeDialog.dismiss();
                }
                break;
        }

    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // 用户调用系统相机申请拍照,创建路径
        tempFile = new File(tempDir, getPhotoFileName());
        // The camera writes the full image to the given file Uri, so the result Intent carries no
        // data and onActivityResult crops tempFile instead.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 设置开启照相机的Intent
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile)); // 设置照片输出路径
        startActivityForResult(intent, requestCode);// 启动照相
        if (picChangeDialog.isShowing())
        {
            picChangeDialog.dismiss();
        }
    }

    /**
     * 生成图片的名称（根据系统时间）
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text, so names are IMG_ followed by the date and time to the
        // second, plus ".jpg". Two photos taken in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoom(Uri uri, int size) {
        // With "return-data" true, the crop returns a small 130x110 bitmap in the result extras
        // under "data" instead of writing a file, and setPicToView reads that key.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 13);
        intent.putExtra("aspectY", 11);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 130);
        intent.putExtra("outputY", 110);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, resultCrop);
    }

    /**
     * 保存裁剪之后的图片数据并上传
     */
    private void setPicToView(Intent picData) {
        // When the extras or the "data" bitmap are missing, the method returns without writing or
        // uploading anything.
        Bundle extras = picData.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            if (photo == null) {
                return;
            }
            // A new millisecond-based name gives each crop its own file, e.g. "12345.jpeg".
            tempIconName = System.currentTimeMillis() + ".jpeg";
            File uploadFile = new File(tempDir, tempIconName);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(uploadFile);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Writes the JPEG at full quality, and the stream is closed before the upload thread
            // reads the file.
            photo.compress(Bitmap.CompressFormat.JPEG, 100,
                    fileOutputStream);
            try {
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The progress dialog stays up until MyHandler reports a failure or action() receives
            // the user-info refresh result.
            showProgressDialog();
            LogUtil.e("photo-------------",Environment.getExternalStorageDirectory().getPath()+"/isentinelIcon/"+tempIconName);
            // The path is rebuilt from the external storage root, "/isentinelIcon" and
            // tempIconName, so it names the same file as uploadFile only while tempDir is that
            // folder.
            new Thread(new UploadUserIconTask("https://www.icon-upload.example/as/user/SetUserImg",
                    Environment.getExternalStorageDirectory().getPath()+"/isentinelIcon/"+tempIconName)).start();
        }
    }

    @Override
    public List<String> getActions() {
        // action() compares against this action string to choose the icon-failure toast for result
        // code 401.
        List<String> value = new ArrayList<String>();
        value.add("com.longse.freeip.getuserinfoaction");

        return value;
    }


    /**
     * Runs on a background thread and sends the file as a single multipart POST part named
     * "Filedata". It posts one message to myhandler: what=2 on success, 3 with the server's
     * message, 8 on an empty reply, 1 on any exception.
     */
    class UploadUserIconTask implements Runnable {
        private String url; // 上传路径参数
        private String filepath; // 上传文件路径;

        private UploadUserIconTask(String url, String filepath) {
            LogUtil.debugLog("##UserMessageActivity==url" + url);
            LogUtil.debugLog("##UserMessageActivity=====filePath" + filepath);
            this.url = url;
            this.filepath = filepath;
        }

        @Override
        public void run() {
            // Declared outside the try so the finally block can close whatever was opened.
            HttpURLConnection conn = null;
            DataOutputStream ds = null;
            FileInputStream fStream = null;
            BufferedReader br = null;
            try {
                /**
                 * 创建java.net.URL对象
                 */
                URL urlConnection = new URL(url);
                /**
                 * http是java.net.HttpURLConnection对象
                 */
                conn = (HttpURLConnection) urlConnection.openConnection();
                /**
                 * 设置是否可读取
                 */
                conn.setDoInput(true);
//				设置HttpURLConnection对象的setDoOutput属性为true后，表明创建的是一个POST请求  ，默认为doget请求
                conn.setDoOutput(true);
                conn.setUseCaches(false); // Don't use a cached copy.
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                String cookie = StringCache.getInstance().queryCache("cookie", "");
                // The session id saved in the cache is sent as the PHPSESSID cookie, so the server
                // can tie the upload to the signed-in user.
                conn.setRequestProperty("Cookie","PHPSESSID=" + cookie);
                // 设置请求的头Field
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "******");
                ds = new DataOutputStream(conn.getOutputStream());
                ds.writeBytes("--" + "******" + "\r\n");
                // The filename is the text after the last '/', e.g.
                // "/sdcard/isentinelIcon/12345.jpeg" gives "12345.jpeg". The "******" boundary
                // here must match the Content-Type header and the closing line.
                ds.writeBytes("Content-Disposition: form-data; name=\"Filedata\"; filename=\"" + filepath.substring(filepath.lastIndexOf("/") + 1) + "\"" + "\r\n");
                // The blank line ends the part headers; no Content-Type is sent for the part.
                ds.writeBytes("\r\n");
                fStream = new FileInputStream(filepath);
                // 设置每次写入缓存区大小
                int bufferSize = 8 * 1024;
                byte[] buffer = new byte[bufferSize];
                // Each loop writes only the first length bytes, so a short last read adds no stale
                // buffer bytes.
                int length = -1;
                // 从文件读取数据到缓冲区
                while ((length = fStream.read(buffer)) != -1) {
                    // 将数据写入DataOutputStream中
                    ds.write(buffer, 0, length);
                }
                fStream.close();
                ds.writeBytes("\r\n"); // 写入结束符
                ds.writeBytes("--" + "******" + "--" + "\r\n");
                ds.flush();
                // 输入返回值
                InputStream is = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, "utf-8");
                br = new BufferedReader(isr);
                String result = br.readLine();

                LogUtil.debugLog("##UserMessageActivity=====result==" + result);
                // An empty body is reported as what=8, which MyHandler shows as a system error.
                if (result == null) {
                    Message msg = new Message();
                    msg.what=8;
                    myhandler.sendMessage(msg);
                    return;
                }
                JSONObject msgobject = new JSONObject(result);
                // Code 0 means success. Any other code passes the server's "msg" text on for
                // display. A missing key makes getInt or getString throw, and the catch below
                // handles it.
                if (msgobject.getInt("code") == 0) {
                    Message msg = new Message();
                    msg.what=2;
                    myhandler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.what=3;
                    msg.obj=msgobject.getString("msg");
                    myhandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                final String error = e.getMessage();
                // setTitle touches the UI, so it is posted to the main thread before the what=1
                // message is sent.
                UserMessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserMessageActivity.this.setTitle(error);
                    }
                });
                Message msg = new Message();
                msg.what=1;
                msg.obj=e.getMessage();
                myhandler.sendMessage(msg);
            } finally {
                FileUtil.closeQuietly(fStream);
                FileUtil.closeQuietly(ds);
                FileUtil.closeQuietly(br);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        LogUtil.debugLog("##onActivityResult ......");
        switch (request) {
            case resultCrop:
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case requestSystemPic:
                if (data != null) {
                    startPhotoZoom(data.getData(), 100);
                }
                break;
            case requestCode:
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(Uri.fromFile(tempFile), 100);   //开始截图
                }
                break;
        }
    }


    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.debugLog("##UserMessageActivity  action =====ing..");
        int type = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (type) {
            // This refresh follows a successful upload and reloads the names, email and avatar
            // from the cache.
            case 200:   //成功
                dismissProgressDialog();
                UserInfo userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
                if (null != userInfo) {
                    name_nick.setText(userInfo.getSubName());
                    name_real.setText(userInfo.getRealName());
                    email_addr.setText(userInfo.getEmail());
                    Glide.with(this).load(userInfo.getUserIconPath()).into(circleImageView);
                }
                break;

            case 401:
                dismissProgressDialog();

                if (action.equals("com.longse.freeip.getuserinfoaction")) {
                    ToastUtils.ToastMessage(this,getString(R.string.icon_fail));
                } else {
                    ToastUtils.ToastMessage(this, getString(R.string.system_error));
                }

                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == 0){
            takePhoto();
        }
    }

    /**
     * Handles upload results on the looper passed in at construction. Every case but success
     * dismisses the progress dialog and shows a toast.
     */
    class MyHandler extends Handler{
        private MyHandler(Looper myLooper) {
            super(myLooper);
        }

        @Override
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(context, getString(R.string.icon_fail));
                    break;
                case 3:
                    dismissProgressDialog();
                    LogUtil.debugLog("##handler obj=3333");
                    ToastUtils.ToastMessage(context, (String) msg.obj);
                    break;
                // The progress dialog is left open here; action() closes it when the refreshed
                // user info arrives, while the cropped bitmap shows at once.
                case 2:
                    instance.getUserInfoaction();
                    circleImageView.setImageBitmap(photo);
                    break;
                case 8:
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(context, getString(R.string.system_error));
                    break;
            }
        }
    }

}
