/*
 * Serves fund net-worth series data: items by index, a count, the highest and lowest unit net
 * value over an index range, and formatted end dates for one item or a range. The range methods
 * accept their two bounds in either order, swap them so the smaller is the start, and cap the end
 * at the item count. The two SimpleDateFormat fields are shared per instance and are not
 * synchronized.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.StockFundNetWorthData;
import com.wellebex.quote.model.StockFundNetWorthItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FundNetWorthViewModel extends ViewModel {

	private StockFundNetWorthData mFundNetWorthData;

	/**
	 * The month format labels range points, and the day format below renders single-item dates.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public StockFundNetWorthData getFundNetWorthData() {
		return mFundNetWorthData;
	}

	public void setFundNetWorthData(StockFundNetWorthData mFundNetWorthData) {
		this.mFundNetWorthData = mFundNetWorthData;
	}

	public StockFundNetWorthItem getFundNetWorthItem(int index) {
		StockFundNetWorthItem mFundNetWorthItem = null;
		if (mFundNetWorthData != null) {

			ArrayList<StockFundNetWorthItem> mFundNetWorthItems = mFundNetWorthData
					.getFundNetWorthItems();
			if (index >= 0 && index < mFundNetWorthItems.size()) {
				mFundNetWorthItem = mFundNetWorthItems.get(index);
			}
		}
		return mFundNetWorthItem;
	}

	public int getFundNetWorthCount() {
		return mFundNetWorthData == null ? 0 : mFundNetWorthData
				.getFundNetWorthItems().size();
	}

	public double getMaxFundNetWorth(int startIndex, int requestCount) {
		// The maximum starts at 0, so the result is never below 0, and an empty range or no data
		// gives 0. Example: bounds (5, 2) become 2..5, and with 4 items this reads indices 2 and
		// 3.
		double maxNum = 0f;
		if (mFundNetWorthData != null) {
			ArrayList<StockFundNetWorthItem> fundNetWorthItems = mFundNetWorthData
					.getFundNetWorthItems();
			if (startIndex > requestCount) {
				int temp = startIndex;
				startIndex = requestCount;
				requestCount = temp;
			}
			requestCount = Math.min(requestCount, fundNetWorthItems.size());
			for (int i = startIndex; i < requestCount; i++) {
				StockFundNetWorthItem fundNetWorthItem = fundNetWorthItems
						.get(i);
				maxNum = Math.max(maxNum, fundNetWorthItem.getUnitNetValue());
			}
		}
		return maxNum;
	}

	public double getMinFundNetWorth(int startIndex, int requestCount) {
		double minNum = 0f;
		if (mFundNetWorthData != null) {
			ArrayList<StockFundNetWorthItem> fundNetWorthItems = mFundNetWorthData
					.getFundNetWorthItems();
			// This is set only when data exists, so an empty range then returns Integer.MAX_VALUE,
			// while no data returns 0.
			minNum = Integer.MAX_VALUE;
			if (startIndex > requestCount) {
				int temp = startIndex;
				startIndex = requestCount;
				requestCount = temp;
			}
			requestCount = Math.min(requestCount, fundNetWorthItems.size());
			for (int i = startIndex; i < requestCount; i++) {
				StockFundNetWorthItem fundNetWorthItem = fundNetWorthItems
						.get(i);
				minNum = Math.min(minNum, fundNetWorthItem.getUnitNetValue());
			}
		}
		return minNum;
	}

	public String getDateString(int index) {
		String date = "";
		StockFundNetWorthItem fundNetWorthItem = getFundNetWorthItem(index);
		// An index out of range or no data leaves the empty string.
		if (fundNetWorthItem == null) {
		} else {
			date = mSimpleDateFormat.format(fundNetWorthItem.getEndDate());
		}
		return date;
	}

	public String[] getFundNetWorthDatePoint(int startIndex, int requestCount) {
		String[] dates;
		if (mFundNetWorthData == null) {
			dates = new String[0];
		} else {
			ArrayList<StockFundNetWorthItem> fundNetWorthItems = mFundNetWorthData
					.getFundNetWorthItems();

			if (startIndex > requestCount) {
				int temp = startIndex;
				startIndex = requestCount;
				requestCount = temp;
			}
			// The outer max keeps the end from dropping below the start, so a start past the list
			// gives a zero-length array instead of a negative size. Example: start 8, end 12 and 6
			// items give an end of 8 and a length of 0.
			requestCount = Math.max(startIndex, Math.min(requestCount, fundNetWorthItems.size()));
			dates = new String[requestCount - startIndex];
			for (int i = startIndex; i < requestCount; i++) {
				StockFundNetWorthItem fundNetWorthItem = fundNetWorthItems
						.get(i);
				Date date = fundNetWorthItem.getEndDate();
				if (date != null) {
					dates[i - startIndex] = sdf.format(date);
				} else {
					// Items with no end date get a fixed month string, so every slot in the array
					// is filled.
					dates[i - startIndex] = "2015-12";
				}
			}
		}
		return dates;
	}
}
