package com.veltafen.app.download;

/**
 * Unlike DownloadListener, this has a deletion callback, and its pause callback carries the sizes
 * and also covers waiting.
 */
public interface DownloadListenerInterface {

	/**
	 * 删除数据回调
	 * 
	 * @param filetag
	 */
	void onDownloadDeleted(String filetag);
	
	/**
	 * 下载开始
	 */
	void onDownloadStart();

	/**
	 * 下载完成
	 * 
	 * @param filePath
	 */
	void onDownloadFinish(String filePath);

	/**
	 * 下载错误
	 * 
	 * @param errMsg
	 */
	void onDownloadFail(String errMsg);

	/**
	 * 下载暂停或等待
	 */
	void onDownloadPause(long downloadSize, long totalSize);

	/**
	 * 下载中
	 * 
	 * @param current
	 * @param total
	 * @param speed
	 */
	void onDownloadProgress(long current, long total, long speed);
}
