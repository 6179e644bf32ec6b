/*
 * Shows the installed app's version name on a screen whose back button acts like the system back
 * key. initViews looks up the back button and the version text, and loadDefaultData and
 * initMyViewListener both use those fields, so they rely on initViews having run first.
 */
package com.veltafen.app.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 关于我们：显示应用版本号
 */
public class AboutUsActivity extends BaseFinishActivity {
	/**
	 * Page name passed to MobclickAgent, so this screen is counted under its own class name.
	 */
	private static final String TAG = AboutUsActivity.class.getSimpleName();
	private ImageView back;
	private TextView version;

	@Override
	public void setContentView(SlidingFinishView view) {
		setContentView(R.layout.activity_about_us);
		MyApplication.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void initViews() {
		back = (ImageView) findViewById(R.id.about_back);
		version = (TextView) findViewById(R.id.tv_app_version_about_us_activity);
	}

	@Override
	public void loadDefaultData() {
		try {
			// Reads this app's own package with no flags. A version name of 2.1 is shown as
			// 版本号：V2.1. If the lookup throws, the text view keeps the text from its layout.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version.setText("版本号：V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initMyViewListener() {
		// 返回与返回键相同：关闭并播放退出动画
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd and onPause below, and both use TAG, so the start and end of this
		// page match up.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
