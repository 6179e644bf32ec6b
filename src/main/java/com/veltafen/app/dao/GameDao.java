/*
 * Keeps a local copy of game records in the gameInfo table, with lookups by package, server id,
 * display name or game file name. insertAllGameInfo adds a row with click count "0".
 * updataGameInfo rewrites a row found by package, leaving package and click count alone.
 * updataGameClickNum changes only the count. The query methods return the first matching row's
 * field, or null, false or an unfilled GameInfo when nothing matches, and each call fetches a
 * writable database and closes it before returning.
 */
package com.veltafen.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.database.DbOpenHelper;

public class GameDao {

	private SQLiteDatabase database;
	private DbOpenHelper helper;
	
	private static final String KEY_GAME_FILE_NAME = "gameFileName";
	private static final String KEY_GAME_CLICK_NUM = "clickNum";
	/**
	 * Values for queryImgUrl's type argument: 0 matches the name column and 1 matches the
	 * gameFileName column.
	 */
	public static final int TYPE_FROM_NAME = 0;
	public static final int TYPE_FROM_GAME_FILE_NAME = 1;
	
	public GameDao(Context context) {
		helper = new DbOpenHelper(context);
		database = helper.getWritableDatabase();
	}
	
	/**
	 * 游戏列表数据库数据
	 * @param id
	 * @param name
	 * @param iconUrl
	 * @param packageName
	 * @param config
	 * @param userCount
	 * @param downUrl
	 * @param version
	 * @param versioncode
	 * @param gameFileName
	 * @param siteUrl
	 */
	public void insertAllGameInfo(String id, String name, String iconUrl, String packageName, String config, String userCount, 
			String downUrl, String version, String versioncode, String gameFileName, String siteUrl){
		// Fetched again because every method closes the database when it finishes.
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("iconUrl", iconUrl);
		values.put("package", packageName);
		values.put("config", config);
		values.put("userCount", userCount);
		values.put("downUrl", downUrl);
		values.put("version", version);
		values.put("versioncode", versioncode);
		values.put(KEY_GAME_FILE_NAME, gameFileName);
		values.put("siteUrl", siteUrl);
		// New rows start with a click count of the string "0", since the count is stored and read
		// back as text.
		values.put(KEY_GAME_CLICK_NUM, "0");
		database.insert("gameInfo", null, values);
		database.close();
	}
	
