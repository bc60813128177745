/*
 * Draws a money-flow chart for one stock: a ring whose clockwise arcs are the four inflow sizes
 * and whose counter-clockwise arcs are the outflows, legends on both sides with each amount's
 * share of the total, and below it a bar chart of each size's net inflow around a zero line.
 * setStock sends a fund-flow request whose reply reaches mHandler, which fills the shared FundFLow
 * entries and mDatas, recomputes mTotal through calculate and schedules a redraw. onDraw must call
 * mesureChart first, because drawCircle, drawText and drawBarChar all read the ring rectangle,
 * stroke width and paint style it sets.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.wellebex.cloud.CloudDataCenter;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.FormatUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资金流向view
 * <p/>
 * 上方为圆环及图例（高度 CIRCLE_HEIGHT），下方为各类净流入柱状图（高度 BAR_HEIGHT），单位dp
 * <p/>
 * 总高度：TOTAL_HEIGHT
 */

public class QiiStockMoneyFlowWidget extends View {

    private static DecimalFormat df = new DecimalFormat("0%");
    static final int COLOR_LITTLE_IN = 0xFFFFD05E;
    static final int COLOR_MEDIUM_IN = 0xFFFF99CB;
    static final int COLOR_LARGE_IN = 0xFFEB2A8B;
    static final int COLOR_SUPER_IN = 0xFFD70135;

    static final int COLOR_LITTLE_OUT = 0xFF99CCFF;
    static final int COLOR_MEDIUM_OUT = 0xFF6699CC;
    static final int COLOR_LARGE_OUT = 0xFF4F4F87;
    static final int COLOR_SUPER_OUT = 0xFF024689;
    public static int COLOR_TEXT = 0xFF333333;

    /**
     * Heights in dp of the ring area and the bar area; the constructor converts them to pixels,
     * and onMeasure reports their pixel sum as the view height.
     */
    static final int CIRCLE_HEIGHT = 130;
    static final int BAR_HEIGHT = 110;

    static final int TOTAL_HEIGHT = CIRCLE_HEIGHT + BAR_HEIGHT;
    private int mTotalHeight;
    private int mCircleHeight;
    private int mBarHeight;
    private int mStrokeWidth;
    private int mTextHeight;
    private float mTextStrokeWidth;
    private RectF mRectF;
    /**
     * Order of the legend rows, top to bottom; the strings match the keys of mFundFLowMap and the
     * field names looked up in the reply.
     */
    private String[] mKeys = new String[]{"little", "medium", "large", "super"};
    /**
     * One FundFLow per size for the life of the view; replies overwrite the amounts in place, and
     * the legend reads from here even for sizes missing from mDatas.
     */
    private HashMap<String, FundFLow> mFundFLowMap;
    /**
     * Entries supplied by the latest reply, in the reply's field order; the ring, the bars and
     * mTotal come only from this list.
     */
    private ArrayList<FundFLow> mDatas;
    private Paint mPaint;
    private int mLabelWidth;
    private int mPrecentWidth;
    private int mTextSize;
    /**
     * Sum of inflow and outflow over mDatas; the denominator for arc angles and legend
     * percentages, treated as no data below 0.001.
     */
    private double mTotal;
    private int mMargin;

    public QiiStockMoneyFlowWidget(Context context) {
        this(context, null);
    }

