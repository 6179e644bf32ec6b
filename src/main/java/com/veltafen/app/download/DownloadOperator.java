/*
 * Downloads one DownloadBean's URL into "<dir>/<name>.temp" with Apache HttpClient, resuming from
 * the bean's finished size. onPreExecute creates the file on the starting thread. doInBackground
 * streams chunks into it at the right offset and checks the volatile pause and delete flags each
 * time. Listeners from DownloadTaskManager get start, pause, delete, finish and fail on the worker
 * thread, and progress on the main thread via publishProgress. Database writes are posted to
 * MyHandler, which is built in the constructor, so the constructor must run on a thread with a
 * Looper.
 */
package com.veltafen.app.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadOperator extends AsyncTask<Void, Long, Void> {
	private static final int BUFFER_SIZE = 2048;
	private DownloadTaskManager mDlTaskMng;
	private final DownloadBean downloadTask;
	/**
	 * Set from other threads by pauseDownload and deleteDownload and read once per loop pass;
	 * volatile makes the write visible to the worker.
	 */
	private volatile boolean mPause = false;
	private volatile boolean mDelete = false;
	private MyHandler handler;
	private String FILE_FULL_PATH_TEMP;

	public DownloadOperator(DownloadBean downloadTask, Context context) {
		this.downloadTask = downloadTask;
		FILE_FULL_PATH_TEMP = downloadTask.getDownloading_fileDir() + File.separator + downloadTask.getDownloading_fileName() + ".temp";
		mDlTaskMng = DownloadTaskManager.getInstance(context);
		handler = new MyHandler();
	}

	/**
	 * 创建本地文件
	 */
	private void createFile() {
		// Runs only when no temp file exists, so an existing file keeps the bean's finished size
		// for resuming.
		File tempDownloadFile = new File(FILE_FULL_PATH_TEMP);
		if (!tempDownloadFile.exists()) {
			try {
				File fileParent = new File(downloadTask.getDownloading_fileDir());
				//如果目标文件所在的目录不存在，则创建父目录
				if (!fileParent.exists()) {
					fileParent.mkdirs();
				}
				File downLoadTempFile = new File(FILE_FULL_PATH_TEMP);
				if (!downLoadTempFile.exists()) {
					downLoadTempFile.createNewFile();
					// A newly created file means nothing is on disk, so progress restarts at 0.
					downloadTask.setFinishedSize(0);
				}
				RandomAccessFile randomAccessFile = new RandomAccessFile(downLoadTempFile, "rwd");
				//创建指定大小的文件
				if (downloadTask.getTotalSize() > 0) {
					// Presizing the file lets later writes at any offset land inside it.
					randomAccessFile.setLength(downloadTask.getTotalSize());
				}
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
			} catch (Exception ex) {
				// A failure here only notifies listeners; doInBackground still runs afterwards.
				for (DownloadListenerInterface listener : mDlTaskMng.getListeners(downloadTask)) {
					listener.onDownloadFail("初始化失败:" + ex.getMessage());
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		createFile();
	}

	@Override
	protected Void doInBackground(Void... params) {
		downloadTask.setDownloadState(DownloadState.DOWNLOADING);
		// what 0 updates the bean's existing row and 1 inserts a new one; a resumed bean (finished
		// size > 0) is assumed to have a row already.
		if (downloadTask.getFinishedSize() > 0) {
			Message message = Message.obtain(handler);
			message.what = 0;
			message.sendToTarget();
		} else {
			Message message = Message.obtain(handler);
			message.what = 1;
			message.sendToTarget();
		}

		for (DownloadListenerInterface listener : mDlTaskMng.getListeners(downloadTask)) {
			listener.onDownloadStart();
		}
		long startSize = -1;
		long finishedSize = downloadTask.getFinishedSize();
		long endSize = -1;
		long totalSize = downloadTask.getTotalSize();

		try {
			startSize = finishedSize;
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(downloadTask.getUrl());
			//去掉豆瓣
			if (downloadTask.getUrl().indexOf("douban.com") == -1) {
				// Asks for the rest of the file; e.g. 4096 done of 10000 sends "bytes=4096-10000".
				// URLs containing "douban.com" get no Range header.
				get.setHeader("Range", "bytes=" + finishedSize + "-" + totalSize);
			}
			get.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:7.0.1) Gecko/20100101 Firefox/7.0.1)");
			get.setHeader("Connection", "Keep-Alive");
			HttpResponse response = client.execute(get);
			// only the file (whole or its asked range) is written; an error page fails the download
			int status = response.getStatusLine().getStatusCode();
			// 200 is a full answer and 206 a partial one to the Range request.
			if (status != 200 && status != 206) {
				client.getConnectionManager().shutdown();
				throw new IOException(response.getStatusLine().toString());
			}
			RandomAccessFile randomAccessFile = new RandomAccessFile(FILE_FULL_PATH_TEMP, "rwd");
			randomAccessFile.setLength(totalSize);
			// Seeking to the finished size places new bytes right after those already on disk.
			randomAccessFile.seek(finishedSize);
			InputStream is = response.getEntity().getContent();
			//解决InputStream.skip的bug
			final FlushedInputStream in = new FlushedInputStream(is);

			byte[] buffer = new byte[BUFFER_SIZE];
			int length = -1;
			long startTime = System.currentTimeMillis();

			// The flags are checked only after a read returns, so a stop waits for the current
			// read; the chunk just read is not written, and the saved size stays at the bytes
			// written.
			while ((length = in.read(buffer)) != -1) {
				if (mDelete) {
					// 删除状态
					downloadTask.setDownloadState(DownloadState.DELETE);
					downloadTask.setFinishedSize(finishedSize);
					for (DownloadListenerInterface listener : mDlTaskMng
							.getListeners(downloadTask)) {
						listener.onDownloadDeleted(FILE_FULL_PATH_TEMP);
					}
					// 更新数据库到磁盘
					Message message = Message.obtain(handler);
					message.what = 0;
					message.sendToTarget();
					break;
				} else if (mPause) {
					// 改变暂停状态
					downloadTask.setDownloadState(DownloadState.PAUSE);
					downloadTask.setFinishedSize(finishedSize);
					for (DownloadListenerInterface listener : mDlTaskMng
							.getListeners(downloadTask)) {
						listener.onDownloadPause(finishedSize, totalSize);
					}

					// 更新数据库到磁盘
					Message message = Message.obtain(handler);
					message.what = 0;
					message.sendToTarget();
					break;
				} else {
					finishedSize += length;
					randomAccessFile.write(buffer, 0, length);
					downloadTask.setDownloadState(DownloadState.DOWNLOADING);
					downloadTask.setFinishedSize(finishedSize);
					//计算下载速度
					long currenttime = System.currentTimeMillis() + 1;
					endSize = finishedSize;
					// Average speed since this run began in bytes/ms; the +1 ms keeps the divisor
					// above 0. E.g. 20480 bytes over 99 ms gives 20480 / 100 = 204.
					long speed = (int) ((endSize - startSize) / (currenttime - startTime));//bytes/ms
					// The values reach onProgressUpdate on the main thread in this order.
					publishProgress(finishedSize, totalSize, speed);
				}
			}
			//下载结束状态还是下载中，说明下载成功，否则下载已经终止了
			if (downloadTask.getDownloadState().equals(DownloadState.DOWNLOADING)) {
				downloadTask.setDownloadState(DownloadState.FINISHED);
				// Records the full total, whatever byte count the loop reached.
				downloadTask.setFinishedSize(totalSize);
				for (DownloadListenerInterface listener : mDlTaskMng
						.getListeners(downloadTask)) {
					listener.onDownloadFinish(FILE_FULL_PATH_TEMP);
				}
				// 更新数据库到磁盘
				Message message = Message.obtain(handler);
				message.what = 0;
				message.sendToTarget();
			}
			if (in != null) {
				in.close();
			}
			if (is != null) {
				is.close();
			}
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
			if (client != null) {
				get.abort();
				client.getConnectionManager().shutdown();
			}
		} catch (Exception ex) {
			// Any error, including a bad status, is saved as FAILED with the bytes written so far,
			// so a later start resumes from there.
			downloadTask.setDownloadState(DownloadState.FAILED);
			downloadTask.setFinishedSize(finishedSize);
			for (DownloadListenerInterface listener : mDlTaskMng
					.getListeners(downloadTask)) {
				listener.onDownloadFail("下载失败:" + ex.getMessage());
			}
			// 更新数据库到磁盘
			Message message = Message.obtain(handler);
			message.what = 0;
			message.sendToTarget();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Long... params) {
		super.onProgressUpdate(params);
		long finishedSize = params[0];
		long totalSize = params[1];
		long speed = params[2];
		for (DownloadListenerInterface listener : mDlTaskMng.getListeners(downloadTask)) {
			listener.onDownloadProgress(finishedSize, totalSize, speed);
		}
	}


	/**
	 * 暂停下载
	 */
	public void pauseDownload() {
		// Pause and delete cancel each other; the worker reacts on its next loop pass.
		mPause = true;
		mDelete = false;
	}

	/**
	 * 停止并删除下载任务
	 */
	public void deleteDownload() {
		mPause = false;
		mDelete = true;
	}

	/**
	 * 启动下载
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startDownload() {
		mPause = false;
		mDelete = false;
		// From API 11 each start gets its own cached pool, so downloads don't wait in line on the
		// default serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			this.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			this.execute();
		}
	}


	/**
	 * An InputStream that skips the exact number of bytes provided, unless it
	 * reaches EOF.
	 * 解决InputStream.skip的bug
	 */
	public class FlushedInputStream extends FilterInputStream {
		InputStream in;

		protected FlushedInputStream(InputStream inputStream) {
			super(inputStream);
			this.in = inputStream;
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * 在创建线程上把下载任务写入数据库
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				case 0:
					// 更新数据库
					mDlTaskMng.updateDownloadTask(downloadTask);
					break;
				case 1:
					// 插入数据库
					mDlTaskMng.insertDownloadTask(downloadTask);
					break;

			}

		}

	}

}
