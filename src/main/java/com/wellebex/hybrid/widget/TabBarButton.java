/*
 * A radio-style tab button that keeps sibling tabs in a TabBarGroup exclusive and can show a badge
 * (BadgeView) over itself. Its nested listener is installed as the button's real listener, and
 * setOnCheckedChangeListener only stores the caller's listener inside it, so group syncing runs
 * before the caller's callback on each check change. The badge is created lazily by the red point
 * methods, which share mWidth, the margin fields and mRedPointStyle. Offsets depend on the width
 * recorded by onMeasure, so calls made before the first measure use fixed default offsets.
 * onThemeChanged applies the tab look: text, padding, layout weight and a state-driven background.
 */
package com.wellebex.hybrid.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.wellebex.hybrid.HybridControl;
import com.wellebex.hybrid.utils.ResUtil;

public class TabBarButton extends RadioButton implements HybridControl{
	/**
	 * 默认样式，在RadioButton正中间，有左右偏移值，默认左偏移值的单位dp REDPOINTMARGIN_LEFT_DEFAULT
	 */
	public static final int RED_POINT_STYLE_DEFAULT = 0;

	/**
	 * 自定义热门样式，有左右对齐功能 调用时需使用setRedPointCustomerGravity()函数。
	 */
	public static final int RED_POINT_STYLE_HOT = 1;

	/**
	 * 自定义新样式，有左右对齐功能 调用时需使用setRedPointCustomerGravity()函数。
	 */
	public static final int RED_POINT_STYLE_NEW = 2;

	/**
	 * 自定义数量样式，有左右对齐功能 调用时需使用setRedPointCustomerGravity()函数。
	 */
	public static final int RED_POINT_STYLE_NUMBER = 3;

	/**
	 * 自定义文字样式，在RadioButton左上角 调用时需使用setRedPointCustomerGravity()函数。
	 */
	public static final int POSITION_TOP_LEFT = 1;

	/**
	 * 自定义文字样式，在RadioButton右上角 调用时需使用setRedPointCustomerGravity()函数。
	 */
	public static final int POSITION_TOP_RIGHT = 2;

	/**
	 * 自定义文字样式，在RadioButton左下角 调用时需使用setRedPointCustomerGravity()函数。
	 */
	public static final int POSITION_BOTTOM_LEFT = 3;

	/**
	 * 自定义文字样式，在RadioButton右下角 调用时需使用setRedPointCustomerGravity()函数。
	 */
	public static final int POSITION_BOTTOM_RIGHT = 4;

	/**
	 * 自定义文字样式，在RadioButton正中间 调用时需使用setRedPointCustomerGravity()函数。
	 */
	public static final int POSITION_CENTER = 5;

	/**
	 * Installed as the real checked-change listener; caller listeners are chained through it.
	 */
	private TabBarButton.OnCheckedChangeListener listener = new TabBarButton.OnCheckedChangeListener();

	private BadgeView mRedEffectView = null;

	private int mWidth = 0;

	/**
	 * Fixed horizontal badge offset used while mWidth is still 0, that is before the first
	 * measure.
	 */
	private int REDPOINTMARGIN_LEFT_DEFAULT = 92;

	private int REDPOINTMARGIN_TOP = 3;

	private int REDPOINTMARGIN_LEFTORRIGHT = 4;

	private int REDPOINT_TEXTSIZE = 9;

	private int REDPOINT_NUMBERTEXTSIZE = 9;

	private int REDPOINTMARGIN_DIAMETER = 11;

	/**
	 * Remembered so setRedPointNumberData updates the text only while the number style is active.
	 */
	private int mRedPointStyle = RED_POINT_STYLE_DEFAULT;

	public TabBarButton(Context context) {
		super(context);
		// The two-argument constructor skips this step; inflated buttons get the listener in
		// onFinishInflate instead.
		super.setOnCheckedChangeListener(listener);
	}

