/*
 * Runs a camera QR scan screen whose handling of each decoded text depends on the start mode
 * passed in the "startMode" extra. onResume builds a CameraManager and, once the preview surface
 * exists (already, or later via surfaceCreated), initCamera opens the camera and creates a
 * QRActivityHandler, whose decodes arrive in handleDecode; onPause tears both down again. A
 * picture picked from the gallery is decoded with QRUtils.scan in onActivityResult and routed by
 * nearly the same rules. In add-device mode a plain serial, typed or scanned, goes to
 * DeviceControllerManager.checkDevice, and the broadcast reply handled in action() opens the
 * serial bind screen using the serial kept in deviceedit.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.ui.dialog.InputPop;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.utils.qr.CameraManager;
import com.xc.hdscreen.utils.qr.InactivityTimer;
import com.xc.hdscreen.utils.qr.QRActivityHandler;
import com.xc.hdscreen.utils.qr.QRUtils;
import com.xc.hdscreen.utils.qr.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 二维码扫描页面
 */
public class QRActivity extends BaseActivity implements SurfaceHolder.Callback{


    /**
     * Mode values travel in the "startMode" extra; SN login mode hands the scanned text back to
     * the caller as a result, add-device mode checks the serial with DeviceControllerManager
     * before binding.
     */
    public static final int ADD_DEVICE_MODE = 478;//扫二维码添加设备
    public static final int SHARE_DEVICE_MODE = 507;
    public static final int SN_LOGIN_MODE = 116;
    public static final int SCAN_SUCCESS = 1;
    public static final int SCAN_FAILD = 2;
    private static final String TAG = "QRActivity";
    private CameraManager cameraManager;
    private QRActivityHandler handler;
    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private Result lastResult;
    /**
     * Request code for the gallery pick started from the photo button and matched in
     * onActivityResult.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;//相册选择
    private TitleView qrTitle;
    private ImageView openPhoto;
    private InputPop inputPop;
    private Context context;
    /**
     * Serial waiting for a checkDevice reply; action() opens the bind screen with it and ignores a
     * success reply while it is empty.
     */
    private String deviceedit;

    /**
     * 启动模式，决定扫描结果的处理方式
     */
    private int startMode = SN_LOGIN_MODE;
    /**
     * Pieces of the last text that contained ';', as produced by split.
     */
    private String device[];

    /**
     * Opens the scanner so the caller gets the outcome in its onActivityResult; SN login mode
     * relies on this because its text comes back only as a result. Does nothing for a null
     * activity.
     */
    public static void startQRActivityForResult(Activity activity, int requestCode, int mode){
        if(activity == null) return;
        Intent intent = new Intent(activity, QRActivity.class);
        intent.putExtra("startMode",mode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the scanner without asking for a result, so it suits modes whose outcome is another
     * screen rather than returned data. Does nothing for a null context.
     */
    public static void startQRActivityForResult(Context context, int mode){
        if(context == null) return;
        Intent intent = new Intent(context, QRActivity.class);
        intent.putExtra("startMode",mode);
        context.startActivity(intent);
    }


    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on during the camera preview while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = QRActivity.this;
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("startMode")){
            // With the default SN_LOGIN_MODE, a missing extra behaves like an SN login scan.
            startMode = intent.getIntExtra("startMode",SN_LOGIN_MODE);
        }
        setContentView(R.layout.qr_layout);
        // initView reads startMode, so the extra has to be parsed first; the input popup is built
        // right after, before any click can show it.
        initView();
        lodingPopup();
        hasSurface = false;
        // hasSurface starts false so the first onResume waits for surfaceCreated to open the
        // camera.
        inactivityTimer = new InactivityTimer(this);
    }

    private void openLight(){
        if(cameraManager != null){
            cameraManager.openLight();
        }
    }

    private void closeLight(){
        if(cameraManager != null){
            cameraManager.closeLight();
        }
    }

