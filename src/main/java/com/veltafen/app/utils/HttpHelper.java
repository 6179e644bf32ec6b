/*
 * Asks a server for a file's size with a HEAD request, so the body is not downloaded; connecting
 * and reading each wait at most 10 seconds.
 */
package com.veltafen.app.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件Http帮助类
 */
public class HttpHelper {
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 10000;

    /**
     * 根据下载链接获取文件大小
     * 
     * @param strUrl
     * @return
     * @throws IOException
     */
    public static long getFileLength(String strUrl) throws IOException {
        long fileLength;
        URL url = new URL(strUrl);
        HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
        httpConn.setConnectTimeout(CONNECT_TIMEOUT); // 设置超时间为10秒
        httpConn.setReadTimeout(READ_TIMEOUT); // 设置读取超时时间为10秒
        httpConn.setRequestMethod("HEAD");
        // getContentLength gives -1 when the server sends no usable Content-Length, and that -1 is
        // returned as is.
        fileLength = httpConn.getContentLength();
        httpConn.disconnect();
        return fileLength;
    }

}
