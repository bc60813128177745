/*
 * Shows the member stocks of one block as a sortable, scrolling ranking table. Above the table it
 * shows the block's rise, flat and fall counts, its latest price and its change percent. Launch
 * parameters fill a BlockItem and the counts, and the GMU config from the fragment arguments
 * supplies colors. On resume the block's realtime quote and a page of ranked stocks are requested
 * from the data center, and replies come back through mHandler to processBlockRealtime or
 * processBlockRankingData. While resumed, QiiQuoteTimer calls onTimer, which re-requests the
 * stocks already shown with the current sort. mRequestResource records what triggered the latest
 * request and steers how results are applied and whether the timer refreshes.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.fragment.FragmentLightGmu;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiQuoteUtils;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.BlockItem;
import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.widget.QwRefreshListBodyWidget;
import com.wellebex.quote.widget.QwScrollTableListContentWidget;
import com.wellebex.quote.widget.QwScrollTableListHeadWidget;
import com.wellebex.quote.widget.QwScrollTableListWidget;
import com.wellebex.quote.widget.QwScrollTableRefreshListWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QiiQuoteBlockRankStockActivity extends FragmentLightGmu implements QiiQuoteTimer.ITimerCallback {

    /**
     * Tag built by refreshScrollTable from the sort type, order, request source and offset, and
     * sent with each timer or manual refresh request.
     */
    private String mCurrentSortFlag;

    private QwScrollTableListWidget mScrollTableListView;

    /**
     * Refresh view taken from the table widget; onRefreshComplete is called on it after every
     * ranking result is applied.
     */
    private QwScrollTableRefreshListWidget scrollTableRefreshView = null;

    /**
     * Rows from the latest ranking result, read by row clicks and by refreshScrollTable; null
     * until the first result arrives.
     */
    private List<RealtimeViewModel> mBlockRealtimeViewModels = null;

    /**
     * Sort order sent with every ranking request and applied to the matching header column;
     * replaced by the value from a header tap.
     */
    private int mOrderType = 1;

    private CommonTools.QUOTE_SORT sort_type = CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT;

    /**
     * Offset of the first ranked row requested; reset to 0 on a re-sort and moved in steps of 20
     * when paging.
     */
    private int mBegin = 0;

    private int mRequestCount = 30;

    private BlockItem mBlockItem;

    private IDataCenter mDataCenter;

    /**
     * Checked before paging forward; when false, a pull for the next page only ends the refresh.
     */
    private boolean canTurnPage = true;

    private Context mContext;

    private TextView mBlockNameTV;

    private TextView mRiseCountTV;

    private TextView mFallCountTV;

    private TextView mFlatCountTV;

    private TextView mPercentTV;

    private TextView mNewPriceTV;

    /**
     * Index into CommonTools.getQuoteSortKey() used to mark the sorted header column; 0 until a
     * header tap sets it to the sort type's ordinal.
     */
    private int mSortIndex;

    /**
     * Rise, fall and flat counts come only from launch parameters and stay 0 when a key is absent.
     */
    private int mRise = 0;

    private int mFall = 0;

    private int mFlat = 0;

    private JSONObject mGmuStyleConfig = null;

    private LinearLayout mBlockRankStockMainBg;

    /**
     * Cause of the latest request; processBlockRankingData, onTimer and refreshScrollTable all
     * read it, and it keeps its value until the next trigger.
     */
    private RequestResource mRequestResource = RequestResource.General;

    private enum RequestResource {
        General, Sort, TurnPage, TimeRefresh, HandRefresh, SwitchMarket
    }

    /**
     * A value of -1 leaves the sort unchanged; any other value becomes the new order, the list
     * restarts at offset 0, the header is cleared and a Sort request is sent.
     */
    private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener scrollTableTitleSortOnClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {
        @Override
        public void changeSort(CommonTools.QUOTE_SORT sortType, int mAscending) {
            if (mAscending != -1) {
                sort_type = sortType;
                mOrderType = mAscending;
                mSortIndex = sort_type.ordinal();
                mBegin = 0;
                mScrollTableListView.clearScrollTableHeader(mContext);
                mRequestResource = RequestResource.Sort;
                loadRankingStocksData();
            }
        }
    };

    /**
     * Before opening the tapped stock, the stock of every current row is copied in table order
     * into the application-wide stock list.
     */
    private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener mListViewOnItemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {

        @Override
        public void itemOnClick(Stock stock) {
            if (null != stock) {

                ArrayList<Stock> stocks = new ArrayList<Stock>();
                for (RealtimeViewModel model : mBlockRealtimeViewModels) {
                    stocks.add(model.getStock());
                }

                CommonApplication.getInstance().setStockLists(stocks);
                QiiActivityForward.openStockPage(getActivity(), stock, null);
            }
        }
    };

    @Override
    protected void onInitActivity(Bundle savedInstanceState, JSONObject parameters) {
        setContentView(R.layout.activity_qii_quote_block_stocks_ranking);
        // getParam must run first because it sets mBlockItem, read on the next lines, and the
        // style config used below.
        getParam(parameters);
        mContext = getActivity();
        mPrimaryTitle = mBlockItem.getStockName();
        // 初始化界面布局
        mBlockRankStockMainBg = (LinearLayout) findViewById(R.id.BlockRankStockMainBg);
        mBlockNameTV = (TextView) this.findViewById(R.id.quote_block_name);
        mRiseCountTV = (TextView) this.findViewById(R.id.quote_rise_count);
        mFlatCountTV = (TextView) this.findViewById(R.id.quote_flat_count);
        mFallCountTV = (TextView) this.findViewById(R.id.quote_fall_count);
        mPercentTV = (TextView) this.findViewById(R.id.quote_updown_percent);
        mNewPriceTV = (TextView) this.findViewById(R.id.quote_new_price);

        // Needs the views found above; it does nothing when no style config was passed.
        setBlockRankStockGmuStyleConfigInfo();

        // Headers depend on mGmuConfig from getParam and on the current sort fields.
        List<CommonStockRankTool> headerList = getScrollTalbleRankColumnHeaders();
        // 初始化滚动标题
        mScrollTableListView = (QwScrollTableListWidget) findViewById(R.id.combining_table_view);
        // 去掉翻页
        mScrollTableListView.setTurnPage(false);
        mScrollTableListView.setScrollTableTitle(CommonTools.ScrollTableBusinessType.Rank, headerList);
        mScrollTableListView.setScrollTableTitleSortOnClickListener(scrollTableTitleSortOnClickListener);
        mScrollTableListView.setScrollTableListItemOnClickListener(mListViewOnItemClickListener);
        mScrollTableListView.setScrollTableDefaultData(CommonTools.ScrollTableBusinessType.Block, headerList);

        QiiSsContant.setScollTableViewGmuStyle(mScrollTableListView, mGmuConfig);

        // 获取滚动标题中的刷新View
        scrollTableRefreshView = mScrollTableListView.getScrollTableRefreshView();

        // Kept for loadRealtime; ranking requests fetch the data center from the factory on each
        // call.
        mDataCenter = DataCenterFactory.getDataCenter();
        mBlockNameTV.setText(mBlockItem.getStockName());
        mRiseCountTV.setText("" + mRise);
        mFlatCountTV.setText("" + mFlat);
        mFallCountTV.setText("" + mFall);
        // Rise and fall counts get fixed color values, not colors from the GMU style.
        mRiseCountTV.setTextColor(-2748160);
        mFallCountTV.setTextColor(-13795021);
    }

    private void setBlockRankStockGmuStyleConfigInfo() {
        //UI设计：设置内容背景颜色
        if (null != mGmuStyleConfig) {
            int blockRankStockMainBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "backgroundColor");
            mBlockRankStockMainBg.setBackgroundColor(blockRankStockMainBgC);

            int blockRankStockNameC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "stockNameColor");
            mBlockNameTV.setTextColor(blockRankStockNameC);
        }
    }

    private GmuConfig mGmuConfig = null;

    /**
     * Each parameter key is optional, so a missing key leaves that BlockItem field and count
     * unset. The GMU config is always read from the fragment arguments, even when parameters is
     * null.
     */
    private void getParam(JSONObject parameters) {
        Bundle bundle = getArguments();
        if (null != parameters) {
            mBlockItem = new BlockItem();
            // One try block covers all keys, so a JSON error on one key skips every key read after
            // it; the stack trace is printed and setup goes on.
            try {

                if (parameters.has("stockCode")) {
                    mBlockItem.setStockcode(parameters.getString("stockCode"));
                }

                if (parameters.has("stockName")) {
                    mBlockItem.setStockName(parameters.getString("stockName"));
                }

                if (parameters.has("codeType")) {
                    mBlockItem.setCodeType(parameters.getString("codeType"));
                }

                if (parameters.has("fallCount")) {
                    mBlockItem.setFallCount(parameters.getInt("fallCount"));
                    mFall = mBlockItem.getFallCount();
                }
                if (parameters.has("flatCount")) {
                    mBlockItem.setFlatCount(parameters.getInt("flatCount"));
                    mFlat = mBlockItem.getFlatCount();
                }
                if (parameters.has("riseCount")) {
                    mBlockItem.setRiseCount(parameters.getInt("riseCount"));
                    mRise = mBlockItem.getRiseCount();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mGmuConfig = (GmuConfig) bundle.get("key_gmu_config");
        if (mGmuConfig != null) {
            mGmuStyleConfig = mGmuConfig.getStyle();
        }
    }

    // 获取滚动表的表头内容
    private List<CommonStockRankTool> getScrollTalbleRankColumnHeaders() {

        // Stays Integer.MIN_VALUE when no GMU config was passed.
        int headTxtBg = Integer.MIN_VALUE;
        if (null != mGmuConfig) {
            headTxtBg = mGmuConfig.getStyleColor("headerTextColor");
        }

        List<CommonStockRankTool> scrollTableColumns = new ArrayList<CommonStockRankTool>();
        // 名称/代码
        scrollTableColumns.add(new CommonStockRankTool(
                4098, "\u540d\u79f0/\u4ee3\u7801", "", true, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
        scrollTableColumns.add(new CommonStockRankTool(
                4097, "\u540d\u79f0/\u4ee3\u7801", "", true, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
        // 现价
        scrollTableColumns.add(new CommonStockRankTool(4099,
                "\u73b0\u4ef7", "", false, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
        // 涨跌幅
        scrollTableColumns.add(new CommonStockRankTool(4116,
                "\u6da8\u8dcc\u5e45", "", false, true, CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, -1, headTxtBg));
        // 涨跌
        scrollTableColumns.add(new CommonStockRankTool(4117,
                "\u6da8\u8dcc", "", false, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
        // 成交量
        scrollTableColumns.add(new CommonStockRankTool(4119,
                "\u6210\u4ea4\u91cf", "", false, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
        // 换手率
        scrollTableColumns.add(new CommonStockRankTool(4115,
                "\u6362\u624b\u7387", "", false, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg));

        // 根据需要设置默认排序样式
        int sortKey = CommonTools.getQuoteSortKey()[mSortIndex];
        // Only the first column whose key matches is marked, because the loop breaks. If no key
        // matches, no column is marked.
        for (int k = 0; k < scrollTableColumns.size(); k++) {
            CommonStockRankTool tool = scrollTableColumns.get(k);
            int key = tool.key;
            if (sortKey == key) {
                tool.setAscending(mOrderType);
                break;
            }
        }

        return scrollTableColumns;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built from the JSON arguments before the content view set in onInitActivity is
        // returned.
        onInitActivity(savedInstanceState, getJsonArguments());
        return getContentView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the source to General and reloads both the block quote and the
        // ranking before the timer is registered.
        mRequestResource = RequestResource.General;
        loadRealtime();
        loadRankingStocksData();
        QiiQuoteTimer.regester(this);
    }

    private void loadRealtime() {
        // The reply reaches mHandler and is handled by processBlockRealtime.
        mDataCenter.loadRealtime(mBlockItem, mHandler, null);
    }

    @Override
    public void onPause() {
        // The timer is removed before super.onPause, so onTimer only runs between resume and
        // pause.
        QiiQuoteTimer.remove(this);
        super.onPause();
    }

    /**
     * Builds the second title from the quote time, with the trade date and trade status in front
     * of it when a trade date is known. For US stocks the market time zone is added at the end.
     */
    protected void changeSecondTitle(Realtime realtime) {
        long timestamp = realtime.getTimestamp();
        StringBuilder stringBuilder = new StringBuilder();
        // For example, timestamp 93015000 becomes 93015; a colon inserted four places from the end
        // gives 9:3015, and another two places from the end gives 9:30:15.
        if (timestamp > 1000) {
            stringBuilder.append(timestamp / 1000);
            stringBuilder.insert(stringBuilder.length() - 4, ":");
            stringBuilder.insert(stringBuilder.length() - 2, ":");
        } else {
            stringBuilder.append("00:00:00");
        }
        stringBuilder.insert(0, "  ");
        long tradeDate = QuoteUtils.getMarketTypeTradeDate(mBlockItem);
        // The trade date's digits go in front, the first four are deleted, and a slash goes after
        // the next two. For example, 12345678 leaves 56/78 followed by the time.
        if (0 < tradeDate) {
            stringBuilder.insert(0, tradeDate);
            stringBuilder.delete(0, 4);
            stringBuilder.insert(2, "/");
            stringBuilder.insert(0, "  ");
            // 获取股票市场交易状态
            String tradeStatusName = QiiQuoteUtils.getTradeStatusName(realtime.getTradeStatus());
            // The status name is prepended only when it is not empty.
            if (!TextUtils.isEmpty(tradeStatusName)) {
                stringBuilder.insert(0, tradeStatusName);
            }
        }

        if (QiiStockUtils.isUsStock(mBlockItem)) {
            stringBuilder.append(" ");
            stringBuilder.append(QuoteUtils.getMarketTypeTimeZone(mBlockItem.getCodeType()));
        }

        mSecondTitle = stringBuilder.toString();
        setSecondTitle(mSecondTitle);
    }

    private void processBlockRealtime(QiiDataCenterMessage messageData) {
        // Handles only the header area: price and percent text, their color, and the second title.
        Realtime realtime = messageData.getMessageData(null);

        RealtimeViewModel realtimeViewModel = new RealtimeViewModel();
        String comlexCodeType = QiiStockUtils.getDisplayCode(realtime.getStock());
        realtimeViewModel.setStockCodeTypeComplexShow(comlexCodeType);
        realtimeViewModel.setRealtime(realtime);

        double newPrice = realtime.getNewPrice();
        double prevClose = realtime.getPreClosePrice();
        // One color, from comparing the new price with the previous close, is used for both the
        // price and the percent.
        int priceColor = ColorUtils.getColor(newPrice, prevClose);
        mNewPriceTV.setText(FormatUtils.formatPrice(realtimeViewModel.getStock(), newPrice));
        mNewPriceTV.setTextColor(priceColor);
        mPercentTV.setText(realtimeViewModel.getPriceChangePercent());
        mPercentTV.setTextColor(priceColor);

        changeSecondTitle(realtime);
    }

    @SuppressWarnings("unchecked")
    private void processBlockRankingData(QiiDataCenterMessage messageData) {
        // Each ranked Realtime is wrapped in a view model that carries its display code.
        ArrayList<Realtime> realtimes = messageData.getMessageData(null);
        List<RealtimeViewModel> realtimeViewModels = new ArrayList<RealtimeViewModel>();
        for (int k = 0, len = realtimes.size(); k < len; k++) {
            Realtime realtimeItem = realtimes.get(k);

            RealtimeViewModel realtimeViewModelItem = new RealtimeViewModel();

            String comlexCodeType = QiiStockUtils.getDisplayCode(realtimeItem.getStock());
            realtimeViewModelItem.setStockCodeTypeComplexShow(comlexCodeType);
            realtimeViewModelItem.setRealtime(realtimeItem);

            realtimeViewModels.add(realtimeViewModelItem);
        }
        // Every source except a timer refresh passes true as the last argument. The headers are
        // rebuilt each time so that the sorted column matches the current sort.
        if (mRequestResource != RequestResource.TimeRefresh) {
            mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank, realtimeViewModels, getScrollTalbleRankColumnHeaders(), true);

        } else {
            mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank, realtimeViewModels, getScrollTalbleRankColumnHeaders(), false);
        }
        scrollTableRefreshView.onRefreshComplete();
        // Rows are stored only after the table is filled, so clicks and refreshes use the latest
        // result.
        mBlockRealtimeViewModels = realtimeViewModels;
    }

    protected void loadRankingStocksData() {
        // The request uses the current block, offset, count, sort type and order, and its reply
        // comes back through mHandler.
        DataCenterFactory.getDataCenter().loadBlockRankingStocksData(mBlockItem, mBegin, mRequestCount,
                sort_type, mOrderType, mHandler, null);
        Log.v("Time:", "-------" + System.currentTimeMillis());
    }

    @Override
    public void onTimer() {
        // No timer refresh runs while the last trigger was a page turn, and the source stays
        // TurnPage until a resume or a sort changes it.
        if (mRequestResource != RequestResource.TurnPage) {
            mRequestResource = RequestResource.TimeRefresh;
            refreshScrollTable();
        }
    }

    private void refreshScrollTable() {
        // Without rows there are no stocks to re-request.
        if (null == mBlockRealtimeViewModels || mBlockRealtimeViewModels.size() == 0) {
            // 没有数据时不需要刷新
            return;
        }

        // Re-requests exactly the stocks now shown, in row order, with the current sort and order.
        int length = mBlockRealtimeViewModels.size();
        Stock[] stocks = new Stock[length];

        int i = 0;
        for (RealtimeViewModel model : mBlockRealtimeViewModels) {
            stocks[i] = model.getStock();
            i++;
        }
        // For example, the default sort, order 1, a timer refresh and offset 0 give
        // PRICE_CHANGE_PERCENT1TimeRefresh0.
        mCurrentSortFlag = sort_type.toString() + mOrderType + mRequestResource.toString() + mBegin;
        IDataCenter api = DataCenterFactory.getDataCenter();
        api.loadRankingStocksData(stocks, sort_type, mOrderType, mHandler, mCurrentSortFlag);
    }

    /**
     * A manual refresh re-requests the rows shown, with HandRefresh as the source, so the true
     * branch of processBlockRankingData applies.
     */
    protected void onRefreshButtonClick() {
        mRequestResource = RequestResource.HandRefresh;
        refreshScrollTable();
    }

    /**
     * Pull mode 1 moves the offset back 20 rows, never below 0; mode 2 moves it forward 20 rows.
     * Pulls do nothing when pull to refresh is disabled.
     */
    private void setScrollTableRefreshListener() {
        scrollTableRefreshView = mScrollTableListView.getScrollTableRefreshView();
        if (null != scrollTableRefreshView) {
            scrollTableRefreshView.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    boolean isPullToRefresh = scrollTableRefreshView.isPullToRefreshEnabled();
                    int currentMode = scrollTableRefreshView.getCurrentMode();
                    if (isPullToRefresh) {
                        switch (currentMode) {
                            case 1:
                                // For example, an offset of 30 becomes 10, and an offset of 15
                                // becomes 0.
                                if (mBegin >= 20) {
                                    mBegin -= 20;
                                } else {
                                    mBegin = 0;
                                }
                                mRequestResource = RequestResource.TurnPage;
                                loadRankingStocksData();
                                break;
                            case 2:
                                // The pull indicator must still be closed when paging forward is
                                // not allowed.
                                if (!canTurnPage) {
                                    scrollTableRefreshView.onRefreshComplete();
                                    break;
                                }
                                mBegin += 20;
                                mRequestResource = RequestResource.TurnPage;
                                loadRankingStocksData();
                                break;

                            default:
                                break;
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Ranking and realtime replies arrive here as messages whose obj is a QiiDataCenterMessage.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Messages without an obj are ignored.
            if (msg != null && msg.obj != null) {
                QiiDataCenterMessage messageData = (QiiDataCenterMessage) msg.obj;
                switch (msg.what) {
                    case 3001:
                        processBlockRealtime(messageData);
                        break;
                    // Both ranking reply codes are applied the same way.
                    case 5001:
                    case 8001:
                        processBlockRankingData(messageData);
                }
            }

            // Returns true for every message, including ignored ones and unknown codes.
            return true;
        }
    });

}
