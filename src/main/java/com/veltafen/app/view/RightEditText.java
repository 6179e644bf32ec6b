/*
 * An EditText whose right compound drawable acts as a button. A finger lifted inside the right
 * padding area clears focus, runs the ICallBack if one is set and consumes the event. Every other
 * touch goes to normal EditText handling.
 */
package com.veltafen.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * @类名称：RightEditText
 * @类描述：右侧图标可点击的编辑框
 */
public class RightEditText extends EditText {
	private Drawable rightDrawable;
	
	private ICallBack iCallBack;
	
	public interface ICallBack{
		void setRightBtnListener();
	}
	
	public void setICallBack(ICallBack iCallBack){
		this.iCallBack = iCallBack;
	}

	public RightEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RightEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightEditText(Context context) {
		super(context);
	}
	
	private void init(){
		// Compound drawables come back as left, top, right, bottom, so index 2 is the right icon.
		rightDrawable = getCompoundDrawables()[2];
		if (rightDrawable != null) {
		    rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
		    setCompoundDrawables(getCompoundDrawables()[0],
			            getCompoundDrawables()[1], rightDrawable,
			            getCompoundDrawables()[3]); 
		}
		
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // getTotalPaddingRight includes the right drawable and its spacing. With a width of 300
        // and a total right padding of 48, a release at x between 252 and 300 counts as a tap on
        // the icon.
        if(event.getAction() == MotionEvent.ACTION_UP 
                && (event.getX() > getWidth() - getTotalPaddingRight() 
                && event.getX() < getWidth())){
        	// 点击右侧图标区域：清除焦点并回调
			this.clearFocus();
			if (iCallBack != null)
				iCallBack.setRightBtnListener();
            result = true;
        }else{
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
