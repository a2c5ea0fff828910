/*
 * Defines the rtsp.db schema at version 6 and builds its six tables on first creation. On upgrade
 * from an older version it adds the tables that version lacked, then drops and rebuilds
 * cache_device, so cached bindings are lost while other tables keep their rows.
 */
package com.xc.hdscreen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Filled on the first getinstance call and returned unchanged afterwards.
	 */
	private static DBHelper dbHelper;
	private static final int DBVERSION = 6;
	private static final String DBNAME = "rtsp.db";
	public static final String TABLENAME = "device";
	public static final String MEDIA = "image";
	public static final String SNTABLE = "sntable";
	public static final String PREVIEWTABLE = "preview";
	public static final String USERACCOUNT = "user_Account";
	// 缓存绑定的设备
	public static final String CACHE_DEVICE = "cache_device";
	/**
	 * No primary key is declared; DAO matches rows on _id in its updates and deletes.
	 */
	private static final String sql = "create table if not exists device (_id varchar(50),"
			+ "deviceName varchar(40),deviceType varchar(10),deviceIp varchar(40),"
			+ "devicePort integer,userName varchar(30),userPwd varchar(30),"
			+ "deviceChannels integer)";
	private static final String sql2 = "create table if not exists image (tag varchar(20),"
			+ "currUser varchar(20),dId varchar(20),time varchar(30),dName varchar(30))";
	// 创建sn盒账号密码表
	private static final String sql3 = "create table if not exists sntable (sn varchar(20),"
			+ "deviceUser varchar(50),devicePwd varchar(50))";
	private static final String sql4 = "create table if not exists user_Account(id integer primary key autoincrement not null,account text not null,password text not null,account_spare text)";

	//缓存的绑定设备
	private static final String CACHE_DEVICE_TABLE = "create table if not exists cache_device(id integer primary key autoincrement not null,"
			+ "userid text not null,position integer ,device_id text ,player_config text ,cache_spare text)";

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL("create table if not exists preview (sn varchar(20),"
				+ "playerId integer,deviceStreams integer,mode integer,"
				+ "deviceName varchar(40),deviceModle varchar(40))");
		db.execSQL(sql4);
		db.execSQL(CACHE_DEVICE_TABLE);
	}

	public static DBHelper getinstance(Context context) {
		if (null == dbHelper) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases fall through: versions 0 to 3 add preview and cache_device, 4 adds cache_device, 5
		// adds nothing, and each then reaches the drop and rebuild below. Version 6 and above
		// return with no change. Example: from 4, cache_device is created, dropped and created
		// again empty.
		switch (oldVersion){
			case 0:
			case 1:
			case 2:
			case 3:
				db.execSQL("create table if not exists preview (sn varchar(20),"
						+ "playerId integer,deviceStreams integer,mode integer,"
						+ "deviceName varchar(40),deviceModle varchar(40))");
				db.execSQL(CACHE_DEVICE_TABLE);
				break;
			case 4:
				db.execSQL(CACHE_DEVICE_TABLE);
				break;
			case 5:
				break;
			default:
				return;
		}
		// Cases 0 to 4 create the table just above, so the drop finds it; all cached rows are
		// discarded.
		db.execSQL(" DROP TABLE "+CACHE_DEVICE);
		db.execSQL(CACHE_DEVICE_TABLE);
	}

}
