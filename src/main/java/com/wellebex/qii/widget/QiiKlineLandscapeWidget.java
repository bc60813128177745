/*
 * Inflates a layout that holds a QwKlineView and a function bar. It adds one button per
 * TechnicalIndicatorType value to that bar. Each button carries its enum constant as a tag, so one
 * shared click listener can set that type on the chart. After any type change the buttons are
 * recolored against the chart's current type. The other public methods pass data, events and
 * redraw requests to the chart.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.widget.QwKlineView;

import org.json.JSONObject;

/**
 * 横屏K线: K线图和下方切换技术指标的按钮
 */
public class QiiKlineLandscapeWidget extends FrameLayout {
	private QwKlineView mKlineView;
	private LinearLayout mFuncsBar;

	public QiiKlineLandscapeWidget(Context context, JSONObject styleConfigJb) {
		super(context);
		initView(context, styleConfigJb);
	}

	private void initView(Context context, JSONObject styleConfigJb) {
		inflate(context, R.layout.qii_widget_kline_landscape, this);
		mKlineView = (QwKlineView) findViewById(R.id.quote_kline_view);
		mFuncsBar = (LinearLayout) findViewById(R.id.kline_funcs_bar);
		// Integer.MIN_VALUE means the style config gives no color, so the layout's own background
		// stays.
		int navBg = GmuConfigTools.getGmuStyleColorValue(styleConfigJb, "infoBackgroundColor");
		if (navBg != Integer.MIN_VALUE) {
			mFuncsBar.setBackgroundColor(navBg);
		}
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTechnicalIndicatorType((QwKlineView.TechnicalIndicatorType) v.getTag());
			}
		};
		// Buttons follow the enum's declaration order, each with equal weight in the bar.
		for (QwKlineView.TechnicalIndicatorType type : QwKlineView.TechnicalIndicatorType.values()) {
			TextView button = new TextView(context);
			button.setText(type.toString());
			button.setTag(type);
			button.setGravity(Gravity.CENTER);
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			button.setPadding(padding, padding, padding, padding);
			button.setOnClickListener(onClickListener);
			mFuncsBar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// The first highlight matches whatever type the chart starts with.
		updateFuncsButtons();
	}

	/**
	 * 当前指标的按钮高亮
	 */
	private void updateFuncsButtons() {
		for (int i = 0; i < mFuncsBar.getChildCount(); i++) {
			TextView button = (TextView) mFuncsBar.getChildAt(i);
			// Identity comparison is enough because enum constants are singletons.
			boolean active = button.getTag() == mKlineView.getTechnicalIndicatorType();
			button.setTextColor(getResources().getColor(active ? R.color.kline_funcs_btn_active : R.color.kline_funcs_btn));
		}
	}

	public void setViewModel(KlineViewModel viewModel) {
		mKlineView.setData(viewModel);
	}

	public void setKlineEvent(QwKlineView.IKlineEvent event) {
		mKlineView.setKlineEvent(event);
	}

	public void dataAdded(int n) {
		mKlineView.dataAdded(n);
	}

	public void invalidateKlineView() {
		mKlineView.invalidate();
	}

	public QwKlineView.TechnicalIndicatorType getTechnicalIndicatorType() {
		return mKlineView.getTechnicalIndicatorType();
	}

	/**
	 * The chart is updated first because updateFuncsButtons reads the type back from it.
	 */
	public void setTechnicalIndicatorType(QwKlineView.TechnicalIndicatorType type) {
		mKlineView.setTechnicalIndicatorType(type);
		updateFuncsButtons();
	}
}
