package com.veltafen.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * @类名称：AnimationViewPager
 * @类描述：带切换动画的ViewPager，滑动时按TransitionEffect转动当前的两个页面（用于游戏截图）。
 * 页面由Adapter在instantiateItem中通过setObjectForPosition登记，destroyItem中移除
 */
public class AnimationViewPager extends ViewPager {

	/** 页面切换效果 */
	public enum TransitionEffect {
		/** 无动画，普通平移 */
		Standard,
		/** 立方体外侧：页面绕外边缘转开 */
		CubeOut,
		/** 立方体内侧：页面绕内边缘转入 */
		CubeIn
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	/** 位置 -> 页面 */
	private HashMap<Integer, View> pages = new HashMap<Integer, View>();

	public AnimationViewPager(Context context) {
		super(context);
	}

	public AnimationViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	/**
	 * 登记position位置的页面，滑动时据此找到要转动的页面
	 */
	public void setObjectForPosition(View view, int position) {
		pages.put(position, view);
	}

	public void removeObjectForPosition(int position) {
		pages.remove(position);
	}

	/**
	 * @param position 左侧页面的位置，右侧页面为position+1
	 * @param offset 0~1，右侧页面进入的比例
	 */
	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = pages.get(position);
		View right = pages.get(position + 1);
		// 其他页面恢复原状；offset为0表示停在position页，所有页面都恢复原状
		for (Integer key : pages.keySet()) {
			if (offset == 0 || (key != position && key != position + 1)) {
				resetPage(pages.get(key));
			}
		}
		if (offset != 0) {
			if (effect == TransitionEffect.CubeOut) {
				animateCube(left, right, offset, -90f);
			} else if (effect == TransitionEffect.CubeIn) {
				animateCube(left, right, offset, 90f);
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * 左侧页面绕右边缘、右侧页面绕左边缘转动，offset为0时左页正对，为1时右页正对
	 * 
	 * @param angle 完全转开时左侧页面的角度，CubeOut为-90，CubeIn为90
	 */
	private void animateCube(View left, View right, float offset, float angle) {
		if (left != null) {
			left.setPivotX(left.getMeasuredWidth());
			left.setPivotY(left.getMeasuredHeight() * 0.5f);
			left.setRotationY(angle * offset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(right.getMeasuredHeight() * 0.5f);
			right.setRotationY(-angle * (1 - offset));
		}
	}

	private void resetPage(View view) {
		if (view != null) {
			view.setRotationY(0);
		}
	}
}