    private boolean hasLight(){
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The tag on this view records torch state: null means off, true means on.
     */
    private ImageView open_light;
    private void initView(){
        qrTitle = (TitleView) findViewById(R.id.qr_title);
        openPhoto = (ImageView)findViewById(R.id.open_photo);
        qrTitle.setTitle(R.string.scan_num);
        // Only add-device mode offers manual entry; tapping the right title text opens the serial
        // popup under the title.
        if(startMode == ADD_DEVICE_MODE){
            qrTitle.setTitleRightText(R.string.please_input);
            qrTitle.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the pending serial until the popup's complete button stores a new
                    // one.
                    deviceedit = "";
                    inputPop.showAsDropDown(qrTitle, 17,0,0);
                }
            });
        }
        qrTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        openPhoto.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Asks the gallery for an image; the chosen Uri arrives in onActivityResult under
                 // PHOTO_REQUEST_GALLERY.
                 Intent intent_photo = new Intent(Intent.ACTION_PICK, null);
                 intent_photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                 startActivityForResult(intent_photo, PHOTO_REQUEST_GALLERY);
             }
         }
        );
        open_light = (ImageView)findViewById(R.id.open_light);

        // Without a flash feature the torch button stays hidden, so its toggle can never run.
        if(!hasLight()){
            open_light.setVisibility(View.GONE);
        }else{
            open_light.setImageResource(R.drawable.btn_lamp_nor_3x);
            open_light.setVisibility(View.VISIBLE);
            open_light.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if(view.getTag() == null){
                         //打开亮光
                         openLight();
                         view.setTag(true);
                         open_light.setImageResource(R.drawable.btn_lamp_hov_3x);
                     }else{
                         //关闭亮光
                         closeLight();
                         view.setTag(null);
                         open_light.setImageResource(R.drawable.btn_lamp_nor_3x);
                     }
                 }
             }
            );
        }
    }

    /**
     * Builds the manual serial popup; cancel just closes it, complete validates the text before
     * checking the device.
     */
    private void lodingPopup(){
        inputPop = new InputPop(this);
        inputPop.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPop.dismiss();
            }
        });
        // 完成
        inputPop.setCompeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceedit = inputPop.getEdit();
                if(!TextUtils.isEmpty(deviceedit)){
                    // Entries shorter than 13 characters are rejected with the popup still open;
                    // for example a 12-character serial only shows the device-id error.
                    if(deviceedit.length()<13) {
                        ToastUtils.ToastMessage(context, getString(R.string.device_id_error));
                        return;
                    }
                    inputPop.dismiss();
                    // The progress dialog stays up until action() receives the checkDevice reply.
                    showProgressDialog();
                    LogUtil.e("Qractivity==",deviceedit);
                    DeviceControllerManager.getInstance().checkDevice(deviceedit);
                }
                else {
                    ToastUtils.ToastMessage(context, getString(R.string.input_serial));

                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is made on every resume because onPause closed the driver of the
        // previous one.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // Drops the handler and result from before the pause; initCamera creates a new handler for
        // the reopened camera.
        handler = null;
        lastResult = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
        }

    }

    @Override
    protected void onPause() {
        // Stops the decode handler first so no decode is running when the camera is closed just
        // after.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // If the surface never appeared, the callback added in onResume is removed so
        // surfaceCreated cannot open the camera on a paused screen.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
        // Turns the torch off and resets the button tag and icon, so after the next resume the
        // button again means off, matching the fresh CameraManager.
        closeLight();
        open_light.setTag(null);
        open_light.setImageResource(R.drawable.btn_lamp_nor_3x);
    }

    @Override
    protected void onDestroy() {
        // Stops the inactivity timer for good; onPause only paused it.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus and camera keys are swallowed; volume keys switch the torch directly without
        // changing the button tag or icon; back asks for a preview restart and then falls through
        // to the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_CAMERA:
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
            cameraManager.setTorch(true);
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            cameraManager.setTorch(false);
            return true;
        case KeyEvent.KEYCODE_BACK:
            restartPreviewAfterDelay(0L);
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 延时重新开始预览
     *
     * @param delayMS
     */
    public void restartPreviewAfterDelay(long delayMS) {
        // Does nothing before initCamera has created a handler or after onPause has cleared it.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * 二维码解码回调响应函数:处理扫描二维码得到的结果
     */
    public void handleDecode(Result result, Bitmap barcode,float scaleFactor) {
        // Reports activity to the inactivity timer and keeps the result; a null result ends the
        // screen with an error toast.
        inactivityTimer.onActivity();
        lastResult = result;

        if (result == null) {
            ToastUtils.ToastMessage(this, getString(R.string.scan_error));
            finish();
            return;
        }

        String deviceInfo = result.getText();
        LogUtil.e("deviceInfo.contains(\";\")",String.valueOf(deviceInfo.contains(";")));

        // Text with ';' is split: three pieces, e.g. "a;b;c", open the add-device edit screen with
        // the whole text in every mode. Any other count, e.g. "a;b", is handled like plain text,
        // except that add-device mode opens the bind screen at once without a server check. split
        // drops trailing empty pieces, so "a;b;c;" also gives three.
        if(deviceInfo.contains(";")){
            device = deviceInfo.split(";");
            LogUtil.e("device.length",String.valueOf(device.length));
            if(device.length == 3){
                Action.startAddDeviceEditActivity(this,deviceInfo,1);
                finish();
            }
            else{
                if (!TextUtils.isEmpty(deviceInfo)) {
                    // SN login mode hands the trimmed text back as "scan_result"; any mode other
                    // than SN login and add-device just finishes.
                    if(startMode == SN_LOGIN_MODE){
                        Intent intent = new Intent();
                        intent.putExtra("scan_result", deviceInfo.trim());
                        setResult(Activity.RESULT_OK, intent);
                    }else if(startMode == ADD_DEVICE_MODE){
                        String deviceId = deviceInfo;
                        SerialBindDeivceActivity.startSerialBindDeivceActivity(QRActivity.this,deviceId,2,"",0,-1);
                    }
                } else {
                    ToastUtils.ToastMessage(this, getString(R.string.scan_error));
                }
                finish();
            }
        }
        else{
            // Without ';', SN login returns the trimmed text, while add-device mode stores the
            // text as the pending serial and returns without finishing, leaving action() to close
            // the screen after the checkDevice reply.
            if (!TextUtils.isEmpty(deviceInfo)) {
                if(startMode == SN_LOGIN_MODE){
                    Intent intent = new Intent();
                    intent.putExtra("scan_result", deviceInfo.trim());
                    setResult(Activity.RESULT_OK, intent);
                }else if(startMode == ADD_DEVICE_MODE){
                    String deviceId = deviceInfo;
                    deviceedit = deviceId;
                    showProgressDialog();
                    DeviceControllerManager.getInstance().checkDevice(deviceId);
                    return;
                }
            } else {
                ToastUtils.ToastMessage(this, getString(R.string.scan_error));
            }
            finish();
        }
    }

    /**
     * Needs a surface holder; a call while the camera is already open is ignored, and open
     * failures are only logged, which leaves handler null so no decoding starts.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // onResume sets handler to null, so each resume creates exactly one handler for the
            // newly opened camera.
            if (handler == null) {
                handler = new QRActivityHandler(this, null, null, null,
                        cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera once per surface lifetime; surfaceDestroyed clears the flag again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Null until initCamera has opened the camera, and again after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only gallery picks are handled here; null data leaves the scanner running as it was.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data!= null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                LogUtil.e("QRQR+++filePathfilePath",String.valueOf(uri));
                ContentResolver cr =  this.getContentResolver();

                // Turns the picked Uri into a file path through the DATA column; a null cursor
                // ends the screen as cancelled with a no-QR toast.
                Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media.DATA},null,null, null);
                if (cursor == null) {
                    System.out.println("cursor is null.................");
                    setResult(Activity.RESULT_CANCELED);
                    ToastUtils.ToastMessage(this, getString(R.string.noQRC));
                    finish();
                } else {
                    LogUtil.e("QRQR+++cursorcursorcursor",String.valueOf(cursor));
                    cursor.moveToFirst();
                    LogUtil.e("QRQR+++moveToFirstmoveToFirstmoveToFirst",String.valueOf(cursor));
                    try {
                        // Only the DATA column is requested. Its value is used as the file path
                        // handed to QRUtils.scan.
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        LogUtil.e("QRQR+++filePathfilePath",String.valueOf(filePath));
                        Result result = null;
                        // A null result throws at getText and, like any other failure in this
                        // block, lands in the catch, which shows the no-QR toast and finishes.
                        result = QRUtils.scan(filePath);
                        String deviceInfo = result.getText();
                        LogUtil.e("deviceInfo.contains(\";\")",String.valueOf(deviceInfo.contains(";")));

                        // Routed as in handleDecode with two differences: SN login mode returns
                        // the text untrimmed, and empty text there returns RESULT_CANCELED with a
                        // toast.
                        if(deviceInfo.contains(";")){
                            device = deviceInfo.split(";");
                            LogUtil.e("device.length",String.valueOf(device.length));
                            if(device.length == 3){
                                Action.startAddDeviceEditActivity(this,deviceInfo,1);
                                finish();
                            }
                            else{
                                if (!TextUtils.isEmpty(deviceInfo)) {
                                    if(startMode == SN_LOGIN_MODE){
                                        Intent intent = new Intent();
                                        intent.putExtra("scan_result", deviceInfo.trim());
                                        setResult(Activity.RESULT_OK, intent);
                                    }else if(startMode == ADD_DEVICE_MODE){
                                        String deviceId = deviceInfo;
                                        SerialBindDeivceActivity.startSerialBindDeivceActivity(QRActivity.this,deviceId,2,"",0,-1);
                                    }
                                } else {
                                    ToastUtils.ToastMessage(this, getString(R.string.scan_error));
                                }
                                finish();
                            }
                        }
                        else{
                            if(startMode == SN_LOGIN_MODE){
                                if(result != null && !TextUtils.isEmpty(result.getText())){
                                    Intent intent = new Intent();
                                    intent.putExtra("scan_result" ,result.getText() );
                                    setResult(Activity.RESULT_OK, intent);
                                }else{
                                    setResult(Activity.RESULT_CANCELED);
                                    ToastUtils.ToastMessage(this, getString(R.string.noQRC));
                                }
                                finish();
                            }else{
                                // Add-device mode keeps the screen open for the checkDevice reply,
                                // as handleDecode does.
                                if(result != null ){
                                    showProgressDialog();
                                    deviceedit = result.getText();
                                    DeviceControllerManager.getInstance().checkDevice(result.getText());
                                }else{
                                    ToastUtils.ToastMessage(this, getString(R.string.noQRC));
                                    finish();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.ToastMessage(this, getString(R.string.noQRC));
                        finish();
                    }
                    // Closed after the try/catch so the cursor is released whether decoding
                    // succeeded or failed.
                    cursor.close();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.actionCheckDevice");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        LogUtil.e("DeviceUseMemberActivity   action",action);
        // The reply code picks the path: 401 shows the message from the response bundle, 200 opens
        // the bind screen, 601 shows a network error string, and other codes are ignored.
        int resultKey = intent.getIntExtra("com.longse.freeipresultKey",-1);
        switch (resultKey) {
            case 401:
                if(action.equals("com.longse.freeip.actionCheckDevice")){
                    dismissProgressDialog();
                    Bundle datacheck = intent.getBundleExtra("responseDatakey");
                    if(datacheck != null){
                        String msg = String.valueOf(datacheck.getSerializable("responseDatakey"));
                        ToastUtils.ToastMessage(this,msg);
                    }

                }

                break;
            case 200:
                if(action.equals("com.longse.freeip.actionCheckDevice")){
                    dismissProgressDialog();
                    if(!TextUtils.isEmpty(deviceedit)){
                        Bundle datacheck = intent.getBundleExtra("responseDatakey");
                        if(datacheck != null){
                            // The response value is cast to a boolean: true opens the bind screen
                            // with a final argument of 0, false with -1, the same value used when
                            // a ';' text skips the check.
                            boolean device = (boolean) datacheck.getSerializable("responseDatakey");
                            if(device){
                                SerialBindDeivceActivity.startSerialBindDeivceActivity(QRActivity.this,deviceedit,2,"",0,0);
                            }else {
                                SerialBindDeivceActivity.startSerialBindDeivceActivity(QRActivity.this,deviceedit,2,"",0,-1);
                            }
                            finish();
                        }
                    }

                }
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
                break;
            default:
                break;
        }
    }
}
