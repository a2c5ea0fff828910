package com.xc.hdscreen.adddevice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.MediaStoreProvider;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.QRActivity;
import com.xc.hdscreen.view.GLPlayView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The steps the add-device tests share: the app's start, the add-device dialog, Wi-Fi as Robolectric hosts it. */
final class Steps {

    private Steps() {
    }

    /**
     * Started activities get their extras as Android hands them over, parcelled when startActivity
     * is called (Robolectric otherwise keeps the very objects, which the caller may change after).
     */
    static void parcelStartedIntents() {
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (intent.getExtras() != null) {
                    Parcel parcel = Parcel.obtain();
                    parcel.writeBundle(intent.getExtras());
                    parcel.setDataPosition(0);
                    Bundle copy = parcel.readBundle(Intent.class.getClassLoader());
                    copy.setClassLoader(Steps.class.getClassLoader());
                    copy.size();
                    parcel.recycle();
                    intent.replaceExtras(copy);
                }
                return null;
            }
        });
    }

    /** The devices on the signed-in account's list, as the server keeps them (device_id, device_name, cate_id...). */
    static JSONArray myDevices() throws Exception {
        return new JSONObject(AppTestBase.post("http://server.example/as/device/getAllDevices", new HashMap<String, String>()))
                .getJSONArray("data");
    }

    static JSONObject myDevice(String id) throws Exception {
        JSONArray devices = myDevices();
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("device_id").equals(id)) {
                return devices.getJSONObject(i);
            }
        }
        return null;
    }

    /** Side menu "device manager", its add button, and the add-device dialog it shows. */
    static Dialog openAddDialog(MainActivity main) {
        AppTestBase.click(main, R.id.dev_manager);
        AppTestBase.click(main, R.id.add_device);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Clicks an entry of the add-device dialog and returns the screen it opens. */
    static Intent addBy(MainActivity main, int entry, Class<?> screen) throws Exception {
        Dialog dialog = openAddDialog(main);
        dialog.findViewById(entry).performClick();
        idle();
        return AppTestBase.waitForStarted(main, screen);
    }

    /** Like AppTestBase.waitFor, but the main looper's clock runs too (for what the app posts delayed). */
    static void settleUntil(String what, Callable<Boolean> condition) throws Exception {
        AppTestBase.waitFor(what, 15000, new Runnable() {
            public void run() {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
        }, condition);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps row position of a list (as the list's click listener gets it). */
    static void tapRow(ListView list, int position) {
        AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
        assertNotNull("no row listener", listener);
        listener.onItemClick(list, null, position, position);
        idle();
    }

    /** Whether a player view under root shows a picture the camera sent. */
    static boolean showsPicture(View root) {
        if (root instanceof GLPlayView) {
            return AppTestBase.picture((GLPlayView) root) != null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsPicture(((ViewGroup) root).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ QR codes

    /** The camera shows text as a QR code: the preview surface comes up and the decoder reports it. */
    static void scan(QRActivity scanner, String text) {
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertNotNull("camera not open", scanner.getHandler());
        scanner.getHandler().obtainMessage(R.id.decode_succeeded,
                new Result(text, null, null, BarcodeFormat.QR_CODE)).sendToTarget();
        idle();
    }

    /** A PNG file showing text as a QR code (blank when text is null). */
    static File qrPicture(String text) throws Exception {
        int size = 300;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = text == null ? new BitMatrix(size) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The user picks the picture in the gallery the scanner opens. */
    static void pick(QRActivity scanner, File picture) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).show(picture);
        scanner.findViewById(R.id.open_photo).performClick();
        Intent gallery = shadowOf(scanner).getNextStartedActivity();
        assertTrue(Intent.ACTION_PICK.equals(gallery.getAction()));
        shadowOf(scanner).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        idle();
    }

    // ------------------------------------------------------------------ Wi-Fi

    static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static ShadowWifiManager wifi() {
        return shadowOf(wifiManager());
    }

    static ScanResult network(String ssid, String capabilities, int level) {
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + (ssid.length() % 10), capabilities, level, 2412);
    }

    /** Wi-Fi on, these networks in range, the phone on the first one. */
    static void networks(ScanResult... results) {
        wifiManager().setWifiEnabled(true);
        wifi().setScanResults(new ArrayList<>(Arrays.asList(results)));
        connectedTo(results[0].SSID, -1);
    }

    static void connectedTo(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setRssi(-50);
        wifi().setConnectionInfo(info);
    }

    /**
     * Waits for the app's result, and meanwhile does what Android does when the app enables a
     * configured network: joins it.
     */
    static void waitJoining(String what, final Callable<Boolean> done) throws Exception {
        AppTestBase.waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Pair<Integer, Boolean> enabled = wifi().getLastEnabledNetwork();
                if (enabled != null) {
                    WifiConfiguration config = wifi().getWifiConfiguration(enabled.first);
                    WifiInfo now = wifiManager().getConnectionInfo();
                    if (config != null && (now == null || now.getNetworkId() != enabled.first)) {
                        connectedTo(config.SSID.replace("\"", ""), enabled.first);
                    }
                }
                return done.call();
            }
        });
    }

    /** Like AppTestBase.waitForStarted, while the phone joins the networks the app enables. */
    static Intent waitForStartedJoining(Activity activity, Class<?> screen) throws Exception {
        return AppTestBase.waitForStarted(activity, screen, Steps::waitJoining);
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The network names a Wi-Fi list shows (its rows after the header). */
    static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.wifi_name)).getText().toString());
        }
        return names;
    }
}
