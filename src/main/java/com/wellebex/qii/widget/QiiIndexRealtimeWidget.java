/*
 * Custom vertical LinearLayout that shows a market index's real-time quote: high, open, low, last,
 * previous close, change and change percent, volume, amplitude, turnover and rise/flat/fall
 * counts. The constructor inflates the layout and looks up each TextView once. It then resets all
 * of them to a placeholder string in the normal text color, so the widget shows a blank state
 * until data arrives. Callers push data through setRealtimeViewModel, which fills every field from
 * a RealtimeViewModel. It also colors the last price and change fields by comparing the new price
 * with the previous close.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.ViewModel;

/**
 * 指数实时行情
 *
 */
public class QiiIndexRealtimeWidget extends LinearLayout implements IRealtimeWidget {
    /**
     * initView assigns these views, and they must be set before initTextValueAndColor or
     * setRealtimeViewModel run, because both use them without null checks.
     */
    private TextView mHighTV, mOpenTV, mLowTV, mLastTV, mPrecloseTV;
    private TextView mRiseCountTV, mFlatCountTV, mFallCountTV, mUpdownTV, mUpdownPercentTV;
    private TextView mVolumeTV, mAmplitudeTV, mMoneyTV;


    public QiiIndexRealtimeWidget(Context context) {
        this(context, null);
    }

    public QiiIndexRealtimeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order matters here, because initTextValueAndColor uses the fields that initView has
        // just assigned.
        initView(context);
        initTextValueAndColor();
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout's children to this widget, which is
        // why the findViewById calls below can find them.
        inflate(context, R.layout.qii_widget_index_realtime, this);
        mHighTV =  (TextView)findViewById(R.id.quote_high);
        mOpenTV =  (TextView)findViewById(R.id.quote_open);
        mLowTV =  (TextView)findViewById(R.id.quote_low);
        mLastTV =  (TextView)findViewById(R.id.quote_last);
        mPrecloseTV =  (TextView)findViewById(R.id.quote_preclose);
        mRiseCountTV =  (TextView)findViewById(R.id.quote_rise_count);
        mFlatCountTV =  (TextView)findViewById(R.id.quote_flat_count);
        mFallCountTV =  (TextView)findViewById(R.id.quote_fall_count);
        mUpdownTV =  (TextView)findViewById(R.id.quote_updown);
        mUpdownPercentTV =  (TextView)findViewById(R.id.quote_updown_percent);
        mVolumeTV =  (TextView)findViewById(R.id.quote_volume);
        mAmplitudeTV =  (TextView)findViewById(R.id.quote_amplitude);
        mMoneyTV =  (TextView)findViewById(R.id.quote_money);

        // requestFocus only succeeds because both focusable flags are set first, so the last-price
        // view takes focus when the widget is built.
        mLastTV.setFocusable(true);
        mLastTV.setFocusableInTouchMode(true);
        mLastTV.requestFocus();
    }

    /**
     * Every field gets the same placeholder text and the normal color, which also clears any
     * up/down color left by an earlier setRealtimeViewModel call.
     */
    public void initTextValueAndColor() {
        mHighTV.setText(R.string.qii_quote_price_null);
        mOpenTV.setText(R.string.qii_quote_price_null);
        mLowTV.setText(R.string.qii_quote_price_null);
        mLastTV.setText(R.string.qii_quote_price_null);
        mPrecloseTV.setText(R.string.qii_quote_price_null);
        mRiseCountTV.setText(R.string.qii_quote_price_null);
        mFlatCountTV.setText(R.string.qii_quote_price_null);
        mFallCountTV.setText(R.string.qii_quote_price_null);
        mUpdownTV.setText(R.string.qii_quote_price_null);
        mUpdownPercentTV.setText(R.string.qii_quote_price_null);
        mVolumeTV.setText(R.string.qii_quote_price_null);
        mAmplitudeTV.setText(R.string.qii_quote_price_null);
        mMoneyTV.setText(R.string.qii_quote_price_null);

        mHighTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mOpenTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mLowTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mLastTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mPrecloseTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mRiseCountTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mFlatCountTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mFallCountTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mUpdownTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mUpdownPercentTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mVolumeTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mAmplitudeTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
        mMoneyTV.setTextColor(getColor(R.color.qii_quote_nomal_text_color));
    }

    /**
     * Resolves a color resource through the widget's context; an unknown id makes Resources throw
     * NotFoundException.
     */
    private int getColor(int colorResId) {
        return getContext().getResources().getColor(colorResId);
    }


    @Override
    public void setRealtimeViewModel(ViewModel realtimeViewModel) {
        // A null model is ignored and whatever was shown before stays on screen; a ViewModel of
        // any other type is ignored in the same way.
        if (realtimeViewModel == null) {
            return;
        }
        if (realtimeViewModel instanceof RealtimeViewModel) {
            RealtimeViewModel viewModel = (RealtimeViewModel) realtimeViewModel;
            Stock stock = viewModel.getStock();

            // Each price is formatted with the same stock passed along, so formatPrice can take
            // the instrument into account.
            mHighTV.setText(FormatUtils.formatPrice(stock, viewModel.getHighPrice()));
            mOpenTV.setText(FormatUtils.formatPrice(stock, viewModel.getOpenPrice()));
            mLowTV.setText(FormatUtils.formatPrice(stock, viewModel.getLowPrice()));
            mLastTV.setText(FormatUtils.formatPrice(stock, viewModel.getNewPrice()));
            mPrecloseTV.setText(FormatUtils.formatPrice(stock, viewModel.getPreClosePrice()));

            // Change, change percent, amplitude, money and counts are taken as already formatted
            // strings from the view model.
            mUpdownTV.setText(viewModel.getPriceChange());
            mUpdownPercentTV.setText(viewModel.getPriceChangePercent());

            // One color, derived from the new price against the previous close, goes to the three
            // fields that express movement; high, open, low and previous close keep the normal
            // color from initTextValueAndColor.
            int  color = ColorUtils.getColor(viewModel.getNewPrice(), viewModel.getPreClosePrice());
            mUpdownTV.setTextColor(color);
            mUpdownPercentTV.setTextColor(color);
            mLastTV.setTextColor(color);

            // Volume is the only non-price value formatted here, via formatBigNumber.
            mVolumeTV.setText(FormatUtils.formatBigNumber(viewModel.getTotalVolume()));
            mAmplitudeTV.setText(viewModel.getAmplitude());
            mMoneyTV.setText(viewModel.getTotalMoneyStr());

            // The rise, flat and fall counts are never recolored, so they always keep the normal
            // text color.
            mRiseCountTV.setText(viewModel.getRiseCount());
            mFlatCountTV.setText(viewModel.getFlatCount());
            mFallCountTV.setText(viewModel.getFallCount());
        }
    }
}
