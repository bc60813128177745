/*
 * Draws one filled, anti-aliased circle in its own fixed color, centred in the view.
 */
package com.wellebex.qii.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达波纹圆(第二种颜色), 由动画缩放
 */
public class MySecondCircleView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySecondCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x4400A2FF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Radius is half the shorter side, so a 300x500 view gets a circle of radius 150 centred
		// at (150, 250).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
	}
}
