/*
 * Loads image records from the database on a background thread and hands the list to a callback on
 * the main thread. The tag given at construction chooses between every image and only those of the
 * logged-in user and this device.
 */
package com.xc.hdscreen.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.utils.StringCache;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {

	private String tag;
	private String deviceId;
	private DAO dao;
	private List<ImageInfo> infos = null;
	private String currentUser;

	public ImageScanner(Context ctx, String tag, String deviceId) {
		// The user name is read only once here, so a scanner keeps querying for the user who was
		// logged in when it was built.
		this.currentUser = StringCache.getInstance().queryCache("user_name", "");//当前登录的用户
		this.tag = tag;
		this.deviceId = deviceId;
		dao = new DAO(ctx);
	}

	public void scanImages(final ScanCompleteCallBack callback) {
		final Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				callback.scanComplete((List<ImageInfo>) msg.obj);
			};

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				infos = new ArrayList<>();
				// Only the exact tag "all" selects every image; any other value filters by user
				// and device.
				if (tag.equals("all")) {
					infos = dao.selectAllImage();
				} else {
					infos = dao.selectVideoImage(currentUser,deviceId);
				}
				Message message = handler.obtainMessage();
				message.obj = infos;
				handler.sendMessage(message);
			}

		}).start();
	}

	public interface ScanCompleteCallBack {
		void scanComplete(List<ImageInfo> list);
	}

}
