/*
 * Shows one download in a status-bar notification with a custom layout, and moves the finished
 * file into place. The constructor builds one Notification keyed by the file name's hash. Start
 * and progress callbacks, and pause, change that same object's views and post it again under the
 * same id. Finish, fail and delete remove it. Because every update changes the shared object, each
 * later notify also carries the earlier changes.
 */
package com.veltafen.app.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.app.veltafen.R;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.utils.FileUtils;
import com.veltafen.app.utils.IntentUtils;
import com.veltafen.app.utils.SharedPreferenceUtils;

import java.io.File;

public class DownloadNotificationListener implements DownloadListenerInterface {

	private Context mContext;

	private NotificationManager mNotificationManager;
	/**
	 * Hash of the file name: listeners built for the same file name share this id, so each notify
	 * replaces the previous notification.
	 */
	private int mId;
	private Notification mNotification;
	/**
	 * Last percent shown by onDownloadProgress; pauses don't update it.
	 */
	private int mProgress = 0;

	public DownloadNotificationListener(Context mContext, DownloadBean downloadTask) {
		this.mContext = mContext;
		mId = downloadTask.getDownloading_fileName().hashCode();
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = initNotifiction(downloadTask.getDownloading_fileName());
	}

	@Override
	public void onDownloadStart() {
		mNotificationManager.notify(mId, mNotification);
		// The notification was already posted above, so this icon change shows only at the next
		// notify.
		mNotification.contentView.setImageViewResource(R.id.notify_icon, R.drawable.ic_download_continue);
	}

	@Override
	public void onDownloadProgress(long fiishedSize, long totalSize, long speed) {
		//此处一定要用int型
		int progress = 0;
		if (totalSize != 0) {
			// Multiplying by 100L before the division keeps the percent from truncating to 0 and
			// the product from overflowing int; e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
			progress = (int) ((fiishedSize * 100L) / totalSize);
		}
		//避免一个进度更新几次
		if (progress - mProgress > 1) {
			mProgress = progress;
			mNotification.contentView.setTextViewText(R.id.notify_state, "已下载:" + mProgress + "%  " + "下载速度:" + FileUtils.formatSpeed(speed) + "/S");
			mNotification.contentView.setProgressBar(R.id.notify_processbar, 100, progress, false);
			mNotification.contentView.setImageViewResource(R.id.notify_icon, R.drawable.ic_download_continue);
			mNotificationManager.notify(mId, mNotification);
			// At 100% the notification is posted once more and then removed at once.
			if (progress >= 100) {
				mNotificationManager.cancel(mId);
			}
		}

	}

	@Override
	public void onDownloadPause(long finishedSize, long totalSize) {
		//此处一定要用int型
		int progress = 0;
		if (totalSize != 0) {
			progress = (int) ((finishedSize * 100L) / totalSize);
		}
		// Same percent math as progress, but a pause always reposts and ignores the threshold.
		mNotification.contentView.setTextViewText(R.id.notify_state, "已下载:" + progress + "%  " + "暂停");
		mNotification.contentView.setProgressBar(R.id.notify_processbar, 100, progress, false);
		mNotification.contentView.setImageViewResource(R.id.notify_icon, R.drawable.ic_download);
		mNotificationManager.notify(mId, mNotification);
	}

	@Override
	public void onDownloadFinish(String filepath) {
		mNotificationManager.cancel(mId);
		// Only paths ending in ".temp" are moved and opened; any other path just clears the
		// notification.
		if (filepath.endsWith(".temp")) {
			File file = new File(filepath);
			// Strips the last extension, then the directory; e.g. "/dl/a.apk.temp" becomes
			// "a.apk".
			String fileName = filepath.substring(0, filepath.lastIndexOf("."));
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			String realFileDir = SharedPreferenceUtils.getInstance(mContext).getDownloadFileDefaultPath(mContext);
			String realFilepath = realFileDir + File.separator + fileName;
			File realFile = new File(realFilepath);
			// A task can have several of these listeners: only the one that moves the file opens it.
			if (file.renameTo(realFile)) {
				((Activity) mContext).startActivity(IntentUtils.openFile(realFilepath));
			}

		}
	}

	@Override
	public void onDownloadFail(String msg) {
		mNotificationManager.cancel(mId);
	}

	@Override
	public void onDownloadDeleted(String filepath) {
		mNotificationManager.cancel(mId);
	}


	/**
	 * Starts at 0% in the custom layout with ticker text; tapping opens MainActivity in a new
	 * task. Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
	 * PendingIntent.
	 */
	private Notification initNotifiction(String fileName) {
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download, "准备下载 " + fileName, System.currentTimeMillis());
		notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.view_download_notification);
		notification.contentView.setImageViewResource(R.id.notify_icon, R.drawable.ic_download_continue);
		notification.contentView.setProgressBar(R.id.notify_processbar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.notify_state, "准备下载");
		notification.contentView.setTextViewText(R.id.notify_fileName, fileName);
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return notification;
	}
}
