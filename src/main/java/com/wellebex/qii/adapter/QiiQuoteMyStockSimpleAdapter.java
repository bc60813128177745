/*
 * Binds a list of Stock objects to simple rows showing each stock's name and display code,
 * recycling row views through a ViewHolder stored under mystock_key1. The two text colors from
 * setTextColor are applied only when a row is first inflated, so they must be set before the list
 * creates its rows.
 */
package com.wellebex.qii.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;

import java.util.ArrayList;

/**
 * 自选股 编辑界面适配器
 */

public class QiiQuoteMyStockSimpleAdapter extends BaseAdapter {

    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ArrayList<Stock> mStocks;
    private int mStockColor;
    private int mStokCodeColor;

    /**
     * 初始化构造函数
     * 
     * @param c
     */
    public QiiQuoteMyStockSimpleAdapter(Context c, Activity act) {

        mContext = c;
        mActivity = act;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * 更新行情
     */
    protected void updaterRealtimes() {

        notifyDataSetChanged();
    }

    /**
     * 设置行情数据,更新数据
     * 
     * @param stocks
     */
    public void setDatas(ArrayList<Stock> stocks) {

        // The caller's list is kept by reference, and null is allowed, giving zero rows.
        mStocks = stocks;
        notifyDataSetChanged();
    }

    /**
     * 得到列表的数量
     * 
     * @return
     */
    public int getCount() {

        return mStocks == null ? 0 : mStocks.size();
    }

    /**
     * 根据索引取得股票
     * 
     * @param index
     * @return
     */
    public Stock getItem(int index) {

        // A position at or past the end gives null rather than throwing.
        return mStocks != null && mStocks.size() > index ? mStocks.get(index) : null;
    }

    /**
     * 返回索引值
     * 
     * @param index
     * @return
     */
    public long getItemId(int index) {

        return index;
    }

    /**
     * 显示编辑界面 表格行的数据
     * 
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {

            view = mInflater.inflate(R.layout.qii_quote_my_stock_simple_adapter, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.stock_name);
            viewHolder.code = (TextView) view.findViewById(R.id.stock_code);
            // Colors are set only here, so a later setTextColor call affects newly inflated rows
            // and not recycled ones.
            viewHolder.name.setTextColor(mStockColor);
            viewHolder.code.setTextColor(mStokCodeColor);
            view.setTag(R.id.mystock_key1, viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag(R.id.mystock_key1);
        }

        Stock stock = null;
        if (mStocks != null && mStocks.size() > position) {
            stock = mStocks.get(position);
        }
        // With no stock for this position, the recycled row keeps its old texts, but the plain tag
        // below is set to null.
        if (stock != null) {
            viewHolder.name.setText(stock.getStockName());
            viewHolder.code.setText(QiiStockUtils.getDisplayCode(stock));
        }

        // The bound Stock goes in the view's plain tag, separate from the keyed holder tag, so
        // code holding the row view can read it.
        view.setTag(stock);
        return view;
    }

    /**
     * Stored for the next row inflation; no refresh is triggered.
     */
    public void setTextColor(int stockcolor, int stockcodecolor) {
        mStockColor = stockcolor;
        mStokCodeColor = stockcodecolor;
    }

    private static class ViewHolder {

        private TextView name;
        private TextView code;
    }
}
