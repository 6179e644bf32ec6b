/*
 * A process-wide singleton that maps each file name to its running DownloadOperator and its
 * listener set, and passes database calls to DownloadDBHelper. startDownload replaces any operator
 * for that name. Pause and delete forward flags to the operator. Operators call getListeners on
 * every event. Everything is keyed by the bean's file name, so beans with the same name share one
 * operator slot and one listener set.
 */
package com.veltafen.app.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadTaskManager {
	/**
	 * Created lazily with double-checked locking; the first caller's context is kept for the
	 * instance's whole life.
	 */
	private static DownloadTaskManager instance;

	private static final Object syncObj = new Object();
	private Context context;
	private DownloadDBMgr dbMgr;
	private final DownloadDBHelper mDownloadDBHelper;
	/**
	 * 下载中的文件Map，key为文件名，value为下载任务
	 */
	private final HashMap<String, DownloadOperator> mDownloadMap;

	/**
	 * 监听器，一对多，key 为文件名，value为监听器列表
	 */
	private final HashMap<String, CopyOnWriteArraySet<DownloadListenerInterface>> mDownloadListenerMap;

	private DownloadTaskManager(Context context) {
		this.context = context;
		this.dbMgr = DownloadDBMgr.getInstance(context);
		mDownloadDBHelper = new DownloadDBHelper(dbMgr);
		mDownloadMap = new HashMap<String, DownloadOperator>();
		mDownloadListenerMap = new HashMap<String, CopyOnWriteArraySet<DownloadListenerInterface>>();
	}

	public static DownloadTaskManager getInstance(Context context) {
		if (null == instance) {
			synchronized (syncObj) {
				if (null == instance) {
					instance = new DownloadTaskManager(context);
				}
			}
		}
		return instance;
	}


	/**
	 * 根据文件名下载任务
	 */
	public void startDownload(DownloadBean downloadTask) {
		// Making the set before the operator starts means listeners registered later for this name
		// join the set the operator reads.
		if (mDownloadListenerMap.get(downloadTask.getDownloading_fileName()) == null) {
			CopyOnWriteArraySet<DownloadListenerInterface> mListernerSet = new CopyOnWriteArraySet<DownloadListenerInterface>();
			mDownloadListenerMap.put(downloadTask.getDownloading_fileName(), mListernerSet);
		}
		if (mDownloadMap.get(downloadTask.getDownloading_fileName()) == null) {
			DownloadOperator dlOperator = new DownloadOperator(downloadTask, context);
			mDownloadMap.put(downloadTask.getDownloading_fileName(), dlOperator);
			dlOperator.startDownload();
		} else {
			// An existing operator is cancelled with interrupt and dropped; the new one resumes
			// from the bean's current finished size.
			mDownloadMap.get(downloadTask.getDownloading_fileName()).cancel(true);
			mDownloadMap.remove(downloadTask.getDownloading_fileName());
			DownloadOperator dlOperator = new DownloadOperator(downloadTask, context);
			mDownloadMap.put(downloadTask.getDownloading_fileName(), dlOperator);
			dlOperator.startDownload();
		}
	}

	/**
	 * 根据文件名暂停下载
	 */
	public void pauseDownload(DownloadBean downloadTask) {
		// Does nothing if no operator was ever started for this name.
		if (mDownloadMap.containsKey(downloadTask.getDownloading_fileName())) {
			mDownloadMap.get(downloadTask.getDownloading_fileName())
					.pauseDownload();
		}
	}

	/**
	 * 根据文件名删除下载
	 */
	public void deleteDownload(DownloadBean downloadTask) {
		if (mDownloadMap.containsKey(downloadTask.getDownloading_fileName())) {
			mDownloadMap.get(downloadTask.getDownloading_fileName())
					.deleteDownload();
		}
	}

	/**
	 * 获取某个下载文件的所有监听器
	 */
	public CopyOnWriteArraySet<DownloadListenerInterface> getListeners(
			DownloadBean downloadTask) {
		CopyOnWriteArraySet<DownloadListenerInterface> listenerSet = null;
		// Never returns null: a missing set is created and stored, so later registrations share
		// it.
		if (mDownloadListenerMap.get(downloadTask.getDownloading_fileName()) != null) {
			listenerSet = mDownloadListenerMap.get(downloadTask.getDownloading_fileName());
		} else {
			listenerSet = new CopyOnWriteArraySet<DownloadListenerInterface>();
			mDownloadListenerMap.put(downloadTask.getDownloading_fileName(),
					listenerSet);
		}
		return listenerSet;
	}

	/**
	 * 为某一个下载文件注册一个监听器
	 */
	public void registerListener(DownloadBean downloadTask,
								 DownloadListenerInterface downloadListener) {
		// As a set, registering the same listener object twice keeps a single entry.
		if (mDownloadListenerMap.get(downloadTask.getDownloading_fileName()) != null) {
			mDownloadListenerMap.get(downloadTask.getDownloading_fileName()).add(
					downloadListener);
		} else {
			CopyOnWriteArraySet<DownloadListenerInterface> listenerSet =
					new CopyOnWriteArraySet<DownloadListenerInterface>();
			listenerSet.add(downloadListener);
			mDownloadListenerMap.put(downloadTask.getDownloading_fileName(), listenerSet);
		}
	}

	public boolean isReachMaxTask() {
		// Counts every operator in the map; entries leave only when startDownload replaces one, so
		// ended downloads still count.
		return mDownloadMap.size() >= 128;
	}

	/**
	 * These database methods just delegate to the helper; DownloadOperator reaches insert and
	 * update through its handler.
	 */
	public void insertDownloadTask(DownloadBean downloadTask) {
		mDownloadDBHelper.insert(downloadTask);
	}

	public void deleteDownloadTask(DownloadBean downloadTask) {
		mDownloadDBHelper.delete(downloadTask);
	}

	public void updateDownloadTask(DownloadBean downloadTask) {
		mDownloadDBHelper.update(downloadTask);
	}

	public ArrayList<DownloadBean> queryDownloadTask() {
		return mDownloadDBHelper.queryUnDownloaded();
	}

}
