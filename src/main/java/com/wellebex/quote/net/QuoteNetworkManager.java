/*
 * Connects a single static quote session, loads market and trading-type metadata into the shared
 * maps in QuoteUtils, and prints pushed quote records. init must run first: it creates and
 * configures the session, then starts it with a callback. Once template sync succeeds, that
 * callback logs in, and after login calls loadMarketInfo and then pushOP. Market info replies are
 * parsed into Market and TypeItem objects keyed by code, and the push callback walks each quote
 * record in a pushed message. All state is static, so every caller shares one session and one
 * subscription.
 */
package com.wellebex.quote.net;

import android.util.Log;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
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
import com.wellebex.message.interfaces.IUserOperationCallback;
import com.wellebex.message.net.HsSessionManager;
import com.wellebex.message.net.NetworkAddr;
import com.wellebex.message.net.SessionEvents;
import com.wellebex.quote.model.Market;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.TradeTime;
import com.wellebex.quote.model.TypeItem;
import com.wellebex.quote.tools.QuoteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 网络
 */
public  class QuoteNetworkManager {
    private static final String TAG = "QuoteNetworkManager";
    private static final String SESSION_KEY = "quote";
    /**
     * Evaluated when the class loads, so CommonApplication must already have an instance before
     * this class is first touched.
     */
    private static final String ABSOLUTE_PATH = CommonApplication.getInstance().getFilesDir().getAbsolutePath();

    private static boolean sMarketLoaded;
    private static IH5Session sSession;
    // quote_server in res/raw/qii_config, "host:port"
    private static String SERVER_HOST = QIIConfig.SERVER.split(":")[0];
    private static int SERVER_PORT = Integer.parseInt(QIIConfig.SERVER.split(":")[1]);

