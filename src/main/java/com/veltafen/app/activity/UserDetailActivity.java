/*
 * Shows the signed-in user's account, id, nickname and avatar from SharedPreferenceUtils, and lets
 * the user change the avatar, open the nickname editor or log out. An avatar change runs as a
 * chain of activity results. The selection dialog starts the camera or the gallery,
 * onActivityResult hands the chosen image to a crop screen, and the cropped bitmap comes back to
 * be shown rounded, written to the per-user PNG and uploaded. Upload and logout each run their
 * network call on a worker thread and report back through a Handler.
 */
package com.veltafen.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.UserNetInfo;
import com.veltafen.app.dialog.MyDialog;
import com.veltafen.app.dialog.MyProgressDialog;
import com.veltafen.app.handler.UserHandler;
import com.veltafen.app.net.NetBase;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.AppLocalFileUtils;
import com.veltafen.app.utils.BitmapUtils;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.utils.TimeUtils;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

/**
 * 用户详细信息对应的Activity
 */
public class UserDetailActivity extends BaseFinishActivity implements View.OnClickListener {
	private static final String TAG = UserDetailActivity.class.getSimpleName();
	private SharedPreferenceUtils manager;
	private ImageView back, userIcon;
	private TextView account, mid, nickName, logout;
	private RelativeLayout changeUserIcon, changeNickName;
	private MyDialog logoutDialog;
	//代表客户端请求照相机还是选图片
	public static final int INT_USER_ICON_CAMERA = 0, INT_USER_ICON_IMGS = 1, INT_USER_PHOTO_ROOM = 2;
	/**
	 * Receives the logout outcome codes that userLogout's worker thread posts with obtainMessage
	 * and sendToTarget.
	 */
	private UserHandler handler = new UserHandler(UserDetailActivity.this);

	/**
	 * progressDialog is reused across logout attempts, while submitUserIconDialog is recreated for
	 * every upload.
	 */
	private MyProgressDialog progressDialog, submitUserIconDialog;

	private Dialog setUserHeaderDialog;

	/**
	 * 照相时，照片存放的路径
	 */
	public static String photoPath;
	/**
	 * Folder for avatar files; it is created on demand before the camera writes into it and before
	 * saveBitmap writes the PNG.
	 */
	private File photoDirFile;
	/**
	 * Fixed path of this user's avatar PNG, set in loadDefaultData and overwritten by every
	 * successful crop.
	 */
	private String userLocalIcon;
	
	@Override
	public void setContentView(SlidingFinishView slidingFinishView) {
		setContentView(R.layout.activity_user_info);
		MyApplication.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		// Set here because loadDefaultData, onResume and the logout-visibility check read every
		// profile field through it.
		manager = SharedPreferenceUtils.getInstance(this);
	}

	@Override
	public void initViews() {
		back = (ImageView) findViewById(R.id.user_back);
		account = (TextView) findViewById(R.id.account);
		mid = (TextView) findViewById(R.id.mid);
		nickName = (TextView) findViewById(R.id.nickname);
		userIcon = (ImageView) findViewById(R.id.user_icon);

		changeUserIcon = (RelativeLayout) findViewById(R.id.change_user_icon);
		changeNickName = (RelativeLayout) findViewById(R.id.change_nickname);

		logout = (TextView) findViewById(R.id.user_logout);

	}

