/*
 * Launch screen that fades the start image from half to full opacity over 1500 ms, then opens
 * GuideActivity when UpdateManager.isNeedGuilde() is true, or MainActivity otherwise, and finishes
 * itself. It also starts analytics with debug mode off and switches on push delivery. The back key
 * is swallowed, so the only way out is the end of the animation.
 */
package com.veltafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.app.veltafen.R;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * @Description:起始页<br>
 */

public class StartActivity extends Activity {

	/** LOG标签 */
	private static final String TAG = StartActivity.class.getSimpleName();
	/** 启动图片 */
	private ImageView img_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_translate_from_left_for_home,
				R.anim.anim_translate_from_right_for_home);
		setContentView(R.layout.activity_start);
		MyApplication.getInstance().addActivity(this);
		// Passing false keeps analytics out of debug mode.
		initUmengStatistics(false);
		/** 友盟推送 */
		PushAgent.getInstance(this).onAppStart();
		PushAgent.getInstance(this).enable();
		initView();
	}

	/** 初始化控件 */
	private void initView() {
		img_start = (ImageView) findViewById(R.id.img_start_activity);
		Animation loadAlphaAnimtion = new AlphaAnimation(0.5f, 1.0f);
		loadAlphaAnimtion.setDuration(1500);
		img_start.startAnimation(loadAlphaAnimtion);

		// The next screen is chosen only when the fade ends, and only at that point is
		// isNeedGuilde() checked.
		loadAlphaAnimtion.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent();
				UpdateManager manager = new UpdateManager(StartActivity.this);
				if(manager.isNeedGuilde()){
					intent.setClass(StartActivity.this, GuideActivity.class);
				}else{
					intent.setClass(StartActivity.this, MainActivity.class);
				}
				startActivity(intent);
				// Finishing removes the launch screen from the back stack, so back from the next
				// screen does not return here.
				finish();
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Returning true consumes back, so the launch screen cannot be closed during the fade.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	/** 开启友盟统计 */
	private void initUmengStatistics(boolean isDebugMode) {
		MobclickAgent.setDebugMode(isDebugMode);
		// Automatic activity timing is off; the page is recorded by hand through onPageStart and
		// onPageEnd in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}
}
