/*
 * A TextView that shrinks its text size at draw time when the current text is wider than the view,
 * so that each character gets roughly an equal share of the width. init reads the display density
 * once, and onDraw uses it to compute the new size before the normal drawing.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

public class QiiAutoTextSizeView extends TextView
{

    private DisplayMetrics mDisplayMetrics;

    private Rect mRect;

    private Paint mTextPaint;

    private Context mContext;
    
    private float mTextSize;

    private WindowManager mWindowManager;

    public QiiAutoTextSizeView(Context context)
    {
        super(context);
        init(context);
    }

    public QiiAutoTextSizeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public QiiAutoTextSizeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {   mContext = context;
        mTextPaint = new Paint();
        mRect = new Rect();
        
        mDisplayMetrics = new DisplayMetrics();
        // "window" is the window service name; the default display's metrics fill mDisplayMetrics,
        // whose density onDraw uses.
        mWindowManager = (WindowManager)context.getSystemService("window");
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    public void setText(CharSequence text, BufferType type)
    {
        super.setText(text, type);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Shrink the text so that it fits the view width when it overflows
        int charnumber = getText().toString().length();
        // The separate paint copies the view's current size, so measuring does not touch the paint
        // used for drawing.
        mTextPaint.setTextSize(getPaint().getTextSize());
        if(mTextPaint.measureText(getText().toString()) > getWidth())
        {
            // Multiplying by density and dividing it back out cancels apart from the floor, so the
            // size becomes about width / character count in pixels. For example, width 300,
            // density 2 and 10 characters give floor(600 / 10) = 60, and 60 / 2 = 30 px. Empty
            // text measures 0 and never exceeds the width, so this division is not reached with
            // zero characters.
            mTextSize = (float)Math.floor(getWidth()*mDisplayMetrics.density/charnumber);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX. A size change asks for a new layout and
            // redraw, and the next onDraw measures again at the new size.
            setTextSize(0, mTextSize/mDisplayMetrics.density);
        }
        super.onDraw(canvas);
    }

    private void refitText(String text, int textWidth)
    {
        if(text == null || text.isEmpty() || textWidth <= 0)
        {
            return;
        }
        mTextPaint.setTextSize(getPaint().getTextSize());
        int textWidths = 0;
        int availableWidth = (textWidth - getPaddingLeft()) - getPaddingRight();
        float tempWidths[] = new float[text.length()];
        mTextPaint.getTextBounds(text, 0, text.length(), mRect);
        textWidths = mRect.width();
        mTextSize = getTextSize();
        do
        {
            if(textWidths <= availableWidth || mTextSize <= 4F)
            {
                return;
            }
            mTextSize--;
            mTextPaint.setTextSize(mTextSize);
            textWidths = mTextPaint.getTextWidths(text, tempWidths);
            Log.d("xyz", (new StringBuilder("mTextSize=")).append(mTextSize).append("").append(",availableWidth=").append(availableWidth).append(",textWidths=").append(textWidths).toString());

        } while(true);
    }
}
