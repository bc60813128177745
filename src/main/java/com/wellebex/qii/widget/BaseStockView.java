/*
 * Abstract TableLayout base for stock list rows, declaring paired setters and getters so a caller
 * can fill any row either from a Stock or from a StockRankViewModel.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.widget.TableLayout;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.viewmodel.StockRankViewModel;

public abstract class BaseStockView extends TableLayout {


	public BaseStockView(Context context) {
		super(context);


	}

	public abstract void setStockModel(StockRankViewModel stock);
	
	public abstract StockRankViewModel getStockModel();
	
	public abstract void setStock(Stock stock);
	
	public abstract Stock getStock();

}
