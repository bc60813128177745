/*
 * Compares RealtimeViewModel objects by one sort field and one direction, both held on a single
 * shared instance. Callers set setmSortType and setmOrderType on getInstance() before sorting.
 * Values that are null, empty or "--" count as zero, and percent strings have "%" removed before
 * parsing. Order 0 sorts ascending and 1 sorts descending; any other order, or a null sort type,
 * makes every pair compare equal, so a stable sort leaves the list as it was. Because the state is
 * shared, changing either setting during a sort changes the results of the calls that follow.
 */
package com.wellebex.qii.fragment;

import android.text.TextUtils;

import com.wellebex.quote.tools.CommonTools.QUOTE_SORT;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.Comparator;

/**
 * 排序工具类 用于复写compare方法，实现自定义排序
 */
public class SortUtils implements Comparator<RealtimeViewModel> {

	/**单例创建对象*/
	private static SortUtils instance = new SortUtils();

	/** 排序参考类型(最新价、涨跌幅、总量、市值、换手率) */
	private QUOTE_SORT mSortType;

	/** 排序顺序(0升序、1降序) */
	private int mOrderType;

	/** 私有构造函数*/
	private SortUtils() {
	}

	/**
	 * 获得SortUtils实例对象
	 * 
	 * @return SortUtils
	 */
	public static SortUtils getInstance() {
		// Always returns the same object, so the sort type, which starts as null, and the order,
		// which starts as 0, carry over from one sort to the next.
		return instance;
	}

