/*
 * Shows a ten-level order book in a horizontal layout: price and volume cells for ten sell and ten
 * buy levels, plus a queue column on each side listing the order sizes waiting at the best price.
 * subscribe registers an internal Handler with the data center chosen for the stock. Each pushed
 * message carrying a Realtime goes to setRealtime, which loads it into a lazily created
 * RealtimeViewModel and then fills the buy cells, sell cells and both queue columns from that
 * shared model. onDraw adds gray outline strokes that join the first sell row to the sell queue
 * and the first buy row to the buy queue.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class QiiLevel2PortraitWidget extends LinearLayout {

    /**
     * Keys are s1 to s10 and b1 to b10 for sell and buy prices, and sa1 to sa10 and ba1 to ba10
     * for their volumes; fillData builds the same keys, so a level with no key here is skipped.
     */
    protected HashMap<String, TextView> mBuySellPriceTVs;
    private Paint mPaint;
    private LinearLayout mOfferContainer;
    private LinearLayout mBidContainer;
    /**
     * Created on the first setRealtime call; fillData and fillQueueData read it and need it to
     * exist already.
     */
    protected RealtimeViewModel mViewModel;

    /**
     * Built without a Looper, so it is bound to the thread that constructs the widget, normally
     * the UI thread, and setRealtime's view updates run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose obj is not a QiiDataCenterMessage are ignored; the Realtime taken out
            // is passed on as is.
            if(msg != null && msg.obj instanceof QiiDataCenterMessage) {
                QiiDataCenterMessage message = (QiiDataCenterMessage) msg.obj;
                Realtime realtime = message.getMessageData((Realtime)null);
                setRealtime(realtime);
            }
        }
    };
    public QiiLevel2PortraitWidget(Context context) {
        this(context,null);
    }
    public QiiLevel2PortraitWidget(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);    }

    /**
     * Must run before any findViewById in initView; a subclass overriding it has to inflate a
     * layout with the same view ids. The transparent background is still a non-null drawable,
     * which lets this ViewGroup run onDraw.
     */
    protected void setContentView() {
        inflate(getContext(), R.layout.qii_widget_level2_portrait, this);
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first sell row's height stays 0 until it is measured, so both outlines are skipped
        // before layout. The container coordinates come from getLeft, getRight and getBottom,
        // which are positions within each container's parent.
        if(mBuySellPriceTVs.containsKey("s1")) {
            TableRow row = (TableRow) mBuySellPriceTVs.get("s1").getParent();
            int height = Math.max(row.getHeight(), row.getMeasuredHeight());
            if(height > 0){
                // Traces the first sell row, from x 0 to the sell queue's right edge and as tall
                // as that row, joined to the sell queue column below it: top, right side, row
                // bottom up to the column, column left side, column bottom, then the row's left
                // edge.
                canvas.drawLine(0,0,mOfferContainer.getRight(), 0, mPaint);
                canvas.drawLine(mOfferContainer.getRight(),0, mOfferContainer.getRight(), mOfferContainer.getBottom(), mPaint);
                canvas.drawLine(0, height, mOfferContainer.getLeft(), height, mPaint);
                canvas.drawLine(mOfferContainer.getLeft(),height, mOfferContainer.getLeft(), mOfferContainer.getBottom(), mPaint);
                canvas.drawLine(mOfferContainer.getLeft(), mOfferContainer.getBottom(), mOfferContainer.getRight(), mOfferContainer.getBottom(), mPaint);
                canvas.drawLine(0,0,0, height, mPaint);
                
                // The buy side outlines an area from mBidContainer's left to the bid container
                // view's right at the first buy row's height, stepping in to that view's left
                // below the row and down to mBidContainer's bottom.
                row = (TableRow) mBuySellPriceTVs.get("b1").getParent();
                View View = findViewById(R.id.level2_portrait_bid_container);
                height = Math.max(row.getHeight(), row.getMeasuredHeight());
                if(height > 0){
                	canvas.drawLine(mBidContainer.getLeft() , 0, View.getRight(), 0, mPaint);
                    canvas.drawLine(View.getRight(), 0, View.getRight(), height, mPaint);
                    canvas.drawLine(View.getRight(), height, View.getLeft(), height, mPaint);
                    canvas.drawLine(View.getLeft(), height, View.getLeft(), mBidContainer.getBottom(), mPaint);
                    canvas.drawLine(mBidContainer.getLeft(), mBidContainer.getBottom(), mBidContainer.getLeft(), 0, mPaint);
                  
                    canvas.drawLine(mBidContainer.getLeft(), mBidContainer.getBottom(), View.getLeft(), mBidContainer.getBottom(), mPaint);
                }
            }
        }
    }

    private void initView(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setContentView();
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.gray));
        mPaint.setStrokeWidth(2);
        // fillQueueData uses the first child of each container as the count label and later
        // children as queue slots.
        mOfferContainer = (LinearLayout) findViewById(R.id.offer_queue_container);
        mBidContainer = (LinearLayout) findViewById(R.id.bid_queue_container);
        mBuySellPriceTVs = new HashMap<String, TextView>();
        //s1-ba10按界面从上到下，报价价格，委托量以及挂单栏的价格，挂单量
        mBuySellPriceTVs.put("s1", (TextView) findViewById(R.id.offer1_price));
        mBuySellPriceTVs.put("s2", (TextView) findViewById(R.id.offer2_price));
        mBuySellPriceTVs.put("s3", (TextView) findViewById(R.id.offer3_price));
        mBuySellPriceTVs.put("s4", (TextView) findViewById(R.id.offer4_price));
        mBuySellPriceTVs.put("s5", (TextView) findViewById(R.id.offer5_price));
        mBuySellPriceTVs.put("s6", (TextView) findViewById(R.id.offer6_price));
        mBuySellPriceTVs.put("s7", (TextView) findViewById(R.id.offer7_price));
        mBuySellPriceTVs.put("s8", (TextView) findViewById(R.id.offer8_price));
        mBuySellPriceTVs.put("s9", (TextView) findViewById(R.id.offer9_price));
        mBuySellPriceTVs.put("s10", (TextView) findViewById(R.id.offer10_price));
        mBuySellPriceTVs.put("b1", (TextView) findViewById(R.id.bid1_price));
        mBuySellPriceTVs.put("b2", (TextView) findViewById(R.id.bid2_price));
        mBuySellPriceTVs.put("b3", (TextView) findViewById(R.id.bid3_price));
        mBuySellPriceTVs.put("b4", (TextView) findViewById(R.id.bid4_price));
        mBuySellPriceTVs.put("b5", (TextView) findViewById(R.id.bid5_price));
        mBuySellPriceTVs.put("b6", (TextView) findViewById(R.id.bid6_price));
        mBuySellPriceTVs.put("b7", (TextView) findViewById(R.id.bid7_price));
        mBuySellPriceTVs.put("b8", (TextView) findViewById(R.id.bid8_price));
        mBuySellPriceTVs.put("b9", (TextView) findViewById(R.id.bid9_price));
        mBuySellPriceTVs.put("b10", (TextView) findViewById(R.id.bid10_price));
        mBuySellPriceTVs.put("sa1", (TextView) findViewById(R.id.offer1_amount));
        mBuySellPriceTVs.put("sa2", (TextView) findViewById(R.id.offer2_amount));
        mBuySellPriceTVs.put("sa3", (TextView) findViewById(R.id.offer3_amount));
        mBuySellPriceTVs.put("sa4", (TextView) findViewById(R.id.offer4_amount));
        mBuySellPriceTVs.put("sa5", (TextView) findViewById(R.id.offer5_amount));
        mBuySellPriceTVs.put("sa6", (TextView) findViewById(R.id.offer6_amount));
        mBuySellPriceTVs.put("sa7", (TextView) findViewById(R.id.offer7_amount));
        mBuySellPriceTVs.put("sa8", (TextView) findViewById(R.id.offer8_amount));
        mBuySellPriceTVs.put("sa9", (TextView) findViewById(R.id.offer9_amount));
        mBuySellPriceTVs.put("sa10", (TextView) findViewById(R.id.offer10_amount));
        mBuySellPriceTVs.put("ba1", (TextView) findViewById(R.id.bid1_amount));
        mBuySellPriceTVs.put("ba2", (TextView) findViewById(R.id.bid2_amount));
        mBuySellPriceTVs.put("ba3", (TextView) findViewById(R.id.bid3_amount));
        mBuySellPriceTVs.put("ba4", (TextView) findViewById(R.id.bid4_amount));
        mBuySellPriceTVs.put("ba5", (TextView) findViewById(R.id.bid5_amount));
        mBuySellPriceTVs.put("ba6", (TextView) findViewById(R.id.bid6_amount));
        mBuySellPriceTVs.put("ba7", (TextView) findViewById(R.id.bid7_amount));
        mBuySellPriceTVs.put("ba8", (TextView) findViewById(R.id.bid8_amount));
        mBuySellPriceTVs.put("ba9", (TextView) findViewById(R.id.bid9_amount));
        mBuySellPriceTVs.put("ba10", (TextView) findViewById(R.id.bid10_amount));
    }

    /**
     * Writes one side of the book: item i goes to level j = i + 1, with the price in key prefix+j,
     * colored against the previous close, and the volume in hands in key prefix+"a"+j. For prefix
     * "s", i = 0 gives keys s1 and sa1; items past the tenth find no key and are skipped. A null
     * or empty list leaves the cells as they were.
     */
    void fillData(String prefix, ArrayList<Realtime.PriceVolumeItem> datas) {
        if(datas != null && !datas.isEmpty()){
            int count = datas.size();
            final Stock stock = mViewModel.getStock();
            float hand = mViewModel.getStocksPerHand();
            double preClosePrice = mViewModel.getPreClosePrice();
            for(int i = 0, j = 1; i < count; ++i, ++j) {
                Realtime.PriceVolumeItem item = datas.get(i);
                //价格
                String key = String.format("%s%d", prefix, j);
                if(mBuySellPriceTVs.containsKey(key)) {
                    int color = ColorUtils.getColor(item.price, preClosePrice);
                    mBuySellPriceTVs.get(key).setText(FormatUtils.formatPrice(stock, item.price));
                    mBuySellPriceTVs.get(key).setTextColor(color);
                }
                //委托量
                key = String.format("%sa%d", prefix, j);
                if(mBuySellPriceTVs.containsKey(key)){
                    // Volume is divided by shares per hand before formatting, so 12000 at 100 per
                    // hand passes 120.0.
                    mBuySellPriceTVs.get(key).setText(FormatUtils.formatBigNumber(item.volume/hand));

                }
            }
        }
    }
    //填充报价挂单栏
    protected void fillQueueData(){
        // Only the first, best, level of each side supplies a queue, its entrustQueue. Child 0 of
        // each container shows the entry count, such as "5笔"; children 2 to 10 take the first nine
        // entries in order, in hands, and slots past the queue size become INVISIBLE, which keeps
        // their space in the layout. Child 1 is not touched here.
        TextView offerTotalNum = (TextView) mOfferContainer.getChildAt(0);
        TextView bidTotalNum = (TextView) mBidContainer.getChildAt(0);
        ArrayList<Realtime.PriceVolumeItem> sellList = mViewModel.getSellPriceList();
        ArrayList<Realtime.PriceVolumeItem> buyList = mViewModel.getBuyPriceList();
        ArrayList<Integer> offerQueueNum = (sellList == null || sellList.isEmpty()) ? null : sellList.get(0).entrustQueue;
        ArrayList<Integer> bidQueueNum = (buyList == null || buyList.isEmpty()) ? null : buyList.get(0).entrustQueue;
        float hand = mViewModel.getStocksPerHand();
        //填充报价挂单栏
        int num = 10;
        // With no queue the count shows 0笔, but the slot views keep their previous text and
        // visibility.
        if(null != offerQueueNum){
        	offerTotalNum.setText(String.format("%d笔", offerQueueNum.size()));
        	int n = offerQueueNum.size();
        	for (int i = 1; i < num; i++) {
        		TextView tv = (TextView)mOfferContainer.getChildAt(i+1);
        		if(n > i-1){
        			// The Integer is unboxed and divided as a float, so 500 at 100 per hand passes
        			// 5.0.
        			tv.setText(FormatUtils.formatBigNumber(offerQueueNum.get(i-1)/hand));
           		    tv.setVisibility(View.VISIBLE);
        		}else{
        			tv.setVisibility(View.INVISIBLE);
        		}
        	}
        }else{
        	//如果返回值为null，服务器没有推送数据，则初始化置为0
        	offerTotalNum.setText(String.format("%d笔", 0));
        }
      //填充买入挂单栏
        if(null != bidQueueNum){
        	bidTotalNum.setText(String.format("%d笔", bidQueueNum.size()));
        	int n = bidQueueNum.size();
        	for (int i = 1; i < num; i++) {
        		TextView tv = (TextView)mBidContainer.getChildAt(i+1);
        		if(n > i-1){
        			tv.setText(FormatUtils.formatBigNumber(bidQueueNum.get(i-1)/hand));
           		    tv.setVisibility(View.VISIBLE);
        		}else{
        			tv.setVisibility(View.INVISIBLE);
        		}
        	}
        }else{
        	//如果返回值为null，服务器没有推送数据，则初始化置为0
        	bidTotalNum.setText(String.format("%d笔", 0));
        }
    }

    /**
     * Pushes for this stock then reach mHandler and flow through setRealtime; pair each call with
     * unSubscribe on the same stock so the data center drops the handler.
     */
    public void subscribe(Stock stock) {
        IDataCenter dataCenter = DataCenterFactory.getDataCenter(stock);
        dataCenter.addSubscriber(mHandler, stock);
    }

    public void unSubscribe(Stock stock) {
        IDataCenter dataCenter = DataCenterFactory.getDataCenter(stock);
        dataCenter.removeSubscriber(mHandler, stock);
    }

    /**
     * Fills buy levels, then sell levels, then both queues from the same model state, so
     * fillQueueData must stay after mViewModel.setRealtime. Reached through mHandler.
     */
    void setRealtime(Realtime realtime){
        if(mViewModel == null){
            mViewModel = new RealtimeViewModel();
        }
        mViewModel.setRealtime(realtime);
        ArrayList<Realtime.PriceVolumeItem> orderList = mViewModel.getBuyPriceList();
        fillData("b", orderList);
        orderList = mViewModel.getSellPriceList();
        fillData("s", orderList);
        fillQueueData();
    }
}