	/**
	 * 查询数据库中是否有游戏的记录
	 * @param packageName
	 * @return
	 */
	public boolean queryHadGame(String packageName){
		
		database = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Only the row count matters, so any number of rows with this package gives true.
			cursor = database.query("gameInfo", null, "package=?", new String[]{packageName}, null, null, null);
			if (cursor.getCount() > 0) {
				database.close();
				return true;
			}
			database.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	
	/**
	 * 判断游戏表数据库内是否存在数据，存在返回true
	 * @return
	 */
	public boolean queryHadAllGameInfo(){
		database = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// There is no selection, so this is true as soon as the table holds any game at all.
			cursor = database.query("gameInfo", null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				database.close();
				return true;
			}
			database.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	
	public GameInfo queryGameInfo(String packageName){
		database = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("gameInfo", null, "package=?", new String[]{packageName}, null, null, null);
			// Created before the lookup, so a package with no row yields a GameInfo on which no
			// setter was called rather than null.
			GameInfo info = new GameInfo();
			// Only the first matching row is read, and its name, package and gameFileName columns
			// are not copied into the result.
			if (cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String config = cursor.getString(cursor.getColumnIndex("config"));
				String userCount = cursor.getString(cursor.getColumnIndex("userCount"));
				String downUrl = cursor.getString(cursor.getColumnIndex("downUrl"));
				String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
				String version = cursor.getString(cursor.getColumnIndex("version"));
				String versioncode = cursor.getString(cursor.getColumnIndex("versioncode"));
				String siteUrl = cursor.getString(cursor.getColumnIndex("siteUrl"));
				String clickNum = cursor.getString(cursor.getColumnIndex(KEY_GAME_CLICK_NUM));
				
				info.setId(id);
				info.setConfig(config);
				info.setUserCount(userCount);
				info.setIconUrl(iconUrl);
				info.setDownUrl(downUrl);
				info.setSiteUrl(siteUrl);
				info.setVersionName(version);
				info.setVersionCode(versioncode);
				info.setClickNum(clickNum);
			}
			database.close();
			return info;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 查询游戏图标的URL
	 * @param type 0-表示按name查找；1-表示按游戏apk包名查找
	 * @param nameOrFileName	游戏中文名/游戏包名.apk
	 * @return 游戏图标的URL
	 */
	public String queryImgUrl(int type, String nameOrFileName){
		database = helper.getWritableDatabase();
		Cursor cursor = null;
		if (type == TYPE_FROM_NAME) {
			cursor = database.query("gameInfo", null, "name=?", new String[]{nameOrFileName}, null, null, null);
		}else if (type == TYPE_FROM_GAME_FILE_NAME) {
			cursor = database.query("gameInfo", null, KEY_GAME_FILE_NAME + "=?", new String[]{nameOrFileName}, null, null, null);
		}
		// cursor stays null when type is neither 0 nor 1, and that case returns null just like a
		// lookup that matches nothing.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
			cursor.close();
			database.close();
			return iconUrl;
		}else {
			if (cursor != null) {
				cursor.close();
			}
			database.close();			
			return null;
		}
	}
	
	public String queryGameCNName(String gameFileName){
		database = helper.getWritableDatabase();
		Cursor cursor = database.query("gameInfo", null, KEY_GAME_FILE_NAME + "=?", new String[]{gameFileName}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			cursor.close();
			database.close();
			return name;
		}else {
			cursor.close();
			database.close();			
			return null;
		}
	}
	
	/**
	 * 如果这个游戏包存在了，就更新数据库里面的数据
	 * @param packageName
	 * @param id
	 * @param name
	 * @param iconUrl
	 * @param config
	 * @param userCount
	 * @param downUrl
	 * @param version
	 * @param versioncode
	 * @param gameFileName
	 * @param siteUrl
	 */
	public int updataGameInfo(String packageName, String id, String name, String iconUrl, String config, String userCount, 
			String downUrl, String version, String versioncode, String gameFileName, String siteUrl){
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("iconUrl", iconUrl);
		values.put("config", config);
		values.put("userCount", userCount);
		values.put("downUrl", downUrl);
		values.put("version", version);
		values.put("versioncode", versioncode);
		values.put(KEY_GAME_FILE_NAME, gameFileName);
		values.put("siteUrl", siteUrl);
		// The package column is the match key and is not in values, so it never changes, and
		// clickNum is also left as it was. The method returns the number of rows updated, which is
		// 0 when the package is not stored.
		int num = database.update("gameInfo", values, "package=?", new String[]{packageName});
		database.close();
		return num;
	}
	
	/**
	 * 游戏点击数
	 * @param id
	 * @param num
	 */
	public void updataGameClickNum(String id, String num){
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// num replaces the stored count exactly as given; nothing here adds to the old value.
		values.put(KEY_GAME_CLICK_NUM, num);
		database.update("gameInfo", values, "id=?", new String[]{id});
		database.close();
	}
	
	/**
	 * 根据游戏文件名获得游戏服务器上的id
	 * @param fileName
	 * @return
	 */
	public String queryGameNetId(String fileName){
		database = helper.getWritableDatabase();
		Cursor cursor = database.query("gameInfo", null, KEY_GAME_FILE_NAME + "=?", new String[]{fileName}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// The result is the id column of the first row with this game file name; no match
			// gives null.
			String netId = cursor.getString(cursor.getColumnIndex("id"));
			cursor.close();
			database.close();
			return netId;
		}else {
			cursor.close();
			database.close();
			return null;
		}
	}
}
