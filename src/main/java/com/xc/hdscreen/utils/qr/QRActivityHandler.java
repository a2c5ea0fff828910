package com.xc.hdscreen.utils.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.QRActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan of QRActivity on the main thread: starts the preview, has single preview frames
 * decoded on a background thread until one holds a code, and hands that result to
 * QRActivity.handleDecode. R.id.restart_preview starts scanning again after a result.
 */
public class QRActivityHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final QRActivity activity;
    private final CameraManager cameraManager;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    /**
     * @param decodeFormats formats to look for; null means QR codes
     * @param baseHints     further decode hints, may be null
     * @param characterSet  character set of the codes, null to let ZXing guess
     */
    public QRActivityHandler(QRActivity activity, Collection<BarcodeFormat> decodeFormats,
                             Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeThread = new HandlerThread("QRDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    getLooper().quit();
                }
            }
        };
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bitmap thumbnail = null;
            float scaleFactor = 1.0f;
            if (message.getData() != null && message.getData().containsKey("barcode_scale")) {
                scaleFactor = message.getData().getFloat("barcode_scale");
                thumbnail = message.getData().getParcelable("barcode_bitmap");
            }
            activity.handleDecode((Result) message.obj, thumbnail, scaleFactor);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in that frame: try the next one.
            if (state == State.PREVIEW) {
                cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            }
        }
    }

    /**
     * Stops the preview and the decode thread; no decode result arrives after it.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        decodeHandler.obtainMessage(R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            activity.drawViewfinder();
        }
    }

    /**
     * On the decode thread: reads a code from one NV21 preview frame and reports back.
     */
    private void decode(byte[] data, int width, int height) {
        if (data == null) {
            obtainMessage(R.id.decode_failed).sendToTarget();
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = QRUtils.decode(source, hints);
        if (result == null) {
            obtainMessage(R.id.decode_failed).sendToTarget();
            return;
        }
        Message message = obtainMessage(R.id.decode_succeeded, result);
        int[] pixels = source.renderThumbnail();
        int thumbWidth = source.getThumbnailWidth();
        int thumbHeight = source.getThumbnailHeight();
        Bundle bundle = new Bundle();
        bundle.putParcelable("barcode_bitmap",
                Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888));
        bundle.putFloat("barcode_scale", (float) thumbWidth / source.getWidth());
        message.setData(bundle);
        message.sendToTarget();
    }
}
