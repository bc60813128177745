/*
 * Draws the user's level progress. On every onDraw it reads level, points, point_max and point_min
 * from QIIConfig, picks a window of five consecutive level icons out of fifteen, and spreads them
 * evenly across the width above a progress line and a row of dots. Icons and dots up to the
 * current level are blue; later ones are gray, with the icon desaturated. A centered text line
 * reports the current points and the points still needed for the next level. Nothing here calls
 * invalidate, so new config values appear only on a redraw triggered elsewhere.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;
import com.wellebex.quote.tools.DimensionUtils;

/**
 * 用户等级统计图控件
 * 
 */

public class QiiUserLevelChartWidget extends View {

	/**
	 * Indexed by level number, so slot 0 is unused and levels 1 to 15 map to their icons.
	 */
	private int[] mIcons = {//
	0, //
			R.drawable.user_level_icon_1, //
			R.drawable.user_level_icon_2, //
			R.drawable.user_level_icon_3, //
			R.drawable.user_level_icon_4, //
			R.drawable.user_level_icon_5, //
			R.drawable.user_level_icon_6, //
			R.drawable.user_level_icon_7, //
			R.drawable.user_level_icon_8, //
			R.drawable.user_level_icon_9, //
			R.drawable.user_level_icon_10, //
			R.drawable.user_level_icon_11, //
			R.drawable.user_level_icon_12, //
			R.drawable.user_level_icon_13, //
			R.drawable.user_level_icon_14, //
			R.drawable.user_level_icon_15 //
	};

	private Paint mPaint;
	private RectF mRectF;
	private int mTextColor;

	/**
	 * Refreshed from QIIConfig at the start of each onDraw; each defaults to 0 when its key is
	 * missing or unparseable.
	 */
	private int mLevel;
	private int mPoints;
	private int mMaxPoints;
	private int mMinPoints;

	public QiiUserLevelChartWidget(Context context) {
		super(context);
		init(context);
	}

	public QiiUserLevelChartWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public QiiUserLevelChartWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setTextSize(DimensionUtils.FONT_SIZE_12);

