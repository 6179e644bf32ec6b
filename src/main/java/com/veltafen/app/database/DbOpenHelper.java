/*
 * Creates and upgrades the app's SQLite database at version 2, with four tables for game info,
 * conversation messages, user accounts and push history. onCreate builds all four tables on a
 * fresh install. onUpgrade only creates the push history table, so a database at an older version
 * gains that table and keeps its other tables as they were.
 */
package com.veltafen.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

	/********** 版本 *******************************/
	private static final int dataBaseVersionCode = 2;
	private static String dbName = "youyou.db";

	/********** 用户信息 ********************************/
	public static final String TABLE_CUSTOMER_NAME = "customerEif";
	// 游戏信息
	public static final String TABLE_GAMEINFO = "gameInfo";
	public static final String TABLE_USER = "user";
	//添加一个用来存储推送信息的表格。
	public static final String TABLE_PUSH_HISTROY = "pushHistroy";

	public DbOpenHelper(Context context) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on devices whose
		// database has a lower version.
		super(context, dbName, null, dataBaseVersionCode);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
				"create table gameInfo(_id integer primary key autoincrement not null,id varchar,name varchar,iconUrl varchar,package varchar,config varchar,userCount varchar,downUrl varchar,version varchar,versioncode varchar,gameFileName varchar," +
						"siteUrl varchar," +
						"clickNum varchar)");
		// 会话列表表
		db.execSQL("create table customerEif(_id integer primary key autoincrement not null,netid varchar,username varchar,message varchar,type integer,milltime varchar)");
		db.execSQL("create table user(_id integer primary key autoincrement not null,type integer,account varchar,password varchar,name varchar,mid varchar)");
		db.execSQL("create table pushHistroy(_id integer primary key autoincrement not null,title varchar,content varchar,url varchar,time varchar,extra varchar)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This is the only schema step on upgrade, and the three other tables are left unchanged.
		db.execSQL("create table pushHistroy(_id integer primary key autoincrement not null,title varchar,content varchar,url varchar,time varchar,extra varchar)");
	}

}