    /**
     * If session creation or any setting throws, the error is printed and the method returns
     * before initiate, so no login, market load or subscription follows.
     */
    public static void init() {
        try {
            sSession = HsSessionManager.createSession(SESSION_KEY);
            IH5SessionSettings settings = sSession.getSessionSettings();
            NetworkAddr networkAddr = new NetworkAddr();
            networkAddr.setServerIP(SERVER_HOST);
            networkAddr.setServerPort(SERVER_PORT);
            settings.setNetworkAddr(networkAddr);
            settings.setTemplatePath(ABSOLUTE_PATH + "/");
            settings.setQueueSize(100);
            settings.setClientType("Android");
            settings.setAppKey("YOUR_APP_KEY");
            settings.setAppSecret("YOUR_APP_SECRET");
        } catch (HsSessionException e) {
            e.printStackTrace();
            return;
        }
        sSession.initiate(new IOnSessionEvent() {
            @Override
            public void onEvent(SessionEvents event, String eventInfo, IH5Session session) {
                // Only TEMPLATE_SYNC_SUCCESS leads anywhere; every other event is ignored, so a
                // failed sync gets no login and no retry from this code.
                switch (event) {
                    case TEMPLATE_SYNC_SUCCESS:
                        // Login passes null for both user arguments, and pushOP receives the
                        // session handed to this callback rather than sSession.
                        sSession.loginByUser(null, null, new IUserOperationCallback() {
                            @Override
                            public void onResponse(HashMap<String, String> userInfo, IH5Session session) {
                                System.out.println(userInfo);
                                loadMarketInfo();
                                pushOP(session);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        System.out.println("server is " + SERVER_HOST);
    }

    /**
     * Until init has assigned sSession, this throws a NullPointerException.
     */
    public static void send(HsCommMessage msg, INetworkResponse handler) {
        sSession.sendMessage(msg, handler);
    }

    static void loadMarketInfo() {
        try {
            // Requests market info for the five market codes below, one record per code in
            // sequence field 30065, each code stored as the bytes of field 20018.
            HsCommMessage marketInfoMsg = sSession.createMessage(3, 2002, 0);
            HsCommSequenceItem marketInfoMsgSeqItem = marketInfoMsg.getBodyRecord().newSequenceField(30065);
            marketInfoMsgSeqItem.newRecord().setFieldValue(20018, "XNAS".getBytes());
            marketInfoMsgSeqItem.newRecord().setFieldValue(20018, "XASE".getBytes());
            marketInfoMsgSeqItem.newRecord().setFieldValue(20018, "XNYS".getBytes());
            marketInfoMsgSeqItem.newRecord().setFieldValue(20018, "XSHG".getBytes());     //上证所
            marketInfoMsgSeqItem.newRecord().setFieldValue(20018, "BLP".getBytes());

            send(marketInfoMsg, new INetworkResponse() {
                @Override
                public void handleMessage(IH5Session.MessageErrors result, HsCommMessage msg) {
                    // On any non-success result the reply is logged and dropped, and sMarketLoaded
                    // stays false.
                    if (result != IH5Session.MessageErrors.MSG_SUCCESS) {
                        Log.e(TAG, "marketInfo request failed: " + result);
                        return;
                    }
                    QuoteNetworkManager.parseMarketInfo(msg, true);
                    // Set only after parseMarketInfo returns; if parsing throws, the flag stays
                    // unset.
                    sMarketLoaded = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prints the string in field 48 and the 64-bit value in field 10178 of one quote record.
     */
    private static void readQuote(HsCommRecord realtimeData) {
        realtimeData.getStringValue(55);
        System.out.println(String.format(" %s %d ", realtimeData.getStringValue(48),
                realtimeData.getInt64Value(10178), realtimeData.getIntValue(20059) ));
    }

    /**
     * Guards pushOP so the push callback and the subscription are set up at most once per process,
     * even if login completes again.
     */
    static boolean isSub ;
    static void pushOP(IH5Session session) {
        if (isSub)
            return;
        isSub = true;

        session.setPushCallback(new INetworkResponse() {
            @Override
            public void handleMessage(IH5Session.MessageErrors messageErrors, HsCommMessage hsCommMessage) {
                System.out.println(hsCommMessage.SequenceNo);
                hsCommMessage.getBodyRecord();
                HsCommRecord qr = hsCommMessage.getBodyRecord();

                // A missing field 20030 is detected by identity against the shared
                // HsNoneItem.NoneItem, and a message without it prints nothing beyond its sequence
                // number.
                HsFieldItem quoteRecordItem = qr.getItemByFieldId(20030);
                if (quoteRecordItem != HsNoneItem.NoneItem) {
                    HsCommSequenceItem quotesRecod = (HsCommSequenceItem) qr.getItemByFieldId(20030);
                    int count = quotesRecod.getRecordCount();
                    //行情具体数据
                    for (int i = 0; i<count; i++) {
                        HsCommRecord realtimeData = quotesRecod.getRecord(i);
                        readQuote(realtimeData);
                    }
                }

            }
        });

        try {
            // Subscribes to one stock: a single record in sequence field 20030 with "600570" in
            // field 48 and "SS" in field 167, plus fields 61 and 13 set to 1 on the body.
            HsCommMessage marketInfoMsg = session.createMessage(3, 4001, 0);
            HsCommRecord bodyRecord = marketInfoMsg.getBodyRecord();
            HsCommSequenceItem marketInfoMsgSeqItem = bodyRecord.newSequenceField(20030);
            HsCommRecord record = marketInfoMsgSeqItem.newRecord();
            record.setFieldValue(48, "600570".getBytes());
            record.setFieldValue(167, "SS".getBytes());
            bodyRecord.setUint32Value(61 , 1);
            bodyRecord.setUint32Value(13 , 1);

            send(marketInfoMsg, new INetworkResponse() {
                @Override
                public void handleMessage(IH5Session.MessageErrors result, HsCommMessage msg) {
                    // The direct reply is only printed; its result code is not checked.
                    System.out.println(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads sequence field 30065 and builds one Market per record. Each Market is stored in
     * QuoteUtils.sMarketItem under its code, so a repeated code replaces the earlier entry. Each
     * market's nested field 20022 yields TypeItems, which go both into the market's own list and
     * into QuoteUtils.sMarketTypeMap. A reply without field 30065 changes nothing.
     */
    private static void parseMarketInfo(HsCommMessage msg, boolean needSave) {
        HsCommRecord marketInfoRecords = msg.getBodyRecord();
        HsFieldItem marketInfoItems = marketInfoRecords.getItemByFieldId(30065);
        if (marketInfoItems != HsNoneItem.NoneItem) {
            HsCommSequenceItem marketInfoSeq = ((HsCommSequenceItem) marketInfoItems);
            int marketInfoSize = marketInfoSeq.getRecordCount();
            ArrayList<Market> marketList = new ArrayList<>();
            for (int m = 0; m < marketInfoSize; m++) {
                HsCommRecord marketInfoRecord = marketInfoSeq.getRecord(m);
                Market market = new Market();
                marketList.add(market);
                market.setMarketCode(marketInfoRecord.getStringValue(20018));
                market.setMarketName(marketInfoRecord.getStringValue(20019));
                market.setMarketDate(marketInfoRecord.getIntValue(230));
                market.setTradeDate(marketInfoRecord.getIntValue(75));
                market.setSummerTimeFlag(marketInfoRecord.getIntValue(20021));
                market.setTimezone(marketInfoRecord.getIntValue(20020));
                market.setPricePrecision(marketInfoRecord.getIntValue(71));
                market.setTimeZoneCode(marketInfoRecord.getStringValue(128));
                QuoteUtils.sMarketItem.put(market.getMarketCode(), market);

                HsFieldItem marketInfoTypeItem = marketInfoRecord.getItemByFieldId(20022);
                if (marketInfoTypeItem != HsNoneItem.NoneItem) {
                    HsCommSequenceItem marketInfoTypeSeq = (HsCommSequenceItem) marketInfoTypeItem;
                    int marketTypeSize = marketInfoTypeSeq.getRecordCount();
                    ArrayList<TypeItem> marketTypes = new ArrayList<TypeItem>();
                    market.setTypeItems(marketTypes);
                    for (int i = 0; i < marketTypeSize; i++) {
                        HsCommRecord record = marketInfoTypeSeq.getRecord(i);
                        // Market "XSHG" with field 167 "esa" gives "XSHG.esa".
                        String typeCode  = market.getMarketCode() + "." + record.getStringValue(167);
                        TypeItem marketTypeItem = new TypeItem();
                        marketTypeItem.setMarketTypeCode(typeCode);
                        marketTypeItem.setMarketTypeName(record.getStringValue(20023));
                        marketTypeItem.setPriceUnit(record.getIntValue(20024));
                        marketTypeItem.setPricePrecision(record.getIntValue(71));
                        marketTypeItem.setTradeDate(record.getIntValue(75));

                        // Each record of field 20025 becomes one TradeTime built from fields 20026
                        // and 20027, kept in reply order.
                        HsCommSequenceItem times = (HsCommSequenceItem) record.getItemByFieldId(20025);

                        ArrayList<TradeTime> tradeTimes = new ArrayList<TradeTime>();
                        for (int j =0; j < times.getRecordCount(); j++) {
                            HsCommRecord timeRecord = times.getRecord(j);
                            tradeTimes.add(new TradeTime(timeRecord.getIntValue(20026), timeRecord.getIntValue(20027)));
                        }

                        // A zero unit is only reported on stdout; the item is still stored.
                        if (marketTypeItem.getPriceUnit() == 0) {
                            System.out.println("Price Unit is Zero!!!!!");
                        }

                        // The map key is upper-cased, so "XSHG.esa" becomes "XSHG.ESA", while the
                        // TypeItem keeps the original case set earlier.
                        typeCode = typeCode.toUpperCase(Locale.getDefault());
                        Log.d("marketInfo", String.format(" %s \tNAME: %s \t unit:%d \t Precision:%d \t date:%d",
                                typeCode, marketTypeItem.getMarketTypeName(),
                                marketTypeItem.getPriceUnit(),  marketTypeItem.getPricePrecision(),
                                marketTypeItem.getTradeDate()));
                        marketTypeItem.setTradeTimes(tradeTimes);
                        marketTypes.add(marketTypeItem);
                        QuoteUtils.sMarketTypeMap.put(typeCode, marketTypeItem);
                    }
                }
            }

            // Checks the load by asking QuoteUtils for the price unit of stock 600570 in type
            // XSHG.esa. An empty type map, or any unit other than 1000, is logged as a failed
            // load, but nothing already stored is undone.
            int persision = QuoteUtils.getPriceUnit(new Stock("600570", "XSHG.esa"));
            if (QuoteUtils.sMarketTypeMap.size() == 0 || persision != 1000) {
                Log.e(TAG, String.format(" marketInfo load fail! XSHG.esa price unit is %d", persision));
            }
            System.out.println("sMarketType Size :" + QuoteUtils.sMarketTypeMap.size());
        }
    }}
