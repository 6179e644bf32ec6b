/*
 * Stores DownloadBean tasks as rows of the download table managed by DownloadDBMgr and reads them
 * back. Every method first checks that the database is open and not locked by other threads. If
 * that check fails, the method does nothing and returns false or an empty list. Rows are keyed by
 * _id: insert copies the generated id back into the bean so that later isExist, update and delete
 * calls can find the row. getContentValues never writes _id, so the database always assigns it.
 */
package com.veltafen.app.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 下载数据库相关操作封装。
 */
public class DownloadDBHelper {
	/** 数据库操作管理器 */
	private final DownloadDBMgr dbMgr;

	public DownloadDBHelper(DownloadDBMgr dBMgr) {
		this.dbMgr = dBMgr;
	}

	/**
	 * 添加下载信息记录。
	 * 
	 * @param downloadTask
	 *            下载信息封装对象。
	 * @return 操作是否成功。
	 */
	public boolean insert(DownloadBean downloadTask) {
		boolean result = false;
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		// If the check fails, nothing is inserted, false is returned and the bean's id is left
		// unchanged.
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			long ret = db.insert(DownloadDBMgr.TABLE_NAME, null,
					getContentValues(downloadTask));
			// SQLiteDatabase.insert returns -1 on failure, so any positive row id counts as
			// success.
			if (ret > 0) {
				result = true;
			} else {
				result = false;
			}
			// last_insert_rowid() gives the id most recently inserted on this connection. The
			// query returns that same value once per table row, so reading only the first row is
			// enough.
			Cursor cursor = db.rawQuery(
					"select last_insert_rowid() from " + DownloadDBMgr.TABLE_NAME,
					null);
			if (cursor.moveToNext()) {
				downloadTask.set_id(cursor.getInt(0));
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 查询所有未结束下载的记录，直接加载到下载任务队列和正在下载队列。
	 * 
	 * @return 下载任务信息集合。
	 */
	public ArrayList<DownloadBean> queryUnDownloaded() {
		ArrayList<DownloadBean> downloadTasks = new ArrayList<>();
		SQLiteDatabase db = dbMgr.getReadableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			// Combined with the prefix below, this gives "downloadState='downloading' or
			// downloadState='pause'", so only tasks in those two states are loaded.
			String downloading = "'downloading' or "
					+ DownloadDBMgr.DOWNLOAD_FILE_DOWNLOAD_STATE + "='pause'";
			Cursor cursor = db.query(DownloadDBMgr.TABLE_NAME, new String[] {
					DownloadDBMgr.DOWNLOAD_FILE_URL,
					DownloadDBMgr.DOWNLOAD_FILE_DOWNLOAD_STATE,
					DownloadDBMgr.DOWNLOAD_FILE_FILEDIR,
					DownloadDBMgr.DOWNLOAD_FILE_FILENAME,
					DownloadDBMgr.DOWNLOAD_FILE_FINISHED_SIZE,
					DownloadDBMgr.DOWNLOAD_FILE_TOTAL_SIZE,
					DownloadDBMgr.DOWNLOAD_FILE_ID }, DownloadDBMgr.DOWNLOAD_FILE_DOWNLOAD_STATE
					+ "=" + downloading, null, null, null, null);
			// The column indices follow the order of the projection array above: 0 is url and 6 is
			// _id.
			while (cursor.moveToNext()) {
				DownloadBean dlTask = new DownloadBean();
				dlTask.setUrl(cursor.getString(0));
				dlTask.setDownloadState(cursor.getString(1));
				dlTask.setDownloading_fileDir(cursor.getString(2));
				dlTask.setDownloading_fileName(cursor.getString(3));
				dlTask.setFinishedSize(cursor.getLong(4));
				dlTask.setTotalSize(cursor.getLong(5));
				dlTask.set_id(cursor.getInt(6));
				downloadTasks.add(dlTask);
			}
			cursor.close();
		}
		return downloadTasks;
	}

	/**
	 * 判断下载信息是否已经存在数据库。
	 * 
	 * @param downloadingBean
	 *            下载信息封装对象。
	 * @return true已存在;false不存在。
	 */
	public boolean isExist(DownloadBean downloadingBean) {
		boolean result = false;
		SQLiteDatabase db = dbMgr.getReadableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			String sql = "select " + DownloadDBMgr.DOWNLOAD_FILE_ID + " from "
					+ DownloadDBMgr.TABLE_NAME + " where "
					+ DownloadDBMgr.DOWNLOAD_FILE_ID + "=?";
			Cursor cursor = db.rawQuery(sql, new String[] { String
					.valueOf(downloadingBean.get_id()) });
			// Returns true when at least one row has the bean's _id.
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
	}

	/**
	 * 更新下载记录。
	 * 
	 * @param downloadTask
	 *            下载记录封装对象。
	 * @return 操作是否成功。
	 */
	public boolean update(DownloadBean downloadTask) {
		boolean result = false;
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			// Rewrites every column except _id for the row matching the bean's id. When no row has
			// that id, zero rows change and false is returned.
			int ret = db.update(DownloadDBMgr.TABLE_NAME,
					getContentValues(downloadTask), DownloadDBMgr.DOWNLOAD_FILE_ID
							+ "=?", new String[] { String.valueOf(downloadTask
							.get_id()) });
			if (ret > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 删除下载记录。
	 * 
	 * @param downloadTask
	 *            下载记录封装对象。
	 * @return 操作是否成功。
	 */
	public boolean delete(DownloadBean downloadTask) {
		boolean result = false;
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			// Deletes only the row with the bean's id, so a bean that was never inserted deletes
			// nothing and returns false.
			int ret = db.delete(DownloadDBMgr.TABLE_NAME, DownloadDBMgr.DOWNLOAD_FILE_ID + "=?",
					new String[] { String.valueOf(downloadTask.get_id()) });
			if (ret > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 删除所有下载记录。
	 * 
	 * @return 操作是否成功。
	 */
	public boolean clearAll() {
		boolean result = false;
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
			db.delete(DownloadDBMgr.TABLE_NAME, null, null);
			// Returns true whenever the database check passes, even if the table was already
			// empty.
			result = true;
		}
		return result;
	}

	/**
	 * 根据下载任务封装对象返回数据操作对象。
	 * 
	 * @param downloadTask
	 *            下载任务封装对象。
	 * @return 数据对象。
	 */
	private ContentValues getContentValues(DownloadBean downloadTask) {
		// Only six values are put here; _id is left out so inserts get a generated id and updates
		// keep the existing one.
		ContentValues values = new ContentValues();
		values.put(DownloadDBMgr.DOWNLOAD_FILE_URL, downloadTask.getUrl());
		values.put(DownloadDBMgr.DOWNLOAD_FILE_DOWNLOAD_STATE,
				downloadTask.getDownloadState());
		values.put(DownloadDBMgr.DOWNLOAD_FILE_FILEDIR,
				downloadTask.getDownloading_fileDir());
		values.put(DownloadDBMgr.DOWNLOAD_FILE_FILENAME,
				downloadTask.getDownloading_fileName());
		values.put(DownloadDBMgr.DOWNLOAD_FILE_FINISHED_SIZE,
				downloadTask.getFinishedSize());
		values.put(DownloadDBMgr.DOWNLOAD_FILE_TOTAL_SIZE,
				downloadTask.getTotalSize());
		return values;
	}
}
