package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.utils.FileUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The surface one native player draws its decoded pictures on. The camera SDK hands each picture
 * over with putFrame; NativeMediaPlayer.drawFrame asks for a redraw of the last one, at the place
 * GLRenderer keeps for this player. Each drawn picture also serves the captures that the players
 * ask for through StringCache business flags (see takeCaptures).
 */
public class GLPlayView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "GLPlayView";
	private static final Object captureLock = new Object();

	private final int playerId;
	private final Handler handler;
	private final String deviceId;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private volatile Bitmap frame;

	/**
	 * width and height are the first size of the picture; handler gets 7524 and 7526 for the
	 * snapshots and record thumbnails taken from this view, which carry deviceId.
	 */
	public GLPlayView(Context ctx, int playerId, int width, int height, Handler handler, String deviceId) {
		super(ctx);
		this.playerId = playerId;
		this.handler = handler;
		this.deviceId = deviceId;
		GLRenderer.renderVideo(playerId, 0, 0, width, height);
		getHolder().addCallback(this);
	}

	/**
	 * A decoded picture from the player: it is shown at once.
	 */
	public void putFrame(Bitmap frame) {
		this.frame = frame;
		render();
	}

	/**
	 * Draws the last picture, if any, and takes the captures asked for.
	 */
	public void render() {
		Bitmap f = frame;
		if (f == null) {
			return;
		}
		takeCaptures(f, handler, playerId, deviceId, true);
		SurfaceHolder holder = getHolder();
		synchronized (holder) {
			Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return;
			}
			try {
				canvas.drawColor(Color.BLACK);
				int[] viewport = GLRenderer.getViewport(playerId);
				Rect dst;
				if (viewport == null || viewport[2] <= 0 || viewport[3] <= 0) {
					dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
				} else {
					// The viewport's y is measured from the bottom of the view.
					int top = canvas.getHeight() - viewport[1] - viewport[3];
					dst = new Rect(viewport[0], top, viewport[0] + viewport[2], top + viewport[3]);
				}
				canvas.drawBitmap(f, null, dst, paint);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		render();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		render();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Serves, from this picture, the captures asked for in StringCache business data, and clears
	 * each flag it serves. With byWindow, the first three are served only when "cutWin" is this
	 * player id; without it (the fisheye renderer) any pending one is served.
	 * <ul>
	 * <li>"cutPage": snapshot of "CutWidth" x "CutHeight" to p2p/image/img_&lt;time&gt;.jpeg,
	 * then 7524 with its ImageInfo (tag "img").</li>
	 * <li>"thubmills": record thumbnail of "VideoCutWidth" x "VideoCutHeight" to
	 * p2p/image/&lt;"thumbName"&gt;.jpeg, then 7526 with its ImageInfo (tag "thum").</li>
	 * <li>"cutDeviceBgAll": device cover of "CutWidth" x "CutHeight" to
	 * p2p/demoimg/&lt;"deviceName"&gt;.jpeg.</li>
	 * <li>"cutDeviceBg" (no window): the same cover.</li>
	 * </ul>
	 * &lt;time&gt; is yyyy-MM-dd!HH,mm,ss. A null deviceId takes the device id from "dId".
	 */
	public static void takeCaptures(Bitmap frame, Handler handler, int playerId, String deviceId, boolean byWindow) {
		StringCache cache = StringCache.getInstance();
		boolean snapshot, thumbnail, cover, demoCover;
		synchronized (captureLock) {
			boolean mine = !byWindow || Integer.valueOf(playerId).equals(cache.getBusinessDate("cutWin"));
			snapshot = mine && takeFlag(cache, "cutPage");
			thumbnail = mine && takeFlag(cache, "thubmills");
			cover = mine && takeFlag(cache, "cutDeviceBgAll");
			demoCover = takeFlag(cache, "cutDeviceBg");
		}
		String root = Environment.getExternalStorageDirectory().getPath() + "/p2p/";
		String dId = deviceId != null ? deviceId : (String) cache.getBusinessDate("dId");
		if (snapshot) {
			String name = "img_" + new SimpleDateFormat("yyyy-MM-dd!HH,mm,ss", Locale.US).format(new Date());
			if (writeJpeg(frame, cache.getBusinessDate("CutWidth"), cache.getBusinessDate("CutHeight"), root + "image/", name)) {
				send(handler, 7524, imageInfo("img", name, dId, playerId));
			}
		}
		if (thumbnail) {
			String name = (String) cache.getBusinessDate("thumbName");
			if (name != null && writeJpeg(frame, cache.getBusinessDate("VideoCutWidth"), cache.getBusinessDate("VideoCutHeight"), root + "image/", name)) {
				send(handler, 7526, imageInfo("thum", name, dId, playerId));
			}
		}
		if (cover || demoCover) {
			String name = (String) cache.getBusinessDate("deviceName");
			if (name != null) {
				writeJpeg(frame, cache.getBusinessDate("CutWidth"), cache.getBusinessDate("CutHeight"), root + "demoimg/", name);
			}
		}
	}

	private static boolean takeFlag(StringCache cache, String key) {
		if (Boolean.TRUE.equals(cache.getBusinessDate(key))) {
			cache.saveBusinessDate(key, false);
			return true;
		}
		return false;
	}

	private static ImageInfo imageInfo(String tag, String name, String dId, int playerId) {
		ImageInfo info = new ImageInfo();
		info.setTag(tag);
		info.setTime(name);
		info.setdId(dId);
		info.setCurrUser(StringCache.getInstance().queryCache("user_name", ""));
		info.setPlayerId(String.valueOf(playerId));
		return info;
	}

	private static void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}

	/**
	 * The picture scaled to width x height (its own size when they are not positive numbers) as
	 * dir/name.jpeg. False when it could not be written.
	 */
	private static boolean writeJpeg(Bitmap frame, Object width, Object height, String dir, String name) {
		int w = width instanceof Integer && (Integer) width > 0 ? (Integer) width : frame.getWidth();
		int h = height instanceof Integer && (Integer) height > 0 ? (Integer) height : frame.getHeight();
		Bitmap picture = Bitmap.createScaledBitmap(frame, w, h, true);
		File file = new File(FileUtil.getDir(dir), name + ".jpeg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.e(TAG, "writeJpeg " + file + " " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
