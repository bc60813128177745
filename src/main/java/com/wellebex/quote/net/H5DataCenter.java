package com.wellebex.quote.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.BlockItem;
import com.wellebex.quote.model.DealDetails;
import com.wellebex.quote.model.FinancialItem;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.model.StockTickItem;
import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.model.StockTrendItem;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.QuoteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every request method returns at once and delivers its result later on the supplied Handler, as a
 * QiiDataCenterMessage in Message.obj. The payload type depends on Message.what. 3001 carries a
 * single Realtime from loadRealtime and from pushes, but an ArrayList<Realtime> from
 * loadListRealtime, so a handler serving both must check the payload's type.
 */
public class H5DataCenter implements IDataCenter{

    /**
     * Divisor for fields sent as scaled integers: the change percent 20038 and the turnover ratio
     * 97. For example, a raw 523 becomes 0.0523 before it is formatted or stored.
     */
    public static final float PRECENT_UINIT = 10000.0F;

    private static final String TAG = H5DataCenter.class.getName();

    /**
     * Default field list: getStockRealTimeFields returns it when the stock is not null and matches
     * none of the US, index, block or future tests. Each id goes into the request's 20057 sequence
     * as one 20069 record, so this list decides which fields the realtime response can carry. It
     * includes the order-book fields 10068 and 10069 that fillH5StockRealtimeData parses into buy
     * and sell levels.
     */
    public static final int[] CN_STOCK_REALTIME_FIELDS = { 48, // 代码
            55, // 名称
            167, // 代码类型
            20031, // 行业
            20032, // 币种
            10178, // 行情时间戳
            20059, // 交易分钟数
            10135, // 交易状态
            140, // 昨收
            10018, // 今开
            31, // 最新
            332, // 最高
            333, // 最低
            10204, // 收盘
            49, // 均价
            50, // 加权平均
            10068, // 买盘
            10069, // 卖盘
            387, // 成交总量
            8504, // 成交总金额
            20150, // 高精度成交金额
            28, // 昨结算
            34, // 量比
            99, // 委比
            101, // 委差
            45, // 市净率
            20028, // 涨停
            20029, // 跌停
            30, // 现量
            20033, // 内盘
            20034, // 外盘
            20037, // 涨跌
            20038, // 涨跌幅%
            20063, // 总股本
            110, // 流通股本
            20064, // 市盈率
            112, // 每股收益
            97, // 换手率
            91, // 总市值
            111, // 流通市值
            72, // 每手股数
            20100
            // 特殊股票标志
    };
    /**
     * Returned by getStockRealTimeFields when QiiStockUtils.isUsStock matches. That test comes
     * first, so a stock matching it and a later test still gets this list. Unlike the CN list it
     * asks for the 52-week range (20035, 20036) and the 20039 price, and it leaves out the
     * order-book fields 10068 and 10069.
     */
    public static final int[] US_STOCK_REALTIME_FIELDS = { 48, // 代码
            55, // 名称
            167, // 代码类型
            20032, // 币种
            10178, // 行情时间戳
            20059, // 交易分钟数
            10135, // 交易状态
            140, // 昨收
            10018, // 今开
            31, // 最新
            332, // 最高
            333, // 最低
            10204, // 收盘
            50, // 加权平均
            387, // 成交总量
            8504, // 成交总金额
            20150, // 高精度成交金额
            20035, // 52周最低
            20036, // 52周最高
            20037, // 涨跌
            20038, // 涨跌幅%
            20039, // 盘前/盘后价
            20063, // 总股本
            110, // 流通股本
            20064, // 市盈率
            112, // 每股收益
            97, // 换手率
            91, // 总市值
            111, // 流通市值
            72, // 每手股数
            20100
            // 特殊股票标志
    };

    /**
     * Returned for stocks that QiiStockUtils.isIndex accepts (and isUsStock rejects). It adds the
     * rise, fall and total counts (124–126) and the two leading-stock sequences 1009 and 1010,
     * which fillH5IndexQuoteRealtimeData reads through getLeadingStocks.
     */
    public static final int[] INDEX_STOCK_REALTIME_FIELDS = { 48, // 代码
            55, // 名称
            167, // 代码类型
            20032, // 币种
            10178, // 行情时间戳
            20059, // 交易分钟数
            10135, // 交易状态
            140, // 昨收
            10018, // 今开
            31, // 最新
            332, // 最高
            333, // 最低
            10204, // 收盘
            49, // 均价
            50, // 加权平均
            387, // 成交总量
            8504, // 成交总金额
            20150, // 高精度成交金额
            20033, // 内盘
            20034, // 外盘
            20037, // 涨跌
            20038, // 涨跌幅%
            124, // 涨家数
            125, // 跌家数
            126, // 总家数
            1009, // 领涨股
            1010, // 领跌股
            72, // 每手股数
            20100
            // 特殊股票标志
    };

    /**
     * Returned for stocks that QiiStockUtils.isFuture accepts after the US, index and block tests
     * fail. It requests 28 and 123, which fillH5FuturesRealtimeData reads as the previous
     * settlement and the amount delta, together with buy and sell levels 10068 and 10069.
     */
    public static final int[] FUTURE_STOCK_REALTIME_FIELDS = { 48, // 代码
            55, // 名称
            167, // 代码类型
            10178, // 行情时间戳
            20059, // 交易分钟数
            10135, // 交易状态
            140, // 昨收
            10018, // 今开
            31, // 最新
            332, // 最高
            333, // 最低
            10204, // 收盘
            387, // 成交总量
            8504, // 成交总金额
            20150, // 高精度成交金额
            20033, // 内盘
            20034, // 外盘
            20037, // 涨跌
            20028, // 涨停
            20029, // 跌停
            30, // 现量
            10068, // 买盘
            10069, // 卖盘
            99, // 委比
            101, // 委差
            46, // 振幅
            20038, // 涨跌幅%
            95,
            28, // 昨结算
            123, // 增仓
            124, // 涨家数
            125, // 跌家数
            126, // 总家数
            1009, // 领涨股
            1010, // 领跌股
            72, // 每手股数
            20100
            // 特殊股票标志
    };

    /**
     * Despite its name, getStockRealTimeFields returns this list for stocks that
     * QiiStockUtils.isBlock accepts. It carries the same counts and leading-stock fields as the
     * index list, matching the index-style parsing that fillH5QuoteRealtimeData applies to blocks.
     */
    public static final int[] HK_STOCK_REALTIME_FIELDS = { 48, // 代码
            55, // 名称
            167, // 代码类型
            20032, // 币种
            10178, // 行情时间戳
            20059, // 交易分钟数
            10135, // 交易状态
            140, // 昨收
            10018, // 今开
            31, // 最新
            332, // 最高
            333, // 最低
            10204, // 收盘
            49, // 均价
            50, // 加权平均
            387, // 成交总量
            8504, // 成交总金额
            20150, // 高精度成交金额
            20033, // 内盘
            20034, // 外盘
            20037, // 涨跌
            20038, // 涨跌幅%
            124, // 涨家数
            125, // 跌家数
            126, // 总家数
            1009, // 指数或版块领涨股
            1010, // 指数或版块领跌股
            72, // 每手股数
            20100
            // 特殊股票标志
    };

    /**
     * Returned when the stock is null. The market and stock-array ranking overloads and
     * loadStockRelatedBlocks use it, since their results can mix instrument types and one request
     * list has to serve every record.
     */
    public static final int[] REALTIME_FIELDS = { 48, // 代码
            55, // 名称
            167, // 代码类型
            20032, // 币种
            10178, // 行情时间戳
            20059, // 交易分钟数
            10135, // 交易状态
            140, // 昨收
            10018, // 今开
            31, // 最新
            332, // 最高
            333, // 最低
            10204, // 收盘
            49, // 均价
            50, // 加权平均
            10068, // 买盘
            10069, // 卖盘
            387, // 成交总量
            8504, // 成交总金额
            20150, // 高精度成交金额
            28, // 昨结算
            34, // 量比
            99, // 委比
            101, // 委差
            45, // 市净率
            20028, // 涨停
            20029, // 跌停
            30, // 现量
            20033, // 内盘
            20034, // 外盘
            20035, // 52周最低
            20036, // 52周最高
            20037, // 涨跌
            20038, // 涨跌幅%
            20039, // 盘前/盘后价
            20063, // 总股本
            110, // 流通股本
            20064, // 市盈率
            112, // 每股收益
            97, // 换手率
            91, // 总市值
            111, // 流通市值
            124, // 涨家数
            125, // 跌家数
            126, // 总家数
            1009, // 指数或版块领涨股
            72, // 每手股数
            20100
            // 特殊股票标志
    };

    /**
     * Shared push handler, installed on the session with setPushCallback in addSubscriber. Each
     * record in the pushed 20030 sequence is parsed and dispatched on its own, so one push that
     * carries several stocks reaches each stock's Handlers separately. The local list is filled
     * but not posted anywhere.
     */
    private INetworkResponse mAutoPushCallback = new INetworkResponse() {

        @Override
        public void handleMessage(IH5Session.MessageErrors messageErrors,
                                  final HsCommMessage hsCommMessage) {
            HsFieldItem realTimeItem = hsCommMessage.getBodyRecord()
                    .getItemByFieldId(20030);
            // A push without a 20030 field is ignored and no Handler is notified.
            if (realTimeItem != HsNoneItem.NoneItem) {
                HsCommSequenceItem realtimeSequence = (HsCommSequenceItem) realTimeItem;
                int len = realtimeSequence.getRecordCount();
                ArrayList<Realtime> stockRealTime = new ArrayList<Realtime>();
                for (int k = 0; k < len; k++) {
                    HsCommRecord realtimData = realtimeSequence.getRecord(k);
                    Realtime realTime = fillH5QuoteRealtimeData(realtimData);
                    stockRealTime.add(realTime);
                    dispatchQuotePushMessage(realTime);
                }
            }
        }

    };

    /**
     * Routes one pushed Realtime to every Handler registered for it, with what 3001 and a null
     * userInfo. The key comes from QiiStockUtils.serializeStock applied to the Realtime, so it has
     * to equal the key addSubscriber built from the Stock, or the push is silently dropped.
     */
    private void dispatchQuotePushMessage(Realtime realTime) {
        String key = QiiStockUtils.serializeStock(realTime);
        // An empty key, or a key with no registration, drops the push. A key whose list has been
        // emptied by removeSubscriber passes the check but loops over nothing.
        if (!TextUtils.isEmpty(key) && mAutoPushHandlerMaps.containsKey(key)) {
            ArrayList<Handler> handlers = mAutoPushHandlerMaps.get(key);
            for (Handler handler : handlers) {
                sendMessage(realTime, handler, 3001, null);
            }
        }
    }

