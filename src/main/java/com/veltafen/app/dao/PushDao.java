/*
 * Records push messages in the pushHistroy table and reads them back newest first. inseart writes
 * one PushInfo as a row, query returns up to a given number of the most recent rows, and
 * deleteItem removes one row by its _id. Each method fetches a writable database and closes it
 * before returning.
 */
package com.veltafen.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltafen.app.bean.PushInfo;
import com.veltafen.app.database.DbOpenHelper;

import java.util.ArrayList;

public class PushDao {

	private SQLiteDatabase database;
	private DbOpenHelper openHelper;
	
	private String key_id = "_id";
	private String key_title = "title";
	private String key_content = "content";
	private String key_extra = "extra";
	private String key_url = "url";
	private String key_time = "time";
	
	public PushDao(Context context) {
		openHelper = new DbOpenHelper(context);
		database = openHelper.getWritableDatabase();
	}
	
	/*插入数据*/
	public long inseart(PushInfo pushInfo){
		database = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(key_title, pushInfo.getTitle());
		values.put(key_content, pushInfo.getContent());
		values.put(key_extra, pushInfo.getExtra());
		values.put(key_url, pushInfo.getUrl());
		values.put(key_time, pushInfo.getTime());
		// Returns the new row's _id, or -1 if the insert fails; _id is the same key deleteItem
		// matches on.
		long row = database.insert("pushHistroy", null, values);
		database.close();
		return row;
	}
	
	/*取出数据*/
	public ArrayList<PushInfo> query(int flag){
		database = openHelper.getWritableDatabase();
		ArrayList<PushInfo> infos = new ArrayList<PushInfo>();
		// Sorting by _id descending with flag as the limit gives the newest flag rows first. With
		// ids 1 to 12 stored and flag 5, ids 12 down to 8 come back.
		Cursor cursor = database.query("pushHistroy", null, null, null, null, null, "_id desc", String.valueOf(flag));
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(key_id));
				String title = cursor.getString(cursor.getColumnIndex(key_title));
				String content = cursor.getString(cursor.getColumnIndex(key_content));
				String extra = cursor.getString(cursor.getColumnIndex(key_extra));
				String url = cursor.getString(cursor.getColumnIndex(key_url));
				String time = cursor.getString(cursor.getColumnIndex(key_time));
				PushInfo pushInfo = new PushInfo();
				pushInfo.setId(id);
				pushInfo.setTitle(title);
				pushInfo.setContent(content);
				pushInfo.setExtra(extra);
				pushInfo.setUrl(url);
				pushInfo.setTime(time);
				infos.add(pushInfo);
			}
		}
		cursor.close();
		database.close();
		return infos;
	}
	
	/*删除一项数据*/
	public int deleteItem(String id){
		database = openHelper.getWritableDatabase();
		// Returns the number of rows removed, which is 0 when no row has that id.
		int row = database.delete("pushHistroy", "_id=?", new String[]{id});
		database.close();
		return row;
	}
}
