/*
 * Shows a ranking table of stocks, with an optional row of tabs where each tab is one ranking
 * category. getContentView turns the GMU configuration into a list of RankViewAttr, one per tab,
 * and builds the tabs and the table headers from that list. Tab switches, header sort clicks, pull
 * gestures, the refresh button and the quote timer each set mRequestResource and then call
 * loadRankingStocksData. That method asks the data center for rows and tags the request with a
 * flag string. mHandler receives the reply, drops it when its flag matches neither the latest
 * request nor the current state, and fills the table. The shared state is mCurrentViewIndex, the
 * sort type, the order type, mRequestCount and mRequestResource.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.fragment.FragmentLightGmu;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.BlockItem;
import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.TypeItem;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.widget.QwRefreshListBodyWidget;
import com.wellebex.quote.widget.QwScrollNavigateView;
import com.wellebex.quote.widget.QwScrollTableListContentWidget;
import com.wellebex.quote.widget.QwScrollTableListHeadWidget;
import com.wellebex.quote.widget.QwScrollTableListWidget;
import com.wellebex.quote.widget.QwScrollTableRefreshListWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复合排行Fragment
 */
public class QiiQuoteComplexRankStockActivity extends FragmentLightGmu implements QiiQuoteTimer.ITimerCallback {
    /**
     * Set from getActivity() in getContentView; the listeners and the handler use it when they
     * clear the table.
     */
    private Context mContext;

    /**
     * Category tabs; getComplexColumnHeaderList hides it when there are fewer than two categories.
     */
    private QwScrollNavigateView mScrollNavigateView;
    // 滚动表格控件
    private QwScrollTableListWidget mScrollTableListView;
    /**
     * Pull-to-refresh wrapper taken from the table in setScrollTableRefreshListener; it stays null
     * until that method runs.
     */
    private QwScrollTableRefreshListWidget scrollTableRefreshView = null;

    /**
     * Rows of the last accepted reply; the item click listener copies their stocks into the
     * application-wide list.
     */
    private List<RealtimeViewModel> mRankStockModels = null;
    /**
     * Cached table headers for the current category; null forces getScrollTalbleRankColumnHeaders
     * to rebuild them, as a tab switch does.
     */
    private List<CommonStockRankTool> mScrollTalbleRankColumnHeaders;

    /**
     * Sort field of the next request; each tab switch sets it to that category's default.
     */
    private CommonTools.QUOTE_SORT mCurrentSortType = CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT;
    /**
     * Order sent with requests; configured "desc" becomes 1 and any other value becomes 0.
     */
    private int mCurrentOrderType;
    /**
     * Rows requested, always from offset 0. Each pull-up adds 20 and nothing lowers it, so later
     * requests reload the whole longer list.
     */
    private int mRequestCount = 20;
    /**
     * Flag of the latest request: the sort type's string form, then the order number, then the
     * resource name. mHandler accepts a reply whose user info equals it.
     */
    private String mCurrentSortFlag;

    private LinearLayout mComplexRankContainer;
    private View mComplexHeadSeptLine;

    /**
     * One entry per category, filled by loadGmuViewsAttr; mCurrentViewIndex indexes into it.
     */
    private List<RankViewAttr> viewAttrs = new ArrayList<RankViewAttr>();

    private GmuConfig mGmuConfig;

    private String keyId = null;

    /**
     * Records what triggered a request. It is part of the request flag and decides how a reply is
     * shown and whether the timer may refresh.
     */
    private enum RequestResource {
        General, Sort, TurnPage, Refresh, SwitchMarket
    }

    private RequestResource mRequestResource = RequestResource.General;

    /**
     * Index of the selected category in viewAttrs; it starts at 0 and changes only on a tab
     * switch.
     */
    private int mCurrentViewIndex;