    /**
     * Maps a serialized stock key to the Handlers that receive its pushes. The lists may hold the
     * same Handler twice, and a push then reaches it twice. removeSubscriber empties a list but
     * leaves its key in the map, and addSubscriber reuses that list later.
     */
    private HashMap<String, ArrayList<Handler>> mAutoPushHandlerMaps = new HashMap<String, ArrayList<Handler>>();

    /**
     * The body is empty, so a call posts nothing to the handler.
     */
    @Override
    public void loadMarketData(String market, Handler handler, Object userInfo) {

    }

    /**
     * Keyword search limited to the given code types. An empty search text is logged and dropped,
     * and a null or empty markets array returns silently; in both cases no message reaches the
     * handler. markets[0] picks the market used to create the message, and queryStocksResponse
     * also routes the send by it.
     */
    @Override
    public void queryStocks(final String stock, final String[] markets,
                            final Handler handler, final Object userInfo, int count) {
        if (TextUtils.isEmpty(stock)) {
            Log.v(TAG, "股票代码或股票名称为空!");
            return;
        }
        // Checked before markets[0] is read for the message and for routing.
        if (markets == null || markets.length == 0) {
            return;
        }
        HsCommMessage keyboardMsg = ConnectionManager.createMessage(
                3,
                3002, 0,
                markets[0]);
        if (keyboardMsg != null) {
            keyboardMsg.getBodyRecord().setFieldValue(48,
                    stock.getBytes());
            // A count of 0 asks for requestMaxRecord() rows (10); any other value, negative
            // included, is sent unchanged.
            keyboardMsg.getBodyRecord().setFieldValue(20062,
                    (count == 0) ? requestMaxRecord() : count);

            // Each market string becomes one record in sequence 20022 with field 167, in array
            // order, restricting the search to those code types.
            HsCommSequenceItem msgItem_seq_types = keyboardMsg.getBodyRecord().newSequenceField(20022);
            for (int sk = 0; sk < markets.length; sk++) {
                String market = markets[sk];
                msgItem_seq_types.newRecord().setFieldValue(167, market.getBytes());
            }

            // A type of -1 makes queryStocksResponse route the send by markets[0] rather than its
            // default.
            queryStocksResponse(keyboardMsg, handler, userInfo, -1, markets);
        }
    }

