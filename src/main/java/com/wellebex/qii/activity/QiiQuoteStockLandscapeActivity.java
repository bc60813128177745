/*
 * Shows one stock's quote in full-screen landscape, with a tab bar that switches a shared chart
 * container between intraday trend, fund net worth, K-line periods and a level-2 panel.
 * initActivity reads the intent extras, builds the tabs, fires the first realtime, trend and tick
 * requests, and selects a starting tab. Every data-center response arrives through mHandler, which
 * feeds the view models and redraws whichever chart exists. A quote timer registered in onResume
 * and removed in onPause repeats these loads. Tab clicks also write static return parameters on
 * QiiQuoteStockActivity.
 */
package com.wellebex.qii.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.widget.QWStockInfoLandscapeWidget;
import com.wellebex.qii.widget.QiiButtonGroup;
import com.wellebex.qii.widget.QiiFocusInfoWidget;
import com.wellebex.qii.widget.QiiFundNetWorthWidget;
import com.wellebex.qii.widget.QiiKlineLandscapeWidget;
import com.wellebex.qii.widget.QiiLevel2LandscapeWidget;
import com.wellebex.qii.widget.QiiLevel2Widget;
import com.wellebex.qii.widget.QiiTrendLandscapeWidget;
import com.wellebex.quote.model.DealDetails;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockFundNetWorthItem;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.model.StockTrendItem;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.viewmodel.FundNetWorthViewModel;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.TickViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quote.widget.QwFundNetWorthTouchableView;
import com.wellebex.quote.widget.QwKlineView;
import com.wellebex.quote.widget.QwTrendViewTouchable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Receives K-line focus and scroll callbacks from the K-line widget, and periodic ticks from
 * QiiQuoteTimer while the activity is resumed.
 */
public class QiiQuoteStockLandscapeActivity extends QiiBaseActivity implements QwKlineView.IKlineEvent, QiiQuoteTimer.ITimerCallback {

    public String activityId = "QiiStockLandscapeActivity";
    private boolean isLogin = true;
    private QiiKlineLandscapeWidget mKlineView;
    private TextView mBackButton;
    private ImageView mBackButtonImage;

    private QwTrendViewTouchable mTrendView;
    private QWStockInfoLandscapeWidget mRealtimeWidget;
    private QiiFocusInfoWidget mFocusInfoWiddget;

    private KlineViewModel mKlineViewModel;
    private TrendViewModel mTrendViewModel;
    FundNetWorthViewModel mFundNetWorthViewModel;

    private QiiButtonGroup mQuoteBar;


    /**
     * Set when a request for older K-line bars is sent, and cleared when any K-line response is
     * handled, so scrolling left sends only one such request at a time.
     */
    private boolean mIsKlineDataLoading;
    /**
     * Period code from QiiStockUtils.getKlinePeroid for the selected tab; it is passed to every
     * K-line request and appended to the refresh tag.
     */
    private int mPeroid;
    private boolean haveLevel2 = false;
    /**
     * Level-2 process status from the intent or from QiiSsContant.checkLevelLogin; 0 makes
     * doLevel2 query it again, and 1, 2 and 3 each choose a widget state.
     */
    private int mCurrentLevel2Status = 0;
    /**
     * When true, doLevel2 shows level-2 data directly instead of a status screen; the widget can
     * change it through continueUse.
     */
    private boolean mContinueUse = false;

    private Stock mStock;
    /**
     * The chart currently in the container; hideCurrentContentView and showCurrentContentView
     * toggle only this view, so each show method hides the old one before reassigning it.
     */
    private View mCurrentContentView;


    private IDataCenter mDataCenter;
    private GmuConfig config;
    private QiiFundNetWorthWidget mFundNetWorthView;
    private int peroid;
    /**
     * Shares per lot used to divide raw volumes for display; it starts at 1 and is reset to at
     * least 1 after each realtime update, so the divisions never use zero.
     */
    private float mHand;
    private JSONObject mGmuStyleConfig;
    private FrameLayout mChartContainer;
    private QiiTrendLandscapeWidget mTrendWidget;
    private QiiLevel2LandscapeWidget mLevel2LandscapeWidget;
    private QiiLevel2Widget mLevel2View;
    /**
     * Latest realtime snapshot; it stays null until the first realtime response, which keeps
     * onTimer idle until then.
     */
    protected Realtime mStockRealtime;

