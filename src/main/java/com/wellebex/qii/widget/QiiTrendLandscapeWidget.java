/*
 * Shows a stock's intraday trend chart beside a side panel that switches between a five-level
 * bid/offer list and a scrolling list of individual deals. initView inflates the layout and adds
 * two tab buttons that share one click listener, which calls showDealDetail for the deal-detail
 * button and showBidOffer for anything else; it also applies optional colors from the JSON style
 * config. Three model setters feed the parts: the trend model goes straight to the chart, the
 * realtime model becomes price, volume and color arrays for the bid/offer widget, and the tick
 * model supplies the inner adapter's rows. The deal list is built on the first switch to it and
 * reused afterwards.
 */
package com.wellebex.qii.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockTickItem;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.TickViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quote.viewmodel.ViewModel;
import com.wellebex.quote.widget.QwTrendViewTouchable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 横屏股票走势图
 * 
 */
public class QiiTrendLandscapeWidget extends FrameLayout implements ITrendWidget {
	private QiiStockBidOfferListWidget mBidOfferListWidget;
	private QwTrendViewTouchable mQwTrendView;
	private FrameLayout mContainer;
	private QiiButtonGroup mTabbar;
    /**
     * Kept so that showDealDetail, which builds the deal list later, can read the same colors;
     * null when the one-argument constructor is used.
     */
    private JSONObject mStyleConfigJb = null;
	private TickViewModel mTickViewModel;
	/**
	 * Null until the first showDealDetail call creates it, so code that touches it must check for
	 * null, as showBidOffer does.
	 */
	private ListView mTradeDetailList;
	private StockTickAdapter mTickAdapter;

	private OnClickListener mOnTabChangeListener;

	public QiiTrendLandscapeWidget(Context context) {
		super(context);
		initView(context, null);
	}

	public QiiTrendLandscapeWidget(Context context, JSONObject styleConfigJb) {
		super(context);
		initView(context, styleConfigJb);
	}

	/**
	 * Stores the model before handing its deal list to the adapter, because getView reads
	 * mTickViewModel for the stock and lot size of every row. The argument and its deal-details
	 * data must be non-null, since both are dereferenced here; the adapter keeps the list
	 * reference it is given.
	 */
	public void setTickViewModel(TickViewModel tickViewModel) {
		mTickViewModel = tickViewModel;
		mTickAdapter.setStockDatas(tickViewModel.getDealDetailsData()
				.getDealDetails());
		mTickAdapter.notifyDataSetChanged();
	}

	@Override
	public void setTrendViewModel(TrendViewModel trendViewModel) {
		mQwTrendView.setTrendViewModel(trendViewModel);
	}