    /**
     * Keyword search in which the type picks a fixed code-type filter. The message is created for
     * "XSHG", but queryStocksResponse routes the send with its default "XSHE", because this
     * overload passes type 0 and null markets.
     */
    @Override
    public void queryStocks(final String stock, final int type,
                            final Handler handler, final Object userInfo, int count) {
        // 根据用户输入查询，类似搜索功能。
        if (TextUtils.isEmpty(stock)) {
            Log.v(TAG, "股票代码或股票名称为空!");
            return;
        }

        HsCommMessage keyboardMsg = ConnectionManager.createMessage(
                3,
                3002, 0,
                "XSHG");
        if (keyboardMsg != null) {
            keyboardMsg.getBodyRecord().setFieldValue(48,
                    stock.getBytes());
            keyboardMsg.getBodyRecord().setFieldValue(20062,
                            (count == 0) ? requestMaxRecord() : count);

            HsCommSequenceItem msgItem_seq_types = keyboardMsg.getBodyRecord().newSequenceField(20022);
            // Only type 0 adds the eleven code-type records below. Any other type sends an empty
            // 20022 sequence, leaving the filter to the server.
            if (type == 0) {
                msgItem_seq_types.newRecord().setFieldValue(167, "XSHG.esa".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XSHE.esa".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XSHG.MRI".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XSHE.MRI".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XBHS".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XNAS.ES".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XASE.ES".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XNYS.ES".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XNAS.MRI".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XASE.MRI".getBytes());
                msgItem_seq_types.newRecord().setFieldValue(167, "XNYS.MRI".getBytes());
            }

            // Type 0 with null markets keeps queryStocksResponse on its default routing market.
            queryStocksResponse(keyboardMsg, handler, userInfo, 0, null);
        }
    }

    /**
     * Sends a prepared search message and turns the 20030 records of the reply into Stock objects
     * (name 55, code 48, code type 167, special marker 20100), posted with what 3002. If the reply
     * has no 20030 field nothing is posted. Exceptions raised while sending are printed and
     * swallowed, so the caller gets no message on failure either.
     */
    private void queryStocksResponse(final HsCommMessage keyboardMsg, final Handler handler, final Object userInfo, final int type, final String[] markets) {
        try {
            // Routing market for the send. It is replaced only when type is -1 and markets is
            // non-null, which is the path used by the markets overload of queryStocks.
            String market_ = "XSHE";
            if (type == -1 && markets != null) {
                market_ = markets[0];
            }
            ConnectionManager.send(keyboardMsg, new INetworkResponse() {
                @Override
                public void handleMessage(IH5Session.MessageErrors result,
                                          final HsCommMessage msg) {

                    HsFieldItem item = msg.getBodyRecord().getItemByFieldId(
                            20030);

                    // Without this field the handler receives nothing for the search, not even an
                    // empty list.
                    if (item != HsNoneItem.NoneItem) {
                        HsCommSequenceItem sequenceItem = (HsCommSequenceItem) item;
                        int size = sequenceItem.getRecordCount();
                        ArrayList<Stock> stockList = new ArrayList<Stock>();
                        for (int i = 0; i < size; i++) {
                            Stock stock = new Stock();
                            HsCommRecord record = sequenceItem.getRecord(i);
                            stock.setStockName(record
                                    .getStringValue(55));
                            stock.setStockcode(record
                                    .getStringValue(48));
                            stock.setCodeType(record.getStringValue(167));
                            stock.setSpecialMarker(record
                                    .getInt64Value(20100));
                            stockList.add(stock);
                            System.out.println(String.format("%s \t %s \t %s",
                                    stock.getStockName(),
                                    stock.getStockcode(), stock.getCodeType()));
                        }
                        // The list keeps the reply's record order and may be empty when the reply
                        // carries an empty 20030 sequence.
                        sendMessage(stockList, handler,
                                3002, userInfo);
                    }
                }
            }, market_);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the intraday trend (6001) for one stock and posts a StockTrendData with what 6001.
     * A null stock returns before any request. Exceptions while building or sending are printed
     * and swallowed.
     */
    @Override
    public void loadTrends(final Stock pStock, final Handler handler, final Object userInfo) {
        if (pStock == null) {
            return;
        }
        try {
            // 分时走势图
            HsCommMessage thendsMsg = ConnectionManager.createMessage(
                    3,
                    6001, 0,
                    pStock.getMarketType());
            if (thendsMsg != null) {
                HsCommRecord thendsBody = thendsMsg.getBodyRecord();
                thendsBody.setFieldValue(61, 2);
                thendsBody.setFieldValue(48, pStock.getStockcode()
                        .getBytes());
                thendsBody.setFieldValue(167, pStock.getCodeType().getBytes());
                ConnectionManager.send(thendsMsg, new INetworkResponse() {

                    @Override
                    public void handleMessage(IH5Session.MessageErrors result,
                                              final HsCommMessage msg) {
                        // 分时走势图
                        HsCommRecord thendsBodyRecord = msg.getBodyRecord();
                        // The points come from sequence 20043. If it is missing nothing is posted.
                        HsFieldItem thendsItem = thendsBodyRecord
                                .getItemByFieldId(20043);
                        if (thendsItem != HsNoneItem.NoneItem) {
                            HsCommSequenceItem thendsSequence = (HsCommSequenceItem) thendsItem;
                            StockTrendData trendDatas = new StockTrendData();
                            // The trading date is read once from the body field 20041, not from
                            // each point.
                            trendDatas
                                    .setDate(thendsBodyRecord
                                            .getIntValue(20041));
                            ArrayList<StockTrendItem> trendDataList = new ArrayList<StockTrendItem>();
                            int len = thendsSequence.getRecordCount();
                            // Holds the last cumulative volume seen, so each point can be turned
                            // into a per-minute amount.
                            long beforeVol = 0;
                            for (int k = 0; k < len; k++) {
                                StockTrendItem stockTrendItem = new StockTrendItem();
                                HsCommRecord record = thendsSequence.getRecord(k);
                                double priceUnit = QuoteUtils.getPriceUnit(pStock);
                                if (record != null) {
                                    // 将记录添加到item中
                                    stockTrendItem.setPrice(record
                                            .getInt64Value(44) / priceUnit);
                                    stockTrendItem.setAvg(record
                                            .getInt64Value(49) / priceUnit);
                                    stockTrendItem.setWavg(record
                                            .getInt64Value(50) / priceUnit);
                                    // 成交量是累计值，需要减去上一分钟的成交量才是当前分钟的成交量
                                    long currentVol = record
                                            .getInt64Value(387);
                                    // The first point keeps its cumulative value. For example,
                                    // cumulative volumes 1000, 1500 and 2300 become 1000, 500 and
                                    // 800. A null record does not update beforeVol, so the next
                                    // real point subtracts the last non-null total.
                                    long vol = (k == 0) ? currentVol : currentVol - beforeVol;
                                    beforeVol = currentVol;
                                    stockTrendItem.setVol(vol);
                                    stockTrendItem.setMoney(record
                                            .getInt64Value(8504));
                                } else {
                                    // A null record still yields an all-zero point, so the list
                                    // keeps one entry per sequence record and index k stays
                                    // aligned with the sequence.
                                    stockTrendItem.setPrice(0);
                                    stockTrendItem.setAvg(0);
                                    stockTrendItem.setWavg(0);
                                    stockTrendItem.setVol(0);
                                    stockTrendItem.setMoney(0);
                                }
                                trendDataList.add(stockTrendItem);
                            }
                            // Points keep the reply's order and are posted with the caller's
                            // userInfo.
                            trendDatas.setItems(trendDataList);
                            sendMessage(trendDatas, handler,
                                    6001, userInfo);
                        }
                    }
                }, pStock.getMarketType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards with direction 1 in field 20046.
     */
    @Override
    public void loadKline(Stock stock, long date, long time, int period, int count,
                          final Handler handler, final Object userInfo) {
        loadKline(stock, date, time, period, count, handler, userInfo, 1);
    }

    /**
     * Requests K-line bars (6002) for one stock and posts an ArrayList<StockKlineItem> with what
     * 6002. A null stock returns before any request. Exceptions are printed and swallowed.
     */
    @Override
    public void loadKline(final Stock pStock, long date, long time, int period, int count,
                          final Handler handler, final Object userInfo, int direction) {
        if (pStock == null) {
            return;
        }
        try {
            // K线
            HsCommMessage klineMsg = ConnectionManager.createMessage(
                    3, 6002,
                    0, pStock.getMarketType());
            if (klineMsg != null) {
                HsCommRecord klineBody = klineMsg.getBodyRecord();
                // The request carries period in 20044, a fixed 0 in 20061, the direction in 20046
                // and the bar count in 20047.
                klineBody.setFieldValue(20044,
                        period);
                klineBody.setFieldValue(20061, 0);

                klineBody.setFieldValue(20046, direction);
                klineBody.setFieldValue(20047,
                        count);
                klineBody.setFieldValue(48, pStock
                        .getStockcode().getBytes());

                klineBody.setFieldValue(167, pStock.getCodeType().getBytes());
                // A date of 0 leaves out both 20041 and 10014, so time is sent only together with
                // a non-zero date, and the server chooses the starting bar.
                if (0 != date) {
                    klineBody.setFieldValue(20041, date);
                    klineBody.setFieldValue(10014, time);
                }

                ConnectionManager.send(klineMsg, new INetworkResponse() {

                    @Override
                    public void handleMessage(IH5Session.MessageErrors result,
                                              final HsCommMessage msg) {
                        // K线
                        HsCommRecord klineBodyRecord = msg.getBodyRecord();
                        // Bars come from sequence 20050. If it is missing nothing is posted.
                        HsFieldItem klineBodyRecordItem = klineBodyRecord.getItemByFieldId(20050);

                        if (klineBodyRecordItem != HsNoneItem.NoneItem) {
                            ArrayList<StockKlineItem> klineItemModeDatas = new ArrayList<StockKlineItem>();
                            HsCommSequenceItem klineReqs = (HsCommSequenceItem) klineBodyRecord
                                    .getItemByFieldId(20050);
                            int klineSize = klineReqs.getRecordCount();
                            for (int kline = 0; kline < klineSize; kline++) {
                                HsCommRecord klineReqItem = klineReqs
                                        .getRecord(kline);
                                StockKlineItem klineItemModeData = new StockKlineItem();
                                // Prices are scaled by the price unit of the requested stock, not
                                // of anything in the reply.
                                fillKlineData(klineReqItem, klineItemModeData, pStock);
                                klineItemModeDatas.add(klineItemModeData);
                            }
                            sendMessage(klineItemModeDatas, handler,
                                    6002, userInfo);
                        }
                    }
                }, pStock.getMarketType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the field list from the stock's type through getStockRealTimeFields, then requests
     * with level "1". The stock's market type is read here, before the overload's null check.
     */
    @Override
    public void loadRealtime(final Stock pStock, final Handler handler, final Object userInfo) {
        int[] files = getStockRealTimeFields(pStock);
        loadRealtime(pStock, files, "1", pStock.getMarketType(), handler, userInfo);
    }

    /**
     * Only the first record of the 20030 response is parsed and delivered, with the caller's userInfo.
     */
    @Override
    public void loadRealtime(final Stock pStock, int[] fields, String level, String marketType,
                             final Handler handler, final Object userInfo) {
        // A null stock sends nothing and posts nothing.
        if (pStock == null) {
            return;
        }
        try {
            // 实时行情
            HsCommMessage realTimeMsg = ConnectionManager.createMessage(
                    3, 3001,
                    0, pStock.getMarketType());
            if (realTimeMsg != null) {
                HsCommRecord realTimeMsgBody = realTimeMsg.getBodyRecord();

                // The level string goes into field 61 as given. loadRealtime's short form passes
                // "1".
                realTimeMsgBody.setFieldValue(61, level);

                // 添加独立的股票序列
                HsCommSequenceItem stocksSeq = realTimeMsgBody.newSequenceField(20030);
                HsCommRecord stocksSeqRecord = stocksSeq.newRecord();
                stocksSeqRecord.setFieldValue(48, pStock
                        .getStockcode().getBytes());
                stocksSeqRecord.setFieldValue(167, pStock
                        .getCodeType().getBytes());

                // Each requested field id becomes its own record in sequence 20057, under field
                // 20069. An empty array sends an empty list.
                HsCommSequenceItem fieldsSeqs = realTimeMsgBody.newSequenceField(20057);
                for (int filed = 0; filed < fields.length; filed++) {
                    HsCommRecord field = fieldsSeqs.newRecord();
                    field.setFieldValue(20069, fields[filed]);
                }

                ConnectionManager.send(realTimeMsg, new INetworkResponse() {
                    @Override
                    public void handleMessage(IH5Session.MessageErrors result,
                                              final HsCommMessage msg) {
                        /*
                         * 请求指定listfield里面的字段id对应的数据
                         */
                        HsFieldItem realTimeItem = msg.getBodyRecord().getItemByFieldId(20030);
                        if (realTimeItem != HsNoneItem.NoneItem) {
                            HsCommRecord realtimData = ((HsCommSequenceItem) realTimeItem)
                                    .getRecord(0);
                            // fillH5QuoteRealtimeData builds a fresh Stock from the reply record
                            // rather than reusing pStock, so the code, name and code type on the
                            // result are the server's.
                            Realtime stockRealTime = fillH5QuoteRealtimeData(realtimData);
                            sendMessage(stockRealTime, handler,
                                    3001, userInfo);
                        }
                    }
                }, pStock.getMarketType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches F10 text bodies (2007) for the file key in fileter and posts an ArrayList<String>
     * with what 2007 and a null userInfo. The key goes into field 20145 of sequence 20147, the
     * same field id that loadF10StockInfoTitleList reads as "filepk", so a title entry's filepk is
     * the value to pass here.
     */
    @Override
    public void loadF10StockInfo(Stock stock, final Handler handler, long fileter) {
        HsCommMessage msg = ConnectionManager.createMessage(3,
                2007, 0, stock.getMarketType());
        if (msg == null || stock == null) {
            return;
        }
        HsCommRecord body = msg.getBodyRecord();
        body.setFieldValue(48, stock.getStockcode().getBytes());
        body.setFieldValue(167, stock.getCodeType().getBytes());
        HsCommSequenceItem filepkseq = body.newSequenceField(20147);
        // One record holds the file key. The fixed 1 in 20149 is also sent by the title-list
        // request.
        filepkseq.newRecord().setFieldValue(20145, fileter);
        body.setFieldValue(20149,
                1);
        ConnectionManager.send(msg, new INetworkResponse() {
            @Override
            public void handleMessage(IH5Session.MessageErrors messageErrors,
                                      HsCommMessage hsCommMessage) {
                HsFieldItem item = hsCommMessage.getBodyRecord().getItemByFieldId(20148);
                if (item != null && HsNoneItem.NoneItem != item) {
                    HsCommSequenceItem sqitem = (HsCommSequenceItem) hsCommMessage.getBodyRecord().getItemByFieldId(20148);
                    int size = sqitem.getRecordCount();
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        // If gb2312 decoding throws, the placeholder stays, so the list still has
                        // one entry per record and its indexes match the reply.
                        String tmp = "未获得";
                        try {
                            tmp = new String(sqitem.getRecord(i).getRawdataValue(96), "gb2312");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        list.add(tmp);
                    }
                    // The reply list is posted only when field 20148 exists; otherwise nothing is
                    // posted.
                    sendMessage(list, handler,
                            2007, null);
                }
            }
        }, stock.getMarketType());
    }

    /**
     * Fetches the F10 title list (2006) and posts an ArrayList of maps with what 2006 and a null
     * userInfo. Each map holds "title" (field 20144 decoded as gb2312, or the placeholder),
     * "filepk" (int64 field 20145) and "market" (int field 20139).
     */
    @Override
    public void loadF10StockInfoTitleList(Stock stock, final Handler handler) {
        HsCommMessage msg = ConnectionManager.createMessage(3,
                2006, 0, stock.getMarketType());
        if (msg == null || stock == null) {
            return;
        }
        HsCommRecord body = msg.getBodyRecord();
        body.setFieldValue(48, stock.getStockcode().getBytes());
        body.setFieldValue(167, stock.getCodeType().getBytes());
        body.setFieldValue(20149,
                1);
        ConnectionManager.send(msg, new INetworkResponse() {
            @Override
            public void handleMessage(IH5Session.MessageErrors messageErrors,
                                      HsCommMessage hsCommMessage) {
                HsFieldItem item = hsCommMessage.getBodyRecord().getItemByFieldId(20137);
                if (item != null && HsNoneItem.NoneItem != item) {
                    HsCommSequenceItem sqitem = (HsCommSequenceItem) hsCommMessage.getBodyRecord().getItemByFieldId(20137);
                    int size = sqitem.getRecordCount();
                    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0; i < size; i++) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        String tmp = "未获得";
                        try {
                            tmp = new String(sqitem.getRecord(i).getRawdataValue(20144), "gb2312");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        data.put("title", tmp);
                        // This value, read from field 20145, is what loadF10StockInfo expects as
                        // its fileter argument.
                        data.put("filepk", sqitem.getRecord(i).getInt64Value(20145));
                        data.put("market", sqitem.getRecord(i).getIntValue(20139));
                        list.add(data);
                    }
                    sendMessage(list, handler,
                            2006, null);
                }
            }
        }, stock.getMarketType());
    }

    /**
     * Guards the array and its first element, then uses the first stock's type to pick one field
     * list for all stocks, and passes an empty level.
     */
    @Override
    public void loadListRealtime(Stock[] pStock, final Handler handler, final Object userInfo) {
        // Only the first element is checked here; later elements are read without checks in the
        // overload.
        if (pStock == null || pStock.length == 0 || pStock[0] == null) {
            return;
        }
        // A mixed array gets the list chosen for pStock[0] alone, so, for example, an index listed
        // after a stock gets the stock's field list.
        int[] fields = getStockRealTimeFields(pStock[0]);
        try {
            loadListRealtime(pStock, fields, "", pStock[0].getMarketType(), handler, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests realtime data for several stocks in one 3001 message and posts an
     * ArrayList<Realtime> with what 3001. Routing uses pStock[0]'s market type. Exceptions are
     * printed and swallowed.
     */
    @Override
    public void loadListRealtime(final Stock[] pStock, int[] fields, String level,
                                 String marketType, final Handler handler, final Object userInfo) {

        try {
            HsCommMessage realTimeMsg = ConnectionManager.createMessage(
                    3,
                    3001,
                    0, pStock[0].getMarketType());
            // When no message can be created the handler still gets a reply, an empty list, unlike
            // the single-stock loadRealtime, which posts nothing then.
            if (realTimeMsg == null) {
                sendMessage(new ArrayList<Realtime>(), handler,
                        3001, userInfo);
            } else {
                HsCommRecord realTimeMsgBody = realTimeMsg.getBodyRecord();

                realTimeMsgBody.setFieldValue(61, 2);
                // One 20030 record per input stock, in array order, each with code 48 and code
                // type 167.
                HsCommSequenceItem stocksSeq = realTimeMsgBody.newSequenceField(20030);
                int len = pStock.length;
                for (int k = 0; k < len; k++) {
                    Stock stock = pStock[k];
                    HsCommRecord stocksSeqRecord = stocksSeq.newRecord();
                    stocksSeqRecord.setFieldValue(48, stock
                            .getStockcode().getBytes());
                    stocksSeqRecord.setFieldValue(167, stock
                            .getCodeType().getBytes());
                }


                // The same field list is requested for every stock in the message.
                HsCommSequenceItem fieldsSeqs = realTimeMsgBody.newSequenceField(20057);
                for (int filed = 0; filed < fields.length; filed++) {
                    HsCommRecord field = fieldsSeqs.newRecord();
                    field.setFieldValue(20069, fields[filed]);
                }


                ConnectionManager.send(realTimeMsg, new INetworkResponse() {
                    @Override
                    public void handleMessage(IH5Session.MessageErrors result,
                                              final HsCommMessage msg) {
                        HsFieldItem realTimeItem = msg.getBodyRecord().getItemByFieldId(20030);
                        // If the reply lacks 20030 nothing is posted, so the empty-list reply
                        // above is the only failure a handler can see.
                        if (realTimeItem != HsNoneItem.NoneItem) {
                            HsCommSequenceItem realtimeSequence = (HsCommSequenceItem) realTimeItem;
                            int len = realtimeSequence.getRecordCount();
                            ArrayList<Realtime> stockRealTime = new ArrayList<Realtime>();
                            for (int k = 0; k < len; k++) {
                                HsCommRecord realtimData = realtimeSequence.getRecord(k);
                                Realtime realTime = fillH5QuoteRealtimeData(realtimData);
                                stockRealTime.add(realTime);
                            }
                            sendMessage(stockRealTime, handler,
                                    3001, userInfo);
                        }
                    }
                }, pStock[0].getMarketType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the payload and the caller's userInfo in a QiiDataCenterMessage and posts it on the
     * Handler with what set to msgId. The message is obtained from the Handler, so it is delivered
     * on that Handler's thread.
     */
    protected void sendMessage(final Object data, final Handler handler,
                               final int msgId, Object userInfo) {
        // A null Handler drops the result silently, although the request has still been sent.
        if (handler != null) {
            QiiDataCenterMessage messageData = new QiiDataCenterMessage();
            messageData.setUserInfo(userInfo);
            messageData.setMessageData(data);
            Message message = handler.obtainMessage();
            message.what = msgId;
            message.obj = messageData;
            handler.sendMessage(message);
        }
    }

    /**
     * Requests tick-by-tick deals (6005) and posts a DealDetails with what 6005. The stock is read
     * without a null check. If no message can be created the method returns without posting.
     */
    @Override
    public void loadStockTick(Stock stock, int begin, int count, final Handler handler,
                              final Object userInfo) {

        HsCommMessage commMessage = ConnectionManager.createMessage(
                3, 6005,
                0, stock.getMarketType());
        if (commMessage != null) {
            HsCommRecord body = commMessage.getBodyRecord();
            body.setFieldValue(48, stock.getStockcode().getBytes());
            body.setFieldValue(167, stock.getCodeType()
                    .getBytes());
            // Date 20041 is fixed at 0 and direction 20046 at 1; begin goes into 50002 as the
            // start offset and count into 20047.
            body.setFieldValue(20041, 0);
            body.setFieldValue(20047, count);
            body.setFieldValue(20046, 1);
            body.setFieldValue(50002, begin);
            ConnectionManager.send(commMessage, new INetworkResponse() {
                @Override
                public void handleMessage(IH5Session.MessageErrors result,
                                          final HsCommMessage msg) {
                    HsFieldItem item = msg.getBodyRecord().getItemByFieldId(
                            106);
                    if (HsNoneItem.NoneItem == item) {
                        return;
                    }
                    DealDetails details = new DealDetails();
                    HsCommSequenceItem stocks = (HsCommSequenceItem) msg
                            .getBodyRecord().getItemByFieldId(
                                    106);
                    ArrayList<StockTickItem> stockDetails = new ArrayList<StockTickItem>();
                    int count = stocks.getRecordCount();
                    // The price unit comes from the requested stock, so every tick in the reply is
                    // scaled the same way.
                    double priceUnit = QuoteUtils.getPriceUnit(stock);
                    for (int i = 0; i < count; i++) {
                        HsCommRecord realtimData = stocks.getRecord(i);
                        StockTickItem tickitem = new StockTickItem();
                        // The tick price is read with getIntValue rather than getInt64Value before
                        // scaling; if the unit were 1000, a raw 12340 would give 12.34.
                        tickitem.setPrice((double) realtimData.getIntValue(44) / priceUnit);
                        tickitem.setTotalVolume(realtimData.getInt64Value(387));
                        tickitem.setMinutes(realtimData.getIntValue(20014));
                        tickitem.setTradeFlag(realtimData.getIntValue(109));
                        stockDetails.add(tickitem);
                    }
                    details.setDealDetails(stockDetails);
                    // The caller's userInfo is not passed on: the handler receives null in its
                    // place.
                    sendMessage(details, handler, 6005, null);
                }
            }, stock.getMarketType());
        }
    }

    /**
     * Default row count used by both queryStocks overloads when their count is 0.
     */
    private int requestMaxRecord() {
        return 10;
    }

    /**
     * The tests run in order US, index, block, future, and the first match wins. A null stock gets
     * REALTIME_FIELDS, block stocks get HK_STOCK_REALTIME_FIELDS, and anything matching no test
     * gets CN_STOCK_REALTIME_FIELDS.
     */
    private int[] getStockRealTimeFields(Stock stock) {
        if (stock == null) {
            return REALTIME_FIELDS;
        } else if (QiiStockUtils.isUsStock(stock)) {
            return US_STOCK_REALTIME_FIELDS;
        } else if (QiiStockUtils.isIndex(stock)) {
            return INDEX_STOCK_REALTIME_FIELDS;
        } else if (QiiStockUtils.isBlock(stock)) {
            return HK_STOCK_REALTIME_FIELDS;
        } else if (QiiStockUtils.isFuture(stock)) {
            return FUTURE_STOCK_REALTIME_FIELDS;
        }
        return CN_STOCK_REALTIME_FIELDS;
    }

    /**
     * Maps the text trade status of field 10135 to the int stored on Realtime, ignoring case. For
     * example "trade" gives 19 and "Halt" gives 7. A null, empty or unlisted string gives 0, the
     * same value setRealtimeDefaultValue uses.
     */
    private int getTradeStatus(String tradeStatus) {
        int status = 0;
        if (!TextUtils.isEmpty(tradeStatus)) {
            if ("PRETR".equalsIgnoreCase(tradeStatus)) { // 未开盘
                status = 17;
            } else if ("OCALL".equalsIgnoreCase(tradeStatus)) { // 集合竞价中
                status = 12;
            } else if ("TRADE".equalsIgnoreCase(tradeStatus)) { // 连续交易中
                status = 19;
            } else if ("HALT".equalsIgnoreCase(tradeStatus)) { // 停牌
                status = 7;
            } else if ("BREAK".equalsIgnoreCase(tradeStatus)) { // 午间休息
                status = 2;
            } else if ("POSTR".equalsIgnoreCase(tradeStatus)) { // 盘后交易
                status = 16;
            } else if ("ENDTR".equalsIgnoreCase(tradeStatus)) { // 收盘
                status = 5;
            } else if ("START".equalsIgnoreCase(tradeStatus)) {
                // 交易系统启动
                status = 18;
            }
        }

        return status;
    }


    /***
     * 填充指数数据.
     *
     * @param realtimData
     * @param realtime
     * @param pStock
     */
    private void fillH5IndexQuoteRealtimeData(HsCommRecord realtimData,
                                              Realtime realtime, Stock pStock) {
        if (realtime == null) {
            return;
        }
        {

            // 添加指数成分涨跌家数
            int count = realtimData.getIntValue(124);
            int fallCount = realtimData.getIntValue(125);
            int totalCount = realtimData.getIntValue(126);
            realtime.setFallCount(fallCount);
            realtime.setRiseCount(count);
            realtime.setTotalStocks(totalCount);
            // Field 1010 fills the falling-leaders list and 1009 the rising one. Both lists are
            // empty when the fields are missing.
            realtime.setFallLeading(getLeadingStocks(realtimData,
                    1010));
            realtime.setRiseLeading(getLeadingStocks(realtimData,
                    1009));
        }
    }

    /**
     * Turns one leading-stock sequence into Realtime entries with code, code type, name, new
     * price, change percent and a derived previous close. The list is never null; an absent field
     * gives an empty list. Entries are added before they are filled, and they are the same
     * objects, so the list sees every update.
     */
    private ArrayList<Realtime> getLeadingStocks(HsCommRecord realtimData,
                                                 int fieldId) {
        ArrayList<Realtime> riseStock = new ArrayList<Realtime>();
        HsFieldItem se = realtimData.getItemByFieldId(fieldId);
        if (se != HsNoneItem.NoneItem) {
            HsCommSequenceItem seSequence = (HsCommSequenceItem) se;
            int recordCount = seSequence.getRecordCount();
            for (int i = 0; i < recordCount; i++) {
                HsCommRecord reccord = seSequence.getRecord(i);
                Realtime r = new Realtime();
                riseStock.add(r);
                String stockName = reccord
                        .getStringValue(55);
                r.setCode(reccord.getStringValue(48));
                r.setCodeType(reccord.getStringValue(167));
                r.setName(stockName);

                Stock stock = new Stock();
                stock.setStockName(reccord.getStringValue(55));
                stock.setStockcode(reccord.getStringValue(48));
                stock.setCodeType(reccord.getStringValue(167));

                // A temporary Stock built from the record gives getPriceUnit the leader's own code
                // type, which may differ from the index being parsed.
                double priceUnit = QuoteUtils.getPriceUnit(stock);
                double newPrice = (double) reccord.getIntValue(31) / priceUnit;
                r.setNewPrice(newPrice);
                float value = (float) reccord.getIntValue(20038) / PRECENT_UINIT;
                String precent = FormatUtils.formatPercent(value);
                r.setPriceChangePrecent(precent);
                // The previous close is derived from the new price and the percent. With newPrice
                // 10.0 and raw 20038 = 523, value is 0.0523, giving 10.0 − 0.523 = 9.477.
                r.setPreClosePrice(newPrice - value * newPrice);
            }
        }
        return riseStock;
    }

    /***
     * 填充期货的实时数据.
     *
     * @param realtimData
     * @param realtime
     * @param pStock
     */
    private void fillH5FuturesRealtimeData(HsCommRecord realtimData,
                                           Realtime realtime, Stock pStock) {
        // Futures part of the realtime parse, run after the common fields. It adds the amount
        // delta (123), previous amount (122), previous and current settlement (28, 27) and buy and
        // sell levels without entrust data.
        if (realtime == null) {
            return;
        }
        {
            double priceUnit = QuoteUtils.getPriceUnit(pStock);
            realtime.setFuturesAmountDelta(realtimData
                    .getInt64Value(123));
            realtime.setFuturesPrevAmount(realtimData
                    .getInt64Value(122));
            realtime.setFuturesPrevSettlement((double) realtimData.getInt64Value(28) / priceUnit);
            realtime.setFuturesSettlement((double) realtimData.getInt64Value(27) / priceUnit);

            // This overrides the lot size set from field 72 in the common parse, so futures always
            // report a hand of 1.
            realtime.setHand(1);
            // A previous settlement above 0.00001 replaces the previous close from field 140; a
            // zero or missing settlement keeps the field-140 value. For example, a settlement of
            // 3520.0 becomes the previous close.
            if (realtime.getFuturesPrevSettlement() > 0.00001) {
                realtime.setPreClosePrice(realtime.getFuturesPrevSettlement());
            }

            HsFieldItem buyPriceVolumeRecord = realtimData
                    .getItemByFieldId(10068);
            // Each buy level gives a price from 20067, scaled, and a volume from 39. entrustCount
            // and entrustQueue are left unset here, unlike in the stock parse.
            if (buyPriceVolumeRecord != HsNoneItem.NoneItem) {
                // 解析买盘
                HsCommSequenceItem buyPriVolSequence = (HsCommSequenceItem) buyPriceVolumeRecord;
                if (buyPriVolSequence != null) {
                    ArrayList<Realtime.PriceVolumeItem> buyPriceList = new ArrayList<Realtime.PriceVolumeItem>();
                    int len = buyPriVolSequence.getRecordCount();
                    for (int buyPriVol = 0; buyPriVol < len; buyPriVol++) {
                        HsCommRecord buyPriVol_Record = buyPriVolSequence
                                .getRecord(buyPriVol);
                        Realtime.PriceVolumeItem buyPriVolItem = new Realtime.PriceVolumeItem();
                        buyPriVolItem.price = ((double) buyPriVol_Record
                                        .getInt64Value(20067)) / priceUnit;
                        buyPriVolItem.volume = buyPriVol_Record
                                        .getIntValue(39);
                        buyPriceList.add(buyPriVolItem);
                    }
                    realtime.setBuyPriceList(buyPriceList);
                }
            }
            HsFieldItem sellPriceVolumeRecord = realtimData
                    .getItemByFieldId(10069);
            if (sellPriceVolumeRecord != HsNoneItem.NoneItem) {
                // 卖盘
                HsCommSequenceItem sellPriVolSequence = (HsCommSequenceItem) sellPriceVolumeRecord;
                if (sellPriVolSequence != null) {
                    ArrayList<Realtime.PriceVolumeItem> sellPriceList = new ArrayList<Realtime.PriceVolumeItem>();
                    int len = sellPriVolSequence.getRecordCount();
                    for (int sellPriVol = 0; sellPriVol < len; sellPriVol++) {
                        HsCommRecord buyPriVol_Record = sellPriVolSequence
                                .getRecord(sellPriVol);
                        Realtime.PriceVolumeItem sellPriVolItem = new Realtime.PriceVolumeItem();

                        sellPriVolItem.price = ((double) buyPriVol_Record
                                        .getInt64Value(20067)) / priceUnit;
                        sellPriVolItem.volume = buyPriVol_Record
                                        .getIntValue(39);

                        sellPriceList.add(sellPriVolItem);
                    }
                    realtime.setSellPriceList(sellPriceList);
                }
            }

        }
    }

    /***
     * 填充股票的数据.
     *
     * @param realtimData
     * @param realtime
     * @param pStock
     */
    private void fillH5StockRealtimeData(HsCommRecord realtimData,
                                         Realtime realtime, Stock pStock) {
        if (realtime == null) {
            return;
        }

        {
            // Stock and fund part of the realtime parse: trade count, a FinancialItem of formatted
            // strings, and order-book levels with entrust counts and queues.
            double priceUnit = QuoteUtils.getPriceUnit(pStock);
            realtime.setTradeNumber(realtimData
                    .getIntValue(8503));

            FinancialItem financial = new FinancialItem();
            // Share counts and market values are passed raw to formatBigNumber; only price-like
            // fields are divided by the price unit.
            financial.setTotalShares(FormatUtils
                    .formatBigNumber(realtimData
                            .getInt64Value(20063)));
            financial.setCirculationShares(FormatUtils
                    .formatBigNumber(realtimData
                            .getInt64Value(110)));
            financial.setNetAsset(FormatUtils.formatPrice(pStock, (double) realtimData.getIntValue(94) / priceUnit));
            // PE and PB are divided by the price unit too, and then formatted with 2 decimals, so
            // the server is expected to scale them like prices.
            financial.setPE(FormatUtils.format(2,
                    (double) realtimData.getIntValue(20064) / priceUnit));
            financial.setPBRate(FormatUtils.format(2,
                    (double) realtimData.getIntValue(45) / priceUnit));
            financial.setEPS(FormatUtils.formatPrice(pStock, (double) realtimData.getIntValue(112) / priceUnit));
            financial.setMarketValue(FormatUtils.formatBigNumber(realtimData.getInt64Value(91)));

            financial
                    .setCirculationValue(FormatUtils.formatBigNumber((realtimData.getInt64Value(111))));
            realtime.setFinancial(financial);

            // 买盘
            HsFieldItem buyPriceVolumeRecord = realtimData
                    .getItemByFieldId(10068);
            // Buy levels keep the reply's order. A missing 10068 leaves the buy list as it was on
            // the Realtime.
            if (buyPriceVolumeRecord != HsNoneItem.NoneItem) {
                // 解析买盘
                HsCommSequenceItem buyPriVolSequence = (HsCommSequenceItem) buyPriceVolumeRecord;
                if (buyPriVolSequence != null) {
                    ArrayList<Realtime.PriceVolumeItem> buyPriceList = new ArrayList<Realtime.PriceVolumeItem>();
                    int len = buyPriVolSequence.getRecordCount();
                    for (int buyPriVol = 0; buyPriVol < len; buyPriVol++) {
                        HsCommRecord buyPriVol_Record = buyPriVolSequence
                                .getRecord(buyPriVol);
                        Realtime.PriceVolumeItem buyPriVolItem = new Realtime.PriceVolumeItem();
                        buyPriVolItem.price = ((double) buyPriVol_Record
                                        .getInt64Value(20067)) / priceUnit;
                        buyPriVolItem.volume = buyPriVol_Record
                                        .getIntValue(39);
                        // Field 10067 gives the entrust count of the level; the queue of
                        // individual orders is attached just below.
                        buyPriVolItem.entrustCount = buyPriVol_Record
                                        .getIntValue(10067);

                        buyPriceList.add(buyPriVolItem);

                        // 解析委托队列序列
                        buyPriVolItem.entrustQueue = parseEntrustQueue(buyPriVol_Record);
                    }
                    realtime.setBuyPriceList(buyPriceList);
                }
            }

            // 卖盘
            HsFieldItem sellPriceVolumeRecord = realtimData
                    .getItemByFieldId(10069);
            // Sell levels mirror the buy side, reading the same 20067, 39 and 10067 fields and a
            // queue from 73.
            if (sellPriceVolumeRecord != HsNoneItem.NoneItem) {
                HsCommSequenceItem sellPriVolSequence = (HsCommSequenceItem) sellPriceVolumeRecord;
                if (sellPriVolSequence != null) {
                    ArrayList<Realtime.PriceVolumeItem> sellPriceList = new ArrayList<Realtime.PriceVolumeItem>();
                    int len = sellPriVolSequence.getRecordCount();
                    for (int sellPriVol = 0; sellPriVol < len; sellPriVol++) {
                        HsCommRecord buyPriVol_Record = sellPriVolSequence
                                .getRecord(sellPriVol);
                        Realtime.PriceVolumeItem sellPriVolItem = new Realtime.PriceVolumeItem();
                        sellPriVolItem.price = ((double) buyPriVol_Record
                                        .getInt64Value(20067)) / priceUnit;
                        sellPriVolItem.volume = buyPriVol_Record
                                        .getIntValue(39);

                        sellPriVolItem.entrustCount = buyPriVol_Record
                                        .getIntValue(10067);
                        sellPriceList.add(sellPriVolItem);

                        // 解析委托队列序列
                        sellPriVolItem.entrustQueue = parseEntrustQueue(buyPriVol_Record);
                    }
                    realtime.setSellPriceList(sellPriceList);
                }
            }
        }
    }

    /***
     * 解析委托队列.
     *
     * @param record
     * @return
     */
    private ArrayList<Integer> parseEntrustQueue(HsCommRecord record) {
        // Returns null when the record is null or field 73 is missing, but an empty list when 73
        // is present with no records, so readers of entrustQueue must handle both.
        ArrayList<Integer> queue = null;
        if (record != null) {
            HsFieldItem fieldItem = record
                    .getItemByFieldId(73);
            if (fieldItem != HsNoneItem.NoneItem) {
                HsCommSequenceItem sequence = (HsCommSequenceItem) fieldItem;
                int count = sequence.getRecordCount();
                queue = new ArrayList<Integer>();
                for (int i = 0; i < count; i++) {
                    queue.add(sequence.getRecord(i).getIntValue(
                            38));
                }
            }
        }
        return queue;
    }

    /***
     * 填充实时行情数据.
     *
     * @param realtimData
     */
    private Realtime fillH5QuoteRealtimeData(HsCommRecord realtimData) {
        // The Stock is built from the record itself, so the price unit and the instrument-type
        // tests in the two-argument overload use the server's code type and marker, not the
        // caller's stock.
        Stock stock = new Stock();
        stock.setStockName(realtimData.getStringValue(55));
        stock.setStockcode(realtimData.getStringValue(48));
        stock.setCodeType(realtimData
                .getStringValue(167));
        stock.setSpecialMarker(realtimData
                .getInt64Value(20100));
        Realtime realtime = new Realtime();
        fillH5QuoteRealtimeData(realtimData, realtime, stock);
        return realtime;
    }

    /***
     * 实时行情数据.
     *
     * @param realtimData
     * @param realtime
     * @param stock
     */
    private void fillH5QuoteRealtimeData(HsCommRecord realtimData,
                                         Realtime realtime, Stock stock) {
        // A null record returns at once; the one-argument overload then returns a Realtime with
        // none of its fields set and no stock attached.
        if (realtimData == null) {
            return;
        }

        {
            realtime.setStock(stock);
            // 名称
            String stockName = realtimData.getStringValue(55);
            realtime.setCode(realtimData.getStringValue(48));
            realtime.setCodeType(realtimData
                    .getStringValue(167));

            // Copies the code type and special marker back into stock so that getPriceUnit and the
            // QiiStockUtils type tests below see the record's values.
            stock.setCodeType(realtime.getCodeType());
            stock.setSpecialMarker(realtimData
                    .getInt64Value(20100));
            // An empty name in the record falls back to whatever name stock already holds, instead
            // of overwriting it with an empty string.
            if (!TextUtils.isEmpty(stockName)) {
                realtime.setName(stockName);
                stock.setStockName(stockName);
            } else {
                realtime.setName(stock.getStockName());
            }
            // Computed after the code type and marker are copied into stock, so every price below
            // is scaled for this record's instrument.
            double priceUnit = QuoteUtils.getPriceUnit(stock);

            realtime.setIndustryCode(realtimData
                    .getStringValue(20031));
            realtime.setCurrency(realtimData
                    .getStringValue(20032));
            realtime.setTimestamp(realtimData
                    .getIntValue(10178));
            realtime.setTradeMinutes(realtimData
                    .getIntValue(20059));
            // An unknown or missing status text becomes 0 through getTradeStatus.
            int tradeStatus = getTradeStatus(realtimData
                    .getStringValue(10135));
            realtime.setTradeStatus(tradeStatus);
            realtime.setPreClosePrice((double) realtimData
                    .getInt64Value(140)
                    / priceUnit);
            // The stock's previous close is kept equal to the scaled value on the Realtime.
            stock.setPreClosePrice(realtime.getPreClosePrice());

            realtime.setOpenPrice((double) realtimData
                    .getInt64Value(10018)
                    / priceUnit);
            realtime.setNewPrice((double) realtimData
                    .getInt64Value(31) / priceUnit);
            realtime.setHighPrice((double) realtimData
                    .getInt64Value(332)
                    / priceUnit);
            realtime.setLowPrice((double) realtimData
                    .getInt64Value(333)
                    / priceUnit);

            realtime.setHighLimitPrice((double) realtimData
                    .getInt64Value(20028)
                    / priceUnit);
            realtime.setLowLimitPrice((double) realtimData
                    .getInt64Value(20029)
                    / priceUnit);

            realtime.setAveragePrice((double) realtimData
                    .getInt64Value(49) / priceUnit);
            realtime.setWeightingAveragePrice((double) realtimData
                    .getInt64Value(50) / priceUnit);
            realtime.setClosePrice((double) realtimData
                    .getInt64Value(10204)
                    / priceUnit);
            realtime.setBeforeAfterPrice((double) realtimData
                    .getInt64Value(20039) / priceUnit);
            realtime.set52WeekHighPrice((double) realtimData
                    .getInt64Value(20036)
                    / priceUnit);
            realtime.set52WeekLowPrice((double) realtimData
                    .getInt64Value(20035)
                    / priceUnit);
            realtime.setBeforeAfterPrice((double) realtimData
                    .getIntValue(20039) / priceUnit);
            realtime.setTotalVolume(realtimData
                    .getInt64Value(387));
            realtime.setTotalMoney(realtimData
                    .getInt64Value(8504));
            realtime.setPreciseTotalMoney(realtimData
                    .getInt64Value(20150)
                    / priceUnit);

            realtime.setCurrent(realtimData
                    .getIntValue(30));
            realtime.setInside(realtimData
                    .getInt64Value(20033));
            realtime.setOutside(realtimData
                    .getInt64Value(20034));

            // The lot size from 72 may be replaced later; fillH5FuturesRealtimeData sets it to 1.
            realtime.setHand((realtimData
                    .getIntValue(72)));
            realtime.setEntrustRate(realtimData
                    .getIntValue(99));
            realtime.setEntrustDiff(realtimData
                    .getInt64Value(101));
            realtime.setVolumeRatio(realtimData
                    .getIntValue(34));

            // Turnover is stored as a fraction: a raw 235 becomes 0.0235.
            realtime.setTurnoverRatio((double) realtimData
                    .getIntValue(97)
                    / PRECENT_UINIT);

            // A new price of exactly 0.0 shows "--" for both change fields. Otherwise 20037 is
            // scaled by the price unit and 20038 is divided by PRECENT_UINIT before formatting.
            if (0.0 == realtime.getNewPrice()) {
                realtime.setPriceChange("--");
                realtime.setPriceChangePrecent("--");
            } else {
                String priceChange = FormatUtils.formatPriceChange(stock,
                        (double) realtimData
                                .getInt64Value(20037)
                                / priceUnit);
                realtime.setPriceChange(priceChange);

                String precent = FormatUtils.formatPercent((float) realtimData
                                .getIntValue(20038) / PRECENT_UINIT);

                realtime.setPriceChangePrecent(precent);
            }


            // Index and block records share the index parser, which adds counts and leading
            // stocks; futures get settlement and plain levels; everything else gets the stock
            // parser. The order matters when a stock passes more than one test.
            if (QiiStockUtils.isIndex(stock)) {
                fillH5IndexQuoteRealtimeData(realtimData, realtime, stock);
            } else if (QiiStockUtils.isBlock(stock)) {
                fillH5IndexQuoteRealtimeData(realtimData, realtime, stock);
            } else if (QiiStockUtils.isFuture(stock)) {
                fillH5FuturesRealtimeData(realtimData, realtime, stock);
            } else {
                fillH5StockRealtimeData(realtimData, realtime, stock);
            }
        }
    }

    /**
     * Resets a Realtime to placeholders: "--" for strings and 0 for numbers, trade status 0
     * included, which is the same value getTradeStatus gives for an unknown status.
     */
    private void setRealtimeDefaultValue(Realtime stockRealTime) {
        String DEFAULT_STR = "--";
        double DEFAULT_DOB = 0.0;

        stockRealTime.setIndustryCode(DEFAULT_STR);
        stockRealTime.setCurrency(DEFAULT_STR);
        stockRealTime.setTimestamp(0);
        stockRealTime.setTradeMinutes(0);
        stockRealTime.setTradeStatus(0);
        stockRealTime.setPreClosePrice(DEFAULT_DOB);

        stockRealTime.setOpenPrice(DEFAULT_DOB);
        stockRealTime.setNewPrice(DEFAULT_DOB);
        stockRealTime.setHighPrice(DEFAULT_DOB);
        stockRealTime.setLowPrice(DEFAULT_DOB);
        stockRealTime.setHighLimitPrice(DEFAULT_DOB);
        stockRealTime.setLowLimitPrice(DEFAULT_DOB);

        stockRealTime.setAveragePrice(DEFAULT_DOB);
        stockRealTime.setWeightAveragePrice(DEFAULT_DOB);
        stockRealTime.setClosePrice(DEFAULT_DOB);
        stockRealTime.setBeforeAfterPrice(DEFAULT_DOB);
        stockRealTime.set52WeekHighPrice(DEFAULT_DOB);
        stockRealTime.set52WeekLowPrice(DEFAULT_DOB);

        stockRealTime.setTradeNumber(0);
        stockRealTime.setTotalVolume(0);
        stockRealTime.setTotalMoney(DEFAULT_DOB);
        stockRealTime.setPreciseTotalMoney(DEFAULT_DOB);

        stockRealTime.setCurrent(0);
        stockRealTime.setInside(0);
        stockRealTime.setOutside(0);

        /***
         * 设置统一的财务信息.
         */
        FinancialItem financial = new FinancialItem();
        // The replacement FinancialItem sets only total shares, PE, EPS and market value to "--";
        // its other fields are left as the constructor leaves them.
        financial.setTotalShares(DEFAULT_STR);
        financial.setPE(DEFAULT_STR);
        financial.setEPS(DEFAULT_STR);
        financial.setMarketValue(DEFAULT_STR);

        stockRealTime.setFinancial(financial);
        stockRealTime.setHand(0);

        stockRealTime.setPriceChange(DEFAULT_STR);
        stockRealTime.setPriceChangePrecent(DEFAULT_STR);
    }

    /***
     * K线通过这种方式填充.
     *
     * @param klineReqItem
     * @param klineItemModeData
     * @param stock
     */
    private void fillKlineData(HsCommRecord klineReqItem,
                               StockKlineItem klineItemModeData, Stock stock) {
        // The price unit comes from the requested stock and is shared by every bar of the reply.
        double priceUnit = QuoteUtils.getPriceUnit(stock);
        // A null record yields a zero bar with date 116; settlement and time stay as the
        // constructor leaves them.
        if (klineReqItem == null) {
            klineItemModeData.setClosePrice(0);
            klineItemModeData.setOpenPrice(0);
            klineItemModeData.setLowPrice(0);
            klineItemModeData.setHighPrice(0);
            klineItemModeData.setMoney(0);
            klineItemModeData.setVolume(0);
            klineItemModeData.setDate(116);
        } else {

            klineItemModeData.setClosePrice((double) klineReqItem
                    .getInt64Value(10204)
                    / priceUnit);
            klineItemModeData.setOpenPrice((double) klineReqItem
                    .getInt64Value(10018)
                    / priceUnit);
            klineItemModeData.setLowPrice((double) klineReqItem
                    .getInt64Value(333)
                    / priceUnit);
            klineItemModeData.setHighPrice((double) klineReqItem
                    .getInt64Value(332)
                    / priceUnit);
            // Settlement is read from field 27 and scaled like the prices.
            klineItemModeData.setSettlement((double) klineReqItem
                    .getInt64Value(27)
                    / priceUnit);
            klineItemModeData.setMoney(klineReqItem
                    .getInt64Value(8504));
            klineItemModeData.setVolume(klineReqItem
                    .getInt64Value(387));
            klineItemModeData.setDate(klineReqItem
                    .getIntValue(20041));
            klineItemModeData.setTime(klineReqItem
                    .getIntValue(10014));
        }

    }

    /**
     * The body is empty, so a call posts nothing.
     */
    @Override
    public void loadBlockData(Handler handler, Object userInfo) {

    }

    /**
     * The body is empty, so a call posts nothing.
     */
    @Override
    public void loadSubBlockData(String blockName, Handler handler, Object userInfo) {

    }

    /**
     * Picks the field list from the block item itself, so BlockItem must be usable as a Stock, and
     * sends with special marker 0.
     */
    @Override
    public void loadBlockRankingStocksData(final BlockItem blockItem, int begin,
                                           int count, CommonTools.QUOTE_SORT sortType, int orderType, final Handler handler,
                                           final Object userInfo) {
        // For a block that isBlock accepts this returns HK_STOCK_REALTIME_FIELDS, which is applied
        // to every member stock in the ranking.
        int[] fields = getStockRealTimeFields(blockItem);
        loadBlockRankingStocksData(blockItem, begin, count, sortType, orderType,
                0, fields, handler, userInfo);
    }

    /**
     * Requests a ranking of a block's member stocks (8001) and posts an ArrayList<Realtime> with
     * what 8001. If no message can be created, or the reply lacks 20070, nothing is posted.
     */
    @Override
    public void loadBlockRankingStocksData(final BlockItem blockItem, int begin,
                                           int count, CommonTools.QUOTE_SORT sortType, int orderType,
                                           int specialMarker, int[] fields, final Handler handler,
                                           final Object userInfo) {
        HsCommMessage rankingMsg = ConnectionManager.createMessage(
                3, 8001,
                0, blockItem.getMarketType());
        if (rankingMsg != null) {
            HsCommRecord body = rankingMsg.getBodyRecord();
            int sortField = getSortField(sortType);
            body.setFieldValue(48,
                    blockItem.getStockcode().getBytes());
            body.setFieldValue(167,
                    blockItem.getCodeType().getBytes());
            // The sort key becomes a field id through getSortField; a null sort type sorts by
            // change percent (20038).
            body.setFieldValue(20068, sortField);
            body.setFieldValue(50002, begin);
            body.setFieldValue(20047, count);
            body.setFieldValue(102, orderType);
            // 控制股票中需要展示特殊标记的股票.
            body.setFieldValue(20100, specialMarker);

            // The fields requested here decide which Realtime fields each ranked record can fill.
            HsCommSequenceItem fieldsSeqs = body
                    .newSequenceField(20057);
            for (int filed = 0; filed < fields.length; filed++) {
                HsCommRecord field = fieldsSeqs.newRecord();
                field.setFieldValue(20069,
                        fields[filed]);
            }

            ConnectionManager.send(rankingMsg, new INetworkResponse() {

                @Override
                public void handleMessage(IH5Session.MessageErrors result,
                                          final HsCommMessage msg) {
                    HsFieldItem item = msg
                            .getBodyRecord()
                            .getItemByFieldId(20070);
                    // An empty result posts nothing here, whereas the market ranking below posts
                    // an empty list.
                    if (HsNoneItem.NoneItem == item) {
                        return;
                    }
                    HsCommSequenceItem stocks = (HsCommSequenceItem) msg
                            .getBodyRecord()
                            .getItemByFieldId(
                                    20070);
                    ArrayList<Realtime> stockRealtimes = new ArrayList<Realtime>();
                    int count = stocks.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        HsCommRecord realtimData = stocks.getRecord(i);
                        Realtime stockrealtime = fillH5QuoteRealtimeData(realtimData);
                        stockRealtimes.add(stockrealtime);
                    }
                    sendMessage(stockRealtimes, handler,
                            8001, userInfo);
                }
            }, blockItem.getMarketType());
        }
    }

    /**
     * Forwards with special marker 0.
     */
    @Override
    public void loadRankingStocksData(final String[] marketType, int begin,
                                      int count, CommonTools.QUOTE_SORT sortType, int orderType, final Handler handler,
                                      final Object userInfo) {
        loadRankingStocksData(marketType, begin, count, sortType, orderType, 0, handler, userInfo);
    }

    /**
     * Uses REALTIME_FIELDS, because the stocks ranked across markets can be of any type.
     */
    @Override
    public void loadRankingStocksData(final String[] marketType, int begin,
                                      int count, CommonTools.QUOTE_SORT sortType, int orderType,
                                      int specialMarker, final Handler handler, final Object userInfo) {
        int[] fields = getStockRealTimeFields(null);
        loadRankingStocksData(marketType, begin, count, sortType, orderType, specialMarker, fields, handler, userInfo);
    }

    /**
     * Ranks stocks across the code types in marketType (5001). marketType[0] picks both the
     * message's market and the send routing, so the array must be non-null and non-empty. Each
     * code type goes into sequence 20071 as one 167 record.
     */
    @Override
    public void loadRankingStocksData(final String[] marketType, int begin,
                                      int count, CommonTools.QUOTE_SORT sortType, int orderType,
                                      int specialMarker, int[] fields, final Handler handler,
                                      final Object userInfo) {

        HsCommMessage rankingMsg = ConnectionManager.createMessage(
                3, 5001,
                0, marketType[0]);
        if (rankingMsg == null) {
            return;
        }
        HsCommRecord body = rankingMsg.getBodyRecord();
        int sortField = getSortField(sortType);
        body.setFieldValue(20068, sortField);
        body.setFieldValue(50002, begin);
        body.setFieldValue(20047, count);
        body.setFieldValue(102, orderType);

        body.setFieldValue(20100, specialMarker);
        // Records follow the array's order; duplicate entries are sent as duplicates.
        HsCommSequenceItem types = body
                .newSequenceField(20071);
        for (String market : marketType) {
            HsCommRecord r = types.newRecord();
            r.setFieldValue(167, market.getBytes());
        }

        HsCommSequenceItem fieldsSeqs = body
                .newSequenceField(20057);
        for (int filed = 0; filed < fields.length; filed++) {
            HsCommRecord field = fieldsSeqs.newRecord();
            field.setFieldValue(20069,
                    fields[filed]);
        }

        ConnectionManager.send(rankingMsg, new INetworkResponse() {

            @Override
            public void handleMessage(IH5Session.MessageErrors result,
                                      final HsCommMessage msg) {
                // The list is created before the field check, so a reply without 20070 still posts
                // an empty list with what 5001.
                ArrayList<Realtime> stockRealtimes = new ArrayList<Realtime>();
                HsFieldItem item = msg.getBodyRecord().getItemByFieldId(20070);
                if (HsNoneItem.NoneItem != item) {
                    HsCommSequenceItem stocks = (HsCommSequenceItem) msg
                            .getBodyRecord().getItemByFieldId(20070);

                    int count = stocks.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        HsCommRecord realtimData = stocks.getRecord(i);
                        Realtime stockrealtime = fillH5QuoteRealtimeData(realtimData);
                        stockRealtimes.add(stockrealtime);
                    }
                }
                // Posted on every reply, empty or not, with the caller's userInfo.
                sendMessage(stockRealtimes, handler, 5001,
                        userInfo);
            }
        }, marketType[0]);
    }

    /**
     * Returns silently for a null or empty array, and otherwise ranks the stocks using
     * REALTIME_FIELDS.
     */
    @Override
    public void loadRankingStocksData(final Stock[] stocks,
                                      CommonTools.QUOTE_SORT sortType, int orderTpye, final Handler handler,
                                      final Object userInfo) {
        if (stocks == null || stocks.length == 0) {
            return;
        }
        int[] fields = getStockRealTimeFields(null);
        loadRankingStocksData(stocks, sortType, orderTpye, fields, handler, userInfo);
    }

    /**
     * Ranks a fixed set of stocks (5001). The stocks go into the request's 20070 sequence, and the
     * reply comes back in the same field. No begin or count is sent. Routing uses stocks[0]'s
     * market type.
     */
    @Override
    public void loadRankingStocksData(final Stock[] stocks,
                                      CommonTools.QUOTE_SORT sortType, int orderTpye, int[] fields, final Handler handler,
                                      final Object userInfo) {

        if (stocks == null || stocks.length == 0) {
            return;
        }

        HsCommMessage rankingMsg = ConnectionManager.createMessage(
                3, 5001,
                0, stocks[0].getMarketType());
        if (rankingMsg == null) {
            return;
        }
        HsCommRecord body = rankingMsg.getBodyRecord();
        int sortField = getSortField(sortType);
        body.setFieldValue(20068, sortField);
        body.setFieldValue(102, orderTpye);

        // One record per stock, each with code 48 and code type 167, in array order.
        HsCommSequenceItem stockSequence = body.newSequenceField(20070);
        for (Stock stock : stocks) {
            HsCommRecord stockRecord = stockSequence.newRecord();
            stockRecord.setFieldValue(48, stock
                    .getStockcode().getBytes());
            stockRecord.setFieldValue(167, stock
                    .getCodeType().getBytes());
        }

        HsCommSequenceItem fieldsSeqs = body.newSequenceField(20057);
        for (int filed = 0; filed < fields.length; filed++) {
            HsCommRecord field = fieldsSeqs.newRecord();
            field.setFieldValue(20069,
                    fields[filed]);
        }

        ConnectionManager.send(rankingMsg, new INetworkResponse() {

            @Override
            public void handleMessage(IH5Session.MessageErrors result,
                                      final HsCommMessage msg) {
                HsFieldItem item = msg.getBodyRecord().getItemByFieldId(20070);
                // Unlike the market ranking, a reply without 20070 posts nothing.
                if (HsNoneItem.NoneItem == item) {
                    return;
                }
                HsCommSequenceItem stocks = (HsCommSequenceItem) msg
                        .getBodyRecord().getItemByFieldId(20070);
                ArrayList<Realtime> stockRealtimes = new ArrayList<Realtime>();
                int count = stocks.getRecordCount();
                for (int i = 0; i < count; i++) {
                    HsCommRecord realtimData = stocks.getRecord(i);
                    Realtime stockrealtime = fillH5QuoteRealtimeData(realtimData);
                    stockRealtimes.add(stockrealtime);
                }
                sendMessage(stockRealtimes, handler, 5001,
                        userInfo);
            }
        }, stocks[0].getMarketType());

    }

    /***
     * 通过排序的控件获取排序字段.
     *
     * @param sortField
     * @return
     */
    public static int getSortField(CommonTools.QUOTE_SORT sortField) {
        // A null sort type falls back to PRICE_CHANGE_PERCENT, which maps to 20038.
        CommonTools.QUOTE_SORT sort = sortField == null ? CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT
                : sortField;
        int field = 0;
        // Each sort constant maps to the field id requested for that column, for example NEW_PRICE
        // to 31 and TOTAL_MONEY to 8504.
        switch (sort) {
            case STOCK_CODE:
                field = 48;
                break;
            case STOCK_NAME:
                field = 55;
                break;
            case NEW_PRICE:
                field = 31;
                break;

            case OPEN_PRICE:
                field = 10018;
                break;

            case PRE_CLOSE_PRICE:
                field = 140;
                break;
            case AVERAGE_PRICE:
                field = 49;
                break;

            case HIGH_PRICE:
                field = 332;
                break;
            case LOW_PRICE:
                field = 333;
                break;
            case AMPLITUDE:
                field = 46;
                break;

            case ENTRUST_RADIO:
                field = 99;
                break;
            case ENTRUST_DIFF:
                field = 101;
                break;

            case VOLUME_RADIO:
                field = 34;
                break;
            case CHANGE_HAND_RADIO:
                field = 97;
                break;
            case PRICE_CHANGE_PERCENT:
                field = 20038;
                break;
            case PRICE_CHANGE:
                // 涨跌
                field = 20037;
                break;
            case TOTAL_MONEY:
                // 总金额
                field = 8504;
                break;
            case TOTAL_VOLUME:
                // 总成交量
                field = 387;
                break;
            case CURRENT:
                field = 30;
                break;
            case PE_RADIO:
                field = 20064;
                break;
            case RISE_SPEED:
                // 涨速没有对应字段
                field = 0;
                break;
            case INSIDE:
                field = 20033;
                break;
            case OUTSIDE:
                field = 20034;
                break;
            case MARKET_VALUE:
                field = 91;
                break;
            // Any constant not listed keeps field at 0, the same value RISE_SPEED returns.
            default:
                break;

        }
        return field;
    }

    /**
     * Requests the blocks related to one stock (8002) and posts them as an ArrayList<Realtime>
     * with what 8002. A null stock, a message that cannot be created, or a reply without 20030 all
     * end without posting.
     */
    @Override
    public void loadStockRelatedBlocks(final Stock stock, final Handler handler, final Object userInfo) {
        if (stock == null) {
            return;
        }
        HsCommMessage stockRelatedBlocksMsg = ConnectionManager.createMessage(3, 8002,
                0, stock.getMarketType());
        if (stockRelatedBlocksMsg == null) {
            return;
        }
        HsCommRecord body = stockRelatedBlocksMsg.getBodyRecord();
        body.setFieldValue(48, stock
                .getStockcode().getBytes());
        body.setFieldValue(167, stock
                .getCodeType().getBytes());

        // 默认请求所有的自定义字段.
        int[] fields = getStockRealTimeFields(null);
        // The full REALTIME_FIELDS list is requested, since the related entries are blocks of
        // mixed kinds parsed by fillH5QuoteRealtimeData.
        HsCommSequenceItem fieldsSeqs = body
                .newSequenceField(20057);
        for (int filed = 0; filed < fields.length; filed++) {
            HsCommRecord field = fieldsSeqs.newRecord();
            field.setFieldValue(20069,
                    fields[filed]);
        }

        ConnectionManager.send(stockRelatedBlocksMsg, new INetworkResponse() {

            @Override
            public void handleMessage(IH5Session.MessageErrors result,
                                      final HsCommMessage msg) {
                // Each returned block is parsed like any realtime record, so blocks that isBlock
                // accepts get the index-style counts and leaders.
                HsFieldItem item = msg.getBodyRecord().getItemByFieldId(20030);
                if (HsNoneItem.NoneItem == item) {
                    return;
                }
                HsCommSequenceItem stockRelatedBlocksItems = (HsCommSequenceItem) msg
                        .getBodyRecord().getItemByFieldId(20030);
                ArrayList<Realtime> stockRelatedBlocks = new ArrayList<Realtime>();
                int count = stockRelatedBlocksItems.getRecordCount();
                for (int i = 0; i < count; i++) {
                    HsCommRecord stockRelatedBlocksItem = stockRelatedBlocksItems
                            .getRecord(i);
                    Realtime stockrealtime = fillH5QuoteRealtimeData(stockRelatedBlocksItem);
                    stockRelatedBlocks.add(stockrealtime);
                }
                sendMessage(stockRelatedBlocks, handler,
                        8002, userInfo);
            }
        }, stock.getMarketType());
    }

    /**
     * The body is empty.
     */
    @Override
    public void loadShangHaiSharesBalance() {
    }

    /**
     * Registers handler for pushed quotes of stock, then sends a 4001 request on the session from
     * ConnectionManager.getSession("2", ...). The Handler is registered before the request is
     * built. If message creation returns null it is removed again, but an exception thrown later
     * leaves it registered with nothing sent.
     */
    @Override
    public void addSubscriber(Handler handler, Stock stock) {
        if (handler == null || stock == null) {
            return;
        }
        // The key has to match the one dispatchQuotePushMessage builds from each pushed Realtime.
        String key = QiiStockUtils.serializeStock(stock);
        ArrayList<Handler> handlers = mAutoPushHandlerMaps.get(key);
        if (handlers == null) {
            handlers = new ArrayList<Handler>();
            mAutoPushHandlerMaps.put(key, handlers);
        }
        // Adding the same Handler twice stores it twice, and it then gets every push twice.
        handlers.add(handler);
        try {

            IH5Session session = ConnectionManager.getSession("2", stock.getMarketType());
            HsCommMessage message = session.createMessage(
                    3,
                    4001,
                    0);
            // A null message undoes only this registration; the key and its list stay in the map.
            if (message == null) {
                handlers.remove(handler);
            } else {
                HsCommRecord bodyRecord = message.getBodyRecord();
                bodyRecord.setFieldValue(61, 1);
                HsCommSequenceItem marketInfoMsgSeqItem = bodyRecord.newSequenceField(20030);
                HsCommRecord stocksRecord = marketInfoMsgSeqItem.newRecord();

                bodyRecord.setUint32Value(61, 1L);

                // Field 13 is 1 here and 2 in removeSubscriber; that value is the only body
                // difference between the two 4001 requests.
                bodyRecord.setUint32Value(13, 1L);

                stocksRecord.setFieldValue(48, stock
                        .getStockcode().getBytes());
                stocksRecord.setFieldValue(167, stock
                        .getCodeType().getBytes());

                // Installs the shared callback on each call; pushes for every subscribed stock on
                // this session go through it.
                session.setPushCallback(mAutoPushCallback);
                // The reply to the request is only printed; it neither confirms nor undoes the
                // registration.
                session.sendMessage(message, new INetworkResponse() {

                    @Override
                    public void handleMessage(IH5Session.MessageErrors messageErrors,
                                              HsCommMessage hsCommMessage) {
                        System.out.println(messageErrors);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one registration of handler. A request is sent to the server only when the key's
     * last Handler is gone, so other Handlers of the same stock keep receiving pushes.
     */
    @Override
    public void removeSubscriber(Handler handler, Stock stock) {
        String key = QiiStockUtils.serializeStock(stock);
        ArrayList<Handler> handlers = mAutoPushHandlerMaps.get(key);
        // An unknown key or an already-empty list returns without sending anything.
        if (handlers == null || handlers.isEmpty()) {
            return;
        }
        // ArrayList.remove removes the first matching entry only, so a Handler added twice needs
        // two calls.
        handlers.remove(handler);
        // The empty list stays in the map under its key; only the request with field 13 set to 2
        // is sent.
        if (handlers.isEmpty()) {
            try {
                IH5Session session = ConnectionManager.getSession("2", stock.getMarketType());
                HsCommMessage message = session.createMessage(
                        3,
                        4001,
                        0);
                if (message == null) {
                    handlers.remove(handler);
                } else {
                    HsCommRecord bodyRecord = message.getBodyRecord();
                    bodyRecord.setUint32Value(13,
                            2L);
                    bodyRecord.setFieldValue(61, 1);

                    HsCommSequenceItem marketInfoMsgSeqItem = bodyRecord
                            .newSequenceField(20030);
                    HsCommRecord stocksRecord = marketInfoMsgSeqItem
                            .newRecord();
                    stocksRecord.setFieldValue(48, stock
                            .getStockcode().getBytes());
                    stocksRecord.setFieldValue(167, stock
                            .getCodeType().getBytes());

                    session.sendMessage(message, new INetworkResponse() {

                        @Override
                        public void handleMessage(IH5Session.MessageErrors messageErrors,
                                                  HsCommMessage hsCommMessage) {
                            System.out.println("取消订阅股票快照信息 :" + messageErrors);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
