/*
 * Lets the user edit their nickname. The current name comes in as an intent extra and fills the
 * edit box. Confirming builds a UserInfo, but only when the text is non-empty and differs from
 * that name. A worker thread then sends it through NetServer and posts the outcome as a message to
 * the UserHandler. The public setReNickNameSucess and setReNickNameError methods close the
 * progress dialog and toast the result.
 */
package com.veltafen.app.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.bean.UserNetInfo;
import com.veltafen.app.dialog.MyProgressDialog;
import com.veltafen.app.handler.UserHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 修改用户名Activity
 */
public class ChangeNameActivity extends BaseFinishActivity{
	private TextView btn_cancel;
	private TextView btn_enter;
	private EditText et_name;
	private String name;
	public static final String KEY_USER_NAME="key_user_name";
	private UserHandler userHandle;
	private MyProgressDialog progressDialog;
	private static final String TAG = ChangeNameActivity.class.getSimpleName();
	@Override
	public void setContentView(SlidingFinishView view) {
		setContentView(R.layout.activity_change_user_name);
		MyApplication.getInstance().addActivity(this);
		// 集成推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		userHandle = new UserHandler(this);
		// The launching intent must carry KEY_USER_NAME, since loadDefaultData and getNickName
		// both dereference name.
		name=getIntent().getExtras().getString(KEY_USER_NAME);
	}
	@Override
	public void initViews() {
		et_name=(EditText) findViewById(R.id.change_name);
		btn_cancel=(TextView) findViewById(R.id.change_cancel);
		btn_enter=(TextView) findViewById(R.id.change_enter);
	}

	@Override
	public void loadDefaultData() {
		et_name.setText(name);
		// Puts the cursor at the end of the text; for "abc" the selection is 3.
		et_name.setSelection(name.length());
	}
	@Override
	public void initMyViewListener() {
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.anim_translate_to_right);
			}
		});
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getUserInfo returns null for unchanged or empty text, and then reNickNameThread
				// shows no dialog and sends nothing.
				reNickNameThread(ChangeNameActivity.this, getUserInfo());
			}
		});
	}

	private void reNickNameThread(final Context context, final UserInfo userInfo) {
		if(userInfo != null){
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The message is obtained from userHandle, so sendToTarget delivers it to that
					// handler rather than to this worker thread.
					Message msg         = userHandle.obtainMessage();
					NetServer server    = new NetServer();
					try {
						UserNetInfo netInfo = server.reUserNickName(context, userInfo);

						// 24: 修改成功, 25: 修改失败
						if(netInfo.isSucess()){
							msg.what=MessageWhatManager.INT_TYPE_RENICKNAME_SUCESS;
						}else{
							msg.what=MessageWhatManager.INT_TYPE_RENICKNAME_ERROR;
							msg.obj =netInfo.getErrorInfo();
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = MessageWhatManager.INT_TYPE_RENICKNAME_ERROR;
						msg.obj =e.getMessage();
					}
					msg.sendToTarget();
				}
			}).start();
		}
	}

	private UserInfo getUserInfo(){
		UserInfo info=null;
		String nickName=getNickName();
		// Two cases give null: the empty string, and an unchanged name, which getNickName has
		// already turned into null after a toast.
		if (nickName!=null&&!"".equals(nickName)){
			info=new UserInfo();
			info.setNickName(nickName);
		}
		return info;
	}

	private String getNickName(){
		String nickName=et_name.getText().toString();
		if (name.equals(nickName)) {
			Utils.toast(this, "无需修改");
			nickName=null;
		}
		return nickName;
	}

	private void showProgress() {
		progressDialog=new MyProgressDialog(ChangeNameActivity.this);
		progressDialog.show();
	}

	/**
	 * Dismisses the dialog from showProgress if one was created, then closes the screen.
	 */
	public void setReNickNameSucess() {
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
		Utils.toast(this, "修改成功");
		finish();
		overridePendingTransition(0, R.anim.anim_translate_from_right);
	}
	public void setReNickNameError(String errInfo) {
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
		Utils.toast(this, "修改失败:"+errInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