	public TabBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		super.setOnCheckedChangeListener(listener);
	}

	@Override
	public void onThemeChanged(Context context, String themePackage) {

		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setTextColor(Color.argb(255, 255, 255, 255));
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(getPaddingLeft(), 5, getPaddingRight(), 2);
		setSingleLine(true);
		setButtonDrawable(new BitmapDrawable((Bitmap) null));

		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		StateListDrawable bg = new StateListDrawable();

		// StateListDrawable uses the first state set that matches, so the focused and pressed
		// entries win over checked, and the empty set added last is the fallback for all other
		// states.
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused, -android.R.attr.state_pressed },
				ResUtil.getDrawable(context, "hl_bg_tab_button_s"));
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed },
				ResUtil.getDrawable(context, "hl_bg_tab_button_s"));
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
				ResUtil.getDrawable(context, "hl_bg_tab_button_d"));
		bg.addState(new int[] {}, ResUtil.getDrawable(context, "hl_bg_tab_button_n"));

		setBackgroundDrawable(bg);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stores the size from the width spec rather than getMeasuredWidth; for an AT_MOST spec
		// this is the upper bound.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		// Overridden so caller listeners don't replace the group-syncing wrapper; passing null
		// only removes the chained callback.
		this.listener.setListener(listener);
	}

	/**
	 * 设置红点效果，style 取 RED_POINT_STYLE_DEFAULT（默认红点样式）、RED_POINT_STYLE_HOT（热门效果）、
	 * RED_POINT_STYLE_NEW（新效果）或 RED_POINT_STYLE_NUMBER（数字效果）。
	 * 
	 * @param style
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setRedPointEffect(int style) {

		if (mRedEffectView == null) {
			mRedEffectView = new BadgeView(getContext(), this);
		}

		mRedPointStyle = style;

		float dy = getResources().getDisplayMetrics().density;

		if (style == RED_POINT_STYLE_DEFAULT) {
			if (mWidth == 0) {
				mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT, REDPOINTMARGIN_TOP);
			} else {
				// Places the badge just left of the middle: with mWidth 360 px and density 2, 360
				// / 2 / 2 - 4 gives 86.
				mRedEffectView.setBadgeMargin((int) (mWidth / 2f / dy - REDPOINTMARGIN_LEFTORRIGHT), REDPOINTMARGIN_TOP);
			}
			mRedEffectView.setWidth(REDPOINTMARGIN_DIAMETER);
			mRedEffectView.setHeight(REDPOINTMARGIN_DIAMETER);
		} else if (style == RED_POINT_STYLE_HOT) {
			// HOT and NEW are drawn as red text on a transparent badge background.
			setRedPointCustomerText("HOT", REDPOINT_TEXTSIZE, Color.RED);
		} else if (style == RED_POINT_STYLE_NEW) {
			setRedPointCustomerText("NEW", REDPOINT_TEXTSIZE, Color.RED);
		} else if (style == RED_POINT_STYLE_NUMBER) {
			// 默认选中数字为0
			setRedPointCustomerNumber(0, REDPOINT_NUMBERTEXTSIZE, Color.WHITE, Color.RED);
		}

		// Runs for every style value, including ones that match no constant, which keep the
		// badge's earlier settings.
		mRedEffectView.show();

	}

	public BadgeView getRedPointEffect() {
		return mRedEffectView;
	}

	/**
	 * 关闭红点效果。
	 */
	public void closeRedPointEffect() {
		closeRedPointEffect(mRedEffectView);
	}

	/**
	 * 关闭指定红点效果。
	 */
	public void closeRedPointEffect(BadgeView redpoint) {

		if (redpoint != null) {
			redpoint.hide();
		}

	}

	/**
	 * 自定义设置红点样式为 RED_POINT_STYLE_NUMBER后，需要自己更新数字。
	 * 
	 * @param n
	 */
	public void setRedPointNumberData(int n) {
		if (mRedEffectView != null && mRedPointStyle == RED_POINT_STYLE_NUMBER) {
			// Ignored unless the number style is active and a badge exists.
			mRedEffectView.setText(String.valueOf(n));
			// 重绘
			mRedEffectView.invalidate();
		}
	}

	/**
	 * 重新创建红点视图。
	 */
	public void initRedPointCustomerEffect() {
		// Always builds a new BadgeView, even if one exists; later red point calls configure the
		// new one.
		mRedEffectView = new BadgeView(getContext(), this);
	}

	/**
	 * 自定义设置红点@文字@样式。 调用setRedPointCustomerGravity()方法可调整位置。
	 * 
	 * @param text
	 * @param textsize
	 * @param color
	 */
	public void setRedPointCustomerText(String text, int textsize, int color) {
		if (mRedEffectView == null) {
			mRedEffectView = new BadgeView(getContext(), this);
		}

		float dy = getResources().getDisplayMetrics().density;

		Paint paint = new Paint();
		// Text size scaled to pixels, used only to measure the label width in the default-offset
		// branch.
		paint.setTextSize(textsize * dy);
		if (mWidth == 0) {
			// Before measuring, the offset is reduced by the label's pixel width: e.g. if "HOT"
			// measures 20 px, 92 - 20 gives 72.
			mRedEffectView.setBadgeMargin((REDPOINTMARGIN_LEFT_DEFAULT - (int) (paint.measureText(text))), REDPOINTMARGIN_TOP);
		} else {
			// After measuring, the shift is three times the text size instead: with 360 px,
			// density 2 and size 9, 90 - 4 - 27 gives 59.
			mRedEffectView.setBadgeMargin((int) (mWidth / 2f / dy - REDPOINTMARGIN_LEFTORRIGHT - textsize * 3), REDPOINTMARGIN_TOP);
		}

		mRedEffectView.setBadgeBackgroundColor(Color.TRANSPARENT);
		mRedEffectView.setText(text);
		mRedEffectView.setTextSize(textsize);
		mRedEffectView.setTextColor(color);
	}

	/**
	 * 设置红点@数字@样式。
	 * 
	 * @param textsize
	 * @param textcolor
	 */
	public void setRedPointCustomerNumber(int number, int textsize, int textcolor, int bgcolor) {
		// Creates the badge view when it does not exist yet, as the text variant does.
		if (mRedEffectView == null) {
			mRedEffectView = new BadgeView(getContext(), this);
		}
		float dy = getResources().getDisplayMetrics().density;
		// Before the first measure the number badge sits at the fixed default offset with a top
		// margin of 3; afterwards it moves left of center by its text size, e.g. 86 - 9 gives 77
		// for a 360 px width at density 2.
		if (mWidth == 0) {
			mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT, 3);
		} else {
			mRedEffectView.setBadgeMargin((int) (mWidth / 2f / dy - REDPOINTMARGIN_LEFTORRIGHT - textsize), REDPOINTMARGIN_TOP);
		}

		mRedEffectView.setBadgeBackgroundColor(bgcolor);
		mRedEffectView.setTextSize(textsize);
		mRedEffectView.setTextColor(textcolor);
		mRedEffectView.setText(String.valueOf(number));
	}

	/**
	 * 设置红点位置。有五个值可以选 POSITION_TOP_LEFT 左上角 POSITION_TOP_RIGHT
	 * 右上角 POSITION_BOTTOM_LEFT 左下角 POSITION_BOTTOM_RIGHT 右下角
	 * POSITION_CENTER 正中间
	 * 
	 * @param gravity
	 */
	public void setRedPointCustomerGravity(int gravity) {
		if (mRedEffectView != null) {
			// gravity is one of the POSITION_* constants, passed to the badge unchanged; nothing
			// happens until a badge exists.
			mRedEffectView.setBadgePosition(gravity);
		}
	}

	/**
	 * 左右偏移值，式样：text x + text长度（左偏移）：
	 * 
	 * @param redpointmarginleftorright
	 */
	public void setRedPointMarginLeftorright(int redpointmarginleftorright) {
		// Read by later offset computations and by redPointShowCustomer; an existing badge keeps
		// its margin until one of those runs.
		REDPOINTMARGIN_LEFTORRIGHT = redpointmarginleftorright;
	}

	/**
	 * 上下偏移值
	 * 
	 * @param redpointmarginTop
	 */
	public void setRedPointMarginTop(int redpointmarginTop) {
		REDPOINTMARGIN_TOP = redpointmarginTop;
	}

	public void setRedPointBackgroundColor(int color) {
		if (mRedEffectView != null) {
			mRedEffectView.setBadgeBackgroundColor(color);
		}
	}

	/**
	 * 强制自定义显示红点。 注意：红点必须指定坐标！
	 */
	public void redPointShowCustomer() {

		// Does nothing when the badge is already shown; otherwise it places the badge at the
		// configured left/right and top values used directly as margins, with no centering.
		if (mRedEffectView != null && !mRedEffectView.isShown()) {
			mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT, REDPOINTMARGIN_TOP);
			mRedEffectView.show();
		}
	}

	/**
	 * Wraps a caller listener and adds group behavior: when this button is checked and its tag
	 * under FragmentGroup.TAG_KEY_FRAGMENTGROUP_ID is a TabBarGroup, it unchecks the group's other
	 * radio buttons and passes this button's id to the group's default listener.
	 */
	public static class OnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

		private android.widget.CompoundButton.OnCheckedChangeListener listener;

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a newly checked state triggers group syncing; the caller listener is still
			// called for both checked and unchecked changes.
			if (isChecked && TabBarGroup.class.isInstance(buttonView.getTag(FragmentGroup.TAG_KEY_FRAGMENTGROUP_ID))) {
				TabBarGroup group = TabBarGroup.class.cast(buttonView.getTag(FragmentGroup.TAG_KEY_FRAGMENTGROUP_ID));
				setCheckedState(buttonView, group);
				group.getDefaultListener().onCheckedChanged(group, buttonView.getId());
			}

			if (listener != null) {
				listener.onCheckedChanged(buttonView, isChecked);
			}
		}

		public void setListener(android.widget.CompoundButton.OnCheckedChangeListener listener) {
			this.listener = listener;
		}

		/**
		 * Recurses into nested ViewGroups, so tabs wrapped in containers inside the group are also
		 * unchecked. For TabBarButtons, unchecking re-enters the wrapper with isChecked false,
		 * which skips the group branch.
		 */
		private void setCheckedState(CompoundButton buttonView, ViewGroup group) {
			int count = group.getChildCount();

			for (int i = 0; i < count; i++) {
				View child = group.getChildAt(i);
				if (RadioButton.class.isInstance(child)) {
					RadioButton button = RadioButton.class.cast(child);
					if (button != buttonView && button.isChecked()) {
						button.setChecked(false);
					}
				} else if (ViewGroup.class.isInstance(child)) {
					setCheckedState(buttonView, ViewGroup.class.cast(child));
				}
			}
		}
	}
}