    public QiiStockMoneyFlowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mRectF = new RectF();
        mTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_10);
        mMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        mPaint.setTextSize(mTextSize);
        mPrecentWidth = getTextWidth(mPaint, "00.0%");
        mLabelWidth = getTextWidth(mPaint, "超大流入:");
        // 默认为四个点
        mDatas = new ArrayList<>(4);
        mTextStrokeWidth = getResources().getDimension(R.dimen.qii_trend_line_width);
        mTextHeight = getTextHeight(mPaint);
        mTotalHeight = Tool.dip2px(context, TOTAL_HEIGHT);
        mCircleHeight = Tool.dip2px(context, CIRCLE_HEIGHT);
        mBarHeight = Tool.dip2px(context, BAR_HEIGHT);
        initFundDataObject();
    }

    /**
     * Rebuilds the total from zero; e.g. entries 60/40 and 30/70 give 200, so the first inflow
     * later shows as 30%.
     */
    private void calculate() {
        mTotal = 0;
        for (int i = 0, length = mDatas.size(); i < length; i++) {
            FundFLow item = mDatas.get(i);
            mTotal += item.inMoney + item.outMoney;
        }
    }

    void initFundDataObject() {
        mFundFLowMap = new HashMap<>();
        FundFLow fundFLow = new FundFLow("小单", COLOR_LITTLE_IN, COLOR_LITTLE_OUT);
        mFundFLowMap.put("little", fundFLow);
        fundFLow = new FundFLow("中单", COLOR_MEDIUM_IN, COLOR_MEDIUM_OUT);
        mFundFLowMap.put("medium", fundFLow);
        fundFLow = new FundFLow("大单", COLOR_LARGE_IN, COLOR_LARGE_OUT);
        mFundFLowMap.put("large", fundFLow);
        fundFLow = new FundFLow("超大", COLOR_SUPER_IN, COLOR_SUPER_OUT);
        mFundFLowMap.put("super", fundFLow);
    }

    private Stock mStock;

    /**
     * Each call replaces the stock and requests fresh data at once; a null stock sends no request.
     */
    public void setStock(Stock stock) {
        mStock = stock;
        loadFundFlow();
    }

    public void loadFundFlow() {
        if (mStock != null) {
            CloudDataCenter.fundFlow(mStock, mHandler, null);
        }
    }

    private GmuConfig gmuConfig;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        mesureChart(width, mCircleHeight);
        drawCircle(canvas);
        drawText(canvas);
        // 画柱状
        int w = width / 10;
        // The bar area is inset by a tenth of the width on each side and starts three text lines
        // below the ring, leaving room for value and name labels.
        drawBarChar(canvas, new RectF(w + mTextStrokeWidth, mRectF.bottom + mTextHeight * 3, width - mTextStrokeWidth - w, height - mTextHeight * 3));
    }

    // 画各类净流入的柱状图
    private void drawBarChar(Canvas canvas, RectF rectF) {
        // in ends as the largest net inflow and out as the largest net outflow magnitude; a net
        // value above -0.001 goes to the inflow side.
        double out = 0;
        double in = 0;

        for (int i = 0; i < mDatas.size(); i++) {
            FundFLow item = mDatas.get(i);
            double netIn = item.inMoney - item.outMoney;

            if (netIn <= -0.001) {
                out = Math.max(out, Math.abs(netIn));
            } else {
                in = Math.max(in, netIn);
            }
        }

        float line = getTextHeight(mPaint);
        float realHeight = rectF.bottom - rectF.top;
        // The zero line sits at in/(in+out) of the height. E.g. in 300, out 100, height 200: the
        // line is 150 below the top, a +300 bar rises 150 and a -100 bar drops 50. Both zero gives
        // NaN, handled after the loop.
        double precent = in / (in + out);
        float l = (float) (realHeight * precent);
        if (l < line) {
            l = line;
        }
        float top = l;
        top += rectF.top;
        int w = (int) ((rectF.right - rectF.left) / 4.0f);
        float x = rectF.left + w / 2;
        float y = top + rectF.top;
        int count = mDatas.size();
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Four equal columns, filled from the last entry to the first, so the last field of the
        // reply lands in the leftmost column.
        for (int i = count - 1; i >= 0; i--) {
            FundFLow item = mDatas.get(i);
            double netIn = item.inMoney - item.outMoney;
            float v = (float) ((netIn / (in + out)) * realHeight);

            mPaint.setColor(COLOR_TEXT);
            canvas.drawText(String.format("净%s", item.name), x, rectF.bottom + 2 * line, mPaint);

            // Values below 0.001 are labelled above the zero line because their bar goes down;
            // others below it because their bar goes up.
            if (netIn < 0.001) {
                mPaint.setColor(0xFF2D8133);
                canvas.drawText(FormatUtils.formatBigNumber(netIn), x, top - line, mPaint);
            } else {
                mPaint.setColor(0xFFD61100);
                canvas.drawText(FormatUtils.formatBigNumber(netIn), x, top + 2 * line, mPaint);
            }

            mPaint.setStrokeWidth(mStrokeWidth);
            canvas.drawLine(x, top, x, top - v, mPaint);
            x += w;
        }

        mPaint.setStrokeWidth(mTextStrokeWidth);
        mPaint.setColor(COLOR_TEXT);
        // top is NaN when in and out are both zero, so the axis falls back to the middle of the
        // area.
        if (Double.isNaN(top)) {
            top = (rectF.top + rectF.bottom) / 2;
        }
        canvas.drawLine(rectF.left, top, rectF.right, top, mPaint);
    }

    private int getTextHeight(Paint paint) {
        Rect rect = new Rect();
        // Measures only the first character, giving one digit's height at the current text size;
        // it serves as the line height throughout.
        paint.getTextBounds("123", 0, 1, rect);
        return Math.abs(rect.bottom - rect.top);
    }

    private int getTextWidth(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.right - rect.left;
    }

    /**
     * Share of mTotal as a whole percent, or an empty string when the amount or the total is below
     * 0.001; e.g. 25 of 80 gives "31%".
     */
    String formatPercent(double f) {
        String value;
        if ((f < 0.001) || (mTotal < 0.001))
            value = "";
        else {
            df.setRoundingMode(RoundingMode.HALF_UP);
            value = df.format(f / mTotal);
        }
        return value;
    }

    /**
     * 画图例
     */
    private void drawText(Canvas canvas) {
        mPaint.setStrokeWidth(mTextStrokeWidth);
        // FILL replaces the STROKE style left by mesureChart so text and squares are solid; the
        // next onDraw restores STROKE.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.RIGHT);

        // 先画左侧的流出
        float x = mRectF.left - mStrokeWidth / 2 - 6;
        // Rows are a quarter of the ring rectangle height apart; e.g. height 336 puts baselines at
        // 84, 168, 252 and 336.
        float y = (mRectF.bottom - mRectF.top) / 4;
        FundFLow item;
        float lineHeight = getTextHeight(mPaint);
        float currentY = y;
        float right = x - mPrecentWidth - mLabelWidth - mMargin;
        float left = right - lineHeight;

        for (int i = 0; i < mKeys.length; i++) {
            item = mFundFLowMap.get(mKeys[i]);
            mPaint.setColor(COLOR_TEXT);

            canvas.drawText(formatPercent(item.outMoney), x, currentY, mPaint);
            canvas.drawText(String.format("%s流出: ", item.name), x - mPrecentWidth, currentY, mPaint);

            float bottom = currentY;
            float top = currentY - lineHeight;
            mPaint.setColor(item.outColor);

            canvas.drawRect(left, top, right, bottom, mPaint);
            currentY += y;
        }

        currentY = y;
        x = mRectF.right + mStrokeWidth / 2 + 6;
        left = x;
        right = x + lineHeight;
        mPaint.setTextAlign(Paint.Align.LEFT);

        for (int i = 0; i < mKeys.length; i++) {
            item = mFundFLowMap.get(mKeys[i]);
            mPaint.setColor(item.inColor);

            float bottom = currentY;
            float top = currentY - lineHeight;

            canvas.drawRect(left, top, right, bottom, mPaint);
            mPaint.setColor(COLOR_TEXT);
            canvas.drawText(String.format("%s流入:", item.name), right + mMargin, currentY, mPaint);
            canvas.drawText(formatPercent(item.inMoney), right + mMargin + mLabelWidth + 2, currentY, mPaint);
            currentY += y;
        }

        // 绘制文字
        // 要分类是否为无法获取流入净额的股票
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(COLOR_TEXT);
        // The caption follows mTotal, so it shows the no-data text whenever the latest reply
        // yielded nothing.
        if (mTotal < 0.001) {
            canvas.drawText("暂无资金数据", (mRectF.left + mRectF.right) / 2, (mRectF.top + mRectF.bottom) / 2, mPaint);
        } else {
            canvas.drawText("今日资金", (mRectF.left + mRectF.right) / 2, (mRectF.top + mRectF.bottom) / 2, mPaint);
        }
    }

    /**
     * 画圆环
     */
    private void drawCircle(Canvas canvas) {
        if (mTotal < 0.001) {
            mPaint.setColor(getResources().getColor(R.color.solid_dark_gray));
            canvas.drawArc(mRectF, 0, 360, false, mPaint);
        } else {
            double percent;
            float value;
            int length = mDatas.size();
            float round = -90;

            for (int i = 0; i < length; i++) {
                FundFLow item = mDatas.get(i);
                mPaint.setColor(item.inColor);
                percent = item.inMoney / mTotal;
                value = (float) (percent * 360);
                canvas.drawArc(mRectF, round, value, false, mPaint);
                round += value;
            }

            // Inflow arcs ran clockwise from the top; outflow arcs also start at the top but use
            // negative sweeps. Since mTotal sums both sides, the runs meet: inflow 60 and outflow
            // 40 of 100 sweep +216 and -144 degrees, both ending at 126.
            round = -90;

            for (int i = 0; i < length; i++) {
                FundFLow item = mDatas.get(i);
                mPaint.setColor(item.outColor);
                percent = item.outMoney / mTotal;
                value = -(float) (percent * 360);
                canvas.drawArc(mRectF, round, value, false, mPaint);
                round += value;
            }
        }
    }

    /**
     * Radius is 6/7 and stroke 2/7 of half the height, with integer division, and the rectangle is
     * inset by half a stroke. E.g. height 390: half 195, radius 167, stroke 55, rectangle y from
     * 27 to 363.
     */
    private void mesureChart(int width, int height) {
        int r = height / 2;
        int radius = r * 6 / 7;
        mStrokeWidth = r * 2 / 7;
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        int haftW = width / 2;
        mRectF.top = mStrokeWidth / 2;
        mRectF.left = haftW - radius;
        mRectF.bottom = height - mStrokeWidth / 2;
        mRectF.right = haftW + radius;
    }

    /**
     * Amounts and colors for one order size; the same instance is reused across replies and may be
     * in both mFundFLowMap and mDatas.
     */
    static class FundFLow {
        public String name;
        public double outMoney;
        public double inMoney;
        public int inColor;
        public int outColor;
        public boolean enable;

        public FundFLow(String name, int inColor, int outColor) {
            this.name = name;
            this.inColor = inColor;
            this.outColor = outColor;
        }
    }

    /**
     * Ignores the height spec and always uses the fixed pixel height from the constructor.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mTotalHeight);
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * view.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mDatas != null) {
                mDatas.clear();
            }
            if (msg.obj instanceof QiiDataCenterMessage) {
                QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
                JSONObject mesasgeData = null;
                JSONObject resultData = dataMessage.getMessageData(mesasgeData);

                try {
                    JSONArray array;
                    // 根据显示代码取对应的key值
                    String key = QiiStockUtils.getDisplayCode(mStock);
                    // Expects data.fundflow to hold an array named by the display code, one
                    // [inflow, outflow] row each, plus a parallel fields array naming each row's
                    // size by index.
                    array = resultData.optJSONObject("data").optJSONObject("fundflow").optJSONArray(key);
                    JSONArray fields = resultData.optJSONObject("data").optJSONObject("fundflow").optJSONArray("fields");
                    FundFLow item;
                    JSONArray arr;
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        arr = array.getJSONArray(i);
                        key = fields.getString(i);
                        // Rows naming no known size are skipped; amounts are read as longs into
                        // the shared entry.
                        item = mFundFLowMap.get(key);
                        if (item != null) {
                            item.inMoney = arr.getLong(0);
                            item.outMoney = arr.getLong(1);
                            mDatas.add(item);
                        }
                    }

                    calculate();
                    // A parse failure leaves the view empty and still redraws.
                    postInvalidate();
                } catch (Exception e) {
                    // Entries updated before the failure keep their new amounts, but with mDatas
                    // empty mTotal is 0, so no percentages show and the ring is gray.
                    mDatas.clear();
                    calculate();
                    postInvalidate();
                }
            }
            return false;
        }
    });
}
