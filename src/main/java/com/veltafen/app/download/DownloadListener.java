package com.veltafen.app.download;

/**
 * 下载过程中监听器。
 */
public interface DownloadListener {
    /**
     * 下载开始方法。
     */
    void onDownloadStart();

    /**
     * 下载进度变化回调方法。
     * 
     * @param finishedSize
     *            已完成size。
     * @param totalSize
     *            总大小。
     * @param downloadSpeed
     *            下载速度。
     */
    void onDownloadProgress(long finishedSize, long totalSize, long downloadSpeed);

    /**
     * 下载完成方法。
     * 
     * @param filePath
     *            下载文件保存绝对路径。
     */
    void onDownloadFinish(String filePath);

    /**
     * 下载暂停方法。
     */
    void onDownloadPause();

    /**
     * 下载停止方法。
     */
    void onDownloadStop();

    /**
     * 下载失败调用方法。
     * 
     * @param errMsg
     *            错误信息。
     */
    void onDownloadFail(String errMsg);

}
