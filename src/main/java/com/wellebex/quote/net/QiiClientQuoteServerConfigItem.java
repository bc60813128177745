/*
 * Builds the client's market coverage from the "markets" array of JSON objects, each mapping a key
 * to an array of market codes. supportMarkets keeps each key's codes as a set, and
 * supportLevelMarkets keeps every key joined directly to each of its codes. For example, {"1":
 * ["XSHE","XSHG"]} gives the map entry 1 to {XSHE, XSHG} and the set {1XSHE, 1XSHG}. A key that
 * appears in several objects keeps only its last array in supportMarkets, while
 * supportLevelMarkets collects the codes from all of them.
 */
package com.wellebex.quote.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QiiClientQuoteServerConfigItem {
	protected HashSet<String> supportLevelMarkets=new HashSet<String>();
	protected HashMap<String, HashSet<String>> supportMarkets = new HashMap<String, HashSet<String>>();
	
	
	public QiiClientQuoteServerConfigItem() {
	}
	public QiiClientQuoteServerConfigItem(JsonObject json) {
		JsonArray markets = json.getAsJsonArray("markets");
		for (JsonElement market : markets) {
			Set<Map.Entry<String, JsonElement>> object = market.getAsJsonObject().entrySet();
			for (Map.Entry<String, JsonElement> e : object) {
				JsonArray msarray = e.getValue().getAsJsonArray();
                int size = msarray.size();
                HashSet<String> ms = new HashSet<String>();
                String key = e.getKey();
                for(int i=0;i<size;i++){
                	ms.add(msarray.get(i).getAsString());
                	supportLevelMarkets.add(key+msarray.get(i).getAsString());
                }
				supportMarkets.put(e.getKey(), ms);
			}
		}
	}
}
