/*
 * Routes quote messages to H5 sessions opened against servers listed in a JSON asset, and picks
 * the session by market. init loads the server and client configs, then createNecessarySession
 * opens sessions until every level-plus-market key in the client config is covered by some
 * session. Each session's event listener logs in after template sync and requests market info
 * after login. On a connect, sync or login failure it drops that session and calls
 * createNecessarySession to try other servers. Market info replies fill QuoteUtils.sMarketItem and
 * sMarketTypeMap, and a connectivity receiver rebuilds all sessions when the network comes back.
 */
package com.wellebex.quote.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.wellebex.application.base.CommonApplication;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsSessionException;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.interfaces.ISessionReady;
import com.wellebex.message.interfaces.IUserOperationCallback;
import com.wellebex.message.net.HsSessionManager;
import com.wellebex.message.net.NetworkAddr;
import com.wellebex.message.net.SessionEvents;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.model.Market;
import com.wellebex.quote.model.TradeTime;
import com.wellebex.quote.model.TypeItem;
import com.wellebex.quote.tools.QuoteUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ConnectionManager {
    /**
     * Server entries in the order read from the asset; createNecessarySession tries them in this
     * order and may reset their tryCount.
     */
    private static ArrayList<QiiServerConfigItem> sQiiServerConfigItems;
    /**
     * Client config whose supportLevelMarkets set lists the keys that open sessions must cover; it
     * is null until loadServerConfigs succeeds, and createNecessarySession does nothing while it
     * is null.
     */
    private static QiiClientQuoteServerConfigItem sQiiClientQuoteServerConfigItem;
    /**
     * Holds the same QiiSessionItem objects as sQiiSessionItems, keyed by session so that event
     * callbacks, which only get an IH5Session, can find the item; every add or remove must touch
     * both collections.
     */
    private static HashMap<IH5Session,QiiSessionItem> sQiiSessionItemMaps = new HashMap<>();
    /**
     * Ordered list searched by getSession, so an earlier session wins when two cover the same
     * market.
     */
    private static ArrayList<QiiSessionItem> sQiiSessionItems = new ArrayList<>();
    private static int sQiiSessionIndex = 0;
    /**
     * Evaluated when the class is first loaded, so CommonApplication.getInstance() must already
     * return the application before any ConnectionManager member is touched.
     */
    private static final String ABSOLUTE_PATH = CommonApplication.getInstance().getFilesDir().getAbsolutePath();
    /**
     * Retry limits used by createNecessarySession: a server is skipped after 3 tries, its count
     * resets once more than 20 s have passed since lastCheckTime, and it is not retried within 2 s
     * of that time.
     */
    private static final int MAX_TRY_COUNT = 3;
    private static final int MAX_TRY_INTERVAL = 20*1000;
    private static final int MIN_TRY_INTERVAL = 2*1000;


    /**
     * Set by NetStateReceiver; it is true after a broadcast that did not reconnect, and only a
     * connected broadcast while it is true triggers reConnect.
     */
    static boolean sNetworkClosed;

    static NetStateReceiver sNetStateReceiver;

    /**
     * Sends through the session serving level 1 for the market's prefix and defaults a null market
     * to XSHE; for example "XSHG.ESA" becomes "XSHG". When no session covers the market, the
     * message is not sent and the handler is not called; if the network is up, reConnect rebuilds
     * the sessions so a later send can succeed.
     */
    public static void send(HsCommMessage msg, INetworkResponse handler,String marketType){
        if (null==marketType){
            marketType = "XSHE";
        }
        marketType= marketType.split("\\.")[0];
        String level="1";
        IH5Session session = getSession(level,marketType);
        if(session==null){
            if(QIIHttpPost.isNetworkConnected()){
                reConnect();
            }else{
                return;
            }
        }else{
            session.sendMessage(msg,handler);
        }

    }

    /**
     * Configs must be loaded first, because createNecessarySession returns at once while the
     * client config is null.
     */
    public static void init() {
        loadServerConfigs();
        sSessionReady = new SessionReady();
        createNecessarySession();
    }

    /**
     * Opens sessions until every key in the client's supportLevelMarkets is served. Keys already
     * covered by sessions on servers marked isUsed are removed first. Eligible servers are then
     * tried in list order, and each successful session removes its own keys, until none remain.
     */
    public static synchronized void createNecessarySession(){
        if(sQiiClientQuoteServerConfigItem == null ||sQiiClientQuoteServerConfigItem.supportLevelMarkets==null){
            return;
        }
        // Copied so that removing covered keys leaves the config's own set intact.
        HashSet<String> necessaryMarket = new HashSet<>(sQiiClientQuoteServerConfigItem.supportLevelMarkets);
        Set<Map.Entry<IH5Session, QiiSessionItem>> entries =  sQiiSessionItemMaps.entrySet();
        for (Map.Entry<IH5Session, QiiSessionItem> itemEntry : entries) {
            QiiSessionItem qiiSessionItem = itemEntry.getValue();
            if(qiiSessionItem!=null&&qiiSessionItem.serverConfig.isUsed==true){
                necessaryMarket.removeAll(qiiSessionItem.getSupportLevelMarkets());
            }
        }
        if(!necessaryMarket.isEmpty()){
            // Filtering a copy keeps sQiiServerConfigItems itself unchanged, apart from tryCount
            // resets.
            ArrayList<QiiServerConfigItem> serverList = new ArrayList<>(ConnectionManager.sQiiServerConfigItems);
            ArrayList<QiiServerConfigItem> server2RemoveList = new ArrayList<>();
            int size = ConnectionManager.sQiiServerConfigItems.size();
            long nowTime = System.currentTimeMillis();
            for (int i = 0; i < size; i++) {
                QiiServerConfigItem item = ConnectionManager.sQiiServerConfigItems.get(i);
                long interval = nowTime - item.lastCheckTime;
                // Example: with lastCheckTime 25 s ago and tryCount 3, the count resets to 0, and
                // since 25 s exceeds the 2 s minimum the server is eligible unless isUsed; with
                // lastCheckTime 1 s ago the server is skipped whatever its count.
                if(interval>MAX_TRY_INTERVAL){
                    item.tryCount=0;
                }
                if(item.isUsed || item.tryCount>=MAX_TRY_COUNT || interval < MIN_TRY_INTERVAL){
                    server2RemoveList.add(item);
                }
            }
            serverList.removeAll(server2RemoveList);
            if(!serverList.isEmpty()){
                // Stops as soon as all keys are covered, so a server is only tried while some
                // market still lacks a session.
                for (int i = 0; i < serverList.size()&&!necessaryMarket.isEmpty(); i++) {
                    QiiServerConfigItem qiiServerConfigItem = serverList.get(i);
                    // The session name is the host and port joined by an underscore.
                    IH5Session session = initSession(qiiServerConfigItem.serverHost + "_" + qiiServerConfigItem.serverPort,qiiServerConfigItem);
                    // Null means createSession or the settings threw; the server is skipped and
                    // the next one is tried.
                    if(session==null){
                        continue;
                    }
                    QiiSessionItem qiiSessionItem = new QiiSessionItem(session,qiiServerConfigItem);
                    sQiiSessionItemMaps.put(session,qiiSessionItem);
                    necessaryMarket.removeAll(qiiSessionItem.getSupportLevelMarkets());
                    sQiiSessionItems.add(qiiSessionItem);
                }
            }
        }
    }

    /**
     * Returns the first listed session whose item supports the level and the market prefix, or
     * null if none does, including when no sessions exist; "XSHE.ESA" is looked up as "XSHE".
     */
    public static IH5Session getSession(String level,String market){
        IH5Session session = null;
        market = market.split("\\.")[0];
        for (QiiSessionItem qiiSessionItem : sQiiSessionItems) {
            if(qiiSessionItem.isSupportMarket(level, market)){
                if(qiiSessionItem.session!=null){
                    session = qiiSessionItem.session;
                    break;
                }
            }
        }
        return session;
    }


    /**
     * Returns null when no session serves the market (after starting reConnect) or when the
     * session's createMessage throws, so callers must check for null. Unlike send, a null
     * marketType is not defaulted, and split then throws NullPointerException.
     */
    public static HsCommMessage createMessage(int moudleNum, int funcNum, int bizType, String marketType) {
        HsCommMessage tmpMsg = null;
        String level="1";
        marketType= marketType.split("\\.")[0];
        IH5Session session=getSession(level,marketType);
        if(session==null){
            reConnect();
        }else{
            try {
                tmpMsg = session.createMessage(moudleNum, funcNum, bizType);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return tmpMsg;
    }

    /**
     * Creates and configures a named session for one server, then calls initiate with a listener
     * that drives login and failover. Returns null, without initiating, if an HsSessionException
     * is thrown while creating or configuring.
     */
    static IH5Session initSession(String sessionName,QiiServerConfigItem configItem) {
        IH5Session h5Session = null;

        try {
            h5Session = HsSessionManager.createSession(sessionName);

            IH5SessionSettings sessionSettings = h5Session.getSessionSettings();

            NetworkAddr netAddr = new NetworkAddr();
            netAddr.setServerIP(configItem.serverHost);
            netAddr.setServerPort(configItem.serverPort);

            sessionSettings.setNetworkAddr(netAddr);
            // The template path is the app files directory with a trailing slash.
            sessionSettings.setTemplatePath(ABSOLUTE_PATH + "/");
            sessionSettings.setQueueSize(100);

            sessionSettings.setClientType("Android");
            sessionSettings.setAppKey("YOUR_APP_KEY");
            // Servers whose serverName equals Level2 get their own app secret; any other name,
            // including null, gets the default one.
            if("Level2".equals(configItem.serverName)){
                sessionSettings.setAppSecret("YOUR_LEVEL2_APP_SECRET");
            }else{
                sessionSettings.setAppSecret("YOUR_APP_SECRET");
            }
        } catch (HsSessionException e) {
            e.printStackTrace();
            return null;
        }

        // Reached only when createSession and the settings above succeeded, so h5Session is set.
        h5Session.initiate(new IOnSessionEvent() {
            @Override
            public void onEvent(SessionEvents evt, String info, IH5Session session) {
                switch (evt) {
                    // Login waits for template sync; its callback ignores the response, and this
                    // listener acts on the LOGIN_SUCCESS and LOGIN_FAILED events instead.
                    case TEMPLATE_SYNC_SUCCESS:
                        //模板同步后登录
                        session.loginByUser("test", "YOUR_PASSWORD", new IUserOperationCallback() {
                            @Override
                            public void onResponse(HashMap<String, String> rspMsg, IH5Session session) {
                            }
                        });
                        break;
                    case LOGIN_SUCCESS:
                        // Market info is requested on every successful login of this session.
                        loadMarketInfo(session);

                        break;
                    // Any of these failures retires the session and then tries to cover its
                    // markets with other eligible servers.
                    case CONNECTED_FAIL:
                    case TEMPLATE_SYNC_FAILED:
                    case LOGIN_FAILED:
                        // A refused connect can fail before createNecessarySession has registered
                        // the session; holding its lock waits for that.
                        synchronized (ConnectionManager.class) {
                            QiiSessionItem item = sQiiSessionItemMaps.remove(session);
                            // Null when the item is already gone, for example after reConnect
                            // cleared both collections; only the retry below runs then.
                            if(item!=null){
                            	System.out.println(String.format("server  %s  %s is connet failed", item.serverConfig.serverName,item.serverConfig.serverHost+ item.serverConfig.serverPort));
                            	sQiiSessionItems.remove(item);
                            	item.destroy();
                            }
                        }
                        // Called outside the block, since it takes the same class lock itself.
                        createNecessarySession();
                        break;
                    default:
                        break;
                }
            }
        });
        return h5Session;
    }

    /**
     * Requests market info (module 3, function 2002) for every market of the session's item, one
     * record per market code in sequence field 30065, and hands the reply to parseMarketInfo. Any
     * exception is printed and swallowed, so nothing is sent if the session has no entry in
     * sQiiSessionItemMaps.
     */
    static void loadMarketInfo(IH5Session theSession){
        try {
            HsCommMessage message = theSession.createMessage(3, 2002, 0);
            HsCommRecord requestRecord = message.getBodyRecord();
            HsCommSequenceItem marketSequenceItem = requestRecord.newSequenceField(30065);

            QiiSessionItem sessionItem=sQiiSessionItemMaps.get(theSession);

            HashSet<String> markets = sessionItem.getAllMarkets();

            for (String mk : markets) {
                marketSequenceItem.newRecord().setFieldValue(20018, mk.getBytes());
            }

            theSession.sendMessage(message, new INetworkResponse() {
                @Override
                public void handleMessage(IH5Session.MessageErrors messageErrors, HsCommMessage hsCommMessage) {
                    // The reply is parsed whatever messageErrors reports.
                    parseMarketInfo(hsCommMessage, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a market info reply into Market and TypeItem objects in QuoteUtils' static maps. Each
     * record of sequence 30065 becomes a Market keyed by its code. Its sequence 20022 yields
     * TypeItems keyed by the market code, a dot and the type code, upper-cased. Each type's
     * sequence 20025 yields TradeTime pairs built from fields 20026 and 20027. An entry with an
     * existing key replaces the old one.
     */
    private static void parseMarketInfo(HsCommMessage hsCommMessage, boolean storagedBigMode) {

        HsCommRecord msgBodyRecord = hsCommMessage.getBodyRecord();
        HsFieldItem item = msgBodyRecord.getItemByFieldId(30065);
        // Absent fields come back as the HsNoneItem.NoneItem sentinel, compared by identity; a
        // reply without this sequence leaves both maps untouched.
        if (item != HsNoneItem.NoneItem) {
            HsCommSequenceItem sequenceItem = (HsCommSequenceItem) item;
            int recordNum = sequenceItem.getRecordCount();

            ArrayList<Market> markets = new ArrayList<Market>();

            for (int i = 0; i < recordNum; i++) {
                HsCommRecord marketRecord = sequenceItem.getRecord(i);

                Market market = new Market();
                markets.add(market);

                market.setMarketCode(marketRecord.getStringValue(20018));                       //marketCode
                market.setMarketName(marketRecord.getStringValue(20019));                       //marketName
                market.setMarketDate(marketRecord.getIntValue(230));                                //marketDate
                market.setTradeDate(marketRecord.getIntValue(75));                              //tradeDate
                market.setSummerTimeFlag(marketRecord.getIntValue(20021));                      //marketSummerTimeFlag
                market.setTimezone(marketRecord.getIntValue(20020));                            //marketTimeZone
                market.setPricePrecision(marketRecord.getIntValue(71));                         //marketPricePrecision
                market.setTimeZoneCode(marketRecord.getStringValue(128));                         //marketTimeZoneCode

                QuoteUtils.sMarketItem.put(market.getMarketCode(),market);

                HsFieldItem marketTypeSequenceItem = marketRecord.getItemByFieldId(20022);      //marketItemSequenceItem
                if (marketTypeSequenceItem != HsNoneItem.NoneItem) {
                    HsCommSequenceItem marketTypeSequenceItem1 = (HsCommSequenceItem) marketTypeSequenceItem;
                    int marketTypeRecordCount = marketTypeSequenceItem1.getRecordCount();
                    ArrayList<TypeItem> marketTypeItemList = new ArrayList<TypeItem>();
                    market.setTypeItems(marketTypeItemList);

                    for (int j = 0; j < marketTypeRecordCount; j++) {
                        //市场种类
                        HsCommRecord marketTypeRecord = marketTypeSequenceItem1.getRecord(j);
                        // Example: market "XSHG" with type code "esa" gives the key "XSHG.ESA".
                        String marketTypeCode = market.getMarketCode() + "." + marketTypeRecord.getStringValue(167);
                        marketTypeCode = marketTypeCode.toUpperCase(Locale.getDefault());
                        TypeItem typeItem = new TypeItem();
                        typeItem.setMarketTypeCode(marketTypeCode);                                                     //marketTypeCode
                        typeItem.setMarketTypeName(marketTypeRecord.getStringValue(20023));                             //marketTypeName
                        typeItem.setPriceUnit(marketTypeRecord.getIntValue(20024));                                     //marketTypePriceUnit
                        typeItem.setPricePrecision(marketTypeRecord.getIntValue(71));                                   //marketTypePricePrecision
                        typeItem.setTradeDate(marketTypeRecord.getIntValue(75));                                        //marketTypeTradeDate
                        HsFieldItem tradeTimeSequenceItem = marketTypeRecord.getItemByFieldId(20025);                   //TradeTimeSequenceItem
                        // Only a sequence item is kept; anything else leaves this type without
                        // trade times.
                        if (tradeTimeSequenceItem instanceof HsCommSequenceItem) {
                            tradeTimeSequenceItem = (HsCommSequenceItem) tradeTimeSequenceItem;
                        } else {
                            tradeTimeSequenceItem = null;
                        }
                        marketTypeItemList.add(typeItem);

                        QuoteUtils.sMarketTypeMap.put(marketTypeCode, typeItem);

                        Log.d("marketInfo",
                                String.format(" %s \tNAME: %s \t unit:%d \t Precision:%d \t date:%d",
                                        marketTypeCode,
                                        typeItem.getMarketTypeName(),
                                        typeItem.getPriceUnit(),
                                        typeItem.getPricePrecision(),
                                        typeItem.getTradeDate()));

                        //交易时间
                        if (tradeTimeSequenceItem != null) {
                            int tradeTimeCount = ((HsCommSequenceItem) tradeTimeSequenceItem).getRecordCount();
                            ArrayList<TradeTime> tradeTimes = new ArrayList<TradeTime>();
                            for (int k = 0; k < tradeTimeCount; k++) {
                                HsCommRecord tradeTimeRecord = ((HsCommSequenceItem) tradeTimeSequenceItem).getRecord(k);

                                TradeTime tradeTime = new TradeTime(tradeTimeRecord.getIntValue(20026), tradeTimeRecord.getIntValue(20027));
                                tradeTimes.add(tradeTime);
                            }
                            marketTypeCode.toUpperCase(Locale.getDefault());
                            typeItem.setTradeTimes(tradeTimes);
                        }
                    }
                }
            }
            System.out.println("sMarketType Size :" + QuoteUtils.sMarketTypeMap.size());
        }
    }

    static SessionReady sSessionReady;

    /**
     * Readiness callback: on SUCCESS it requests market info; otherwise it retires the session and
     * retries coverage, like the failure branch of the initSession listener.
     */
    static class SessionReady implements ISessionReady {
        /**
         * 当会话连接时被调用
         *
         * @param evt        枚举值
         *                   SessionErrors.SUCCESS 会话准备就绪，可以开始收发业务报文
         * @param theSession 会话对象
         */
        @Override
        public void onReady(IH5Session.SessionErrors evt, IH5Session theSession) {
            if (IH5Session.SessionErrors.SUCCESS == evt) {
                loadMarketInfo(theSession);
                System.out.println("server is connetted");
            } else{
            	QiiSessionItem item = sQiiSessionItemMaps.remove(theSession);
                if(item!=null){
                	System.out.println(String.format("server  %s  %s is connet failed", item.serverConfig.serverName,item.serverConfig.serverHost+ item.serverConfig.serverPort));
                	sQiiSessionItems.remove(item);
                	item.destroy();
				}
                createNecessarySession();
			}
        }
    }


    /**
     * Overwrites market_info_market in the files directory with the raw message buffer; failures
     * are printed and ignored.
     */
    private static void saveMarkets(HsCommMessage hsCommMessage) {
        try {
            FileOutputStream outputStream = new FileOutputStream(ABSOLUTE_PATH + "/market_info_market");
            outputStream.write(hsCommMessage.getMessageBuffer());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is created once and reused for later registrations.
     */
    public static void registerNetStateReceiver() {
        if (sNetStateReceiver == null) {
            sNetStateReceiver = new NetStateReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        CommonApplication.getInstance().registerReceiver(sNetStateReceiver, intentFilter);
    }

    /**
     * Must follow registerNetStateReceiver, because Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered; the field stays set afterwards.
     */
    public static void unregisterNetStateReceiver() {
        if (sNetStateReceiver != null) {
            CommonApplication.getInstance().unregisterReceiver(sNetStateReceiver);
        }
    }

    public static class NetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            QiiQuoteTimer.setTimerInteval(QiiQuoteTimer.getTime());
            // Reconnects only on a connected broadcast that arrives after the flag was set. Every
            // other broadcast, including a connected one while the flag is false, takes the else
            // branch, sets the flag and sends REQUEST_ACTIONS. Example: of two connected
            // broadcasts in a row, the first sets the flag and the second reconnects.
            if (QIIHttpPost.isNetworkConnected() && sNetworkClosed) {
                sNetworkClosed = false;
                Log.d("NetStateReceiver", "isNetworkConnected");
                reConnect();
                Intent sIntent = new Intent();
                sIntent.setAction(QiiSsContant.RESET_ACTIONS);
                CommonApplication.getInstance().sendBroadcast(sIntent);
            } else {
                Log.d("NetStateReceiver", "isNetworkConnected close");
                sNetworkClosed = true;
                Intent sIntent = new Intent();
                sIntent.setAction(QiiSsContant.REQUEST_ACTIONS);
                CommonApplication.getInstance().sendBroadcast(sIntent);
            }
        }
    }

    /**
     * Does nothing while offline; otherwise destroys every session item, clears both collections
     * and opens sessions afresh through createNecessarySession.
     */
    private static void reConnect() {
        if(QIIHttpPost.isNetworkConnected()){
            if(sQiiSessionItems.size() == 0){
                createNecessarySession();
            }else{
                for (int i = 0; i < sQiiSessionItems.size(); i++) {
                    sQiiSessionItems.get(i).destroy();
                }
                sQiiSessionItems.clear();
                sQiiSessionItemMaps.clear();
                createNecessarySession();
            }
        }
    }

    /**
     * 从 assets 读取行情服务器配置
     */
    public static void loadServerConfigs(){
        try {
            // Expects one JSON object with a "client" object and a "servers" array. Any exception
            // is printed and swallowed. The client config may already be replaced when a later
            // step fails, and sQiiServerConfigItems then keeps any servers parsed before the
            // failure.
            InputStream fin = CommonApplication.getInstance().getAssets().open("www/quote_servers.json");
            JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(fin));
            JsonElement root = parser.next();
            JsonObject obj = root.getAsJsonObject();
            sQiiClientQuoteServerConfigItem = new QiiClientQuoteServerConfigItem(obj.getAsJsonObject("client"));
            sQiiServerConfigItems = new ArrayList<>();

            JsonArray servers = obj.getAsJsonArray("servers");
            for (JsonElement server : servers) {
                sQiiServerConfigItems.add(new QiiServerConfigItem(server.getAsJsonObject()));
            }
            System.out.println(ConnectionManager.sQiiServerConfigItems.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
