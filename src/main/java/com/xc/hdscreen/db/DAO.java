/*
 * Wraps one writable SQLite database for the preview, sntable, device and image tables, turning
 * bean objects into rows and rows back into beans. Inserts pass positional values, so each
 * argument array must follow the column order that DBHelper gives that table. Lookups run a
 * parameterised query, copy the columns they need by name and close the cursor before returning.
 * The database opens in the constructor and stays open until closeDB.
 */
package com.xc.hdscreen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.bean.SnDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作对象
 */
public class DAO {
	/**
	 * Opened once in the constructor and reused by every method; closed only by closeDB.
	 */
	private SQLiteDatabase db;
	/**
	 * Its own DBHelper instance, separate from the shared one that DBUtils gets from
	 * DBHelper.getinstance.
	 */
	private DBHelper helper;

	public DAO(Context context) {
		this.helper = new DBHelper(context);
		// Opening here creates or upgrades the schema through DBHelper before any query runs.
		this.db = helper.getWritableDatabase();
	}

	// 向预览表中添加设备
	public void addDeviceToPre(ChooseItem item) {
		// Values follow the preview columns sn, playerId, deviceStreams, mode, deviceName,
		// deviceModle, so the equipment id is stored in sn. Nothing is checked first, so repeated
		// calls add duplicate rows for one playerId.
		db.execSQL(
				"insert into preview values(?,?,?,?,?,?)",
				new Object[] { item.info.getEqupId(), item.playerId,
						item.getDeviceStreams(), item.mode,
						item.info.getDeviceName(),
						item.info.getEquoModle() });

	}