	/**
	 * 比较方法。按当前排序类型和排序顺序比较两个RealtimeViewModel对象
	 */
	@Override
	public int compare(RealtimeViewModel lhs, RealtimeViewModel rhs) {
		// Both settings are read at the start of each comparison, so one call uses a single type
		// and order.
		QUOTE_SORT tempType = getmSortType();
		int tempOrderType = getmOrderType();

		if (null != tempType) {

			switch (tempType) {
			// 最新价
			case NEW_PRICE: {
				Double lhsNewEntrustRate = lhs.getRealtime().getNewPrice();
				Double rhsNewEntrustRate = rhs.getRealtime().getNewPrice();
				// A null price counts as 0. For example, with order 0, a stock priced 12.5 sorts
				// after one with no price.
				if (lhsNewEntrustRate == null
						|| TextUtils.isEmpty(String.valueOf(lhsNewEntrustRate))
						|| "--".equals(String.valueOf(lhsNewEntrustRate))) {
					lhsNewEntrustRate = 0d;
				}
				if (rhsNewEntrustRate == null
						|| TextUtils.isEmpty(String.valueOf(rhsNewEntrustRate))
						|| "--".equals(String.valueOf(rhsNewEntrustRate))) {
					rhsNewEntrustRate = 0d;
				}
				// Equal values return 0. Any order value other than 0 or 1 falls through to return 0.
				if (tempOrderType == 0) {
					return Double.compare(lhsNewEntrustRate, rhsNewEntrustRate);
				} else if (tempOrderType == 1) {
					return Double.compare(rhsNewEntrustRate, lhsNewEntrustRate);
				}
			}
				// This break is reached only when the order is neither 0 nor 1, and it leads to
				// the final return 0.
				break;
			// 涨跌幅(百分比)
			case PRICE_CHANGE_PERCENT: {
				String lhsNewEntrustRate = lhs.getRealtime()
						.getPriceChangePrecent();
				String rhsNewEntrustRate = rhs.getRealtime()
						.getPriceChangePrecent();
				if (lhsNewEntrustRate == null
						|| TextUtils.isEmpty(lhsNewEntrustRate)
						|| "--".equals(lhsNewEntrustRate)) {
					lhsNewEntrustRate = "0.0";
				} else {
					// "%" is removed before parsing, so "-1.25%" becomes -1.25. Text that still is
					// not numeric makes parseDouble throw NumberFormatException out of compare.
					lhsNewEntrustRate = lhsNewEntrustRate.replace("%", "");
				}
				if (rhsNewEntrustRate == null
						|| TextUtils.isEmpty(rhsNewEntrustRate)
						|| "--".equals(rhsNewEntrustRate)) {
					rhsNewEntrustRate = "0.0";
				} else {
					rhsNewEntrustRate = rhsNewEntrustRate.replace("%", "");
				}
				if (tempOrderType == 0) {
					return Double.compare(Double.parseDouble(lhsNewEntrustRate),
							Double.parseDouble(rhsNewEntrustRate));
				} else if (tempOrderType == 1) {
					return Double.compare(Double.parseDouble(rhsNewEntrustRate),
							Double.parseDouble(lhsNewEntrustRate));
				}
			}
				break;
			// 涨跌金额
			case PRICE_CHANGE: {
				String lhsNewEntrustRate = lhs.getRealtime().getPriceChange();
				String rhsNewEntrustRate = rhs.getRealtime().getPriceChange();
				if (lhsNewEntrustRate == null
						|| TextUtils.isEmpty(lhsNewEntrustRate)
						|| "--".equals(lhsNewEntrustRate)) {
					lhsNewEntrustRate = "0.0";
				}
				if (rhsNewEntrustRate == null
						|| TextUtils.isEmpty(rhsNewEntrustRate)
						|| "--".equals(rhsNewEntrustRate)) {
					rhsNewEntrustRate = "0.0";
				}
				if (tempOrderType == 0) {
					// The price-change strings are parsed as they are, with no "%" removed, so
					// they must already be plain numbers.
					return Double.compare(Double.parseDouble(lhsNewEntrustRate),
							Double.parseDouble(rhsNewEntrustRate));
				} else if (tempOrderType == 1) {
					return Double.compare(Double.parseDouble(rhsNewEntrustRate),
							Double.parseDouble(lhsNewEntrustRate));
				}
			}
				break;
			// 总量
			case TOTAL_VOLUME: {
				Long lhsNewEntrustRate = lhs.getRealtime().getTotalVolume();
				Long rhsNewEntrustRate = rhs.getRealtime().getTotalVolume();
				if (lhsNewEntrustRate == null
						|| TextUtils.isEmpty(String.valueOf(lhsNewEntrustRate))
						|| "--".equals(String.valueOf(lhsNewEntrustRate))) {
					lhsNewEntrustRate = 0l;
				}
				if (rhsNewEntrustRate == null
						|| TextUtils.isEmpty(String.valueOf(rhsNewEntrustRate))
						|| "--".equals(String.valueOf(rhsNewEntrustRate))) {
					rhsNewEntrustRate = 0l;
				}
				if (tempOrderType == 0) {
					// Descending order swaps the operands instead of negating the result. For
					// example, 500 versus 300 gives a positive value for order 0 and a negative
					// value for order 1.
					return lhsNewEntrustRate.compareTo(rhsNewEntrustRate);
				} else if (tempOrderType == 1) {
					return rhsNewEntrustRate.compareTo(lhsNewEntrustRate);
				}
			}
				break;
			// 市值
			case MARKET_VALUE: {
				// Market value is read from the view model itself, not from its realtime data.
				Long lhsNewEntrustRate = lhs.getTotalMarketLongValue();
				Long rhsNewEntrustRate = rhs.getTotalMarketLongValue();
				if (lhsNewEntrustRate == null
						|| TextUtils.isEmpty(String.valueOf(lhsNewEntrustRate))
						|| "--".equals(String.valueOf(lhsNewEntrustRate))) {
					lhsNewEntrustRate = 0l;
				}
				if (rhsNewEntrustRate == null
						|| TextUtils.isEmpty(String.valueOf(rhsNewEntrustRate))
						|| "--".equals(String.valueOf(rhsNewEntrustRate))) {
					rhsNewEntrustRate = 0l;
				}
				if (tempOrderType == 0) {
					return lhsNewEntrustRate.compareTo(rhsNewEntrustRate);
				} else if (tempOrderType == 1) {
					return rhsNewEntrustRate.compareTo(lhsNewEntrustRate);
				}
			}
				break;
			// 换手率
			case CHANGE_HAND_RADIO: {
				// Turnover ratio is compared as a double, and a missing value counts as 0.
				Double lhsNewEntrustRate = lhs.getRealtime().getTurnoverRatio();
				Double rhsNewEntrustRate = rhs.getRealtime().getTurnoverRatio();
				if (lhsNewEntrustRate == null
						|| TextUtils.isEmpty(String.valueOf(lhsNewEntrustRate))
						|| "--".equals(String.valueOf(lhsNewEntrustRate))) {
					lhsNewEntrustRate = 0d;
				}
				if (rhsNewEntrustRate == null
						|| TextUtils.isEmpty(String.valueOf(rhsNewEntrustRate))
						|| "--".equals(String.valueOf(rhsNewEntrustRate))) {
					rhsNewEntrustRate = 0d;
				}
				if (tempOrderType == 0) {
					return Double.compare(lhsNewEntrustRate, rhsNewEntrustRate);
				} else if (tempOrderType == 1) {
					return Double.compare(rhsNewEntrustRate, lhsNewEntrustRate);
				}
			}
				break;
			}
		}
		// Returned for a null sort type, a type with no case above, or an order other than 0 or 1.
		return 0;
	}

	/**
	 * 设置排序类型
	 * 
	 * @param mSortType
	 */
	public void setmSortType(QUOTE_SORT mSortType) {
		// Takes effect on the next compare call made by any user of the shared instance.
		this.mSortType = mSortType;
	}

	/**
	 * 设置排序顺序
	 * 
	 * @param mOrderType
	 */
	public void setmOrderType(int mOrderType) {
		// Only 0 and 1 change the ordering; compare treats any other value as "all equal".
		this.mOrderType = mOrderType;
	}

	/**
	 * 获得排序类型
	 * 
	 * @return
	 */
	public QUOTE_SORT getmSortType() {
		return mSortType;
	}

	/**
	 * 获得排序顺序
	 * 
	 * @return
	 */
	public int getmOrderType() {
		return mOrderType;
	}
}
