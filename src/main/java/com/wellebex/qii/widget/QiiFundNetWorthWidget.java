/*
 * Shows a fund's net-value trend in a single chart child view and fetches the data over HTTP. The
 * caller first picks a touchable or plain chart with setViewType, then calls setStock, which
 * either rebuilds the view model from a static cache or posts a request. The response comes back
 * through handler_, is parsed by parserFundNetWorth into a list of items, stored in the static
 * cache, wrapped in a FundNetWorthViewModel and pushed to the chart, followed by a redraw. The
 * cache is static, so every instance of this widget shares it.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiQuoteUtils;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockFundNetWorthData;
import com.wellebex.quote.model.StockFundNetWorthItem;
import com.wellebex.quote.viewmodel.FundNetWorthViewModel;
import com.wellebex.quote.widget.QwFundNetWorthTouchableView;
import com.wellebex.quote.widget.QwFundNetWorthView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基金净值走势控件
 */
public class QiiFundNetWorthWidget extends LinearLayout {
        // 网络请求结果回调
    Handler handler_=new Handler() {
        // A Handler made with the no-argument constructor is bound to the looper of the thread
        // that builds the widget, so parsing and chart updates run on that thread.
        @Override
        public void handleMessage(Message msg) {
            if(msg!=null){
                // Only JSONObject payloads are handled; a message carrying any other object is
                // dropped without notice.
                if(msg.obj instanceof JSONObject)
                {
                    JSONObject retObj=(JSONObject) msg.obj;


                    // 1024 carries a finished response and 1025 a network failure; serial_number
                    // tells which request a 1024 response belongs to.
                    switch (msg.what) {//判断标志位
                        case 1024:
                                try {
                                    String getRecoStockInfoUs="get_Recommend_Stock_Info_50004";
                                    String getFundNetWorth="getFundNetWorth";
                                    // An error_no key marks a failed response. The message shown
                                    // depends on the serial number, and nothing is parsed.
                                    if(retObj.has("error_no")){
                                        if(retObj.has("serial_number")&&getRecoStockInfoUs.equals(retObj.get("serial_number"))){
                                            QIINotificationHelper.showMessage("获取评论信息失败");
                                        }else if(retObj.has("serial_number")&& getFundNetWorth.equals(retObj.get("serial_number"))){
                                            QIINotificationHelper.showMessage("获取基金净值信息失败");
                                        }
                                    }else{
                                        // The serial number is the tag that loadFundNetWorthData
                                        // passes to sendAsyncPostRequest, so only the fund
                                        // net-value response reaches the parser.
                                        if(retObj.has("serial_number")&& getFundNetWorth.equals(retObj.get("serial_number"))){
                                            parserFundNetWorth(retObj);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            break;
                        case 1025:
                                try {
                                    // For a network failure, the text under
                                    // RequestNetworkException is shown as the message.
                                    QIINotificationHelper.showMessage((String) retObj.get("RequestNetworkException"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    // 收益走势
    private FundNetWorthViewModel mFundNetWorthViewModel;
    private QwFundNetWorthView mQwFundNetWorthView;
    private Stock mStock;
    /**
     * Key of the cache: the serialized form of the stock whose data sits in sFundNetWorthLists.
     * Both fields are written together at the end of a full parse.
     */
    private static String sStockString;// 保存股票的信息，只有股票信息更新的时候，数据才更新
    /**
     * Shared cache of parsed items, newest order as built by parserFundNetWorth. setStock reuses
     * it only when it is non-empty.
     */
    private static ArrayList<StockFundNetWorthItem> sFundNetWorthLists;// 保存基金净值数据
    /** LayoutParams for views*/
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    public QiiFundNetWorthWidget(Context context) {
        this(context, null);
    }

    /**
     * Only the orientation is set here; the chart child is not created until setViewType.
     */
    public QiiFundNetWorthWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    /**
     * @描述：设置基金净值数据模型
     * @参数：@param fundNetWorthViewModel
     * @返回：void
     */
    public void setFundNetWorthViewModel(FundNetWorthViewModel fundNetWorthViewModel) {
        // Needs setViewType to have run first, because mQwFundNetWorthView is null until then.
        mQwFundNetWorthView.setFundNetWorthViewModel(fundNetWorthViewModel);
    }


    /**
     * @描述：初始化View
     * @参数：@param context void
     */
    private void initView(Context context) {
        this.setOrientation(HORIZONTAL);
    }

    /**
     * @描述：通过字段值，设置是否可触摸
     * @参数：@param touchable
     * @返回：void
     */
    public void setViewType(boolean touchable) {
        // Each call adds another chart child. Later calls to the other methods act only on the
        // newest one, held in mQwFundNetWorthView.
        if (touchable) {
            // 可触摸
            mQwFundNetWorthView = new QwFundNetWorthTouchableView(this.getContext());
            this.addView(mQwFundNetWorthView, layoutParams);
        } else {
            // 不可触摸
            mQwFundNetWorthView = new QwFundNetWorthView(this.getContext());
            this.addView(mQwFundNetWorthView, layoutParams);
        }
    }

    /**
     * @描述：设置触摸事件监听，仅可触摸的视图有效
     * @参数：@param fundNetWorthEvent
     * @返回：void
     */
    public void setFundNetWorthEvent(QwFundNetWorthTouchableView.IFundNetWorthEvent fundNetWorthEvent) {
        // A listener is passed on only when the chart is the touchable kind; for a plain chart the
        // call has no effect.
        QwFundNetWorthTouchableView mQwFundNetWorthView =
            this.mQwFundNetWorthView instanceof QwFundNetWorthTouchableView ? (QwFundNetWorthTouchableView) this.mQwFundNetWorthView
                : null;
        if (mQwFundNetWorthView != null) {
            mQwFundNetWorthView.setFundNetWorthEvent(fundNetWorthEvent);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The redraw is forwarded to the chart child so that a new view model appears without a
        // separate call on the child.
        if(mQwFundNetWorthView != null) {
            mQwFundNetWorthView.invalidate();
        }
    }

    /**
     * 是否在图形内部画横竖坐标线，true为画，false为不画
     * @描述：
     * @参数：@param b true为画
     * @返回：void
     */
    public void setIsDrawAxisInside(boolean b) {
        // Writes the flag straight into the chart child, so setViewType must have been called
        // first.
        mQwFundNetWorthView.mIsDrawAxisInside = b;
    }

    // ================================以下是后台数据处理的相关代码
    /**
     * 设置股票属性
     * 
     * @参数：@param stock
     * @返回：void
     */
    public void setStock(Stock stock) {
        mStock = stock;
        // Cache hit example: if the same stock is set twice and the first request filled the cache
        // with items, the second call builds the view model from the cache and makes no request.
        if(mStock !=null && QiiStockUtils.serializeStock(stock).equals(sStockString) && sFundNetWorthLists!=null && sFundNetWorthLists.size()>0) {
            StockFundNetWorthData fundNetWorthData = new StockFundNetWorthData();
            fundNetWorthData.setFundNetWorthItems(sFundNetWorthLists);
            mFundNetWorthViewModel = new FundNetWorthViewModel();
            mFundNetWorthViewModel.setStock(stock);
            mFundNetWorthViewModel.setFundNetWorthData(fundNetWorthData);
            setFundNetWorthViewModel(mFundNetWorthViewModel);
            invalidate();
        }else {
            // Any miss (null stock, different stock, empty or unset cache) leads here; a null
            // stock sends no request.
            loadFundNetWorthData();
        }
    }

    /**
     * 请求基金净值数据
     * 
     * @返回：void
     */
    private void loadFundNetWorthData() {
        if (mStock != null) {
                String en_prod_code = QiiStockUtils.getDisplayCode(mStock);
                String page_no_ = "1";
                String page_count_ = "120";
                String fundNetWorthUrl = QIIConfig.QII_INFO_PATH_QUERY;
                // Asks for the first page with at most 120 records, keyed by the stock's display
                // code.
                fundNetWorthUrl += "/fund_netvalue?en_prod_code=" + en_prod_code + "&page_no=" + page_no_ + "&page_count=" + page_count_;
                // The response is delivered asynchronously to handler_ and tagged with the serial
                // number that handler_ checks.
                QIIHttpPost.sendAsyncPostRequest(ActivityManager.getInstance().getCurrentActivity(), "getFundNetWorth", "", null, handler_, fundNetWorthUrl);
            }
    }
    
    /**
     * 返回基金净值解析数据
     * 
     * @参数：@param fundObj
     * @返回：void
     */
    private void parserFundNetWorth(JSONObject fundObj) {
        String fundCode = mStock.getStockcode();
        String type = QiiQuoteUtils.getAbbreviationMarketType(mStock.getCodeType());
        // The response groups records under a key of stock code, a dot and the abbreviated market
        // type, so this key must match the server's naming.
        fundCode += "." + type;
        mFundNetWorthViewModel = new FundNetWorthViewModel();
        StockFundNetWorthData fundNetWorthData = new StockFundNetWorthData();
        if (fundObj != null) {
            if(fundObj.has("data")){
                try {
                    // Path into the response: the first element of data, then a fixed key, then
                    // the first element of that array, then the fund code key.
                    JSONArray newsArray = fundObj.getJSONArray("data").getJSONObject(0).getJSONArray("20201001");
                            if(newsArray!=null) {
                                JSONArray fundNetWorthArray = newsArray.getJSONObject(0).getJSONArray(fundCode);
                                 if(fundNetWorthArray!=null) {
                                            int len = fundNetWorthArray.length();
                                            StockFundNetWorthItem stockFNWItem;
                                            ArrayList<StockFundNetWorthItem> fundNetWorthLists = new ArrayList<StockFundNetWorthItem>(len);
                                            for (int i = 0; i < len; i++) {
                                                JSONObject fundNWObj = fundNetWorthArray.getJSONObject(i);
                                                if (fundNWObj != null) {
                                                    stockFNWItem = new StockFundNetWorthItem();
                                                    stockFNWItem.setUnitNetValue(JsonUtils.getDouble(fundNWObj, "unit_nv"));
                                                    stockFNWItem.setAddUpUnitNetValue(JsonUtils.getDouble(fundNWObj, "a_unit_nv"));
                                                    stockFNWItem.setLatestWeeklyYield(JsonUtils.getDouble(fundNWObj, "latest_weekly_yield"));
                                                    stockFNWItem.setDailyProfit(JsonUtils.getDouble(fundNWObj, "daily_profit"));
                                                    if (fundNWObj.has("end_date")) {
                                                        String enddate = fundNWObj.getString("end_date");
                                                        Date endDate = QiiSsContant.getFundNetWorthTime(enddate);
                                                        stockFNWItem.setEndDate(endDate);
                                                    } else {
                                                        stockFNWItem.setEndDate(null);
                                                    }
                                                    // Each item is inserted at the front, so the list
                                                    // ends up in reverse of response order: records A,
                                                    // B, C become C, B, A.
                                                    fundNetWorthLists.add(0, stockFNWItem);
                                                }
                                            }
                                            // The cache is updated only after the whole array is
                                            // read; an exception part way leaves the earlier cache
                                            // in place.
                                            sFundNetWorthLists = fundNetWorthLists;
                                            sStockString = QiiStockUtils.serializeStock(mStock);
                                            fundNetWorthData.setFundNetWorthItems(fundNetWorthLists);
                                    }
                                }
                }catch(Exception e){
                    // On any parse error the code still falls through below, so the chart receives
                    // a view model with empty data and is redrawn.
                    e.printStackTrace();
                }
            }
        }
        mFundNetWorthViewModel.setFundNetWorthData(fundNetWorthData);
        // The view model is built afresh each time and always replaces the chart's previous one,
        // even when no items were parsed.
        mFundNetWorthViewModel.setStock(mStock);
        setFundNetWorthViewModel(mFundNetWorthViewModel);
        invalidate();
    }

}
