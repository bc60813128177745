/*
 * Shows a horizontal strip of four text fields (name, last price, change, change percent) followed
 * by a weighted row of labelled values. setDisplayProperty chooses the labels and builds one
 * placeholder child per label. setViewModel then refreshes every field from a RealtimeViewModel.
 * getContent maps each label to a value. The labels array and the info row's children are matched
 * by index, so setDisplayProperty must run before setViewModel for any extra items to appear.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

/**
 * 横屏的股票信息条: 名称, 最新价, 涨跌, 涨跌幅, 再加上 setDisplayProperty 给出的若干项(键同 QWStockRealtimeWidget)
 */
public class QWStockInfoLandscapeWidget extends LinearLayout {

	private TextView mStockNameTV, mLastTV, mUpdownTV, mUpdownPercentTV;
	private LinearLayout mInfoLayout;
	/**
	 * An empty default makes the label loop in setViewModel do nothing until labels are set.
	 */
	private String[] mLabels = new String[0];

	public QWStockInfoLandscapeWidget(Context context) {
		this(context, null);
	}

	public QWStockInfoLandscapeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mStockNameTV = addTextView();
		mLastTV = addTextView();
		mUpdownTV = addTextView();
		mUpdownPercentTV = addTextView();
		mInfoLayout = new LinearLayout(context);
		mInfoLayout.setOrientation(HORIZONTAL);
		addView(mInfoLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	private TextView addTextView() {
		TextView tv = new TextView(getContext());
		// 6dp on each side, e.g. 18 px at density 3.
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, 0, padding, 0);
		tv.setText("--");
		addView(tv);
		return tv;
	}

	/**
	 * 要显示的项, 如 "今　开", "昨　收", "成交量", "换手率"
	 */
	public void setDisplayProperty(String[] labels) {
		mLabels = labels;
		// Old children are removed so the child count always equals the new label count.
		mInfoLayout.removeAllViews();
		for (String label : labels) {
			TextView tv = new TextView(getContext());
			tv.setText(label + " --");
			tv.setTextColor(getResources().getColor(R.color.QW_quote_nomal_text_color));
			mInfoLayout.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setViewModel(RealtimeViewModel viewModel, GmuConfig config) {
		Stock stock = viewModel.getStock();
		if (stock != null) {
			mStockNameTV.setText(stock.getStockName());
		}
		mLastTV.setText(FormatUtils.formatPrice(stock, viewModel.getNewPrice()));
		mUpdownTV.setText(viewModel.getPriceChange());
		mUpdownPercentTV.setText(viewModel.getPriceChangePercent());
		// One color, from comparing the new price with the previous close, is shared by price,
		// change and percent so they always agree.
		int color = ColorUtils.getColor(viewModel.getNewPrice(), viewModel.getPreClosePrice());
		mLastTV.setTextColor(color);
		mUpdownTV.setTextColor(color);
		mUpdownPercentTV.setTextColor(color);
		// Integer.MIN_VALUE means no text color configured, whether config is null or lacks the
		// key; the current colors are then kept.
		int textColor = config == null ? Integer.MIN_VALUE : config.getStyleColor("textColor");
		if (textColor != Integer.MIN_VALUE) {
			mStockNameTV.setTextColor(textColor);
		}
		for (int i = 0; i < mLabels.length; i++) {
			TextView tv = (TextView) mInfoLayout.getChildAt(i);
			// For the label 成交量 the text becomes that label, a space, then getTotalVolumeStr().
			tv.setText(mLabels[i] + " " + getContent(mLabels[i], viewModel));
			if (textColor != Integer.MIN_VALUE) {
				tv.setTextColor(textColor);
			}
		}
	}

	/**
	 * Labels are matched exactly, including the full-width space inside the two-character ones;
	 * any unmatched label yields "--".
	 */
	private String getContent(String label, RealtimeViewModel viewModel) {
		Stock stock = viewModel.getStock();
		if ("今　开".equals(label)) {
			return FormatUtils.formatPrice(stock, viewModel.getOpenPrice());
		} else if ("昨　收".equals(label)) {
			return FormatUtils.formatPrice(stock, viewModel.getPreClosePrice());
		} else if ("最　高".equals(label)) {
			return FormatUtils.formatPrice(stock, viewModel.getHighPrice());
		} else if ("最　低".equals(label)) {
			return FormatUtils.formatPrice(stock, viewModel.getLowPrice());
		} else if ("成交量".equals(label)) {
			return viewModel.getTotalVolumeStr();
		} else if ("换手率".equals(label)) {
			return viewModel.getChangedHandRatio();
		} else if ("成交额".equals(label)) {
			return viewModel.getTotalMoneyStr();
		}
		return "--";
	}
}
