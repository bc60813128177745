/*
 * Declares the quote data operations that DataCenterFactory hands out: market data, trends,
 * realtime and list quotes, K-lines, blocks, rankings, ticks, F10 information and stock search.
 * Most operations take an Android Handler together with an extra Object, while
 * loadShangHaiSharesBalance takes nothing and loadF10StockInfoTitleList takes only a stock and a
 * handler. Several operations come as overloads whose longer form adds field indexes, sort title
 * and direction, a sort level or a trailing int. addSubscriber and removeSubscriber take the same
 * handler and stock pair.
 */
package com.wellebex.quote.net;

import android.os.Handler;

import com.wellebex.quote.model.BlockItem;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.CommonTools;

public interface IDataCenter {
    void loadMarketData(String market,final Handler handler,Object obj);
    void loadTrends(Stock stock, Handler handler, Object obj);
    void loadListRealtime(Stock[] stocks, Handler handler, Object obj);
    void loadListRealtime(Stock[] stocks, int[] fIndex, String sortTitle, String sortWay, Handler handler, Object obj);
    void loadRealtime(Stock stock, Handler handler, Object obj);
    void loadRealtime(Stock stock,int[]fields, String sortTitle, String sortWay, Handler handler, Object obj);
    void removeSubscriber(Handler handler,Stock stock);
    void addSubscriber(Handler handler, Stock stock);
    void loadKline(Stock stock, long startDate, long endDate, int klineType, int fqType, Handler mDatasHandler, Object messageObj);
    void loadKline(Stock stock, long startDate, long endDate, int klineType, int fqType, Handler mDatasHandler, Object messageObj, int i);
    void loadBlockData(Handler handler, Object obj);
    void loadRankingStocksData(Stock stocks[], CommonTools.QUOTE_SORT sortBy, int rankDirection, Handler handler, Object o);
    void loadRankingStocksData(Stock stocks[], CommonTools.QUOTE_SORT sortBy, int rankDirection, int[] fIndex, Handler handler, Object o);
    void loadSubBlockData(String blockId,Handler handler,Object obj);
    void loadRankingStocksData(String[] exchanges,int start, int length, CommonTools.QUOTE_SORT sortBy, int direction, Handler handler, Object o);
    void loadBlockRankingStocksData(BlockItem blockItem,int start, int length, CommonTools.QUOTE_SORT sortBy, int direction, int iSortLevel,int[] fields, Handler handler, Object o);
    void loadBlockRankingStocksData(BlockItem blockItem,int start, int length, CommonTools.QUOTE_SORT sortBy, int direction, Handler handler, Object o);
    void loadShangHaiSharesBalance();
    void loadStockRelatedBlocks(final Stock qiiStockInfo, Handler mHandler, Object obj);
    void loadStockTick(Stock stock, int startPosition, int pageSize, Handler mHandler, Object obj);

    void loadRankingStocksData(String[] exchanges, int start, int len, CommonTools.QUOTE_SORT sortBy, int direction,int iSortLevel, int[] fields, Handler handler, Object o);

    void loadRankingStocksData(String[] exchanges, int start, int len, CommonTools.QUOTE_SORT sortBy, int direction, int iSortLevel, Handler handler, Object o);
    void loadF10StockInfo(Stock stockInfo, Handler mHandler, long view_only_ff);

    void queryStocks(String keyWord, String[] plats,final Handler mDatasHandler,  Object messageObj,int state);
    void loadF10StockInfoTitleList(Stock stock, Handler handler);

    void queryStocks(final String keyWord,final int stockCount, final Handler handler,final  Object obj,final int eType);

}
