/*
 * Reads market filter lists from a page's config section and filters quote lists by market. The
 * parser methods read config.filters, either as objects with a title and a markets array or as
 * plain strings. The filter methods keep the items whose code-type prefix appears in a market
 * string, such as the comma-joined one built by getMarketFilterParser.
 */
package com.wellebex.gmu;

import android.text.TextUtils;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmuUtils {
	
	public static ArrayList<HashMap<String, String>> getMarketFilterParser(GmuConfig pConfig) {
		// filterList is created before the loop, so a JSONException on a later entry returns the
		// entries parsed so far; a missing filters array returns null.
		ArrayList<HashMap<String, String>> filterList = null;
		if (pConfig != null) {
			try {
				JSONObject filters = pConfig.getConfig();
				JSONArray filtersJA = filters.getJSONArray("filters");
				if (filtersJA != null) {
					filterList = new ArrayList<HashMap<String,String>>(filtersJA.length());
					for (int k = 0; k < filtersJA.length(); k++) {
						HashMap<String, String> filterMap = new HashMap<String, String>();
						JSONObject filterJb = filtersJA.getJSONObject(k);
						String title = filterJb.getString("title");
						filterMap.put("title", title);
						
						// 多个市场时采用,分隔
						String tempMarket = "";
						// Each entry needs a title and a markets array, and the markets are joined
						// with commas into one string under "markets".
						JSONArray marketJa = filterJb.getJSONArray("markets");
						if (marketJa != null) {
							for (int j = 0; j < marketJa.length(); j++) {
								if (j != marketJa.length()) {
									tempMarket += marketJa.getString(j) + ",";
								}else {
									tempMarket += marketJa.getString(j);
								}
							}
							filterMap.put("markets", tempMarket);
						}
						filterList.add(filterMap);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return filterList;
	}
	
	public static String[] getMarketFilterParserToArray(GmuConfig pConfig) {
		String[] filters = null;
		if (pConfig != null) {
			try {
				JSONObject gmuConfig = pConfig.getConfig();
				JSONArray filtersJA = gmuConfig.getJSONArray("filters");
				if (filtersJA != null) {
					int len = filtersJA.length();
					// The array is sized before the loop, so a failure partway leaves the later
					// slots null; a missing filters array returns null.
					filters = new String[len];
					for (int k = 0; k < len; k++) {
						filters[k] = filtersJA.getString(k);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return filters;
	}
	
	public static ArrayList<RealtimeViewModel> filterMarketWithRealtimeViewModels(String marketFilter, ArrayList<RealtimeViewModel> rankLists) {
		ArrayList<RealtimeViewModel> tempModeList = new ArrayList<RealtimeViewModel>();
		// An empty filter keeps everything by returning rankLists itself rather than a copy.
		if (!TextUtils.isEmpty(marketFilter)) {
			int sSize = rankLists.size();
			for (int k = 0; k < sSize; k++) {
				RealtimeViewModel realtimeViewModel = rankLists.get(k);
				String stockType = realtimeViewModel.getStock().getCodeType();
				String tempStockType = "";
				if (!TextUtils.isEmpty(stockType) && stockType.contains(".")) {
					// The market is the code type up to its first "."; for example "AB.1" gives
					// "AB" and is kept when marketFilter is "AB,CD". A code type without "." gives
					// "", which never matches.
					tempStockType = stockType.substring(0, stockType.indexOf("."));
				}
				// Matching is a substring test on the whole filter string, not a split on commas.
				boolean flag = (!TextUtils.isEmpty(marketFilter) && !TextUtils.isEmpty(tempStockType) && marketFilter.contains(tempStockType));
				if (flag) {
					tempModeList.add(realtimeViewModel);
				}
			}
		}else {
			tempModeList = rankLists;
		}	
		return tempModeList;
	}
	
	public static ArrayList<Stock> filterMarketWithStocks(String marketFilter, ArrayList<Stock> rankLists) {
		ArrayList<Stock> tempModeList = new ArrayList<Stock>();
		// Same rule as for view models, applied directly to Stock code types; an empty filter
		// returns rankLists itself.
		if (!TextUtils.isEmpty(marketFilter)) {
			int sSize = rankLists.size();
			for (int k = 0; k < sSize; k++) {
				Stock tempStock = rankLists.get(k);
				String stockType = tempStock.getCodeType();
				String tempStockType = "";
				if (!TextUtils.isEmpty(stockType) && stockType.contains(".")) {
					tempStockType = stockType.substring(0, stockType.indexOf("."));
				}
				boolean flag = (!TextUtils.isEmpty(marketFilter) && !TextUtils.isEmpty(tempStockType) && marketFilter.contains(tempStockType));
				if (flag) {
					tempModeList.add(tempStock);
				}
			}
		}else {
			tempModeList = rankLists;
		}
		return tempModeList;
	}
}
