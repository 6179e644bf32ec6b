package com.veltafen.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片工具类
 */
public class BitmapUtils {

	/**
	 * 圆角图片
	 * 
	 * @param context
	 * @param bitmap 原图
	 * @param ratio 圆角半径为边长除以ratio，2 即为圆形(头像)
	 * @return 圆角图片，原图为null时返回null
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, float ratio) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRoundRect(new RectF(rect), width / ratio, height / ratio, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
