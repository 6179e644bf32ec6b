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

public class UserHandler extends Handler {
	private UserRegisterActivity userRegisterActivity;
	private UserLoginActivity userLoginActivity;
	private UserDetailActivity userDetailActivity;
	private ChangeNameActivity changeNameActivity;

	public UserHandler() {
		super();
	}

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
		case 22: // 注销成功
			userDetailActivity.setLogoutSucess();
			break;
		case 23: // 注销失败
			userDetailActivity.setLogoutError();
			break;
		case 18: // 注册成功
			userRegisterActivity.setRegistSucess();
			break;
		case 19: // 注册失败
			userRegisterActivity.registerError((UserNetInfo) msg.obj);
			break;
		case 20: // 登录成功
			userLoginActivity.setLoginStatus(true, "登录成功");
			break;
		case 21: // 登录失败
			userLoginActivity.setLoginStatus(false, String.valueOf(msg.obj));
			break;

		case 24: // 修改昵称成功
			changeNameActivity.setReNickNameSucess();
			break;
		case 25: // 修改昵称失败
			changeNameActivity.setReNickNameError(msg.obj.toString());
			break;
		case 26: // 自动生成账号成功
			userRegisterActivity.setAutoAccountSucess((UserInfo) msg.obj);
			break;
		case 27: // 自动生成账号失败
			userRegisterActivity.setAutoAccountError(String.valueOf(msg.obj));
			break;
			case 32: // 刷新个人中心
				PersonalFragment personalFrag = MainActivity.personalFrag;
				personalFrag.onResume();
				break;
		default:
			break;
		}
	}
}
