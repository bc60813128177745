/*
 * Shows a paged, sortable ranking table of stocks for a chosen group of markets, with a scrollable
 * market bar above the table. Opening parameters set the sort field, order and markets, and
 * onResume sends the first request. Sort clicks, market switches, page turns and manual refresh
 * each update the shared state (sort_type, mOrderType, marketType, mBegin, mRequestResource) and
 * then call the data center with mHandler and a flag string built from that state. mHandler drops
 * replies whose flag no longer matches, turns each Realtime into a RealtimeViewModel, fills the
 * table and keeps the rows in mRankStockModels for refresh and row clicks.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.bean.pageconfig.QiiSortingMarketItem;
import com.wellebex.qii.bean.pageconfig.QiiSortingPageSettnig;
import com.wellebex.qii.tools.QiiQuoteUtils;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.widget.QwScrollNavigateView;
import com.wellebex.quote.widget.QwScrollTableListContentWidget;
import com.wellebex.quote.widget.QwScrollTableListHeadWidget;
import com.wellebex.quote.widget.QwScrollTableListWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QiiQuoteFeatureRankStockActivity extends AbstractActivity {


    private QwScrollTableListWidget mScrollTableListView;
    private QwScrollNavigateView mScrollNavigateView;

    /**
     * Rows of the last reply that mHandler accepted, replaced whole on each reply; null until the
     * first one arrives.
     */
    private List<RealtimeViewModel> mRankStockModels = null;
    /**
     * 选中的市场类型
     */
    private String marketType= "XSHG.esa,XSHE.es.smse,XSHE.esa,XSHE.es.gem";
    /**
     * 排序字段
     */
    private CommonTools.QUOTE_SORT sort_type = CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT;
    /**
     * 排序类型
     */
    private int mOrderType;


    private Context mContext;

    /**
     * 开始位置
     */
    private int mBegin = 0;
    /**
     * 最多需要的数量
     */
    private int mRequestCount = 0;
    /**
     * Used both as an ordinal into CommonTools.QUOTE_SORT.values() and as an index into
     * CommonTools.getQuoteSortKey(), so the two arrays must keep the same order.
     */
    private int mSortIndex;
    /**
     * Flag sent with the latest request, built from sort field, order, request source and start
     * offset; mHandler compares replies against it.
     */
    private String mCurrentSortFlag;
    /**
     * 刷新表格的请求来源
     */
    private enum RequestResource{
/**
 * 默认（首次进入页面）
 */
        General,
        /**
         * 点击排序
         */
        Sort,
        /**
         * 翻页
         */
        TurnPage,
        /**
         * 定时刷新
         */
        TimeRefresh,
        /**
         * 手动刷新
         */
        HandRefresh,
        /**
         * 切换市场
         */
        SwitchMarket,

    };
    /**
     * 表的翻页行为
     */
    private CommonTools.ScrollTableRefreshMode mMode = CommonTools.ScrollTableRefreshMode.None;
    /**
     * 刷新表格的请求来源
     */
    private RequestResource mRequestResource = RequestResource.General;
    /**
     * 滚动表格排名栏位点击排序事件监听器
     */
    private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener scrollTableTitleSortOnClickListener=
    new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener(){

        // A value of -1 is ignored. Any other value records the new field and order and resets the
        // offset to 0, so a sorted list always starts from the first page. Setting the source to
        // Sort before loading puts Sort into the request flag.
        @Override
        public void changeSort(CommonTools.QUOTE_SORT sortType, int mAscending) {
            //排序状态 赋值

            if (mAscending != -1) {

                sort_type = sortType;
                mSortIndex = sortType.ordinal();
                mOrderType= mAscending;
                //开始数
                mBegin = 0;
                mMode = CommonTools.ScrollTableRefreshMode.None;
                mRequestResource = RequestResource.Sort;
                loadRankingStocksData();

            }
        }
    };
    /**
     * 跳转第二页面点击监听
     */
    private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener mListViewOnItemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {
        // A null stock does nothing. Otherwise the stocks of every row on the current page are
        // stored in order on the application instance before the tapped stock's page opens.
        @Override

        public void itemOnClick(Stock stock) {
            if (stock != null) {
                ArrayList<Stock> stocks = new ArrayList<Stock>();
                for (RealtimeViewModel realtimeItem : mRankStockModels) {
                    stocks.add(realtimeItem.getStock());
                }
                CommonApplication.getInstance().setStockLists(stocks);
                QiiActivityForward.openStockPage(QiiQuoteFeatureRankStockActivity.this, stock, null);
            }
        }
    };
    /**
     *  市场栏位点击事件
     */
    private QwScrollNavigateView.CommonColumnHeaderListener commonColumnHeaderListener = new QwScrollNavigateView.CommonColumnHeaderListener() {
        // Takes the comma-separated market codes of the tapped tab, goes back to offset 0 and
        // clears the old rows before sending the request.
        @Override
        public void loadData(String marketTypes) {
            marketType = marketTypes;
            mBegin = 0;
            mRequestResource = RequestResource.SwitchMarket;
            mScrollTableListView.clearScrollTableContentAllViews();
            loadRankingStocksData();
        }
    };


    /**
     * 数据请求后数据处理handler
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        // Returning false in every branch leaves the message unconsumed.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {

                QiiDataCenterMessage cmd = (QiiDataCenterMessage) msg.obj;
                // The user info is the flag that loadRankingStocksData or refreshScrollTable sent
                // with the request.
                String curSortFlag = (String) cmd.getUserInfo();

                // A reply is dropped only when it has a flag and that flag matches neither the
                // last one sent nor one rebuilt from the current state. For example, sort field X,
                // order 1, source Sort and offset 0 give the flag X + "1Sort0", and a late reply
                // for offset 20 then no longer matches.
                String handleFlag = sort_type.toString()+mOrderType+mRequestResource.toString()+mBegin;

                // 忽略与当前请求不匹配的过期响应
                if(curSortFlag!=null&&!curSortFlag.equals(mCurrentSortFlag)&&!handleFlag.equals(curSortFlag)){
                    return false;
                }
                ArrayList<Realtime> realtimes = null;
                // The null list goes in as the argument, and the list the message returns replaces
                // it.
                realtimes = cmd.getMessageData(realtimes);

                List<RealtimeViewModel> realtimeViewModels = new ArrayList<RealtimeViewModel>();
                for (int i = 0; i < realtimes.size(); i++) {
                    Realtime model = realtimes.get(i);
                    RealtimeViewModel viewModel = new RealtimeViewModel();
                    viewModel.setRealtime(model);
                    realtimeViewModels.add(viewModel);
                }
                // Only timed refreshes pass false as the last argument; every other source passes
                // true.
                if(mRequestResource != RequestResource.TimeRefresh){
                    mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank,realtimeViewModels, getScrollTalbleRankColumnHeaders(), true);
                }
                else{
                    mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank, realtimeViewModels, getScrollTalbleRankColumnHeaders(), false);
                }

                if (mRequestResource == RequestResource.TurnPage) {
                }

                // Kept after the table is filled, so row clicks and manual refresh work on the
                // page now shown.
                mRankStockModels = realtimeViewModels;
                if(mRequestResource == RequestResource.SwitchMarket){
                }
            }

            return false;
        }
    });

    /**
     * setContentView must run before the findViewById calls, and getParam must run before the
     * table headers are built, because those headers read mSortIndex and mOrderType.
     */
    @Override
    protected void onInitActivity(Bundle savedInstanceState, JSONObject jsonObject) {
        setContentView(R.layout.activity_qii_quote_complex_ranking);
        mContext = this;
        // mRequestCount is set to 20 after this; the 20-row steps in the paging methods rely on
        // the same size.
        getParam();
        mPrimaryTitle = "分类排名";
        //首页获取20条数据
        mRequestCount = 20;
        mScrollNavigateView = (QwScrollNavigateView) findViewById(R.id.navigation_view);
        GmuConfig mGmuConfig = getGmuConfig();
        //导航
        mScrollNavigateView.setType("complex_column_header");
        mScrollNavigateView.setColumnHeader(getComplexColumnHeaderList());
        mScrollNavigateView.buildScrollNavigateView();
        mScrollNavigateView.setCommonColumnHeaderListener(this.commonColumnHeaderListener);

        //导航背景色
        int tabviewBgColor = Integer.MIN_VALUE;
        // Integer.MIN_VALUE marks "no colour set". It stays when there is no config or the config
        // returns it, and then the resource colour is used.
        if (mGmuConfig != null) {
            tabviewBgColor = mGmuConfig.getStyleColor("tabViewBackgroundColor");
        }
        if (tabviewBgColor == Integer.MIN_VALUE) {
            tabviewBgColor = getResources().getColor(R.color.common_hsv_bg);
        }
        mScrollNavigateView.setBackgroundColor(tabviewBgColor);

        mScrollTableListView = (QwScrollTableListWidget) findViewById(R.id.combining_table_view);
        mScrollTableListView.setScrollTableTitle(CommonTools.ScrollTableBusinessType.Rank, this.getScrollTalbleRankColumnHeaders());
        //点击事件
        mScrollTableListView.setScrollTableTitleSortOnClickListener(scrollTableTitleSortOnClickListener);

        mScrollTableListView.setScrollTableListItemOnClickListener(mListViewOnItemClickListener);
        QiiSsContant.setScollTableViewGmuStyle(mScrollTableListView, mGmuConfig);
    }

    /**
     * 获取第一页面传过来的参数信息
     */
    private void getParam() {
        //获取活动传递过来的值
        Bundle bundle = getIntent().getExtras();
        //获取排序字段
        mSortIndex = bundle.getInt("key_qii_sorting_field");
        //获取排序规则
        mOrderType = bundle.getInt("qii_sorting_order_type");

        //获取市场类型
        marketType = bundle.getString("qii_sorting_market_type");
        // Turns the passed index into the sort enum. An index outside the range of values()
        // throws.
        sort_type = CommonTools.QUOTE_SORT.values()[mSortIndex];

    }
    /**
     * 组装分类栏目数据
     * @return mRankColumnHeaders
     */
    private ArrayList<CommonStockRankTool> getComplexColumnHeaderList() {
        // Without a config both colours stay at Integer.MIN_VALUE and are handed on unchanged to
        // each header.
        int headTxtBg = Integer.MIN_VALUE;
        int selectedTxtBg = Integer.MIN_VALUE;
        if (getGmuConfig() != null) {
            headTxtBg = getGmuConfig().getStyleColor("tabViewTextColor");
            selectedTxtBg = getGmuConfig().getStyleColor("tabViewSelectedTextColoe");
        }
        QiiSortingPageSettnig pageSettnig= QiiQuoteUtils.getSortingPageSetting();
        ArrayList<QiiSortingMarketItem> itemArrayList=pageSettnig.getMarketItems();
        ArrayList<CommonStockRankTool> mRankColumnHeaders = new ArrayList<CommonStockRankTool>();
        // Makes one tab per configured market item, in configuration order, each holding that
        // item's name and market codes.
        for (QiiSortingMarketItem qiiSortingMarketItem:itemArrayList){
            QiiSortingMarketItem item=qiiSortingMarketItem;
            CommonStockRankTool CommonStockRankTool = new CommonStockRankTool(item.name,item.marketTypes);
            CommonStockRankTool.setHeadFontColor(headTxtBg);
            CommonStockRankTool.setSelectedFontColor(selectedTxtBg);
            mRankColumnHeaders.add(CommonStockRankTool);
        }

        return mRankColumnHeaders;
    }
    /**
     * 获取滚动表排名的列头
     *
     * @return rankColumnHeaders 列表头公共控件tool
     */
    private List<CommonStockRankTool> getScrollTalbleRankColumnHeaders() {
        // Builds seven fresh column headers on every call, so mHandler gets headers that match the
        // current sort state. The two "名称/代码" columns use the unsortable QUOTE_SORT.NO.
        int headTxtBg = Integer.MIN_VALUE;
        if (getGmuConfig() != null) {
            headTxtBg = getGmuConfig().getStyleColor("headerTextColor");
        }
        List<CommonStockRankTool> rankColumnHeaders = new ArrayList<>();
        rankColumnHeaders.add(new CommonStockRankTool(4098, "名称/代码", "", true, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
        rankColumnHeaders.add(new CommonStockRankTool(4097, "名称/代码", "", true, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
        rankColumnHeaders.add(new CommonStockRankTool(4099, "现价", "", false, true, CommonTools.QUOTE_SORT.NEW_PRICE, -1, headTxtBg));
        rankColumnHeaders.add(new CommonStockRankTool(4116, "涨跌幅", "", false, true, CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, -1, headTxtBg));
        rankColumnHeaders.add(new CommonStockRankTool(4117, "涨跌", "", false, true, CommonTools.QUOTE_SORT.PRICE_CHANGE, -1, headTxtBg));
        rankColumnHeaders.add(new CommonStockRankTool(4119, "成交量", "", false, true, CommonTools.QUOTE_SORT.TOTAL_VOLUME, -1, headTxtBg));
        rankColumnHeaders.add(new CommonStockRankTool(4115, "换手率", "", false, true, CommonTools.QUOTE_SORT.CHANGE_HAND_RADIO, -1, headTxtBg));


        /**
         * 设置排序箭头样式
         * 获取排序字段对应的key跟列的key比较是否相同，相同则为其添加排序样式
         */
        int key= CommonTools.getQuoteSortKey()[mSortIndex];
        // Finds the first column whose key equals the key of the current sort field and gives it
        // the order as its arrow state. If no column matches, no column gets an arrow.
        for (int i=0;i<rankColumnHeaders.size();i++){
            CommonStockRankTool commonStockRankTool=rankColumnHeaders.get(i);
            int item=commonStockRankTool.key;
            if(key==item){
               commonStockRankTool.setAscending(mOrderType);
               break;
            }

        }

        return rankColumnHeaders;
    }


    /**
     * Every resume, including the first one after onInitActivity, reloads the page at the current
     * offset and sort with source General.
     */
    @Override
    public void onResume() {
        super.onResume();
        //获取数据
        this.mRequestResource = RequestResource.General;
        loadRankingStocksData();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 加载排行数据
     */
    protected void loadRankingStocksData() {
        // marketType is split on commas into separate codes; the default value gives four. The
        // flag is stored before the call so that a reply arriving soon after still finds it.
        IDataCenter dataCenterApi = DataCenterFactory.getDataCenter();
        mCurrentSortFlag = sort_type.toString()+mOrderType+mRequestResource.toString()+mBegin;
        dataCenterApi.loadRankingStocksData(marketType.split(","), mBegin, this.mRequestCount, sort_type, mOrderType, mHandler,mCurrentSortFlag);
    }


    /**
     * 用stock数组数据加载到实时行情列表里
     */
    private void refreshScrollTable() {
        // Does nothing when no rows are loaded yet or the last reply was empty.
        if(mRankStockModels == null || mRankStockModels.size() == 0 ) {
            return;
        }
        Stock[] stocks = new Stock[mRankStockModels.size()];
        int index=0;
        for(RealtimeViewModel viewModel : mRankStockModels) {
            stocks[index] = viewModel.getStock();
            index++;
        }
        // Instead of ranking the whole market again, this asks for new data for the stocks already
        // shown, with the same sort and order.
        mCurrentSortFlag = sort_type.toString()+mOrderType+mRequestResource.toString()+mBegin;
        IDataCenter dataCenterApi = DataCenterFactory.getDataCenter();
        dataCenterApi.loadRankingStocksData(stocks,sort_type, mOrderType, mHandler, mCurrentSortFlag);
    }

    /**
     * Sets the HandRefresh source first so that it goes into the flag that refreshScrollTable
     * builds.
     */
    @Override
    protected void onRefreshButtonClick() {
        mRequestResource = RequestResource.HandRefresh;
        this.refreshScrollTable();
    }

    /**
     * Moves back one page of 20 when the offset allows it, or else stays at 0 and reloads. For
     * example, offset 40 becomes 20 and shows page 20/20+1 = 2, while offset 10 becomes 0.
     */
    public void upTurnPage(){
        String txt;
        if(mBegin >= 20){
            mBegin-=20;
            int pageNum = mBegin/20+1;
            txt = "正在加载第 "+pageNum+"页数据";
        }
        else{
            mBegin = 0;
            txt = "已经是第一页了,正在刷新数据";
        }
        this.turnPage(CommonTools.ScrollTableRefreshMode.Up,txt);
    }

    /**
     * Moves forward one page of 20 with no upper limit. For example, offset 0 becomes 20 and the
     * page number is 20/20+1 = 2.
     */
    public void downTurnPage(){
        mBegin+=20;
        int pageNum = mBegin/20+1;
        String txt = "正在加载第 "+pageNum+"页数据";
        this.turnPage(CommonTools.ScrollTableRefreshMode.Down,txt);
    }

    /**
     * The TurnPage source is set inside the delayed task, so it overwrites any source that another
     * action set during the wait.
     */
    private void turnPage(CommonTools.ScrollTableRefreshMode mode,String txt){
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                mRequestResource = RequestResource.TurnPage;
                loadRankingStocksData();
            }
        };
        // The load runs 2000 ms later on the Looper of the thread that called this method.
        handler.postDelayed(r, 2000);

    }
}
