package com.veltafen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @类名称：WrapContentGridView
 * @类描述：高度包含全部行的GridView，用于放在ListView等可滚动控件中（如item_mygames）
 */
public class WrapContentGridView extends GridView {

	public WrapContentGridView(Context context) {
		super(context);
	}

	public WrapContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapContentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST加上最大尺寸，GridView会测量出所有行的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
