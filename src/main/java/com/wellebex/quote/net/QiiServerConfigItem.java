/*
 * Builds a server description from a JSON object holding name, host, port and a markets array, and
 * answers whether the server serves a given level and market. The constructor fills two views of
 * the same data. One is a map from each level key to its set of market codes. The other is a flat
 * set of level and market strings joined without a separator. The fields are protected, so session
 * code in the same package updates the usage state directly.
 */
package com.wellebex.quote.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QiiServerConfigItem {
    protected long              lastCheckTime;
    protected String            serverHost;
    protected int               serverPort;
    protected String            serverName;
    /**
     * If a level key appears in more than one element of the markets array, the later set replaces
     * the earlier one here, while the flat set below keeps strings from both.
     */
    protected HashMap<String, HashSet<String>>  supportMarkets = new HashMap<>();
    protected HashSet<String>   supportLevelMarkets =   new HashSet<>();
    protected int               tryCount       =    0;
    protected boolean           isUsed;

    public QiiServerConfigItem() {};

    public QiiServerConfigItem(JsonObject config) {
        if (config == null)
            return;

        // Gson's get returns null for an absent key, so a config without name, host, port or
        // markets throws here rather than keeping defaults.
        serverName          =   config.get("name").getAsString();
        serverHost          =   config.get("host").getAsString();
        serverPort          =   config.get("port").getAsInt();
        JsonArray   markets =   config.getAsJsonArray("markets");
        for (JsonElement market : markets) {
            Set<Map.Entry<String, JsonElement>> object = market.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> elementEntry : object) {
                JsonArray   msarray = elementEntry.getValue().getAsJsonArray();
                int         size    = msarray.size();
                HashSet<String> ms = new HashSet<>();
                String elementEntryKey = elementEntry.getKey();
                for (int i = 0; i< size; i++) {
                    ms.add(msarray.get(i).getAsString());
                    // A level key "L1" with markets ["SS","SZ"] adds "L1SS" and "L1SZ".
                    supportLevelMarkets.add(elementEntryKey + msarray.get(i).getAsString());
                }
                supportMarkets.put(elementEntryKey , ms);
            }
        }
    }

    public boolean isSupportMarket(String level, String market) {
        boolean result = false;
        if (supportMarkets.containsKey(level)) {
            HashSet<String> markets = supportMarkets.get(level);
            if (markets.contains(market)) {
                result = true;
            }
        }
        return result;
    }
}
