/*
 * Gives process-wide access to the shared DBHelper for the account table and for the cache that
 * records which device each player position shows. Each call opens the database through a
 * reference count, runs one query or write and releases it, so the last release closes the handle.
 * init must run with a non-null context first: getAccount returns null without it and the other
 * methods need the helper to open the database. Cached configs are stored per user as JSON text
 * and parsed back into a position-keyed map.
 */
package com.xc.hdscreen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xc.hdscreen.ui.player.PlayerConfig;
import com.xc.hdscreen.utils.StringCache;

import java.util.HashMap;
import java.util.Map;

public class DBUtils {

	private DBHelper dbHelper;
	private static final String TAG = "DBUtils";
	private Context ctx;
	private SQLiteDatabase sqliteDataBase = null;
	/**
	 * Count of current holders; the handle opens when it goes from 0 to 1 and closes when it falls
	 * from 1 to 0.
	 */
	public static int DBBaseSum = 0;
	private static DBUtils db = null;
	private static DBUtils dbUtil;

	private DBUtils() {
	}

	public static DBUtils getInstance() {

		// The class lock makes concurrent first calls share one instance.
		synchronized (DBUtils.class) {
			if (null == db) {
				db = new DBUtils();
			}

			return db;
		}
	}

	public void init(Context ctx) {
		this.ctx = ctx;
		if (null != ctx) {
			dbHelper = DBHelper.getinstance(ctx);
		}

	}

	/**
	 * Only the first holder opens the handle and later ones reuse it; the cache inserts and
	 * deletes write through this same handle.
	 */
	private synchronized SQLiteDatabase OpenDB() {
		if (DBBaseSum == 0) {
			sqliteDataBase = dbHelper.getReadableDatabase();
		}
		DBBaseSum++;
		return sqliteDataBase;
	}

	private synchronized void closeDB() {
		// Closes only for the last holder, then decrements; every OpenDB must be matched by
		// exactly one closeDB.
		if (DBBaseSum == 1) {
			if (null != sqliteDataBase) {
				sqliteDataBase.close();
			}
		}
		DBBaseSum--;
	}

	public String getAccount() {

		if (null == dbHelper) {
			return null;
		}
		OpenDB();

		String result = "";
		// Newest rows come first, so the latest stored account is checked first.
		Cursor cursor = sqliteDataBase.rawQuery("select account from " + DBHelper.USERACCOUNT +" order by id desc",  null);
		if(cursor != null) {
			if(cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("account"));
				// Skips "defaultAccount" rows; if every row holds that value the result is "".
				// Example: newest-first rows defaultAccount then alice give alice.
				while(result.equals("defaultAccount")) {
					if(!cursor.moveToNext()) {
						result = "";
						break;
					}
					result = cursor.getString(cursor.getColumnIndex("account"));
				}
			}
		}
		cursor.close();

		closeDB();
		System.out.println("##DBUtil" + "  getCount result=="+result);
		return result;
	}

	/**
	 * 插入缓存设备
	 * @param deviceCaches
	 * @param baseApplication
	 */
	public void insertDeviceCaches(Map<Integer, PlayerConfig> deviceCaches, String baseApplication) {
		if (deviceCaches == null || TextUtils.isEmpty(baseApplication)){
			return;
		}
		// Clears this user's rows first so the table afterwards holds exactly this map; map keys
		// are unique, so each position gets one row.
		deleteDeviceCache(baseApplication);
		for (Map.Entry<Integer,PlayerConfig> entry : deviceCaches.entrySet()){
			insertDeviceCache(entry.getKey(),entry.getValue(),baseApplication);
		}
	}
	/**
	 * 插入缓存设备
	 * @param position
	 * @param playerConfig
	 * @param baseApplication
	 */

	private void insertDeviceCache(int position,PlayerConfig playerConfig, String baseApplication) {
		if (playerConfig == null || TextUtils.isEmpty(baseApplication)){
			return;
		}
		OpenDB();

		ContentValues c = new ContentValues();

		c.put("userid",baseApplication);
		c.put("position",position);
		c.put("device_id",playerConfig.getDeviceId());
		// The JSON is built for this position and parsed back by queryDeviceCache.
		c.put("player_config",playerConfig.createJSONStr(position));

		if (sqliteDataBase != null){

			sqliteDataBase.insert(DBHelper.CACHE_DEVICE, null, c);

		}

		closeDB();
	}

	/**
	 * 查询缓存设备
	 * @param baseApplication
	 * @return
	 */
	public Map<Integer,PlayerConfig> queryDeviceCache(String baseApplication) {
		if (TextUtils.isEmpty(baseApplication)){
			return null;
		}
		OpenDB();
		Map<Integer,PlayerConfig> playerConfigs = new HashMap<>();
		if (sqliteDataBase != null){
			// userId matches the userid column because SQLite column names ignore case. Rows whose
			// JSON is empty or parses to null are skipped.
			Cursor cursor = sqliteDataBase.rawQuery("select * from "+DBHelper.CACHE_DEVICE+" where userId = ? order by id desc",
					new String[]{baseApplication});
			if (cursor != null){
				while (cursor.moveToNext()){
					int position = cursor.getInt(cursor.getColumnIndex("position"));
					String player_config = cursor.getString(cursor.getColumnIndex("player_config"));
					if (!TextUtils.isEmpty(player_config)){
						PlayerConfig playerConfig = PlayerConfig.parse(player_config);
						if (playerConfig != null){
							playerConfigs.put(position,playerConfig);
						}
					}
				}
				if (!cursor.isClosed()){
					cursor.close();
				}
			}
		}
		closeDB();
		return playerConfigs;
	}

	public void deleteDeviceCache(String baseApplication) {
		if (TextUtils.isEmpty(baseApplication)){
			return;
		}
		OpenDB();

		if (sqliteDataBase != null){

			sqliteDataBase.delete(DBHelper.CACHE_DEVICE," userId = ? ",new String[]{baseApplication});

		}

		closeDB();
	}

	public void deleteDeviceCacheUnbind(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return;
		}
		OpenDB();

		if (sqliteDataBase != null){
			// The user comes from the cached user_name entry, not a parameter; when it is empty
			// nothing is deleted, though the database is still opened and released.
			String name = StringCache.getInstance().queryCache("user_name", "");
			if (!TextUtils.isEmpty(name)) {
				sqliteDataBase.delete(DBHelper.CACHE_DEVICE, " userId = ? and device_id = ?", new String[]{name, deviceId});
			}
		}
		closeDB();
	}
}
