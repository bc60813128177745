/*
 * Landscape variant of the Level-2 widget that swaps in a layout containing a trend chart and
 * shows the first order queue on each side as text. It overrides the parent's setContentView and
 * fillQueueData hooks and reads the parent's mViewModel. setTrendViewModel forwards chart data to
 * the trend view.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quote.widget.QwTrendView;

import java.util.ArrayList;

/**
 * 带分时图的 level2
 *
 */
public class QiiLevel2LandscapeWidget extends QiiLevel2PortraitWidget {

    private QwTrendView mQwTrendView;

    public QiiLevel2LandscapeWidget(Context context) {
        this(context, null);
    }

    public QiiLevel2LandscapeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setContentView() {
        // Only the landscape layout is inflated, and the trend view is set to draw its axis inside
        // the chart area.
        inflate(getContext(), R.layout.qii_widget_level2_landspace, this);

        mQwTrendView = (QwTrendView) findViewById(R.id.quote_trend_view);
        mQwTrendView.setIsDrawAxisInside(true);
    }

    @Override
    protected void fillQueueData() {
        TextView totalBuytv1 = (TextView) findViewById(R.id.level2_totalbuy1);
        TextView totalSelltv1 = (TextView) findViewById(R.id.level2_totalsell1);


        // Only the first price level's entrustQueue on each side is shown. A null or empty price
        // list yields null, and that side's views are then left untouched.
        ArrayList<Integer> selllist = (mViewModel.getSellPriceList() == null || mViewModel.getSellPriceList().isEmpty()) ? null : mViewModel.getSellPriceList().get(0).entrustQueue;
        ArrayList<Integer> buylist = (mViewModel.getBuyPriceList() == null || mViewModel.getBuyPriceList().isEmpty()) ? null : mViewModel.getBuyPriceList().get(0).entrustQueue;

        // Each queue entry is divided by stocksPerHand before formatting, using float division:
        // with 100 per hand, an entry of 2500 becomes 25.0.
        float stocksPerHand = mViewModel.getStocksPerHand();
        int len;
        String testStr1;
        TextView selllistTv, buylistTv;
        if (selllist != null) {
            // The count label is the number of entries followed by 笔, so a queue of 3 entries
            // shows "3笔".
            totalSelltv1.setText(String.format("%d笔", selllist.size()));

            testStr1 = "";
            len = selllist.size();
            for (int i = 0; i < len; i++) {
                String strData = FormatUtils.formatBigNumber(selllist.get(i) / stocksPerHand);
                // Entries are joined with two spaces, which leaves a trailing separator after the
                // last one.
                testStr1 = testStr1 + strData + "  ";
            }
            selllistTv = (TextView) findViewById(R.id.selllist_tv);
            selllistTv.setText(testStr1);
        }
        if (buylist != null) {
            totalBuytv1.setText(String.format("%d笔", buylist.size()));

            testStr1 = "";
            len = buylist.size();
            for (int i = 0; i < len; i++) {
                String strData = FormatUtils.formatBigNumber(buylist.get(i) / stocksPerHand);
                testStr1 = testStr1 + strData + "  ";
            }
            buylistTv = (TextView) findViewById(R.id.buylist_tv);
            buylistTv.setText(testStr1);
        }
    }

    /**
     * mQwTrendView is assigned only in setContentView, so a call made before then is dropped by
     * this check.
     */
    public void setTrendViewModel(TrendViewModel viewModel) {
        if (mQwTrendView != null) {
            mQwTrendView.setTrendViewModel(viewModel);
        }
    }
}
