package com.veltafen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * @类名称：PwdEditText
 * @类描述：密码输入框，以圆点显示密码（布局中 inputType="textPassword"）
 */
public class PwdEditText extends EditText {

	public PwdEditText(Context context) {
		super(context);
	}

	public PwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PwdEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
