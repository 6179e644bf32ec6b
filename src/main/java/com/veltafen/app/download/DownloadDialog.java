/*
 * A confirmation dialog for downloading one file that shows its name and human-readable size. On
 * confirm it checks free storage and the task limit, and shortens the file name or makes it
 * unique. It then builds a DownloadBean that targets the app's temp directory and reports the
 * download to the server on a background thread. Finally it registers a notification listener and
 * starts the task through DownloadTaskManager. Cancel only closes the dialog.
 */
package com.veltafen.app.download;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.app.veltafen.R;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.dao.GameDao;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.AppLocalFileUtils;
import com.veltafen.app.utils.FileUtils;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.utils.Utils;

import java.io.File;

public class DownloadDialog extends Dialog{
	private final Context context;
	private TextView title;
	private TextView file_name;
	private TextView file_size;
	private TextView ensure;
	private TextView cancel;
	private String downloadUrl;
	private String fileName;
	private long fileLength;
	/**
	 * This flag is shared by all instances and set to true when any download starts from this
	 * dialog. Nothing in this class resets it.
	 */
	public static boolean hadDownload=false;

	public DownloadDialog(Context context,
			String downloadUrl, String fileName, long fileLength) {
		super(context, R.style.MyDialog);
		this.setContentView(R.layout.dialog_title_center);
		this.context=context;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.fileLength = fileLength;

		initViews();
		setListener();
	}

	private void initViews() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = (int) (Utils.getWidthPixels(context ) * 0.9);// 宽度
		this.getWindow().setAttributes(lp);

		title = (TextView) this.findViewById(R.id.tv_title_download_dialog);
		file_name = (TextView) this.findViewById(R.id.tv_download_file_name);
		file_size = (TextView) this.findViewById(R.id.tv_download_file_size);
		ensure = (TextView) this.findViewById(R.id.tv_download_ensure_download_dialog);
		cancel = (TextView) this.findViewById(R.id.tv_download_cancel_download_dialog);

		title.setText("下载提示");
		// Turns the byte count into a human-readable size for display.
		String formatMsg = Formatter.formatFileSize(context, fileLength);
		file_name.setText("文件名：" + fileName);
		file_size.setText("大小：" + formatMsg);
		ensure.setText("确定");
		cancel.setText("取消");
	}

	private void setListener() {
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, so any refusal below appears as a toast after it is
				// gone.
				dismiss();

				if (!FileUtils.isEnoughForDownload(fileLength)) {//内存空间不满足下载需求
					Toast.makeText(context, "当前内存空间不足", Toast.LENGTH_SHORT).show();
					return;
				}

				DownloadTaskManager dtMgr = DownloadTaskManager.getInstance(context);
				if (dtMgr.isReachMaxTask()) {
					Toast.makeText(context, "当前下载任务已达到最大值", Toast.LENGTH_SHORT).show();
					return;
				}

				// Names longer than 180 characters are cut to their first 180 characters, and the
				// text from the last dot onward is appended again. For example, a 200-character
				// "….apk" becomes 180 characters plus ".apk".
				if (fileName.length() > 184 - 4) {
					String failePostfix = "";
					if (fileName.indexOf(".") != -1) {
						failePostfix = fileName.substring(fileName.lastIndexOf("."));
					}
					fileName = fileName.substring(0, 184 - 4) + failePostfix;
				}
                String defaultDownloadPath = SharedPreferenceUtils
					.getInstance(context).getDownloadFileDefaultPath(context);
				File existFile = new File(defaultDownloadPath
					+ File.separator + fileName);
				// If a file with this name already exists in the default download folder, the
				// current time in milliseconds is inserted before the extension. For example,
				// "game.apk" becomes "game<millis>.apk", and a name without a dot gets the millis
				// at its end.
				if(existFile.exists()) {
					String failePostfix = "";
					if (fileName.indexOf(".") != -1) {
						failePostfix = fileName.substring(fileName.lastIndexOf("."));//.apk
						fileName = fileName.substring(0, fileName.lastIndexOf("."));
					}
					fileName = fileName + System.currentTimeMillis() + failePostfix;
				}

				String downFileTempPath = AppLocalFileUtils.getInstance(context)
					.APP_DOWN_FILE_TEMP_PATH;
				DownloadBean task = new DownloadBean();
				task.setDownloading_fileDir(downFileTempPath);
				task.setDownloading_fileName(fileName);
				task.setTotalSize(fileLength);
				task.setUrl(downloadUrl);
				hadDownload = true;
				// Sends message 0 to the static handler on MainActivity so it can react to the new
				// download.
				MainActivity.pointHandler.sendEmptyMessage(0);
				// The lookup uses the possibly renamed file name, not the name the dialog was
				// created with.
				countDownload(fileName);
				// The listener is registered before the download starts, so it receives the start
				// event.
				dtMgr.registerListener(task, new DownloadNotificationListener(context, task));
				dtMgr.startDownload(task);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void countDownload(String filename) {
		// The game lookup runs on the calling thread, and only the network request runs on the new
		// thread.
		final String netId = new GameDao(context).queryGameNetId(filename);
		// A null or empty net id sends nothing. Network errors are printed and otherwise ignored,
		// so they never stop the download.
		if(netId!=null&&netId.length() > 0){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						NetServer server = new NetServer();
						server.addDownloadCount(netId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
