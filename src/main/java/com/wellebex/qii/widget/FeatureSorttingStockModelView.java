/*
 * Stock list row filled from a StockRankViewModel. setStockModel reads six rank fields by numeric
 * id and parses two of them as floats. From those numbers it picks "--" placeholders, the price
 * color, and a grey, green or red background for the change block. The single-field setters each
 * write one view of the inflated quote_stocklist_item layout. setStock ignores its argument and
 * mStock is never assigned, so getStock returns null, as getStockModel does.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.viewmodel.StockRankViewModel;

public class FeatureSorttingStockModelView extends BaseStockView {

	private Context mContext;
	private Stock mStock;
	private TextView mStockCode;
	private TextView mStockName;
	private TextView mCurrentPrice;
	private TextView mUpDownAmount;
	private TextView mUpDownPersent;

	private LinearLayout mUpDownLayout;

	/**
	 * @param context The Context the view is running in, through which it can
	 */
	public FeatureSorttingStockModelView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this row lets the findViewById calls below search its
		// children directly.
		inflater.inflate(R.layout.quote_stocklist_item, this, true);
		
		mStockCode = (TextView) findViewById(R.id.stock_code);
		mStockName = (TextView) findViewById(R.id.stock_name);
		mCurrentPrice = (TextView) findViewById(R.id.current_price);
		mUpDownAmount = (TextView) findViewById(R.id.up_down_amount);
		mUpDownPersent = (TextView) findViewById(R.id.up_down_persent);
		
		mUpDownLayout = (LinearLayout) findViewById(R.id.up_down_layout);
	}

	/**
	 * 设置名称时,如果名称长度为3,则添加一个后缀空格
	 */
	public void setStockName(String stockName) {
		// A null name leaves the previous text in place.
		if (stockName != null) {
			if (stockName.length() == 3) {
				mStockName.setText(stockName + " ");
			} else {
				mStockName.setText(stockName);
			}
		}
	}

	public void setStockCode(String stockCode) {
		mStockCode.setText(stockCode);
	}

	public void setCurrentPrice(String currentPrice) {
		mCurrentPrice.setText(currentPrice);
	}

	public void setUpDownAmount(String amount) {
		mUpDownAmount.setText(amount);
	}

	public void setUpDownPersent(String persent) {
		mUpDownPersent.setText(persent);
	}

	public void setUpDownBg(Drawable drawable) {
		mUpDownLayout.setBackgroundDrawable(drawable);
	}

	@Override
	public void setStock(Stock stock) {
	}
	/**
	 * Fills the row from a rank view model.
	 */
	@Override
	public void setStockModel(StockRankViewModel stock) {
		// A null model resets only price, change and percent; code, name, price color and
		// background keep their earlier values.
		if (stock == null) {
			setInitValue();
			return;
		}
		Resources res = mContext.getResources();
		// Assumes each getRankFieldValue call returns a non-null object; only the extracted
		// strings are null-checked.
		String tmpCurPrice = stock.getRankFieldValue(4099).getValue();
		String tmpCode  = stock.getRankFieldValue(4097).getValue();
		String tmpName  = stock.getRankFieldValue(4098).getValue();
		String tmpChange = stock.getRankFieldValue(4117).getValue();
		String tmpRange = stock.getRankFieldValue(4116).getValue();
		String tmpPrecloseStr = stock.getRankFieldValue(4101).getValue();
		// Both floats stay 0 if either string is null. If the first parse succeeds and the second
		// throws, the current price keeps its parsed value and the close stays 0.
		float tmpPreclose = 0F;
		float tmpCurPriceF = 0F;
		if(tmpCurPrice!=null&&tmpPrecloseStr!=null){
			try{
			tmpCurPriceF = Float.parseFloat(tmpCurPrice);
			tmpPreclose = Float.parseFloat(tmpPrecloseStr);}catch(NumberFormatException e){
				e.printStackTrace();
			}
			
		}
		// Zero for both means no usable quote, for example a null close string: all three numbers
		// show "--" and the background is grey.
		if(tmpCurPriceF==0F&&tmpPreclose==0F){
			setCurrentPrice("--");
			setUpDownAmount("--");
			setUpDownPersent("--");
			mCurrentPrice.setTextColor(getResources().getColor(R.color.stock_price_color));
			setStockCode(tmpCode);
			setStockName(tmpName);
			setUpDownBg(res.getDrawable(R.drawable.gray_btn));
		}else{
			// Close known but current price zero: placeholders with "--%", and the grey background
			// is chosen below.
			if(tmpCurPriceF==0F){
				setCurrentPrice("--");
				setUpDownAmount("--");
				setUpDownPersent("--%");
				mCurrentPrice.setTextColor(getResources().getColor(R.color.stock_price_color));
			}else{
		setCurrentPrice(tmpCurPrice);
		setUpDownAmount(tmpChange);
		setUpDownPersent(tmpRange);
		// The price color comes from ColorUtils, given the current price and the previous close.
		mCurrentPrice.setTextColor(ColorUtils.getColor(tmpCurPriceF, tmpPreclose));
			}
		setStockCode(tmpCode);
		setStockName(tmpName);
		// Unchanged or missing price gets the grey background; otherwise the sign of the percent
		// string decides, or without one the price against the previous close.
		if(tmpCurPriceF==0F||tmpCurPriceF==tmpPreclose){
			setUpDownBg(res.getDrawable(R.drawable.gray_btn));
		}else{
		// For example, a range of "-1.2%" gives green_minus; with a null range, a price of 9.5
		// against a close of 10 also gives green_minus, while 10.5 gives red_plus.
		if(tmpRange != null ? tmpRange.startsWith("-") : tmpCurPriceF < tmpPreclose){
			setUpDownBg(res.getDrawable(R.drawable.green_minus));
		}else{
			setUpDownBg(res.getDrawable(R.drawable.red_plus));
		}
		}
		}
		

	}
	/**
	 * Clears only the three numeric views, leaving code, name, colors and background as they were.
	 */
	private void setInitValue(){
		setCurrentPrice("--");
		setUpDownAmount("--");
		setUpDownPersent("--%");
		
	}
	/**
	 * get Stock
	 */
	@Override
	public Stock getStock() {
		return mStock;
	}

	@Override
	public StockRankViewModel getStockModel() {
		return null;
	}


}
