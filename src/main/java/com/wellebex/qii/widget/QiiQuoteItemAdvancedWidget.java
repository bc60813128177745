/*
 * Builds one quote row or tile whose layout is picked by a display-type string, then fills it from
 * a RealtimeViewModel. setDisplayType must run first. It inflates the matching layout, looks up
 * the text views into fields and shows a placeholder string in them. setRealtimeViewModel then
 * writes name, code, price, change and percent into whichever of those fields were found.
 * Price-related text is colored by comparing the latest price with the previous close, and block
 * tiles also show the first rise-leading stock. The future-list type has only a name label, set
 * through setFuctureShowName.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;

public class QiiQuoteItemAdvancedWidget extends LinearLayout {
	protected TextView mNameTV;
	protected TextView mCodeTV;
	protected TextView mPriceTV;
	protected TextView mChangeTV;
	protected TextView mPercentTV;
	/**
	 * Display-type keys, matched ignoring case in initViews; each key picks one layout.
	 */
	public static final String INDEXTILES = "indexTiles";
	public static final String BLOCKTILES = "blockTiles";
	public static final String LISTS = "lists";
	public static final String FUTURELISTS = "future_lists";
	private View quoteListView;
	private View indexView;

	private TextView mLeadStockName;
	private TextView mLeadStockCode;
	private TextView mLeadStockUpdown;
	private TextView mLeadStockPercent;
	
	private TextView mFutureName;
	private String mDisplayType;

	public QiiQuoteItemAdvancedWidget(Context context) {
		super(context);
	}

	public QiiQuoteItemAdvancedWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplayType(String displayType){
		this.mDisplayType=displayType;
		initViews(getContext());
	}
	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// The future-list layout has only its display label, so none of the quote fields are
		// looked up and initText does not run for it.
		if (FUTURELISTS.equalsIgnoreCase(mDisplayType)) {
			inflate(context, R.layout.widget_qii_quote_future_list_item, this);
			mFutureName = (TextView) findViewById(R.id.future_list_item_display_tv);
		}else{
			if (INDEXTILES.equalsIgnoreCase(mDisplayType)) {
				indexView = inflate(context,R.layout.widget_qii_quote_item, this);
			} else if (BLOCKTILES.equalsIgnoreCase(mDisplayType)) {
				inflate(context, R.layout.widget_qii_quote_block_item, this);
				mLeadStockName = (TextView) findViewById(R.id.lead_stock_name);
				mLeadStockCode = (TextView) findViewById(R.id.lead_stock_code);
				mLeadStockUpdown = (TextView) findViewById(R.id.lead_stock_price_change);
				mLeadStockPercent = (TextView) findViewById(R.id.lead_stock_change_percent);
			} else if (LISTS.equalsIgnoreCase(mDisplayType)) {
				quoteListView = inflate(context, R.layout.widget_qii_quote_list_item, this);
			}
			// These lookups run for every non-future type, so any id the inflated layout lacks
			// leaves its field null; that is why later code null-checks these fields.
			mNameTV = (TextView) findViewById(R.id.stock_name);
			mCodeTV = (TextView) findViewById(R.id.stock_code);
			mPriceTV = (TextView) findViewById(R.id.stock_price);
			mChangeTV = (TextView) findViewById(R.id.quote_updown);
			mPercentTV = (TextView) findViewById(R.id.quote_updown_percent);
			initText();
		}
	}
	/**
	 * Shows the placeholder text until real data arrives. Checking only the lead name view is
	 * enough because all four lead-stock views are found together in the block-tile branch.
	 */
	private void initText() {

		int color = QiiQuoteItemAdvancedWidget.this.getContext().getResources().getColor(R.color.qii_quote_nomal_text_color);
		int nullText = R.string.qii_quote_price_null;
		mNameTV.setText(nullText);
		if (mPriceTV != null) {
			mPriceTV.setText(nullText);
			mPriceTV.setTextColor(color);
		}
		if (mChangeTV != null) {
			mChangeTV.setText(nullText);
			mChangeTV.setTextColor(color);
		}
		if (mPercentTV != null) {
			mPercentTV.setText(nullText);
			mPercentTV.setTextColor(color);
		}
		if (mLeadStockName != null) {
			mLeadStockName.setText(nullText);
			mLeadStockCode.setText(nullText);
			mLeadStockUpdown.setText(nullText);
			mLeadStockPercent.setText(nullText);
		}
	}
	/**
	 * Returns without touching any view when the view model or its stock is null, so the
	 * placeholders or earlier values stay on screen.
	 */
	public void setRealtimeViewModel(RealtimeViewModel realtime) {
		if (realtime == null)
			return;
		Stock stock = realtime.getStock();
		if (stock == null)
			return;
		// Only the index tile keeps indexView, so only that layout has its background cleared once
		// data arrives.
		if (indexView != null) {
			indexView.setBackgroundDrawable(null);
		}
		// 股票名称
		mNameTV.setText(stock.getStockName());
		if (mCodeTV != null) {
			// 股票代码
			mCodeTV.setText(QiiStockUtils.getDisplayCode(stock));
		}
		// 最新价
		double price = realtime.getNewPrice();
		// 基准价
		double preClose = realtime.getPreClosePrice();
		// 颜色
		int color = ColorUtils.getColor(price, preClose);
		// The color comes from ColorUtils comparing price with preClose and is reused for price,
		// percent and change, so all three share one up/down color.
		if (mPriceTV != null) {
			mPriceTV.setText(FormatUtils.formatPrice(stock, price));
			mPriceTV.setTextColor(color);
		}
		if (mPercentTV != null) {
			// 价格涨幅
			mPercentTV.setText(realtime.getPriceChangePercent());
			// Tiles tint the percent text, while list rows fill the percent background with the
			// up/down color and draw white text on it.
			if (INDEXTILES.equalsIgnoreCase(mDisplayType) || BLOCKTILES.equalsIgnoreCase(mDisplayType)) {
				mPercentTV.setTextColor(color);
			} else {
				mPercentTV.setBackgroundColor(color);
				mPercentTV.setTextColor(QiiQuoteItemAdvancedWidget.this.getContext().getResources().getColor(R.color.white));
			}
		}
		if (mChangeTV != null) {
			// 价格涨跌
			mChangeTV.setText(realtime.getPriceChange());
			mChangeTV.setTextColor(color);
		}
		
		if(mLeadStockName!=null){
			ArrayList<Realtime> riseLeadingStocks = realtime.getRiseLeadingStocks();
			// Returning here leaves the other fields filled, since they were all written above;
			// only the lead-stock views keep their earlier text.
			if (riseLeadingStocks == null || riseLeadingStocks.isEmpty())
				return;
			int leadStockColor = QiiQuoteItemAdvancedWidget.this.getContext().getResources().getColor(R.color.qii_quote_label);
			// 领涨股
			Realtime leadStock = riseLeadingStocks.get(0);
			String leadStockName=leadStock.getName();
			// Names longer than four characters are cut to four plus a dot; for example, "ABCDEFG"
			// becomes "ABCD.".
			if(!TextUtils.isEmpty(leadStockName)&&leadStockName.length()>4){
				leadStockName = leadStockName.substring(0, 4)+".";
			}
			mLeadStockName.setText(leadStockName);
			mLeadStockCode.setText(leadStock.getCode());
			// 领涨股最新价
			mLeadStockUpdown.setText(FormatUtils.formatPrice(stock, leadStock.getNewPrice()));
			// 领涨股涨跌幅
			mLeadStockPercent.setText(leadStock.getPriceChangePrecent());

			// The lead-stock texts use a fixed label color instead of the up/down color. The lead
			// price above is formatted with the block's Stock, not with the leading stock.
			mLeadStockName.setTextColor(leadStockColor);
			mLeadStockCode.setTextColor(leadStockColor);
			mLeadStockUpdown.setTextColor(leadStockColor);
			mLeadStockPercent.setTextColor(leadStockColor);
		}
		
	}
	/**
	 * Only has an effect for the future-list type, the one branch that looks up mFutureName.
	 */
	public void setFuctureShowName(String name){
		if(mFutureName!=null){
			mFutureName.setText(name);
		}
	}
	
}
