/*
 * An EditText for choosing a stock: a finished tap opens QiiTradeStockSearchWindow for this field
 * with the configured search type instead of the normal text handling. The search window reports
 * the choice through setLoadedStock, which shows the stock as " name(code)" and passes it on to
 * the IOnStockLoaded listener.
 */
package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.wellebex.quote.model.Stock;

public class QiiEditTextWidget extends EditText implements QiiTradeStockSearchWindow.IQiiStockEditText{
	private int mSearchType;
	public void setSearchType(int i){
		this.mSearchType = i;
	}
	public QiiEditTextWidget(Context context){
		super(context);
		init(context);
	}
	
	public QiiEditTextWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public QiiEditTextWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
	}
	private Activity mActivity;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The ACTION_UP is consumed here, so the base EditText never handles it. setActivity must
		// be called first, or the window receives a null activity.
		if(event.getAction() == MotionEvent.ACTION_UP){
			int inType = this.getInputType();
			TransformationMethod method = this.getTransformationMethod();
			// The transformation method and input type are cleared and then put back unchanged
			// before the cursor is shown.
			this.setTransformationMethod(null);
			this.setInputType(InputType.TYPE_NULL);
			this.setInputType(inType);
			this.setTransformationMethod(method);
			this.setCursorVisible(true);
			QiiTradeStockSearchWindow.showSearchWindow(mActivity,this,mSearchType);
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	private Stock mStock;
	public void setStock(Stock stock){
		// A null stock changes neither the text nor mStock.
		if(stock!=null){
			this.setText(" " + stock.getStockName()+"("+ stock.getStockcode() +")");
			mStock = stock;
		}
	}
	private IOnStockLoaded mIOnStockLoaded;
	
	 public interface IOnStockLoaded{
		 public void onStockLoaded(Stock stock);
	 }
	 
	 public void setIOnStockLoaded(IOnStockLoaded mIOnStockLoaded){
		 this.mIOnStockLoaded = mIOnStockLoaded;
	 }
	@Override
	public void setLoadedStock(Stock stock) {
		setStock(stock);
		if(mIOnStockLoaded != null){
			// Passes mStock, so after a null argument the listener receives the previously set
			// stock, or null if none was ever set.
			mIOnStockLoaded.onStockLoaded(mStock);
		}
		
	}
}
