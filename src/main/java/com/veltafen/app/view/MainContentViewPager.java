/*
 * A ViewPager whose swiping can be switched on and off with setScroll, and which starts with it
 * off. While it is off, both touch handlers skip the ViewPager logic and return false. They also
 * ask the parent not to intercept, so an enclosing view cannot take over the gesture either.
 */
package com.veltafen.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @类名称：MainContentViewPager
 * @类描述：内容页面ViewPager，可设置是否允许左右滑动，不允许时拦截父控件的事件拦截
 */
@SuppressLint("ClickableViewAccessibility")
public class MainContentViewPager extends ViewPager {
	/**
	 * Starts false, so pages do not respond to swipes until setScroll(true) is called.
	 */
	private boolean isCanScroll = false;

	public MainContentViewPager(Context context) {
		super(context);
	}

	public MainContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean rst = false;
		if (isCanScroll) {
			rst = super.onTouchEvent(ev);
		} else {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return rst;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = false;
		if (isCanScroll) {
			isIntercept = super.onInterceptTouchEvent(ev);
		} else {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return isIntercept;
	}

	public void setScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}
}
