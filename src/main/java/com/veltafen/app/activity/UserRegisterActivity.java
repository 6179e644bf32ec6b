/*
 * Runs the sign-up screen, which offers two paths: a manual form and a one-tap "fast register".
 * Both paths show a progress dialog, do the network work on a plain background thread, and post
 * one Message to handler. For the manual path, getUserInfo validates the form, and the worker then
 * calls registerUser followed by loginUser with the same UserInfo. For the fast path,
 * fastRegistThread asks the server for an account and builds a local UserInfo from it. The public
 * result methods each dismiss progressDialog, so they depend on showDialog having run first.
 */
package com.veltafen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.bean.UserNetInfo;
import com.veltafen.app.dialog.MyProgressDialog;
import com.veltafen.app.handler.UserHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.StringUtils;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.PwdEditText;
import com.veltafen.app.view.RightEditText;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class UserRegisterActivity extends BaseFinishActivity implements
		View.OnClickListener {
	private static final String TAG = UserRegisterActivity.class
			.getSimpleName();
	private RightEditText account;
	private PwdEditText password;
	private EditText name;
	private TextView btn_enter;
	private TextView btn_login;
	private TextView btn_fastRegist;
	private ImageView btn_back;

	private MyProgressDialog progressDialog;
	/**
	 * Built with this activity; both worker threads take their Message from it and end with
	 * sendToTarget, so results go through this handler rather than touching views from the worker.
	 */
	private UserHandler handler = new UserHandler(this);

	private CheckBox checkBox;

	/**
	 * Ignores the slidingFinishView argument and loads the register layout instead. It also
	 * registers this activity with the application singleton and reports app start to the push
	 * agent.
	 */
	@Override
	public void setContentView(SlidingFinishView slidingFinishView) {
		setContentView(R.layout.activity_register);
		MyApplication.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void initViews() {
		account = (RightEditText) findViewById(R.id.et_account);
		password = (PwdEditText) findViewById(R.id.et_pwd);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		name = (EditText) findViewById(R.id.et_name);

		btn_enter = (TextView) findViewById(R.id.btn_enter);
		btn_login = (TextView) findViewById(R.id.btn_login);
		btn_fastRegist = (TextView) findViewById(R.id.btn_fastregist);
		btn_back = (ImageView) findViewById(R.id.img_back);
	}

	@Override
	public void loadDefaultData() {

	}

	@Override
	public void initMyViewListener() {
		btn_enter.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_fastRegist.setOnClickListener(this);
		// The account field's right-hand button clears whatever has been typed.
		account.setICallBack(new RightEditText.ICallBack() {

			@Override
			public void setRightBtnListener() {
				account.setText("");
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd/onPause in onPause, so each visible period of this screen is
		// reported as one page view under TAG.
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			// A zero enter animation keeps only the exit slide for this screen.
			overridePendingTransition(0, R.anim.anim_translate_to_right);
			break;
		case R.id.btn_login:
			Intent startLogin = new Intent(this, UserLoginActivity.class);
			startActivity(startLogin);
			// This screen is finished after launching login, so Back from login does not return
			// here.
			finish();
			break;
		case R.id.btn_enter:
			register();
			break;
		case R.id.btn_fastregist:
			fastRegistThread(this);
			break;
		}
	}

	/**
	 * Builds the result on a worker thread. On success msg.obj is a UserInfo; on any caught
	 * failure it is a String, either the server's error text or the exception message. The
	 * password is produced locally by Utils.randomPwd(6), not read from netInfo, and the nickname
	 * is "用户:" followed by the returned account.
	 */
	private void fastRegistThread(final Context context) {
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer server = new NetServer();
				Message msg = handler.obtainMessage();
				// 26: 快速注册成功, 27: 快速注册失败
				try {
					UserNetInfo netInfo = server.fastRegistUser(context);
					if (netInfo.isSucess()) {
						UserInfo model = new UserInfo();
						model.setAccount(netInfo.getAccount());
						model.setPassword(Utils.randomPwd(6).toString());
						model.setNickName("用户:" + netInfo.getAccount());
						msg.what = MessageWhatManager.INT_TYPE_FAST_REGIST_SUCESS;
						msg.obj = model;
					} else {
						msg.what = MessageWhatManager.INT_TYPE_FAST_REGIST_ERROR;
						msg.obj = netInfo.getErrorInfo();
					}
				} catch (ParseException e) {
					e.printStackTrace();
					msg.what = MessageWhatManager.INT_TYPE_FAST_REGIST_ERROR;
					msg.obj = e.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = MessageWhatManager.INT_TYPE_FAST_REGIST_ERROR;
					msg.obj = e.getMessage();
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = MessageWhatManager.INT_TYPE_FAST_REGIST_ERROR;
					msg.obj = e.getMessage();
				}
				// Reached after success or after any of the three caught exceptions, so in those
				// cases exactly one message is sent.
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Returns null after showing a toast when any check fails, and the checks stop at the first
	 * failure. They run in this order: account length 6 to 20, account characters, password length
	 * 6 to 20, password characters, and then the agreement checkbox. For example, account "abc"
	 * has length 3, so the user sees "帐号长度不正确", the account field shakes, and null is returned.
	 * When every check passes, type is set to 1, and the nickname is set only if the name field is
	 * non-empty.
	 */
	private UserInfo getUserInfo() {
		UserInfo model = null;
		String str_account = account.getText().toString();
		String str_password = password.getText().toString();
		String str_name = name.getText().toString();
		if (str_account.length() <= 20 && str_account.length() >= 6) {
			if (!StringUtils.isNumAndWord(str_account)) {
				Utils.toast(this, "帐号无效..");
				setEmptyAnim(account);
			} else if (str_password.length() <= 20
					&& str_password.length() >= 6) {
				if (!StringUtils.isNumAndWord(str_password)) {
					Utils.toast(this, "密码无效..");
					setEmptyAnim(password);
				} else if (!checkBox.isChecked()) {
					Utils.toast(this, "请勾选协议");
				} else {
					model = new UserInfo();
					model.setAccount(str_account);
					model.setPassword(str_password);
					model.setType(1);
					if (str_name == null || "".equals(str_name)) {
					} else {
						model.setNickName(str_name);
					}
				}
			} else {
				Utils.toast(this, "密码长度不正确");
				setEmptyAnim(password);
			}
		} else {
			Utils.toast(this, "帐号长度不正确");
			setEmptyAnim(account);
		}
		return model;
	}

	/**
	 * Plays a short "tada" shake on the field that failed validation.
	 */
	private void setEmptyAnim(View view) {
		YoYo.with(Techniques.Tada).playOn(view);
	}

	private void register() {
		// A null result means validation failed and a toast was already shown, so no dialog opens
		// and no thread starts.
		final UserInfo userInfo = getUserInfo();
		if (userInfo != null) {
			showDialog();
			new Thread(new Runnable() {
				// 注册后自动登录
				@Override
				public void run() {
					NetServer server = new NetServer();// 服务器连接
					Message msg = handler.obtainMessage();
					// 18: 注册成功, 19: 注册失败
					try {
						UserNetInfo registInfo = server.registerUser(
								UserRegisterActivity.this, userInfo); // 注册
						// Registration counts as successful only if both the register call and the
						// login call succeed. On failure msg.obj holds the UserNetInfo of
						// whichever step failed. On an exception obj stays as obtained from the
						// handler, which is normally null, and registerError handles that null.
						if (registInfo.isSucess()) {
							UserNetInfo loginInfo = server.loginUser(
									UserRegisterActivity.this, userInfo);
							if (loginInfo.isSucess()) {
								msg.what = MessageWhatManager.INT_TYPE_REGISTER_SUCESS;
							} else {
								msg.obj = loginInfo;
								msg.what = MessageWhatManager.INT_TYPE_REGISTER_ERROR;
							}
						} else {
							msg.obj = registInfo;
							msg.what = MessageWhatManager.INT_TYPE_REGISTER_ERROR;
						}
					} catch (ClientProtocolException e) {
						msg.what = MessageWhatManager.INT_TYPE_REGISTER_ERROR;
						e.printStackTrace();
					} catch (IOException e) {
						msg.what = MessageWhatManager.INT_TYPE_REGISTER_ERROR;
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						msg.what = MessageWhatManager.INT_TYPE_REGISTER_ERROR;
						e.printStackTrace();
					} catch (JSONException e) {
						msg.what = MessageWhatManager.INT_TYPE_REGISTER_ERROR;
						e.printStackTrace();
					}
					msg.sendToTarget();
				}
			}).start();
		}
	}

	/** 显示等对话框 **/
	private void showDialog() {
		// Creates a new dialog on every call and replaces the field reference, so a later dismiss
		// only reaches the most recent dialog.
		progressDialog = new MyProgressDialog(this);
		progressDialog.show();
	}

	public void setRegistSucess() {
		progressDialog.dismiss();
		Utils.toast(this, "注册成功");
		// The slide animation runs as this screen closes after a successful sign-up.
		finish();
		overridePendingTransition(0, R.anim.anim_translate_from_right);
	}

	public void registerError(UserNetInfo errorInfo) {
		progressDialog.dismiss();
		if (errorInfo != null) {
			Utils.toast(this, "失败了," + errorInfo.getErrorInfo());
		} else {
			Utils.toast(this, "失败了");
		}
	}

	/**
	 * Fills the form with the fast-registered account, generated password and nickname. The cursor
	 * is then moved to the end of each field so further typing appends.
	 */
	public void setAutoAccountSucess(UserInfo model) {

		progressDialog.dismiss();
		account.setText(model.getAccount());
		password.setText(model.getPassword());
		name.setText(model.getNickName());
		account.setSelection(account.getText().toString().length());
		password.setSelection(password.getText().toString().length());
		name.setSelection(name.getText().toString().length());
	}

	public void setAutoAccountError(String msg) {
		progressDialog.dismiss();
		// Falls back to a generic failure toast when the failure carries no text.
		if (msg != null) {
			Utils.toast(this, msg);
		} else {
			Utils.toast(this, "失败了");
		}
	}

}