    @Override
    public void initActivity(Bundle savedInstanceState, JSONObject params) {

        // The window feature and fullscreen flag are set before setContentView, because Android
        // rejects requestWindowFeature once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_qii_stock_landscape);

        // The intent must be read first: mStock, config, mGmuStyleConfig, haveLevel2 and the
        // level-2 flags are all used by the code below.
        getIntentData();

        LinearLayout mainBgLL = (LinearLayout) findViewById(R.id.StockDetailLandscapeMainBg);

        mKlineViewModel = new KlineViewModel(mStock);
        mTrendViewModel = new TrendViewModel();

        mRealtimeWidget = (QWStockInfoLandscapeWidget) findViewById(R.id.realtime_widget);
        mRealtimeWidget.setDisplayProperty(new String[]{"今　开", "昨　收", "成交量", "换手率"});

        mChartContainer = (FrameLayout) findViewById(R.id.quote_widget);
        mChartContainer.setOnClickListener(mOnClickListener);
        mQuoteBar = (QiiButtonGroup) findViewById(R.id.qii_quote_bar);
        mQuoteBar.setOnButtonClick(mOnClickListener);

        // Tab order depends on the stock, so index 0 is the level-2 tab when it is enabled and the
        // trend tab otherwise; selectTabItem(0) below relies on this order.
        if (haveLevel2) {
            mQuoteBar.addButton(R.string.qii_level_2, R.id.qii_bar_level2_button, R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);
        }
        mQuoteBar.addButton(R.string.qii_trend, R.id.qii_bar_trend_button, R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);
        if (QiiStockUtils.isFund(mStock)) {
            mQuoteBar.addButton(R.string.qii_fund_net_worth, R.id.qii_bar_fund_net_worth_button, R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);
        }
        mQuoteBar.addButton(R.string.qii_kline_period_day, R.id.qii_bar_kline_period_day_button, R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);
        mQuoteBar.addButton(R.string.qii_kline_period_week,
                R.id.qii_bar_kline_period_week_button, R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);
        mQuoteBar.addButton(R.string.qii_kline_period_month, R.id.qii_bar_kline_period_month_button,
                R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);
        mQuoteBar.addButton(R.string.qii_kline_period_minute_5, R.id.qii_bar_kline_period_minute_5_button,
                R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);
        mQuoteBar.addButton(R.string.qii_kline_period_minute_15,
                R.id.qii_bar_kline_period_minute_15_button, R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);
        mQuoteBar.addButton(R.string.qii_kline_period_minute_30,
                R.id.qii_bar_kline_period_minute_30_button, R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);
        mQuoteBar.addButton(R.string.qii_kline_period_minute_60,
                R.id.qii_bar_kline_period_minute_60_button, R.style.qii_quote_bar_nomal_value, mGmuStyleConfig);


        mFocusInfoWiddget = (QiiFocusInfoWidget) findViewById(R.id.qii_quote_focus_info);

        mBackButton = (TextView) findViewById(R.id.landscape_back_button);
        mBackButtonImage = (ImageView) findViewById(R.id.landscape_back_button_image);

        // config comes from the intent extras and is used here without a null check.
        // Integer.MIN_VALUE means no colour is configured, so the default styling stays.
        int quoteLandscapeViewBackButtonColor = config.getStyleColor("quoteLandscapeViewBackButtonColor");

        if (quoteLandscapeViewBackButtonColor != Integer.MIN_VALUE) {
            mBackButton.setTextColor(quoteLandscapeViewBackButtonColor);
            mBackButtonImage.getBackground().setColorFilter(quoteLandscapeViewBackButtonColor, PorterDuff.Mode.SRC_ATOP);
        }
        mBackButton.setOnClickListener(mOnClickListener);
        mHand = 1;
        // The data center is chosen per stock and must exist before the loads below and before the
        // tab click that may call showKline.
        mDataCenter = DataCenterFactory.getDataCenter(mStock);
        loadRealtime();
        loadTrendData();
        loadDealDetail();
        // Clicking the saved tab runs the same listener path as a user tap, so the chart is
        // created and loaded; if the id is missing or not in the bar, the first tab is selected.
        int chartId = getIntegerProperty("kline_chart_id", -1);
        View view = mQuoteBar.findViewById(chartId);
        if (view != null) {
            view.performClick();
        } else {
            mQuoteBar.selectTabItem(0);
        }
        //设置Gmu样式
        int mainBg = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "backgroundColor");
        int navBg = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "tabViewBackgroundColor");

        if (mainBg != Integer.MIN_VALUE) {
            mainBgLL.setBackgroundColor(mainBg);
            mFocusInfoWiddget.setBackgroundColor(mainBg);
        }
        if (navBg != Integer.MIN_VALUE) {
            mQuoteBar.setBackgroundColor(navBg);
        }
    }

    private void loadDealDetail() {
        // Requests ticks from offset 0 with a count of 50; the reply arrives as message 6005
        // tagged "dealdetail".
        mDataCenter.loadStockTick(mStock, 0, 50, mHandler, "dealdetail");
    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning with a status already known and the level-2 panel visible, the login
        // status is checked again and the panel is redrawn, since it may have changed while the
        // activity was paused.
        if (mCurrentLevel2Status != 0 && mLevel2View != null
                && mLevel2View.getVisibility() == View.VISIBLE) {
            mCurrentLevel2Status = QiiSsContant.checkLevelLogin(this);
            doLevel2();
        }
        QiiQuoteTimer.regester(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops timer refreshes while the activity is not visible, and stores the K-line indicator
        // choice so that showKline can restore it the next time the chart is created.
        QiiQuoteTimer.remove(this);
        if (mKlineView != null) {
            QwKlineView.TechnicalIndicatorType type = mKlineView.getTechnicalIndicatorType();
            HybridApplication.getInstance(this).getCore().writeConfig("kline_technical_indicator_type", type.toString());
        }
    }


    /**
     * Single sink for data-center replies, dispatched on msg.what: 6001 carries trend data, 3001
     * realtime, 6002 K-line bars and 6005 ticks, as each branch's cast shows. Returning false lets
     * the Handler's own handleMessage run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;

                if (msg.what == 6001) {
                    StockTrendData data = null;
                    StockTrendData trendData = dataMessage.getMessageData(data);
                    mTrendViewModel.setTrends(trendData);
                    // US stocks and indexes draw the trend on QwTrendViewTouchable and other
                    // stocks on QiiTrendLandscapeWidget, matching the split in showTrend, so only
                    // the view that exists is updated.
                    if (QiiStockUtils.isUsStock(mStock) || QiiStockUtils.isIndex(mStock)) {
                        if (mTrendView != null) {
                            mTrendView.setTrendViewModel(mTrendViewModel);
                            mTrendView.invalidate();
                        }
                    } else {
                        if (mTrendWidget != null) {
                            mTrendWidget.setTrendViewModel(mTrendViewModel);
                            mTrendWidget.invalidate();
                        }
                    }

                    // The landscape level-2 widget also draws the trend, so it is fed the same
                    // model once landspaceCallback has registered it.
                    if (mLevel2LandscapeWidget != null) {
                        mLevel2LandscapeWidget.setTrendViewModel(mTrendViewModel);
                        mLevel2LandscapeWidget.invalidate();
                    }
                } else if (msg.what == 3001) {
                    Realtime realtime = null;
                    Realtime realtimeData = dataMessage.getMessageData(realtime);
                    if (mStock != null) {
                        // The previous close is copied into mStock because the trend focus
                        // callback computes change and percent from mStock.getPreClosePrice().
                        mStock.setPreClosePrice(realtimeData.getPreClosePrice());
                    }
                    mStockRealtime = realtimeData;
                    mKlineViewModel.setRealtime(realtimeData);
                    mTrendViewModel.setRealtime(realtimeData);
                    RealtimeViewModel viewModel = new RealtimeViewModel();
                    viewModel.setRealtime(realtimeData);
                    if (QiiStockUtils.isUsStock(mStock)) {
                        mRealtimeWidget.setViewModel(viewModel, config);
                        if (mTrendView != null) {
                            mTrendView.invalidate();
                        }
                        // US stocks take the lot size from getPerHandAmount and other stocks from
                        // getStocksPerHand; a result of 0 or less is replaced by 1 below.
                        mHand = viewModel.getPerHandAmount();
                    } else {
                        mHand = viewModel.getStocksPerHand();

                        mRealtimeWidget.setViewModel(viewModel, config);

                        if (mTrendWidget != null) {
                            mTrendWidget.setRealtimeViewModel(viewModel);
                        }
                    }
                    if (mHand <= 0) {
                        mHand = 1;
                    }
                } else if (msg.what == 6002) {
                    ArrayList<StockKlineItem> klineItems = null;
                    ArrayList<StockKlineItem> newKlineItems = dataMessage.getMessageData(klineItems);
                    // Refresh replies are recognised by this tag, which refreshKline sends for the
                    // current period; any other reply is treated as older bars to prepend.
                    String refreshString = "refreshKline" + mPeroid;
                    ArrayList<StockKlineItem> datas = mKlineViewModel.getStockDatas();
                    int dataAdded = 0;
                    // showKline clears the model before loading, so the first reply for a period
                    // always replaces the data instead of merging with another period's bars.
                    if (datas == null || datas.size() == 0) {
                        datas = newKlineItems;
                    } else {
                        //刷新最后一条K线
                        if (refreshString.equals(dataMessage.getUserInfo())) {
                            // Refresh: the last bar, which may still be changing, is dropped and
                            // the new bars are appended. For example, 200 bars with 2 new items
                            // become 199 + 2 = 201.
                            datas.remove(datas.size() - 1);
                            datas.addAll(newKlineItems);
                        } else {//添加更多K线
                            // Load more: older bars are inserted at the front, and their count is
                            // passed to dataAdded so the view knows how many items came before the
                            // old first bar.
                            dataAdded = newKlineItems.size();
                            datas.addAll(0, newKlineItems);
                        }
                    }
                    mKlineViewModel.setStockDatas(datas);
                    if (mKlineView != null) {
                        mKlineView.dataAdded(dataAdded);
                        mKlineView.invalidateKlineView();
                    }
                    mIsKlineDataLoading = false;
                } else if (msg.what == 6005) {
                    DealDetails dealDetails = null;
                    DealDetails dealDetailsData = dataMessage.getMessageData(dealDetails);
                    TickViewModel viewModel = new TickViewModel();
                    viewModel.setDealDetailsData(dealDetailsData);
                    viewModel.setStock(mStock);
                    // Tick data is paired with the latest realtime snapshot, which is still null
                    // if no realtime reply has arrived yet.
                    viewModel.setRealtime(mStockRealtime);
                    if (mTrendWidget != null) {
                        mTrendWidget.setTickViewModel(viewModel);
                    }
                }
            }
            return false;
        }
    });

    protected void onViewClick(View view) {
        int id = view.getId();
        if (R.id.qii_bar_kline_period_day_button == id) {
            showKline(0);
            // Day, week and month tabs report periods 0, 1 and 2 with their own button id. The
            // minute tabs report period -1 with the trend button id, and the fund net worth tab
            // reports nothing.
            setReturnQiiQuoteStocckActivityParams(true, 0, id, mContinueUse);
        } else if (R.id.qii_bar_kline_period_week_button == id) {
            showKline(1);
            setReturnQiiQuoteStocckActivityParams(true, 1, id, mContinueUse);
        } else if (R.id.qii_bar_kline_period_month_button == id) {
            showKline(2);
            setReturnQiiQuoteStocckActivityParams(true, 2, id, mContinueUse);
        } else if (R.id.qii_bar_kline_period_minute_5_button == id) {
            showKline(3);
            setReturnQiiQuoteStocckActivityParams(true, -1, R.id.qii_bar_trend_button, mContinueUse);
        } else if (R.id.qii_bar_kline_period_minute_15_button == id) {
            showKline(4);
            setReturnQiiQuoteStocckActivityParams(true, -1, R.id.qii_bar_trend_button, mContinueUse);
        } else if (R.id.qii_bar_kline_period_minute_30_button == id) {
            showKline(5);
            setReturnQiiQuoteStocckActivityParams(true, -1, R.id.qii_bar_trend_button, mContinueUse);
        } else if (R.id.qii_bar_kline_period_minute_60_button == id) {
            showKline(6);
            setReturnQiiQuoteStocckActivityParams(true, -1, R.id.qii_bar_trend_button, mContinueUse);
        } else if (R.id.qii_bar_trend_button == id) {
            showTrend();
            setReturnQiiQuoteStocckActivityParams(true, -1, id, mContinueUse);
        } else if (R.id.qii_bar_fund_net_worth_button == id) {
            showFundNetWorthTouchableView();
        } else if (R.id.qii_bar_level2_button == id) {
            doLevel2();
            // The level-2 tab reports period 7 with its own button id.
            setReturnQiiQuoteStocckActivityParams(true, 7, id, mContinueUse);
        }
    }

    /**
     * Writes static fields that QiiQuoteStockActivity reads after this screen closes; the last
     * call before finish wins.
     */
    public void setReturnQiiQuoteStocckActivityParams(Boolean isFromLandScape, int mPeroidFromLandScape, int mChartIdFromLandScape, boolean isContinue) {
        QiiQuoteStockActivity.isFromLandScape = isFromLandScape;
        QiiQuoteStockActivity.mPeroidFromLandScape = mPeroidFromLandScape;
        QiiQuoteStockActivity.mChartIdFromLandScape = mChartIdFromLandScape;
        QiiQuoteStockActivity.mContinueUse = isContinue;
    }

    /**
     * Both back-button ids close the activity; every other click, including tab buttons from the
     * quote bar, goes to onViewClick.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.landscape_back_button:
                case R.id.back_button:  //返回按钮
                    finish();
                    break;
                default:
                    onViewClick(v);
                    break;
            }
        }
    };


    private void loadRealtime() {
        mDataCenter.loadRealtime(mStock, mHandler, null);
    }

    /**
     * Creates the trend view on first use, adds it to the container once, and afterwards only
     * toggles visibility; a fresh trend request is sent on every switch.
     */
    private void showTrend() {
        hideCurrentContentView();
        if (QiiStockUtils.isUsStock(mStock) || QiiStockUtils.isIndex(mStock)) {
            if (mTrendView == null) {
                mTrendView = new QwTrendViewTouchable(this);
                mChartContainer.addView(mTrendView);
                mTrendView.setTrendEvent(mTrendEvent);
            }
            loadTrendData();
            mTrendView.setTrendViewModel(mTrendViewModel);
            mTrendView.invalidate();
            mCurrentContentView = mTrendView;
        } else {
            if (mTrendWidget == null) {
                mTrendWidget = new QiiTrendLandscapeWidget(this, mGmuStyleConfig);
                mChartContainer.addView(mTrendWidget);
                mTrendWidget.setTrendEvent(mTrendEvent);
            }
            loadTrendData();
            mTrendWidget.setTrendViewModel(mTrendViewModel);
            mTrendWidget.invalidate();
            mCurrentContentView = mTrendWidget;
        }

        showCurrentContentView();
    }

    private void hideCurrentContentView() {
        if (mCurrentContentView != null) {
            mCurrentContentView.setVisibility(View.GONE);
        }
    }

    private void showCurrentContentView() {
        if (mCurrentContentView != null) {
            mCurrentContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created once with stock and focus callbacks. This method sends no data request of its own,
     * so the chart shows whatever the widget loads for itself.
     */
    void showFundNetWorthTouchableView() {
        hideCurrentContentView();

        if (mFundNetWorthView == null) {
            mFundNetWorthView = new QiiFundNetWorthWidget(this);
            mFundNetWorthView.setViewType(true);
            mFundNetWorthView.setIsDrawAxisInside(true);
            mFundNetWorthView.setStock(mStock);
            mChartContainer.addView(mFundNetWorthView);
            mFundNetWorthView.setFundNetWorthEvent(mIFundNetWorthEvent);

        }
        mCurrentContentView = mFundNetWorthView;
        showCurrentContentView();
    }

    /**
     * The tab index 0 to 6 is mapped to the data center's period for this stock before anything
     * else, because loadKlineData and the refresh tag both read mPeroid.
     */
    private void showKline(int peroid) {
        mPeroid = QiiStockUtils.getKlinePeroid(mStock, peroid);
        hideCurrentContentView();
        if (mKlineView == null) {
            mKlineView = new QiiKlineLandscapeWidget(this, mGmuStyleConfig);
            mChartContainer.addView(mKlineView);
            mKlineView.setKlineEvent(this);
            // The indicator type saved in onPause is restored only when the view is first created;
            // an empty stored value keeps the widget default.
            String typeValue = HybridApplication.getInstance(this).getCore().readConfig("kline_technical_indicator_type");
            if (!TextUtils.isEmpty(typeValue)) {
                mKlineView.setTechnicalIndicatorType(QwKlineView.TechnicalIndicatorType.valueOf(typeValue));
            }
        }

        mCurrentContentView = mKlineView;

        // Clearing first makes the reply for the new period replace the bars instead of being
        // prepended to the old period's data.
        mKlineViewModel.setStockDatas(null);
        mKlineView.setVisibility(View.VISIBLE);
        loadKlineData();
        mKlineView.setViewModel(mKlineViewModel);
        mKlineView.invalidateKlineView();
        showCurrentContentView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mStock = (Stock) bundle.get("stock_key");
            config = (GmuConfig) bundle.get("key_gmu_config");
            if (config != null) {
                mGmuStyleConfig = config.getStyle();
            }
            // The period extra defaults to -1 and is kept in peroid. The level-2 extras default to
            // false or 0 when absent.
            peroid = bundle.getInt("kline_period_type", -1);
            haveLevel2 = bundle.getBoolean("level2_config");
            mCurrentLevel2Status = bundle.getInt("level2_process_status");
            mContinueUse = bundle.getBoolean("level2_continue_use");
        }
    }

    private void loadTrendData() {
        mDataCenter.loadTrends(mStock, mHandler, null);
    }

    private void loadKlineData() {
        if (mStock != null) {
            // Zero date and time with a count of 200 request the most recent 200 bars;
            // onLeftDataChanged and refreshKline pass a real date and time instead.
            mDataCenter.loadKline(mStock, 0L, 0L, mPeroid, 200, mHandler, null);
        }
    }

    /**
     * Focus callbacks shared by both trend view types, since showTrend registers this object on
     * both.
     */
    private QwTrendViewTouchable.ITrendEvent mTrendEvent = new QwTrendViewTouchable.ITrendEvent() {
        @Override
        public void onUnFocus(TrendViewModel viewModel, QwTrendViewTouchable trendView) {
            if (mFocusInfoWiddget.isShown()) {
                mFocusInfoWiddget.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFocus(int focusIndex, TrendViewModel viewModel, QwTrendViewTouchable trendView) {
            StockTrendItem focusItem = viewModel.getTrendItem(focusIndex);
            if (focusItem != null) {
                if (!mFocusInfoWiddget.isShown()) {
                    mFocusInfoWiddget.setVisibility(View.VISIBLE);
                }

                // Change and percent are measured against mStock's previous close, which the
                // realtime handler keeps current. For example, preClose 10.00 and price 10.50 give
                // inval 0.50 and a ratio of 0.05 for formatPercent.
                double preClose = mStock.getPreClosePrice();
                double price = focusItem.getPrice();
                double inval = price - preClose;
                String percent = FormatUtils.formatPercent(inval / preClose);
                double wavg = focusItem.getWavg();
                // Raw volume is divided by the lot size. For example, 12000 with mHand 100 shows
                // as 120.
                double volume = focusItem.getVol() / mHand;
                String volumeStr = FormatUtils.formatStockVolume(mStock, volume);
                int wavgColor = ColorUtils.getColor(wavg, preClose);
                String date = viewModel.getTime(focusIndex);

                // The first label is the focused time, and the five values below fill the labels
                // after it in order.
                String[] labels = new String[]{date, "价格", "涨跌", "涨跌幅", "成交量", "均价"};
                // For these two stock codes the last label text changes and its value gets the
                // same fixed colour as volume.
                if ("1A0001".equalsIgnoreCase(mStock.getStockcode()) || "2A01".equalsIgnoreCase(mStock.getStockcode())) {
                    labels[5] = "领先";
                    wavgColor = 0xffff8f2d;
                }
                mFocusInfoWiddget.setLabels(labels);
                String[] values = new String[]{FormatUtils.formatPrice(mStock, price),
                        FormatUtils.formatPrice(mStock, inval), percent, volumeStr, FormatUtils.formatPrice(mStock, wavg)};
                int priceColor = ColorUtils.getColor(price, preClose);
                int[] colors = new int[]{priceColor, priceColor, priceColor, 0xffff8f2d, wavgColor};
                mFocusInfoWiddget.setValues(values, colors);
            }
        }

    };

    private QwFundNetWorthTouchableView.IFundNetWorthEvent mIFundNetWorthEvent = new QwFundNetWorthTouchableView.IFundNetWorthEvent() {
        @Override
        public void onUnFocus(FundNetWorthViewModel viewModel, QwFundNetWorthTouchableView trendView) {
            if (mFocusInfoWiddget.isShown()) {
                mFocusInfoWiddget.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFocus(int focusIndex, FundNetWorthViewModel viewModel, QwFundNetWorthTouchableView trendView) {
            StockFundNetWorthItem focusItem = viewModel.getFundNetWorthItem(focusIndex);
            if (focusItem != null) {
                if (!mFocusInfoWiddget.isShown()) {
                    mFocusInfoWiddget.setVisibility(View.VISIBLE);
                }
                String date = viewModel.getDateString(focusIndex);

                String[] labels = new String[]{date, "净值"};
                mFocusInfoWiddget.setLabels(labels);
                String[] values = new String[]{FormatUtils.formatPrice(mStock, focusItem.getUnitNetValue())};

                // Passing equal values gives the colour ColorUtils uses for an unchanged price, so
                // the net value is never shown as up or down.
                int priceColor = ColorUtils.getColor(1.0F, 1.0F);
                int[] colors = new int[]{priceColor};
                mFocusInfoWiddget.setValues(values, colors);
            }
        }

    };

    @Override
    public void onFocus(int focusIndex, KlineViewModel viewModel, QwKlineView klineView) {
        // Indexes outside the loaded data are ignored, and the focus panel keeps its previous
        // content.
        if (focusIndex < viewModel.getDataSize() && focusIndex >= 0) {
            if (!mFocusInfoWiddget.isShown()) {
                mFocusInfoWiddget.setVisibility(View.VISIBLE);
            }
            String date = viewModel.getDateTimeStr(focusIndex);

            String[] labels = new String[]{date, "开", "高", "低", "收", "幅", "量"};
            mFocusInfoWiddget.setLabels(labels);

            // setIndex moves the model's shared cursor, and every getter below reads the bar at
            // that cursor, so the cursor is reset to focusIndex after reading the previous bar.
            viewModel.setIndex(focusIndex);

            // Volume is divided by the lot size for normal stocks; the futures branch below
            // replaces it with the raw total.
            String volume = FormatUtils.formatStockVolume(mStock, viewModel.getTotalDealAmount() / mHand);
            // The reference price starts as the focused bar's own close and becomes the previous
            // bar's close when focusIndex is above 1. For example, at index 5 the close of bar 4
            // is used.
            double preClosePrice = viewModel.getClosePrice();
            if (focusIndex > 1) {
                viewModel.setIndex(focusIndex - 1);
                preClosePrice = viewModel.getClosePrice();
            }
            viewModel.setIndex(focusIndex);
            if (QiiStockUtils.isFuture(mStock)) {
                volume = FormatUtils.formatBigNumber(viewModel.getTotalDealAmount());
                // For futures, the previous bar's settlement replaces the reference price when it
                // is above 0.00001, meaning a settlement is present.
                if (viewModel.getSettlement(focusIndex - 1) > 0.00001) {
                    preClosePrice = viewModel.getSettlement(focusIndex - 1);
                }
            }
            String[] values = new String[]{FormatUtils.formatPrice(mStock, viewModel.getOpenPrice()),
                    FormatUtils.formatPrice(mStock, viewModel.getMaxPrice()),
                    FormatUtils.formatPrice(mStock, viewModel.getMinPrice()),
                    FormatUtils.formatPrice(mStock, viewModel.getClosePrice()),
                    viewModel.getUpDownPercentStr(),
                    volume};

            // Colours compare each price with the reference price; the percent shares the close
            // price's colour, and volume uses the fixed chart text colour.
            int[] colors = new int[]{
                    ColorUtils.getColor(viewModel.getOpenPrice(), preClosePrice),
                    ColorUtils.getColor(viewModel.getMaxPrice(), preClosePrice),
                    ColorUtils.getColor(viewModel.getMinPrice(), preClosePrice),
                    ColorUtils.getColor(viewModel.getClosePrice(), preClosePrice),
                    ColorUtils.getColor(viewModel.getClosePrice(), preClosePrice),
                    ColorUtils.CHAR_COLOR};

            mFocusInfoWiddget.setValues(values, colors);
        }
    }

    @Override
    public void onLeftDataChanged(int left, KlineViewModel viewModel, QwKlineView klineView) {
        // When fewer than 100 bars remain to the left of the visible window, 100 older bars are
        // requested, ending at the first loaded bar. The flag is set even when no request is sent,
        // and it is cleared only when a K-line reply is handled.
        if (left < 100 && !mIsKlineDataLoading) {
            mIsKlineDataLoading = true;
            ArrayList<StockKlineItem> klineItems = mKlineViewModel.getStockDatas();
            if (klineItems != null && klineItems.size() != 0) {
                StockKlineItem item = klineItems.get(0);
                mDataCenter.loadKline(mStock, item.getDate(), item.getTime(), mPeroid, 100, mHandler, null);
            }
        }
    }

    @Override
    public void onUnFocus(KlineViewModel viewModel, QwKlineView klineView) {
        if (mFocusInfoWiddget.isShown()) {
            mFocusInfoWiddget.setVisibility(View.GONE);
        }
    }


    /**
     * Called from onTimer while the K-line chart is visible; the reply carries the refresh tag, so
     * the handler replaces the last bar and appends the new ones.
     */
    public void refreshKline() {
        if (mKlineViewModel != null) {
            ArrayList<StockKlineItem> klineItems = mKlineViewModel.getStockDatas();
            if (klineItems != null && klineItems.size() != 0) {
                // For example, with 200 bars the request starts at index 198; with a single bar it
                // starts at index 0.
                int index = klineItems.size() - 1;
                // request from the item before the last one, so the last bar is reloaded
                if (index > 0) {
                    --index;
                }
                StockKlineItem item = klineItems.get(index);
                mDataCenter.loadKline(mStock, item.getDate(), item.getTime(), mPeroid, 100, mHandler, "refreshKline" + mPeroid, 2);
            }
        }
    }

    @Override
    public void onTimer() {
        // Polling waits for the first realtime reply and stops while the trade status equals 5.
        // Trend and K-line requests go only to the chart that is currently shown.
        if (mStockRealtime != null && mStockRealtime.getTradeStatus() != 5) {
            loadRealtime();
            loadDealDetail();
            if (mKlineView != null && mKlineView.isShown()) {
                refreshKline();
            }
            if (QiiStockUtils.isUsStock(mStock) || QiiStockUtils.isIndex(mStock)) {
                if (mTrendView != null && mTrendView.isShown()) {
                    loadTrendData();
                }
            } else {
                if (mTrendWidget != null && mTrendWidget.isShown()) {
                    loadTrendData();
                }
            }
        }
    }

    /**
     * Hides every chart that might be visible, checks the login status only when it is still 0,
     * creates the level-2 widget once, then picks what it shows from mContinueUse and the status.
     */
    private void doLevel2() {
        hideCurrentContentView();
        if (mKlineView != null && mKlineView.isShown()) {
            mKlineView.setVisibility(View.GONE);
        }
        if (mTrendView != null && mTrendView.isShown()) {
            mTrendView.setVisibility(View.GONE);
        }
        if (mKlineView != null && mKlineView.isShown()) {
            mKlineView.setVisibility(View.GONE);
        }
        if (mFundNetWorthView != null && mFundNetWorthView.isShown()) {
            mFundNetWorthView.setVisibility(View.GONE);
        }
        if (mCurrentLevel2Status == 0) {
            // 检查当前状态
            mCurrentLevel2Status = QiiSsContant.checkLevelLogin(this);
        }
        if (mLevel2View == null) {
            mLevel2View = new QiiLevel2Widget(this);
            mChartContainer.addView(mLevel2View);
            mLevel2View.setVisibility(View.VISIBLE);
            mLevel2View.setLevel2Func(mLevel2Func);
            mLevel2View.setGmuStyleConfig(mGmuStyleConfig);
        }
        mCurrentContentView = mLevel2View;

        // 是否继续使用
        if (mContinueUse) {
            mLevel2View.showLevel2Data(this, mStock);// 显示level2详情
        } else {
            // Statuses 1, 2 and 3 each switch the widget's display, and status 2 also runs the
            // permission check. Any other value leaves the widget as it was.
            if (mCurrentLevel2Status == 1) {
                mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
            } else if (mCurrentLevel2Status == 2) {
                mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
                doCheckLevel2Auth();
            } else if (mCurrentLevel2Status == 3) {
                mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
            }
        }
        showCurrentContentView();

    }

    /**
     * Actions raised by the level-2 widget. The buy and renew actions redraw the widget and check
     * the permission again; the order and renew actions open a web page through GmuManager.
     */
    private QiiLevel2Widget.Level2FunctionI mLevel2Func = new QiiLevel2Widget.Level2FunctionI() {
        @Override
        public void login() { // 登录处理
            QiiSsContant.openRegisterLogin(QiiQuoteStockLandscapeActivity.this);
        }

        @Override
        public void haveToBuy() { // 去购买
            // Choosing to buy moves the status to 2 before redrawing, matching the path doLevel2
            // takes for status 2.
            mCurrentLevel2Status = 2;
            mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
            doCheckLevel2Auth();
        }

        @Override
        public void order() { // 订购
            GmuManager.openGmu("gmu://webpage?startpage=http://quote.vendor.example/mall/index.htm?source=hopes");
        }

        @Override
        public void haveToRenew() { // 去续费
            mLevel2View.changeLevel2WidgetShow(mCurrentLevel2Status, "");
            doCheckLevel2Auth();
        }

        @Override
        public void renew() { // 续费
            GmuManager.openGmu("gmu://webpage?startpage=http://quote.vendor.example/mall/index.htm?source=hopes");
        }

        @Override
        public void landspaceCallback(QiiLevel2LandscapeWidget level2LandspaceWidget) {

            // The widget supplies its landscape panel, which becomes the current content. The
            // trend is reloaded so the 6001 handler can fill the new panel's trend view.
            mCurrentContentView = level2LandspaceWidget;
            mLevel2LandscapeWidget = level2LandspaceWidget;
            showCurrentContentView();

            loadTrendData();

        }

        @Override
        public void continueUse(boolean flag) {
            mContinueUse = flag;
        }

    };

    /**
     * Passes the level-2 view and stock to QiiSsContant.level2UserAuth, which receives the widget
     * directly.
     */
    private void doCheckLevel2Auth() {
        // 校验level2权限
        QiiSsContant.level2UserAuth(this, mLevel2View, mStock);
    }

}
