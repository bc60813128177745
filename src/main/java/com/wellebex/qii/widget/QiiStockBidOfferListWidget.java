/*
 * Shows a five-level order book, with bid and offer prices and their volumes, in TextViews taken
 * from an inflated layout, and reports taps on price rows. initViews fills four five-element
 * arrays, then puts one shared click listener on the TableRow holding each price, tagging the row
 * with its price view. The setters write caller-supplied strings into those arrays by index, so
 * index 0 fills the first level. On a tap, the listener reads the tagged view's current text and
 * passes it to the registered IOnPriceSelected only if it parses as a number.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.wellebex.qii.R;

public class QiiStockBidOfferListWidget extends FrameLayout{
	TextView[] mOfferPrices;
	TextView[] mBidPrices;
	TextView[] mOfferVolumes;
	TextView[] mBidVolumes;
	
	private IOnPriceSelected mOnPriceSelected;
	
	public void setOnPriceSelected(IOnPriceSelected onPriceSelected) {
		mOnPriceSelected = onPriceSelected;
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the price TextView set in initEvents, so a click anywhere on the row
			// reads that row's price at click time, reflecting the last setBidPrices or
			// setOfferPrices call.
			TextView priceTextView = (TextView) v.getTag();
			String price = priceTextView.getText().toString();
			System.out.println("price is :" + price);
			boolean isDouble = false;
			// 如果价格无效，则无操作
			try {
				// This call only validates: "12.34" parses and the original string is forwarded,
				// while empty or non-numeric text throws, leaves isDouble false and sends nothing.
				Double.parseDouble(price);
				isDouble = true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			if (mOnPriceSelected != null && isDouble) {
				mOnPriceSelected.onPriceSelected(price);
			}
		}
	};

	public QiiStockBidOfferListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

    public QiiStockBidOfferListWidget(Context context){
        this(context,null);
    }
	
	void initViews(Context context) {
		// Inflation must come first, because the findViewById calls below look up ids inside the
		// layout just attached under this view.
		inflate(context, R.layout.qii_widget_stock_bid_offer, this);
		mBidPrices = new TextView[5];
		mOfferPrices = new TextView[5];
		mBidVolumes = new TextView[5];
		mOfferVolumes= new TextView[5];
		
		mBidPrices[0] = (TextView) findViewById(R.id.quotre_bid_price1);
		mBidPrices[1] = (TextView) findViewById(R.id.quotre_bid_price2);
		mBidPrices[2] = (TextView) findViewById(R.id.quotre_bid_price3);
		mBidPrices[3] = (TextView) findViewById(R.id.quotre_bid_price4);
		mBidPrices[4] = (TextView) findViewById(R.id.quotre_bid_price5);
		
		mBidVolumes[0] = (TextView) findViewById(R.id.quotre_bid_volume1);
		mBidVolumes[1] = (TextView) findViewById(R.id.quotre_bid_volume2);
		mBidVolumes[2] = (TextView) findViewById(R.id.quotre_bid_volume3);
		mBidVolumes[3] = (TextView) findViewById(R.id.quotre_bid_volume4);
		mBidVolumes[4] = (TextView) findViewById(R.id.quotre_bid_volume5);
		
		mOfferPrices[0] = (TextView) findViewById(R.id.quotre_offer_price1);
		mOfferPrices[1] = (TextView) findViewById(R.id.quotre_offer_price2);
		mOfferPrices[2] = (TextView) findViewById(R.id.quotre_offer_price3);
		mOfferPrices[3] = (TextView) findViewById(R.id.quotre_offer_price4);
		mOfferPrices[4] = (TextView) findViewById(R.id.quotre_offer_price5);
		
		mOfferVolumes[0] = (TextView) findViewById(R.id.quotre_offer_volume1);
		mOfferVolumes[1] = (TextView) findViewById(R.id.quotre_offer_volume2);
		mOfferVolumes[2] = (TextView) findViewById(R.id.quotre_offer_volume3);
		mOfferVolumes[3] = (TextView) findViewById(R.id.quotre_offer_volume4);
		mOfferVolumes[4] = (TextView) findViewById(R.id.quotre_offer_volume5);
		
		// Only price rows get the listener, and volume views have none. Each price view's parent
		// must be a TableRow, or the cast in initEvents throws.
		initEvents(mOfferPrices);
		initEvents(mBidPrices);
	}
	
	private void initEvents(TextView[] prices) {
		for (int i = 0; i < prices.length; i++) {
			TableRow tabRow = (TableRow) prices[i].getParent();
			tabRow.setOnClickListener(mOnClickListener);
			tabRow.setTag(prices[i]);
		}
	}
	/**
	 * 设置买价
	 * 
	 * @param prices
	 *            ，5档买价
	 */
	public void setBidPrices(String[] prices, int[] clolors) {
		// Writes prices.length levels. Fewer than five leaves the remaining levels unchanged, more
		// than five throws ArrayIndexOutOfBoundsException, and clolors needs at least as many
		// entries as prices.
		for (int i = 0; i < prices.length; i++) {
			mBidPrices[i].setText(prices[i]);
			mBidPrices[i].setTextColor(clolors[i]);
		}
	}

	/**
	 * 设置卖价
	 * 
	 * @param prices
	 *            ，5档卖价
	 */
	public void setOfferPrices(String[] prices, int[] clolors) {
		for (int i = 0; i < prices.length; i++) {
			mOfferPrices[i].setText(prices[i]);
			mOfferPrices[i].setTextColor(clolors[i]);
		}
	}
	
	/**
	 * 设置买量
	 * 
	 * @param volumes
	 *            ，5档买量
	 */
	public void setBidVolumes(String[] volumes) {
		// Uses the same index rule as the price setters: at most five entries, and levels not
		// supplied keep their old text.
		for (int i = 0; i < volumes.length; i++) {
			mBidVolumes[i].setText(volumes[i]);
		}
	}

	/**
	 * 设置卖量
	 * 
	 * @param volumes
	 *            ，5档卖量
	 */
	public void setOfferVolumes(String[] volumes) {
		for (int i = 0; i < volumes.length; i++) {
			mOfferVolumes[i].setText(volumes[i]);
		}
	}
	
	public interface IOnPriceSelected {
		public void onPriceSelected(String price);
	}
	
	
}
