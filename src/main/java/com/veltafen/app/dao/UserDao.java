/*
 * Stores login records in the user table, with lookups by account, by type and by the device id
 * mid. Type 0 rows feed the visitor name lookup, and type 1 rows are the accounts listed by
 * queryAllUser. insertUser adds a row, and updataUser rewrites name and password for every row
 * with a given mid. Each query fetches a writable database and closes it before returning, and
 * close() closes the one currently held if it is still open.
 */
package com.veltafen.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.database.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

	private DbOpenHelper openHelper;
	private SQLiteDatabase database;
	
	private static final String KEY_TYPE = "type";
	private static final String KEY_NAME = "name";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_MID = "mid";
	
	public UserDao(Context context) {
		openHelper = new DbOpenHelper(context);
		database = openHelper.getWritableDatabase();
	}
	
	/**
	 * Checks isOpen first because most methods have already closed the database they used.
	 */
	public void close() {
		if (database.isOpen()) {
			database.close();
		}
	}
	
	/**
	 * 插入用户信息
	 * @param userInfo
	 */
	public void insertUser(UserInfo userInfo){
		database = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_TYPE, userInfo.getType());
		values.put(KEY_NAME, userInfo.getNickName());
		values.put(KEY_ACCOUNT, userInfo.getAccount());
		values.put(KEY_PASSWORD, userInfo.getPassword());
		values.put(KEY_MID, userInfo.getMid());
		database.insert("user", null, values);
		database.close();
	}
	
	/**
	 * mid表示手机设备的id。
	 */
	public void updataUser(String mid, UserInfo userInfo){
		database = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, userInfo.getNickName());
		values.put(KEY_PASSWORD, userInfo.getPassword());
		// Every row whose mid matches is updated, whatever its type; type, account and mid stay as
		// they were.
		database.update("user", values, KEY_MID + "=?", new String[]{mid});
		database.close();
	}
	
	/**
	 * 查询是否存在该类型的用户
	 * @param type
	 * @return
	 */
	public boolean HadThisTypeUser(int type){
		database = openHelper.getWritableDatabase();
		// The type is bound as a string argument, so 1 becomes "1", and only whether any row
		// matches is returned.
		Cursor cursor = database.query("user", null, KEY_TYPE + "=?", new String[]{String.valueOf(type)}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			database.close();
			return true;
		}
		cursor.close();
		database.close();
		return false;
	}

	/**
	 * 查询该mid是否已经初始化了用户信息
	 * @param mid
	 * @return
	 */
	public boolean hadThisUserInit(String mid){
		database = openHelper.getWritableDatabase();
		Cursor cursor = database.query("user", null, KEY_MID + "=?", new String[]{mid}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			database.close();
			return true;
		}
		cursor.close();
		database.close();
		return false;
	}
	
	/**
	 * 获取游客模式的名称
	 * @return
	 */
	public String queryVisitorName(){
		database = openHelper.getWritableDatabase();
		// The name is taken from the first type 0 row.
		Cursor cursor = database.query("user", null, KEY_TYPE + "=?", new String[]{String.valueOf(0)}, null, null, null);
		cursor.moveToFirst();
		String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
		cursor.close();
		database.close();
		return name;
	}
	
	/**
	 * 根据mid拿到上次登录时候的信息
	 * @param mid
	 * @return
	 */
	public UserInfo queryLastLoginUser(String mid){
		database = openHelper.getWritableDatabase();
		Cursor cursor = database.query("user", null, KEY_MID + "=?", new String[]{mid}, null, null, null);
		// moveToLast picks the last row returned for this mid, which the method treats as the most
		// recent login. Only account, password and nickname are copied.
		cursor.moveToLast();
		UserInfo userInfo = new UserInfo();
		String account = cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT));
		String pwd = cursor.getString(cursor.getColumnIndex(KEY_PASSWORD));
		String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
		userInfo.setAccount(account);
		userInfo.setPassword(pwd);
		userInfo.setNickName(name);
		cursor.close();
		database.close();
		return userInfo;
	}
	
	/**
	 * 拿到所有的登录信息，即账号和密码
	 * @return
	 */
	public List<UserInfo> queryAllUser(){
		database = openHelper.getWritableDatabase();
		// Only type 1 rows are listed, and only account and password are copied. With no such rows
		// an empty list is returned, never null.
		Cursor cursor = database.query("user", null, KEY_TYPE + "=?", new String[]{String.valueOf(1)}, null, null, null);
		List<UserInfo> userList = new ArrayList<UserInfo>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String account = cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT));
				String pwd = cursor.getString(cursor.getColumnIndex(KEY_PASSWORD));
				UserInfo userInfo = new UserInfo();
				userInfo.setAccount(account);
				userInfo.setPassword(pwd);
				userList.add(userInfo);
			}
			cursor.close();
			database.close();
			return userList;
		}else {
			cursor.close();
			database.close();
			return userList;
		}
	}
	
	/**
	 * 拿到指定用户的登录密码
	 * @param account
	 * @return
	 */
	public String queryPwd(String account){
		database = openHelper.getWritableDatabase();
		// The first row with this account supplies the password; null means the account is not
		// stored.
		Cursor cursor = database.query("user", null, KEY_ACCOUNT + "=?", new String[]{account}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String pwd = cursor.getString(cursor.getColumnIndex(KEY_PASSWORD));
			cursor.close();
			database.close();
			return pwd;
		}else {
			cursor.close();
			database.close();
			return null;
		}
	}
	
}
