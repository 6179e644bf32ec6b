/*
 * Passes the results of account operations to the screen that asked for them, on the thread of the
 * Looper the handler is bound to. Each constructor stores one activity. handleMessage maps each
 * MessageWhatManager code in msg.what to a method on that activity, passing msg.obj as a
 * UserNetInfo, a UserInfo or text, as each code needs.
 */
package com.veltafen.app.handler;

import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.ChangeNameActivity;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.UserDetailActivity;
import com.veltafen.app.activity.UserLoginActivity;
import com.veltafen.app.activity.UserRegisterActivity;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.bean.UserNetInfo;
import com.veltafen.app.fragment.PersonalFragment;
import com.veltafen.app.utils.MessageWhatManager;

public class UserHandler extends Handler {
	private UserRegisterActivity userRegisterActivity;
	private UserLoginActivity userLoginActivity;
	private UserDetailActivity userDetailActivity;
	private ChangeNameActivity changeNameActivity;

	/**
	 * All activity fields stay null here; only the relogin code, which reaches
	 * MainActivity.personalFrag, works without them.
	 */
	public UserHandler() {
		super();
	}

	/**
	 * Each instance holds only the activity it was built with, so it should receive only that
	 * activity's codes; any other code reaches a null field.
	 */
	public UserHandler(UserRegisterActivity userRegisterActivity) {
		this.userRegisterActivity = userRegisterActivity;
	}

	public UserHandler(UserLoginActivity userLoginActivity) {
		this.userLoginActivity = userLoginActivity;
	}

	public UserHandler(UserDetailActivity UserDetailActivity) {
		this.userDetailActivity = UserDetailActivity;
	}

	public UserHandler(ChangeNameActivity changeNameActivity) {
		this.changeNameActivity = changeNameActivity;
	}

	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MessageWhatManager.INT_TYPE_LOGOUT_SUCESS: // 注销成功
			userDetailActivity.setLogoutSucess();
			break;
		case MessageWhatManager.INT_TYPE_LOGOUT_ERROR: // 注销失败
			userDetailActivity.setLogoutError();
			break;
		case MessageWhatManager.INT_TYPE_REGISTER_SUCESS: // 注册成功
			userRegisterActivity.setRegistSucess();
			break;
		case MessageWhatManager.INT_TYPE_REGISTER_ERROR: // 注册失败
			userRegisterActivity.registerError((UserNetInfo) msg.obj);
			break;
		case MessageWhatManager.INT_TYPE_LOGIN_SUCCESS: // 登录成功
			userLoginActivity.setLoginStatus(true, "登录成功");
			break;
		case MessageWhatManager.INT_TYPE_LOGIN_ERROR: // 登录失败
			// String.valueOf turns a null msg.obj into the text "null". The nickname error below
			// uses toString, which needs a non-null obj.
			userLoginActivity.setLoginStatus(false, String.valueOf(msg.obj));
			break;

		case MessageWhatManager.INT_TYPE_RENICKNAME_SUCESS: // 修改昵称成功
			changeNameActivity.setReNickNameSucess();
			break;
		case MessageWhatManager.INT_TYPE_RENICKNAME_ERROR: // 修改昵称失败
			changeNameActivity.setReNickNameError(msg.obj.toString());
			break;
		case MessageWhatManager.INT_TYPE_FAST_REGIST_SUCESS: // 自动生成账号成功
			userRegisterActivity.setAutoAccountSucess((UserInfo) msg.obj);
			break;
		case MessageWhatManager.INT_TYPE_FAST_REGIST_ERROR: // 自动生成账号失败
			userRegisterActivity.setAutoAccountError(String.valueOf(msg.obj));
			break;
			case MessageWhatManager.INT_TYPE_RELOGIN_SUCESS: // 刷新个人中心
				// Reads the static fragment held by MainActivity and calls its onResume directly
				// to reload the personal center.
				PersonalFragment personalFrag = MainActivity.personalFrag;
				personalFrag.onResume();
				break;
		default:
			break;
		}
	}
}
