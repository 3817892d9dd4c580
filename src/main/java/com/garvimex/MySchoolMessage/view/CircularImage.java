/*
 * Clips drawing to the largest circle centered in the view. The circle is rebuilt from the current
 * size on every draw, so a rectangular picture shows as a disc.
 */
package com.garvimex.MySchoolMessage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的 ImageView (头像, 社团 logo): 只画出控件内切圆里的部分
 */
public class CircularImage extends ImageView {
	private final Path clip = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clip.reset();
		// The radius is half the shorter side. For example, a 200x120 view gets a circle of radius
		// 60 centered at (100, 60), which cuts off its left and right ends.
		clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving first and restoring to this count afterwards keeps the clip from reaching
		// anything drawn later on the same canvas.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