    // 切换选中分类
    private QwScrollNavigateView.CommonColumnHeaderListener commonColumnHeaderListener = new QwScrollNavigateView.CommonColumnHeaderListener() {

        // The flag is the tab's index as a string, built by getComplexColumnHeaderList. The
        // category's defaults replace the current sort, the cached headers are dropped so they are
        // rebuilt from that category's fields, and the table is cleared before loading.
        @Override
        public void loadData(String flag) {
            mCurrentViewIndex = Integer.parseInt(flag);
            RankViewAttr rankViewAttr = viewAttrs.get(mCurrentViewIndex);
            mCurrentOrderType = rankViewAttr.getOrderType();
            mCurrentSortType = rankViewAttr.getSortType();
            mScrollTalbleRankColumnHeaders = null;
            mRequestResource = RequestResource.SwitchMarket;
            mScrollTableListView.clearScrollTableContentAllViews(mContext);
            loadRankingStocksData();
        }
    };

    private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener scrollTableTitleSortOnClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {
        // An isAscending of -1 resets to the current category's configured sort and order, while
        // any other value takes the clicked column's sort and direction. The header is cleared,
        // but the cached header list is kept.
        @Override
        public void changeSort(CommonTools.QUOTE_SORT sortType, int isAscending) {
            if (isAscending == -1) {
                mCurrentSortType = viewAttrs.get(mCurrentViewIndex).sortType;
                mCurrentOrderType = viewAttrs.get(mCurrentViewIndex).orderType;
            } else {
                mCurrentSortType = sortType;
                mCurrentOrderType = isAscending;
            }
            mScrollTableListView.clearScrollTableHeader(mContext);
            mRequestResource = RequestResource.Sort;
            loadRankingStocksData();
        }
    };

    private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener mListViewOnItemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {
        @Override
        public void itemOnClick(Stock itemStock) {
            if (itemStock != null) {
                ArrayList<Stock> stockLists = new ArrayList<Stock>();
                // 将排行榜上的数据赋到行情缓存中
                for (RealtimeViewModel r : mRankStockModels) {
                    stockLists.add(r.getStock());
                }
                CommonApplication.getInstance().setStockLists(stockLists);
                QiiActivityForward.openStockPage(getActivity(), itemStock, null);
            }
        }
    };

