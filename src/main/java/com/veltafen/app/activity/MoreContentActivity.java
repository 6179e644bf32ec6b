/*
 * Screen that routes taps on its share, about, clear-cache, feedback, update-check and back views
 * through one click handler. setContentView must run before initViews, because initViews reads the
 * update flag from uif to show or hide the red dot. initViews must run before initMyViewListener,
 * which attaches listeners to the views it found. Cache clearing asks for confirmation in
 * MyDialog, then walks the temp folder on a background thread. The update check runs on its own
 * thread with its own Looper, dismissing the progress dialog itself and posting toasts back to the
 * UI thread.
 */
package com.veltafen.app.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.veltafen.R;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.dialog.MyDialog;
import com.veltafen.app.dialog.MyProgressDialog;
import com.veltafen.app.handler.UpdateHandler;
import com.veltafen.app.utils.AppLocalFileUtils;
import com.veltafen.app.utils.NetWorkUtils;
import com.veltafen.app.utils.ShareSDKUtils;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.io.File;

/**
 * 更多界面
 */
public class MoreContentActivity extends BaseFinishActivity implements
		View.OnClickListener {
	private TextView share;
	private TextView about;
	private TextView clean;
	private TextView feedBack;
	private ImageView btn_back;
	private RelativeLayout checkUpdata;
	private static final String TAG = MoreContentActivity.class.getSimpleName();
	/**
	 * Update helper shared by initViews, for the red-dot state, and by checkUpdate, for the
	 * network check, the stored flags and the download on accept.
	 */
	private UpdateHandler uif;
	/**
	 * Kept as a field so the confirm listener in deleteFiles can dismiss the dialog it belongs to.
	 */
	private MyDialog dialog;
	private ImageView redDot;

	@Override
	public void setContentView(SlidingFinishView slidingFinishView) {
		setContentView(R.layout.activity_more);
		MyApplication.getInstance().addActivity(MoreContentActivity.this);// 统一管理该页面
		PushAgent.getInstance(this).onAppStart();// 开始统计应用打开次数
		// 升级操作对象
		uif = UpdateHandler.getInstance(this);

	}

	@Override
	public void initViews() {
		share = (TextView) findViewById(R.id.share);// 分享按钮
		about = (TextView) findViewById(R.id.about_us);// 关于我们
		clean = (TextView) findViewById(R.id.clean_cache);// 清除缓存
		feedBack = (TextView) findViewById(R.id.about_feedback);// 获取意见反馈
		checkUpdata = (RelativeLayout) findViewById(R.id.checkupdata);// 检查更新

		btn_back = (ImageView) findViewById(R.id.btn_back);
		redDot = (ImageView) findViewById(R.id.need_updata);
		// Visibility is decided once here, from the flag stored by earlier checks.
		if (uif.getHasNewUpdate()) {
			redDot.setVisibility(View.VISIBLE);
		} else {
			redDot.setVisibility(View.GONE);
		}

	}

	@Override
	public void loadDefaultData() {

	}

	@Override
	public void initMyViewListener() {
		share.setOnClickListener(this);
		about.setOnClickListener(this);
		clean.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		checkUpdata.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end pair with onPause so the analytics agent times this screen under TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Built for every click, but only the about and feedback branches use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			// A zero enter animation keeps the revealed screen still while this one slides out to
			// the right.
			overridePendingTransition(0, R.anim.anim_translate_to_right);
			break;
		case R.id.share:// 分享
			ShareSDKUtils mShareSDKUtils = new ShareSDKUtils();
			mShareSDKUtils.showShare(this);
			break;
		case R.id.about_us:// 关于我们
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.clean_cache:// 清除缓存
			deleteFiles();
			break;
		case R.id.checkupdata:// 检查更新
			checkUpdate();
			break;
		case R.id.about_feedback:// 获取意见反馈
			intent.setClass(this, FeedBackActivity.class);
			FeedbackAgent agent = new FeedbackAgent(this);
			// The feedback screen receives the default conversation's id under the extra key
			// conversation_id.
			String conversation_id = agent.getDefaultConversation().getId();
			intent.putExtra("conversation_id", conversation_id);
			startActivity(intent);
			break;
		}

	}

	// 提示是否更新
	private void checkUpdate() {
		// Leftover app files are removed before each check, whether or not the network is up; a
		// null array means there is nothing to delete.
		File[] old_veltafen_apps = AppLocalFileUtils.getInstance(MoreContentActivity.this).findOldVeltafenAppFiles();
		if(old_veltafen_apps != null){
			for(File item : old_veltafen_apps){
				item.delete();
			}
		}
		// 判断是否联网
		if (NetWorkUtils.isNetworkAvailable(MoreContentActivity.this)) {
			// 马上检测
			final MyProgressDialog myProgressDialog = new MyProgressDialog(
					MoreContentActivity.this);
			// Shown on the UI thread; the worker thread dismisses it on every outcome.
			myProgressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The worker thread gets its own Looper so that MyDialog can be created and
					// shown from it. It is quit when no dialog is shown or the update is declined;
					// an accepted update keeps it, as its download's handler runs on it.
					Looper.prepare();
					final Looper looper = Looper.myLooper();
					try {
						if (uif.checkUpdate()) {
							myProgressDialog.dismiss();
							// A found update stores the check time and sets the new-update flag
							// before the prompt appears.
							uif.setLastCheckUpdate(System.currentTimeMillis());
							uif.setHasNewUpdate(true);
							final MyDialog dialog = new MyDialog(MoreContentActivity.this);
							dialog.setContentText(uif.updateInfoBean.getContent());
							dialog.setMyOnClickListener(new MyDialog.MyViewClickListener() {
								@Override
								public void setOkOnClickListener() {
									// Accepting starts the download through uif and leaves the
									// looper running.
									uif.doUpdate();
									dialog.dismiss();
								}
								@Override
								public void setNoOnClickListener() {
									dialog.dismiss();
									looper.quit();
								}
							});
							dialog.show();

						} else {
							myProgressDialog.dismiss();
							looper.quit();
							// With no update, only the check time is stored; the update flag is
							// left as it was.
							uif.setLastCheckUpdate(System.currentTimeMillis());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MoreContentActivity.this,
											"当前已是最新版本", Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					} catch (Exception e) {
						// Any exception from the check or from building the dialog ends here: the
						// check time is not stored and a failure toast is posted.
						e.printStackTrace();
						myProgressDialog.dismiss();
						looper.quit();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MoreContentActivity.this,
										"检查更新失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
					// loop() serves messages for the dialog built on this thread until it is quit.
					Looper.loop();
				}
			}).start();
		} else {// 手机未联网
			Toast.makeText(MoreContentActivity.this, "当前手机未联网",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 删除文件
	private void deleteFiles() {
		// 清除提示框
		dialog = new MyDialog(MoreContentActivity.this);
		// 弹出提示
		dialog.setContentText("确定删除?");
		dialog.show();
		// Setting the listener after show still works, since it is read only when a button is
		// tapped.
		dialog.setMyOnClickListener(new MyDialog.MyViewClickListener() {
			@Override
			public void setOkOnClickListener() {
				// 开始删除文件
				cleanFile();
				dialog.dismiss();
				Utils.toast(MoreContentActivity.this, "清除完毕!");
			}
			@Override
			public void setNoOnClickListener() {
				dialog.dismiss();
			}
		});
	}

	// 清除文件
	private void cleanFile() {
		// Deletion runs off the UI thread so a large temp folder does not block the screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(
						AppLocalFileUtils.getInstance(MoreContentActivity.this).APP_TEMP_FILE_ROOT_PATH);
				allFiles(file);
			}
		}).start();
	}

	/**
	 * 递归删除文件
	 * 
	 * @param file
	 */
	private void allFiles(File file) {
		// Depth-first walk: directories are entered but never deleted themselves, so the folder
		// tree stays and only files are removed.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				allFiles(files[i]);
			}
		} else {
			// A file is kept when its absolute path contains .apk anywhere, ends in .txt, or
			// contains ipa anywhere; for example, any file inside a folder named x.apk is kept,
			// while a.png is deleted unless its path matches one of these.
			if (file.getAbsolutePath().contains(".apk")
					|| file.getAbsolutePath().endsWith(".txt")
					|| file.getAbsolutePath().contains("ipa")) {
				return;
			} else {
				file.delete();
			}
		}
	}
}