	/**
	 * 如果存在设备 返回true
	 */
	public boolean ifExistPreDevice(int id) {
		// moveToFirst is false on an empty result, so the answer is whether at least one row has
		// this playerId.
		Cursor cursor = db.rawQuery("select * from preview where playerId=?",
				new String[] { id + "" });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取预览设备 若存在 返回设备信息
	 */
	public ChooseItem getPreDevice(int id) {
		// Built before the query so a missing playerId still returns a non-null item with default
		// fields and no info set.
		ChooseItem item = new ChooseItem();
		EqupInfo info = new EqupInfo();
		Cursor cursor = db.rawQuery("select * from preview where playerId=?",
				new String[] { id + "" });
		// If several rows share the playerId, each pass overwrites the fields, so the last row
		// read wins; the one info object is reused across passes.
		while (cursor.moveToNext()) {
			item.setPlayerId(id);
			item.setDeviceStreams(cursor.getInt(cursor
					.getColumnIndex("deviceStreams")));
			item.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
			info.setDeviceName(cursor.getString(cursor
					.getColumnIndex("deviceName")));
			info.setEqupId(cursor.getString(cursor.getColumnIndex("sn")));
			info.setEquoModle(cursor.getString(cursor
					.getColumnIndex("deviceModle")));
			item.setInfo(info);
		}
		cursor.close();

		return item;
	}
	
	// 向Sn盒添加信息账号密码
		public void addSnDevice(SnDevice device) {
			// Values follow sntable's columns sn, deviceUser, devicePwd; an existing sn is not
			// checked here.
			db.execSQL("insert into sntable values(?,?,?)", new Object[] {
					device.getSnString(), device.getDeviceOwner(), device.getPassword()});

		}
		// 判断sn盒是否存在
		public boolean ifExistSnDevice(String sn) {
			Cursor cursor = db.rawQuery("select * from sntable where sn=?",
					new String[] { sn });
			boolean exists = cursor.moveToFirst();
			cursor.close();
			if (exists) {
				return true;
			} else {
				return false;
			}
		}
		// 获得指定sn盒设备实体对象
		public SnDevice getSnDevice(String sn) {
			Cursor cursor = db.rawQuery("select * from sntable where sn=?",
					new String[] { sn });
			// Returned even when no row matches, with its fields left at their defaults; with
			// several matches the last row wins.
			SnDevice snDevice = new SnDevice();
			while (cursor.moveToNext()) {
				snDevice.setDeviceOwner(cursor.getString(cursor.getColumnIndex("deviceUser")));
				snDevice.setPassword(cursor.getString(cursor.getColumnIndex("devicePwd")));
				snDevice.setSnString(cursor.getString(cursor.getColumnIndex("sn")));
			}
			cursor.close();
			return snDevice;
		}
		// 更新SN盒设备账号信息
		public void updateSnDevice(String sn ,String user, String password) {
			ContentValues values = new ContentValues();
			values.put("deviceUser", user);
			values.put("devicePwd", password);
			String[] tmpsql = { sn };
			// Only rows with this sn change; an unknown sn updates zero rows and inserts nothing.
			db.update("sntable", values, "sn=?", tmpsql);
		}

	// 添加设备
	public void addDevice(RtspDeviceInfo device) {
		// The eight values follow the device table's column order, with the uuid stored in _id.
		db.execSQL("insert into device values(?,?,?,?,?,?,?,?)", new Object[] {
				device.getUuid(), device.getDeviceName(),
				device.getDeviceType(), device.getDeviceIp(),
				device.getDevicePort(), device.getUserName(),
				device.getUserPwd(), device.getDeviceChannels() });

	}

	// 更新设备信息
	public void updateDevice(RtspDeviceInfo device) {
		ContentValues values = new ContentValues();
		values.put("deviceName", device.getDeviceName());
		values.put("deviceType", device.getDeviceType());
		values.put("deviceIp", device.getDeviceIp());
		values.put("devicePort", device.getDevicePort());
		values.put("userName", device.getUserName());
		values.put("userPwd", device.getUserPwd());
		values.put("deviceChannels", device.getDeviceChannels());

		// The uuid is the row key and is itself left unchanged; a device never added updates
		// nothing.
		String[] tmpsql = { String.valueOf(device.getUuid()) };
		this.db.update("device", values, "_id=?", tmpsql);
	}

	// 添加视频截图地址信息缩略图和大图
	public void addImage(ImageInfo imageInfo) {
		db.execSQL("insert into image values(?,?,?,?,?)",
				new Object[] { imageInfo.getTag(), imageInfo.getCurrUser(),
						imageInfo.getdId(), imageInfo.getTime(),imageInfo.getdName() });
	}

	// 删除截图地址信息
	public void deleteImage(String tm) {
		// Every image row with this exact time string is removed, so two captures sharing a
		// timestamp go together.
		db.delete("image", " time=? ", new String[] { tm });
	}

	// 查询所有的截图信息
	public List<ImageInfo> selectAllImage() {
		ArrayList<ImageInfo> arr = new ArrayList<ImageInfo>();
		Cursor cursor = db.rawQuery("select * from image", null);
		while (cursor.moveToNext()) {
			ImageInfo image = new ImageInfo();
			image.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			image.setCurrUser(cursor.getString(cursor.getColumnIndex("currUser")));
			image.setdId(cursor.getString(cursor.getColumnIndex("dId")));
			image.setTime(cursor.getString(cursor.getColumnIndex("time")));
			image.setdName(cursor.getString(cursor.getColumnIndex("dName")));
			arr.add(image);
		}
		cursor.close();
		return arr;
	}

	// 查询指定设备缩略图
	public List<ImageInfo> selectVideoImage(String currUser, String dId) {

		ArrayList<ImageInfo> arr = new ArrayList<ImageInfo>();
		// Only rows tagged "thum" for this user and device id are returned; rows with any other
		// tag are left out.
		Cursor cursor = db.rawQuery(
				"select * from image where currUser=? and dId=? and tag=? ",
				new String[] { currUser, dId, "thum" });
		while (cursor.moveToNext()) {
			ImageInfo image = new ImageInfo();
			image.setCurrUser(cursor.getString(cursor.getColumnIndex("currUser")));
			image.setdId(cursor.getString(cursor.getColumnIndex("dId")));
			image.setdName(cursor.getString(cursor.getColumnIndex("dName")));
			image.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			image.setTime(cursor.getString(cursor.getColumnIndex("time")));
			arr.add(image);
		}
		cursor.close();
		return arr;
	}

	// 删除设备
	public void deleteDevice(String uuid) {
		db.delete("device", "_id=?", new String[] { uuid });
	}

	// 获得设备数据源并返回
	public List<RtspDeviceInfo> getRtspDevices() {
		ArrayList<RtspDeviceInfo> arr = new ArrayList<RtspDeviceInfo>();
		Cursor cursor = db.rawQuery("select * from device", null);
		while (cursor.moveToNext()) {
			RtspDeviceInfo info = new RtspDeviceInfo();
			info.setUuid(cursor.getString(cursor.getColumnIndex("_id")));
			info.setDeviceChannels(cursor.getInt(cursor
					.getColumnIndex("deviceChannels")));
			info.setDeviceIp(cursor.getString(cursor.getColumnIndex("deviceIp")));
			info.setDeviceName(cursor.getString(cursor
					.getColumnIndex("deviceName")));
			info.setDevicePort(cursor.getInt(cursor.getColumnIndex("devicePort")));
			info.setDeviceType(cursor.getString(cursor
					.getColumnIndex("deviceType")));
			info.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
			info.setUserPwd(cursor.getString(cursor.getColumnIndex("userPwd")));
			arr.add(info);
		}
		cursor.close();
		return arr;
	}

	// 判断设备是否存在
	public boolean ifDeviceExist(String deviceIp, int devicePort) {
		// The port is bound as text; because devicePort has integer affinity, SQLite converts the
		// text before comparing, so port 554 matches "554".
		Cursor cursor = db.rawQuery("select * from device where deviceIp = ?"
				+ " and devicePort = ? ",
				new String[] { deviceIp, devicePort + "" });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			return true;
		} else {
			return false;
		}
	}

	// 关闭数据库
	public void closeDB() {
		// After this the shared handle is closed, and any later call through this DAO fails.
		this.db.close();
	}

}
