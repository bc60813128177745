/*
 * Shows a landscape summary of one quote: name, code, last and pre-close prices, change and change
 * percent, volume, traded amount and turnover rate. Outside the layout editor, the constructor
 * inflates the layout and resets every value to a placeholder in the default text color.
 * setViewModel then fills the fields from a RealtimeViewModel. It formats prices and volume per
 * stock and colors the last price and both change fields by comparing the new price with the
 * pre-close.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

public class QiiUSStockInfoLandscapeWidget extends LinearLayout {
	private TextView mTurnoverRateTV;
	private TextView mLastTV;
	private TextView mPrecloseTV;
	private TextView mMoneyTV;
	private TextView mUpdownTV;
	private TextView mUpdownPercentTV;
	private TextView mVolumeTV;
	private TextView mStockNameTV;
	private TextView mstockCodeTV;
	private TextView mTurnoverRateLabelTV;

	
	public QiiUSStockInfoLandscapeWidget(Context context) {
		this(context, null);
	}

	public QiiUSStockInfoLandscapeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated, so every text view field stays null and the
		// setters must not be called there.
		if (!isInEditMode()) {
			initView(context);
			initTextValueAndColor();
		}
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		inflate(context, R.layout.qii_widget_us_stock_info_landscape, this);
		mTurnoverRateTV = (TextView) findViewById(R.id.quote_turnover_rate);
		mTurnoverRateLabelTV = (TextView) findViewById(R.id.quote_turnover_rate_label);
		mLastTV = (TextView) findViewById(R.id.quote_last);
		mPrecloseTV = (TextView) findViewById(R.id.quote_preclose);
		mMoneyTV = (TextView) findViewById(R.id.quote_money);
		mUpdownTV = (TextView) findViewById(R.id.quote_updown);
		mUpdownPercentTV = (TextView) findViewById(R.id.quote_updown_percent);
		mVolumeTV = (TextView) findViewById(R.id.quote_volume);
		mStockNameTV = (TextView) findViewById(R.id.stock_name);
		mstockCodeTV = (TextView) findViewById(R.id.stock_code);
	}

	/**
	 * Public, so it can be called again to put the nine value fields back to the placeholder
	 * string and default color; the turnover-rate label is not touched.
	 */
	public void initTextValueAndColor() {
		mTurnoverRateTV.setText(R.string.qii_quote_price_null);
		mLastTV.setText(R.string.qii_quote_price_null);
		mPrecloseTV.setText(R.string.qii_quote_price_null);
		mMoneyTV.setText(R.string.qii_quote_price_null);
		mUpdownTV.setText(R.string.qii_quote_price_null);
		mUpdownPercentTV.setText(R.string.qii_quote_price_null);
		mVolumeTV.setText(R.string.qii_quote_price_null);
		mStockNameTV.setText(R.string.qii_quote_price_null);
		mstockCodeTV.setText(R.string.qii_quote_price_null);

		mTurnoverRateTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mLastTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mPrecloseTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mMoneyTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mUpdownTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mUpdownPercentTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mVolumeTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mStockNameTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mstockCodeTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));

	}

	/**
	 * Resolves a color resource through the context's Resources.
	 */
	private int getColor(int colorResId) {
		return getContext().getResources().getColor(colorResId);
	}

	/**
	 * A null model is ignored and the previous values stay. The turnover, amount and change
	 * strings arrive preformatted from the model; only prices and volume are formatted here.
	 */
	public void setViewModel(RealtimeViewModel realtimeViewModel) {
		if (realtimeViewModel != null) {
			Stock stock = realtimeViewModel.getStock();
			mTurnoverRateTV.setText(realtimeViewModel.getChangedHandRatio());
			mLastTV.setText(FormatUtils.formatPrice(stock, realtimeViewModel.getNewPrice()));
			double preClosePrice = realtimeViewModel.getPreClosePrice();
			mPrecloseTV.setText(FormatUtils.formatPrice(stock, preClosePrice));
			// All three fields share one color, from ColorUtils comparing the new price with the
			// pre-close price.
			mLastTV.setTextColor(ColorUtils.getColor(realtimeViewModel.getNewPrice(), preClosePrice));
			mUpdownTV.setTextColor(ColorUtils.getColor(realtimeViewModel.getNewPrice(), preClosePrice));
			mUpdownPercentTV.setTextColor(ColorUtils.getColor(realtimeViewModel.getNewPrice(), preClosePrice));
			mMoneyTV.setText(realtimeViewModel.getTotalMoneyStr());
			mUpdownTV.setText(realtimeViewModel.getPriceChange());
			mUpdownPercentTV.setText(realtimeViewModel.getPriceChangePercent());
			mVolumeTV.setText(FormatUtils.formatStockVolume(stock, realtimeViewModel.getTotalVolume()));
			mStockNameTV.setText(stock.getStockName());
			// The code text comes from QiiStockUtils.getDisplayCode rather than straight from the
			// stock.
			mstockCodeTV.setText(QiiStockUtils.getDisplayCode(stock));
			hideTurnoverRate(stock);
		}
	}
	
	private void hideTurnoverRate(Stock stock){
	}

}
