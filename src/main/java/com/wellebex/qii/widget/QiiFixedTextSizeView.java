/*
 * A TextView that, after each draw, lowers its pixel text size by 3 when the text's bounds are
 * wider than the space left inside the padding. Changing the size lays the view out and draws it
 * again, so the size steps down over several draws until the text fits or the size is 8 px or
 * less.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class QiiFixedTextSizeView extends TextView{

	public QiiFixedTextSizeView(Context context){
		super(context);
		init();
	}
	
	public QiiFixedTextSizeView(Context context,AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public QiiFixedTextSizeView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	 private Paint mTextPaint;
	 private float mTextSize;
	 private Rect mRect;
	 
	 private void init(){
		 mTextPaint = new Paint();
		 mRect = new Rect();
	 }

	@Override
	protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
		 int availableWidth = this.getWidth() - this.getPaddingLeft() - getPaddingRight();
		 String s = this.getText().toString();
		 refitText(s,availableWidth);
	}
	
	private void refitText(String text, int textWidth){
		if (text == null || text.isEmpty() || textWidth <= 0){
			return;
		}
		mTextPaint.set(this.getPaint());
		// The padding is taken off again here, on top of the subtraction already done in onDraw.
		int availableWidth = textWidth  - getPaddingLeft() - getPaddingRight() ;
		float bufferedSize[] = new float[text.length()];
		mTextPaint.getTextBounds(text, 0, text.length(), mRect);
		int textWidtht = mRect.width();
		mTextSize = getTextSize();
		// Lowers the size by 3 px while the text is wider than the available width and the
		// text size is over 8 px.
		if(textWidtht > availableWidth && mTextSize > 8){
			// For example, starting at 20 px with text that never fits, the size goes 17, 14, 11,
			// 8; then 8 is not over 8 and the size stays.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize - 3);
		}else{
			setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		}
	}
	

}
