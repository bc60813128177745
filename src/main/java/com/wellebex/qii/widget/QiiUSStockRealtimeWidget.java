/*
 * Shows a US stock's quote panel: it inflates qii_widget_us_stock_info into this vertical
 * LinearLayout, binds its text views once, and fills them with a placeholder string until data
 * arrives. setRealtimeViewModel then writes prices, per-share figures, volume and change values
 * from a RealtimeViewModel. It colors the last price and the change fields by comparing the new
 * price with the previous close, and either shows or collapses the after-hours row. The view
 * fields are bound only in the constructor, so both public methods rely on construction having
 * finished and on the layout holding every id looked up.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.ViewModel;

/**
 * 股票分时信息面板
 * 
 */
public class QiiUSStockRealtimeWidget extends LinearLayout implements
		IRealtimeWidget {

	/**
	 * Regular-session price views; mLastTV is also recolored by price direction on each update.
	 */
	private TextView mHighTV;
	private TextView mOpenTV;
	private TextView mLowTV;
	private TextView mLastTV;
	private TextView mPrecloseTV;

	private TextView mEpsTV;
	private TextView mPeTV;
	private TextView mMarketValueTV;
	private TextView m52WeekHighTV;
	private TextView m52WeekLowTV;
	/**
	 * mUpdownTV and mUpdownPercentTV receive strings already formatted by the view model, not
	 * doubles run through FormatUtils.
	 */
	private TextView mUpdownTV;
	private TextView mUpdownPercentTV;
	private TextView mVolumeTV;

	// 盘后行情面板
	private TextView mPopcLabelTV;
	/**
	 * After-hours price, change and percent views are hidden with GONE when there is no
	 * after-hours price, while mPopcLabelTV stays visible to say so.
	 */
	private TextView mPopcPriceTV;
	private TextView mPopcPriceChangeTV;
	private TextView mPopcPercentTV;

	public QiiUSStockRealtimeWidget(Context context) {
		this(context, null);
	}

	public QiiUSStockRealtimeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Views must be bound before the placeholders are written, since initTextValueAndColor
		// dereferences every field.
		initView(context);
		initTextValueAndColor();
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		inflate(context, R.layout.qii_widget_us_stock_info, this);

		mHighTV = (TextView) findViewById(R.id.quote_high);
		mOpenTV = (TextView) findViewById(R.id.quote_open);
		mLowTV = (TextView) findViewById(R.id.quote_low);
		mLastTV = (TextView) findViewById(R.id.quote_last);
		mPrecloseTV = (TextView) findViewById(R.id.quote_preclose);

		mEpsTV = (TextView) findViewById(R.id.quote_eps);
		mPeTV = (TextView) findViewById(R.id.quote_pe);
		mMarketValueTV = (TextView) findViewById(R.id.quote_market_value);
		m52WeekHighTV = (TextView) findViewById(R.id.quote_52_week_high);
		m52WeekLowTV = (TextView) findViewById(R.id.quote_52_week_low);
		mUpdownTV = (TextView) findViewById(R.id.quote_updown);
		mUpdownPercentTV = (TextView) findViewById(R.id.quote_updown_percent);
		mVolumeTV = (TextView) findViewById(R.id.quote_volume);

		mPopcLabelTV = (TextView) findViewById(R.id.popc_label);
		mPopcPriceTV = (TextView) findViewById(R.id.popc_price);
		mPopcPriceChangeTV = (TextView) findViewById(R.id.popc_price_change);
		mPopcPercentTV = (TextView) findViewById(R.id.popc_price_change_percent);

		mLastTV.setFocusable(true);
		mLastTV.setFocusableInTouchMode(true);
		mLastTV.requestFocus();
	}

	/**
	 * Resets all seventeen views to the placeholder text, but only the thirteen regular-session
	 * views get the normal color back; the four after-hours views keep their current color and
	 * visibility.
	 */
	public void initTextValueAndColor() {
		mHighTV.setText(R.string.qii_quote_price_null);
		mOpenTV.setText(R.string.qii_quote_price_null);
		mLowTV.setText(R.string.qii_quote_price_null);
		mLastTV.setText(R.string.qii_quote_price_null);
		mPrecloseTV.setText(R.string.qii_quote_price_null);
		mEpsTV.setText(R.string.qii_quote_price_null);
		mPeTV.setText(R.string.qii_quote_price_null);
		mMarketValueTV.setText(R.string.qii_quote_price_null);
		m52WeekHighTV.setText(R.string.qii_quote_price_null);
		m52WeekLowTV.setText(R.string.qii_quote_price_null);
		mUpdownTV.setText(R.string.qii_quote_price_null);
		mUpdownPercentTV.setText(R.string.qii_quote_price_null);
		mVolumeTV.setText(R.string.qii_quote_price_null);

		mPopcLabelTV.setText(R.string.qii_quote_price_null);
		mPopcPriceTV.setText(R.string.qii_quote_price_null);
		mPopcPriceChangeTV.setText(R.string.qii_quote_price_null);
		mPopcPercentTV.setText(R.string.qii_quote_price_null);

		mHighTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mOpenTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mLowTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mLastTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mPrecloseTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mEpsTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mPeTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mMarketValueTV
				.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		m52WeekHighTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		m52WeekLowTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mUpdownTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mUpdownPercentTV
				.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
		mVolumeTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
	}

	/**
	 * Resolves a color resource through the widget's own context resources.
	 */
	private int getColor(int colorResId) {
		return getContext().getResources().getColor(colorResId);
	}

	@Override
	public void setRealtimeViewModel(ViewModel realtimeViewModel) {
		// Any other ViewModel type, or null, fails the instanceof test and leaves the panel
		// unchanged.
		RealtimeViewModel viewModel = null;
		if (realtimeViewModel instanceof RealtimeViewModel) {
			viewModel = (RealtimeViewModel) realtimeViewModel;
		}
		if (viewModel != null) {
			// Price fields go through FormatUtils.formatPrice with this stock, whereas EPS, PE,
			// market value and the change strings are shown exactly as the view model returns
			// them.
			Stock stock = viewModel.getStock();

			mHighTV.setText(FormatUtils.formatPrice(stock,
					viewModel.getHighPrice()));
			mOpenTV.setText(FormatUtils.formatPrice(stock,
					viewModel.getOpenPrice()));
			mLowTV.setText(FormatUtils.formatPrice(stock,
					viewModel.getLowPrice()));
			mLastTV.setText(FormatUtils.formatPrice(stock,
					viewModel.getNewPrice()));
			// Kept in a local because it is both displayed and used as the reference for the color
			// below.
			double preClosePrice = viewModel.getPreClosePrice();
			mPrecloseTV.setText(FormatUtils.formatPrice(stock, preClosePrice));
			mEpsTV.setText(viewModel.getEPS());
			mPeTV.setText(viewModel.getPE());
			mMarketValueTV.setText(viewModel.getTotalMarketValue());
			m52WeekHighTV.setText(FormatUtils.formatPrice(stock,
					viewModel.get52WeekHighPrice()));
			m52WeekLowTV.setText(FormatUtils.formatPrice(stock,
					viewModel.get52WeekLowPrice()));
			mUpdownTV.setText(viewModel.getPriceChange());
			mUpdownPercentTV.setText(viewModel.getPriceChangePercent());
			mVolumeTV.setText(FormatUtils.formatStockVolume(stock,
					viewModel.getTotalVolume()));
			
			// The same color goes to the last price and both change fields, so within this update
			// they match.
			int color = ColorUtils.getColor(viewModel.getNewPrice(),
					preClosePrice);
			mUpdownTV.setTextColor(color);
			mUpdownPercentTV.setTextColor(color);
			mLastTV.setTextColor(color);
			
			double popcPrice = viewModel.getBeforeAfterPrice();
			// A zero or negative after-hours price counts as no after-hours data.
			if(popcPrice > 0){
				/*
				 * 有盘后数据
				 */
				mPopcPriceTV.setVisibility(View.VISIBLE);
				mPopcPriceChangeTV.setVisibility(View.VISIBLE);
				mPopcPercentTV.setVisibility(View.VISIBLE);
			
				// 以最新价为基准，最新价为0时改用昨收价
				double closePrice = viewModel.getNewPrice();
				// Example: new price 0, previous close 12.00 and after-hours 12.30 give base
				// 12.00, change 0.30 and ratio 0.025.
				if (0 == closePrice) {
					// 昨收价格
					closePrice = viewModel.getPreClosePrice();
				}
				
				mPopcLabelTV.setText("盘后");
				mPopcPriceTV.setText(FormatUtils.formatPrice(stock, popcPrice));

				// 计算涨跌值，两价相等时涨跌值显示0.000
				double priceChangeValue = popcPrice - closePrice;
				// An exactly zero change is written as the literal 0.000 instead of passing
				// through formatPrice.
				if (0.0 == priceChangeValue) {
					mPopcPriceChangeTV.setText("0.000");
				} else {
					mPopcPriceChangeTV.setText(FormatUtils.formatPrice(stock, priceChangeValue));
				}

				// When both the new price and the previous close are 0 there is no base for a
				// ratio, so the placeholder string is shown instead.
				if (0 != closePrice) {
					// formatPercent receives a ratio, not a percent: a change of 0.5 over a base
					// of 10 passes 0.05.
					mPopcPercentTV.setText(FormatUtils.formatPercent(priceChangeValue / closePrice));
				} else {
					mPopcPercentTV.setText(R.string.qii_quote_price_null);
				}

				// The after-hours color compares the after-hours price against the same base used
				// for the change, which is the previous close only when the new price is 0.
				color = ColorUtils.getColor(popcPrice, closePrice);
				mPopcPriceTV.setTextColor(color);
				mPopcPriceChangeTV.setTextColor(color);
				mPopcPercentTV.setTextColor(color);
			}else{
				/*
				 * 无盘后数据
				 */
				mPopcPriceTV.setVisibility(View.GONE);
				mPopcPriceChangeTV.setVisibility(View.GONE);
				mPopcPercentTV.setVisibility(View.GONE);
				mPopcLabelTV.setText("无盘后数据");
			}
		}
	}
}
