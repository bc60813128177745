/*
 * Fills the view white and draws the given bitmap centred across the screen width and a third of
 * the way down the screen height. The position is computed from the whole display and a 300 dp
 * size, not from this view or the bitmap's own dimensions.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;

import com.wellebex.qii.tools.Tool;

public class TwoCodeView extends View {

	private Bitmap bitmap;
	private Context context;

	public TwoCodeView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 绘制空白
		canvas.drawColor(Color.WHITE);
		// 绘制二维码图片
		Paint paint = new Paint();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		paint.setAntiAlias(true);
		// Example: if Tool.dip2px(...,300) returns 900 px on a 1080x1920 display, the bitmap is
		// drawn at x=(1080-900)/2=90 and y=(1920-900)/3=340.
		canvas.drawBitmap(bitmap, (windowManager.getDefaultDisplay().getWidth() - Tool.dip2px(getContext(), 300)) / 2, (windowManager.getDefaultDisplay().getHeight() - Tool.dip2px(getContext(), 300)) / 3, paint);
	}

}