    /**
     * The setup order matters: categories are loaded before the tabs and headers are built from
     * them. The table widget is looked up before getScrollTalbleRankColumnHeaders, which calls
     * into it. setScrollTableRefreshListener runs before the separator color is applied to
     * scrollTableRefreshView.
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View rankView = inflater.inflate(R.layout.activity_qii_quote_complex_ranking, null);
        mComplexRankContainer = (LinearLayout) rankView.findViewById(R.id.complexRankContainer);
        mComplexHeadSeptLine = rankView.findViewById(R.id.complexHeadSeptLine);

        mGmuConfig = getGmuConfig();
        if (mGmuConfig != null) {
            try {
                loadGmuViewsAttr();
                // mCurrentViewIndex is still 0 here, so the first category's sort and order become
                // the initial ones.
                if (viewAttrs.size() > 0) {
                    mCurrentOrderType = viewAttrs.get(0).getOrderType();
                    mCurrentSortType = viewAttrs.get(0).getSortType();
                }
                if (mGmuConfig.getInputParams().has("title")) {
                    mPrimaryTitle = mGmuConfig.getInputParams().getString("title");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no GMU configuration, viewAttrs stays empty, so no request is sent and only the
            // two fixed name and code columns are built.
            mPrimaryTitle = "分类排名";
        }

        mScrollNavigateView = (QwScrollNavigateView) rankView.findViewById(R.id.navigation_view);
        mScrollNavigateView.setVisibility(View.VISIBLE);
        mScrollNavigateView.setType("complex_column_header");
        // getComplexColumnHeaderList may hide the tabs again, which overrides the VISIBLE set just
        // above.
        mScrollNavigateView.setColumnHeader(getComplexColumnHeaderList());
        mScrollNavigateView.buildScrollNavigateView();
        mScrollNavigateView.setCommonColumnHeaderListener(commonColumnHeaderListener);
        mScrollNavigateView.setScroll(true);
        // getStyleColor is treated as returning Integer.MIN_VALUE when a color is not configured,
        // so this value stands for unset and falls back to the resource color.
        int tabviewBgColor = Integer.MIN_VALUE;
        if (mGmuConfig != null) {
            tabviewBgColor = mGmuConfig.getStyleColor("tabViewBackgroundColor");
        }
        if (tabviewBgColor == Integer.MIN_VALUE) {
            tabviewBgColor = getResources().getColor(R.color.common_hsv_bg);
        }
        mScrollNavigateView.setBackgroundColor(tabviewBgColor);
        mScrollTableListView = (QwScrollTableListWidget) rankView.findViewById(R.id.combining_table_view);
        if (mGmuConfig != null) {
            QiiSsContant.setScollTableViewGmuStyle(mScrollTableListView, mGmuConfig);
            int mainBgColor = mGmuConfig.getStyleColor("backgroundColor");
            // One configured background color is applied to the table, the container and the head
            // separator line together.
            if (mainBgColor != Integer.MIN_VALUE) {
                mScrollTableListView.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
                mComplexRankContainer.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
                mComplexHeadSeptLine.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
            }
        }
        // Builds and caches the headers for category 0, and also sets them as the table title.
        List<CommonStockRankTool> stocks = getScrollTalbleRankColumnHeaders();
        mScrollTableListView.setTurnPage(true);
        mScrollTableListView.setScrollTableTitle(CommonTools.ScrollTableBusinessType.Rank, stocks);
        mScrollTableListView.setScrollTableTitleSortOnClickListener(scrollTableTitleSortOnClickListener);
        mScrollTableListView.setScrollTableListItemOnClickListener(mListViewOnItemClickListener);
        mScrollTableListView.setScrollTableDefaultData(CommonTools.ScrollTableBusinessType.Rank, stocks);
        // Must run before the separator color below, because it assigns scrollTableRefreshView.
        setScrollTableRefreshListener();
        if (mGmuConfig != null) {
            int seperatorLineColor = mGmuConfig.getStyleColor("seperatorLineColor");
            if (seperatorLineColor != Integer.MIN_VALUE) {
                scrollTableRefreshView.getMoveableContentHsv().setBackgroundColor(seperatorLineColor);
            }
        }

        return rankView;
    }


    /**
     * 装载页面用到的GMU配置数据
     */
    private void loadGmuViewsAttr() {
        try {
            if (mGmuConfig.getConfig().has("marketCategoryView")) {
                JSONObject marketCategoryViewJSONObject = mGmuConfig.getConfig().getJSONObject("marketCategoryView");

                ArrayList<String> requiredMarketTypCodeList = new ArrayList<>();
                ArrayList<String> requiredMarketTypNameList = new ArrayList<>();

                // 1.先装载marketsCode
                if (marketCategoryViewJSONObject.has("markets")) {
                    HashMap<String, TypeItem> marketTypeMap = QuoteUtils.sMarketTypeMap;
                    JSONArray marketsJson = marketCategoryViewJSONObject.getJSONArray("markets");

                    for (int i = 0; i < marketsJson.length(); i++) {
                        String inputMarketValue = marketsJson.getString(i);

                        // Collects every market-type key that starts with a configured prefix plus
                        // a dot. For example, "XSHG" matches "XSHG.esa", but "XSH" does not match
                        // it. A key matched by two prefixes, such as "XSHE" and "XSHE.es", is
                        // added twice.
                        for(Iterator<Map.Entry<String, TypeItem>> it = marketTypeMap.entrySet().iterator(); it.hasNext();) {
                            Map.Entry<String, TypeItem> entry = it.next();
                            String key = entry.getKey();
                            TypeItem value = entry.getValue();

                            if (key.startsWith(inputMarketValue+".")) {
                                requiredMarketTypCodeList.add(key);
                            }
                        }
                    }

                    // Sorting the codes alphabetically fixes the tab order, and the name list
                    // below is built in that same order, so index j pairs each code with its name.
                    Collections.sort(requiredMarketTypCodeList);

                    // markets code --> market name
                    for (String MarketTypeCode : requiredMarketTypCodeList) {
                        String marketTypeName = marketTypeMap.get(MarketTypeCode).getMarketTypeName();
                        requiredMarketTypNameList.add(marketTypeName);
                    }
                }

                // 2. 装载sortId 和 orderType
                String sortId = null;
                String orderType = null;
                if (marketCategoryViewJSONObject.has("sortId")) {
                    sortId = marketCategoryViewJSONObject.getString("sortId");
                }
                if (marketCategoryViewJSONObject.has("orderType")) {
                    orderType = marketCategoryViewJSONObject.getString("orderType");
                }

                // 3. 装载fields
                String[] fields = null;
                if (marketCategoryViewJSONObject.has("fields")) {
                    JSONArray fieldsJson = marketCategoryViewJSONObject.getJSONArray("fields");
                    fields = new String[fieldsJson.length()];
                    for (int i = 0; i < fieldsJson.length(); i++) {
                        fields[i] = fieldsJson.getString(i);
                    }
                }


                // 4. 对每个分类都加上sortId, orderType, fields
                for (int j = 0; j < requiredMarketTypCodeList.size(); j++) {
                    RankViewAttr viewAttr = new RankViewAttr();
                    viewAttr.setMarkets(new String[]{requiredMarketTypCodeList.get(j)});
                    viewAttr.setName(requiredMarketTypNameList.get(j));

                    if (sortId != null) {
                        CommonTools.QUOTE_SORT sortType = CommonTools.getSortField(sortId);
                        viewAttr.setSortType(sortType);
                    }

                    // An empty orderType is skipped and keeps the default of 1; "desc" gives 1 and
                    // any other text gives 0.
                    if (orderType != null && !TextUtils.isEmpty(orderType)) {
                        if (orderType.equals("desc"))
                            viewAttr.setOrderType(1);
                        else
                            viewAttr.setOrderType(0);
                    }

                    if (fields != null) {
                        viewAttr.setFields(fields);
                    }

                    viewAttrs.add(viewAttr);
                }

                // 若没有marketCategoryView节点
            } else if (mGmuConfig.getConfig().has("views")) {
                JSONArray viewsJson = mGmuConfig.getConfig().getJSONArray("views");

                // One category per array element; keys that are missing keep the RankViewAttr
                // defaults.
                for (int i = 0; i < viewsJson.length(); i++) {
                    JSONObject jo = viewsJson.getJSONObject(i);

                    RankViewAttr viewAttr = new RankViewAttr();
                    if(jo.has("name")) {
                        viewAttr.setName(jo.getString("name"));
                    }

                    if (jo.has("markets")) {
                        JSONArray marketsJson = jo.getJSONArray("markets");
                        String[] markets = new String[marketsJson.length()];
                        for (int j = 0; j < marketsJson.length(); j++) {
                            markets[j] = marketsJson.getString(j);
                        }
                        viewAttr.setMarkets(markets);
                    }

                    // A configured block takes priority over markets in loadRankingStocksData.
                    if (jo.has("block")) {
                        JSONObject blockJson = jo.getJSONObject("block");
                        String codeType = blockJson.getString("codeType");
                        String stockCode = blockJson.getString("stockCode");
                        viewAttr.block = new BlockItem(stockCode, codeType);
                    }
                    if (jo.has("fields")) {
                        JSONArray fieldsJson = jo.getJSONArray("fields");
                        String[] fields = new String[fieldsJson.length()];
                        for (int j = 0; j < fieldsJson.length(); j++) {
                            fields[j] = fieldsJson.getString(j);
                        }
                        viewAttr.setFields(fields);
                    }
                    if (jo.has("sortId")) {
                        CommonTools.QUOTE_SORT sortType = CommonTools.getSortField(jo.getString("sortId"));
                        viewAttr.setSortType(sortType);
                    }
                    if (jo.has("orderType")) {
                        String orderType = jo.getString("orderType");
                        // Unlike the marketCategoryView layout, an empty string here gives 0.
                        if (orderType.equals("desc"))
                            viewAttr.setOrderType(1);
                        else
                            viewAttr.setOrderType(0);
                    }

                    viewAttrs.add(viewAttr);

                }

                // 若没有views
            } else {
                // A single category whose defaults are overridden by whichever of markets, block,
                // fields, sortId and orderType the input params contain.
                viewAttrs.add(new RankViewAttr());
                if (mGmuConfig.getInputParams().has("markets")) {
                    JSONArray marketsJson = mGmuConfig.getInputParams().getJSONArray("markets");
                    String[] markets = new String[marketsJson.length()];
                    for (int j = 0; j < marketsJson.length(); j++) {
                        markets[j] = marketsJson.getString(j);
                    }
                    for (RankViewAttr v : viewAttrs) {
                        v.setMarkets(markets);
                    }
                }
                if (mGmuConfig.getInputParams().has("block")) {
                    JSONObject blockJson = mGmuConfig.getInputParams().getJSONObject("block");
                    String codeType = blockJson.getString("codeType");
                    String stockCode = blockJson.getString("stockCode");
                    BlockItem block = new BlockItem(stockCode, codeType);
                    for (RankViewAttr v : viewAttrs) {
                        v.setBlock(block);
                    }
                }
                if (mGmuConfig.getInputParams().has("fields")) {
                    JSONArray fieldsJson = mGmuConfig.getInputParams().getJSONArray("fields");
                    String[] fields = new String[fieldsJson.length()];
                    for (int j = 0; j < fieldsJson.length(); j++) {
                        fields[j] = fieldsJson.getString(j);
                    }
                    for (RankViewAttr v : viewAttrs) {
                        v.setFields(fields);
                    }
                }
                if (mGmuConfig.getInputParams().has("sortId")) {
                    CommonTools.QUOTE_SORT sortType = CommonTools.getSortField(mGmuConfig.getInputParams().getString("sortId"));
                    for (RankViewAttr v : viewAttrs) {
                        v.setSortType(sortType);
                    }
                }
                if (mGmuConfig.getInputParams().has("orderType")) {
                    String orderType = mGmuConfig.getInputParams().getString("orderType");
                    for (RankViewAttr v : viewAttrs) {
                        if (orderType.equals("desc"))
                            v.setOrderType(1);
                        else
                            v.setOrderType(0);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one tab per category, with the category's index as its flag, which the tab listener
     * parses back. With one category or none, it hides the tabs and returns an empty list. With no
     * configuration, it returns an empty list and leaves the tabs visible.
     */
    private ArrayList<CommonStockRankTool> getComplexColumnHeaderList() {
        ArrayList<CommonStockRankTool> header = new ArrayList<CommonStockRankTool>();
        if (mGmuConfig != null) {
            if (viewAttrs.size() > 1) {
                // These values may be the unset value, and they are passed on unchecked.
                int headTxtBg = mGmuConfig.getStyleColor("tabViewTextColor");
                int selectedTxtBg = mGmuConfig.getStyleColor("tabViewSelectedTextColoe");
                for (int i = 0; i < viewAttrs.size(); i++) {
                    RankViewAttr viewAttr = viewAttrs.get(i);
                    CommonStockRankTool rankHeader = new CommonStockRankTool(viewAttr.getName(), String.valueOf(i));
                    rankHeader.setHeadFontColor(headTxtBg);
                    rankHeader.setSelectedFontColor(selectedTxtBg);
                    header.add(rankHeader);
                }
            } else {
                mScrollNavigateView.setVisibility(View.GONE);
            }

        }
        return header;
    }

    /**
     * 排行列表顶部标题
     */
    private List<CommonStockRankTool> getScrollTalbleRankColumnHeaders() {
        // Builds the headers only when the cache is empty, so a sort click reuses them while a tab
        // switch rebuilds them.
        if (mScrollTalbleRankColumnHeaders == null) {
            int headTxtBg = Integer.MIN_VALUE;
            if (mGmuConfig != null) {
                headTxtBg = mGmuConfig.getStyleColor("headerTextColor");
            }


            mScrollTalbleRankColumnHeaders = new ArrayList<CommonStockRankTool>();
            // The first two columns are fixed and cannot be sorted, and the table keeps them in
            // the first two positions; the stock name and code colors below rely on that order.
            CommonStockRankTool stockNameColumnHeader = new CommonStockRankTool(
                    4098, "名称/代码", "", true, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg);
            CommonStockRankTool stockCodeColumnHeader = new CommonStockRankTool(
                    4097, "名称/代码", "", true, false, CommonTools.QUOTE_SORT.NO, -1, headTxtBg);

            mScrollTalbleRankColumnHeaders.add(stockNameColumnHeader);
            mScrollTalbleRankColumnHeaders.add(stockCodeColumnHeader);

            // With no categories, only the two fixed columns exist and nothing further is styled
            // or marked.
            if (viewAttrs.size() == 0) {
                return mScrollTalbleRankColumnHeaders;
            }
            String[] fields = viewAttrs.get(mCurrentViewIndex).getFields();

            // One sortable column per configured field, with its key, label and sort field all
            // derived from the field name.
            for (int p = 0; p < fields.length; p++) {
                String field = fields[p];
                CommonStockRankTool column = new CommonStockRankTool(
                        CommonTools.sortNametoSortIntvalue(field), CommonTools.sortNametoChineseName(field), "",
                        false, true, CommonTools.getSortField(field), -1, headTxtBg);
                mScrollTalbleRankColumnHeaders.add(column);
            }
            if (mGmuConfig != null) {
                int headerTextColor = mGmuConfig.getStyleColor("headerTextColor");
                // Overrides the header color on every column, including the fixed ones built above
                // with the same value.
                if (headerTextColor != Integer.MIN_VALUE) {
                    for (CommonStockRankTool tool : mScrollTalbleRankColumnHeaders) {
                        tool.setHeadFontColor(headerTextColor);
                    }
                }

                int stockNameColor = mGmuConfig.getStyleColor("stockNameColor");
                if (stockNameColor != Integer.MIN_VALUE) {
                    mScrollTalbleRankColumnHeaders.get(0).setContentFontColor(stockNameColor);
                }
                int stockCodeColor = mGmuConfig.getStyleColor("stockCodeColor");
                if (stockCodeColor != Integer.MIN_VALUE) {
                    mScrollTalbleRankColumnHeaders.get(1).setContentFontColor(stockCodeColor);
                    //  标记颜色
                    mScrollTableListView.getmScrollTableListContentWidget()
                            .getQwScrollTableListContentWidget().setmBusiFlagColor(stockCodeColor);
                }
            }

            // Picks the column that shows the initial sort arrow. The key comes from the config's
            // top-level sortId if present, otherwise from keyId, and it stays 0 if reading fails.
            int key = 0;
            try {
                if(mGmuConfig.getConfig()!=null&&mGmuConfig.getConfig().has("sortId")) {
                    key = CommonTools.sortNametoSortIntvalue(mGmuConfig.getConfig().getString("sortId"));
                } else {
                    key = CommonTools.sortNametoSortIntvalue(keyId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int k = 0; k < mScrollTalbleRankColumnHeaders.size(); k++) {
                CommonStockRankTool rankHeader = mScrollTalbleRankColumnHeaders.get(k);
                int columnKey = rankHeader.key;
                // Only the first column whose key matches receives the current order; the others
                // are left unmarked.
                if (key == columnKey) {
                    rankHeader.setAscending(mCurrentOrderType);
                    break;
                }
            }

            //设置标题
            mScrollTableListView.setScrollTableTitle(CommonTools.ScrollTableBusinessType.Rank,mScrollTalbleRankColumnHeaders);
        }
        return mScrollTalbleRankColumnHeaders;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the page is shown, then starts the periodic refresh; the General resource
        // makes the reply be shown as a full render.
        mRequestResource = RequestResource.General;
        loadRankingStocksData();
        QiiQuoteTimer.regester(this);

    }

    @Override
    public void onPause() {
        // Stops the timer callbacks so that no refresh requests are sent while the page is not in
        // front.
        QiiQuoteTimer.remove(this);
        super.onPause();
    }


    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Two flags are compared: the one sent with the latest request, and one recomputed
            // from the current state. A reply to an earlier sort or category matches neither and
            // is dropped. A reply without a flag is always accepted.
            if (msg != null && msg.obj != null) {
                QiiDataCenterMessage qiiDataCenterMessage = (QiiDataCenterMessage) msg.obj;
                String sortFlag = (String) qiiDataCenterMessage.getUserInfo();
                String tempSortFlag = mCurrentSortType.toString() + mCurrentOrderType + mRequestResource.toString();
                if (sortFlag == null || sortFlag.equals(mCurrentSortFlag) || tempSortFlag.equals(sortFlag)) {
                    ArrayList<Realtime> realtimes = null;
                    realtimes = qiiDataCenterMessage.getMessageData(realtimes);
                    List<RealtimeViewModel> rankStocks = new ArrayList<RealtimeViewModel>();
                    // An empty reply still replaces the models, so the table is cleared.
                    if (realtimes.size() != 0) {
                        for (int k = 0; k < realtimes.size(); k++) {
                            Realtime stock = realtimes.get(k);
                            RealtimeViewModel realtimeViewModel = new RealtimeViewModel();
                            String complexCodeType = QiiStockUtils.getDisplayCode(stock.getStock());
                            realtimeViewModel.setStockCodeTypeComplexShow(complexCodeType);
                            realtimeViewModel.setRealtime(stock);
                            rankStocks.add(realtimeViewModel);
                        }
                    }
                    mRankStockModels = rankStocks;
                    // 下拉刷新以及正常显示
                    if (mRequestResource != RequestResource.Refresh) {
                        mScrollTableListView.setScrollTableContent
                                (CommonTools.ScrollTableBusinessType.Rank,mRankStockModels,getScrollTalbleRankColumnHeaders(), true);
                    } else {
                        mScrollTableListView.setScrollTableContent
                                (CommonTools.ScrollTableBusinessType.Rank,mRankStockModels,getScrollTalbleRankColumnHeaders(), false);
                    }
                    // Ends the pull indicator, whatever gesture was in progress.
                    scrollTableRefreshView.onRefreshComplete();
                    // Clearing TurnPage here lets the timer refresh again; other resources stay
                    // until the next trigger replaces them.
                    if (mRequestResource == RequestResource.TurnPage) {
                        mRequestResource = RequestResource.General;
                    }
                }
            }
            return false;
        }
    });

    /**
     * Always requests rows from offset 0 with mRequestCount rows, using the current sort and
     * order. The flag is saved before the call so that mHandler can match the reply. No request is
     * sent when there are no categories, or when the current one has neither a block nor any
     * markets.
     */
    protected void loadRankingStocksData() {
        IDataCenter api = DataCenterFactory.getDataCenter();
        mCurrentSortFlag = mCurrentSortType.toString() + mCurrentOrderType + mRequestResource.toString();
        if (viewAttrs.size() != 0)
            if (viewAttrs.get(mCurrentViewIndex).getBlock() != null)
                api.loadBlockRankingStocksData(viewAttrs.get(mCurrentViewIndex).getBlock(), 0, mRequestCount, mCurrentSortType, mCurrentOrderType,
                        mHandler, mCurrentSortFlag);
            else if (viewAttrs.get(mCurrentViewIndex).getMarkets().length != 0)
                api.loadRankingStocksData(viewAttrs.get(mCurrentViewIndex).getMarkets(), 0, mRequestCount, mCurrentSortType, mCurrentOrderType,
                        mHandler, mCurrentSortFlag);
    }

    @Override
    public void onTimer() {
        // While a page-turn request is pending, a timer refresh would replace mCurrentSortFlag
        // with a Refresh flag, and the longer reply would then be dropped.
        if (mRequestResource != RequestResource.TurnPage) {
            mRequestResource = RequestResource.Refresh;
            loadRankingStocksData();
        }

    }

    /**
     * Same path as a pull-down refresh: the reply redraws the table with the Refresh rendering.
     */
    protected void onRefreshButtonClick() {
        mRequestResource = RequestResource.Refresh;
        loadRankingStocksData();

    }

    /**
     * Settings for one ranking category. Fields that the configuration does not set keep these
     * defaults: four markets, order 1, sort by price change percent and seven columns.
     */
    private class RankViewAttr {

        // 'name': 'textview 的值'
        private String name;
        // 'block':{ 'codeType':'市场代码', 'stockCode':'证券代码' }，配置了block时优先于markets
        private BlockItem block;
        /**
         * Default markets, used whenever no block or markets entry is configured.
         */
        private String[] markets = {"XSHE.es.smse", "XSHE.esa", "XSHE.es.gem", "XSHG.esa"};
        /**
         * 1 is written for a configured "desc" order, so this default matches that order.
         */
        private int orderType = 1;
        private CommonTools.QUOTE_SORT sortType = CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT;
        private String[] fields = {"COL_NEW_PRICE", "COL_PRICE_CHANGE_PERCENT", "COL_PRICE_CHANGE", "COL_TOTAL_VOLUME",
                "COL_TOTAL_MONEY", "COL_CHANGE_HAND_RATIO", "COL_PRE_CLOSE_PRICE"};

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String[] getMarkets() {
            return markets;
        }

        public void setMarkets(String[] markets) {
            this.markets = markets;
        }

        public BlockItem getBlock() {
            return block;
        }

        public void setBlock(BlockItem block) {
            this.block = block;
        }

        public int getOrderType() {
            return orderType;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        public CommonTools.QUOTE_SORT getSortType() {
            return sortType;
        }

        public void setSortType(CommonTools.QUOTE_SORT sortType) {
            this.sortType = sortType;
        }

        public String[] getFields() {
            return fields;
        }

        public void setFields(String[] fields) {
            this.fields = fields;
        }

    }

    /**
     * Only a pull gesture with pull-to-refresh enabled triggers a load. Mode 1, pull down, reloads
     * the same rows. Mode 2, pull up, grows the count by 20, for example from 20 to 40, and
     * reloads from offset 0. Any other mode does nothing.
     */
    private void setScrollTableRefreshListener() {
        scrollTableRefreshView = mScrollTableListView.getScrollTableRefreshView();
        if (scrollTableRefreshView != null) {
            scrollTableRefreshView.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    boolean pullToRefreshEnabled = scrollTableRefreshView.isPullToRefreshEnabled();
                    int mCurrentMode = scrollTableRefreshView.getCurrentMode();
                    if (pullToRefreshEnabled) {
                        switch (mCurrentMode) {
                            case 1://下拉
                                mRequestResource = RequestResource.Refresh;
                                loadRankingStocksData();
                                break;
                            case 2://上拉
                                mRequestCount += 20;
                                mRequestResource = RequestResource.TurnPage;
                                loadRankingStocksData();
                                break;
                        }
                    }
                }
            });
        }
    }

}
