/*
 * Lays out an intraday trend chart beside a five-level bid/offer list in a horizontal row. The
 * trend model is passed straight to the chart, while setRealtimeViewModel turns each side of the
 * realtime order book into five price, volume and color entries for the list widget. Buy and sell
 * sides are handled independently: a null list for one side leaves that side as it was.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.wellebex.qii.R;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quote.viewmodel.ViewModel;
import com.wellebex.quote.widget.QwTrendView;

import java.util.ArrayList;

public class QiiTrendWidget extends LinearLayout implements ITrendWidget {
		private QiiStockBidOfferListWidget mBidOfferList;
		private QwTrendView mQwTrendView;
		
		public QiiTrendWidget(Context context) {
			// Chains to the two-argument constructor with no attributes, so both paths run
			// initView.
			this(context,null);
		}
		
		public QiiTrendWidget(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		@Override
		public void setTrendViewModel(TrendViewModel trendViewModel) {
			mQwTrendView.setTrendViewModel(trendViewModel);
		}

		
		/**
		 * Ignores null and any ViewModel that is not a RealtimeViewModel. One set of three arrays
		 * is filled for the bid side and then refilled for the offer side.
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
				String[] bidPriceArray = new String[5];
				int[] bidColorArray = new int[5];
				String[] bidVolumeArray = new String[5];
				if (null != buyPriceList) {
					// Five levels are produced for a side whose list is non-null: entries past the
					// end of the list become placeholders with a zero price, "--" volume and the
					// color for equal zero prices.
					for (i = 0; i < 5; i++) {
						if (i < buyPriceList.size()) {
							Realtime.PriceVolumeItem pv = buyPriceList.get(i);
							bidPriceArray[i] = FormatUtils.formatPrice(stock,
									pv.price);
							// Futures show raw volume; other instruments are converted to lots, so
							// 3000 with 100 per lot is formatted from 30.
							if (QuoteUtils.isFuture(stock)) {
								bidVolumeArray[i] = FormatUtils
										.formatBigNumber(pv.volume);
							} else {
								bidVolumeArray[i] = FormatUtils
										.formatBigNumber(pv.volume
												/ stocksPerHand);
							}
							bidColorArray[i] = ColorUtils.getColor(pv.price,
									preClosePrice);
						} else {
							bidPriceArray[i] = FormatUtils
									.formatPrice(stock, 0.0);
							bidVolumeArray[i] = String.valueOf("--");
							bidColorArray[i] = ColorUtils.getColor(0.0F, 0.0F);
						}
					}
					mBidOfferList.setBidPrices(bidPriceArray, bidColorArray);
					mBidOfferList.setBidVolumes(bidVolumeArray);
				}

				ArrayList<Realtime.PriceVolumeItem> sellPriceList = realTimeViewModel
						.getSellPriceList();

				if (null != sellPriceList) {
					for (i = 0; i < 5; i++) {
						if (i < sellPriceList.size()) {
							Realtime.PriceVolumeItem pv = sellPriceList.get(i);

							bidPriceArray[i] = FormatUtils.formatPrice(stock,
									pv.price);
							if (QuoteUtils.isFuture(stock)) {
								bidVolumeArray[i] = FormatUtils
										.formatBigNumber(pv.volume);
							} else {
								bidVolumeArray[i] = FormatUtils
										.formatBigNumber(pv.volume
												/ stocksPerHand);
							}
							bidColorArray[i] = ColorUtils.getColor(pv.price,
									preClosePrice);
						} else {
							bidPriceArray[i] = FormatUtils
									.formatPrice(stock, 0.0);
							bidVolumeArray[i] = String.valueOf("--");
							bidColorArray[i] = ColorUtils.getColor(0.0F, 0.0F);
						}
					}
					mBidOfferList.setOfferPrices(bidPriceArray, bidColorArray);
					mBidOfferList.setOfferVolumes(bidVolumeArray);
				}
			}
		}

		private void initView(Context context) {
			// Orientation is set before inflating so the inflated children sit side by side.
			setOrientation(LinearLayout.HORIZONTAL);
			inflate(context, R.layout.qii_widget_trend, this);
			mQwTrendView = (QwTrendView)findViewById(R.id.quote_trend_view);
			mBidOfferList = (QiiStockBidOfferListWidget)findViewById(R.id.quote_bid_offer_view);
		}

		public void setIsDrawAxisInside(boolean isDrawAxisInside) {
			mQwTrendView.setIsDrawAxisInside(isDrawAxisInside);
		}
		
		/**
		 * Also redraws the chart, which is null until initView has run.
		 */
		@Override
		public void invalidate() {
			super.invalidate();
			if (mQwTrendView != null)
				mQwTrendView.invalidate();
		}

	}
