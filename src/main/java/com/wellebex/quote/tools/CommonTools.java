/*
 * Maps sort-field names from configuration to the QUOTE_SORT enum, its table column key and its
 * header title. It also keeps a ten-entry recent-search list in preferences and sizes a ListView
 * to fit its rows. The two arrays are indexed by enum ordinal, so the enum, QUOTE_SORT_KEY and
 * quoteShow must keep the same length and order. Saving turns the Stock list into Java
 * serialization bytes, then Base64, then a string preference, and reading reverses those steps.
 */
package com.wellebex.quote.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.wellebex.quote.model.Stock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 行情公共工具: 排序字段、列表头、最近搜索记录
 */
public class CommonTools {

	/**
	 * 排序字段. 顺序即页面间传递的排序序号(values()[i]), 不可改变.
	 */
	public enum QUOTE_SORT {
		STOCK_CODE, STOCK_NAME, NEW_PRICE, OPEN_PRICE, PRE_CLOSE_PRICE, AVERAGE_PRICE, HIGH_PRICE, LOW_PRICE,
		AMPLITUDE, ENTRUST_RADIO, ENTRUST_DIFF, VOLUME_RADIO, CHANGE_HAND_RADIO, PRICE_CHANGE_PERCENT,
		PRICE_CHANGE, TOTAL_MONEY, TOTAL_VOLUME, CURRENT, PE_RADIO, RISE_SPEED, INSIDE, OUTSIDE, MARKET_VALUE,
		NO, BLOCK_RISK_LEADING_PRICE_CHANGE_PERCENT
	}

	public enum ScrollTableBusinessType {
		Block, Rank
	}

	public enum ScrollTableRefreshMode {
		None, Up, Down
	}

	/** 各排序字段对应的表格列key, 下标为 QUOTE_SORT 的序号 */
	private static final int[] QUOTE_SORT_KEY = { 4097, 4098, 4099, 4100, 4101, 4102, 4103, 4104, 4105, 4106,
			4107, 4108, 4115, 4116, 4117, 4118, 4119, 4109, 4110, 4111, 4112, 4113, 4114, 0, 4137 };

	/** 各排序字段的列标题, 下标为 QUOTE_SORT 的序号 */
	public static String[] quoteShow = { "代码", "名称", "最新价", "今开", "昨收", "均价", "最高", "最低", "振幅", "委比",
			"委差", "量比", "换手率", "涨跌幅", "涨跌", "成交额", "成交量", "现手", "市盈率", "涨速", "内盘", "外盘", "总市值", "",
			"涨跌幅" };

	/** 最近搜索记录的保存键及条数 */
	private static final String RECENTLY_SEARCH_KEY = "quote_recently_search_record";
	/**
	 * Saving trims the list to this many entries, dropping the oldest.
	 */
	private static final int RECENTLY_SEARCH_MAX = 10;

	/**
	 * Returns the shared array itself, so writing into it changes every later lookup.
	 */
	public static int[] getQuoteSortKey() {
		return QUOTE_SORT_KEY;
	}

	/**
	 * 配置中的字段名("COL_NEW_PRICE")或 QUOTE_SORT 名("NEW_PRICE")对应的排序字段; 空或未知时为涨跌幅
	 */
	public static QUOTE_SORT getSortField(String name) {
		if (TextUtils.isEmpty(name)) {
			return QUOTE_SORT.PRICE_CHANGE_PERCENT;
		}
		// "COL_VOLUME_RATIO" becomes "VOLUME_RATIO" and then "VOLUME_RADIO", which matches the
		// enum constant spelled with RADIO; every occurrence of RATIO is replaced.
		String field = name.startsWith("COL_") ? name.substring(4) : name;
		field = field.replace("RATIO", "RADIO");
		for (QUOTE_SORT sort : QUOTE_SORT.values()) {
			if (sort.name().equals(field)) {
				return sort;
			}
		}
		// An unknown name falls back to the same default as an empty one, so a typo yields the
		// change-percent column instead of an error.
		return QUOTE_SORT.PRICE_CHANGE_PERCENT;
	}

	/**
	 * 字段名对应的表格列key
	 */
	public static int sortNametoSortIntvalue(String name) {
		// "COL_NEW_PRICE" gives NEW_PRICE, ordinal 2, which reads 4099; the constant NO reads 0.
		return QUOTE_SORT_KEY[getSortField(name).ordinal()];
	}

	/**
	 * 字段名对应的列标题
	 */
	public static String sortNametoChineseName(String name) {
		return quoteShow[findPosition(name)];
	}

	/**
	 * 字段名对应的列标题在 quoteShow 中的位置
	 */
	public static int findPosition(String name) {
		return getSortField(name).ordinal();
	}

	/**
	 * 最近搜索的股票, 最近的在前
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Stock> getRecentlySearchRecord(Context context) {
		// The instance is discarded; constructing it sets the static preferences handle that the
		// static getter below needs.
		new SharedPreferencesManager(context);
		String codes = SharedPreferencesManager.getStringPreferenceSaveValue(RECENTLY_SEARCH_KEY);
		if (!TextUtils.isEmpty(codes)) {
			try {
				// A string that is not valid Base64, or that does not deserialize, lands in the
				// catch and yields an empty list.
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64Coder.decode(codes)));
				return (ArrayList<Stock>) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<Stock>();
	}

	/**
	 * 记录一次搜索: 移到最前, 最多保留 RECENTLY_SEARCH_MAX 条
	 */
	public static void saveRecentlySearchRecord(Context context, Stock stock) {
		if (stock == null) {
			return;
		}
		ArrayList<Stock> stocks = getRecentlySearchRecord(context);
		// Walks backward so that removing an entry does not shift the entries still to be visited;
		// a match needs both code and codeType to be equal.
		for (int i = stocks.size() - 1; i >= 0; i--) {
			Stock s = stocks.get(i);
			if (TextUtils.equals(s.getStockcode(), stock.getStockcode())
					&& TextUtils.equals(s.getCodeType(), stock.getCodeType())) {
				stocks.remove(i);
			}
		}
		// Ten saved entries plus a new stock make eleven, and the loop below drops the oldest one
		// at the end.
		stocks.add(0, stock);
		while (stocks.size() > RECENTLY_SEARCH_MAX) {
			stocks.remove(stocks.size() - 1);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(stocks);
			// Closing flushes the object stream's buffer, which must happen before toByteArray or
			// the last bytes would be missing.
			oos.close();
			SharedPreferencesManager.setPreferenceValue(RECENTLY_SEARCH_KEY, new String(Base64Coder.encode(bytes.toByteArray())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 让嵌在滚动视图中的 ListView 显示全部行
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// 0 is MeasureSpec.UNSPECIFIED with size 0, so each row takes its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Three 40px rows with a 1px divider give 120 + 1 × 2 = 122.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
