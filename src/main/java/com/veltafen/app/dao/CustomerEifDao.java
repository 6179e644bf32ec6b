/*
 * Stores and reads per-netid message rows in the customerEif table of the DbOpenHelper database,
 * and looks up a game icon URL in the gameInfo table. Every public method fetches a writable
 * database from the helper, does one query, insert or delete, and closes that database before
 * returning, so calls need no set order. Both list reads fill the single chatUserList field
 * through setListData and return that same instance.
 */
package com.veltafen.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltafen.app.bean.CustomerInfo;
import com.veltafen.app.database.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomerEifDao {

	private static final String KEY_ID = "_id";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_TYPE = "type";
	private static final String KEY_MILLTIME = "milltime";
	private static final String KEY_NETID = "netid";
	
	private DbOpenHelper db;
	private SQLiteDatabase database;

	private static final String KEY_GAME_ICON_URL = "iconUrl";
	
	public CustomerEifDao(Context context){
		db = new DbOpenHelper(context);
		database = db.getWritableDatabase();
	}
	
	/**
	 * 查询CustomerEif表中是否存在该netId的数据
	 * @param netId
	 * @return
	 */
	public boolean queryHadTheData(String netId){
		// Fetched again on every call because each method closes the database before it returns.
		database = db.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("customerEif", null, KEY_NETID + "=?", new String[]{netId}, null, null, null);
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
	 * 插入数据
	 * @param netId
	 * @param username 用户名
	 * @param msg 插入的信息
	 * @param type
	 * @param milltime 插入的时间
	 * @return
	 */
	public long insertData(String netId, String username, String msg, int type, String milltime){
		database = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NETID, netId);
		values.put(KEY_USERNAME, username);
		values.put(KEY_MESSAGE, msg);
		values.put(KEY_TYPE, type);
		values.put(KEY_MILLTIME, milltime);
		// insert returns the new row id, or -1 if the insert fails, and that value goes straight
		// to the caller.
		long _id = database.insert("customerEif", null, values);
		database.close();
		return _id;
	}
	
	/**
	 * 从数据库获取默认的数据显示最新的10条数据
	 * @return
	 */
	public List<CustomerInfo> queryDefaultData(String netId){
		database = db.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("customerEif", null, KEY_NETID + "=?", new String[]{netId}, null, null, null);
			int total = cursor.getCount();
			// The cursor starts before the first row, so moving by total - 10 leaves it on row
			// total - 11, and setListData's first moveToNext lands on row total - 10. With 25 rows
			// it reads rows 15 to 24, the last ten in the cursor's order. With fewer than ten
			// rows, every row is read.
			if (total >= 10) {
				cursor.move(Math.abs(10 - total));
				setListData(cursor);
			}else {
				setListData(cursor);
			}
			database.close();
			return chatUserList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 继续从数据库中取更多数据
	 * @param tempInt
	 * @param netId
	 * @return
	 */
	public List<CustomerInfo> getMoreData(int tempInt, String netId){
		database = db.getWritableDatabase();
		Cursor cursor = database.query("customerEif", null, KEY_NETID + "=?", new String[]{netId}, null, null, null);
		int total = cursor.getCount();
		if (total <= 20) {
			setListData(cursor);
		}else {
			// Moving by total - tempInt makes the read loop start at row total - tempInt, so the
			// last tempInt rows come back. With 30 rows and tempInt 20 it reads rows 10 to 29.
			// With up to 20 rows, every row is returned.
			cursor.move(total-tempInt);
			setListData(cursor);
		}
		cursor.close();
		database.close();
		return chatUserList;
	}
	
	/**
	 * Shared result list: setListData clears and refills it, so each list read replaces what an
	 * earlier read returned.
	 */
	private List<CustomerInfo> chatUserList = new ArrayList<CustomerInfo>();

	/**
	 * cursor数据解析成为列表
	 * @param cursor
	 */
	private void setListData(Cursor cursor){
		chatUserList.clear();
		while (cursor.moveToNext()) {
			
			int _id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			String username = cursor.getString(cursor.getColumnIndex(KEY_USERNAME));
			String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
			int type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
			String milltime = cursor.getString(cursor.getColumnIndex(KEY_MILLTIME));
			
			CustomerInfo users = new CustomerInfo();
			users.set_id(_id);
			users.setUsername(username);
			users.setMessage(message);
			users.setType(type);
			users.setMilltime(milltime);
			chatUserList.add(users);
		}
	}
	
	/**
	 * 清空表中该netId的数据
	 * @return
	 */
	public int deleteAllData(String netId){
		database = db.getWritableDatabase();
		int deleteRow = database.delete("customerEif", KEY_NETID + "=?", new String[]{netId});
		database.close();
		return deleteRow;
	}
	
	/**
	 * 根据游戏id查询游戏图标的url
	 * @param id
	 * @return
	 */
	public String queryGameIcon(String id){
		database = db.getWritableDatabase();
		String result = null;
		// Reads the gameInfo table that GameDao fills; only the first matching row's iconUrl is
		// used, and null comes back when no row matches.
		Cursor cursor = database.query("gameInfo", null, "id=?", new String[]{id}, null, null, null);
		if (cursor.moveToFirst()) {
			result = cursor.getString(cursor.getColumnIndex(KEY_GAME_ICON_URL));
		}
		cursor.close();
		database.close();
		return result;
	}
}