	private void initView(Context context, JSONObject styleConfigJb) {
        mStyleConfigJb = styleConfigJb;
		inflate(context, R.layout.qii_widget_trend_landspace, this);
		mContainer = (FrameLayout) findViewById(R.id.quote_bidoffer_deal_widget);
		mBidOfferListWidget = (QiiStockBidOfferListWidget) findViewById(R.id.quote_bid_offer_view);
		mQwTrendView = (QwTrendViewTouchable) findViewById(R.id.quote_trend_view);
		mTabbar = (QiiButtonGroup) findViewById(R.id.qii_bid_offer_bar);
		mTabbar.setButtonBackgroundResId(R.drawable.selector_tabbar_transparent_btn);
		mTabbar.addButton("五档", R.id.qii_bar_bid_offer_button, R.style.qii_quote_bar_nomal_value,styleConfigJb);
        mTabbar.addButton("明细", R.id.qii_bar_deal_detail_button, R.style.qii_quote_bar_nomal_value,styleConfigJb);
		// The adapter exists from construction on, so setTickViewModel can be called before the
		// deal list has ever been shown.
		mTickAdapter = new StockTickAdapter(getContext());
		mOnTabChangeListener = new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Any click whose view id is not the deal-detail button, including the bid/offer
				// button, falls back to the bid/offer panel.
				int clickId = clickedView.getId();
				if (R.id.qii_bar_deal_detail_button == clickId) {
					showDealDetail();
				} else {
					showBidOffer();
				}

			}
		};
		mTabbar.setOnButtonClick(mOnTabChangeListener);


        // Each lookup is compared with Integer.MIN_VALUE below, which the code treats as no color
        // configured, leaving the layout's own background in place.
        int mainBg = GmuConfigTools.getGmuStyleColorValue(styleConfigJb, "tableCellHighlightedColor");
        int navBg = GmuConfigTools.getGmuStyleColorValue(styleConfigJb, "infoBackgroundColor");

        if (mainBg != Integer.MIN_VALUE) {
            mContainer.setBackgroundColor(mainBg);
        }
        if (navBg != Integer.MIN_VALUE) {
            mTabbar.setBackgroundColor(navBg);
            mBidOfferListWidget.setBackgroundColor(mainBg);
        }

	}

	/**
	 * Only a non-null RealtimeViewModel is used and any other ViewModel is ignored; when the buy
	 * list is null, neither side is updated.
	 */
	@Override
	public void setRealtimeViewModel(ViewModel viewModel) {
		if (viewModel != null && viewModel instanceof RealtimeViewModel) {
			RealtimeViewModel realTimeViewModel = (RealtimeViewModel) viewModel;
			Stock stock = realTimeViewModel.getStock();
			double preClosePrice = realTimeViewModel.getPreClosePrice();
			ArrayList<Realtime.PriceVolumeItem> buyPriceList = realTimeViewModel
					.getBuyPriceList();
			float stocksPerHand = realTimeViewModel.getStocksPerHand();
			int i;
			if (null != buyPriceList) {
				// Exactly five levels are sent whatever the list length: with three buy entries,
				// levels 0 to 2 hold real data and levels 3 and 4 become placeholders.
				String[] bidPriceArray = new String[5];
				int[] bidColorArray = new int[5];
				String[] bidVolumeArray = new String[5];
				for (i = 0; i < 5; i++) {
					if (i < buyPriceList.size()) {
						Realtime.PriceVolumeItem pv = buyPriceList.get(i);
						bidPriceArray[i] = FormatUtils.formatPrice(stock,
								pv.price);
						// Futures keep their raw volume; other instruments divide by
						// stocksPerHand, so 2500 with 100 per lot is formatted from 25.
						if (QuoteUtils.isFuture(stock)) {
							bidVolumeArray[i] = FormatUtils
									.formatBigNumber(pv.volume);
						} else {
							bidVolumeArray[i] = FormatUtils
									.formatBigNumber(pv.volume / stocksPerHand);
						}
						bidColorArray[i] = ColorUtils.getColor(pv.price,
								preClosePrice);
					} else {
						// Placeholder level: the price is formatted from zero, the volume shows as
						// "--", and the color is what ColorUtils.getColor returns for two zero
						// prices.
						bidPriceArray[i] = FormatUtils
								.formatPrice(stock, 0.0D);
						bidVolumeArray[i] = String.valueOf("--");
						bidColorArray[i] = ColorUtils.getColor(0.0F, 0.0F);
					}
				}
				mBidOfferListWidget.setBidPrices(bidPriceArray, bidColorArray);
				mBidOfferListWidget.setBidVolumes(bidVolumeArray);
				// The sell side is reached only when the buy list is not null, and a null sell
				// list shows as empty levels. The buy arrays are reused, since their contents were
				// already handed to the widget.
				ArrayList<Realtime.PriceVolumeItem> sellPriceList = realTimeViewModel
						.getSellPriceList();
				for (i = 0; i < 5; i++) {
					if (sellPriceList != null && i < sellPriceList.size()) {
						Realtime.PriceVolumeItem pv = sellPriceList.get(i);
						bidPriceArray[i] = FormatUtils.formatPrice(stock,
								pv.price);
						if (QuoteUtils.isFuture(stock)) {
							bidVolumeArray[i] = FormatUtils
									.formatBigNumber(pv.volume);
						} else {
							bidVolumeArray[i] = FormatUtils
									.formatBigNumber(pv.volume / stocksPerHand);
						}
						bidColorArray[i] = ColorUtils.getColor(pv.price,
								preClosePrice);
					} else {
						bidPriceArray[i] = FormatUtils
								.formatPrice(stock, 0.0D);
						bidVolumeArray[i] = String.valueOf("--");
						bidColorArray[i] = ColorUtils.getColor(0.0F, 0.0F);
					}
				}
				mBidOfferListWidget.setOfferPrices(bidPriceArray, bidColorArray);
				mBidOfferListWidget.setOfferVolumes(bidVolumeArray);
			}

		}
	}

	/**
	 * The deal list may not exist yet, hence the null check before hiding it.
	 */
	protected void showBidOffer() {
		if (mTradeDetailList != null) {
			mTradeDetailList.setVisibility(GONE);
		}
		mBidOfferListWidget.setVisibility(VISIBLE);
	}

	/**
	 * The first call builds, styles and adds the deal list and scrolls it to the last adapter row;
	 * later calls only swap visibility, so that scroll happens once.
	 */
	@TargetApi(11)
	protected void showDealDetail() {
		mBidOfferListWidget.setVisibility(GONE);
		if (mTradeDetailList == null) {
			mTradeDetailList = new ListView(getContext());
            // A zero cache color hint and a transparent selector keep the background visible while
            // scrolling and stop tapped rows from being highlighted.
            mTradeDetailList.setCacheColorHint(0);
            mTradeDetailList.setSelector(android.R.color.transparent);
            mTradeDetailList.setAdapter(mTickAdapter);

            // Same style keys as initView: the highlighted cell color becomes the list background
            // and the info background color becomes the divider, each only when configured.
            int bgC = GmuConfigTools.getGmuStyleColorValue(mStyleConfigJb, "tableCellHighlightedColor");
            int spliteLineC = GmuConfigTools.getGmuStyleColorValue(mStyleConfigJb, "infoBackgroundColor");

            if (bgC != Integer.MIN_VALUE) {
                mTradeDetailList.setBackgroundColor(bgC);
            }

            if (spliteLineC != Integer.MIN_VALUE) {
                ColorDrawable cd = new ColorDrawable();
                cd.setColor(spliteLineC);
                mTradeDetailList.setDivider(cd);
                mTradeDetailList.setDividerHeight(Tool.dip2px(getContext(), 1.0F));
            }
			// Added to mContainer just once, since this whole block only runs while
			// mTradeDetailList is null.
			mContainer.addView(mTradeDetailList);
			mTradeDetailList.setVerticalScrollBarEnabled(false);
			mTradeDetailList.setSelection(mTickAdapter.getCount() - 1);
        }
		mTradeDetailList.setVisibility(VISIBLE);
	}

	public void setIsDrawAxisInside(boolean isDrawAxisInside) {
		mQwTrendView.setIsDrawAxisInside(isDrawAxisInside);
	}

	/**
	 * Also redraws the chart child; the null check covers calls made before initView has assigned
	 * it.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		if (mQwTrendView != null)
			mQwTrendView.invalidate();
	}

	public void setTrendEvent(QwTrendViewTouchable.ITrendEvent event) {
		mQwTrendView.setTrendEvent(event);
	}

	/**
	 * An inner, non-static class, so getView can read the outer widget's mTickViewModel. It holds
	 * whatever list setStockDatas last gave it.
	 */
	class StockTickAdapter extends BaseAdapter {

		private ArrayList<StockTickItem> mDealDetails;
		private LayoutInflater mInflater;

		class ViewHolder {

			TextView timeTv;
			TextView priceTv;
			TextView volumeTv;
		}

		public StockTickAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setStockDatas(ArrayList<StockTickItem> stockDealDetail) {
			mDealDetails = stockDealDetail;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list means zero rows, so the ListView requests no views.
			return mDealDetails == null ? 0 : mDealDetails.size();
		}

		@Override
		public StockTickItem getItem(int position) {
			return mDealDetails == null ? null : mDealDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern: a row is inflated and its three text views cached in the
		 * tag only when no recycled view is offered. The item layout is inflated with a null
		 * parent, so it is not attached here.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mDealDetails == null) {
				return null;
			}
			StockTickItem item = mDealDetails.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.qii_widget_deal_detail_item, null);
				holder = new ViewHolder();
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.quote_deal_time);
				holder.priceTv = (TextView) convertView
						.findViewById(R.id.quote_deal_price);
				holder.volumeTv = (TextView) convertView
						.findViewById(R.id.quote_deal_volume);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Stock stock = mTickViewModel.getStock();
			double price = item.getPrice();
			holder.priceTv.setText(FormatUtils.formatPrice(stock, price));
			// getMinutes() divided by 100000 keeps the leading digits as the clock time, and a
			// colon goes before the last two, so 930 shows as "9:30". A zero result leaves the
			// time cell empty. A result under 100 is padded with zeros first, so 5 shows as "0:05".
			int mintime = item.getMinutes() / 100000;
			StringBuilder sb = new StringBuilder();
			if (mintime != 0) {
				sb.append(mintime);
				while (sb.length() < 3) {
					sb.insert(0, '0');
				}
				sb.insert(sb.length() - 2, ":");
			}
			holder.timeTv.setText(sb.toString());
			if (QiiStockUtils.isFuture(stock)) {
				holder.volumeTv.setText(FormatUtils.formatBigNumber((item
						.getTotalVolume())));
			} else {
				// A lot size at or below 0.001 is replaced by 100 before dividing, so a model
				// reporting 0 shows 5000 shares as 50.
				float stocksPerHand = mTickViewModel.getStocksPerHand();
				if (stocksPerHand <= 0.001) {
					stocksPerHand = 100;
				}
				holder.volumeTv.setText(FormatUtils
						.formatBigNumber((item.getTotalVolume() / stocksPerHand)));
			}
			// The price is colored against the stock's own pre-close price.
			int color = ColorUtils.getColor(price, stock.getPreClosePrice());
			holder.priceTv.setTextColor(color);
			// A trade flag of 0 gets one fixed ARGB color for the volume, and every other flag
			// gets the second one.
			if (item.getTradeFlag() == 0) {
				holder.volumeTv
						.setTextColor(-13795021);
			} else {
				holder.volumeTv
						.setTextColor(-2748160);
			}
			return convertView;
		}
	}

}