		mRectF = new RectF();
		mTextColor = getColor(R.color.color_333);
	}

	/**
	 * Only stores the color for the summary text; it takes effect at the next draw, since no
	 * invalidate is made here.
	 */
	public void setTextColor(int color) {
		mTextColor = color;
	}

	/**
	 * 加载等级信息
	 */
	private void loadLevelInfo() {
		mLevel = getIntConfig("level");
		mPoints = getIntConfig("points");
		mMaxPoints = getIntConfig("point_max");
		mMinPoints = getIntConfig("point_min");
	}

	/**
	 * Returns 0 for a missing, empty or non-integer value; parse errors are printed and swallowed.
	 */
	int getIntConfig(String key) {
		int value = 0;
		try {
			String valStr = QIIConfig.getConfig(key);
			if (!TextUtils.isEmpty(valStr)) {
				value = Integer.parseInt(valStr);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		loadLevelInfo();
		// Level 0, including any failure to read it, draws nothing.
		if (width == 0 || mLevel == 0) {
			return;
		}
		int scope = 5;// 等级图标范围，中间一个为当前等级，左右各2个
		float step = (float) width / scope;// 控件步长

		mPaint.setAntiAlias(true);
		int h = DimensionUtils.getTextHeight(mPaint);
		// Icons are centered in equal columns: with width 500, step is 100 and the centers fall at
		// 50, 150, 250, 350 and 450.
		float x = step / 2;
		float y = h * 0.5f;

		// Rows are laid out by the text height h: icons from 0.5h to 1.5h, the progress line and
		// dots at 2.5h, and the summary baseline at 5.5h.
		float y2 = h * 2.5f;
		float radius = h * 0.4f;

		mPaint.setTextAlign(Align.CENTER);
		float stroke = mPaint.getStrokeWidth();
		// The wide stroke is only for the progress line; the saved width is restored before the
		// icons and dots are drawn.
		mPaint.setStrokeWidth(4);

		int minLevel = 1;
		int maxLevel = 11;
		// The window clamps to levels 1-5 or 11-15 near the ends and otherwise centers on the
		// current level; for example, level 7 shows 5 to 9 and level 2 shows 1 to 5.
		if (mLevel <= 3) {
			minLevel = 1;
			maxLevel = minLevel + scope - 1;
		} else if (mLevel >= 13) {
			maxLevel = 15;
			minLevel = maxLevel - scope + 1;
		} else {
			maxLevel = mLevel + 2;
			minLevel = mLevel - 2;
		}
		// Fractional column of the current level: level 7 in a window starting at 5, with 150
		// points between 100 and 200, gives 2 + 0.5 = 2.5, so with step 100 the blue line ends at
		// 50 + 250 = 300.
		float position = (mLevel - minLevel + (float) (mPoints - mMinPoints)
				/ (mMaxPoints - mMinPoints));
		float levelPosition = x + position * step;
		// The reused Paint may still carry the gray filter from the previous draw, so it is
		// cleared before the lines and the blue icons.
		mPaint.setColorFilter(null);

		int blue = getColor(R.color.color_97d9fc);
		int gray = getColor(R.color.color_e1e1e1);

		// 画实下划线
		mPaint.setColor(blue);
		mPaint.setStyle(Style.FILL);
		canvas.drawLine(0, y2, levelPosition, y2, mPaint);
		mPaint.setColor(gray);
		canvas.drawLine(levelPosition, y2, width, y2, mPaint);

		mPaint.setStrokeWidth(stroke);
		int index = mLevel - minLevel;
		for (int i = 0; i < scope; i++) {
			Bitmap bm = ((BitmapDrawable) getResources().getDrawable(
					mIcons[i + minLevel])).getBitmap();
			// Draws from a mutable ARGB_8888 copy, which is recycled after use, leaving the
			// drawable's own bitmap untouched.
			bm = bm.copy(Config.ARGB_8888, true);
			if (i <= index) {
				mPaint.setColor(blue);
			} else {
				mPaint.setColor(gray);
				ColorMatrix cm = new ColorMatrix(); // 灰度化
				cm.setSaturation(0);
				ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
						cm);
				// Once set, the filter stays on for the remaining columns, which all lie past the
				// current level as well.
				mPaint.setColorFilter(colorMatrixFilter);
			}
			mRectF.top = h / 2;
			mRectF.bottom = h * 1.5f;
			// Scales the width to keep the aspect ratio at height h: a 40x20 bitmap with h of 16
			// becomes 32 wide.
			float bmWidth = (bm.getWidth() * h) / (float) bm.getHeight();
			mRectF.left = x - bmWidth / 2;
			mRectF.right = bmWidth / 2 + x;

			canvas.drawBitmap(bm, null, mRectF, mPaint);
			// The current level's dot is drawn 1.5 times larger than the others.
			if (i == index)
				canvas.drawCircle(x, y2, radius * 1.5f, mPaint);
			else
				canvas.drawCircle(x, y2, radius, mPaint);
			bm.recycle();
			x += step;
		}
		String levelInfo = String.format("当前积分：%d分，还差%d分升级至V%d会员",//
				mPoints,//
				mMaxPoints - mPoints + 1,//
				mLevel + 1);
		y2 += h * 1.5f;
		float w = DimensionUtils.getTextWidth(levelInfo, mPaint);

		mPaint.setColor(mTextColor);
		mPaint.setTextAlign(Align.LEFT);
		// Left-aligned at (width - w) / 2 so the measured text is centered horizontally.
		canvas.drawText(levelInfo, (width - w) / 2, y2 + h * 1.5f, mPaint);
	}

	int getColor(int id) {
		return getContext().getResources().getColor(id);
	}

}
