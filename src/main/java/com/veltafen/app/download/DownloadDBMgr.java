/*
 * A single shared SQLiteOpenHelper for the download database. It defines the table and column
 * names that DownloadDBHelper uses, creates the table, and rebuilds it on upgrade. getInstance
 * creates the instance once under a lock and returns the same object afterwards.
 */
package com.veltafen.app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理器，管理系统数据库表结构创建和版本升级。
 */
public class DownloadDBMgr extends SQLiteOpenHelper {
	/** 数据库名称定义 */
    public static final String DB_NAME = "UUDownload.db";
    /** 当前数据库版本 */
    private static final int DB_VERSION = 3;

    /** 表名定义 */
    public static final String TABLE_NAME = "download";
    /** 下载信息-URL--字段名定义 */
    public static final String DOWNLOAD_FILE_URL = "url";
    /** 下载信息-下载状态-字段名定义 */
    public static final String DOWNLOAD_FILE_DOWNLOAD_STATE = "downloadState";
    /** 下载信息-文件路径--字段名定义 */
    public static final String DOWNLOAD_FILE_FILEDIR = "fileDir";
    /** 下载信息-文件名--字段名定义 */
    public static final String DOWNLOAD_FILE_FILENAME = "filename";
    /** 下载信息-已完成size--字段名定义 */
    public static final String DOWNLOAD_FILE_FINISHED_SIZE = "finishedSize";
    /** 下载信息-总大小--字段名定义 */
    public static final String DOWNLOAD_FILE_TOTAL_SIZE = "totalSize";
    /** 下载信息-ID--字段名定义 */
    public static final String DOWNLOAD_FILE_ID = "_id";
    /** 管理器实例 */
    private static DownloadDBMgr instance;

    /** 对象同步锁*/
    private static final Object syncObj = new Object();

    /**
     * 构造函数。
     * 
     * @param context
     *            当期Context。
     */
    private DownloadDBMgr(Context context) {
        // Version 3 is compared with the stored version, and a lower stored version triggers
        // onUpgrade.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 获取下载信息数据操作管理器。
     * 
     * @param context
     *            当前context。
     * @return 管理器实例。
     */
    public static DownloadDBMgr getInstance(Context context) {
        // Only the first call uses its context, and later calls return the existing instance
        // whatever context they pass.
        if (null == instance) {
            synchronized (syncObj) {
                if (null == instance) {
                    instance = new DownloadDBMgr(context);
                }
            }
        }
        return instance;
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
    	// Builds "create table download(_id integer primary key autoincrement, url text,
    	// downloadState text, fileDir text, filename text, finishedSize integer, totalSize
    	// integer)".
    	StringBuffer sb = new StringBuffer();
        sb.append("create table ");
        sb.append(TABLE_NAME);
        sb.append("(");
        sb.append(DOWNLOAD_FILE_ID);
        sb.append(" integer primary key autoincrement, ");
        sb.append(DOWNLOAD_FILE_URL);
        sb.append(" text, ");
        sb.append(DOWNLOAD_FILE_DOWNLOAD_STATE);
        sb.append(" text, ");
        sb.append(DOWNLOAD_FILE_FILEDIR);
        sb.append(" text, ");
        sb.append(DOWNLOAD_FILE_FILENAME);
        sb.append(" text, ");
        sb.append(DOWNLOAD_FILE_FINISHED_SIZE);
        sb.append(" integer, ");
        sb.append(DOWNLOAD_FILE_TOTAL_SIZE);
        sb.append(" integer)");
        db.execSQL(sb.toString());
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 旧版本的表直接删除重建
        switch (oldVersion) {
            // Case 1 has no break, so it falls into case 2 and the table is dropped and rebuilt a
            // second time. Upgrading from version 1 or 2 therefore ends with an empty table, and
            // all saved download records are lost.
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            case 2:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
                break;
            // Any other old version leaves the table unchanged.
            default:
                break;
        }
    }
}
