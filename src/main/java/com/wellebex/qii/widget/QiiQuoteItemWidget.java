/*
 * Builds one quote row or tile, like the advanced widget, with two additions. An optional
 * GmuConfig can override text colors by style key, and a sort key picks what the percent field
 * shows. setDisplayType must run first to inflate the layout for the type, look up views and show
 * placeholders. setRealtimeViewModel then fills those views, and the list layout also gets market
 * and business flags through QuoteUtils. A configured color replaces the default only when
 * getStyleColor returns something other than Integer.MIN_VALUE.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;

public class QiiQuoteItemWidget extends LinearLayout {
	protected TextView mNameTV;
	protected TextView mCodeTV;
	protected TextView mPriceTV;
	protected TextView mChangeTV;
	protected TextView mPercentTV;
	public static final String INDEXTILES = "indexTiles";
	public static final String BLOCKTILES = "blockTiles";
	public static final String LISTS = "lists";
	public static final String FUTURELISTS = "future_lists";
	public static final String CUSTOM = "custom";
	
	private View quoteListView;
	private View indexView;

	private TextView mLeadStockName;
	private TextView mLeadStockCode;
	private TextView mLeadStockUpdown;
	private TextView mLeadStockPercent;
	
	private TextView msMarketTv;
	private TextView msBusi01Tv;
	private TextView msBusi02Tv;
	
	private TextView mFutureName;
	private String mDisplayType;
	/**
	 * Stays null when the attribute-set constructor is used. Every use checks for null and falls
	 * back to resource colors.
	 */
	private GmuConfig mGmuConfig;
	
	public QiiQuoteItemWidget(Context context, GmuConfig gmuConfig) {
		super(context);
		this.mGmuConfig = gmuConfig;
	}

	public QiiQuoteItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplayType(String displayType){
		this.mDisplayType=displayType;
		initViews(getContext());
	}
	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		if (FUTURELISTS.equalsIgnoreCase(mDisplayType)) {
			inflate(context, R.layout.widget_qii_quote_future_list_item, this);
			mFutureName = (TextView) findViewById(R.id.future_list_item_display_tv);
		}else{
			// The custom type reuses the index tile layout and, like it, keeps indexView so its
			// background is cleared when data arrives.
			if (INDEXTILES.equalsIgnoreCase(mDisplayType) || CUSTOM.equalsIgnoreCase(mDisplayType)) {
				indexView = inflate(context,R.layout.widget_qii_quote_item, this);
			} else if (BLOCKTILES.equalsIgnoreCase(mDisplayType)) {
				inflate(context, R.layout.widget_qii_quote_block_item, this);
				mLeadStockName = (TextView) findViewById(R.id.lead_stock_name);
				mLeadStockCode = (TextView) findViewById(R.id.lead_stock_code);
				mLeadStockUpdown = (TextView) findViewById(R.id.lead_stock_price_change);
				mLeadStockPercent = (TextView) findViewById(R.id.lead_stock_change_percent);
			} else if (LISTS.equalsIgnoreCase(mDisplayType)) {
				quoteListView = inflate(context, R.layout.widget_qii_quote_list_item, this);
				// Only the list layout looks up the market flag view and the two business flag
				// views, so the flag calls in setRealtimeViewModel run for lists only.
				msMarketTv = (TextView)findViewById(R.id.MyStockMarketTv);
				msBusi01Tv = (TextView)findViewById(R.id.MyStockBusiIcon1);
				msBusi02Tv = (TextView)findViewById(R.id.MyStockBusiIcon2);
			}
			mNameTV = (TextView) findViewById(R.id.stock_name);
			mCodeTV = (TextView) findViewById(R.id.stock_code);
			mPriceTV = (TextView) findViewById(R.id.stock_price);
			mChangeTV = (TextView) findViewById(R.id.quote_updown);
			mPercentTV = (TextView) findViewById(R.id.quote_updown_percent);
			initText();
		}
	}
	/**
	 * Unlike in the advanced widget, the name view also gets the normal text color here, so the
	 * configured stockInfoColor applies to placeholders.
	 */
	private void initText() {

		int color = getNormalTextColor();
		int nullText = R.string.qii_quote_price_null;
		mNameTV.setText(nullText);
		mNameTV.setTextColor(color);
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
	 * Starts from the resource color and switches to the configured "stockInfoColor" only when a
	 * config exists and returns a value other than Integer.MIN_VALUE, which this code treats as
	 * not configured.
	 */
	private int getNormalTextColor() {
		int color = getContext().getResources().getColor(R.color.qii_quote_nomal_text_color);
		if (mGmuConfig != null) {
			int clr = mGmuConfig.getStyleColor("stockInfoColor");
			if (clr != Integer.MIN_VALUE) {
				color = clr;
			}
		}
		return color;
	}
	/**
	 * sorts is a sort-field key; a null or empty key makes the percent field show the price change
	 * percent.
	 */
	public void setRealtimeViewModel(RealtimeViewModel realtime, String sorts) {
		if (realtime == null)
			return;
		Stock stock = realtime.getStock();
		if (stock == null)
			return;
		if (indexView != null) {
			indexView.setBackgroundDrawable(null);
		}
		// 股票名称
		String name = stock.getStockName();
		// Trimming strips leading and trailing spaces from the stock name; a null name is passed
		// to setText unchanged.
		if (name != null) {
			name = name.trim();
		}
		
		mNameTV.setText(name);
		// The configured name color applies only when present; otherwise the color set by initText
		// stays.
		if (mGmuConfig != null) {
			int clr = mGmuConfig.getStyleColor("stockNameColor");
			if (clr != Integer.MIN_VALUE) {
				mNameTV.setTextColor(clr);
			}
		}
		if (mCodeTV != null) {
			// 股票代码
			mCodeTV.setText(QiiStockUtils.getDisplayCode(stock));
			if (mGmuConfig != null) {
				int clr = mGmuConfig.getStyleColor("stockCodeColor");
				if (clr != Integer.MIN_VALUE) {
					// Any exception while setting the code color is printed and ignored, so the
					// code view keeps its earlier color.
					try{
						mCodeTV.setTextColor(clr);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 最新价
		double price = realtime.getNewPrice();
		// 基准价
		double preClose = realtime.getPreClosePrice();
		// 颜色
		int color = ColorUtils.getColor(price, preClose);
		if (mPriceTV != null) {
			mPriceTV.setText(FormatUtils.formatPrice(stock, price));
			mPriceTV.setTextColor(color);
		}
		
		if(msMarketTv != null){
			QuoteUtils.setMarketFlag(getContext().getResources(), msMarketTv, stock);
		}
		// Business flags are set only when both flag views exist, since QuoteUtils.setBusiFlag
		// fills the pair together.
		if(msBusi01Tv != null && msBusi02Tv != null){
			QuoteUtils.setBusiFlag(getContext().getResources(), msBusi01Tv, msBusi02Tv, stock);
		}
		
		if (mPercentTV != null) {
			String txt = "";
			// A key that maps to PRICE_CHANGE shows the absolute change, and one that maps to
			// CHANGE_HAND_RADIO shows getChangedHandRatio. Any other sort, a key that getSortField
			// maps to null, or no key at all falls back to getPriceChangePercent.
			if (!TextUtils.isEmpty(sorts)) {
				CommonTools.QUOTE_SORT sortId_ = CommonTools.getSortField(sorts);
				if (sortId_ != null) {
					if (sortId_ == CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT) {
						txt = realtime.getPriceChangePercent();
					} else if (sortId_ == CommonTools.QUOTE_SORT.PRICE_CHANGE) {
						txt = realtime.getPriceChange();
					} else if (sortId_ == CommonTools.QUOTE_SORT.CHANGE_HAND_RADIO) {
						txt = realtime.getChangedHandRatio();
					} else {
						txt = realtime.getPriceChangePercent();
					}
				} else {
					txt = realtime.getPriceChangePercent();
				}
			} else {
				txt = realtime.getPriceChangePercent();
			}
			// 按排序字段显示的值
			mPercentTV.setText(txt);
			// Every display type colors the percent text here, never its background, unlike list
			// rows in the advanced widget.
			mPercentTV.setTextColor(color);
		}
		if (mChangeTV != null) {
			// 价格涨跌
			mChangeTV.setText(realtime.getPriceChange());
			mChangeTV.setTextColor(color);
		}
		
		if(mLeadStockName!=null){
			ArrayList<Realtime> riseLeadingStocks = realtime.getRiseLeadingStocks();
			// Returning here leaves the main fields filled; only the lead-stock views keep their
			// placeholder or earlier text.
			if (riseLeadingStocks == null || riseLeadingStocks.isEmpty())
				return;
			QiiQuoteItemWidget.this.getContext().getResources().getColor(R.color.qii_quote_label);
			// 领涨股
			Realtime leadStock = riseLeadingStocks.get(0);
			String leadStockName=leadStock.getName();
			if(leadStockName != null){
				leadStockName = leadStockName.trim();
			}
			// Trimmed names longer than six characters become their first six plus "..."; for
			// example, " ABCDEFGH " trims to "ABCDEFGH" (8 chars) and shows "ABCDEF...".
			if(!TextUtils.isEmpty(leadStockName)&&leadStockName.length()>6){
				leadStockName = leadStockName.substring(0, 6)+"...";
			}
			mLeadStockName.setText(leadStockName);
			mLeadStockCode.setText(leadStock.getCode());
			// 领涨股最新价
			mLeadStockUpdown.setText(FormatUtils.formatPrice(stock, leadStock.getNewPrice()));
			// 领涨股涨跌幅
			mLeadStockPercent.setText(leadStock.getPriceChangePrecent());
			
			// The lead-stock texts use the normal text color, which honors a configured
			// stockInfoColor, instead of the up/down color. The lead price above is formatted with
			// the block's Stock.
			int lead_color = getNormalTextColor();
			mLeadStockName.setTextColor(lead_color);
			mLeadStockCode.setTextColor(lead_color);
			mLeadStockUpdown.setTextColor(lead_color);
			mLeadStockPercent.setTextColor(lead_color);
		}
		
	}
	/**
	 * Only the future-list type has mFutureName; the configured stockNameColor is applied when one
	 * is set.
	 */
	public void setFuctureShowName(String name){
		if(mFutureName!=null){
			mFutureName.setText(name);
			if (mGmuConfig != null) {
				int clr = mGmuConfig.getStyleColor("stockNameColor");
				if (clr != Integer.MIN_VALUE) {
					mFutureName.setTextColor(clr);
				}
			}
		}
	}
	
}
