/*
 * A TextView that shrinks its font when its text, measured at the view's current paint size, is
 * wider than the view. The check runs on every draw. onDraw copies the TextView paint's size into
 * a private Paint, measures the text, and on overflow sets a size computed from the view width and
 * the character count. It does this before the normal TextView draw. Screen density is read once
 * at construction and used in that computation. A separate helper steps a size down one unit at a
 * time toward a floor of 4.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 自适应宽度显示的textview
 * 可以根据显示内容自适应显示的文字的字号
 */
public class QiiAutoTextSizeView extends TextView {
    private Context mContext;
    private Paint mTextPaint;
    /**
     * Filled from the default display at construction; only its density is read, when scaling the
     * size in onDraw.
     */
    private DisplayMetrics mDisplayMetrics;
    private WindowManager mWindowManager;
    private Rect mRect;
    private float mTextSize;

    public QiiAutoTextSizeView(Context context) {
        super(context);
        init(context);
    }

    public QiiAutoTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QiiAutoTextSizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mTextPaint = new Paint();
        mRect = new Rect();
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int charnumber = getText().toString().length();
        mTextPaint.setTextSize(getPaint().getTextSize());
        float width = mTextPaint.measureText(getText().toString());
        // Empty text measures 0, so this branch is skipped and the division by the character count
        // below never sees zero.
        if (width > getWidth()) {
            // Example: width 300 px, density 2 and 20 characters give floor(600 / 20) = 30; the
            // next line divides by density again, so the size set is 15 px, the width shared
            // evenly among the characters.
            mTextSize = (float) Math.floor(getWidth() * mDisplayMetrics.density / charnumber);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize / mDisplayMetrics.density);
        }
        super.onDraw(canvas);
    }

    /**
     * Resize the text size with specified width
     */
    private void refitText(String text, int textWidth) {
        // Returns without change for null or empty text or a non-positive width.
        if (text == null || text.isEmpty() || textWidth <= 0) {
            return;
        }

        mTextPaint.setTextSize(getPaint().getTextSize());
        // Get the width of the view
        int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        float[] widths = new float[text.length()];
        // Get the width of the text without scale
        mTextPaint.getTextBounds(text, 0, text.length(), mRect);
        int textWidths = mRect.width();

        mTextSize = getTextSize();
        // Until we either fit within our text view or we had reached our min
        // text size, incrementally try smaller sizes
        while ((textWidths > availableWidth) && mTextSize > 4) {
            mTextSize--;
            mTextPaint.setTextSize(mTextSize);
            textWidths = mTextPaint.getTextWidths(text, widths);
            Log.d("jyj", "mTextSize=" + mTextSize + ",availableWidth=" + availableWidth + ",textWidths=" + textWidths);
        }
    }
}
