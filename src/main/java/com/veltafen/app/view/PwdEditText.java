package com.veltafen.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * @类名称：PwdEditText
 * @类描述：密码输入框，默认以圆点显示密码；点击右侧图标（drawableRight）切换显示/隐藏密码，
 * 显示密码时为selected状态，图标可用selector区分两种状态
 */
@SuppressLint("ClickableViewAccessibility")
public class PwdEditText extends EditText {

	public PwdEditText(Context context) {
		super(context);
		init();
	}

	public PwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PwdEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 松手位置在右侧图标区域内时切换密码的显示方式
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth()) {
			showPassword(!isSelected());
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void showPassword(boolean show) {
		setSelected(show);
		if (show) {
			setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// 切换后光标保持在末尾
		setSelection(getText().length());
	}
}
