/*
 * Stock list row built from the same quote_stocklist_item layout as the model-based row. It
 * exposes per-field setters, so a caller writes the code, name, price, change, percent and
 * background directly. setStock only stores the Stock for getStock and copies none of its values
 * into the views. The rank-model setter does nothing and its getter returns null.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.viewmodel.StockRankViewModel;

public class FeatureSorttingStockView extends BaseStockView {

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
	public FeatureSorttingStockView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this row lets the lookups below find the inflated children.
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
		// A null name leaves the previous text; a three-character name gets a trailing space.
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

	/**
	 * Sets the background of the change block, the only view here whose background changes.
	 */
	public void setUpDownBg(Drawable drawable) {
		mUpDownLayout.setBackgroundDrawable(drawable);
	}

	@Override
	public void setStock(Stock stock) {
		// The stored Stock is what getStock returns; the displayed views are left unchanged.
		mStock = stock;
		mContext.getResources();
	}
	@Override
	public void setStockModel(StockRankViewModel stock) {
	}
	
	@Override
	public StockRankViewModel getStockModel() {		
		return null;
	}

	@Override
	public Stock getStock() {
		return mStock;
	}

	
}
