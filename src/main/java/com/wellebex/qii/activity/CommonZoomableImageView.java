/*
 * An ImageView driven by its own Matrix. A scale detector zooms about the pinch point, a gesture
 * detector pans on scroll and reports confirmed single taps to the listener. mScale tracks the
 * total zoom so each pinch step can be clamped to 1x–4x.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.wellebex.qii.interfaces.CommonImageTouchedListener;

/**
 * 可双指缩放、拖动的图片; 单击时通知监听
 */
public class CommonZoomableImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private CommonImageTouchedListener mListener;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public CommonZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The step is clamped so the total stays in range; at mScale 3 a step of 2 is cut
				// to 4/3, and mScale becomes 4.
				float factor = Math.max(MIN_SCALE / mScale, Math.min(MAX_SCALE / mScale, detector.getScaleFactor()));
				mScale *= factor;
				// Scaling about the focus point keeps the content under the fingers in place.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onImageTouched();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the finger's movement reversed, so they are negated to move
				// the image with the finger.
				mMatrix.postTranslate(-dx, -dy);
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public void setOnImageTouchedListener(CommonImageTouchedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Consuming every event, the first down included, keeps the rest of each gesture flowing
		// to both detectors.
		return true;
	}
}
