/*
 * Holds two static maps, filled from quote-server data or the cache file, and answers per-stock
 * lookups from them: price unit, precision, trade date and time zone, plus flags and icons from
 * the code type and specialMarker. sMarketTypeMap is keyed by the stock's uppercased codeType and
 * sMarketItem by the part before the first dot, so "XSHG.esa" reads type "XSHG.ESA" and market
 * "XSHG". Each getter falls back to a default when a stock or entry is missing. loadMarketInfos
 * and saveMarketInfos must read and write the two maps in the same order.
 */
package com.wellebex.quote.tools;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellebex.quote.model.Market;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.TypeItem;
import com.wellebex.quotewidget.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 行情市场规则: 市场及市场种类信息(价格单位、精度、交易日、时区、交易时段)和市场/业务标记
 */
public class QuoteUtils {

	/** 市场信息, key 为市场代码, 如 "XSHG" */
	public static HashMap<String, Market> sMarketItem = new HashMap<String, Market>();
	/** 市场种类信息, key 为大写的市场种类, 如 "XSHG.ESA" */
	public static HashMap<String, TypeItem> sMarketTypeMap = new HashMap<String, TypeItem>();

	/** 市场信息缓存文件 */
	private static final String MARKET_INFOS_FILE = "quote_market_infos";

	/** 业务标记: specialMarker 的第 i 位对应 BIZ_FLAGS[i] (沪港通、融资融券) */
	private static final String[] BIZ_FLAGS = { "通", "融" };

	/**
	 * 股票所属市场种类的信息, 没有时为null
	 */
	public static TypeItem getTypeItem(Stock stock) {
		if (stock == null || stock.getCodeType() == null) {
			return null;
		}
		return sMarketTypeMap.get(stock.getCodeType().toUpperCase(Locale.getDefault()));
	}

	/**
	 * 价格单位: 行情中的整数价格除以它得到价格. 未知时为1, 从不为0.
	 */
	public static int getPriceUnit(Stock stock) {
		TypeItem item = getTypeItem(stock);
		// A stored unit of 0 is treated like a missing one, so callers can always divide by the
		// result.
		if (item == null || item.getPriceUnit() == 0) {
			return 1;
		}
		return item.getPriceUnit();
	}

	/**
	 * 价格小数位数, 未知时为2
	 */
	static int getPricePrecision(Stock stock) {
		TypeItem item = getTypeItem(stock);
		// A stored precision of 0 is kept and gives whole-number prices; only a missing item
		// yields 2.
		return item == null ? 2 : item.getPricePrecision();
	}

	/**
	 * 交易日 yyyyMMdd, 未知时为0
	 */
	public static long getMarketTypeTradeDate(Stock stock) {
		TypeItem item = getTypeItem(stock);
		return item == null ? 0 : item.getTradeDate();
	}

	/**
	 * 市场的时区代码(如美股的 "EST"), 未知时为空串
	 */
	public static String getMarketTypeTimeZone(String codeType) {
		if (TextUtils.isEmpty(codeType)) {
			return "";
		}
		// split takes a regex, so the dot is escaped; a codeType without a dot uses the whole
		// string as the market key.
		Market market = sMarketItem.get(codeType.split("\\.")[0]);
		if (market == null || market.getTimeZoneCode() == null) {
			return "";
		}
		return market.getTimeZoneCode();
	}

	/**
	 * 股票的业务标记(由 specialMarker 的各位得出)
	 */
	public static ArrayList<String> getBizFlags(Stock stock) {
		ArrayList<String> flags = new ArrayList<String>();
		if (stock == null) {
			return flags;
		}
		long marker = stock.getSpecialMarker();
		for (int i = 0; i < BIZ_FLAGS.length; i++) {
			// A marker of 3 gives ["通", "融"] and a marker of 2 gives ["融"]; bits above index 1 are
			// ignored.
			if ((marker & (1L << i)) != 0) {
				flags.add(BIZ_FLAGS[i]);
			}
		}
		return flags;
	}

	/**
	 * 港股、美股、期货显示市场标记, 其它隐藏
	 */
	public static void setMarketFlag(Resources res, TextView marketTv, Stock stock) {
		if (marketTv == null) {
			return;
		}
		int icon = 0;
		String codeType = stock == null ? null : stock.getCodeType();
		// The order decides overlaps: Hong Kong wins over futures, and futures win over the US
		// prefixes.
		if (isHk(stock)) {
			icon = R.drawable.gmu_market_icon_hk;
		} else if (isFuture(stock)) {
			icon = R.drawable.gmu_market_icon_futrue;
		} else if (codeType != null && (codeType.startsWith("XNAS") || codeType.startsWith("XNYS")
				|| codeType.startsWith("XASE"))) {
			icon = R.drawable.gmu_market_icon_us;
		}
		// GONE also frees the view's layout space.
		if (icon == 0) {
			marketTv.setVisibility(View.GONE);
		} else {
			marketTv.setBackgroundDrawable(res.getDrawable(icon));
			marketTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 最多显示两个业务标记
	 */
	public static void setBusiFlag(Resources res, TextView busi1Tv, TextView busi2Tv, Stock stock) {
		ArrayList<String> flags = getBizFlags(stock);
		TextView[] views = { busi1Tv, busi2Tv };
		// Flags fill the views in order, so a single flag shows only in busi1Tv and hides busi2Tv;
		// a null view is skipped.
		for (int i = 0; i < views.length; i++) {
			if (views[i] == null) {
				continue;
			}
			if (i < flags.size()) {
				views[i].setText(flags.get(i));
				views[i].setBackgroundDrawable(res.getDrawable(R.drawable.gmu_business_icon));
				views[i].setVisibility(View.VISIBLE);
			} else {
				views[i].setVisibility(View.GONE);
			}
		}
	}

	public static boolean isFuture(Stock stock) {
		String codeType = stock == null ? null : stock.getCodeType();
		// Any type that contains "FF." or "FC." counts, wherever it appears in the string.
		return codeType != null
				&& (codeType.startsWith("CCFX.FF.") || codeType.contains("FF.") || codeType.contains("FC."));
	}

	public static boolean isHk(Stock stock) {
		String codeType = stock == null ? null : stock.getCodeType();
		return codeType != null && codeType.startsWith("XHKG");
	}

	/**
	 * 读取上次保存的市场信息, 使行情服务器的市场信息返回前价格也能正确显示
	 */
	@SuppressWarnings("unchecked")
	public static void loadMarketInfos(Context context) {
		File file = new File(context.getFilesDir(), MARKET_INFOS_FILE);
		if (!file.exists()) {
			return;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Both maps are read before either is merged, so a failure on the second read leaves
			// the static maps unchanged.
			HashMap<String, Market> markets = (HashMap<String, Market>) in.readObject();
			HashMap<String, TypeItem> types = (HashMap<String, TypeItem>) in.readObject();
			// putAll merges into the current maps, so any entry already present with the same key
			// is replaced by the cached one.
			sMarketItem.putAll(markets);
			sMarketTypeMap.putAll(types);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存市场信息
	 */
	public static void saveMarketInfos(Context context) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream truncates any earlier file, and the write order here must match the
			// read order in loadMarketInfos.
			out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), MARKET_INFOS_FILE)));
			out.writeObject(sMarketItem);
			out.writeObject(sMarketTypeMap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
