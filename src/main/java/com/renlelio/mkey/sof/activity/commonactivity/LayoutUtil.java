package com.renlelio.mkey.sof.activity.commonactivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.renlelio.eseal.util.UiResources;

/**
 * 代码布局工具
 */
public class LayoutUtil {

	/**
	 * dp转换像素, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, int dp) {
		return UiResources.dipToPx(context, dp);
	}

	/**
	 * The background of the loading box: a dark translucent rectangle with round corners, on
	 * which the white progress and text show.
	 */
	public static Drawable getLoadShape(Context context) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.parseColor("#B3000000"));
		shape.setCornerRadius(dip2px(context, 10));
		return shape;
	}
}
