package com.wellebex.qii.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.ResultPoint;

/**
 * This view is overlaid on top of the camera preview and draws the
 * laser scanner animation inside the framing rectangle.
 * 
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 100L;
	
	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#51D3F5"));
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (frame == null) {
			frame = CameraManager.get().getFramingRect();
			// The framing rect may not exist yet; the view then stays unsized and nothing is drawn
			// or rescheduled on this pass.
			if (frame != null) {
					// 按扫描框大小设置布局
		            LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams)getLayoutParams();
		            // Casting assumes the parent is a LinearLayout.
		            fl.width = frame.right - frame.left;
		            fl.height = frame.bottom - frame.top;		           
		            setLayoutParams(fl);
		            if (getParent() != null) {
		                    getParent().requestLayout();
		            }
			}
		} else {
			int x = getScrollX();
			int y = getScrollY();
			
			// Keeps the line at least 5 pixels inside the top and bottom, restarting at 5 once it
			// passes frame height minus 5.
			if (pos < 5 || pos > frame.bottom - frame.top - 5) {
				pos = 5;
			}
			// Scroll offsets keep the line in the visible area when the view is scrolled.
			canvas.drawLine(x, y + pos, x + frame.right - frame.left, y + pos, paint);
			pos += 10;
			// Redraws only the frame-sized region every 100 ms, moving the line 10 pixels each
			// time.
			postInvalidateDelayed(ANIMATION_DELAY, 0, 0, frame.right - frame.left, frame.bottom - frame.top);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		frame = CameraManager.get().getFramingRect();
		if (frame != null) {
			// Forces an exact frame-sized measurement whenever the camera reports a framing rect.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(frame.right - frame.left, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(frame.bottom - frame.top, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Redraws the view; the barcode image is not drawn.
	 * 
	 * @param barcode
	 *            An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		// NOP
	}
	
	/**
	 * 扫描框的位置
	 */
	private Rect frame;
	private final Paint paint = new Paint();
	private int pos = 5;
	public void drawViewfinder() {
		invalidate();
	}
}
