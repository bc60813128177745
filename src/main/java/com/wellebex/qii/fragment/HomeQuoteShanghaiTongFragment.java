/*
 * Shows a scroll view holding one collapsible quote list per widget item from
 * QiiQuoteUtils.getShangHaiTongConfig(), and keeps the lists updated. Each widget is stored in
 * mAccordionWidgetMap under item.name plus its display class name, and the same string is sent as
 * userInfo with each data request. The shared handler accepts two kinds of reply: a JSON stock
 * list, which it turns into a realtime request, and a realtime result, which it passes to the
 * widget whose key matches. The map and gmuConfig are set in getContentView before any widget is
 * built. A quote timer, registered on resume and removed on pause, reloads every widget.
 */
package com.wellebex.qii.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.bean.pageconfig.QiiActionPage;
import com.wellebex.qii.bean.pageconfig.QiiDataSource;
import com.wellebex.qii.bean.pageconfig.QiiRanklistParam;
import com.wellebex.qii.bean.pageconfig.QiiRealtimeParam;
import com.wellebex.qii.bean.pageconfig.QiiTabItem;
import com.wellebex.qii.bean.pageconfig.QiiWidgetItem;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiQuoteUtils;
import com.wellebex.qii.widget.QiiAccordionWidget;
import com.wellebex.qii.widget.QiiQuoteAdapter;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.ViewModel;
import com.wellebex.quote.widget.pullrefresh.XScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeQuoteShanghaiTongFragment extends FragmentLightGmu implements QiiQuoteTimer.ITimerCallback, XScrollView.IXScrollViewListener {

    /**
     * Serves both ranking and realtime loads, and every reply is posted to mHandler.
     */
    private IDataCenter mDataCenter = DataCenterFactory.getDataCenter();

    private ArrayList<QiiTabItem> tabItems;
    /**
     * Keys join name and class name, so name "A" with class "B" gives "AB"; a second item with the
     * same key replaces the first, and only the last widget gets updates.
     */
    private HashMap<String, QiiAccordionWidget> mAccordionWidgetMap;
    private GmuConfig gmuConfig;

    /**
     * Shared by all widgets; puts the tapped widget's whole stock list into the application
     * object, then opens the page for the tapped stock. A null view model does nothing.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            QiiQuoteAdapter quoteAdapter = (QiiQuoteAdapter) adapterView.getAdapter();
            ViewModel viewmodel = quoteAdapter.getItem(i);
            if (null == viewmodel) {
                return;
            }
            CommonApplication.getInstance().setStockLists(quoteAdapter.getStocks());
            Stock stock = viewmodel.getStock();
            QiiActivityForward.openStockPage(getActivity(), stock, null);
        }
    };

    /**
     * Returns true for every message, so each one counts as handled, even one of neither type.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
           if (msg.obj instanceof QiiDataCenterMessage) {
               QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
               ArrayList<Realtime> datas = dataMessage.getMessageData(new ArrayList<Realtime>(0));
               ArrayList<RealtimeViewModel> viewModels = new ArrayList<RealtimeViewModel>(datas.size());
               for (int i = 0, size = datas.size(); i < size; i++) {
                   Realtime realtime = datas.get(i);
                   RealtimeViewModel viewmodel = new RealtimeViewModel();
                   viewmodel.setRealtime(realtime);
                   viewModels.add(viewmodel);
               }
               // A result whose key matches no widget is dropped.
               if (mAccordionWidgetMap.containsKey(dataMessage.getUserInfo())) {
                   mAccordionWidgetMap.get(dataMessage.getUserInfo()).setRealtimeViewModels(viewModels, "");
               }
           } else if (msg.obj instanceof JSONObject) {
               JSONObject result = (JSONObject) msg.obj;
               try {
                   QIIConfig.getMarketTypeItems();
                   // Expects content.stocklist; a missing key throws, the catch below swallows it,
                   // and no realtime request is made.
                   JSONArray aStockList = result.getJSONObject("content").getJSONArray("stocklist");
                   int len = aStockList.length();
                   ArrayList<Stock> stocks = new ArrayList<Stock>(len);
                   for (int i = 0; i<len; ++i) {
                       JSONObject obj = aStockList.getJSONObject(i);
                       int type = obj.getInt("stocktype");
                       // stocktype is read as an int to choose the market and as a string for the
                       // constructor; entries of any other type are logged but not added.
                       Stock stock = new Stock(obj.getString("stockcode"), obj.getString("stocktype"));
                       // 4353: Shanghai stock, 4614: Shenzhen stock
                       if (4353 == type) {
                           stock.setCodeType("SS");
                           stocks.add(stock);
                       }else if (4614 == type){
                           // Adding before setting the code type still gives "SZ", because the
                           // list holds the same object.
                           stocks.add(stock);
                           stock.setCodeType("SZ");
                       }
                       Log.d("JSONObject", obj.getString("stockcode") + " - " + obj.getInt("stocktype"));
                   }

                   // The result's own userinfo becomes the key of the realtime reply; an empty
                   // list is still requested.
                   mDataCenter.loadListRealtime(stocks.toArray(new Stock[0]), mHandler, result.getString("userinfo"));

               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
            return true;
        }
    });

    @Override
    protected String getPrimaryTitle() {
        return "沪港通专题";
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must exist before createTabContent, which stores each widget here.
        mAccordionWidgetMap = new HashMap<String, QiiAccordionWidget>();
        Context context = inflater.getContext();
        XScrollView scrollview = initScrollView(context);
        QiiTabItem hgtConfigs = QiiQuoteUtils.getShangHaiTongConfig();
        ArrayList<QiiWidgetItem> hgtConfigItem = hgtConfigs.items;
        try {
            // Read before widgets are built, since each widget constructor receives it; a failure
            // leaves it null.
            gmuConfig = this.getGmuConfig();
        }catch (Exception e){
            e.printStackTrace();
        }

        // With no items, no widgets are added and tabItems stays null, so onTimer does nothing.
        if (hgtConfigItem!=null){
            tabItems = new ArrayList<QiiTabItem>(1);
            tabItems.add(hgtConfigs);
            LinearLayout containerLinearLayout = new LinearLayout(context);
            containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Layout margins are in pixels, so this is a 2px gap under each widget.
            params.bottomMargin = 2;
            View gridViewItem = null;
            // Each widget starts its first load as soon as it is created.
            for (int item=0, len =hgtConfigItem.size();item<len;++item){
                gridViewItem =  createTabContent(hgtConfigItem.get(item), context);
                containerLinearLayout.addView(gridViewItem,params);
            }
            scrollview.setView(containerLinearLayout);
        }
        int backgroundColor = gmuConfig.getStyleColor("backgroundColor");
        // Integer.MIN_VALUE means no color is configured, so the layout's background stays.
        if(backgroundColor != Integer.MIN_VALUE)
            scrollview.setBackgroundColor(backgroundColor);
        return scrollview;
    }

    /**
     * Inflates the scroll view with pull refresh, load more and auto load turned off, and sets the
     * shown refresh time to now.
     */
    XScrollView initScrollView(Context ctx) {
        XScrollView containerView = (XScrollView) View.inflate(ctx, R.layout.qii_neeq_refresh_scroll_view, null);
        containerView.setPullRefreshEnable(false);
        containerView.setPullLoadEnable(false);
        containerView.setAutoLoadEnable(false);
        containerView.setIXScrollViewListener(this);
        containerView.setRefreshTime(getTime());
        return containerView;
    }

    private QiiAccordionWidget createTabContent(final QiiWidgetItem item, Context context) {
        QiiAccordionWidget accordion = new QiiAccordionWidget(context, gmuConfig);
        accordion.setConfig(item);
        accordion.requestTitleFocus();
        // Registered under the same key that loadData sends as userInfo.
        mAccordionWidgetMap.put(item.name + item.display.className, accordion);
        loadData(item);

        accordion.setOnItemClickListener(mOnItemClickListener);
        accordion.setOnOpenMoreClickListener(new QiiAccordionWidget.IOnOpenMoreClickListener() {
            @Override
            public void onClick(QiiActionPage action, QiiAccordionWidget widget) {

                // Order stays 0 unless orderType is "desc" in any case: "DESC" gives 1, "random"
                // gives 0.
                int orderType = 0 ;
                String pageTitle = item.name ;

                Bundle bundle = new Bundle();
                QiiDataSource dataSource = item.dataSource ;
                QiiRanklistParam param = dataSource.ranklistParam;
                // Without a ranklistParam the tap does nothing.
                if (param!=null){

                    String[] markeType = param.markets ;
                    String sOrderType = param.orderType ;
                    String sSortId = param.sortId ;

                    if (!TextUtils.isEmpty(sOrderType)){
                        if (sOrderType.equalsIgnoreCase("asc")){
                            orderType = 0;
                        }else if (sOrderType.equalsIgnoreCase("desc")){
                            orderType = 1;
                        }
                    }

                    CommonTools.QUOTE_SORT sortId_ = CommonTools.getSortField(sSortId);

                    // Uses the first market, so markets must have at least one entry.
                    bundle.putString("qii_sorting_market_type",markeType[0]);
                    bundle.putInt("key_qii_sorting_field",sortId_.ordinal());
                    bundle.putInt("qii_sorting_order_type",orderType);
                    bundle.putStringArray("markets_", markeType);
                    bundle.putString("sortIds_",sortId_.toString());
                    bundle.putString("orderType_",sOrderType);
                    bundle.putString("pageTitle_",pageTitle);
                    bundle.putString("specialMarker_",param.specialMarker);
                    // The block market type is added only for an action named "blocklist", in any
                    // case.
                    if ("blocklist".equalsIgnoreCase(action.name)) {
                        bundle.putString("qii_sorting_block_market_type",markeType[0]);
                    }

                    GmuManager.openGmu(action.name, null, null, bundle);
                }
            }
        });
        return accordion;
    }

    /**
     * Only "getRankList" sends a request, starting at index 0 for count rows; other actions send
     * nothing. A non-numeric count or specialMarker makes parseInt throw NumberFormatException,
     * which is not caught here.
     */
    private void loadData(QiiWidgetItem item) {
        QiiDataSource dataSource = item.dataSource;
        QiiRanklistParam param ;
        int count ;
        String sOrderType;
        int orderType = 0 ; //0:正序，1:倒序
        String sSortId ;
        int specialMarker ;

        // Same key as the widget map, so the reply finds its widget.
        String userInfo = item.name + item.display.className;
        if ("getRankList".equalsIgnoreCase(dataSource.action)) {
            param = dataSource.ranklistParam;
            if (param!=null){
                count = Integer.parseInt(param.count);
                sOrderType = param.orderType;
                sSortId = param.sortId;

                 if (!TextUtils.isEmpty(sOrderType)){
                     if (sOrderType.equalsIgnoreCase("asc")){
                         orderType = 0;
                     }else if (sOrderType.equalsIgnoreCase("desc")){
                         orderType = 1;
                     }
                 }

                specialMarker = Integer.parseInt(param.specialMarker);
                CommonTools.QUOTE_SORT sortId_ = CommonTools.getSortField(sSortId);
                mDataCenter.loadRankingStocksData(param.markets,0,count,sortId_,orderType,specialMarker,mHandler,userInfo);

            }

        } else if ("getRealtime".equalsIgnoreCase(dataSource.action)) {
            QiiRealtimeParam realParam = dataSource.realtimeParam;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register on resume and remove on pause, so reloads run only while the fragment is
        // resumed.
        QiiQuoteTimer.regester(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        QiiQuoteTimer.remove(this);
    }

    @Override
    public void onTimer() {
        // This does nothing until tabItems is set. When set, every widget of every tab is
        // reloaded.
        if (tabItems != null) {
            for (QiiTabItem tabItem : tabItems) {
                ArrayList<QiiWidgetItem> items = tabItem.items;
                for (QiiWidgetItem qiiWidgetItem : items) {
                    loadData(qiiWidgetItem);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh reloads the same way as the timer.
        onTimer();
    }

    @Override
    public void onLoadMore() {
    }

    private void onLoad() {
    }

    /**
     * Formats the current time as month-day hours:minutes:seconds, for example "03-07 14:05:09".
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date());
    }


}
