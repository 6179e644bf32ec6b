/*
 * Fixes the setup order for every subclass. Creation inflates a SlidingFinishView, attaches it to
 * the activity, plays the enter slide, then runs the four abstract hooks. The back key adds an
 * exit slide to the right.
 */
package com.veltafen.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.app.veltafen.R;
import com.veltafen.app.view.SlidingFinishView;

public abstract class BaseFinishActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SlidingFinishView view=(SlidingFinishView) LayoutInflater.from(this).inflate(R.layout.view_sliding_finish, null);
		// 将侧滑布局附加到Activity
		view.attachToActivity(this);
		// 开启启动动画
		overridePendingTransition(R.anim.anim_translate_from_left, R.anim.anim_translate_from_right);
		// The hooks run in this order because initViews needs the layout that setContentView
		// installs, and the later two hooks use the views that initViews finds.
		setContentView(view);
		initViews();
		loadDefaultData();
		initMyViewListener();
	}
	/**
	 * 将布局文件加入Activity中
	 */
	public abstract void setContentView(SlidingFinishView view);
	/**
	 * 初始化组件
	 */
	public abstract void initViews();
	/**
	 * 加载默认数据
	 */
	public abstract void loadDefaultData();
	/**
	 * 初始化监听器
	 */
	public abstract void initMyViewListener();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 设置返回时的退出动画
        overridePendingTransition(0, R.anim.anim_translate_to_right);
	}
}
