/*
 * Login screen. It checks that account and password are filled, sends them to NetServer.loginUser
 * on a worker thread and posts the outcome message to a UserHandler. setLoginStatus closes the
 * progress dialog, shows a message and leaves the screen on success. A button inside the account
 * field opens a dialog listing accounts saved in UserDao, and picking one fills the account and,
 * when one is stored, the password.
 */
package com.veltafen.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.veltafen.app.adapter.MoreAccountAdapter;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.bean.UserNetInfo;
import com.veltafen.app.dao.UserDao;
import com.veltafen.app.dialog.MyProgressDialog;
import com.veltafen.app.handler.UserHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.RightEditText;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

public class UserLoginActivity extends BaseFinishActivity implements View.OnClickListener {
	private static final String TAG = UserLoginActivity.class.getSimpleName();

	private ImageView btn_back;

	private TextView tv_register, tv_login;

	private EditText et_password;

	private RightEditText et_account;

	/**
	 * Target of the login result messages built in loginThread.
	 */
	private UserHandler handler = new UserHandler(UserLoginActivity.this);

	private MyProgressDialog progressDialog;

	@Override
	public void setContentView(SlidingFinishView slidingFinishView) {
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	public void initViews() {
		et_account = (RightEditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_pwd);
		tv_login = (TextView) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.btn_register);
		btn_back = (ImageView) findViewById(R.id.img_back);
	}

	@Override
	public void loadDefaultData() {
	}

	@Override
	public void initMyViewListener() {
		tv_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// The account field's right-hand button opens the saved-account list.
		et_account.setICallBack(new RightEditText.ICallBack() {
			@Override
			public void setRightBtnListener() {
				showMoreDialog();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		/**
		 * 友盟分析提交数据：
		 */
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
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
		case R.id.img_back:
			finish();
			overridePendingTransition(0, R.anim.anim_translate_to_right);
			break;
		case R.id.btn_login:
			// getUserInfo returns null when a field is empty, and loginThread then does nothing
			// beyond the shake animation already played.
			loginThread(getUserInfo());
			break;
		case R.id.btn_register:
			Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
			startActivity(intent);
			// The login screen finishes once registration opens, so going back from registration
			// skips this screen.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取输入信息，登录
	 */
	private UserInfo getUserInfo() {
		// The account is checked first, so with both fields empty only the account field shakes
		// and null is returned.
		UserInfo userInfo = null;
		String accountText = et_account.getText().toString();
		String passwordText = et_password.getText().toString();

		if (accountText == null || "".equals(accountText)) {
			setEmptyAnim(et_account);
		} else if (passwordText == null || "".equals(passwordText)) {
			setEmptyAnim(et_password);
		} else {
			userInfo = new UserInfo();
			userInfo.setAccount(accountText);
			userInfo.setPassword(passwordText);
			// intType 区别不同的请求接口：登录接口
			userInfo.setType(1);
		}
		return userInfo;
	}

	private void setEmptyAnim(View view) {

		// A Tada shake marks the empty field without showing a toast.
		YoYo.with(Techniques.Tada).playOn(view);
	}

	/**
	 * 登录请求网络，handler反馈信息
	 */
	private void loginThread(final UserInfo model) {
		if (model != null) {
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The message is obtained before the call, so every path, success or
					// exception, sends exactly one message.
					Message msg = handler.obtainMessage();
					NetServer server = new NetServer();
					try {
						UserNetInfo netInfo = server.loginUser(UserLoginActivity.this, model);
						// On a server-side failure the server's error text becomes msg.obj; on an
						// exception, the exception message does.
						if (netInfo.isSucess()) {
							msg.what = MessageWhatManager.INT_TYPE_LOGIN_SUCCESS;
						} else {
							msg.what = MessageWhatManager.INT_TYPE_LOGIN_ERROR;
							msg.obj = netInfo.getErrorInfo();
						}
					} catch (ParseException e) {
						e.printStackTrace();
						msg.what = MessageWhatManager.INT_TYPE_LOGIN_ERROR;
						msg.obj = e.getMessage();
					} catch (IOException e) {
						e.printStackTrace();
						msg.what = MessageWhatManager.INT_TYPE_LOGIN_ERROR;
						msg.obj = e.getMessage();
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = MessageWhatManager.INT_TYPE_LOGIN_ERROR;
						msg.obj = e.getMessage();
					}
					msg.sendToTarget();
				}
			}).start();
		}
	}

	/**
	 * 登录时显示对话框，正在登录
	 */
	private void showProgress() {
		// A new dialog is made for each login attempt, and only the latest one is kept for
		// dismissal.
		progressDialog = new MyProgressDialog(this);
		progressDialog.show();
	}

	/**
	 * 登录成功后，把状态回传过来，登录成功，回到调用的Activity界面
	 */
	public void setLoginStatus(boolean islogin, String msg) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// A null or empty message falls back to a network hint. The screen finishes only when
		// islogin is true, so a failed login keeps the input for another try.
		if (msg != null && !"".equals(msg)) {
			Utils.toast(this, msg);
		} else {
			Utils.toast(this, "请检查网络");
		}
		if (islogin) {
			finish();
			overridePendingTransition(0, R.anim.anim_translate_from_right);
		}
	}

	private void showMoreDialog() {
		UserDao dao = new UserDao(this);
		List<UserInfo> userInfoList = dao.queryAllUser();
		// With no saved accounts the button does nothing.
		if (userInfoList.size() > 0) {
			Dialog dialog = new Dialog(this, R.style.MyDialog);
			dialog.setContentView(R.layout.dialog_content_more_account);
			ListView moreAccount = (ListView) dialog.findViewById(R.id.content_listview);
			moreAccount(dialog, moreAccount, userInfoList);

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// The dialog is 80% of the screen width, e.g. 720 px gives 576, and its height wraps
			// the content.
			params.width = (int) (Utils.getWidthPixels(this) * 0.8);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(params);
			dialog.show();
		}

	}

	private void moreAccount(final Dialog dialog, ListView moreAccount, List<UserInfo> userInfoList) {
		MoreAccountAdapter adapter = new MoreAccountAdapter(this, userInfoList);
		moreAccount.setAdapter(adapter);
		adapter.setICallBack(new MoreAccountAdapter.ICallBack() {
			@Override
			public void setICallBack(View v) {
				// The clicked view is the account TextView, so its text is the account name used
				// to look up the saved password.
				String account = ((TextView) v).getText().toString();
				et_account.setText(account);

				UserDao dao = new UserDao(UserLoginActivity.this);
				String pwd = dao.queryPwd(account);
				// A missing or empty stored password leaves the password field as it was.
				if (pwd != null && !"".equals(pwd)) {
					et_password.setText(pwd);
					et_password.setSelection(pwd.length());
				}
				// The caret moves to the end of each filled field.
				et_account.setSelection(account.length());
				dialog.dismiss();
			}
		});
	}
}
