/*
 * Pairs an open session with the server config it was opened against, and exposes that config's
 * market support. Creating an item marks the config as in use, counts the attempt and stamps the
 * current time. destroy closes the session and clears the in-use mark, leaving the count and time
 * as they were.
 */
package com.wellebex.quote.net;

import com.wellebex.message.interfaces.IH5Session;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QiiSessionItem {
    protected IH5Session        session;
    protected QiiServerConfigItem serverConfig;
    /**
     * serverConfig must be non-null here, because its fields are written before any check.
     */
    public QiiSessionItem(IH5Session session, QiiServerConfigItem serverConfig) {
        this.serverConfig = serverConfig;
        this.session = session;

        serverConfig.isUsed = true;
        serverConfig.tryCount ++;
        serverConfig.lastCheckTime = System.currentTimeMillis();
    }

    public HashSet<String>  getSupportLevelMarkets()  {
        // Returns the config's own set, so a caller that changes it changes the config.
        return serverConfig.supportLevelMarkets;
    }

    public boolean      isSupportMarket(String level, String market) {
        return serverConfig == null ? false : serverConfig.isSupportMarket(level, market);
    }

    public HashSet<String>  getAllMarkets() {
        Set<Map.Entry<String, HashSet<String>>> entries =   serverConfig.supportMarkets.entrySet();
        HashSet<String>         markets = new HashSet<>();
        for (Map.Entry<String, HashSet<String>> entry : entries) {
            markets.addAll(entry.getValue());
        }
        return markets;
    }

    public boolean isContainServerConfigItem(QiiServerConfigItem item) {
        return serverConfig == null ? false : serverConfig.equals(item);
    }

    public void destroy() {
        if (session != null) {
            session.destroy();
        }
        session = null;
        if (serverConfig != null) {
            serverConfig.isUsed = false;
        }
    }
}