	@Override
	public void loadDefaultData() {
		account.setText(manager.getUserAccount());
		mid.setText(manager.getUserId());
		nickName.setText(manager.getUserNickName());
		photoDirFile = new File(AppLocalFileUtils.getInstance(this).APP_USER_PHOTO_PATH);
		// The avatar path is the photo folder plus the user id and .png, e.g. id 1001 gives
		// <folder>/1001.png, so each account keeps its own image.
		userLocalIcon = new StringBuilder(photoDirFile.getAbsolutePath()).append("/").append(manager.getUserId()).append(".png").toString();
		File file = new File(userLocalIcon);
		// Without a saved file, the bundled default avatar is shown instead.
		if (file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(userLocalIcon);
			userIcon.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(this, bm, 2.0f));
		} else {
			userIcon.setImageResource(R.drawable.ic_defualt_avatar);
		}
	}

	@Override
	public void initMyViewListener() {
		back.setOnClickListener(this);
		changeUserIcon.setOnClickListener(this);
		changeNickName.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch ignores resultCode. The camera writes into the empty file pre-created
		// at photoPath, so a non-zero length means a photo was taken. Length 0 means the user
		// backed out, and the empty placeholder is deleted.
		if (requestCode == INT_USER_ICON_CAMERA) {
			File imagePath = new File(photoPath);
			if (imagePath.length() > 0) {
				Uri uri = Uri.fromFile(imagePath);
				setPhotoZoom(uri);
			} else {
				imagePath.delete();
				Utils.toast(this, "取消拍照");
			}
		} else if (requestCode == INT_USER_ICON_IMGS && resultCode == RESULT_OK && null != data) {
			// 获取图片路径
			Uri uri = data.getData();
			// Resolves the picked content Uri to a filesystem path through the MediaStore DATA
			// column, then turns that path back into a file Uri for the crop screen.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String imagePath = cursor.getString(columnIndex);
			cursor.close();
			File file = new File(imagePath);
			Uri imgUri = Uri.fromFile(file);
			setPhotoZoom(imgUri);
		} else if (requestCode == INT_USER_PHOTO_ROOM && resultCode == RESULT_OK && null != data) {
			// The crop screen was asked for return-data, so the 180x180 result arrives as a Bitmap
			// under the data extra rather than as a file.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
				if (userIcon != null) {
					userIcon.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(this, bitmap, 2.0f));
					try {
						// saveBitmap writes the file and then starts the upload. An IOException
						// here means neither the local copy nor the upload happened, although the
						// rounded image is already on screen.
						saveBitmap(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(".....用户详细............onResume..................");
		/**
		 * 友盟分析提交数据：
		 */
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

		// The nickname is reread on every resume, so a value saved while ChangeNameActivity was on
		// top shows up on return.
		if (nickName != null) {
			nickName.setText(manager.getUserNickName());
		}

		if (logout != null) {
			// The logout button is offered only while the stored login flag is set.
			if (manager.getIsLoginSuccess()) {
				logout.setVisibility(View.VISIBLE);
			} else {
				logout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 友盟分析引用代码：
		 */
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//退出该页面
		case R.id.user_back:
			finish();
			// Leaves with a slide-to-right exit animation and no enter animation.
			overridePendingTransition(0, R.anim.anim_translate_to_right);
			break;
		//修改用户图像
		case R.id.change_user_icon:
			  // 更改用户头像
			showIconSelectDialog(this);
			break;
		//修改用户呢称
		case R.id.change_nickname:
			Intent intent = new Intent(this, ChangeNameActivity.class);
			// Passes the nickname currently displayed so the editor can start from it.
			intent.putExtra("key_user_name", (nickName.getText().toString()));
			startActivity(intent);
			break;
		//用户退出
		case R.id.user_logout:
			showLogoutDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示头像选择界面
	 */
	private void showIconSelectDialog(Context context) {
		setUserHeaderDialog = new Dialog(context, R.style.MyDialog);
		setUserHeaderDialog.setContentView(R.layout.dialog_icon_sel);
		WindowManager.LayoutParams params = setUserHeaderDialog.getWindow().getAttributes();
		// The dialog width is 80% of the screen width, e.g. 1080 px gives 864, and its height
		// wraps the content.
		params.width = (int) (Utils.getWidthPixels(context) * 0.8);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		setUserHeaderDialog.getWindow().setAttributes(params);

		TextView camera = (TextView) setUserHeaderDialog.findViewById(R.id.sel_camera);
		TextView imgs = (TextView) setUserHeaderDialog.findViewById(R.id.sel_imgs);

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The folder must exist before the capture target file can be created inside it.
				if (!photoDirFile.exists()) {
					photoDirFile.mkdirs();
				}
				// photoPath is a fresh time-based name inside the photo folder. The empty file is
				// created first so onActivityResult can tell a taken photo from a cancel by its
				// length.
				photoPath = photoDirFile + "/" + TimeUtils.getInst().getPhotoFileName(System.currentTimeMillis());
				File image = new File(photoPath);
				if (!image.exists()) {
					try {
						image.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// EXTRA_OUTPUT makes the camera write the full image into that file instead of
				// returning a thumbnail.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
				startActivityForResult(intent, INT_USER_ICON_CAMERA);
				setUserHeaderDialog.dismiss();
			}
		});

		imgs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gallery picker over external images; its result carries the content
				// Uri that onActivityResult resolves.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, INT_USER_ICON_IMGS);
				setUserHeaderDialog.dismiss();
			}
		});
		setUserHeaderDialog.show();
	}

	/**
	 * Asks a crop activity for a square 1:1 crop, scaled to 180x180 and returned inline as a
	 * bitmap. The result comes back under INT_USER_PHOTO_ROOM.
	 */
	public void setPhotoZoom(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, INT_USER_PHOTO_ROOM);
	}

	/**
	 * Writes the cropped bitmap over this user's PNG, then uploads that file on a background
	 * thread. submitUserIconDialog stays on screen until submitUserIconHandler receives the
	 * result.
	 */
	public void saveBitmap(Bitmap bitmap) throws IOException {
		if (!photoDirFile.exists()) {
			photoDirFile.mkdirs();
		}
		final File file = new File(userLocalIcon);
		// An existing avatar is deleted and recreated so the stream starts from an empty file.
		if (file.exists()) {
			file.delete();
			file.createNewFile();
		} else {
			file.createNewFile();
		}
		FileOutputStream outputStream = new FileOutputStream(file);
		// PNG is lossless, so the quality argument 0 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		outputStream.flush();
		outputStream.close();
		submitUserIconDialog = new MyProgressDialog(this);
		submitUserIconDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// what stays 0 from obtainMessage even in the catch branches, so failures also
				// reach handleMessage, carrying obj false.
				Message msg = submitUserIconHandler.obtainMessage();
				try {
					boolean submit = new NetBase().submitUserIcon(UserDetailActivity.this, file);
					msg.obj = submit;
					msg.what = 0;
				} catch (IOException e) {
					msg.obj = false;
					e.printStackTrace();
				} catch (JSONException e) {
					msg.obj = false;
					e.printStackTrace();
				}
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * 显示退出dialog
	 */
	private void showLogoutDialog() {
		logoutDialog = new MyDialog(this);
		logoutDialog.setContentText("确认退出登录?");
		logoutDialog.show();
		// The listener is attached after show(). OK logs out and closes the dialog; No only closes
		// it.
		logoutDialog.setMyOnClickListener(new MyDialog.MyViewClickListener() {
			@Override
			public void setOkOnClickListener() {
				userLogout();
				logoutDialog.dismiss();
			}

			@Override
			public void setNoOnClickListener() {
				logoutDialog.dismiss();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler submitUserIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				boolean submitResult = (Boolean) msg.obj;
				setSubmitIcon(submitResult);
			}
		}
	};

	/**
	 * 退出
	 */
	private void userLogout() {
		// The progress dialog stays up until setLogoutSucess or setLogoutError dismisses it.
		setProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer server = new NetServer();
				Message msg = handler.obtainMessage();

				try {
					UserNetInfo netInfo = server.logoutUser(UserDetailActivity.this);
					// Success is judged only by a non-null reply, and all three catch branches
					// report INT_TYPE_LOGOUT_ERROR.
					if (netInfo != null) {
						msg.what = MessageWhatManager.INT_TYPE_LOGOUT_SUCESS;
					}
				} catch (ParseException e) {
					msg.what = MessageWhatManager.INT_TYPE_LOGOUT_ERROR;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = MessageWhatManager.INT_TYPE_LOGOUT_ERROR;
					e.printStackTrace();
				} catch (JSONException e) {
					msg.what = MessageWhatManager.INT_TYPE_LOGOUT_ERROR;
					e.printStackTrace();
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 显示进度对话框
	 */
	private void setProgress() {
		// Created once and reused, so repeated logout attempts show the same dialog.
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * Closes the progress dialog, confirms the logout with a toast and finishes this screen with a
	 * slide animation.
	 */
	public void setLogoutSucess() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Utils.toast(this, "退出成功");
		finish();
		overridePendingTransition(0, R.anim.anim_translate_from_right);
	}

	/**
	 * Keeps the screen open after a failed logout and asks the user to check the network.
	 */
	public void setLogoutError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Utils.toast(this, "请检测网络");
	}

	/**
	 * Closes the upload progress dialog and reports upload success or failure; the local PNG stays
	 * in place either way.
	 */
	private void setSubmitIcon(boolean result) {
		if (submitUserIconDialog != null) {
			submitUserIconDialog.dismiss();
		}
		if (result) {
			Utils.toast(this, "上传成功");
		} else {
			Utils.toast(this, "上传失败");
		}
	}

}
