/*
 * String state values stored on a DownloadBean; compare them with equals, as DownloadOperator
 * does.
 */
package com.veltafen.app.download;

public class DownloadState {
	// 下载中
	public static final String DOWNLOADING = "downloading";
	// 暂停
	public static final String PAUSE = "pause";
	// 成功
	public static final String FINISHED = "finished";
	// 失败
	public static final String FAILED = "failed";
	// 删除
	public static final String DELETE = "delete";

}
